/*
 * Gives typed access to a PTZ settings response. Fixed keys are read by their PtzKey name, and
 * per-unit keys by a PtzDynamicKey name with a unit number appended, all through Information's
 * string lookup.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.info.ptz;

import java.io.IOException;
import java.util.Properties;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.Information;

public class PtzInformation extends Information<PtzInformation.PtzKey>{
    public enum PtzDynamicKey{
        PTZBASEADDR,
        PTZINSTFLAG
    }

    public enum PtzKey{
        PTZINSTCOUNT,
        PTZPORTCOUNT,
        PTZDEVICEID,
        UART_LINE_MODE,
        UART_BAUDRATE_IDX,
        PTZ_CTL_MODE
    }

    public PtzInformation(String parametersCollection) throws IOException {
        super(parametersCollection);
    }

    public PtzInformation(Properties properties)
    {
        super(properties);
    }

    @Override
    public String getProperty(PtzKey key)
    {
        return getProperty(key.name());
    }

    /**
     * The key is the constant name followed by ptzNumber in decimal, so PTZBASEADDR with 1 reads
     * "PTZBASEADDR1". Negative numbers are not rejected and give names such as "PTZINSTFLAG-1".
     */
    public String getDynamicProperty(PtzDynamicKey key, int ptzNumber)
    {
        return getProperty(key.name().concat(String.valueOf(ptzNumber)));
    }

}
