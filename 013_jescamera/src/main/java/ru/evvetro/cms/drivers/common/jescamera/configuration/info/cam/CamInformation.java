/*
 * Gives typed access to a camera settings response. Each CamKey constant is looked up by its exact
 * name through the string-keyed getProperty inherited from Information, which is built either from
 * raw response text or from already parsed Properties.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.info.cam;

import java.io.IOException;
import java.util.Properties;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.Information;

public class CamInformation extends Information<CamInformation.CamKey>{

    /**
     * Constant names are used verbatim as property names, so renaming a constant changes which key
     * is read.
     */
    public enum CamKey{
        FWMODID,
        PORTID,
        CAMNAME,
        INSTALLED,
        AUDIOINSTALLED,
        COLORMODE,
        QUALITY,
        IMGSIZE,
        HUE,
        SATURATION,
        CONTRAST,
        BRIGHTNESS,
        SHARPNESS,
        SWDELAY,
        FRAMERATE,
        AUTODETECT,
        TIMESTAMP,
        MDENABLE,
        MDSENS,
        MDMASK,
        GOPVALUE,
        CBRVALUE,
        CODECTYPE
    }
    
    public CamInformation(String parametersCollection) throws IOException {
        super(parametersCollection);
    }

    public CamInformation(Properties properties)
    {
        super(properties);
    }

    /**
     * For example, CamKey.QUALITY reads the property named "QUALITY".
     */
    @Override
    public String getProperty(CamKey key)
    {
        return getProperty(key.name());
    }
}
