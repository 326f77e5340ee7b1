/*
 * Holds a position in recorded media and converts it to and from a binary layout. The position is
 * made of an id, a camera, a media type, a direction, an embedded MdrEvent, a file id and an
 * offset. packData and unpackData write and read the fields in the same order, so they must be
 * changed together. withDirectionForward and getNext return new instances rather than changing
 * this one; getNext derives the next position from a MediaLink.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.Camera;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageData;

public final class DataIndex extends MessageData {
	private int vsmId;
	private Camera camera;
	private int mediaType;
	private boolean directionForward;
	private MdrEvent event;
	private long fileId;
	private long offset;

	public DataIndex() {
		// Default index: numeric fields zero, camera id 0, forward direction and an MdrEvent whose
		// fields are all zero.
		this(0, Camera.fromCameraId(0), 0, true, new MdrEvent(), 0, 0);
	}

	public DataIndex(int vsmId, Camera camera, int mediaType, boolean directionForward, MdrEvent event, long fileId, long offset) {
		// These checks confirm that vsmId fits the short and the camera id fits the byte written
		// by packData. They run only with assertions enabled.
		assert vsmId <= 0x7FFF;
		assert camera.getCameraId() <= 0x7F;
		assert event != null;

		this.vsmId = vsmId;
		this.camera = camera;
		this.mediaType = mediaType;
		this.directionForward = directionForward;
		this.event = event;
		this.fileId = fileId;
		this.offset = offset;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataIndex [vsmId=").append(vsmId).append(", cameraId=").append(camera.getCameraId())
				.append(", mediaType=").append(mediaType).append(", directionForward=").append(directionForward)
				.append(", event=").append(event).append(", fileId=").append(fileId).append(", offset=").append(offset)
				.append("]");
		return builder.toString();
	}

	public int getVsmId() {
		return vsmId;
	}

	public Camera getCamera() {
		return camera;
	}

	public int getMediaType() {
		return mediaType;
	}

	public boolean isDirectionForward() {
		return directionForward;
	}

	public MdrEvent getEvent() {
		return event;
	}
	
	public long getFileId() {
		return fileId;
	}
	
	public long getOffset() {
		return offset;
	}

	public void packData(BinaryPacker p) {
		p.packShort((short) vsmId);
		p.packByte((byte) camera.getCameraId());
		p.packByte((byte) mediaType);
		// Direction is inverted on the wire: forward is written as 0 and backward as 1.
		p.packInt(directionForward ? 0 : 1);
		event.packData(p);
		// fileId and offset are longs but written as unsigned ints, so only values that fit 32
		// bits survive.
		p.packUnsignedInt(fileId);
		p.packUnsignedInt(offset);
	}

	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		vsmId = u.unpackShort();
		camera = Camera.fromCameraId(u.unpackByte());
		mediaType = u.unpackByte();
		// A wire value of 0 means forward, and any non-zero value is read as backward.
		directionForward = (u.unpackInt() == 0);
		// A new MdrEvent is filled rather than the current one, so an event passed in through the
		// constructor is left unchanged.
		event = new MdrEvent();
		event.unpackData(u);
		fileId = u.unpackUnsignedInt();
		offset = u.unpackUnsignedInt();
	}
	
	public DataIndex withDirectionForward(boolean directionForward) {
		return new DataIndex(vsmId, camera, mediaType, directionForward, event, fileId, offset);
	}
	
	/**
	 * Keeps vsmId, direction and event, and takes camera, media type and offset from the link.
	 * Returns null when the link has no more results.
	 */
	public DataIndex getNext(MediaLink link) {
		if (link.hasMoreResults()) {
			// The drive goes in the top byte and the link's file id in the lower bits; e.g. drive
			// 2 and file 5 give 0x02000005.
			int newFileId = (link.getDrive() << 24) | link.getFileId();
			return new DataIndex(vsmId, link.getCamera(), link.getMediaType(), directionForward, event,
					newFileId, link.getOffset());
		} else {
			return null;
		}
	}
}
