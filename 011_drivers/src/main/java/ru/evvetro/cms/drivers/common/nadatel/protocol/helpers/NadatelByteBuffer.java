/*
 * Growable byte accumulator that assembles one video frame: putNalStart appends the four-byte 00
 * 00 00 01 start code, readPacket appends an RTP payload read from the socket buffer, and
 * pushInFrame copies everything collected into a VideoFrame and resets the fill count for the next
 * frame.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers;

import java.io.IOException;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelSocketInputBuffer;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRTPPacket;

public class NadatelByteBuffer {
	
	private byte[] buffer;
	
	/**
	 * Count of valid bytes at the front of buffer, which is also the next write position.
	 */
	private int used;
	
	
	public NadatelByteBuffer(int capacity){
		this.buffer = new byte[capacity];
	}
	
	public void putNalStart(){
		// When fewer than four bytes are free, grows by a fixed 10000 bytes, copying only the used
		// part.
		if(buffer.length - used < 4){
			byte[] tmp = new byte[buffer.length + 10000];
			System.arraycopy(buffer, 0, tmp, 0, used);
			this.buffer = tmp;
		}
		
		buffer[used++] = 0;
		buffer[used++] = 0;
		buffer[used++] = 0;
		buffer[used++] = 1;
	}
	
	public void readPacket(NadatelRTPPacket packet,NadatelSocketInputBuffer sib,int offset) throws IOException{
		this.readPacket(packet, sib, offset,0);
	}
	
	public int getUsed(){
		return used;
	}
	
	public void pushInFrame(VideoFrame frame){
		// The frame's data array must hold at least used bytes or arraycopy throws; this buffer is
		// kept for reuse.
		System.arraycopy(buffer, 0, frame.getData(), 0, used);
		used = 0;		
	}
	
	public void clean(){
		used = 0;
	}
	
	public void readPacket(NadatelRTPPacket packet,NadatelSocketInputBuffer sib,int offset, int skipped) throws IOException{
		int len = packet.getPayloadLength() - offset;
		int free = buffer.length - used; 
		// Grows to exactly used plus len, so each larger packet reallocates again.
		if(free < len){
			byte[] tmp = new byte[len + used];
			System.arraycopy(buffer, 0, tmp, 0, used);
			this.buffer = tmp;
		}
		
		// readPayload returns how many bytes it placed starting at index used, and that count
		// advances the fill position.
		used += packet.readPayload(sib, buffer, used , skipped);
	}
	
	public byte getFirstByte(){
		// Index 0 is not cleared by clean or pushInFrame, so with used at zero this returns a byte
		// left from earlier data.
		return buffer[0];
	}
}
