/*
 * OSGi activator that registers one new DecoderServiceImpl under DecoderService when the bundle
 * starts; stop does nothing itself, and the framework unregisters the bundle's services.
 */
package ru.evvetro.cms.decoder;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import ru.evvetro.cms.decoder.impl.DecoderServiceImpl;
import ru.evvetro.cms.decoder.interfaces.DecoderService;

public class Activator implements BundleActivator {

	@Override
	public void start(final BundleContext context) throws Exception {
		context.registerService(DecoderService.class, new DecoderServiceImpl(), null);
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
	}

}
