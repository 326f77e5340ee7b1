/*
 * Base for pages that edit one video stream of a camera, chosen by a port number fixed at
 * construction. Reads and writes go through getStreamConfig and setStreamConfig, which map port 0
 * to the primary stream and port 1 to the second stream. Any other port logs a warning, reads null
 * and writes nothing. Replacing the configuration refreshes the page at once.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;

public abstract class AbstractStreamPage extends CommonPreferencePage {

	private static Logger logger = LoggerFactory.getLogger(AbstractStreamPage.class);

	protected StreamConfiguration streamConfiguration;

	/**
	 * Set once per page: 0 selects the primary stream and 1 the second stream.
	 */
	protected final int portId;

	public AbstractStreamPage(final Composite parent, final int style, final CommonConfiguration configuration, final int portId) {
		super(parent, style, configuration);

		this.portId = portId;
	}

	/**
	 * Uses the field when a subclass has set it; otherwise it looks the stream up by port, so it
	 * can return null for an unknown port.
	 */
	public StreamConfiguration getStreamConfiguration() {
		if (streamConfiguration != null) {
			return streamConfiguration;
		}
		return getStreamConfig();
	}

	@Override
	public void setConfiguration(final DeviceConfiguration configuration) {
		super.setConfiguration(configuration);
		updateContent();
	}

	protected StreamConfiguration getStreamConfig() {
		switch (portId) {
		case 0:
			return getConfiguration().getPrimaryStream();

		case 1:
			return getConfiguration().getSecondStream();

		default:
			logger.warn("Trying to get does not exist configuration stream. portId: {}.", portId);
			return null;
		}
	}

	protected void setStreamConfig(final StreamConfiguration configuration) {
		switch (portId) {
		case 0:
			getConfiguration().setPrimaryStream(configuration);
			break;

		case 1:
			getConfiguration().setSecondStream(configuration);
			break;

		default:
			logger.warn("An attempt to set the configuration of does not exist stream. portId: {}.", portId);
			break;
		}
	}
}
