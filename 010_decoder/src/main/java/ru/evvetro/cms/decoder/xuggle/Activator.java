/*
 * OSGi bundle activator that switches Xuggler's JNI memory model to native buffers and then
 * registers one FramesDecoderImpl as the FramesDecoder service with no properties; stopping the
 * bundle does nothing.
 */
package ru.evvetro.cms.decoder.xuggle;

import com.xuggle.ferry.JNIMemoryManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import ru.evvetro.cms.decoder.service.FramesDecoder;
import ru.evvetro.cms.decoder.service.impl.FramesDecoderImpl;

public class Activator implements BundleActivator {

	@Override
	public void start(final BundleContext context) throws Exception {
		JNIMemoryManager.setMemoryModel(JNIMemoryManager.MemoryModel.NATIVE_BUFFERS);
		context.registerService(FramesDecoder.class, new FramesDecoderImpl(), null);
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
	}

}
