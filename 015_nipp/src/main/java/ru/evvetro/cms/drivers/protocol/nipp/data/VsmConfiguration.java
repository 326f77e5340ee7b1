package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/**
 * VSM's configuration
 */
public final class VsmConfiguration extends ResponseData {

	/** maximum length of VSM name */
	public static final int MAX_NAME_LEN = 20;

	/** maximum length of domain name */
	public static final int MAX_DOMAIN_LEN = 36;

	/** number of cameras */
	public static final int N_CAMERAS = 6;

	/** VSM's ID */
	private long id; // unsigned int, VSM's ID

	/** VSM's name */
	private String name; // char, maximum 20 bytes, is NULL terminated string

	/** VSM's model */
	private long model; // unsigned int, VSM's model

	/** domain name */
	private String domain; // char, maximum 36 bytes, is NULL terminated string

	/** settings of 6 cameras */
	private CameraConfiguration[] cameraConfigurations;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getModel() {
		return model;
	}

	public String getDomain() {
		return domain;
	}

	public CameraConfiguration[] getCameraConfigurations() {
		return cameraConfigurations;
	}

	/**
	 * Returns 0 until unpackData has run; afterwards it is always N_CAMERAS.
	 */
	public int nCameraConfigurations() {
		return cameraConfigurations == null ? 0 : cameraConfigurations.length;
	}

	public CameraConfiguration getCameraConfiguration(int idx) {
		// Null before unpackData; afterwards an idx outside 0..N_CAMERAS-1 throws
		// ArrayIndexOutOfBoundsException.
		return cameraConfigurations == null ? null : cameraConfigurations[idx];
	}

	@Override
	public void unpackData(BinaryUnpacker u)
            throws BufferUnderflowException, BufferUnpackException {
		// The read order is the wire layout; the fixed-width name and domain buffers put the
		// camera entries at a fixed offset.
		id = u.unpackUnsignedInt();
		name = u.unpackCStringBuf(MAX_NAME_LEN);
		model = u.unpackUnsignedInt();
		domain = u.unpackCStringBuf(MAX_DOMAIN_LEN);
		// Exactly N_CAMERAS entries are read, and each call replaces the array from an earlier
		// call.
		cameraConfigurations = new CameraConfiguration[N_CAMERAS];
		for (int i = 0; i < N_CAMERAS; ++i) {
			cameraConfigurations[i] = new CameraConfiguration();
			cameraConfigurations[i].unpackData(u);
		}
	}

}
