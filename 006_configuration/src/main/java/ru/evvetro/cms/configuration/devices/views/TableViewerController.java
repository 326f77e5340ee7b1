/*
 * Fills a table viewer with every device registry entry and reloads the full list whenever it is
 * told a device was added, updated or deleted. It also passes device removal to the registry,
 * where failures are logged rather than rethrown.
 */
package ru.evvetro.cms.configuration.devices.views;

import java.util.Collection;

import org.eclipse.jface.viewers.TableViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotRemoveDeviceException;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;

public class TableViewerController implements DevicesRegistryListener {
    private static final Logger logger = LoggerFactory.getLogger(TableViewerController.class);
    
    private static final String EXCEPTION_MESSAGE_UPDATE_TABLE_VIEWER = "COULD_NOT_UPDATE_TABLE_DATA_DEVICES";
    private static final String EXCEPTION_MESSAGE_REMOVE_DEVICE = "ERROR_REMOVING_DEVICE";
    
    private TableViewer tableViewer = null;
    private DevicesRegistry devicesRegistry = null;
    
    public TableViewerController(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
        
        try {
            // The registry is assigned before getAll, so if the first load fails the field is
            // still set and later notifications and remove can use it.
            devicesRegistry = Activator.getDevicesRegistry();
            tableViewer.setInput(devicesRegistry.getAll());
        } catch (CanNotGetDeviceException e) {
            logger.error(EXCEPTION_MESSAGE_UPDATE_TABLE_VIEWER, e);
        }        
    }
    
    /**
     * A failure is only logged. This method does not touch the table; in this class the table is
     * reloaded only in the constructor and the notify methods.
     */
    public void remove(DeviceRegistryEntry device) {
        try {
            devicesRegistry.remove(device);
        } catch (CanNotRemoveDeviceException e) {
            logger.error(EXCEPTION_MESSAGE_REMOVE_DEVICE, e);
        }
    }

    @Override
    public void notifyAdd(DeviceRegistryEntry deviceRegistryEntry) {
        try {
            tableViewer.setInput(devicesRegistry.getAll());
        } catch (CanNotGetDeviceException e) {
            logger.error(EXCEPTION_MESSAGE_UPDATE_TABLE_VIEWER, e);
        }
    }

    @Override
    public void notifyUpdate(DeviceRegistryEntry deviceEntry) {
        try {
            final Collection<DeviceRegistryEntry> all = devicesRegistry.getAll();
            // The entries are fetched on the calling thread; setInput runs on the display's UI
            // thread through syncExec, which blocks until it is done.
            tableViewer.getControl().getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    tableViewer.setInput(all);
                }
            });
        } catch (CanNotGetDeviceException e) {
            logger.error(EXCEPTION_MESSAGE_UPDATE_TABLE_VIEWER, e);
        }
    }

    @Override
    public void notifyDelete(DeviceRegistryEntry deviceRegistryEntry) {
        try {
            tableViewer.setInput(devicesRegistry.getAll());
        } catch (CanNotGetDeviceException e) {
            logger.error(EXCEPTION_MESSAGE_UPDATE_TABLE_VIEWER, e);
        }
    }
}
