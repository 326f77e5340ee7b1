/*
 * Presents a CommonConfigurationImpl through the CommonConfiguration interface and pushes every
 * change to the device as soon as it is made. Reads go straight to the wrapped instance. Each
 * setter first stores the new section there and then calls importConfiguration, which runs the
 * device import under a busy cursor. Serialization and deserialization are also delegated, so the
 * wrapper keeps no state beyond its two references.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.ImportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.SerializeConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;
import ru.evvetro.cms.drivers.common.jescamera.Activator;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MotionDetectionConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.ui.services.IRunnable;

public class CommonConfigurationWrapper implements CommonConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(CommonConfigurationWrapper.class);

    /**
     * This object is both what the setters edit and what is handed to the device on import. When
     * the device writes values back into it, as JESConfigurableDevice does after an import that
     * applies changes, later getters return those values.
     */
    private final CommonConfigurationImpl configuration;
    private final Configurable configurable;

    public CommonConfigurationWrapper(CommonConfigurationImpl configuration, Configurable configurable) {
        this.configuration = configuration;
        this.configurable = configurable;
    }

    @Override
    public DioConfiguration getDioConfiguration() {
        return configuration.getDioConfiguration();
    }

    @Override
    public void setDioConfiguration(DioConfiguration dioConfiguration) {
        // The value is stored before the import runs, so if the import fails the wrapped
        // configuration still holds the new, unapplied section.
        configuration.setDioConfiguration(dioConfiguration);

        importConfiguration();
    }

    @Override
    public PtzConfiguration getPtzConfiguration() {
        return configuration.getPtzConfiguration();
    }

    @Override
    public void setPtzConfiguration(PtzConfiguration ptzConfiguration) {
        configuration.setPtzConfiguration(ptzConfiguration);

        importConfiguration();
    }

    @Override
    public VmdConfiguration getVmdConfiguration() {
        return configuration.getVmdConfiguration();
    }

    @Override
    public void setVmdConfiguration(VmdConfiguration vmdConfiguration) {
        configuration.setVmdConfiguration(vmdConfiguration);

        importConfiguration();
    }

    @Override
    public MotionDetectionConfiguration getMotionDetectionConfiguration() {
        return configuration.getMotionDetectionConfiguration();
    }

    @Override
    public void setMotionDetectionConfiguration(MotionDetectionConfiguration motionDetectionConfiguration) {
        configuration.setMotionDetectionConfiguration(motionDetectionConfiguration);

        importConfiguration();
    }

    @Override
    public StreamConfiguration getPrimaryStream() {
        return configuration.getPrimaryStream();
    }

    @Override
    public void setPrimaryStream(StreamConfiguration primaryStream) {
        configuration.setPrimaryStream(primaryStream);

        importConfiguration();
    }

    @Override
    public StreamConfiguration getSecondStream() {
        return configuration.getSecondStream();
    }

    @Override
    public void setSecondStream(StreamConfiguration secondStream) {
        configuration.setSecondStream(secondStream);

        importConfiguration();
    }

    /**
     * Sends the whole configuration, not only the changed section; JESConfigurableDevice itself
     * works out which sections differ. The checked ImportConfigurationException is wrapped in
     * InvocationTargetException because run may only throw that or InterruptedException.
     */
    private void importConfiguration(){
        try {
            Activator.getProgressService().busyCursorWhile(new IRunnable() {
                public void run() throws InvocationTargetException, InterruptedException {
                    try {
                        configurable.importConfiguration(configuration);
                    } catch (ImportConfigurationException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (Exception e) {
            // Every failure, including interruption, is logged and rethrown as an unchecked
            // IllegalArgumentException, because the setters that call this declare no checked
            // exceptions.
            logger.error("Error importing configuration to the device.", e);
            throw new IllegalArgumentException("Error importing configuration to the device.", e);
        }
    }

    /**
     * Both methods act on the wrapped instance only, so deserialize changes it locally without
     * importing anything to the device.
     */
    public String serialize() throws SerializeConfigurationException {
        return configuration.serialize();
    }

    @Override
    public void deserialize(String source) throws DeserializeConfigurationException {
        configuration.deserialize(source);
    }
}
