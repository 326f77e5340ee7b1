/*
 * Builds an SWT settings tree of pages for a camera and converts between those pages and a
 * CommonConfiguration. The constructor lays out PTZ, then the camera-and-motion branch, then
 * DI/DO, and a subclass supplies the camera-and-motion page itself. getConfiguration gathers a new
 * configuration from all six pages, and setConfiguration pushes one configuration into all six.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.AbstractCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.AbstractStreamPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.DioPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.MotionDetectionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.PTZModePage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.StreamPage;

public abstract class CommonConfigurationGUI extends BaseConfigurableGUI {
	
	/**
	 * Tree labels passed to createSubItem.
	 */
	protected static String PTZ_MODE = "PTZ_MODE"; 
	protected static String CAMERA_AND_MOTION = "CAMERA_AND_MOTION";
	protected static String DI_DO = "DI/DO";
	protected static String MOTION_DETECTION = "MOTION_DETECTION"; 	
	protected static String PRIMARY_STREAM = "PRIMARY_STREAM";
	protected static String SECONDARY_STREAM = "SECONDARY_STREAM";
	
	protected PTZModePage ptzModePage = null;
	protected DioPage dioPage = null;
	protected AbstractCameraAndMotionPage cameraAndMotionRootPage = null;
	protected MotionDetectionPage motionDetectionPage  = null;
	protected AbstractStreamPage primaryStreamPage = null;
	protected AbstractStreamPage secondaryStreamPage = null;

	protected CommonConfiguration configuration = null;
	
	public CommonConfigurationGUI(Composite parent, CommonConfiguration configuration) {
		super(parent);
		this.configuration = configuration;
		// createContent runs inside the constructor, so subclass overrides it reaches, such as
		// createCameraAndMotion, run before the subclass's own field initializers; configuration
		// is assigned first because the page constructors receive it.
		createContent(parent);
	}
	
	protected void createContent(Composite parent) {
		setLayout(new FillLayout());
		
		Composite cmpRoot = createSubItem(this, "", null);
		
		createPTZMode(cmpRoot);
		
		Composite cmpCameraAndMotion = createSubItem(cmpRoot, CAMERA_AND_MOTION, null);
		createCameraAndMotionRoot(cmpCameraAndMotion);

		
		createDiDo(cmpRoot);
		
		// Called last, after every page has been added.
		updateInitialPage(cmpRoot);
	}
	
	protected void createPTZMode(Composite parent) {
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		ptzModePage = new PTZModePage(cmpPTZMode, 0, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
	}
	
	protected void createCameraAndMotionRoot(Composite parent) {
		Composite root = createSubItem(parent, "", null);
		
		// Subclass hook; getConfiguration and setConfiguration dereference
		// cameraAndMotionRootPage, which this class never assigns, so the override must set it
		// before either is called.
		createCameraAndMotion(root);
		
		createMotionDetectionPage(root);
		
		createStreams(root);
	}

	protected abstract void createCameraAndMotion(Composite parent);

	protected void createMotionDetectionPage(Composite parent) {
		Composite cmpMotionDetection = createSubItem(parent, MOTION_DETECTION, null);
		motionDetectionPage = new MotionDetectionPage(cmpMotionDetection, 0, configuration);
		motionDetectionPage.setLayout(new FillLayout());
		addPage(motionDetectionPage);
	}
	
	protected void createStreams(Composite parent) {
		// Primary stream
		Composite cmpPrimaryStream = createSubItem(parent, PRIMARY_STREAM, null);
		// Both stream pages receive the same configuration; the last argument, 0 here and 1 for
		// the secondary page, is what separates them.
		primaryStreamPage = new StreamPage(cmpPrimaryStream, 0, configuration, 0);
		primaryStreamPage.setLayout(new FillLayout());
		addPage(primaryStreamPage);

		// Secondary stream
		Composite cmpSecondaryStream = createSubItem(parent, SECONDARY_STREAM, null);
		secondaryStreamPage = new StreamPage(cmpSecondaryStream, 0, configuration, 1);
		secondaryStreamPage.setLayout(new FillLayout());
		addPage(secondaryStreamPage);
	}

	protected void createDiDo(Composite parent) {
		Composite cmpDio = createSubItem(parent, DI_DO, null);
		dioPage = new DioPage(cmpDio, 0, configuration);
		dioPage.setLayout(new FillLayout());
		addPage(dioPage);
	}
	
	public DeviceConfiguration getConfiguration() {
		// The local shadows the field: the result is a new object filled from the pages' current
		// state, not the configuration passed to the constructor.
		CommonConfiguration configuration = new CommonConfigurationImpl();
		// Every page must exist here; a page left null by an overriding create method makes this
		// throw NullPointerException.
		configuration.setDioConfiguration(dioPage.getDioConfiguration());
		configuration.setPtzConfiguration(ptzModePage.getPtzConfiguration());
		configuration.setMotionDetectionConfiguration(motionDetectionPage.getMotionDetectionConfiguration());
		configuration.setVmdConfiguration(cameraAndMotionRootPage.getVmdConfiguration());
		configuration.setPrimaryStream(primaryStreamPage.getStreamConfiguration());
		configuration.setSecondStream(secondaryStreamPage.getStreamConfiguration());
		return configuration;
	}
	
	public void setConfiguration(DeviceConfiguration configuration) {
		// Every page receives the same object; the configuration field keeps the value given to
		// the constructor.
		ptzModePage.setConfiguration(configuration);
		dioPage.setConfiguration(configuration);
		cameraAndMotionRootPage.setConfiguration(configuration);
		motionDetectionPage.setConfiguration(configuration);
		primaryStreamPage.setConfiguration(configuration);
		secondaryStreamPage.setConfiguration(configuration);
	}
}
