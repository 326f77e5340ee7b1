/*
 * Wires the archive search plug-in when its bundle starts: it looks up platform services in the
 * OSGi registry and keeps them in static fields. It also creates the archive search service,
 * publishes it to the registry, and creates the favourite search results service and the search
 * controller. The rest of the plug-in reads all of these through static getters, so each getter
 * returns null until start has run. getDecoder is the one exception, because it asks the registry
 * for a Decoder at every call through the stored bundle context.
 */
package ru.evvetro.cms.archive.search;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.archive.search.controllers.ArchiveSearchController;
import ru.evvetro.cms.archive.search.service.ArchiveSearchService;
import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.archive.search.service.impl.ArchiveSearchServiceImpl;
import ru.evvetro.cms.archive.search.service.impl.FavoriteSearchResultServiceImpl;
import ru.evvetro.cms.core.services.Decoder;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.FavoritesService;
import ru.evvetro.cms.core.services.VideoManager;
import ru.evvetro.cms.decoder.service.FramesDecoder;
import ru.evvetro.cms.playback.proxy.PlaybackProviderRegistry;
import ru.evvetro.cms.playback.services.PlaybackFactory;
import ru.evvetro.cms.rcp.services.TaskManager;
import ru.evvetro.cms.ui.services.BreadcrumbService;
import ru.evvetro.cms.ui.services.ProgressService;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	

	
	// The shared instance
	private static Activator plugin;
	
	/**
	 * Like the other static fields below, this is written once in start and then read by other
	 * classes through its static getter.
	 */
	private static TaskManager taskManager;
	
	/**
	 * Kept so that getDecoder can look up services after start has returned.
	 */
	private static BundleContext context;
	
	public static final String PLUGIN_ID = "ru.evvetro.cms.archive.search";
	private static VideoManager videoManager;
	private static ArchiveSearchService archiveSearchService;
	private static PlaybackFactory playbackFactory;
	private static ProgressService progressService;
	private static PlaybackProviderRegistry playbackProviderRegistry;
	private static FavoriteSearchResultService favoriteSearchResultService;
	private static FramesDecoder frameDecoderService;
	private static ArchiveSearchController archiveSearchController;
	private static BreadcrumbService breadcrumbService;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The base plug-in is started first, and only then are the shared fields filled in.
		super.start(context);
		plugin = this;
		// This must be set before anyone calls getDecoder, which depends on this context.
		Activator.context = context;
		ServiceReference taskManagerRef = context.getServiceReference(TaskManager.class);
		taskManager = (TaskManager)context.getService(taskManagerRef);
		ServiceReference videoManagerRef = context.getServiceReference(VideoManager.class);
		videoManager = (VideoManager)context.getService(videoManagerRef);
		// This instance is created here rather than looked up. Registering it with no properties
		// lets other bundles find it by the ArchiveSearchService interface, and
		// getArchiveSearchService returns this same object.
		archiveSearchService = new ArchiveSearchServiceImpl();
		context.registerService(ArchiveSearchService.class, archiveSearchService, null);
		ServiceReference pbFactoryRef = context.getServiceReference(PlaybackFactory.class);
		playbackFactory = (PlaybackFactory) context.getService(pbFactoryRef);
		ServiceReference favoritesServiceRef = context.getServiceReference(FavoritesService.class);
		// Kept in a local variable because its only use is as a constructor argument for the
		// favourite search results service.
		FavoritesService favoritesService = (FavoritesService) context.getService(favoritesServiceRef);
		ServiceReference progressServiceRef = context.getServiceReference(ProgressService.class);
		progressService = (ProgressService) context.getService(progressServiceRef);
		ServiceReference deviceRegisterRef = context.getServiceReference(PlaybackProviderRegistry.class);
		playbackProviderRegistry = (PlaybackProviderRegistry) context.getService(deviceRegisterRef);
		ServiceReference breadcrumbServiceRef = context.getServiceReference(BreadcrumbService.class);
		breadcrumbService = (BreadcrumbService) context.getService(breadcrumbServiceRef);
		// Built only after the favourites service and the playback provider registry have been
		// fetched, since it takes both.
		favoriteSearchResultService = new FavoriteSearchResultServiceImpl(favoritesService, playbackProviderRegistry);
		ServiceReference frameDecoderServiceRef = context.getServiceReference(FramesDecoder.class);
		frameDecoderService = (FramesDecoder) context.getService(frameDecoderServiceRef);
		// Created last, so the services its methods reach through the static getters are already
		// in place when it is used.
		archiveSearchController = new ArchiveSearchController();		
	}

	/**
	 * Looks up a new reference at each call instead of caching the Decoder. It needs start to have
	 * set the context first.
	 */
	public static Decoder getDecoder() {
		ServiceReference decoderRef = context.getServiceReference(Decoder.class);
		return (Decoder)context.getService(decoderRef);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Only the shared instance is cleared here. The other static fields keep their values
		// after stop.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static TaskManager getTaskManager(){
		return taskManager;
	}

	/**
	 * Returns the playback provider registry
	 * @return the playback provider registry
	 */
	public static DevicesRegistry getPlaybackProviderRegistry() {
		// The stored PlaybackProviderRegistry is returned as a DevicesRegistry. Callers use it for
		// getAll, getDevice and getDeviceName.
		return playbackProviderRegistry;
	}
	
	public static VideoManager getVideoManager() {
		return videoManager;
	}
	
	public static ArchiveSearchService getArchiveSearchService() {
		return archiveSearchService;
	}

	public static PlaybackFactory getPlaybackFactory() {
		return playbackFactory;
	}
	
	public static FavoriteSearchResultService getFavoriteSearchResultService() {
		return favoriteSearchResultService;
	}
	
	public static ProgressService getProgressService() {
		return progressService;
	}
	
	
	
	public static FramesDecoder getFrameDecoderService() {
		return frameDecoderService;
	}
	
	public static ArchiveSearchController getArchiveSearchController() {
		return archiveSearchController;
	}
	
	public static BreadcrumbService getBreadcrumbService() {
		return breadcrumbService;
	}
}
