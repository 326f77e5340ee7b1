/*
 * Edits a device configuration together with a profile name, working either from a live
 * configurable device or from a stored profile rebuilt through a device factory. The constructor
 * used decides where createDialogArea gets the editor: from the configurable when it is set,
 * otherwise from the factory using the profile's model. On OK the name is captured and the editor
 * applies its settings. Callers then read getProfileName and getConfiguration after open returns.
 */
package ru.evvetro.cms.configuration.devices.views;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.NotSupportedModelException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;
import ru.evvetro.cms.core.interfaces.device.configuration.ConfigurableDeviceFactory;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;

/**
 * Диалог редактирования и применения конфигурации устройства к профилю
 * устройства в реестре
 * 
 */
public class ConfigurationProfileDialog extends Dialog {
	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationProfileDialog.class);

	/**
	 * Сообщение об ошибке получения конфигурации
	 */
	private static final String ERROR_MESSAGE_GET_DEVICE_CONFIGURATION = "FAILED_TO_GET_DEVICE_CONFIGURATION";

	/**
	 * Заголовок диалога ошибки применения конфигурации к устройству
	 */
	private static final String ERROR_MESSAGE_DIALOG_TITLE = "ERROR";

	/**
	 * Сообщение об ошибке применения конфигурации к устройству
	 */
	private static final String ERROR_MESSAGE_DIALOG_MESSAGE = "ERROR_APPLYING_CONFIGURATION_TO_DEVICE";

	private static final String PROFILE_NAME = "NAME";

	private static final String PROFILE_MODEL = "MODEL";

	/**
	 * Set only by the profile constructor; the configurable constructor leaves this and
	 * configurationProfile null, so createDialogArea must then take the configurable branch.
	 */
	private ConfigurableDeviceFactory configurableDeviceFactory;

	private ConfigurationProfile configurationProfile = null;

	/**
	 * Интерфейс настраиваемого устройства
	 */
	private Configurable configurable;

	private BaseConfigurableGUI configurableGUI;

	/**
	 * Модель устройства
	 */
	private final String model;

	/**
	 * Название профиля конфигурации устройства
	 */
	private String profileName;

	/**
	 * Поле ввода названия профиля
	 */
	private Text txtName;

	/**
	 * Starts a new profile from a live device: the name begins empty, and a non-null configurable
	 * routes createDialogArea to the device's own editor.
	 */
	protected ConfigurationProfileDialog(Shell parentShell, Configurable configurable, String model) {
		super(parentShell);
		this.configurable = configurable;
		this.model = model;
		this.profileName = "";
	}

	/**
	 * Opens an existing profile: the name and model are copied from it, and configurable stays
	 * null, so the editor comes from the factory. The profile must be non-null because getModel
	 * and getName are called here.
	 */
	protected ConfigurationProfileDialog(Shell parentShell, ConfigurableDeviceFactory configurableDeviceFactory,
			ConfigurationProfile configurationProfile) {
		super(parentShell);
		this.configurableDeviceFactory = configurableDeviceFactory;
		this.model = configurationProfile.getModel();
		this.profileName = configurationProfile.getName();
		this.configurationProfile = configurationProfile;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		content.setLayout(new GridLayout(1, false));

		Composite panel = new Composite(content, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Label lbName = new Label(panel, SWT.NONE);
		lbName.setText(PROFILE_NAME);

		txtName = new Text(panel, SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// Only the name is editable; the model is shown in a read-only field.
		txtName.setText(profileName);

		Label lbModel = new Label(panel, SWT.NONE);
		lbModel.setText(PROFILE_MODEL);

		Text txtModel = new Text(panel, SWT.READ_ONLY | SWT.BORDER);
		txtModel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtModel.setText(model);

		try {

			// configurable is non-null only with the first constructor; otherwise the factory
			// rebuilds the editor for the profile's model from the stored profile.
			if (configurable != null) {
				configurableGUI = configurable.getConfigurationUI(content);
			} else {
				configurableGUI = configurableDeviceFactory.getConfigurableGUI(content,
						configurationProfile.getModel(), configurationProfile);
			}

			configurableGUI.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			// A successful build returns here. Each of the three catch branches only logs and
			// falls through to the error label, and configurableGUI stays null if the editor was
			// never built.
			return content;
		} catch (DeserializeConfigurationException e) {
			logger.error(ERROR_MESSAGE_GET_DEVICE_CONFIGURATION, e);
		} catch (NotSupportedModelException e) {
			logger.error(ERROR_MESSAGE_GET_DEVICE_CONFIGURATION, e);
		} catch (ExportConfigurationException e) {
			logger.error(ERROR_MESSAGE_GET_DEVICE_CONFIGURATION, e);
		}

		Label message = new Label(content, SWT.NONE);
		message.setText(ERROR_MESSAGE_GET_DEVICE_CONFIGURATION);
		return content;
	}

	@Override
	protected void okPressed() {
		// The name is read before super.okPressed disposes the Text widget; this value is what
		// getProfileName returns afterwards.
		profileName = txtName.getText();

		// A failed apply is logged and reported, yet the dialog still closes through
		// super.okPressed.
		if (configurableGUI != null) {
			try {
				configurableGUI.apply();
			} catch (IllegalArgumentException e) {
				logger.error("There was an error in the application of the device configuration:", e);
				showErrorMessage();
			} catch (DeviceException e) {
				logger.error("There was an error in the application of the device configuration:", e);
				showErrorMessage();
			}
		}

		super.okPressed();
	}

	/**
	 * Отображение сообщения об ошибке
	 */
	private void showErrorMessage() {
		MDMessageBox messageBox = new MDMessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
		messageBox.open(ERROR_MESSAGE_DIALOG_TITLE, ERROR_MESSAGE_DIALOG_MESSAGE);
	}

	public String getProfileName() {
		return profileName;
	}

	/**
	 * Returns null when no editor was built, for example after an unsupported model or a
	 * deserialization error in createDialogArea.
	 */
	public DeviceConfiguration getConfiguration() {
		if (configurableGUI != null) {
			return configurableGUI.getConfiguration();
		}
		return null;
	}

}
