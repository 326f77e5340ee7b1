/*
 * Loads decoder factories once from the platform extension registry and hands out copies of the
 * list. Each configuration element under the decoder extension point is instantiated from its
 * decoder attribute; elements that fail to load are logged and skipped, so the list may be shorter
 * than the number of contributions.
 */
package ru.evvetro.cms.decoder.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.decoder.interfaces.DecoderFactory;

/**
 * Расширение для DecoderFactory с помощью которой происходит декодирование на каждые декодируемый поток
 */
public class DecoderExtension {
    private static final Logger logger = LoggerFactory.getLogger(DecoderExtension.class);
    private static final String DECODER_EXT_ID = "ru.evvetro.cms.decoder";
    private static final String DECODER_FACTORY_ATTR = "decoder";
    private static DecoderExtension instance;

    private List<DecoderFactory> factories = new ArrayList<>();

    private DecoderExtension() {
        init();
    }

    private void init() {
        IExtensionRegistry registry = RegistryFactory.getRegistry();

        IConfigurationElement[] elements = registry.getConfigurationElementsFor(DECODER_EXT_ID);

        for (IConfigurationElement element : elements) {
            try {
                DecoderFactory factory = (DecoderFactory) element.createExecutableExtension(DECODER_FACTORY_ATTR);

                factories.add(factory);
            } catch (Exception e) {
                logger.error("Error parsing extension point", e);
            }
        }
    }

    public List<DecoderFactory> getFactories() {
        // Returns a new list on each call, so callers may remove entries without affecting the
        // shared one.
        return new ArrayList<>(factories);
    }

    /**
     * Synchronized so concurrent first calls scan the registry only once.
     */
    public synchronized static DecoderExtension getInstance() {
        if (instance == null) {
            instance = new DecoderExtension();
        }

        return instance;
    }

}
