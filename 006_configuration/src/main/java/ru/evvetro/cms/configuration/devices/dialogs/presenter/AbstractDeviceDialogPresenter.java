/*
 * Holds the state and logic shared by the add and edit device presenters: the current name,
 * vendor, driver and model, the lists shown in the view, and the connector editor supplied by the
 * chosen driver. Subclasses fill the lists and react to selections, while this class handles the
 * test and OK buttons. Testing validates the editor, builds a connector and asks the drivers
 * registry to try it under a busy cursor. Confirming validates the name and settings, warns about
 * a duplicate name, and builds the connector the caller reads through getConnector.
 */
package ru.evvetro.cms.configuration.devices.dialogs.presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.configuration.devices.dialogs.view.AbstractDeviceDialog;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.base.ValidationFailedException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.core.util.validator.ConnectionParametersValidator;

public abstract class AbstractDeviceDialogPresenter implements
		IDeviceDialogPresenter {

	private static Logger logger = LoggerFactory
			.getLogger(AbstractDeviceDialogPresenter.class);

	private static final String ERROR_MESSAGE_INVALID_NAME = "INVALID_DEVICE_NAME";//$NON-NLS-1$;

	private static final String EXCEPTION_MESSAGE_CAN_NOT_CHECK_CONTAINS_NAME = "UNABLE_TO_VERIFY_THE_NAME_IS_UNIQUE"; //$NON-NLS-1$

	private static final String DLG_TRY_CONNECTION_TITLE = "TEST_CONNECTION"; //$NON-NLS-1$
	private static final String DLG_TRY_CONNECTION_MESSAGE_OK = "CONNECTION_TEST_PASSED"; //$NON-NLS-1$
	private static final String DLG_TRY_CONNECTION_MESSAGE_FAIL = "CONNECTION_TEST_FAIL"; //$NON-NLS-1$

	private static final String DLG_CHECK_DEVICE_NAME_TITLE = "CHECK_THE_DEVICE_NAME"; //$NON-NLS-1$
	private static final String DLG_CHECK_DEVICE_NAME_MESSAGE = "DEVICE_WITH_THE_SAME_NAME_ALREADY_EXISTS"; //$NON-NLS-1$

	/**
	 * Set by setAbstractDeviceDialog after construction. Every method that updates the view
	 * assumes it is already set.
	 */
	protected AbstractDeviceDialog abstractDeviceDialog = null;

	protected final Model unknownModel = Model.getUnknownModel();
	protected final Driver unknownDriver = Driver.getUnknownDriver();

	protected DriversRegistry driversRegistry = null;

	protected String deviceName = null;
	protected String selectedVendor = null;
	protected Driver selectedDriver = null;
	protected Model selectedModel = null;

	/**
	 * These lists are final and reused: subclasses clear and refill them and pass the same
	 * instances to the view.
	 */
	protected final List<String> vendors = new ArrayList<String>();
	protected final List<Driver> drivers = new ArrayList<Driver>();
	protected final List<Model> models = new ArrayList<Model>();

	/**
	 * Created by a subclass for the chosen driver. checkConnection and okPressed assume it is
	 * non-null; the add presenter disables both buttons while no real driver is chosen.
	 */
	protected ConnectorGUI connectorGUI = null;

	protected Connector connector = null;

	public String getName() {
		return deviceName;
	}

	public Model getModel() {
		return selectedModel;
	}

	public Driver getDriver() {
		return selectedDriver;
	}

	public Connector getConnector() {
		return connector;
	}

	/**
	 * Captures the drivers registry once, so the bundle must be started before any presenter is
	 * created.
	 */
	public AbstractDeviceDialogPresenter() {
		driversRegistry = Activator.getDriversRegistry();
	}

	@Override
	public void setAbstractDeviceDialog(AbstractDeviceDialog abstractDeviceDialog) {
		this.abstractDeviceDialog = abstractDeviceDialog;
	}

	@Override
	public void checkConnection() {
		try {
			// An invalid setting is shown in the dialog's error area, and no connection is
			// attempted.
			connectorGUI.validate();
		} catch (ValidationFailedException e) {
			abstractDeviceDialog.showErrorMessage(e.getMessage());
			return;
		}

		connector = connectorGUI.getConnector(selectedModel.getName());
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					final boolean connectionRslt = Activator
							.getDriversRegistry().tryConnection(
									selectedDriver.getName(),
									selectedModel.getName(), null,
									connector.serialize());

					if (connectionRslt) {
						final MessageBox messageBox = new MessageBox(
								getShell(), SWT.ICON_INFORMATION
										| SWT.APPLICATION_MODAL | SWT.OK);
						messageBox.setText(DLG_TRY_CONNECTION_TITLE);
						messageBox.setMessage(DLG_TRY_CONNECTION_MESSAGE_OK);
						messageBox.open();
					} else {
						final MessageBox messageBox = new MessageBox(
								getShell(), SWT.ICON_ERROR | SWT.APPLICATION_MODAL
										| SWT.OK);
						messageBox.setText(DLG_TRY_CONNECTION_TITLE);
						messageBox.setMessage(DLG_TRY_CONNECTION_MESSAGE_FAIL);
						messageBox.open();
					}
				} catch (Exception e) {
					final MessageBox messageBox = new MessageBox(getShell(),
							SWT.ICON_ERROR | SWT.APPLICATION_MODAL | SWT.OK);
					messageBox.setText(DLG_TRY_CONNECTION_TITLE);
					messageBox.setMessage(e.getMessage());
					messageBox.open();
				}
			}
		};

		// BusyIndicator runs the task on the calling UI thread while showing a busy cursor, so the
		// result boxes open before this line returns. Any exception from the attempt is shown as
		// its message instead of propagating.
		BusyIndicator.showWhile(getShell().getDisplay(), r);
		abstractDeviceDialog.hideErrorMessage();
	}

	@Override
	public boolean okPressed(String name) {
		// The name is trimmed first, so ' Pump 1 ' is validated, checked and stored as 'Pump 1'.
		deviceName = name.trim();
		try {
			if (!ConnectionParametersValidator.isValidDeviceName(deviceName)) {
				throw new ValidationFailedException(ERROR_MESSAGE_INVALID_NAME);
			}
			connectorGUI.validate();
			// A duplicate name is not an error by itself: checkDeviceName still accepts it if the
			// user confirms.
			if (!checkDeviceName(deviceName)) {
				return false;
			}
		} catch (ValidationFailedException e) {
			abstractDeviceDialog.showErrorMessage(e.getMessage());
			return false;
		}

		connector = connectorGUI.getConnector(selectedModel.getName());

		return true;
	}

	private boolean containDeviceName(String name)
			throws CanNotGetDeviceException {
		// The comparison ignores case, so an existing 'PUMP 1' makes 'pump 1' count as taken.
		final Iterator<?> iterator = Activator.getDevicesRegistry().getAll()
				.iterator();
		while (iterator.hasNext()) {
			DeviceRegistryEntry deviceRegistryEntry = (DeviceRegistryEntry) iterator
					.next();
			if (name.equalsIgnoreCase(deviceRegistryEntry.getName())) {
				return true;
			}
		}
		return false;
	}

	protected boolean checkDeviceName(String name) {
		try {
			if (!containDeviceName(name)) {
				return true;
			}
			// Pressing OK in this warning accepts the duplicate name; Cancel rejects it, and
			// okPressed returns false without building a connector.
			final MessageBox messageBox = new MessageBox(getShell(),
					SWT.ICON_ERROR | SWT.OK | SWT.CANCEL | SWT.APPLICATION_MODAL);
			messageBox.setText(DLG_CHECK_DEVICE_NAME_TITLE);
			messageBox.setMessage(DLG_CHECK_DEVICE_NAME_MESSAGE);
			if (messageBox.open() == SWT.OK) {
				return true;
			} else {
				return false;
			}
		} catch (CanNotGetDeviceException e) {
			// If the registry cannot be read, the name is accepted and only a warning is logged.
			logger.warn(EXCEPTION_MESSAGE_CAN_NOT_CHECK_CONTAINS_NAME, e);
		}
		return true;
	}

	private Shell getShell() {
		// Message boxes are parented to the active workbench window, not to the device dialog.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
