/*
 * Registers a new AudioServiceImpl as the OSGi AudioService on bundle start. The stop method is
 * empty because the framework unregisters a stopping bundle's services itself.
 */
package ru.evvetro.cms.audio;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(final BundleContext context) throws Exception {
		context.registerService(AudioService.class, new AudioServiceImpl(), null);
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
	}

}
