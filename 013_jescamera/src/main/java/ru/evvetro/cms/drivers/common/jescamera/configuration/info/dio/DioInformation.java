/*
 * Gives typed access to a DIO settings response. Fixed keys are read by their DioKey name, and
 * numbered keys by a DioDynamicKey name with an index appended, all through Information's string
 * lookup.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.info.dio;

import java.io.IOException;
import java.util.Properties;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.Information;

public class DioInformation extends Information<DioInformation.DioKey>{
    public enum DioDynamicKey{
        DINAME,
        DONAME,
        DITYPE,
        DOTYPE
    }

    public enum DioKey{
        FWMODID,
        DICOUNT,
        DOCOUNT,
        DI_DATA,
        DO_DATA
    }

    public DioInformation(String parametersCollection) throws IOException {
        super(parametersCollection);
    }

    public DioInformation(Properties properties)
    {
        super(properties);
    }

    @Override
    public String getProperty(DioKey key)
    {
        return getProperty(key.name());
    }

    /**
     * Builds the key by appending the decimal index, so DINAME with dioNumber 2 reads "DINAME2".
     * No range check is made on dioNumber.
     */
    public String getDynamicProperty(DioDynamicKey key, int dioNumber)
    {
        return getProperty(key.name().concat(String.valueOf(dioNumber)));
    }

}
