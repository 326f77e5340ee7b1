/*
 * Commands from the map folder UI: add or remove a map, each returning an int, and enable, save or
 * discard edits.
 */
package ru.evvetro.cms.map.folder;

import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;

public interface MapFolderListener {
    int addMap(String name, byte[] data) throws DeviceMapServiceException;
    int removeCurrentMap() throws DeviceMapServiceException;
    void enableEditMode();
    void saveChanges() throws DeviceMapServiceException;
    void discardChanges();
}
