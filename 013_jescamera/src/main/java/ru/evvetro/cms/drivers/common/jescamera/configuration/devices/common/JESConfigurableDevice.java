/*
 * Adds reading and writing of a camera's configuration to a JES device through
 * SupportConfigurationProtocolImpl. exportConfiguration queries the device section by section and
 * assembles a CommonConfigurationImpl. importConfiguration first exports the current state and
 * compares it with the requested configuration. It then applies only the differing sections as
 * parallel tasks on the shared executor, and finally exports again to copy the device's resulting
 * values into the caller's object.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.ImportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;
import ru.evvetro.cms.drivers.common.jescamera.Activator;
import ru.evvetro.cms.drivers.common.jescamera.JESDevice;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MotionDetectionConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.protocolImpl.SupportConfigurationProtocolImpl;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;

public abstract class JESConfigurableDevice extends JESDevice implements Configurable {
    private static Logger logger = LoggerFactory.getLogger(JESConfigurableDevice.class);

    private static final String ERROR_MESSAGE_CAN_NOT_BE_IMPORT = "PASSED_THE_CONFIGURATION_CAN_NOT_BE_IMPORTED";

    public JESConfigurableDevice(String host, int port, String login, String password) {
        super(host, port, login, password);
    }

    /**
     * The casts in exportConfiguration and importConfiguration rely on the protocol being created
     * by this factory as a SupportConfigurationProtocolImpl.
     */
    @Override
    protected JESProtocolImpl getProtocolImpl(String host, int port, String login, String password) {
        return new SupportConfigurationProtocolImpl(host, port, login, password);
    }

    /**
     * Each call queries the device six times. A DeviceException from any query aborts the export
     * and is rethrown as ExportConfigurationException, so callers get either a complete
     * configuration or none.
     */
    public DeviceConfiguration exportConfiguration() throws ExportConfigurationException {
        SupportConfigurationProtocolImpl protocol;
        try {
            protocol = (SupportConfigurationProtocolImpl)getProtocolImpl();

            CommonConfiguration configuration = new CommonConfigurationImpl();

            configuration.setDioConfiguration(new DioConfiguration(protocol.getDioInformation(0)));
            configuration.setPtzConfiguration(new PtzConfiguration(protocol.getPtzInformation(0)));
            configuration.setVmdConfiguration(new VmdConfiguration(protocol.getVmdInformation(0)));
            // Motion detection and the primary stream are both built from the same cam (0, 0)
            // reply. The second stream comes from cam (0, 1).
            configuration.setMotionDetectionConfiguration(new MotionDetectionConfiguration(protocol.getCamInformation(0, 0)));
            configuration.setPrimaryStream(new StreamConfiguration(protocol.getCamInformation(0, 0)));
            configuration.setSecondStream(new StreamConfiguration(protocol.getCamInformation(0, 1)));

            return configuration;
        } catch (DeviceException e) {
            throw new ExportConfigurationException(e);
        }
    }

    @Override
    public void importConfiguration(final DeviceConfiguration deviceConfiguration) throws ImportConfigurationException {
        // Any other DeviceConfiguration type is rejected before the device is contacted.
        if (!(deviceConfiguration instanceof CommonConfiguration)) {
            throw new ImportConfigurationException(ERROR_MESSAGE_CAN_NOT_BE_IMPORT);
        }

        CommonConfiguration configuration = (CommonConfiguration) deviceConfiguration;

        SupportConfigurationProtocolImpl protocol  = (SupportConfigurationProtocolImpl)getProtocolImpl();

        try {
            // The device is read first so that only sections that differ get rewritten. If this
            // read fails, the import fails with nothing applied.
            CommonConfiguration configurationOnDevice = (CommonConfiguration) exportConfiguration();

            ExecutorService executorService = Activator.getExecutorService();

            List<Future<DeviceException>> futures = new ArrayList<>();

            // Each check uses the section class's equals, and every differing section gets one
            // ApplyWorker. Example: if only the primary stream changed, futures holds a single
            // task and the other five sections are not sent.
            if (!configurationOnDevice.getDioConfiguration().equals(configuration.getDioConfiguration())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getDioConfiguration())));
            }

            if (!configurationOnDevice.getMotionDetectionConfiguration().equals(configuration.getMotionDetectionConfiguration())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getMotionDetectionConfiguration())));
            }

            if (!configurationOnDevice.getPrimaryStream().equals(configuration.getPrimaryStream())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getPrimaryStream())));
            }

            if (!configurationOnDevice.getSecondStream().equals(configuration.getSecondStream())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getSecondStream())));
            }

            if (!configurationOnDevice.getPtzConfiguration().equals(configuration.getPtzConfiguration())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getPtzConfiguration())));
            }

            if (!configurationOnDevice.getVmdConfiguration().equals(configuration.getVmdConfiguration())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getVmdConfiguration())));
            }

            // When nothing differs the method returns here, skipping the second export, so the
            // caller's object is not refreshed.
            if (futures.isEmpty()) return;

            DeviceException deviceException = null;
            // Waits for every task even after one fails. A non-null returned DeviceException
            // counts as failure, and when several tasks fail only the last one in submission order
            // is kept. Interruption, or an exception thrown inside a task, is only logged and does
            // not fail the import.
            for (Future<DeviceException> future: futures) {
                try {
                    if (future.get() != null) deviceException = future.get();
                } catch (InterruptedException e) {
                    logger.error("The flow of the configuration has been interrupted.", e);
                } catch (ExecutionException e) {
                    logger.error("The computation threw an exception.", e);
                }
            }
            futures.clear();

            // Sections whose tasks succeeded stay applied on the device even when another task
            // failed.
            if (deviceException != null) throw new ImportConfigurationException("Error when applying configuration.", deviceException);

            // Copies every freshly read section into the caller's configuration, so it ends up
            // holding what the device actually stored rather than what was requested.
            CommonConfiguration newConfiguration = (CommonConfiguration) exportConfiguration();

            configuration.setDioConfiguration(newConfiguration.getDioConfiguration());
            configuration.setMotionDetectionConfiguration(newConfiguration.getMotionDetectionConfiguration());
            configuration.setPrimaryStream(newConfiguration.getPrimaryStream());
            configuration.setSecondStream(newConfiguration.getSecondStream());
            configuration.setPtzConfiguration(newConfiguration.getPtzConfiguration());
            configuration.setVmdConfiguration(newConfiguration.getVmdConfiguration());

        } catch (ExportConfigurationException e) {
            throw new ImportConfigurationException("Failure to get configuration.", e);
        }
    }
}
