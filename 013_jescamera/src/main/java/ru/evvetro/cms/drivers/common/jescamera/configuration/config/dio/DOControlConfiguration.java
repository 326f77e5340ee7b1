/*
 * Collects the parameters of a digital-output control request as named string properties: a module
 * id, a CGI version, and an output mask and data word stored as lowercase hex text with a 0x
 * prefix.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;

public class DOControlConfiguration extends IPCameraConfiguration<DOControlConfiguration.DoParameter> {
    public enum DoParameter {
        FwModId,
        DoMask,
        DoData,
        FwCgiVer
    }

    public void setFwModId(String value) {
        addProperty(DoParameter.FwModId.name(), value);
    }
    /**
     * No padding is added, so 5 becomes 0x5 and 255 becomes 0xff. A negative int is written in its
     * unsigned 32-bit form, so -1 becomes 0xffffffff; setDoData formats the same way.
     */
    public void setDoMask(int value) {
        addProperty(DoParameter.DoMask.name(), "0x".concat(Integer.toHexString(value)));
    }
    public void setDoData(int value) {
        addProperty(DoParameter.DoData.name(), "0x".concat(Integer.toHexString(value)));
    }
    public void setFwCgiVer(String value) {
        addProperty(DoParameter.FwCgiVer.name(), value);
    }


    public String getProperty(DoParameter key) {
        return getProperty(key.name());
    }

    @Override
    public String getPropertyConfiguration(DoParameter key) {
        return getProperty(key.name());
    }
}
