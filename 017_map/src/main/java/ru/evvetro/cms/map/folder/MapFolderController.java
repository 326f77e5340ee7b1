/*
 * Turns folder commands into service calls followed by a refresh of the tab folder. Adding a map
 * refreshes the tabs and selects the last one; removing a map refreshes them and selects the
 * first. Both return the resulting map count. Save and discard both leave edit mode in a finally
 * block, whatever the outcome.
 */
package ru.evvetro.cms.map.folder;

import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;
import ru.evvetro.cms.core.services.DeviceMapService;

public class MapFolderController implements MapFolderListener {
    private final DeviceMapService mapService;
    private final DeviceMapFolder mapFolder;
    
    public MapFolderController(DeviceMapService mapService, DeviceMapFolder mapWindow) {
        this.mapService = mapService;
        this.mapFolder = mapWindow;
    }

    @Override
    public int addMap(String name, byte[] data) throws DeviceMapServiceException {
        mapService.add(name, data);
        mapFolder.refillFolderLazy();
        mapFolder.setActiveLast();
        return mapFolder.getMapCount();
    }

    @Override
    public int removeCurrentMap() throws DeviceMapServiceException {
        Integer currentMapId = mapFolder.getCurrentMapId();
        // With no current map, nothing is removed and only the count is returned.
        if(currentMapId != null) {
            mapService.remove(currentMapId);
            mapFolder.refillFolderLazy();
            mapFolder.setActiveFirst();
        }
        return mapFolder.getMapCount();
    }
    
    @Override
    public void enableEditMode() {
        mapFolder.enableEditMode();
    }

    @Override
    public void saveChanges() throws DeviceMapServiceException {
        try {
            mapFolder.applyChanges();
        } catch (DeviceMapServiceException ex) {
            mapFolder.refillFolder();
            mapFolder.setActiveFirst();
            throw ex;
        } finally {
            mapFolder.disableEditMode();
        }
    }

    @Override
    public void discardChanges() {
        try {
            mapFolder.discardChanges();
        } finally {
            mapFolder.disableEditMode();
        }
    }
}
