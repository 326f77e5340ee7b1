/*
 * Base for camera pages that show stream settings and motion detection. Each refresh runs in a
 * fixed order: the motion settings are read from the device configuration into a field, the
 * subclass fillContents hook fills its widgets from that field, and then the base refresh runs.
 * Setting a new configuration runs that refresh at once.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;

public abstract class AbstractCameraAndMotionPage extends CommonPreferencePage {

	protected static String PRIMARY_STREAM_FRAME_RATE = "PRIMARY_STREAM_FRAME_RATE";
	protected static String PRIMARY_STREAM_IMAGE_SIZE = "PRIMARY_STREAM_IMAGE_SIZE";
	protected static String PRIMARY_STREAM_ENCODING_STANDARD = "PRIMARY_STREAM_ENCODING_STANDARD";

	protected static String SECONDARY_STREAM_FRAME_RATE = "SECONDARY_STREAM_FRAME_RATE";
	protected static String SECONDARY_STREAM_IMAGE_SIZE = "SECONDARY_STREAM_IMAGE_SIZE";
	protected static String SECONDARY_STREAM_ENCODING_STANDARD = "SECONDARY_STREAM_ENCODING_STANDARD";

	protected static String M_JPEG = "M-JPEG";
	protected static String H_264 = "H.264";

	protected VmdConfiguration vmdConfiguration;

	public AbstractCameraAndMotionPage(final Composite parent, final int style, final CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	/**
	 * Subclasses fill their widgets here; updateContent calls it only after vmdConfiguration is
	 * set, so it may read that field.
	 */
	abstract protected void fillContents();

	@Override
	public void updateContent() {

		vmdConfiguration = getConfiguration().getVmdConfiguration();

		fillContents();

		super.updateContent();
	}

	/**
	 * Returns the settings cached by the last refresh, or reads them from the configuration if no
	 * refresh has run yet.
	 */
	public VmdConfiguration getVmdConfiguration() {
		if (vmdConfiguration != null) {
			return vmdConfiguration;
		}
		return getConfiguration().getVmdConfiguration();
	}

	@Override
	public void setConfiguration(DeviceConfiguration configuration) {
		super.setConfiguration(configuration);
		updateContent();
	}
}
