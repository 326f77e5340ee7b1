/*
 * Right pane of the map view: a row of map buttons above a DeviceMapFolder. Button clicks pass
 * through widgetSelected to an inner ClickController. The controller forwards the work to a
 * MapFolderController, which acts as its MapFolderListener, and then sets which buttons are shown
 * and enabled from the map counts that listener returns. The pane has two states. In browsing,
 * Save and Discard are hidden and Edit is available; in editing, Save and Discard show and Edit is
 * disabled. Edit and Remove are disabled while the folder holds no maps.
 */
package ru.evvetro.cms.map.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;
import ru.evvetro.cms.map.Activator;
import ru.evvetro.cms.map.folder.DeviceMapFolder;
import ru.evvetro.cms.map.folder.MapFolderController;
import ru.evvetro.cms.map.folder.MapFolderListener;
import ru.evvetro.cms.map.folder.dialog.AddNewMapDialog;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;

public class RightPane extends Composite implements SelectionListener {

    private static final Logger logger = LoggerFactory.getLogger(RightPane.class);
    
    private Button newMap;
    private Button editMap;
    private Button removeMap;
    private Button saveChanges;
    private Button discardChanges;
    
    private final DeviceMapFolder deviceMapFolder;
    private final MapFolderController folderController;
    private final ClickController clickController;

    public RightPane(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        // The buttons are created first because the enableEditControls and enableModifyMapControls
        // calls below use them.
        Composite buttonPanel = createButtonPanel(this);
        GridData bpData = new GridData(SWT.FILL, SWT.FILL, true, false);
        buttonPanel.setLayoutData(bpData);
        
        deviceMapFolder = new DeviceMapFolder(this, Activator.getMapService());
        GridData dmwData = new GridData(SWT.FILL, SWT.FILL, true, true);
        deviceMapFolder.setLayoutData(dmwData);
        
        clickController = new ClickController();
        folderController = new MapFolderController(Activator.getMapService(), deviceMapFolder);
        // Must be set before any click, since every ClickController action calls the listener.
        clickController.setListener(folderController);
        
        // Starts in the browsing state. The map check then turns off Edit and Remove when the
        // folder is empty.
        enableEditControls(false);
        if(deviceMapFolder.getMapCount() == 0) {
            enableModifyMapControls(false);
        }
    }

    protected Composite createButtonPanel(Composite parent) {
        Composite buttonPanel = new Composite(this, SWT.NONE);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        // With fill set, the buttons in the row share one height.
        layout.fill = true;
        buttonPanel.setLayout(layout);
        
        newMap = new Button(buttonPanel, SWT.PUSH);
        newMap.setText("New map");
        newMap.setLayoutData(new RowData());
        
        editMap = new Button(buttonPanel, SWT.PUSH);
        editMap.setText("Edit map");
        editMap.setLayoutData(new RowData());
        
        removeMap = new Button(buttonPanel, SWT.PUSH);
        removeMap.setText("Remove map");
        removeMap.setLayoutData(new RowData());
        
        saveChanges = new Button(buttonPanel, SWT.PUSH);
        saveChanges.setText("Save changes");
        saveChanges.setLayoutData(new RowData());
        
        discardChanges = new Button(buttonPanel, SWT.PUSH);
        discardChanges.setText("Discard changes");
        discardChanges.setLayoutData(new RowData());
        
        // This pane listens to every button, so widgetSelected tells them apart by comparing the
        // event's widget.
        setSelectionListener(newMap);
        setSelectionListener(editMap);
        setSelectionListener(removeMap);
        setSelectionListener(saveChanges);
        setSelectionListener(discardChanges);
        
        return buttonPanel;
    }
    
    /**
     * Passing true enters editing: Save and Discard become visible and usable, and Edit is
     * disabled. Passing false reverses all three, which re-enables Edit, so callers that need Edit
     * off with no maps must call enableModifyMapControls(false) after this.
     */
    private void enableEditControls(boolean enable) {
        saveChanges.setVisible(enable);
        saveChanges.setEnabled(enable);
        discardChanges.setVisible(enable);
        discardChanges.setEnabled(enable);
        editMap.setEnabled(!enable);
    }
    
    private void enableModifyMapControls(boolean enable) {
        editMap.setEnabled(enable);
        removeMap.setEnabled(enable);
    }
    
    private void setSelectionListener(Button b) {
        b.addSelectionListener(this);
    }

    protected void clear() {
        // Drops unsaved edits and returns to browsing. DeviceMapView calls this when another
        // perspective becomes active.
        clickController.discardChanges();
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        if(e.widget.equals(newMap)) {
            clickController.newMap();
        } else if (e.widget.equals(editMap)) {
            clickController.editMap();
        } else if (e.widget.equals(removeMap)) {
            clickController.removeCurrentMap();
        } else if (e.widget.equals(saveChanges)) {
            clickController.saveChanges();
        } else if (e.widget.equals(discardChanges)) {
            clickController.discardChanges();
        } 
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    
    /**
     * Runs each button's action against the folder listener, then updates the button states from
     * the outcome.
     */
    private class ClickController {
        
        private MapFolderListener listener;
        
        public void newMap() {
            AddNewMapDialog dialog = new AddNewMapDialog(getShell());
            // Nothing is added if the dialog is not confirmed.
            if(dialog.open("Create new map", "") == Dialog.OK) {
                String name = dialog.getName();
                try {
                    byte[] data = getBytes(new File(dialog.getPath()));
                    // The returned count includes the new map, so a count of 1 means it is the
                    // first one and Edit and Remove are turned on. The new map then opens in edit
                    // mode.
                    int count = listener.addMap(name, data);
                    listener.enableEditMode();
                    if(count == 1) {
                        enableModifyMapControls(true);
                    }
                    enableEditControls(true);
                } catch (IOException e) {
                    MDMessageBox errorDialog = new MDMessageBox(getShell(), SWT.ERROR);
                    errorDialog.open("Error", "Cannot read file contents");
                } catch (DeviceMapServiceException e) {
                    logger.error("Exception in map service", e);
                    MDMessageBox errorDialog = new MDMessageBox(getShell(), SWT.ERROR);
                    errorDialog.open("Error", "Cannot save map");
                }
            }
        }
        
        public void editMap() {
            listener.enableEditMode();
            enableEditControls(true);
        }
        
        public void removeCurrentMap() {
            MDMessageBox confirmDialog = new MDMessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
            // the message box reports confirmation with result code 2
            if(confirmDialog.open("Delete map", "Are you sure want to delete this map?") != 2){
                return;
            }
            try {
                // The returned count is the number of maps left. At 0, pending edits are discarded
                // first and Edit and Remove disabled second; the order matters because
                // discardChanges re-enables Edit.
                int count = listener.removeCurrentMap();
                if(count == 0) {
                    discardChanges();
                    enableModifyMapControls(false);
                }
            } catch (DeviceMapServiceException e) {
                logger.error("Exception in map service", e);
                MDMessageBox errorDialog = new MDMessageBox(getShell(), SWT.ERROR);
                errorDialog.open("Error", "Error occurred while deleting map");
            }
        }
        
        public void saveChanges() {
            try {
                listener.saveChanges();
            } catch (DeviceMapServiceException e) {
                logger.error("Exception in map service", e);
                MDMessageBox errorDialog = new MDMessageBox(getShell(), SWT.ERROR);
                errorDialog.open("Error", "Error occurred while saving changes");
            } finally {
                // Leaves edit mode whether or not the save succeeded.
                enableEditControls(false);
            }
        }
        
        public void discardChanges() {
            listener.discardChanges();
            enableEditControls(false);
        }
        
        public void setListener(MapFolderListener listener) {
            this.listener = listener;
        }
        
        private byte[] getBytes(File file) throws IOException {
            // A byte array is indexed by int, so files longer than the largest int are rejected
            // before allocation.
            if(file.length() > Integer.MAX_VALUE) {
                throw new FileNotFoundException("File size is too big");
            }

            // The buffer is sized from the file length. For an empty file it has zero length, read
            // then returns 0 rather than -1, and the empty array is returned.
            byte[] buf = new byte[(int)file.length()];
            InputStream ios = null;
            try {
                ios = new FileInputStream(file);
                if ( ios.read(buf) == -1 ) {
                    throw new IOException("EOF reached while trying to read the whole file");
                }        
            } finally {
                // A failure while closing is ignored so that it cannot replace the result or an
                // exception already thrown.
                try {
                    if ( ios != null ) {
                        ios.close();
                    }
                } catch ( IOException e) {
                }
            }
            return buf;
        }
    }
}
