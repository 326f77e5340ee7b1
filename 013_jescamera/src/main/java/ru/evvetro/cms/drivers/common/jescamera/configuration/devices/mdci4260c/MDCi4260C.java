/*
 * Reads and writes the settings of one camera model through a configuration protocol.
 * exportConfiguration reads five sections (DIO, PTZ, primary stream, second stream and VMD) for
 * index 0 into a new configuration object. getConfigurationUI wraps that snapshot for an SWT
 * editor. importConfiguration compares the caller's configuration with a fresh export and submits
 * each section that differs to a shared executor as its own ApplyWorker. It waits for all of them,
 * then exports again and copies the device's resulting values back into the caller's object.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.ImportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.Activator;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MDCi4260cStreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.MDCi4260cVmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.ApplyWorker;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;
import ru.evvetro.cms.drivers.common.jescamera.configuration.protocolImpl.SupportConfigurationProtocolImpl;

public class MDCi4260C extends JESConfigurableDevice {

    private static Logger logger = LoggerFactory.getLogger(MDCi4260C.class);


    public MDCi4260C(String host, int port, String login, String password) {
        super(host, port, login, password);
    }

    /**
     * Each call reads the live configuration from the device, so opening the editor needs a
     * working connection. The cast holds because exportConfiguration always builds an
     * MDCi4260cConfigurationImpl.
     */
    public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException {
        final CommonConfigurationWrapper configurationWrapper = new CommonConfigurationWrapper((MDCi4260cConfigurationImpl)exportConfiguration(), this);

        return new MDCi4260cConfigurationGUI(parent, configurationWrapper);
    }

    @Override
    public DeviceConfiguration exportConfiguration() throws ExportConfigurationException {
        DeviceConfiguration resultConfiguration = null;

        try {
            // A protocol of another type fails here with a ClassCastException, which the
            // DeviceException handler below does not catch.
            final SupportConfigurationProtocolImpl protocol = (SupportConfigurationProtocolImpl)getProtocolImpl();
            final CommonConfiguration configuration = new MDCi4260cConfigurationImpl();

            // Sections are read one after another. The first DeviceException aborts the whole
            // export, so no partly filled configuration is ever returned.
            configuration.setDioConfiguration(new DioConfiguration(protocol.getDioInformation(0)));
            configuration.setPtzConfiguration(new PtzConfiguration(protocol.getPtzInformation(0)));
            // The camera query takes two indexes: 0 and 0 give the primary stream, 0 and 1 the
            // second. The primary stream uses the model-specific class and the second the generic
            // one, so the equals checks in importConfiguration compare those types.
            configuration.setPrimaryStream(new MDCi4260cStreamConfiguration(protocol.getCamInformation(0, 0)));
            configuration.setSecondStream(new StreamConfiguration(protocol.getCamInformation(0, 1)));
            configuration.setVmdConfiguration(new MDCi4260cVmdConfiguration(protocol.getVmdInformation(0)));

            resultConfiguration = configuration;
            
        } catch (DeviceException e) {
            throw new ExportConfigurationException(e);
        }

        return resultConfiguration;
    }

    @Override
    public void importConfiguration(DeviceConfiguration deviceConfiguration) throws ImportConfigurationException {
        // A null argument is rejected here as well, since instanceof is false for null.
        if (!(deviceConfiguration instanceof CommonConfiguration)) {
            throw new ImportConfigurationException();
        }

        CommonConfiguration configuration = (CommonConfiguration) deviceConfiguration;
        SupportConfigurationProtocolImpl protocol = (SupportConfigurationProtocolImpl) getProtocolImpl();
        
        try {
            // This export is the baseline for the diff. If only PTZ was edited, exactly one worker
            // is submitted and the other four sections are not written.
            CommonConfiguration configurationOnDevice = (CommonConfiguration) exportConfiguration();

            // Отправляем на устройство только изменившиеся части конфигурации, каждую в отдельной задаче.
            ExecutorService executorService = Activator.getExecutorService();
            List<Future<DeviceException>> futures = new ArrayList<Future<DeviceException>>();
            if (!configurationOnDevice.getDioConfiguration().equals(configuration.getDioConfiguration())) {
                futures.add(executorService.submit(new ApplyWorker(protocol, configuration.getDioConfiguration())));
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

            // When nothing differs, the method returns without a second read, so the caller's
            // object is left exactly as passed in.
            if (futures.isEmpty()) {
                return;
            }

            // Workers return their DeviceException instead of throwing it. The loop waits on every
            // future even after a failure, so all submitted writes finish before an error is
            // reported. Only the last non-null exception is kept.
            DeviceException deviceException = null;
            for (Future<DeviceException> future : futures) {
                try {
                    if (future.get() != null) {
                        deviceException = future.get();
                    }
                } catch (InterruptedException e) {
                    logger.error("The flow of the configuration has been interrupted.", e);
                } catch (ExecutionException e) {
                    logger.error("The computation threw an exception.", e);
                }
            }
            futures.clear();
            if (deviceException != null) {
                throw new ImportConfigurationException("Error when applying configuration.", deviceException);
            }
            
            /*
             * После записи настроек, мы сразу же сверяем те настройки, которые записали на устройство с тем, что там в итоге получилось.
             * Полученные значения заносим обратно в переданную конфигурацию.
             */
            CommonConfiguration newConfiguration = (CommonConfiguration) exportConfiguration();
            // Every section is replaced, changed or not, so values the device adjusted on write
            // overwrite the caller's edits. An example is a setting the camera stores differently
            // from what was sent.
            configuration.setDioConfiguration(newConfiguration.getDioConfiguration());
            configuration.setMotionDetectionConfiguration(newConfiguration.getMotionDetectionConfiguration());
            configuration.setPrimaryStream(newConfiguration.getPrimaryStream());
            configuration.setSecondStream(newConfiguration.getSecondStream());
            configuration.setPtzConfiguration(newConfiguration.getPtzConfiguration());
            configuration.setVmdConfiguration(newConfiguration.getVmdConfiguration());
        } catch (ExportConfigurationException e) {
            // This covers the baseline read and the read after writing. In the second case the
            // writes may already be on the device when the import is reported as failed.
            throw new ImportConfigurationException("Failure to get configuration.", e);
        }
    }
}
