/*
 * Reads one RTP packet from a NadatelSocketInputBuffer in two steps: readHeader takes a 4-byte
 * prefix and the RTP header, then a readPayload variant reads the body into the caller's array.
 * The prefix must start with 0x24 and carries a big-endian 16-bit length in its last two bytes.
 * That length includes the RTP header, so the body read is that length minus the RTP header
 * length. readHeader must come first, because every other method relies on preheader or rtpHeader.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.message;

import java.io.EOFException;
import java.io.IOException;

import org.apache.http.impl.io.IdentityInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelSocketInputBuffer;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.protcols.rtsp.data.RTPPacketHeader;

public class NadatelRTPPacket {
	
	private static Logger logger = LoggerFactory.getLogger(NadatelRTPPacket.class);
	
	private byte[] preheader;
	
	private RTPPacketHeader rtpHeader;
	
	public void readHeader(NadatelSocketInputBuffer sib) throws IOException, NadatelProtocolException{
		preheader = new byte[4];
		readFully(sib, preheader);
		// Any other first byte means the stream is out of step; the four bytes are logged as hex
		// and char before the throw.
		if(preheader[0] != 0x24){

			for(int i = 0;i < 4;i ++){
				logger.info(String.format("0x%02X %c\n", preheader[i],(char)preheader[i]));
			}
			
			throw new NadatelProtocolException("First byte of nadatel rtp packet not equal 0x24 ");
		}
		
		rtpHeader = new RTPPacketHeader();
		// IdentityInputStream adapts the buffer to an InputStream so that RTPPacketHeader can read
		// from it.
		rtpHeader.read(new IdentityInputStream(sib));
		
	}
	
	public int readPayload(NadatelSocketInputBuffer sib, byte[] arr) throws IOException{
		return readFully(sib, arr, 0, getPayloadLength() - rtpHeader.getLength());
	}
	
	public int readPayload(NadatelSocketInputBuffer sib, byte[] arr,int offset) throws IOException{
		return readFully(sib, arr, offset, getPayloadLength() - rtpHeader.getLength());
	}
	
	public int readPayload(NadatelSocketInputBuffer sib, byte[] arr,int offset, int skipped) throws IOException{
		// Also subtracts skipped from the body length: a payload length of 1500, a 12-byte RTP
		// header and 2 skipped give 1486 bytes read.
		return readFully(sib, arr, offset, getPayloadLength() - rtpHeader.getLength() - skipped);
	}
	
	public byte getFirstByte(){
		return preheader[0];
	}
	
	public byte getSecondByte(){
		return preheader[1];
	}
	
	public int getPayloadLength(){
		// Big-endian, unlike NadatelInputStream: bytes 0x05 0xDC give 1500.
		return (preheader[3] & 0xFF) | ((preheader[2] & 0xFF) << 8);
	}
	
	private void readFully(NadatelSocketInputBuffer sib,byte[] body) throws IOException{
		readFully(sib, body , 0, body.length);
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked; end of stream throws EOFException,
	 * otherwise the count read is returned.
	 */
	private int readFully(NadatelSocketInputBuffer sib,byte[] body,int offset,int length) throws IOException{
		int toRead = length;
		int readed = 0;
		while (readed < toRead) {
			int r = sib.read(body, offset + readed, toRead - readed);
			if (r == -1)
				throw new EOFException();
			readed += r;
		}
		return readed;
	}
	
	public RTPPacketHeader getRtpHeader(){
		return rtpHeader;
	}
	
	
}
