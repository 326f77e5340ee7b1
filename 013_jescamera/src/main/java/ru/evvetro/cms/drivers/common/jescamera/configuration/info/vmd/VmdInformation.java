/*
 * Gives typed access to a VMD settings response. Module-wide values are read by their VmdKey name,
 * and per-camera values by a VmdDynamicKey name with the camera number appended, all through
 * Information's string-keyed lookup.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.info.vmd;

import java.io.IOException;
import java.util.Properties;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.Information;

public class VmdInformation extends Information<VmdInformation.VmdKey>{

    /**
     * Several of these names also appear in VmdKey. The fixed form reads the bare name, such as
     * "IMGSIZE", while the dynamic form reads a numbered one, such as "IMGSIZE0".
     */
    public enum VmdDynamicKey{
        CAMNAME,
        IMGSIZE,
        CODECTYPE,
        INSTALLED,
        FRAMERATE
    }

    public enum VmdKey{
        NUM_OF_CAM,
        NUM_OF_DI,
        NUM_OF_DO,
        VIDEO_FORMAT,
        FWMODID,
        VIDEO_FORMAT_CFG,
        OPTIONFLAG,
        KEYSTREAM,
        CAMCOUNT,
        CAMINSTFLAG,
        IMGSIZE,
        CODECTYPE,
        INSTALLED,
        FRAMERATE,
        TIMESTAMP,
        FRAMESKIPCOUNT,
        AUDIOINSTALLED,
    }

    public VmdInformation(String parametersCollection) throws IOException {
        super(parametersCollection);
    }

    public VmdInformation(Properties properties)
    {
        super(properties);
    }

    @Override
    public String getProperty(VmdKey key)
    {
        return getProperty(key.name());
    }

    /**
     * camNumber is appended unchanged, so FRAMERATE with 3 reads "FRAMERATE3".
     */
    public String getDynamicProperty(VmdDynamicKey key, int camNumber)
    {
        return getProperty(key.name().concat(String.valueOf(camNumber)));
    }
}
