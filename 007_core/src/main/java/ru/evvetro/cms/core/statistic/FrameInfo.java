/*
 * Holds the timing record for one audio or video frame, plus its identity fields, and serializes
 * it as a fixed-order binary record. read() must consume fields in exactly the order write() emits
 * them. Stage timestamps are filled in by StatisticCollector as the frame moves through receive,
 * predecode, decode and output.
 */
package ru.evvetro.cms.core.statistic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FrameInfo {

	
	/**
	 * Set at output time from the device object's int hashCode, widened to long.
	 */
	public long deviceId;
	public int channel;
	public int sequence;
	public boolean isVideo;
	public int size;
	public String codec;
	public long frameTime;
	
	/**
	 * The stage timestamps come from System.nanoTime, so only differences between them are
	 * meaningful.
	 */
	public long receive;
	public long toDecodeQueue;
	public long predecode;
	public long decoded;
	public long output;
	
	/**
	 * The record is 71 bytes plus the codec's UTF-8 length, so a 4-byte codec gives 75 bytes.
	 * writeUTF throws NullPointerException if codec is null.
	 */
	public void write(OutputStream ous) throws IOException {
		
		DataOutputStream dataOutput = new DataOutputStream(ous);
		dataOutput.writeLong(deviceId);
		dataOutput.writeInt(channel);
		dataOutput.writeInt(sequence);
		dataOutput.writeInt(size);
		// Size is written before isVideo, not in field declaration order, and read() mirrors this
		// order.
		dataOutput.writeBoolean(isVideo);
		dataOutput.writeUTF(codec);
		dataOutput.writeLong(frameTime);
		dataOutput.writeLong(receive);
		dataOutput.writeLong(toDecodeQueue);
		dataOutput.writeLong(predecode);
		dataOutput.writeLong(decoded);
		dataOutput.writeLong(output);
	}
	
	public void read(InputStream ios)  throws IOException {
		DataInputStream dataInput = new DataInputStream(ios);
		deviceId = dataInput.readLong();
		channel = dataInput.readInt();
		sequence = dataInput.readInt();
		size = dataInput.readInt();
		isVideo = dataInput.readBoolean();
		codec = dataInput.readUTF();
		frameTime = dataInput.readLong();
		receive = dataInput.readLong();
		toDecodeQueue = dataInput.readLong();
		predecode = dataInput.readLong();
		decoded = dataInput.readLong();
		output = dataInput.readLong();
	}
	
	@Override
	public String toString() {
		return "FrameInfo [channel=" + channel + ", sequence=" + sequence
				+ ", isVideo=" + isVideo + ", size=" + size + ", codec="
				+ codec + ", frameTime=" + frameTime + ", receive=" + receive
				+ ", toDecodeQueue=" + toDecodeQueue + ", predecode="
				+ predecode + ", decoded=" + decoded + ", output=" + output
				+ "]";
	}
	
	
	
	
}
