package ru.evvetro.cms.core.interfaces.device.configuration;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.NotSupportedModelException;
import ru.evvetro.cms.core.interfaces.device.DeviceFactory;

/**
 * Builds GUIs and configurations per model string. Unknown models raise
 * NotSupportedModelException. Stored data that cannot be read raises
 * DeserializeConfigurationException.
 */
public interface ConfigurableDeviceFactory extends DeviceFactory {

	/**
	 * Получение настраиваемого графического интерфейса для моделей из фабрики.
	 * 
	 * @param model
	 *            - модель
	 * @return graphical interface
	 */
	public BaseConfigurableGUI getConfigurableGUI(Composite parent, String model, ConfigurationProfile profile) throws DeserializeConfigurationException, NotSupportedModelException;

	/**
	 * получение конфигурации для модели устройства
	 * 
	 * @param model
	 * @param data
	 * @return device configuration
	 */
	public DeviceConfiguration getDeviceConfiguration(String model, String data) throws DeserializeConfigurationException, NotSupportedModelException;

}
