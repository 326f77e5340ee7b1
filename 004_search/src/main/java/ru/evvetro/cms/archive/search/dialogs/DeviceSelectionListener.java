/*
 * Told the chosen device index and where to send its module names.
 */
package ru.evvetro.cms.archive.search.dialogs;

public interface DeviceSelectionListener {
    void notify(int selectedDeviceIndex, SearchModulesConsumer consumer);
}
