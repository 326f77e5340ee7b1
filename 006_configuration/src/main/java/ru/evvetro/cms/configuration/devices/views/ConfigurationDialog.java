/*
 * Shows a device's own configuration editor for one registry entry, writes the edited settings
 * back to the device when OK is pressed, and lets the user save the device's exported
 * configuration as a named profile. JFace builds the dialog area before the button bar, so the
 * outcome of createDialogArea, kept in configurableGUI, decides whether the profile button
 * appears. The profile button opens a small name prompt. It then serializes the device's export
 * into a ConfigurationProfile, adds that to the profile registry, and reports success or failure
 * in a message box.
 */
package ru.evvetro.cms.configuration.devices.views;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.SerializeConfigurationException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ConfigurationProfileException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;

public class ConfigurationDialog extends Dialog {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationDialog.class);

	/**
	 * Сообщение на кнопке создания профиля конфигурации
	 */
	private static final String CREATE_PROFILE_LABEL = "Create profile";

	/**
	 * Идентификатор кнопки создания профиля
	 */
	private static final int CREATE_PROFILE_ID = 2000;

	private static final String ERROR_MESSAGE_DIALOG_TITLE = "ERROR";

	private static final String ERROR_MESSAGE_DIALOG_MESSAGE = "ERROR_APPLYING_CONFIGURATION_TO_DEVICE";

	private static final String ERROR_MESSAGE = "FAILED_TO_GET_DEVICE_CONFIGURATION";
	
	/**
	 * Интерфейс настраиваемого устройства
	 */
	private final Configurable configurable;
	
	/**
	 * Editor returned by the device; it stays null when getConfigurationUI throws, which hides the
	 * profile button and makes okPressed skip apply.
	 */
	private BaseConfigurableGUI configurableGUI;

	private final DeviceRegistryEntry deviceRegistryEntry;

	/**
	 * The device supplies the editor and the exported configuration; the registry entry supplies
	 * the name for the title and the model and driver stored in a new profile.
	 */
	protected ConfigurationDialog(Shell parentShell, Configurable configurable, DeviceRegistryEntry deviceRegistryEntry) {
		super(parentShell);
		this.configurable = configurable;
		this.deviceRegistryEntry = deviceRegistryEntry;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(String.format("Configuration of device. Name: %s", deviceRegistryEntry.getName()));

		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		content.setLayout(new GridLayout(1, false));

		try {
			// The device builds its editor inside content; if it throws, configurableGUI stays
			// null and an error label takes the editor's place.
			configurableGUI = configurable.getConfigurationUI(content);
			configurableGUI.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		} catch (ExportConfigurationException e1) {
			logger.error("Error exporting configuration.", e1);

			Label message = new Label(content, SWT.NONE);
			message.setText(ERROR_MESSAGE);
		}

		return content;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only the custom id is handled here; the OK and Cancel ids go to the base class, which
		// calls okPressed or cancelPressed.
		if (buttonId == CREATE_PROFILE_ID) {
			createProfile();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// The optional profile button sits at the left, and the standard OK/Cancel bar, created
		// inside this composite, is aligned to the right.
		Composite buttonsBar = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 10;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonsBar.setLayout(layout);
		buttonsBar.setLayoutData(new GridData(GridData.FILL_BOTH));

		// This relies on createDialogArea having already run, so a failed editor build leaves only
		// the standard buttons.
		if (configurableGUI != null) {
			createButton(buttonsBar, CREATE_PROFILE_ID, CREATE_PROFILE_LABEL, false);
		}

		Control defaultButtonsPanel = super.createButtonBar(buttonsBar);
		defaultButtonsPanel.setLayoutData(new GridData(SWT.RIGHT, GridData.FILL, true, true));

		return buttonsBar;
	}

	@Override
	protected void okPressed() {
		// Apply errors are logged and shown, but super.okPressed still runs afterward, so the
		// dialog closes whether apply succeeded or not.
		if (configurableGUI != null) {
			try {
				configurableGUI.apply();
			} catch (IllegalArgumentException e) {
				logger.error("There was an error in the application of the device configuration:", e);
				showErrorMessage();
			} catch ( DeviceException e) {
				logger.error("There was an error in the application of the device configuration:", e);
				showErrorMessage();
			}
		}

		super.okPressed();
	}

	private void showErrorMessage() {
		MDMessageBox messageBox = new MDMessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
		messageBox.open(ERROR_MESSAGE_DIALOG_TITLE, ERROR_MESSAGE_DIALOG_MESSAGE);
	}

	private void createProfile() {

		CreateProfileDialog profileDialog = new CreateProfileDialog(getShell());
		int result = profileDialog.open();
		// open() returns 0 (Window.OK) only when the prompt's OK was pressed; Cancel or closing
		// the prompt creates no profile.
		if (result != 0) {
			return;
		}

		try {
			// The profile stores the entry's model and driver with the configuration that
			// configurable exports, serialized; nothing is read from the editor's fields.
			Activator.getConfigurationProfileRegistry().add(new ConfigurationProfile(profileDialog.getName(),
					deviceRegistryEntry.getModel(), deviceRegistryEntry.getDriver(),
					configurable.exportConfiguration().serialize()));

			MessageBox messageBox = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText("Creating a profile");
			messageBox.setMessage("The configuration profile is created.");
			messageBox.open();
			
			// This return skips the shared error box below; each of the three catch branches only
			// logs and then falls through to it.
			return;
		} catch (ConfigurationProfileException e) {
			logger.error("Failed to add the profile to the service.", e);
		} catch (SerializeConfigurationException e) {
			logger.error("Serialization error.", e);
		} catch (ExportConfigurationException e) {
			logger.error("Error exporting configuration.", e);
		}

		MessageBox messageBox = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
		messageBox.setText("Error");
		messageBox.setMessage("When creating a profile error occurred.");
		messageBox.open();
	}

	private class CreateProfileDialog extends Dialog {
		/**
		 * Поле ввода названия профиля
		 */
		private Text txtName;

		/**
		 * Название профиля конфигурации устройства
		 */
		private String name;

		protected CreateProfileDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {

			Composite content = new Composite(parent, SWT.NONE);
			content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			content.setLayout(new GridLayout(2, false));

			Label lbName = new Label(content, SWT.NONE);
			lbName.setText("Profile name");

			txtName = new Text(content, SWT.BORDER);
			txtName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			return content;
		}

		@Override
		protected void okPressed() {
			// The text is copied before super.okPressed closes the prompt, because the Text widget
			// is disposed afterward. An empty field gives an empty name, and Cancel leaves name
			// null.
			name = txtName.getText();
			super.okPressed();
		}

		public String getName() {
			return name;
		}
	}
}
