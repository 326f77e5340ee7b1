/*
 * Lists device registry entries in a two-column, sortable table, with buttons to add, edit, remove
 * and configure devices. createPartControl builds the button row above the table and registers a
 * TableViewerController as a listener on the devices registry; dispose removes it again. It also
 * publishes the viewer as the site's selection provider. Remove, Config and double-click read
 * entries from the workbench selection service, which reflects this table while the view is
 * active; Edit reads the table's selection index directly. Clicking a column header switches the
 * sorter between ascending and descending order on that column.
 */
package ru.evvetro.cms.configuration.devices.views;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.configuration.devices.dialogs.DeviceDialogHelper;
import ru.evvetro.cms.configuration.devices.views.providers.DevicesLabelProvider;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;

public class DevicesView extends ViewPart implements IDoubleClickListener {

	private static final String BUTTON_NAME_ADD = "ADD";

	private static final String BUTTON_NAME_EDIT = "EDIT";

	private static final String BUTTON_NAME_REMOVE = "REMOVE";

	private static final String BUTTON_NAME_CONFIG = "CONFIG";

	private static final String COLUMN_NAME_NAME = "NAME";

	private static final String COLUMN_NAME_MODEL = "MODEL";

	public static final String ID = "ru.evvetro.cms.configuration.devices.views.DevicesView";

	/**
	 * Header texts in display order; each index also selects the column width in
	 * prepareDevicesTable and the attribute DevicesSorter compares.
	 */
	private static final String[] columns = { COLUMN_NAME_NAME, COLUMN_NAME_MODEL };


	private TableViewer viewer;

	/**
	 * Kept so that dispose can unregister the same instance from the devices registry; Remove also
	 * goes through it.
	 */
	private TableViewerController tableViewerController;

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		// Single-column grid with no margins or spacing, so the button panel stacks above the
		// table panel, and only the table panel takes the extra vertical space.
		GridLayoutFactory.fillDefaults().spacing(0, 0).equalWidth(true).applyTo(parent);

		createButtonPanel(parent);
		Composite tablePanel = new Composite(parent, SWT.NULL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tablePanel.setLayoutData(gridData);
		FillLayout fillLayout = new FillLayout();
		tablePanel.setLayout(fillLayout);

		// MULTI lets Remove act on several rows at once; Config and double-click use only the
		// first selected element.
		viewer = new TableViewer(tablePanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		prepareDevicesTable(viewer.getTable());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new DevicesLabelProvider());

		tableViewerController = new TableViewerController(viewer);

		viewer.addDoubleClickListener(this);

		Activator.getDevicesRegistry().addListener(tableViewerController);
		// Makes the table's selection visible to the workbench selection service, which the Remove
		// and Config handlers and doubleClick query.
		getSite().setSelectionProvider(viewer);

		// Sorting is attached once the columns exist: each header gets its own sorter, and the
		// viewer starts sorted by name in ascending order.
		addSorters(viewer);

	}

	private void createButtonPanel(Composite parent) {

		Composite panel = new Composite(parent, SWT.NULL);
		GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false);
		panel.setLayoutData(gData);

		RowLayout rowLayout = new RowLayout();
		panel.setLayout(rowLayout);

		Button add = new Button(panel, SWT.PUSH);
		add.setText(BUTTON_NAME_ADD);

		add.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				DeviceDialogHelper.openDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button edit = new Button(panel, SWT.PUSH);
		edit.setText(BUTTON_NAME_EDIT);

		edit.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// getSelectionIndex returns -1 when no row is selected, and in that case Edit does
				// nothing.
				int index = viewer.getTable().getSelectionIndex();
				if (index == -1) {
					return;
				}

				DeviceRegistryEntry deviceRegistryEntry = (DeviceRegistryEntry) viewer.getElementAt(index);

				DeviceDialogHelper.openDialogForEdit(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						deviceRegistryEntry);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button remove = new Button(panel, SWT.PUSH);
		remove.setText(BUTTON_NAME_REMOVE);

		remove.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				ISelectionService selectionService = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getSelectionService();
				IStructuredSelection selection = (IStructuredSelection) selectionService
						.getSelection();

				// Confirmation is asked only for a non-empty selection; with an empty one the loop
				// below has nothing to remove.
				if (!selection.isEmpty()) {
					if (!MessageDialog.openConfirm(getSite().getShell(), "Remove devices",
							"Remove selected devices?")) {
						return;
					}
				}

				for (Iterator<Object> iter = selection.iterator(); iter.hasNext();) {
					Object obj = iter.next();

					// Objects that are not registry entries are skipped; each entry is removed
					// through the controller.
					if (obj instanceof DeviceRegistryEntry)
						tableViewerController.remove((DeviceRegistryEntry) obj);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button config = new Button(panel, SWT.PUSH);
		config.setText(BUTTON_NAME_CONFIG);

		config.addSelectionListener(new SelectionListener() {


			@Override
			public void widgetSelected(SelectionEvent e) {

				ISelectionService selectionService = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getSelectionService();
				IStructuredSelection selection = (IStructuredSelection) selectionService
						.getSelection();

				Object obj = selection.getFirstElement();

				// Only the first selected entry is configured. Devices that do not implement
				// Configurable are ignored, and a failed lookup only prints the stack trace.
				if (obj instanceof DeviceRegistryEntry) {
					try {
						Device device = Activator.getDevicesRegistry().getDevice((DeviceRegistryEntry) obj);

						if (device instanceof Configurable) {
							Configurable configurableDevice = (Configurable) device;

							ConfigurationDialog dialog = new ConfigurationDialog(PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(), configurableDevice, (DeviceRegistryEntry) obj);
							dialog.open();
						}
					} catch (CanNotGetDeviceException e1) {
						e1.printStackTrace();
					}

				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	private void prepareDevicesTable(Table table) {
		table.setHeaderVisible(true);

		// Width follows the column index: name (index 0) gets 300 pixels and model (index 1) gets
		// 150.
		int i = 0;
		for (String column : columns) {
			TableColumn tblColumn = new TableColumn(table, SWT.NONE);
			tblColumn.setText(column);
			switch (i) {
			case 0:
				tblColumn.setWidth(300);
				break;
			case 1:
			case 2:
				tblColumn.setWidth(150);
				break;
			default:
				tblColumn.setWidth(250);
			}
			i++;
		}

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		Activator.getDevicesRegistry().removeListener(tableViewerController);
		super.dispose();
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {

		ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getSelectionService();
		IStructuredSelection selection = (IStructuredSelection) selectionService
				.getSelection();

		// Double-clicking a row opens the same edit dialog as the Edit button, for the first
		// selected entry.
		DeviceRegistryEntry deviceRegistryEntry = (DeviceRegistryEntry) selection.getFirstElement();

		DeviceDialogHelper.openDialogForEdit(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				deviceRegistryEntry);

	}

	private void addSorters(TableViewer viewer) {

		Table table = viewer.getTable();

		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).addSelectionListener(new DevicesSorter(viewer, i));
		}

		viewer.setSorter(new DevicesSorter(viewer, 0));
	}

	private class DevicesSorter extends ViewerSorter implements SelectionListener {

		/**
		 * A new sorter starts ascending; getSorter makes the descending twin.
		 */
		private boolean ascending = true;
		private final int column;
		private final TableViewer viewer;

		public DevicesSorter(TableViewer viewer, int column) {
			this.column = column;
			this.viewer = viewer;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			Object attr1 = e1;
			Object attr2 = e2;
			// Column 0 compares names and column 1 compares models; any other index compares the
			// entries themselves. Descending order negates the base result.
			if (column == 0) {
				attr1 = ((DeviceRegistryEntry) e1).getName();
				attr2 = ((DeviceRegistryEntry) e2).getName();
			} else if (column == 1) {
				attr1 = ((DeviceRegistryEntry) e1).getModel();
				attr2 = ((DeviceRegistryEntry) e2).getModel();
			}

			return ascending ? super.compare(viewer, attr1, attr2) : -super.compare(viewer, attr1, attr2);
		}

		/**
		 * Always returns a descending copy, since a fresh sorter starts ascending and is flipped
		 * once.
		 */
		public DevicesSorter getSorter() {
			DevicesSorter sorter = new DevicesSorter(viewer, column);
			sorter.ascending = !sorter.ascending;
			return sorter;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Toggle trace: the first click on a header installs this ascending sorter. A second
			// click finds this installed and installs a descending copy. A third click sees the
			// copy, not this, and reinstalls this, so the order alternates ascending, descending,
			// ascending.
			if (viewer.getSorter() == this) {
				viewer.setSorter(getSorter());
			} else {
				viewer.setSorter(this);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
}
