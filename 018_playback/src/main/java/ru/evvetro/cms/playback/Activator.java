/*
 * Starts and stops an Eclipse UI plugin bundle and gives the rest of the plugin static access to
 * the OSGi services it needs. On start it stores the bundle context, publishes a playback factory
 * and a playback provider registry, then looks up the other services once and caches them in
 * static fields. The static getters return those cached instances, so they give null until start
 * has run. The title bar container is the only service looked up lazily, on the first getter call.
 * On stop only the provider registry is disposed.
 */
package ru.evvetro.cms.playback;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.audio.AudioService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.core.services.VideoManager;
import ru.evvetro.cms.decoder.interfaces.DecoderService;
import ru.evvetro.cms.playback.proxy.PlaybackProviderRegistry;
import ru.evvetro.cms.playback.services.PlaybackFactory;
import ru.evvetro.cms.playback.services.impl.PlaybackFactoryImpl;
import ru.evvetro.cms.rcp.services.TaskManager;
import ru.evvetro.cms.rcp.title.TitleBarContainer;
import ru.evvetro.cms.ui.services.BreadcrumbService;
import ru.evvetro.cms.ui.services.ProgressService;

public class Activator extends AbstractUIPlugin {
  public static final String PLUGIN_ID = "ru.evvetro.cms.playback";
  /**
   * Kept static so that the static getTitleBarContainer can still run service lookups after start
   * has returned.
   */
  private static BundleContext context;
  private static TaskManager taskManager;
  private static VideoManager videoManager;
  private static PlaybackFactory playbackFactory;
  private static ProgressService progressService;
  private static SlotLayoutRegistry slotLayoutRegistry;
  private static PlaybackProviderRegistry playbackProviderRegistry;
  private static AccessControlService accessControlService;
  private static TitleBarContainer titleBarContainer;
  private static AudioService audioService;
  private static BreadcrumbService breadcrumbService;
  private static DecoderService decoderService;


  @Override
  public void start(BundleContext context) throws Exception {
    // Assigned before anything else, so the lazy title bar lookup has a context even if it is
    // triggered while start is still running.
    Activator.context = context;
    super.start(context);

    // The plugin's own services are published before the other lookups, and building the provider
    // registry needs the DevicesRegistry service to be available at this point.
    registerServices(context);

    // Each service is fetched once here and kept in a static field, and every getter below returns
    // that same instance for the life of the bundle.
    ServiceReference<TaskManager> taskManagerRef =
      context.getServiceReference(TaskManager.class);
    taskManager = context.getService(taskManagerRef);

    ServiceReference<VideoManager> videoManagerRef =
      context.getServiceReference(VideoManager.class);

    videoManager = context.getService(videoManagerRef);


    ServiceReference<ProgressService> progressServiceRef =
      context.getServiceReference(ProgressService.class);

    progressService = context.getService(progressServiceRef);

    ServiceReference<DecoderService> decoderServiceRef =
      context.getServiceReference(DecoderService.class);

    decoderService = context.getService(decoderServiceRef);

    ServiceReference<SlotLayoutRegistry> slotLayoutRegistryRef =
      context.getServiceReference(SlotLayoutRegistry.class);

    slotLayoutRegistry = context.getService(slotLayoutRegistryRef);

    ServiceReference<AccessControlService> acRef =
      context.getServiceReference(AccessControlService.class);

    accessControlService = context.getService(acRef);

    ServiceReference<AudioService> audioServiceReference =
      context.getServiceReference(AudioService.class);

    audioService = context.getService(audioServiceReference);

    ServiceReference<BreadcrumbService> breadcrumbServiceRef = context
      .getServiceReference(BreadcrumbService.class);
    breadcrumbService = context.getService(breadcrumbServiceRef);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Null when start failed before registerServices ran, so disposal is skipped in that case.
    if (playbackProviderRegistry != null) {
      playbackProviderRegistry.dispose();
    }
    super.stop(context);
  }


  private void registerServices(BundleContext context) {
    // The same instance is registered with OSGi and returned by getPlaybackFactory, so in-bundle
    // and external callers share one factory.
    playbackFactory = new PlaybackFactoryImpl();
    context.registerService(PlaybackFactory.class, playbackFactory, null);

    ServiceReference<DevicesRegistry> ref = context
                                              .getServiceReference(DevicesRegistry.class);

    // The registry is built on top of the DevicesRegistry service and is published under its own
    // class so that other bundles can look it up.
    playbackProviderRegistry = new PlaybackProviderRegistry(context.getService(ref));
    context.registerService(PlaybackProviderRegistry.class, playbackProviderRegistry, null);
  }


  public static AudioService getAudioService() {
    return audioService;
  }


  /**
   * Returns the provider registry typed as DevicesRegistry, so callers only see it through that
   * interface.
   */
  public static DevicesRegistry getPlaybackProviderRegistry() {
    return playbackProviderRegistry;
  }


  public static TaskManager getTaskManager() {
    return taskManager;
  }


  public static VideoManager getVideoManager() {
    return videoManager;
  }


  public static PlaybackFactory getPlaybackFactory() {
    return playbackFactory;
  }


  public static ProgressService getProgressService() {
    return progressService;
  }


  public static DecoderService getDecoderService() {
    return decoderService;
  }

  public static SlotLayoutRegistry getSlotLayoutRegistry() {
    return slotLayoutRegistry;
  }


  public static AccessControlService getAccessControlService() {
    return accessControlService;
  }


  /**
   * The field stays null if a lookup yields nothing, so a later call tries the lookup again; once
   * it is set, the cached instance is always returned.
   */
  public static TitleBarContainer getTitleBarContainer() {
    if (titleBarContainer == null) {
      ServiceReference<TitleBarContainer> titleBarContainerRef = 
          context.getServiceReference(TitleBarContainer.class);
      titleBarContainer = context.getService(titleBarContainerRef);
    }

    return titleBarContainer;
  }


  public static BreadcrumbService getBreadcrumbService() {
    return breadcrumbService;
  }

}
