/*
 * Holds the bundle context and static handles to platform services, which the live view code reads
 * through static getters. On start it fetches the task manager, decoder, progress, device map,
 * access control and breadcrumb services. It also builds a LiveChannelsProviderRegistry over the
 * devices registry and publishes it as an OSGi service. The title bar, slot layout, preset and
 * audio services are looked up on first request and then cached. Every getter depends on start
 * having run.
 */
package ru.evvetro.cms.liveview;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.audio.AudioService;
import ru.evvetro.cms.core.services.DeviceMapService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.PresetRegistry;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.decoder.interfaces.DecoderService;
import ru.evvetro.cms.liveview.proxy.LiveChannelsProviderRegistry;
import ru.evvetro.cms.rcp.services.TaskManager;
import ru.evvetro.cms.rcp.title.TitleBarContainer;
import ru.evvetro.cms.ui.services.BreadcrumbService;
import ru.evvetro.cms.ui.services.ProgressService;

public class Activator extends AbstractUIPlugin {

	/**
	 * Set in start and nulled in stop. The lazy getters dereference it, so they work only between
	 * start and stop unless their service is already cached.
	 */
	private static BundleContext context;
	
	// The plug-in ID
	public static final String PLUGIN_ID = "ru.evvetro.cms.liveview";

	static BundleContext getContext() {
		return context;
	}
	
	private static TaskManager taskManager;
	private static DecoderService decoderService;
	private static TitleBarContainer titleBarContainer;
	private static SlotLayoutRegistry slotLayoutRegistry;
	private static PresetRegistry presetRegistry;
	private static DeviceMapService mapService;
	private static ProgressService progressService;
	private static AudioService audioService;
	private static LiveChannelsProviderRegistry liveChannelsProviderRegistry;
	private static AccessControlService accessControlService;
	private static BreadcrumbService breadcrumbService;
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// Must be set first, because every lookup below reads the static field rather than the
		// parameter.
		Activator.context = bundleContext;
		ServiceReference<TaskManager> taskManagerRef= context.getServiceReference(TaskManager.class);
		taskManager = context.getService(taskManagerRef);
		

		// services
		ServiceReference<DecoderService> decoderServiceRef = context.getServiceReference(DecoderService.class);
		decoderService = context.getService(decoderServiceRef);

		ServiceReference<ProgressService> progressServiceRef = context.getServiceReference(ProgressService.class);
		progressService = context.getService(progressServiceRef);

		ServiceReference<DeviceMapService> mapServiceRef = context.getServiceReference(DeviceMapService.class);
		mapService = context.getService(mapServiceRef);
		
		// The devices registry is kept only as a local, since it is needed just to build the live
		// channels registry.
		ServiceReference<DevicesRegistry> deviceRegisterRef = context.getServiceReference(DevicesRegistry.class);
		DevicesRegistry devicesRegistry = context.getService(deviceRegisterRef);

		liveChannelsProviderRegistry = new LiveChannelsProviderRegistry(devicesRegistry);
		
		// Runs after the registry is constructed because registerServices publishes whatever the
		// static field holds.
		registerServices(bundleContext);
				
		ServiceReference<AccessControlService> acRef= context.getServiceReference(AccessControlService.class);
		accessControlService = context.getService(acRef);
		
		ServiceReference<BreadcrumbService> breadcrumbServiceRef = context.getServiceReference(BreadcrumbService.class);
		breadcrumbService = context.getService(breadcrumbServiceRef);
	}
	
	private void registerServices(BundleContext bundleContext) {
		bundleContext.registerService(LiveChannelsProviderRegistry.class, liveChannelsProviderRegistry, null);
	}
	
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Only the context is cleared; the other static handles keep their values. The registry is
		// disposed only if start got far enough to create it.
		Activator.context = null;
		if (liveChannelsProviderRegistry != null)
			liveChannelsProviderRegistry.dispose();
	}

	public static TaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Returns the live channels registry under its DevicesRegistry type, so callers see it as a
	 * devices registry.
	 */
	public static DevicesRegistry getLiveProviderRegistry() {
		return liveChannelsProviderRegistry;
	}
	
	public static TitleBarContainer getTitleBarContainer() {
		// Looked up once and cached. Calls after the first lookup return the same object without
		// asking the context again.
		if (titleBarContainer == null) {
			ServiceReference<TitleBarContainer> titleBarContainerRef = context.getServiceReference(TitleBarContainer.class);
			titleBarContainer = context.getService(titleBarContainerRef);
		}
		return titleBarContainer;
	}
	
	public static ProgressService getProgressService() {
		return progressService;
	}

	public static SlotLayoutRegistry getSlotLayoutRegistry() {
		// Same look-up-once caching as the title bar container.
		if (slotLayoutRegistry == null) {
			ServiceReference<SlotLayoutRegistry> ref = context.getServiceReference(SlotLayoutRegistry.class);
			slotLayoutRegistry = context.getService(ref);
		}
		return slotLayoutRegistry;
	}

	public static PresetRegistry getPresetRegistry() {
		// Same look-up-once caching as the title bar container.
		if (presetRegistry == null) {
			ServiceReference<PresetRegistry> ref = context.getServiceReference(PresetRegistry.class);
			presetRegistry = context.getService(ref);
		}
		return presetRegistry;
	}

	
	public static DeviceMapService getMapService() {
		return mapService;
	}
	
	public static AudioService getAudioService() {
		// Same look-up-once caching as the title bar container.
		if (audioService == null) {
			ServiceReference<AudioService> ref = context.getServiceReference(AudioService.class);
			audioService = context.getService(ref);
		}
		return audioService;
	}
	
	public static DecoderService getDecoderService() {
		return decoderService;
	}
	
	public static AccessControlService getAccessControlService() {
		return accessControlService;
	}
	
	public static BreadcrumbService getBreadcrumbService() {
		return breadcrumbService;
	}

}
