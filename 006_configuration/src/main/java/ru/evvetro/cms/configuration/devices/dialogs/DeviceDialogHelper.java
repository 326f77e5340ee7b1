/*
 * Opens the add and edit device dialogs and writes the result to the devices registry. Each method
 * builds a presenter, builds its view around it, hands the view back to the presenter, and only
 * then opens the modal dialog. When the user confirms, it reads the name, model, driver and
 * connector the presenter collected and turns them into a registry entry. Registry failures are
 * shown to the user in a message box, while connector serialization failures are only logged.
 */
package ru.evvetro.cms.configuration.devices.dialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.configuration.devices.dialogs.presenter.AbstractDeviceDialogPresenter;
import ru.evvetro.cms.configuration.devices.dialogs.presenter.AddDeviceDialogPresenter;
import ru.evvetro.cms.configuration.devices.dialogs.presenter.EditDeviceDialogPresenter;
import ru.evvetro.cms.configuration.devices.dialogs.view.AbstractDeviceDialog;
import ru.evvetro.cms.configuration.devices.dialogs.view.AddDeviceDialog;
import ru.evvetro.cms.configuration.devices.dialogs.view.EditDeviceDialog;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.connector.SerializeConnectorException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotAddDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotUpdateDeviceException;

public class DeviceDialogHelper {

	private static Logger logger = LoggerFactory
			.getLogger(DeviceDialogHelper.class);

	private static final String EXCEPTION_MESSAGE_CAN_NOT_ADD = "ERROR_WHILE_ADDING_NEW_DEVICE"; //$NON-NLS-1$

	public static void openDialog(Shell shell) {
		final AbstractDeviceDialogPresenter deviceDialogPresenter = new AddDeviceDialogPresenter();
		final AbstractDeviceDialog abstractDeviceDialog = new AddDeviceDialog(
				shell, deviceDialogPresenter);
		// The presenter's methods update the view through this link, so it must be set before open
		// lets the user interact.
		deviceDialogPresenter.setAbstractDeviceDialog(abstractDeviceDialog);

		if (abstractDeviceDialog.open() == Window.OK) {
			try {
				// The entry stores names rather than objects: the model and driver are kept by
				// their names and the connector in its serialized form.
				DeviceRegistryEntry entry = new DeviceRegistryEntry(
						deviceDialogPresenter.getName(), deviceDialogPresenter
								.getModel().getName(), deviceDialogPresenter
								.getDriver().getName(),
						deviceDialogPresenter.getConnector().serialize());

				Activator.getDevicesRegistry().add(entry);
			} catch (CanNotAddDeviceException e) {
				final MessageBox messageBox = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.APPLICATION_MODAL | SWT.OK);
				messageBox.setText(EXCEPTION_MESSAGE_CAN_NOT_ADD);
				messageBox.setMessage(e.getMessage());
				messageBox.open();
			} catch (SerializeConnectorException e) {
				logger.error(EXCEPTION_MESSAGE_CAN_NOT_ADD, e);
			}
		}
	}

	public static void openDialogForEdit(Shell shell,
			DeviceRegistryEntry deviceRegistryEntry) {
		final AbstractDeviceDialogPresenter deviceDialogPresenter = new EditDeviceDialogPresenter(
				deviceRegistryEntry);
		final AbstractDeviceDialog abstractDeviceDialog = new EditDeviceDialog(
				shell, deviceDialogPresenter);
		deviceDialogPresenter.setAbstractDeviceDialog(abstractDeviceDialog);

		if (abstractDeviceDialog.open() == Window.OK) {
			try {
				// Copies the original entry and overwrites only the name and connector, so model
				// and driver stay as stored; the edit presenter ignores selection changes anyway.
				DeviceRegistryEntry newDeviceRegistryEntry = new DeviceRegistryEntry(
						deviceRegistryEntry);
				newDeviceRegistryEntry.setName(deviceDialogPresenter.getName());
				newDeviceRegistryEntry.setConnector(deviceDialogPresenter
						.getConnector().serialize());

				// Both the untouched original and the edited copy are passed to the registry; the
				// original object is never modified here.
				Activator.getDevicesRegistry().updateDevice(
						deviceRegistryEntry, newDeviceRegistryEntry);

			} catch (CanNotUpdateDeviceException e) {
				final MessageBox messageBox = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.APPLICATION_MODAL | SWT.OK);
				messageBox.setText(EXCEPTION_MESSAGE_CAN_NOT_ADD);
				messageBox.setMessage(e.getMessage());
				messageBox.open();
			} catch (SerializeConnectorException e) {
				logger.error(EXCEPTION_MESSAGE_CAN_NOT_ADD, e);
			}
		}
	}

}
