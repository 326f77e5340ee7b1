/*
 * Carries out the actions of ProfileView's buttons and keeps its table in step with the
 * configuration profile registry. Each action reads the selection at click time from the active
 * window's selection service, by view ID: ProfileView for profiles, DevicesView for devices. It
 * then calls the registry and reports failures through ProfileView.showMessage. Edit and bind run
 * their registry calls through the progress service's busy cursor. The constructor registers a
 * listener that reloads the whole profile list into the viewer on each add, update or delete.
 * clean must be called to unregister it, which ProfileView does on dispose.
 */
package ru.evvetro.cms.configuration.devices.views;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ConfigurationProfileException;
import ru.evvetro.cms.core.interfaces.device.configuration.ConfigurableDeviceFactory;
import ru.evvetro.cms.core.services.ConfigurationProfileRegistry;
import ru.evvetro.cms.ui.services.IRunnable;

public class ProfileViewController {
    
    private static Logger logger = LoggerFactory.getLogger(ProfileViewController.class);    
    
    /**
     * These titles and messages are passed unchanged to showMessage.
     */
    private static final String ERROR_TITLE = "ERROR";
    private static final String ERROR_MESSAGE_PROFILE_UPDATE = "ERROR_UPDATING_A_CONFIGURATION_PROFILE";
    private static final String ERROR_MESSAGE_PROFILE_REMOVE = "COULD_NOT_DELETE_PROFILE";
    private static final String ERROR_MESSAGE_BIND = "ONE_OR_MORE_DEVICES_ARE_NOT_ASSOCIATED_WITH_PROFILE";
    
    private static final String ERROR_MESSAGE_UNBIND = "ONE_OR_MORE_PROFILES_WERE_NOT_UNBIND";
    
    private static final String DIALOG_FILE_OPEN_TITLE = "SELECT_FILE";
    private static final String DIALOG_FILE_SAVE_TITLE = "SAVE_PROFILE_TO_A_FILE";
    
    private static final String ERROR_MESSAGE_CAN_NOT_EXPORT = "CAN_NOT_EXPORT_CONFIGURATION_PROFILES";
    private static final String ERROR_MESSAGE_CAN_NOT_IMPORT = "CAN_NOT_IMPORT_CONFIGURATION_PROFILES";
    
    private static final String ERROR_MESSAGE_EDITING_CONFIGURATION_PROFILE = "ERROR_EDITING_CONFIGURATION_PROFILE";
    
    private static final String IMPORT_FILE_XML = "*.xml";
    private static final String IMPORT_FILE_ALL = "*.*";
    private static final String[] IMPORT_FILES = new String[]{IMPORT_FILE_XML, IMPORT_FILE_ALL};
    
    private static final String IMPORT_FILTER_XML = "Profile file(*.xml)";
    private static final String[] IMPORT_FILTER_NAMES = new String[]{IMPORT_FILTER_XML};
    
    private static final String[] EXPORT_FILES = new String[]{IMPORT_FILE_XML};
    
    private static final String EXPORT_FILTER_XML = "Profile file(*.xml)";
    private static final String[] EXPORT_FILTER_NAMES = new String[]{EXPORT_FILTER_XML};
        
    /**
     * Used for message boxes and as the source of the shell for file dialogs.
     */
    private final ProfileView profileView;
    private final ProfileRegistryListener profileRegistryListener;
    
    /**
     * Call only after the view's viewer exists, since the listener keeps the viewer returned here;
     * the registration lasts until clean.
     */
    public ProfileViewController(ProfileView profileView) {
        this.profileView = profileView;
        profileRegistryListener = new ProfileRegistryListener(profileView.getTableViewer());
        Activator.getConfigurationProfileRegistry().addListener(profileRegistryListener);
    }
    
    /**
     * Edit profile configuration.
     */
    void editPressed() {
        // The selection is read by view ID, not taken from the button event, so it is the profile
        // table's selection even though a button was clicked.
        ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        final IStructuredSelection selectionProfile = (IStructuredSelection)selectionService.getSelection(ProfileView.ID);
        
        // getFirstElement returns null for an empty selection, which fails the instanceof test and
        // ends the method with no message.
        Object profileObject = selectionProfile.getFirstElement();
        if (!(profileObject instanceof ConfigurationProfile)) {
            return;
        }

        ConfigurationProfile profile = ((ConfigurationProfile)profileObject);
        try {
            // The profile stores the driver it was created with; a driver the registry no longer
            // knows ends with the update error message.
            Driver driver = Activator.getDriversRegistry().getDriver(profile.getDriver());
            if (driver == null) {
                logger.error("Driver, with which you created the profile was not found. driver: {}", profile.getDriver());
                profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_PROFILE_UPDATE);
                return;
            }
            
            // Only a ConfigurableDeviceFactory can back the editing dialog; any other factory also
            // ends with the update error message.
            if (!(driver.getDeviceFactory() instanceof ConfigurableDeviceFactory)) {
                logger.error("Factory device does not support editing the configuration profile. driver: {}", profile.getDriver());
                profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_PROFILE_UPDATE);
                return;
            }
            
            ConfigurationProfileDialog dialog = new ConfigurationProfileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                    (ConfigurableDeviceFactory)driver.getDeviceFactory(),
                                                    profile);
            // Cancelling or closing the dialog leaves the profile untouched.
            if (dialog.open() != org.eclipse.jface.dialogs.Dialog.OK) {
                return;
            }
            
            // The dialog's name and serialized configuration are written into the selected profile
            // object itself, and that same object is passed to update.
            profile.setName(dialog.getProfileName());
            profile.setConfiguration(dialog.getConfiguration().serialize());
            
            
            // The runnable wraps a registry failure in InvocationTargetException; whatever this
            // call throws ends in the catch below.
            Activator.getProgressService().busyCursorWhile(new IRunnable() {
                @Override
                public void run() throws InvocationTargetException, InterruptedException {
                    try {
                        Activator.getConfigurationProfileRegistry().update(profile);
                    } catch (ConfigurationProfileException e) {
                        logger.error("Failed to update the configuration.", e);
                        throw new InvocationTargetException(e);
                    }
                }
            });
            
            
        } catch (Exception e) {
            // Everything from the driver lookup to the update falls here, so any failure in this
            // flow shows the same editing message.
            logger.error("An error occurred while editing the profile.", e);
            profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_EDITING_CONFIGURATION_PROFILE);
        }

    }
    
    /**
     * Delete selected profiles.
     */
    void removePressed() {
        ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        IStructuredSelection selectionProfile = (IStructuredSelection)selectionService.getSelection(ProfileView.ID);
        // Each profile is removed on its own. A failure shows a message at once and the loop goes
        // on. With three profiles selected and two failing, the user sees two message boxes and
        // the third profile is still removed.
        for (Iterator<Object> iter = selectionProfile.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            
            if (!(obj instanceof ConfigurationProfile)) {
                continue;
            }
            
            try {
                Activator.getConfigurationProfileRegistry().remove((ConfigurationProfile)obj);
            } catch (ConfigurationProfileException e) {
                logger.error("Error deleting a configuration profile:", e);
                profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_PROFILE_REMOVE);
            }
        }
    }
    
    /**
     * Bind the selected profile to the selected devices.
     */
    void bindPressed() {
        ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        IStructuredSelection selectionProfile = (IStructuredSelection)selectionService.getSelection(ProfileView.ID);
        
        // Only the first selected profile is bound; ViewSelectionListener enables bind only when
        // exactly one profile is selected.
        Object profileObject = selectionProfile.getFirstElement();
        if (!(profileObject instanceof ConfigurationProfile)) {
            return;
        }

        // Devices come from DevicesView's selection, read by its ID, not from this view.
        final IStructuredSelection selectionDevice = (IStructuredSelection)selectionService.getSelection(DevicesView.ID);
        
        try {
            Activator.getProgressService().busyCursorWhile(new IRunnable() {
                @Override
                public void run() throws InvocationTargetException, InterruptedException {
                    // Only the last binding failure is kept. Devices after a failed one are still
                    // bound, and one exception is thrown after the loop.
                    Exception ex = null;
                    for (Iterator<Object> iter = selectionDevice.iterator(); iter.hasNext();) {
                        Object obj = iter.next();
                        
                        if (!(obj instanceof DeviceRegistryEntry)) {
                            continue;
                        }
                        
                        try {
                            Activator.getConfigurationProfileRegistry().bind((DeviceRegistryEntry)obj,
                                    (ConfigurationProfile) profileObject);
                        } catch (ConfigurationProfileException e) {
                            logger.error("Error when binding device with a profile:", e);
                            ex = e;
                        }
                    }
                    if (ex != null) {
                        throw new InvocationTargetException(ex);
                    }   
                }
            });
        } catch (Exception e) {
            String message;
            // A wrapped registry failure is shown with the cause's own message rather than the
            // wrapper's; an exception with no cause shows its own message.
            if (e.getCause() != null) {
                message = e.getCause().getMessage();
            } else {
                message = e.getMessage();
            }
            profileView.showMessage(ERROR_TITLE, message);
        }
    }
    
    void unbindPressed() {
        // Unlike remove, failures here only set a flag, and one message is shown after every
        // device has been tried.
        boolean isExistError = false;
        ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        IStructuredSelection selectionDevice = (IStructuredSelection)selectionService.getSelection(DevicesView.ID);
        for (Iterator<Object> iter = selectionDevice.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            
            // Elements that are not device entries are skipped quietly.
            if (!(obj instanceof DeviceRegistryEntry)) {
                continue;
            }
            
            try {
                Activator.getConfigurationProfileRegistry().unbind((DeviceRegistryEntry)obj);
            } catch (ConfigurationProfileException e) {
                logger.error("Error when removing a configuration profile on the device:", e);
                isExistError = true;
            }
        }
        
        if (isExistError) {
            profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_UNBIND);
        }
        
    }
    
    void importPressed() {
        // FileDialog.open returns null on cancel, and the check below treats a null or blank path
        // as "nothing to import".
        FileDialog fileDialog = new FileDialog(profileView.getSite().getShell());
        
        fileDialog.setText(DIALOG_FILE_OPEN_TITLE);
        fileDialog.setFilterExtensions(IMPORT_FILES);
        fileDialog.setFilterNames(IMPORT_FILTER_NAMES);        
 
        // Start the dialog box
        String filePath = fileDialog.open();
        
        logger.trace("Selected file: {}.", filePath);
        
        // If selected file, import attempt
        if (filePath != null && !filePath.trim().isEmpty()) {
            try {
                Activator.getConfigurationProfileRegistry().importProfiles(filePath);
            } catch (ConfigurationProfileException e) {
                // Import failures show a message; the exception is not logged here.
                profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_CAN_NOT_IMPORT);
            }
        }
    }
    
    void exportPressed() {
        // SWT.SAVE opens a save dialog, so the path may name a file that does not exist yet.
        FileDialog fileDialog = new FileDialog(profileView.getSite().getShell(), SWT.SAVE);
        fileDialog.setText(DIALOG_FILE_SAVE_TITLE);
        
        fileDialog.setFilterExtensions(EXPORT_FILES);
        fileDialog.setFilterNames(EXPORT_FILTER_NAMES);

        // Start the dialog box
        String filePath = fileDialog.open();
        
        logger.trace("Save file: {}.", filePath);
        
        // The path is checked before the selection is read, so a cancelled dialog ends the action
        // with no other effect.
        if (filePath == null || filePath.trim().isEmpty()) {
            return;
        }
        
        ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        // Holds the ProfileView selection; only ConfigurationProfile elements are collected from
        // it.
        IStructuredSelection selectionDevice = (IStructuredSelection)selectionService.getSelection(ProfileView.ID);
        
        List<ConfigurationProfile> profiles = new ArrayList<ConfigurationProfile>();
        
        for (Iterator<Object> iter = selectionDevice.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            
            if (!(obj instanceof ConfigurationProfile)) {
                continue;
            }
            
            profiles.add((ConfigurationProfile)obj);
        }
        
        // When no profile was collected, nothing is written and no message is shown.
        if (profiles.isEmpty()) {
            return;
        }
        
        try {
            Activator.getConfigurationProfileRegistry().exportProfiles(filePath, profiles);
        } catch (ConfigurationProfileException e) {
            profileView.showMessage(ERROR_TITLE, ERROR_MESSAGE_CAN_NOT_EXPORT);
        }
    }
    
    public void clean() {
        // Without this call the registry would keep the listener and its viewer after the view is
        // gone.
        Activator.getConfigurationProfileRegistry().removeListener(profileRegistryListener);
    }
    
    /**
     * Ignores which profile changed and reloads the full list from the registry each time; a
     * failed reload leaves the table as it was and is only logged.
     */
    public class ProfileRegistryListener implements ConfigurationProfileRegistry.ConfigurationProfileRegistryListener {
        private final TableViewer viewer;

        public ProfileRegistryListener (TableViewer viewer) {
            this.viewer = viewer;
        }
        
        @Override
        public void notifyAdd(ConfigurationProfile configurationProfile) {
            try {
                viewer.setInput(Activator.getConfigurationProfileRegistry().getAll());
            } catch (ConfigurationProfileException e) {
                logger.error("Error updating a list of configuration profiles:", e);
            }
        }

        @Override
        public void notifyUpdate(ConfigurationProfile configurationProfile) {
            try {
                final Collection<ConfigurationProfile> all = Activator.getConfigurationProfileRegistry().getAll();
                // The list is fetched on the notifying thread; only setInput runs through syncExec
                // on the display's UI thread, and the caller waits until it finishes.
                viewer.getControl().getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        viewer.setInput(all);
                    }
                });
            } catch (ConfigurationProfileException e) {
                logger.error("Error updating a list of configuration profiles:", e);
            }
        }

        @Override
        public void notifyDelete(ConfigurationProfile configurationProfile) {
            try {
                viewer.setInput(Activator.getConfigurationProfileRegistry().getAll());
            } catch (ConfigurationProfileException e) {
                logger.error("Error updating a list of configuration profiles:", e);
            }
        }
    }
}
