/*
 * Builds the MDCi4270C configuration dialog by overriding two page-creation hooks of
 * CommonConfigurationGUI. Each hook creates a sub-item under the given parent and fills it with
 * the MDCi4270C version of the page. The page goes into the inherited field and is registered
 * through addPage. When the hooks run is decided by the superclass.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c.pages.MDCi4270cCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c.pages.MDCi4270cPTZModePage;

public class MDCi4270cConfigurationGUI extends CommonConfigurationGUI{

    public MDCi4270cConfigurationGUI(Composite parent,
            CommonConfiguration config) {
        super(parent, config);
    }
    
    /**
     * A FillLayout on the page makes the page fill the sub-item composite that createSubItem
     * returned. addPage then registers the page with the dialog.
     */
    protected void createPTZMode(Composite parent){
        Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
        ptzModePage = new MDCi4270cPTZModePage(cmpPTZMode,SWT.NONE,configuration);
        ptzModePage.setLayout(new FillLayout());
        addPage(ptzModePage);
    }
    
    /**
     * This hook follows the same steps as createPTZMode: it creates the sub-item, builds the model
     * page with a fill layout and registers it with addPage.
     */
    protected void createCameraAndMotion(Composite parent){
        Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
        cameraAndMotionRootPage = new MDCi4270cCameraAndMotionPage(cmpCameraAndMotion,
                SWT.NONE,configuration);
        cameraAndMotionRootPage.setLayout(new FillLayout());
        addPage(cameraAndMotionRootPage);
    }
}
