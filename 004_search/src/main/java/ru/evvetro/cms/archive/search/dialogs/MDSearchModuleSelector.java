/*
 * Dialog with two read-only combos, one for devices and one for search modules. Picking a device
 * calls the DeviceSelectionListener, which fills the module combo through this dialog's
 * SearchModulesConsumer methods. Both selected indices are read from the combos when the dialog is
 * disposed, and the getters return them afterwards.
 */
package ru.evvetro.cms.archive.search.dialogs;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.ui.dialogs.MDMessageBox;

public class MDSearchModuleSelector extends MDMessageBox implements SearchModulesConsumer
{
    private int deviceIndex;
    private int moduleIndex;
    private Collection<String> devicesNames;

    private DeviceSelectionListener listener;
    private Combo searchDevices;
    private Combo searchModules;
    private final DeviceSelectionAdapter adapter = new DeviceSelectionAdapter();

    public MDSearchModuleSelector(final Shell parent)
    {
        super(parent, SWT.OK | SWT.CANCEL);
        setText("Select device and search module");
    }

    /**
     * Supplies an empty composite with zero size hints, so the message box shows no icon.
     */
    protected void createIcon(final Composite parent)
    {
        final Composite iconContainer = new Composite(parent, SWT.NONE);
        final GridData iData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        iData.widthHint = 0;
        iData.heightHint = 0;
        iconContainer.setLayoutData(iData);
    }

    protected Composite createCustomArea(final Composite parent)
    {
        final Composite container = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        searchDevices = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        searchDevices.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        searchDevices.addSelectionListener(adapter);

        searchModules = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        searchModules.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        populateSearchDevices();

        return container;
    }

    /**
     * Set in dispose(), and -1 if the combo had no selection.
     */
    public int getDeviceIndex() { return deviceIndex; }

    public int getModuleIndex() { return moduleIndex; }

    private void populateSearchDevices()
    {
        if (devicesNames == null)
            return;

        if (searchDevices == null || searchDevices.isDisposed())
            return;

        searchDevices.removeAll();
        for (final String name : devicesNames)
            searchDevices.add(name);

        // Combo.select does not fire a selection event, so the adapter is called directly to make
        // the listener load modules for the first device. An empty name list leaves both combos
        // empty.
        if (devicesNames.size() > 0) {
            searchDevices.select(0);
            adapter.widgetSelected(null);
        }
    }

    /**
     * May be called before or after the dialog area exists, and the combo is filled now or when it
     * is created.
     */
    public void setDeviceNames(final Collection<String> names)
    {
        devicesNames = names;
        populateSearchDevices();
    }

    public void setDeviceSelectionListener(final DeviceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeSearchModulesNames() {
        searchModules.removeAll();
    }

    /**
     * Appends without clearing, so the listener has to call removeSearchModulesNames first.
     * select(0) is ignored when the array is empty.
     */
    @Override
    public void setSearchModulesNames(final String[] names)
    {
        for (final String name : names)
            searchModules.add(name);
        searchModules.select(0);
    }

    @Override
    protected void dispose()
    {
        // The selections are saved before super.dispose() destroys the combos, after which they
        // can no longer be read.
        deviceIndex = searchDevices.getSelectionIndex();
        moduleIndex = searchModules.getSelectionIndex();
        searchDevices.removeSelectionListener(adapter);
        super.dispose();
    }

    /**
     * Also invoked directly by populateSearchDevices with a null event, and the event is never
     * read.
     */
    private class DeviceSelectionAdapter extends SelectionAdapter
    {
        @Override
        public void widgetSelected(final SelectionEvent e)
        {
            if (listener != null) {
                listener.notify(searchDevices.getSelectionIndex(),
                        MDSearchModuleSelector.this);
            }
        }
    }
}
