/*
 * Hosts the device map view, with a fixed-width device tree on the left and the map editor on the
 * right in a two-column grid. It records the id of the perspective it opens in and listens for
 * perspective activation. When that perspective becomes active again, it rebuilds the tree; when
 * any other perspective becomes active, it clears both panes.
 */
package ru.evvetro.cms.map.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class DeviceMapView extends ViewPart {

    /**
     * Set from the page's perspective each time a part control is created. Because it is static,
     * every instance of the view shares it.
     */
    public static String PERSPECTIVE_ID;
    
    private WorkbenchListener workbenchListener;
    
    private LeftPane leftPane;
    private RightPane rightPane;
    
    @Override
    public void createPartControl(Composite parent) {
        PERSPECTIVE_ID = getViewSite().getPage().getPerspective().getId();
        // The two columns are not of equal width and have no margins or spacing, so the panes
        // touch each other and the view's edges.
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);
        
        leftPane = new LeftPane(parent);
        // Fills vertically but takes no extra width, so the tree stays 200 pixels wide and the
        // right pane, which grabs horizontal space, gets the rest.
        GridData leftPaneData = new GridData(SWT.FILL, SWT.FILL, false, true);
        leftPaneData.widthHint = 200;
        leftPane.setLayoutData(leftPaneData);
        
        rightPane = new RightPane(parent);
        GridData rpData = new GridData(SWT.FILL, SWT.FILL, true, true);
        rightPane.setLayoutData(rpData);
        
        workbenchListener = new WorkbenchListener();
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(workbenchListener);
        // the view opens in its already active perspective (breadcrumb sub-item): no activation event comes
        leftPane.initialize();
    }

    @Override
    public void setFocus() {
        if(leftPane != null) {
            leftPane.setFocus();
        }
    }
    
    @Override
    public void dispose() {
        // Pairs with addPerspectiveListener in createPartControl, so that activation events stop
        // reaching the panes once the view is gone.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().removePerspectiveListener(workbenchListener);
        super.dispose();
    }

    private class WorkbenchListener implements IPerspectiveListener {

        @Override
        public void perspectiveActivated(IWorkbenchPage page,
                IPerspectiveDescriptor perspective) {
            // Ignores events that arrive before createPartControl has built the panes.
            if(leftPane == null) return;
            if (perspective.getId().equals(PERSPECTIVE_ID)) {
                leftPane.initialize();
            } else {
                leftPane.clear();
                rightPane.clear();
            }
            
        }

        @Override
        public void perspectiveChanged(IWorkbenchPage page,
                IPerspectiveDescriptor perspective, String changeId) {
        }
        
    }
}
