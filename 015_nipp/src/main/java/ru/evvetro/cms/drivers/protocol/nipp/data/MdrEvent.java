/*
 * Has the same eight-byte layout, constructors and text form as Event, but adds setters for the
 * six non-reserved fields so an instance can be built up or changed after construction. DataIndex
 * embeds one and packs it between its own header fields and its file id. Any change to the byte
 * order here therefore shifts every later DataIndex field on the wire.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageData;

public final class MdrEvent extends MessageData {
	private byte diState;
	private byte cameraState;
	private byte doState;
	private byte motion;
	private byte diType;
	private byte cameraEnable;
	private byte reserved1;
	private byte reserved2;
	
	/**
	 * Value given to every non-reserved field of ALL_EVENTS.
	 */
	private static final byte ALL_CHANNELS = 0x01;
	
	/**
	 * All fields start at zero; DataIndex's default constructor uses this all-zero instance, and
	 * DataIndex.unpackData fills a fresh one.
	 */
	public MdrEvent() {
	
	}
	
	public MdrEvent(byte diState, byte cameraState, byte doState, byte motion, byte diType, byte cameraEnable) {
		this.diState = diState;
		this.cameraState = cameraState;
		this.doState = doState;
		this.motion = motion;
		this.diType = diType;
		this.cameraEnable = cameraEnable;
		this.reserved1 = 0x00;
		this.reserved2 = 0x00;
	}
	
	public byte getDiState() {
		return diState;
	}
	
	public byte getCameraState() {
		return cameraState;
	}
	
	public byte getDoState() {
		return doState;
	}
	
	public byte getMotion() {
		return motion;
	}
	
	public byte getDiType() {
		return diType;
	}
	
	public byte getCameraEnable() {
		return cameraEnable;
	}
	
	public byte getReserved1() {
		return reserved1;
	}
	
	public byte getReserved2() {
		return reserved2;
	}

	/**
	 * Writes eight bytes in fixed order; unpackData must read them in the same order, or
	 * DataIndex's later fields are misread.
	 */
	public void packData(BinaryPacker p) {
		p.packByte(diState);
		p.packByte(cameraState);
		p.packByte(doState);
		p.packByte(motion);
		p.packByte(diType);
		p.packByte(cameraEnable);
		p.packByte(reserved1);
		p.packByte(reserved2);
	}

	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException,
			BufferUnpackException {
		diState = u.unpackByte();
		cameraState = u.unpackByte();
		doState = u.unpackByte();
		motion = u.unpackByte();
		diType = u.unpackByte();
		cameraEnable = u.unpackByte();
		reserved1 = u.unpackByte();
		reserved2 = u.unpackByte();
	}
	
	/**
	 * Output matches Event.toString, including the "Event [" prefix, so log lines do not show
	 * which of the two types produced them. Only non-zero fields appear; e.g. motion 4 with all
	 * else zero gives "Event [motion=100]".
	 */
	public String toString() {
	    StringBuilder builder = new StringBuilder();
	    boolean contentStarted = false;
	    builder.append("Event [");
	    if (diState != 0) {
	    	builder.append("diState=").append(Integer.toBinaryString(diState));
	    	contentStarted = true;
	    }
	    if (cameraState != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("cameraState=").append(Integer.toBinaryString(cameraState));
	    	contentStarted = true;
	    }
	    if (doState != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("doState=").append(Integer.toBinaryString(doState));
	    	contentStarted = true;
	    }
	    if (motion != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("motion=").append(Integer.toBinaryString(motion));
	    	contentStarted = true;
	    }
	    if (diType != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("diType=").append(Integer.toBinaryString(diType));
	    	contentStarted = true;
	    }
	    if (cameraEnable != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("cameraEnable=").append(Integer.toBinaryString(cameraEnable));
	    	contentStarted = true;
	    }
	    if (reserved1 != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("reserved1=").append(reserved1);
	    	contentStarted = true;
	    }
	    if (reserved2 != 0) {
	    	if (contentStarted)
	    		builder.append(", ");
	    	builder.append("reserved2=").append(reserved2);
	    	contentStarted = true;
	    }
	    builder.append("]");
	    return builder.toString();
	}
	
	/**
	 * Each named field is 1 and both reserved bytes are 0.
	 */
	public final static MdrEvent ALL_EVENTS = new MdrEvent(
			ALL_CHANNELS, ALL_CHANNELS, ALL_CHANNELS, ALL_CHANNELS, ALL_CHANNELS, ALL_CHANNELS);

	/**
	 * The setters cover only the six named fields; the reserved bytes change only through
	 * unpackData.
	 */
	public void setDiState(byte diState) {
		this.diState = diState;
	}

	public void setCameraState(byte cameraState) {
		this.cameraState = cameraState;
	}

	public void setDoState(byte doState) {
		this.doState = doState;
	}

	public void setMotion(byte motion) {
		this.motion = motion;
	}

	public void setDiType(byte diType) {
		this.diType = diType;
	}

	public void setCameraEnable(byte cameraEnable) {
		this.cameraEnable = cameraEnable;
	}
	
}
