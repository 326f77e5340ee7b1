/*
 * Collects the parameters of a single PTZ control request as named string properties. These are a
 * module id, a CGI version, a port id limited to 0 or 1, a code and a parameter word stored as
 * unpadded 0x-prefixed hex, and a receive-data flag stored as YES or NO.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;

public class PtzControlConfiguration extends IPCameraConfiguration<PtzControlConfiguration.PtzProviderParameter> {
    public enum PtzProviderParameter {
        FwModId,
        PortId,
        PtzCode,
        PtzParm,
        RcvData,
        FwCgiVer
    }

    public void setFwModId(String value) {
        addProperty(PtzProviderParameter.FwModId.name(), value);
    }
    public void setPortId(int value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("PortId mode must be 0 or 1.");
        }
        addProperty(PtzProviderParameter.PortId.name(), value);
    }
    public void setPtzCode(int value) {
        // No padding is applied, so 10 gives 0xa; setPtzInstFlag in PtzConfiguration pads to two
        // digits instead. setPtzParm formats the same way.
        addProperty(PtzProviderParameter.PtzCode.name(), "0x".concat(Integer.toHexString(value)));
    }
    public void setPtzParm(int value) {
        addProperty(PtzProviderParameter.PtzParm.name(), "0x".concat(Integer.toHexString(value)));
    }
    public void setRcvData(boolean value) {
        addProperty(PtzProviderParameter.RcvData.name(), value ? "YES" : "NO");
    }
    public void setFwCgiVer(String value) {
        addProperty(PtzProviderParameter.FwCgiVer.name(), value);
    }


    /**
     * Returns the same value as getPropertyConfiguration for the enum key.
     */
    public String getProperty(PtzProviderParameter key) {
        return getProperty(key.name());
    }

    @Override
    public String getPropertyConfiguration(PtzProviderParameter key) {
        return getProperty(key.name());
    }
}
