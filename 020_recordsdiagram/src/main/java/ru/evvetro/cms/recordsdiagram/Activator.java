/*
 * Bundle activator for the records diagram plug-in. When the bundle starts it looks up five OSGi
 * services and keeps each one in a static field, so the controllers can reach them through static
 * getters without holding a bundle context. The getters return null until start has run. stop
 * resets only the instance reference and leaves the service fields as they were.
 */
package ru.evvetro.cms.recordsdiagram;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.archive.search.service.ArchiveSearchService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.FavoritesService;
import ru.evvetro.cms.playback.proxy.PlaybackProviderRegistry;
import ru.evvetro.cms.playback.services.PlaybackFactory;
import ru.evvetro.cms.ui.services.ProgressService;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ru.evvetro.cms.recordsdiagram";

	/**
	 * Shared instance, set in start after the superclass has started and reset to null in stop.
	 */
	private static Activator plugin;

	private static PlaybackFactory playbackFactory;
	private static ArchiveSearchService archiveSearch;
	private static ProgressService progressService;
	private static PlaybackProviderRegistry playbackProviderRegistry;
	private static FavoritesService favoritesService;
	
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Each service is looked up once, here, by pairing getServiceReference with getService. A
		// service registered after this point is not picked up by the getters.
		ServiceReference<PlaybackFactory> playbackFactoryRef = context.getServiceReference(PlaybackFactory.class);
		playbackFactory = context.getService(playbackFactoryRef);
		ServiceReference<ArchiveSearchService> archiveSearchRef = context.getServiceReference(ArchiveSearchService.class);
		archiveSearch = context.getService(archiveSearchRef);
		ServiceReference<ProgressService> progressServiceRef = context.getServiceReference(ProgressService.class);
		progressService = context.getService(progressServiceRef);
		
		ServiceReference<PlaybackProviderRegistry> playbackProviderRegistryRef = context
				.getServiceReference(PlaybackProviderRegistry.class);
		playbackProviderRegistry = context.getService(playbackProviderRegistryRef);
		
		ServiceReference<FavoritesService> favoritesServiceRef = context
				.getServiceReference(FavoritesService.class);
		favoritesService = context.getService(favoritesServiceRef);		


	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * The registry is stored as a PlaybackProviderRegistry but handed out through its
	 * DevicesRegistry type. Callers see only the DevicesRegistry methods unless they cast.
	 */
	public static DevicesRegistry getPlaybackProviderRegistry() {
		return playbackProviderRegistry;
	}

	public static PlaybackFactory getPlaybackFactory() {
		return playbackFactory;
	}

	public static ArchiveSearchService getArchiveSearch() {
		return archiveSearch;
	}
	
	public static ProgressService getProgressService() {
		return progressService;
	}
	
	public static FavoritesService getFavoritesService() {
		return favoritesService;
	}

}
