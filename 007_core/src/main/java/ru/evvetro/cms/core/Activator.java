/*
 * On OSGi bundle start, stores the BundleContext, reloads logback from the bundle's logback.xml,
 * creates one instance of each core service and registers each with the context under its
 * interface name. It then subscribes the preset registry to the device registry. Static getters
 * hand the same instances to code in this bundle, and getImageData loads icons from the bundle's
 * /icons folder. Everything here reads static fields set in start, so start must run first. stop
 * only clears the context.
 */
package ru.evvetro.cms.core;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.services.ConfigurationProfileRegistry;
import ru.evvetro.cms.core.services.DeviceMapService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.core.services.FavoritesService;
import ru.evvetro.cms.core.services.PresetRegistry;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.core.services.VideoManager;
import ru.evvetro.cms.core.services.ac.OperationService;
import ru.evvetro.cms.core.services.ac.UserPermissionService;
import ru.evvetro.cms.core.services.ac.UserService;
import ru.evvetro.cms.core.services.impl.ConfigurationProfileRegistryImpl;
import ru.evvetro.cms.core.services.impl.DeviceMapServiceImpl;
import ru.evvetro.cms.core.services.impl.DevicesRegistryImpl;
import ru.evvetro.cms.core.services.impl.DriversRegistryImpl;
import ru.evvetro.cms.core.services.impl.FavoritesServiceImpl;
import ru.evvetro.cms.core.services.impl.OperationServiceImpl;
import ru.evvetro.cms.core.services.impl.PresetRegistryImpl;
import ru.evvetro.cms.core.services.impl.SlotLayoutRegistryImpl;
import ru.evvetro.cms.core.services.impl.UserPermissionServiceImpl;
import ru.evvetro.cms.core.services.impl.UserServiceImpl;
import ru.evvetro.cms.core.services.videomanagerImpl.VideoManagerImpl;

public class Activator implements BundleActivator {
  private static Logger logger = LoggerFactory.getLogger(Activator.class);
  /**
   * Set in start and cleared in stop; getImageData dereferences it, so that method works only
   * between the two calls.
   */
  private static BundleContext context;
  private static DriversRegistry driversRegistry;
  private static VideoManager videoManager;
  private static DevicesRegistry devicesRegistry;
  private static PresetRegistry presetRegistry;

  private final static String bundleId = "ru.evvetro.cms.core";
  private final static String logConfigPath = "logback.xml";

  private static SlotLayoutRegistry slotLayoutRegistry;
  private static ConfigurationProfileRegistry configurationProfileRegistry = null;

  private static DeviceMapService mapService;
  /**
   * Unlike the other services this field is per instance and has no getter, so it is reachable
   * only through the OSGi service registry.
   */
  private FavoritesService favoritesService;

  /**
   * Package-private, so only classes in this package reach the raw context.
   */
  static BundleContext getContext() {
    return context;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext bundleContext) throws Exception {
    // Must be assigned before registerServices, which registers everything through getContext().
    context = bundleContext;

    // Logging is configured before any service is constructed, so logging done during construction
    // already follows the bundle's logback.xml.
    configureLogger();

    registerServices();
    // Runs after registration because it needs both the device and preset registry instances to
    // exist.
    initializeServices();
  }

  private void configureLogger() {
    // assume SLF4J is bound to logback in the current environment
    LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();

    // Configure logback
    JoranConfigurator configurator = new JoranConfigurator();
    configurator.setContext(lc);
    // Clears the existing logback configuration so that only the settings loaded from logback.xml
    // apply.
    lc.reset();
    InputStream ios = null;
    try {
      // The path is relative to this bundle's root; only JoranException and IOException are caught
      // below, so any other failure propagates out of start.
      ios = Platform.getBundle(bundleId).getResource(logConfigPath).openStream();
      configurator.doConfigure(ios);
    }
    catch (JoranException e) {
      logger.error("Error", e);
    }
    catch (IOException e) {
      logger.error("Error", e);
    }
    finally {
      // Closes the stream whether or not parsing succeeded; a close failure is only logged.
      try {
        if (ios != null) {
          ios.close();
        }
      } catch (IOException e) {
        logger.error("Error", e);
      }
    }
    logger.trace("Loggers initialized");
  }

  private void registerServices() throws ParserConfigurationException, ClassNotFoundException, SQLException {
    videoManager = new VideoManagerImpl();
    driversRegistry = new DriversRegistryImpl();
    slotLayoutRegistry = new SlotLayoutRegistryImpl();
    devicesRegistry = new DevicesRegistryImpl();
    presetRegistry = new PresetRegistryImpl();
    // FavoritesServiceImpl receives the device registry, so devicesRegistry must be created on an
    // earlier line than this one.
    favoritesService = new FavoritesServiceImpl(getDevicesRegistry());
    configurationProfileRegistry = new ConfigurationProfileRegistryImpl();
    mapService = new DeviceMapServiceImpl();
    // These three services are kept only as locals, so other code obtains them solely from the
    // service registry.
    UserService userService = new UserServiceImpl();
    UserPermissionService permissionService = new UserPermissionServiceImpl();
    OperationService operationService = new OperationServiceImpl();

    // Each service is published under its interface's fully qualified name with no service
    // properties.
    getContext().registerService(DevicesRegistry.class.getName(), devicesRegistry, null);
    getContext().registerService(VideoManager.class.getName(), videoManager, null);
    getContext().registerService(DriversRegistry.class.getName(), driversRegistry, null);
    getContext().registerService(SlotLayoutRegistry.class.getName(), slotLayoutRegistry, null);
    getContext().registerService(PresetRegistry.class.getName(), presetRegistry, null);
    getContext().registerService(ConfigurationProfileRegistry.class.getName(), configurationProfileRegistry, null);
    getContext().registerService(DeviceMapService.class.getName(), mapService, null);
    getContext().registerService(FavoritesService.class.getName(), favoritesService, null);
    getContext().registerService(UserService.class.getName(), userService, null);
    getContext().registerService(UserPermissionService.class.getName(), permissionService, null);
    getContext().registerService(OperationService.class.getName(), operationService, null);
  }

  private void initializeServices() {
    // The cast holds because registerServices always assigns a PresetRegistryImpl, so the preset
    // registry receives the device registry's listener notifications.
    devicesRegistry.addListener((PresetRegistryImpl) presetRegistry);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    // Only the context is cleared; the static service fields keep their instances, so the getters
    // still return them after stop.
    context = null;
  }

  public static VideoManager getVideoManager() {
    return videoManager;
  }

  public static DriversRegistry getDriversRegistry() {
    return driversRegistry;
  }

  public static SlotLayoutRegistry getSlotLayoutRegistry() {
    return slotLayoutRegistry;
  }

  public static DevicesRegistry getDevicesRegistry() {
    return devicesRegistry;
  }

  public static ConfigurationProfileRegistry getConfigurationProfileRegistry() {
    return configurationProfileRegistry;
  }

  /**
   * Resolves path under /icons/ in this bundle and returns the first image that ImageLoader
   * decodes from the stream, for example the first frame of an animated GIF. On an IOException the
   * error is logged and null is returned.
   */
  public static ImageData getImageData(String path){

    URL imgPath = context.getBundle().getEntry("/icons/"+path);
    ImageLoader imgLoader = new ImageLoader();
    try {
      return imgLoader.load(imgPath.openStream())[0];
    } catch (IOException e) {
      logger.error("Can't load image "+imgPath.getPath(), e);
    }
    return null;
  }
}
