/*
 * A JFace dialog view for entering a device: a name field, read-only vendor, model and driver
 * combos, an area where a connector GUI is placed, and an error label that is hidden until needed.
 * Combo selections and button clicks are passed to the presenter, and the presenter drives the
 * view back through the IDeviceDialog methods. createDialogArea builds and wires every widget,
 * then runs the subclass hook, and only then calls presenter.fillDialog. Each layout change
 * (connector swap, error shown or hidden) ends by packing the shell, so the window size follows
 * its content.
 */
package ru.evvetro.cms.configuration.devices.dialogs.view;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.configuration.devices.dialogs.presenter.IDeviceDialogPresenter;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.design.AddDeviceDialogDesignSetting;

public abstract class AbstractDeviceDialog extends Dialog implements IDeviceDialog {

	/**
	 * Literal captions shown as-is on the labels and buttons.
	 */
	private static final String LABEL_NAME = "NAME";
	private static final String LABEL_VENDOR = "VENDOR";
	private static final String LABEL_MODEL = "MODEL";
	private static final String LABEL_DRIVER = "DRIVER";
	private static final String BTN_TEST_CONNECTION = "TEST";
	private static final String BTN_OK = "OK";
	private static final String BTN_CANCEL = "CANCEL";

	protected Text deviceName;
	protected ComboViewer cvVendors; 
	protected ComboViewer cvModels;
	protected ComboViewer cvDrivers;
	
	protected Button btnTestConnection = null;
	protected Button btnOk = null;
	protected Button btnCancel = null;
	
	/**
	 * Kept as a field so showErrorMessage and hideErrorMessage can toggle its exclude flag.
	 */
	private GridData errGridData;
	/**
	 * Spans both columns of the body grid and grows only horizontally, so the connector controls
	 * sit under the combos at full width.
	 */
	private final GridData gdConnector = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1); 
	protected Composite connectorComposite;
	
	protected VendorLabelProvider vendorLabelProvider;
	protected ModelLabelProvider modelsLabelProvider;
	protected DriverLabelProvider driversLabelProvider;
	protected Label errorText;
	
	protected IDeviceDialogPresenter presenter = null;
	
	public AbstractDeviceDialog(Shell parentShell, IDeviceDialogPresenter presenter) {
		super(parentShell);
		this.presenter = presenter;
	}
	

	/**
	 * The order matters: listeners are attached before presenter.fillDialog, so selections the
	 * presenter makes while filling reach it again through the listeners.
	 */
	@Override
	protected final Control createDialogArea(Composite parent) {

		Composite body = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, false);
		body.setLayout(layout);
		body.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		
		deviceName = addText(body, LABEL_NAME);
		cvVendors = addCombo(body, LABEL_VENDOR, new VendorLabelProvider());
		cvModels = addCombo(body, LABEL_MODEL, new ModelLabelProvider());
		cvDrivers = addCombo(body, LABEL_DRIVER, new DriverLabelProvider());
		// Added to the parent rather than to body, so the error label sits outside the two-column
		// form.
		addErrorText(parent);
		
		GridLayout connectorLayout = new GridLayout(2, false);
		connectorComposite = new Composite(body, SWT.NONE);
		connectorComposite.setLayoutData(gdConnector);
		connectorComposite.setLayout(connectorLayout);

		cvVendors.addSelectionChangedListener(new VendorChangedListener());
		cvModels.addSelectionChangedListener(new ModelChangedListener());
		cvDrivers.addSelectionChangedListener(new DriverChangedListener());
		
		// Subclass hook, run after all widgets exist but before the presenter fills them.
		configurationDialogArea(parent);
		
		// JFace builds the button bar after the dialog area, so the buttons do not exist yet here
		// and button-enabling calls made now are dropped.
		presenter.fillDialog();
		return body;
	}
	
	/**
	 * Lets a subclass adjust the freshly built widgets; the combo viewers are already set when it
	 * runs.
	 */
	protected abstract void configurationDialogArea(Composite parent);


	/**
	 * Replaces the standard button bar with three equal-width push buttons whose clicks go to the
	 * listeners below.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {

		Composite body = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, true);
		body.setLayout(layout);
		body.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));

		// Add Button
		btnTestConnection = new Button(body, SWT.PUSH);
		btnTestConnection.setText(BTN_TEST_CONNECTION);
		btnTestConnection.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		btnTestConnection.addSelectionListener(new CheckConnectionButtonListener());
		
		btnOk = new Button(body, SWT.PUSH);
		btnOk.setText(BTN_OK);
		btnOk.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		btnOk.addSelectionListener(new OkButtonListener());
		
		btnCancel = new Button(body, SWT.PUSH);
		btnCancel.setText(BTN_CANCEL);
		btnCancel.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		btnCancel.addSelectionListener(new CancelButtonListener());
				
		return body;

	}
	/**
	 * Starts excluded and invisible, so it takes no space until showErrorMessage is called.
	 */
	protected void addErrorText(Composite parent) {
		errorText = new Label(parent, SWT.WRAP | SWT.CENTER);
		errorText.setForeground(AddDeviceDialogDesignSetting.ERROR_MESSAGE_COLOR);
		errGridData = new GridData(SWT.FILL, SWT.FILL, true,
                false, 2, 1);
		errGridData.exclude = true;
        errorText.setLayoutData(errGridData);
        errorText.setVisible(false);
	}
	
	
	/**
	 * The label goes in the left grid column and the combo in the right one. READ_ONLY allows only
	 * listed items, and ArrayContentProvider expects an array input, which is why the setters call
	 * toArray.
	 */
	protected ComboViewer addCombo(Composite parent, String label, LabelProvider labelProvider) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		
		ComboViewer cmb = new ComboViewer(parent, SWT.READ_ONLY);
		final GridData gdRight = new GridData(SWT.FILL, SWT.FILL, true, false);
		cmb.getCombo().setLayoutData(gdRight);
		
		cmb.setLabelProvider(labelProvider);
		cmb.setContentProvider(ArrayContentProvider.getInstance());
		
		return cmb;
	}
	
	/**
	 * The label goes in the left column and a bordered field in the right one; input is capped at
	 * 127 characters.
	 */
	protected Text addText(Composite parent, String label) {
		
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		
		Text txt = new Text(parent, SWT.BORDER);
		final GridData gdRight = new GridData(SWT.FILL, SWT.FILL, true, false);
		txt.setLayoutData(gdRight);
		txt.setTextLimit(127);
		
		return txt;
	}

	/**
	 * Vendors are plain strings; any other element falls back to LabelProvider's toString text.
	 */
	private class VendorLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof String) {
				return (String) element;
			}
			return super.getText(element);
		}
	}

	private class ModelLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof Model) {
				Model model = (Model) element;
				return model.getName();
			}
			return super.getText(element);
		}
	}

	private class DriverLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof Driver) {
				Driver driver = (Driver) element;
				return driver.getName();
			}
			return super.getText(element);
		}
	}

	/**
	 * Forwards only a String first element. An empty selection gives null, fails instanceof, and
	 * so never reaches the presenter.
	 */
	private class VendorChangedListener implements ISelectionChangedListener {
		public void selectionChanged(final SelectionChangedEvent event) {
			final IStructuredSelection selection = (IStructuredSelection) event
					.getSelection();

			if (selection.getFirstElement() instanceof String) {
				presenter.selectedVendor((String) selection.getFirstElement());
			}
		}
	}
	
	private class ModelChangedListener implements ISelectionChangedListener {
		public void selectionChanged(final SelectionChangedEvent event) {
			final IStructuredSelection selection = (IStructuredSelection) event
					.getSelection();

			if (selection.getFirstElement() instanceof Model) {
				presenter.selectedModel((Model) selection.getFirstElement());
			}
		}
	}
	
	private class DriverChangedListener implements ISelectionChangedListener {
		public void selectionChanged(final SelectionChangedEvent event) {
			final IStructuredSelection selection = (IStructuredSelection) event
					.getSelection();

			if (selection.getFirstElement() instanceof Driver) {
				presenter.selectedDriver((Driver) selection.getFirstElement());
			}
		}
	}

	/**
	 * Only widgetSelected acts; default selection is ignored.
	 */
	private class CheckConnectionButtonListener implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent e) {
			presenter.checkConnection();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

	}
	
	private class OkButtonListener implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Calls this class's okPressed override, so the presenter decides whether the dialog
			// closes.
			okPressed();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

	}
	
	private class CancelButtonListener implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cancelPressed();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

	}
	
	
	/**
	 * pack resizes the shell to its preferred size, so it can grow or shrink.
	 */
	protected void resizeDialog() {
		getShell().pack();
	}
	
	/**
	 * Set device name
	 * @param name - device name
	 */
	public void setDeviceName(String name) {
		deviceName.setText(name);
	}
	
	/**
	 * Set vendors to drop down combo list 
	 * @param vendors - list of vendors which should be displayed in combo box
	 */
	public void setVendors(List<String> vendors) {
		// Replaces the whole combo input with a snapshot of the list.
		cvVendors.setInput(vendors.toArray());
		
	}
	
	public void selectVendor(String vendor) {
		// setSelection fires VendorChangedListener, so the presenter's selectedVendor runs even
		// though the user did not pick anything.
		cvVendors.setSelection(new StructuredSelection(vendor));
	}

	/**
	 * Set drivers to drop down combo list
	 * @param drivers - list of drivers which should be displayed in combo box
	 */
	public void setDrivers(List<Driver> drivers) {
		cvDrivers.setInput(drivers.toArray());
	}
	
	public void selectDriver(Driver driver) {
		cvDrivers.setSelection(new StructuredSelection(driver));
	}
	
	/**
	 * Set models of devices to drop down combo list
	 * @param models - list of models of devices which should be displayed in combo box
	 */
	public void setModels(List<Model> models) {
		cvModels.setInput(models.toArray());
	}
	
	public void selectModel(Model model) {
		cvModels.setSelection(new StructuredSelection(model));
	}
	
	/**
	 * Disposes every control in the connector area, and repacks only if something was removed.
	 */
	@Override
	public void clearConnector() {  
		if (connectorComposite.getChildren().length > 0) {
			for (Control control : connectorComposite.getChildren()) {
				control.dispose();
			}
			resizeDialog();
		}
	}

	/**
	 * Builds the connector GUI inside connectorComposite on top of anything already there, and
	 * passes an existing connector to it only when one is given.
	 */
	@Override
	public void setConnectorGUI(ConnectorGUI connectorGUI, Connector connector) {
		connectorGUI.createComposite(connectorComposite);
		if (connector != null) {
			connectorGUI.setConnector(connector);
		}
		resizeDialog();
	}
	
	
	/**
	 * Calls super.okPressed, which closes the dialog, only when the presenter accepts the typed
	 * name.
	 */
	@Override
	protected void okPressed() {
		if (!presenter.okPressed(deviceName.getText())) {
			return;
		} else {
			super.okPressed();
		}
	}
	
	/**
	 * Clearing exclude makes the grid reserve space for the label before the shell is repacked.
	 */
	@Override
	public void showErrorMessage(String message) {
		errorText.setText(message);
		errGridData.exclude = false;
        errorText.setVisible(true);
        resizeDialog();

	}

	@Override
	public void hideErrorMessage() {
		// Excluding the label again removes its space, so the repack shrinks the dialog.
		errorText.setText(""); //$NON-NLS-1$
		errGridData.exclude = true;
        errorText.setVisible(false);
        resizeDialog();
	}

	@Override
	public void setEnabledButtonOk(boolean enabled) {
		// btnOk stays null until createButtonBar has run, so calls made earlier, such as from
		// fillDialog, have no effect.
		if (btnOk != null) {
			btnOk.setEnabled(enabled);
		}
	}

	@Override
	public void setEnabledButtonCheckConnection(boolean enabled) {
		if (btnTestConnection != null) {
			btnTestConnection.setEnabled(enabled);
		}
	}


}
