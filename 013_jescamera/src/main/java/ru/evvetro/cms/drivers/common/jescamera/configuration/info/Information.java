/*
 * Base for device information backed by a string key/value map, filled either from raw key/value
 * text or from Properties; subclasses look values up by their own parameter type T.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.info;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.StringKeyValueConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

@SuppressWarnings("serial")
public abstract class Information<T> extends StringKeyValueConfiguration {
	
	public Information(String parametersCollection) throws IOException {
		configurationStore = Util.parseKeyValueContentToMap(parametersCollection);
		
		// A null result from the parser is replaced by an empty map, so the store is not left
		// null.
		if (configurationStore == null) {
			configurationStore = new HashMap<String, String>();
		}	
	}
	
	public Information(Properties properties) {
		configurationStore = new HashMap<String, String>();
		
		String key;
		String value;
		
		for (Map.Entry<Object, Object> e : properties.entrySet()) {
			if (e.getValue() != null) { 
				// Keys lose quotes, semicolons, spaces and tabs, while values keep their spaces,
				// so "\"Cam 1\";" becomes Cam 1. Keys that clean to the same text overwrite each
				// other, and Properties iteration order decides which one wins.
				key = ((String) e.getKey()).replace("\"", "").replace(";", "").replace(" ", "").replace("\t", ""); 
				value = ((String) e.getValue()).replace("\"", "").replace(";", "").replace("\t", "");
				configurationStore.put(key, value);
			} 
 		}			
	}	
	
	public abstract String getProperty(T parameter); 
}
