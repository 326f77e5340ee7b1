package ru.evvetro.cms.drivers.common.nadatel.protocol;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelSocketInputBuffer;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelByteBuffer;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRTPPacket;
import ru.evvetro.cms.drivers.protcols.rtsp.data.RTPPacketHeader;

public class NadatelRTPtoFrame {
	private static final Logger logger = LoggerFactory.getLogger(NadatelRTPtoFrame.class);
	
	private final MemoryPool videoPool = new MemoryPool(30);
	private final MemoryPool audioPool = new MemoryPool(2);
	/**
	 * Holds the NAL units being assembled, up to 60,000 bytes.
	 */
	private NadatelByteBuffer buffer = new NadatelByteBuffer(60 * 1000);
	/**
	 * A byte, so it wraps from 127 to -128; it restarts at 0 on each SPS.
	 */
	private byte seqNumber = 0;
	private VideoState videoState = VideoState.NO_FRAME;
	/**
	 * Milliseconds added to lastTimeStamp for the next video frame: 0 after each timestamp packet,
	 * then 30 more per frame.
	 */
	private int toAdd = 0;
	private final byte[] nalStart = {0, 0, 0, 1};
	
	private enum VideoState {
		NO_FRAME,
		SPS,
		PPS,
		I
	}
	
	public Frame readPacket(NadatelSocketInputBuffer sib) throws IOException, NadatelProtocolException {
		NadatelRTPPacket packet = new NadatelRTPPacket();
		packet.readHeader(sib);
		RTPPacketHeader h = packet.getRtpHeader();
		// Payload length without the RTP header. For example, 1012 with a 12-byte header leaves
		// 1000.
		int payloadLenWithoutHeader = packet.getPayloadLength() - h.getLength();
		Frame fr;
		switch (packet.getSecondByte()) {
		case 0://video
			fr = readVideoPayload(sib, packet, payloadLenWithoutHeader);
			if (fr != null) {
				// After a timestamp of 5000 ms, the frames are dated 5000, 5030, 5060 and so on,
				// until the next timestamp packet.
				fr.setDate(lastTimeStamp + toAdd);
				toAdd += 30;
			}
			return fr;
		case 1://timestamp
			byte[] payload = new byte[packet.getPayloadLength() - h.getLength()];
			packet.readPayload(sib, payload);
			// The whole seconds come from the header's SSRC field, counted from 1900. The
			// payload's first four bytes divided by 1000 are added as milliseconds.
			long msw = h.getSsrc();
			long lsw = payloadToInt(payload) / 1000;
			
			final long SECS_BETWEEN_1900_1970 = 0x83AA7E80l;
			long time = msw - SECS_BETWEEN_1900_1970;
			
			// Example: msw = 0x83AA7E80 + 2 gives time 2, so with a payload value of 250000 the
			// result is 2000 + 250 = 2250 ms.
			lastTimeStamp = time * 1000l + lsw;
			toAdd = 0;
			return null;
		case 2://sound
			AudioFrame audioFrame = new AudioFrame(audioPool.getMemoryChunk(payloadLenWithoutHeader), payloadLenWithoutHeader);
			packet.readPayload(sib, audioFrame.getData());
			audioFrame.setCodec("G711");
			return audioFrame;
		default:
			// Read so that the next packet starts at the right byte.
			byte[] rest = new byte[packet.getPayloadLength() - h.getLength()];
			packet.readPayload(sib, rest);
			return null;
		}
	}
	
	/**
	 * Reads the first four bytes big-endian; 00 00 03 E8 gives 1000. The payload must have at
	 * least four bytes.
	 */
	private int payloadToInt(byte[] payload) {
		int i = 0;
		int rslt = 0;
		for (i=0;i<4;i++) {
			rslt <<= 8;
			rslt |= payload[i] & 0xff;
		}
		return rslt;
	}
	
	private long lastTimeStamp = 0L;
	
	private Frame readVideoPayload(NadatelSocketInputBuffer sib, NadatelRTPPacket packet, int payloadLenWithoutHeader) throws IOException {
		// NAL unit type is the low five bits of the first payload byte.
		int nal_unit_type = sib.observe() & 0x1F;
		if (nal_unit_type == 28) {//FU-A fragment
			// Consumes the FU indicator; the next byte is the FU header, with 0x80 marking the
			// start and 0x40 the end fragment.
			sib.read();
			boolean isStartByte = (sib.observe() & 0x80) != 0;
			boolean isEndByte = (sib.observe() & 0x40) != 0;
			if (isStartByte) {
				// A start fragment opens a new NAL unit in buffer; nothing is returned until its
				// end fragment.
				buffer.putNalStart();
				buffer.readPacket(packet, sib, 0, 1);
				return null;
			} else if (isEndByte) {
				// The real NAL type is in the FU header's low five bits; an IDR unit (5) arriving
				// after the PPS moves the state to I.
				nal_unit_type = sib.observe() & 0x1F;
				sib.read();
				buffer.readPacket(packet, sib, 0, 2);
				if (nal_unit_type == 5 && videoState == VideoState.PPS) {
					VideoFrame frm = new VideoFrame(videoPool.getMemoryChunk(buffer.getUsed()), buffer.getUsed());
					buffer.pushInFrame(frm);
					frm.setCodec("H264");
					frm.setSequenceNumber(seqNumber++);
					videoState = VideoState.I;
					return frm;
				} else {
					// Any other end fragment is emitted as a frame from the buffered bytes,
					// whatever the state.
					VideoFrame frm = new VideoFrame(videoPool.getMemoryChunk(buffer.getUsed()), buffer.getUsed());
					buffer.pushInFrame(frm);
					frm.setCodec("H264");
					frm.setSequenceNumber(seqNumber++);
					return frm;
				}
			} else {
				// A middle fragment: the FU header is skipped and the rest is appended.
				sib.read();
				buffer.readPacket(packet, sib, 0, 2);
				return null;
			}
		}
		if (nal_unit_type == 7) {//SPS
			// The buffer is cleared so the key frame's data starts with the SPS.
			buffer.clean();
			buffer.putNalStart();
			buffer.readPacket(packet, sib, 0);
			videoState = VideoState.SPS;
			seqNumber = 0;
			return null;
		}
		
		// A PPS counts only right after an SPS.
		if (nal_unit_type == 8 && videoState == VideoState.SPS) {//PPS
			buffer.putNalStart();
			buffer.readPacket(packet, sib, 0);
			videoState = VideoState.PPS;
			return null;
		}
			
		// An unfragmented IDR completes SPS + PPS + IDR in one frame, each part with its own start
		// code.
		if (nal_unit_type == 5 && videoState == VideoState.PPS) {//I 1 packet
			buffer.putNalStart();
			buffer.readPacket(packet, sib, 0);
			VideoFrame frm = new VideoFrame(videoPool.getMemoryChunk(buffer.getUsed()), buffer.getUsed());
			buffer.pushInFrame(frm);
			frm.setCodec("H264");
			frm.setSequenceNumber(seqNumber++);
			videoState = VideoState.I;
			return frm;
		}
		if (videoState == VideoState.I) {//P
			// Copied straight into the frame after a start code, so a 1000-byte payload gives a
			// 1004-byte frame.
			VideoFrame frm = new VideoFrame(videoPool.getMemoryChunk(payloadLenWithoutHeader + 4), payloadLenWithoutHeader + 4);
			System.arraycopy(nalStart, 0, frm.getData(), 0, 4);
			packet.readPayload(sib, frm.getData(), 4);
			frm.setCodec("H264");
			frm.setSequenceNumber(seqNumber++);
			return frm;
		}
		return null;
	}
}
