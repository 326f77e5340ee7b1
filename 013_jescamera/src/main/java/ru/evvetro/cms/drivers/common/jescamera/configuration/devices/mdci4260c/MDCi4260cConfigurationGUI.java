/*
 * Builds the settings window for this camera model on top of the common configuration GUI. It
 * swaps in model-specific pages for PTZ mode, camera and motion, and the primary stream. The
 * generic StreamPage is kept for the second stream, and no separate motion detection page is
 * built. getConfiguration assembles a configuration from the pages' current values, and
 * setConfiguration pushes one configuration into every page. Both methods use page fields that the
 * create methods fill, so those pages must already exist when either is called.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.StreamPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages.MDCi4260cCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages.MDCi4260cPTZModePage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages.MDCi4260cPrimaryStreamPage;

public class MDCi4260cConfigurationGUI extends CommonConfigurationGUI {

    public MDCi4260cConfigurationGUI(Composite parent, CommonConfiguration configuration) {
        super(parent, configuration);
    }

    @Override
    protected void createPTZMode(Composite parent) {
        Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
        ptzModePage = new MDCi4260cPTZModePage(cmpPTZMode, SWT.NONE, configuration);
        ptzModePage.setLayout(new FillLayout());
        addPage(ptzModePage);
    }
    
    @Override
    protected void createCameraAndMotion(Composite parent) {
        // Настройка камеры
        Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
        cameraAndMotionRootPage = new MDCi4260cCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
        cameraAndMotionRootPage.setLayout(new FillLayout());
        addPage(cameraAndMotionRootPage);
    }

    @Override
    protected void createStreams(Composite parent) {
        //Первый поток настройки
        Composite cmpPrimaryStream = createSubItem(parent, PRIMARY_STREAM, null);
        // The trailing 0 here and 1 for the secondary page tell each page which stream of the
        // configuration it edits.
        primaryStreamPage = new MDCi4260cPrimaryStreamPage(cmpPrimaryStream, SWT.NONE, configuration, 0);
        primaryStreamPage.setLayout(new FillLayout());
        addPage(primaryStreamPage);
        
        //Второй поток настройки
        Composite cmpSecondaryStream = createSubItem(parent, SECONDARY_STREAM, null);
        secondaryStreamPage = new StreamPage(cmpSecondaryStream, SWT.NONE, configuration, 1);
        secondaryStreamPage.setLayout(new FillLayout());
        addPage(secondaryStreamPage);
    }
    
    /**
     * Left empty, so no motion detection page is added. MDCi4260cConfigurationImpl has no motion
     * detection section and returns null for it.
     */
    @Override
    protected void createMotionDetectionPage(Composite parent) {
    }
    
    @Override
    public DeviceConfiguration getConfiguration() {
        // A new object is built on every call instead of returning the one given to the
        // constructor.
        CommonConfiguration configuration = new MDCi4260cConfigurationImpl();

        configuration.setDioConfiguration(dioPage.getDioConfiguration());
        configuration.setPtzConfiguration(ptzModePage.getPtzConfiguration());
        configuration.setVmdConfiguration(cameraAndMotionRootPage.getVmdConfiguration());
        // primaryStreamPage has to return an MDCi4260cStreamConfiguration, because
        // setPrimaryStream casts to that type.
        configuration.setPrimaryStream(primaryStreamPage.getStreamConfiguration());
        configuration.setSecondStream(secondaryStreamPage.getStreamConfiguration());

        return configuration;
    }

    @Override
    public void setConfiguration(DeviceConfiguration configuration) {
        // The same object goes to all five pages; each page takes from it the section it shows.
        ptzModePage.setConfiguration(configuration);
        dioPage.setConfiguration(configuration);
        cameraAndMotionRootPage.setConfiguration(configuration);      
        primaryStreamPage.setConfiguration(configuration);
        secondaryStreamPage.setConfiguration(configuration);
    }


}
