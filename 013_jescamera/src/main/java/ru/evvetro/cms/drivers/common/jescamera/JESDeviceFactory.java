/*
 * Serves as the device factory for one vendor's IP cameras. It turns serialized connector text or
 * a search result into a JESConnector, maps a model string to a model-specific Device or
 * configuration GUI, and deserializes stored configurations. Model lookups compare against the
 * hard-coded SUPPORTED_MODEL strings case-insensitively, through parallel if-else chains in
 * createDevice, getConfigurableGUI and isSupportedModel. getConfigurableGUI delegates to
 * getDeviceConfiguration, which rejects unsupported models before any configuration is
 * deserialized. Construction only cross-checks SUPPORTED_MODEL against the platform extension
 * registry and logs the differences; no instance state is kept, so the other methods can be called
 * in any order.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.NotSupportedModelException;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.core.interfaces.device.configuration.ConfigurableDeviceFactory;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.MDCi4260C;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.MDCi4260cConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.MDCi4260cConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c.MDCi4270C;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c.MDCi4270cConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.MDi4260CTD;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.MDi4260CTDConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.MDi4290C;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.MDi4290cConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna.MDi6221TDNa;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna.MDi6221TDNaConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb.MDi6290VTDb;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb.MDi6290VTDbConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.MDi6291VTDa;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.MDi6291VTDaConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd.MDi8260VTD;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd.MDi8260VTDConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.MDRiVS01;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.MDRiVS01ConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101.MDSi101;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101.MDSi101ConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.MDSi209;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.MDSi209ConfigurationGUI;
import ru.evvetro.cms.search.jes.module.JesSearchResult;

public class JESDeviceFactory implements ConfigurableDeviceFactory {
	
	private static final Logger logger = LoggerFactory
			.getLogger(JESDeviceFactory.class);
	/**
	 * Logged once for each model still left after checkExtension has matched the registry entries;
	 * the {} placeholder receives the model string.
	 */
	private static final String WARN_MESSAGE_MODEL_IS_SUPPORTED = "The model is supported, but is not defined in the extension. model: {}.";
	/**
	 * Message carried by every NotSupportedModelException thrown here, from both
	 * getConfigurableGUI and getDeviceConfiguration.
	 */
	private static final String ERROR_MESSAGE_NOT_SUPPORTED_MODEL = "IS_NOT_SUPPORTED_MODEL";

	/**
	 * Extension point queried in checkExtension; only elements whose vendor and driver name
	 * attributes match VENDOR_NAME and DRIVER_NAME are read further.
	 */
	private static final String DRIVERS_EXT_ID = "ru.evvetro.cms.driver"; //$NON-NLS-1$
	private static final String ATTR_VENDOR = "vendor"; //$NON-NLS-1$
	/**
	 * ATTR_DRIVER_NAME and ATTR_MODEL_NAME share the value "name", but the first is read from the
	 * driver element and the second from each models child.
	 */
	private static final String ATTR_DRIVER_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_MODEL_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_MODELS = "models"; //$NON-NLS-1$
	private static final String DRIVER_NAME = "Evvetro IP Camera driver"; //$NON-NLS-1$
	private static final String VENDOR_NAME = "Evvetro"; //$NON-NLS-1$
	private static final String MDC_I6221TDN_66H = "MDC-i6221TDN-66H"; //$NON-NLS-1$
	private static final String MDC_I4270C = "MDC-i4270C"; //$NON-NLS-1$
	private static final String MDC_I4260C = "MDC-i4260C"; //$NON-NLS-1$
	private static final String MDC_I6290VTD_10H = "MDC-i6290VTD-10H"; //$NON-NLS-1$
	private static final String MDS_I101 = "MDS-i101"; //$NON-NLS-1$
	private static final String MDC_I4290C = "MDC-i4290C"; //$NON-NLS-1$
	private static final String MDR_IVS01 = "MDR-iVS01"; //$NON-NLS-1$
	private static final String MDC_I4260CTD = "MDC-i4260CTD"; //$NON-NLS-1$
	private static final String MDS_I209 = "MDS-i209"; //$NON-NLS-1$
	private static final String MDC_I6291VTD_66H = "MDC-i6291VTD-66H"; //$NON-NLS-1$
	/**
	 * Several of these constants hold the same string as an earlier one (MDI6221TDNA equals
	 * MDC_I6221TDN_66H, for example), so branches keyed on either match the same input;
	 * MDC_I4220CDN and MDI8260VTD are the only new values in this group.
	 */
	private static final String MDI6221TDNA = "MDC-i6221TDN-66H";
	private static final String MDC_I4220CDN = "MDC-i4220CDN";
	private static final String MDI6290VTDB = "MDC-i6290VTD-10H";
	private static final String MDI4290C = "MDC-i4290C";
	private static final String MDI4260CTD = "MDC-i4260CTD";
	private static final String MDI6291VTDA = "MDC-i6291VTD-66H";
	private static final String MDI8260VTD = "MDC-i8260VTD";
	/**
	 * The array has 17 entries but 12 distinct strings, because five strings appear twice.
	 */
	private static final String[] SUPPORTED_MODEL = new String[]{MDC_I6221TDN_66H,
			MDC_I4270C, MDC_I4260C, MDC_I6290VTD_10H,
			MDS_I101, MDC_I4290C, MDR_IVS01, MDC_I4260CTD, MDS_I209,
			MDC_I6291VTD_66H, MDI6221TDNA, MDC_I4220CDN, MDI6290VTDB,
			MDI4290C, MDI4260CTD, MDI6291VTDA, MDI8260VTD};

	/**
	 * Reads the extension registry immediately through checkExtension, so the registry must be
	 * reachable when an instance is created; the outcome only affects logging.
	 */
	public JESDeviceFactory() {
		checkExtension();
	}


	/**
	 * Copies SUPPORTED_MODEL into a mutable list and removes each model name declared by this
	 * driver's extension. It then warns both about declared names that matched no entry and about
	 * entries left over.
	 */
	private void checkExtension() {
		
		// Sized to the array and filled in array order, with repeated strings kept as separate
		// entries.
		List<String> supportedModels = new ArrayList<String>( SUPPORTED_MODEL.length );
		
		for(String model : SUPPORTED_MODEL) {
			supportedModels.add(model);
		}
		
		// Uses the default Eclipse extension registry; every element contributed to DRIVERS_EXT_ID
		// is visited, whichever plug-in supplied it.
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(DRIVERS_EXT_ID);

		for (IConfigurationElement element : elements) {
			// Each element is parsed inside its own try, so an exception on one element is logged
			// and the loop moves on to the next.
			try {
				String vendorName = element.getAttribute(ATTR_VENDOR);
				// equalsIgnoreCase returns false for a null argument, so an element without a
				// vendor attribute is skipped instead of failing.
				if (VENDOR_NAME.equalsIgnoreCase(vendorName)) {
					
					String driverName = element.getAttribute(ATTR_DRIVER_NAME);
					if (DRIVER_NAME.equalsIgnoreCase(driverName)) {
						// Each models child carries one model name. If a matching driver element
						// has no such children, nothing is removed and every list entry is warned
						// about below.
						IConfigurationElement[] modelsEl = element.getChildren(ATTR_MODELS);
						
						for(int i = 0; i < modelsEl.length; i++) {
							String model = modelsEl[i].getAttribute(ATTR_MODEL_NAME);
							// The trimmed name must match an entry exactly, case included, unlike
							// the case-insensitive lookups elsewhere; List.remove drops one
							// occurrence per call and returns false when none matches. A child
							// without a name attribute yields null here, and the resulting
							// NullPointerException falls into the catch below, skipping that
							// element's remaining models.
							if (!supportedModels.remove(model.trim())) {
								logger.warn("The model described in the extension is not supported DeviceFactory. model: {}", model); //$NON-NLS-1$
							}
						}
					}
				}
			} catch (Exception e) {
				//catch all exception
				logger.error("Error parsing extension point", e); //$NON-NLS-1$
			}
		}
		
		// Whatever remains was not consumed by any extension entry; each entry is logged on its
		// own and nothing else is changed.
		if (!supportedModels.isEmpty()) {
			for (String supportedModel : supportedModels) {
				logger.warn(
						WARN_MESSAGE_MODEL_IS_SUPPORTED,
						supportedModel);
			}
			
		}	
	}

	/**
	 * Builds a fresh JESConnector from its serialized text. On DeserializeConnectorException the
	 * error is logged and null is returned, so callers must check for null.
	 */
	@Override
	public Connector createConnector(String source) {
		JESConnector connectorInstance = new JESConnector();
		
		try {
			connectorInstance.deserialize(source);
		} catch (DeserializeConnectorException e) {
			logger.error(
					"Cannot deserialize raw connector's representation", e); //$NON-NLS-1$
			return null;
		}

		return connectorInstance;
	}

	/**
	 * Passes the connector's host, port, login and password to the constructor chosen by model. A
	 * connector of any other class gives null. A model that matches no branch still yields a
	 * generic JESDevice, so this method never rejects a model; a null model with a JESConnector
	 * throws NullPointerException at the first comparison.
	 */
	@Override
	public Device createDevice(Connector connector, String model) {

		if (!(connector instanceof JESConnector))
			return null;

		JESConnector connectorInstance = (JESConnector) connector;
		

		// Branches are tested in order and the first case-insensitive match wins; for example,
		// "mdc-i4260c" reaches the MDCi4260C branch.
		if (model.equalsIgnoreCase(MDC_I6221TDN_66H)) {
			return new MDi6221TDNa(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDI6221TDNA)) {
				return new MDi6221TDNa(connectorInstance.getHost(),
						connectorInstance.getPort(), 
						connectorInstance.getLogin(),
						connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I4270C)) {
			return new MDCi4270C(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I4220CDN)) {
			// "MDC-i4220CDN" is built with the MDCi4270C class, the same class used for
			// MDC-i4270C.
			return new MDCi4270C(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I4260C)) {
			return new MDCi4260C(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I6290VTD_10H)) {
			return new MDi6290VTDb(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDI6290VTDB)) {
			return new MDi6290VTDb(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDS_I101)) {
			return new MDSi101(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I4290C)) {
			return new MDi4290C(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDI4290C)) {
			return new MDi4290C(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDR_IVS01)) {
			return new MDRiVS01(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I4260CTD)) {
			return new MDi4260CTD(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDI4260CTD)) {
			return new MDi4260CTD(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDS_I209)) {
			return new MDSi209(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDC_I6291VTD_66H)) {
			return new MDi6291VTDa(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDI6291VTDA)) {
			return new MDi6291VTDa(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		} else if (model.equalsIgnoreCase(MDI8260VTD)) {
			// "MDC-i8260VTD" is matched only through MDI8260VTD, and this is its single branch.
			return new MDi8260VTD(connectorInstance.getHost(),
					connectorInstance.getPort(), 
					connectorInstance.getLogin(),
					connectorInstance.getPassword());
		}
		
		// Fallback for any model string not listed above, including strings that isSupportedModel
		// would reject.
		return new JESDevice(connectorInstance.getHost(),
				connectorInstance.getPort(), 
				connectorInstance.getLogin(),
				connectorInstance.getPassword());
	}

	/**
	 * Returns the same connector GUI type for every call; both the connector and the model are
	 * ignored.
	 */
	@Override
	public ConnectorGUI createGUI(Connector connector, String model) {
		return new JESDeviceConnectorGUI();
	}

	/**
	 * A null argument fails instanceof and yields false, as does a search result of any other
	 * type.
	 */
	@Override
	public boolean canCreateDevice(DeviceSearchResult deviceSearchResult) {
		
		if(false == (deviceSearchResult instanceof JesSearchResult)){
			return false;
		}
		
		return true;
	}

	/**
	 * Returns null when canCreateDevice rejects the result. Otherwise it copies host and port into
	 * a new connector and sets login and password to empty strings.
	 */
	@Override
	public Connector searchResultToConnector(DeviceSearchResult deviceSearchResult) {
		
		if(false == canCreateDevice(deviceSearchResult)){
			return null;
		}
		
		JesSearchResult searchResult = (JesSearchResult)deviceSearchResult;
		return new JESConnector(searchResult.getHost(),
				searchResult.getPort(),
		        "", "");
	}


	/**
	 * Checks only the prefix, case-sensitively: "MDC-i4260C" and "MDS-i209" give 1, while
	 * "MDR-iVS01" and "mdc-i4260c" give 0. A null model throws NullPointerException.
	 */
	@Override
	public int getSupportLevel(String model){
		if(model.startsWith("MDC") || model.startsWith("MDS"))
			return 1;
		else
			return 0;
	}


	/**
	 * Picks the model's configuration GUI and hands it the configuration that
	 * getDeviceConfiguration deserializes from the profile; deserialization failures pass straight
	 * through. Each result is cast to CommonConfiguration, so the configuration class built for a
	 * model must implement that interface or a ClassCastException follows.
	 */
	@Override
	public BaseConfigurableGUI getConfigurableGUI(Composite parent,
			String model, ConfigurationProfile configurationProfile)
			throws DeserializeConfigurationException,
			NotSupportedModelException {
	

		if (model.equalsIgnoreCase(MDC_I6221TDN_66H)) {
			return new MDi6221TDNaConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I6221TDN_66H)) {
				return new MDi6221TDNaConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
						configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I4270C)) {
			return new MDCi4270cConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I4220CDN)) {
			// As in createDevice, "MDC-i4220CDN" reuses the GUI class of MDC-i4270C.
			return new MDCi4270cConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I4260C)) {
			return new MDCi4260cConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I6290VTD_10H)) {
			return new MDi6290VTDbConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDI6290VTDB)) {
			return new MDi6290VTDbConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDS_I101)) {
			return new MDSi101ConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I4290C)) {
			return new MDi4290cConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDI4290C)) {
			return new MDi4290cConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDR_IVS01)) {
			return new MDRiVS01ConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I4260CTD)) {
			return new MDi4260CTDConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDI4260CTD)) {
			return new MDi4260CTDConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDS_I209)) {
			return new MDSi209ConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDC_I6291VTD_66H)) {
			return new MDi6291VTDaConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDI6291VTDA)) {
			return new MDi6291VTDaConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		} else if (model.equalsIgnoreCase(MDI8260VTD)) {
			return new MDi8260VTDConfigurationGUI(parent, (CommonConfiguration)getDeviceConfiguration(model,
					configurationProfile.getConfiguration()));
		}
		// Any model without a branch above ends here, so an unknown model is rejected without
		// calling getDeviceConfiguration; unlike createDevice, there is no generic fallback.
		throw new NotSupportedModelException(ERROR_MESSAGE_NOT_SUPPORTED_MODEL);
	}


	/**
	 * Validates the model first, then deserializes source into a new configuration object, so an
	 * unsupported model never reaches deserialize. A DeserializeConfigurationException from
	 * deserialize propagates unchanged to the caller.
	 */
	@Override
	public DeviceConfiguration getDeviceConfiguration(String model,
			String source) throws DeserializeConfigurationException,
			NotSupportedModelException {
		if (!isSupportedModel(model)) {
			logger.warn("Device factory doesn't support a model. model: {}",
					model);
			throw new NotSupportedModelException(ERROR_MESSAGE_NOT_SUPPORTED_MODEL);
		}
		
		
		// MDC-i4260C is the only model with a dedicated configuration class; every other supported
		// model, such as "MDS-i209", gets CommonConfigurationImpl.
		if (model.equalsIgnoreCase(MDC_I4260C)) {
			DeviceConfiguration configuration = new MDCi4260cConfigurationImpl();
			configuration.deserialize(source);
			return configuration;
		}
		

		DeviceConfiguration configuration = new CommonConfigurationImpl();
		configuration.deserialize(source);
		return configuration;
	}
	
	/**
	 * Scans SUPPORTED_MODEL linearly with case-insensitive comparison, so repeated strings in the
	 * array do not change the answer. A null model throws NullPointerException on the first
	 * comparison.
	 */
	private boolean isSupportedModel(String model) {
		for (String supportedModel : SUPPORTED_MODEL) {
			if (model.equalsIgnoreCase(supportedModel)) {
				return true;
			}
		}
		return false;
	}
}
