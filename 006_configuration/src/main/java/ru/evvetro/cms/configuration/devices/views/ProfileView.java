/*
 * Shows the configuration profiles in a two-column table below a row of action buttons, as an
 * Eclipse workbench view. createPartControl builds the buttons and then the table, and publishes
 * the viewer's selection to the site. It then creates the controller and loads every profile from
 * the registry. Each button click is passed to ProfileViewController, which reads the current
 * profile and device selections from the workbench selection service. A window-wide selection
 * listener watches this view and DevicesView and turns buttons on or off to match. When the parent
 * is disposed, that listener is removed and the controller is told to unregister from the
 * registry.
 */
package ru.evvetro.cms.configuration.devices.views;

import java.util.Iterator;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.configuration.devices.views.providers.ProfileLabelProvider;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ConfigurationProfileException;

public class ProfileView extends ViewPart {
    
    private static Logger logger = LoggerFactory.getLogger(ProfileView.class);
    
    /**
     * The controller passes this ID to the selection service to read this view's selection, so it
     * must equal the ID the view is registered under in the workbench.
     */
    public static final String ID = "ru.evvetro.cms.configuration.devices.views.ProfileView";
    
    private static final String  COLUMN_NAME_NAME = "NAME";
    private static final String  COLUMN_NAME_MODEL = "MODEL";
    
    /**
     * Header texts in display order; prepareDevicesTable makes one table column per entry, so
     * column 0 is the name and column 1 the model.
     */
    private static final String[] columns = new String[] {COLUMN_NAME_NAME, COLUMN_NAME_MODEL};
    
    private static final String BT_EDIT = "EDIT";
    private static final String BT_REMOVE = "REMOVE";
    private static final String BT_BIND = "BIND";
    private static final String BT_UNBIND = "UNBIND";
    private static final String BT_IMPORT = "IMPORT";
    private static final String BT_EXPORT = "EXPORT";
    
    
    private TableViewer viewer;
    private Button btEdit;
    private Button btRemove;
    private Button btBind;
    private Button btUnbind;
    private Button btImport;
    private Button btExport;
    
    /**
     * Kept in a field so the dispose listener can remove the same instance it added.
     */
    private ViewSelectionListener viewSelectionListener;
    
    /**
     * All button handlers call into this; it is set in createPartControl, after the viewer exists.
     */
    private ProfileViewController controller;

    public void createPartControl(Composite parent) {        
        // The grid has one column, so the button panel and the table panel stack vertically in the
        // order they are created.
        GridLayoutFactory.fillDefaults().spacing(0, 0).equalWidth(true).applyTo(parent);
        
        createButtonPanel(parent);
        
        // This panel grabs spare space in both directions, so the table fills everything the
        // button row leaves.
        Composite tablePanel = new Composite(parent ,SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        tablePanel.setLayoutData(gridData);
        
        FillLayout fillLayout = new FillLayout();
        tablePanel.setLayout(fillLayout);
        
        // SWT.MULTI lets several profiles be selected at once, which remove and export act on;
        // edit and bind use only the first element.
        viewer = new TableViewer(tablePanel,  SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        prepareDevicesTable(viewer.getTable());

        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new ProfileLabelProvider());
        
        // Publishing the viewer's selection lets the controller read it under ProfileView.ID and
        // lets ViewSelectionListener receive it with this view as the part.
        getSite().setSelectionProvider(viewer);

        // Must follow the viewer's creation: the controller's constructor gives getTableViewer()
        // to its registry listener, which would otherwise keep null.
        controller = new ProfileViewController(this);
        
        try {
            // If loading fails, the table starts empty and the error is only logged.
            viewer.setInput(Activator.getConfigurationProfileRegistry().getAll());
        } catch (ConfigurationProfileException e) {
            logger.error("Error getting the list of profiles:", e);
        }
        
        viewSelectionListener = new ViewSelectionListener();
        // The window's selection service reports changes from every part, so the listener hears
        // DevicesView as well as this view.
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(viewSelectionListener);
        
        // Dispose of the parent is the point where both listeners are detached.
        parent.addDisposeListener(new ProfileViewDisposeListener());
    }
    
    /**
     * Every button except import starts disabled until ViewSelectionListener enables it; each
     * handler only delegates to the controller.
     */
    private void createButtonPanel(Composite parent) {
        Composite panel = new Composite(parent ,SWT.NONE);
        GridData gData = new GridData();
        gData.horizontalAlignment = SWT.FILL;
        gData.grabExcessHorizontalSpace = true;
        gData.verticalAlignment = SWT.FILL;
        // No vertical grab, so the row keeps its natural height and the table panel below gets the
        // rest.
        gData.grabExcessVerticalSpace = false;
        panel.setLayoutData(gData);
        
        RowLayout rowLayout = new RowLayout();
        panel.setLayout(rowLayout);
        
        btEdit = new Button(panel, SWT.PUSH);
        btEdit.setText(BT_EDIT);
        btEdit.setEnabled(false);
        
        btEdit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.editPressed();
            }
        });
        
        btRemove = new Button(panel, SWT.PUSH);
        btRemove.setText(BT_REMOVE);
        btRemove.setEnabled(false);
        
        btRemove.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.removePressed();
            }
        });
        
        btBind = new Button(panel, SWT.PUSH);
        btBind.setText(BT_BIND);
        btBind.setEnabled(false);
        
        btBind.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.bindPressed();
            }
        });
        
        btUnbind = new Button(panel, SWT.PUSH);
        btUnbind.setText(BT_UNBIND);
        btUnbind.setEnabled(false);
        
        btUnbind.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.unbindPressed();
            }
        });
        
        // Import is never disabled in this class; importPressed reads no selection.
        btImport = new Button(panel, SWT.PUSH);
        btImport.setText(BT_IMPORT);
        
        btImport.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.importPressed();
            }
        });
        
        btExport = new Button(panel, SWT.PUSH);
        btExport.setText(BT_EXPORT);
        btExport.setEnabled(false);
        
        btExport.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.exportPressed();
            }
        });
        
    }
    
    /**
     * Opens an application-modal error box that blocks until dismissed; the controller reports its
     * failures through it, passing title and text unchanged.
     */
    public void showMessage(String title, String message) {
        MessageBox messageBox = new MessageBox(getSite().getShell(), SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
        messageBox.setText(title);
        messageBox.setMessage(message);
        messageBox.open();
    }

    public void setFocus() {
    }
    
    private void prepareDevicesTable(Table table) {
        table.setHeaderVisible(true);
        
        for (String column : columns) {
            TableColumn tblColumn = new TableColumn(table, SWT.NONE);
            tblColumn.setText(column);
            // A fixed width of 250 pixels for each of the two columns.
            tblColumn.setWidth(250);
        }
    }
    
    public TableViewer getTableViewer() {
        return viewer;
    }
    
    /**
     * A listener that monitors the selection device.
     */
    private class ViewSelectionListener implements ISelectionListener {
        
        /**
         * The flags persist between events: profile flags change only on events from a
         * ProfileView, and the device flag only on events from a DevicesView. This lets the bind
         * check combine the latest state of both views.
         */
        private boolean isProfileSelected = false;
        private boolean isDeviceSelected = false;
        private boolean isSingleProfileSelected;
        
        public ViewSelectionListener() {
            
        }

        @Override
        public void selectionChanged(IWorkbenchPart part, ISelection selection) {            
            if (part instanceof ProfileView) {
                // The emptiness check comes before the cast, so an empty selection needs no
                // structured type.
                if (selection.isEmpty()) {
                    isProfileSelected = false;
                    isSingleProfileSelected = false;
                } else {
                    // Edit needs exactly one profile; remove and export accept any non-empty
                    // selection.
                    if (((IStructuredSelection)selection).size() == 1) {
                        isSingleProfileSelected = true;
                    } else {
                        isSingleProfileSelected = false;
                    }
                    
                    isProfileSelected = true;
                } 
                
                btEdit.setEnabled(isProfileSelected && isSingleProfileSelected);
                btRemove.setEnabled(isProfileSelected);
                btExport.setEnabled(isProfileSelected);
            }
            
            if (part instanceof DevicesView) {
                // The cast below is unchecked, so DevicesView must publish an
                // IStructuredSelection.
                if (selection.isEmpty()) {
                    isDeviceSelected = false;
                } else {
                    isDeviceSelected = true;
                }
                
                ((IStructuredSelection)selection).size();
                boolean valid = true;

                // Unbind is allowed only if every selected element is a DeviceRegistryEntry that
                // already has a profile id; one unbound device or any other object disables it. An
                // empty selection leaves valid true, but isDeviceSelected is then false, so unbind
                // stays off.
                for (Iterator<Object> iter = ((IStructuredSelection)selection).iterator(); iter.hasNext();) {
                    Object obj = iter.next();
                    
                    if (obj instanceof DeviceRegistryEntry) {
                        if (((DeviceRegistryEntry)obj).getProfileId() == null) {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                }
                
                btUnbind.setEnabled(valid && isDeviceSelected);
            }
            
            // This runs on events from any part, using the last known flags. Example: one profile
            // is selected, then two devices in DevicesView, giving single, device and profile all
            // true, so bind is enabled. Selecting a second profile afterwards clears
            // isSingleProfileSelected and disables bind.
            if ((isSingleProfileSelected) & isDeviceSelected & isProfileSelected) {
                btBind.setEnabled(true);
            } else {
                btBind.setEnabled(false);
            }
        }
    }
    
    /**
     * When closing the view do cleaning.
     */
    private class ProfileViewDisposeListener implements DisposeListener {

        @Override
        public void widgetDisposed(DisposeEvent e) {
            // Detaching from the window's service keeps later selection events from reaching the
            // disposed buttons; clean then removes the controller's registry listener.
            getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(viewSelectionListener);
            controller.clean();
        }        
    }
}
