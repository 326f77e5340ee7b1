/*
 * Test that stopping a ThumbnailExtractor releases a playback device it had locked. A proxy device
 * forwards every call to an AbstractStateProvider and counts synchronize calls. A search result's
 * channel proxy returns that device from whatever method is called. The result is set on a
 * SearchResultControl, which is queued in the extractor. Once the extractor has been seen working,
 * it is stopped and the test locks and frees the state provider itself.
 */
package ru.evvetro.cms.archive.search.controllers.thumb;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ru.evvetro.cms.archive.search.view.widgets.result.thumb.SearchResultControl;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

/** A thumbnail waiting for a device that is not Idle (e.g. disconnected by a search left early). */
public class ImageExtractorThreadTest {

	@Test
	public void aBusyDeviceIsFreedWhenTheExtractorStops() throws Exception {
		final AbstractStateProvider states = new AbstractStateProvider();
		// Counts synchronize calls on the device, so the test can tell when the extractor thread
		// has started using it.
		final AtomicInteger synchronizations = new AtomicInteger();
		final PlaybackProvider device = (PlaybackProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PlaybackProvider.class }, (proxy, method, args) -> {
					if (method.getName().equals("synchronize")) {
						synchronizations.incrementAndGet();
					}
					return method.invoke(states, args);
				});
		final ArchiveSearchResult result = new ArchiveSearchResult(0, 0, 60000, null, null, Collections.<Event>emptyList());
		result.setChannel((PlaybackChannel) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PlaybackChannel.class }, (proxy, method, args) -> device));
		Shell shell = new Shell(Display.getDefault());
		SearchResultControl control = new SearchResultControl(shell, SWT.NONE);
		control.setResult(result);

		ThumbnailExtractor extractor = new ThumbnailExtractor();
		// Queuing the control in imageWaiters is what hands the thumbnail request to the
		// extractor's thread.
		extractor.imageWaiters.put(control);
		// Waits at most 500 × 10 ms, about five seconds, and leaves as soon as three synchronize
		// calls show the extractor is busy with the device.
		for (int i = 0; i < 500 && synchronizations.get() < 3; i++) {
			Thread.sleep(10);
		}
		extractor.stop();
		states.lock(); // DeviceBusyException while the ended extractor still holds the lock
		states.free();
		shell.dispose();
	}
}
