/*
 * Turns the bodies of a JES stream into audio and video frames, taking each frame's memory from
 * one of two pools and linking it to the frame returned before it. readBody decodes one body from
 * its length and parsed JesHeader; audio and most video bodies start with 4 bytes that are
 * skipped, while MJPEG frames are prefixed with JPEG header bytes held in the JesHeader. Video
 * frames also get DI, DO and motion events read from the header's bit masks at this client's port.
 * releaseResources frees both pools and breaks the frame chain.
 */
package ru.evvetro.cms.drivers.common.jescamera.protocolImpl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.data.events.live.DI;
import ru.evvetro.cms.core.data.events.live.DO;
import ru.evvetro.cms.core.data.events.live.Motion;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.protocols.jes.JesHeader;
import ru.evvetro.cms.protocols.jes.JesStreamClient;
import ru.evvetro.cms.protocols.jes.MediaType;

public class FrameStreamClient extends JesStreamClient<Frame> {
	
	private MemoryPool videoFramePool;
	private MemoryPool audioFramePool;
	/**
	 * Reused by extractEvents, which clears and refills this one list for each video frame.
	 */
	private List<LiveEvent> events = new ArrayList<LiveEvent>(5);
	private HttpGet request;
	/**
	 * Most recent frame returned, set as the previous frame of the next one; cleared by
	 * releaseResources.
	 */
	private Frame lastFrame = null;

	public FrameStreamClient(final int portId, InputStream ios, String boundary, MemoryPool videoFramePool, MemoryPool audioFramePool) {
		super(ios, boundary, portId);
		this.videoFramePool = videoFramePool;
		this.audioFramePool = audioFramePool;
	}
	
	public FrameStreamClient(MemoryPool videoFramePool, MemoryPool audioFramePool) {
		this.videoFramePool = videoFramePool;
		this.audioFramePool = audioFramePool;
	}
	
	@Override
	protected Frame readBody(DataInputStream ios, int length, JesHeader jesHeader) throws ClientProtocolException, IOException {
		final MediaType type = jesHeader.getMediaType();
		if(type == MediaType.UNKNOWN) 
			throw new ClientProtocolException("unknown media type received: " + String.format("0x%02X", jesHeader.getStart()));
		if(type.isAudio()) {
			if(length < 4)
				throw new ClientProtocolException("invalid frame length received: " + length);
			AudioFrame frame;
			// Pool allocation is guarded by the pool object's own monitor.
			synchronized(audioFramePool) {
				frame= new AudioFrame(audioFramePool.getMemoryChunk(length - 4), length - 4);
			}
			ios.skip(4);
			ios.readFully(frame.getData(), 0, length - 4);
			// G711 frame timestamps get a fixed correction
			if(type == MediaType.G711) {
				// Milliseconds are GMT seconds times 1000 plus ticks of 10 ms, e.g. gmt 100 and
				// tick 5 give 100050; G711 frames are dated 512 ms earlier, giving 99538.
				frame.setDate(jesHeader.getGmtTime() * 1000L + jesHeader.getTick() * 10 - 512);
			} else {
				frame.setDate(jesHeader.getGmtTime() * 1000L + jesHeader.getTick() * 10);
			}
			frame.setCodec(type.name());
			frame.setChannelId(jesHeader.getModuleId());
			frame.setPreviousFrame(lastFrame);
			lastFrame = frame;
			return frame;
		} else {
			VideoFrame frame;
			// MJPEG frame data is headerLen bytes of JPEG header from the JesHeader followed by
			// all length body bytes, with nothing skipped.
			if(type == MediaType.MJPEG) {
				final int headerLen = jesHeader.getHeaderLen();
				// Rejects negative sizes and any pair whose sum length + headerLen would overflow
				// int.
				if(length < 0 || headerLen < 0 || length > Integer.MAX_VALUE - headerLen)
					throw new ClientProtocolException("invalid frame length received: " + length + ", header length: " + headerLen);
				final byte[] headerData = jesHeader.getHeaderData();
				// Above 58 the header continues in extra after all of headerData, e.g. with 58
				// bytes in headerData and headerLen 70 the last 12 come from extra; otherwise it
				// must fit inside headerData.
				if(headerLen > 58) {
					final byte[] extra = jesHeader.getExtra();
					if(headerLen < headerData.length || extra == null || headerLen - headerData.length > extra.length)
						throw new ClientProtocolException("invalid header length received: " + headerLen);
				} else if(headerLen > headerData.length) {
					throw new ClientProtocolException("invalid header length received: " + headerLen);
				}
				synchronized(videoFramePool) {
					frame = new VideoFrame(videoFramePool.getMemoryChunk(length + jesHeader.getHeaderLen()), length + jesHeader.getHeaderLen());
				}
				if(jesHeader.getHeaderLen() > 58) {
					System.arraycopy(jesHeader.getHeaderData(), 0, frame.getData(), 0, jesHeader.getHeaderData().length);
					System.arraycopy(jesHeader.getExtra(), 0, frame.getData(), jesHeader.getHeaderData().length, jesHeader.getHeaderLen() - jesHeader.getHeaderData().length);
				} else {
					System.arraycopy(jesHeader.getHeaderData(), 0, frame.getData(), 0, jesHeader.getHeaderLen());
				}
				ios.readFully(frame.getData(),jesHeader.getHeaderLen(), length);
				// MJPEG frames always get sequence number 0; other video codecs take it from the
				// header.
				frame.setSequenceNumber((byte)0);
			} else {
				if(length < 4)
					throw new ClientProtocolException("invalid frame length received: " + length);
				synchronized(videoFramePool) {
					frame = new VideoFrame(videoFramePool.getMemoryChunk(length - 4), length - 4);
				}
				// Like audio, non-MJPEG video skips the 4 leading body bytes, so the payload is
				// length - 4.
				ios.skipBytes(4);
				ios.readFully(frame.getData(), 0, length - 4);
				frame.setSequenceNumber(jesHeader.getSeqNumber());
			}
			frame.setDate(jesHeader.getGmtTime() * 1000L + jesHeader.getTick() * 10);
			frame.setCodec(type.name());	
			frame.setChannelId(jesHeader.getModuleId());
			frame.setEvents(extractEvents(jesHeader));
			frame.setPreviousFrame(lastFrame);
			lastFrame = frame;
			return frame;
		}
	}
	
	/**
	 * Returns no events when the camera flag is 0; otherwise bit portId of each mask adds one
	 * event, e.g. portId 2 with DI state 0b0100 gives (4 >>> 2) & 1 = 1, so a DI event.
	 */
	private List<LiveEvent> extractEvents(JesHeader jesHeader) {
		events.clear();
		if(jesHeader.getCameraEnabled() == 0) return events;
		if(((jesHeader.getDiState()>>> portId) & 1) != 0) events.add(new DI());
		if(((jesHeader.getDoState()>>> portId) & 1) != 0) events.add(new DO());
		if(((jesHeader.getMotion()>>> portId) & 1) != 0) events.add(new Motion());
		return events;
	}

	public void setHttpRequest(HttpGet request) {
		this.request = request;
	}

	public HttpGet getHttpRequest() {
		return request;
	}
	
	/**
	 * Frees both pools and drops the chain so earlier frames are no longer referenced from here.
	 */
	public synchronized void releaseResources() {
		videoFramePool.free();
		audioFramePool.free();
		lastFrame = null;
	}

}
