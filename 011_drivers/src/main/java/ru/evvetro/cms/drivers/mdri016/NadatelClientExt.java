/*
 * Runs control requests and RTP playback frames over one shared device connection, so that several
 * threads can send requests and read frames without stealing each other's data. Sending happens
 * under writeLock and reading from the socket under readLock. The two locks are taken one after
 * the other, never nested. Whoever is reading stores what it did not ask for: RTP frames go into
 * frameQueue and control responses go into responses, for the owning caller to pick up later.
 * keepAliveRequests counts keep-alive replies still outstanding. connect must run before any other
 * method, because it creates the queues, the counter and the playback flag.
 */
package ru.evvetro.cms.drivers.mdri016;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.NadatelRTPtoFrame;
import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelSocketInputBuffer;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.SearchImageRequest.Command;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.GetCalendarDataResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.GetTimebarDataResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.KeepAliveResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.NadatelResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.NadatelUnknowResponseReceiver;

public class NadatelClientExt extends StaticLoginNadatelClient {
	
    private Lock writeLock = new ReentrantLock();
    /**
     * Fair lock, so a thread waiting for a control response is not starved by a loop in readFrame
     * that keeps taking the lock again.
     */
    private Lock readLock = new ReentrantLock(true);
    private AtomicInteger keepAliveRequests;
    /**
     * Control responses read by a thread that was waiting for something else; getResponse drains
     * these before reading the socket.
     */
    private ConcurrentLinkedQueue<NadatelResponse> responses;
    /**
     * Frames read while skipping RTP packets to reach a control response; readFrame returns these
     * before reading new packets.
     */
    private ConcurrentLinkedQueue<Frame> frameQueue;
    private AtomicBoolean isPlayback;
    
    public NadatelClientExt(String host, int port, String login, String pass) {
    	super(host, port, login, pass);
    }
    
    /**
     * Calling connect again resets the queues, the counter and the flag, which drops anything
     * stored from the previous session.
     */
    public synchronized void connect(int channelId, int sessionId) throws DeviceException {
		super.connect(channelId, sessionId);
		keepAliveRequests = new AtomicInteger(0);
		responses = new ConcurrentLinkedQueue<NadatelResponse>();
		frameQueue = new ConcurrentLinkedQueue<Frame>();
		isPlayback = new AtomicBoolean(false);
	}
	
	public synchronized void searchImage(int date, Command cmd, boolean isSeek, boolean isFrameOnly, long channelsMask) throws NadatelProtocolException, HttpException, IOException  {
    	
		if (cmd == Command.PM_STOP) {
			stop(date, cmd, isSeek, isFrameOnly, channelsMask);
		} else {
			startRequest(date, cmd, isSeek, isFrameOnly, channelsMask);
		}
    }

    /**
     * A command other than PM_PLAY is sent after a PM_PLAY request, so two searchImageTransfer
     * replies are then awaited instead of one. The request goes out first and the lock is released
     * before reading, so another reader may consume the reply in between and place it in
     * responses.
     */
    private void startRequest(int date, Command cmd, boolean isSeek, boolean isFrameOnly, long channelsMask) throws HttpException, IOException, NadatelProtocolException {
    	writeLock.lock();
    	try {
        	if (cmd != Command.PM_PLAY)
        		requestSender.searchImage(date, Command.PM_PLAY, isSeek, isFrameOnly, channelsMask);
        	requestSender.searchImage(date, cmd, isSeek, isFrameOnly, channelsMask);
        	isPlayback.set(true);
    	} finally {
    		writeLock.unlock();
    	}
    	readLock.lock();
        try {
        	// Frames still queued from an earlier position are dropped before waiting for the
        	// reply.
        	frameQueue.clear();
			getResponse(NadatelResponseType.searchImageTransfer, true);
			if (cmd != Command.PM_PLAY)
				getResponse(NadatelResponseType.searchImageTransfer, true);
		} finally {
			readLock.unlock();
		}
        
    }
    
    /**
     * Clearing under readLock keeps the clear from interleaving with a poll in readFrame.
     */
    public void setPlaybackState(boolean value) {
    	isPlayback.set(value);
    	readLock.lock();
    	try {
    		if (!value) {
        		frameQueue.clear();
        	}
		} finally {
			readLock.unlock();
		}
    }
    
    /**
     * Rewraps each of the three checked exceptions from the RTSP sender as a DeviceException.
     */
    public void playRequest() throws DeviceException {
		
    	try {
			rtspSender.playRequestPlayback();
		} catch (HttpException e) {
			throw new DeviceException(e);
		} catch (IOException e) {
			throw new DeviceException(e);
		} catch (NadatelProtocolException e) {
			throw new DeviceException(e);
		}
    	
    }
    
    /**
     * The playback flag is lowered as soon as the stop is sent, so readFrame returns null from
     * then on. The queue is cleared in finally so that frames collected while waiting for the
     * reply are dropped even if reading fails.
     */
    private void stop(int date, Command cmd, boolean isSeek, boolean isFrameOnly, long channelsMask) throws NadatelProtocolException, HttpException, IOException {
    	writeLock.lock();
    	try {
			requestSender.searchImage(date, cmd, isSeek, isFrameOnly, channelsMask);
	    	isPlayback.set(false);
		} finally {
			writeLock.unlock();
		}
    	readLock.lock();
    	try {
    		getResponse(NadatelResponseType.searchImageTransfer, true);
		} finally {
			frameQueue.clear();
			readLock.unlock();
		}
    	
    }
    
    /**
     * Sends the timebar query for one day and waits for a client_stor_loginfo reply, which it
     * casts to GetTimebarDataResponse. Failures in both phases are rewrapped as DeviceException.
     */
    public synchronized byte[] getTimebarDataResponse(int year, int month, int day) throws DeviceException {
    	writeLock.lock();
    	try {
    		requestSender.getTimebarDate(year, month, day);
    	} catch (NadatelProtocolException e) {
			throw new DeviceException(e);
		} catch (HttpException e) {
			throw new DeviceException(e);
		} catch (IOException e) {
			throw new DeviceException(e);
		} finally {
			writeLock.unlock();
		}
    	readLock.lock();
    	try {
            NadatelResponse response = getResponse(NadatelResponseType.client_stor_loginfo , true);
            return ((GetTimebarDataResponse) response).getData();
        } catch (IOException e) {
			throw new DeviceException(e);
		} catch (HttpException e) {
			throw new DeviceException(e);
		} catch (NadatelProtocolException e) {
			throw new DeviceException(e);
		} finally {
			readLock.unlock();
		}
    }
    
    /**
     * Same pattern as the timebar query, but exceptions pass through unchanged and the result is
     * the day mask read from the client_stor_logdate reply.
     */
    public synchronized int getCalendarDataResponse(int year, int month) throws NadatelProtocolException, HttpException, IOException {
    	writeLock.lock();
    	try {
    		requestSender.getCalendarDate(year, month);
		} finally {
			writeLock.unlock();
		}
    	readLock.lock();
    	try {
    		NadatelResponse response =  getResponse(NadatelResponseType.client_stor_logdate , true);
            return ((GetCalendarDataResponse) response).getDayMask();
		} finally {
			readLock.unlock();
		}
    }
    
    /**
     * The counter is raised before reading. If readFrame or getResponse has already consumed the
     * keep-alive reply and lowered it, the check below skips reading. Otherwise responses are read
     * until a keep-alive arrives, and the others are stashed.
     */
    public KeepAliveResponse keepAlivePlayback() throws HttpException, IOException, NadatelProtocolException {
    	writeLock.lock();
    	try {
			requestSender.keepAlivePlayback();
			keepAliveRequests.incrementAndGet();
		} finally {
			writeLock.unlock();
		}
    	readLock.lock();
    	try {
    		if (keepAliveRequests.get() <= 0)
        		return null;
            NadatelResponse response = getUnknownResponse(true);
            if (response != null) {
                while (response.type != NadatelResponseType.keepAlive) {
                	responses.add(response);
            		response = getUnknownResponse(true);
        		}
                keepAliveRequests.decrementAndGet();
            }
		} finally {
			readLock.unlock();
		}
        return null;
    }
    
    @Override
    public Frame readFrame() throws IOException, HttpException, NadatelProtocolException {
        // With no connection there is nothing to read, so the caller receives null.
        if (connection == null) {
            return null;
        }
        NadatelSocketInputBuffer sib = connection.getSessionInputBuffer();
        if (rtpToFrame == null) {
            rtpToFrame = new NadatelRTPtoFrame();
        }
        Frame frame = null;
        // The lock is released after each pass, so senders and response readers can interleave
        // between packets. A packet that does not complete a frame leaves frame null and causes
        // another pass.
        do {
        	readLock.lock();
        	try {
        		if (!isPlayback.get())
            		return null;
            	if (!frameQueue.isEmpty())
            		return frameQueue.poll();
	        	
	        	// The next byte decides the branch without consuming it. A '$' starts an
	        	// interleaved RTP packet; anything else is a control response that must be taken
	        	// off the stream before more packets can be read.
	        	if (sib.observe() == '$') {
	                frame = rtpToFrame.readPacket(sib);
	            } else {
	                // No RTP precedes this response, because the byte seen is not '$', so a
	                // response object is parsed. A keep-alive settles one outstanding request;
	                // anything else is kept for getResponse. Null is returned so the caller polls
	                // again.
	                NadatelResponse response = getUnknownResponse(false);
	                if  (response.type == NadatelResponseType.keepAlive) {
	                	keepAliveRequests.decrementAndGet();
	                }else{
	                	responses.add(response);
	                }
	            	return null;
	            }
			}catch (SocketTimeoutException e) {
				// Gives other threads a chance before the timeout reaches the caller.
				Thread.yield();
				throw e;
			}
        	finally {
    			readLock.unlock();
    		}
        } while (frame == null);
        // Frames from playback carry no live events.
        frame.setEvents(new LiveEvent[0]);
        return frame;
    }
    
    /**
     * Keep-alive replies are counted off and skipped. Any other type that does not match causes an
     * exception, so an unexpected reply is not returned as the one requested. For example, a
     * searchImageTransfer caller that receives keepAlive and then searchImageTransfer lowers the
     * counter once and returns the second reply.
     */
    public NadatelResponse getResponse(NadatelResponseType responseType, boolean skipRTPPackets) throws IOException, HttpException, NadatelProtocolException {
    	NadatelResponse response = null;
        do {
        	if (!responses.isEmpty()) {
        		response = responses.poll();
        	}else{
        		response = getUnknownResponse(skipRTPPackets);	
        	}
        	
            if (response.type == NadatelResponseType.keepAlive) {
            	keepAliveRequests.decrementAndGet();
                continue;
            }else if (response.type != responseType)
                throw new NadatelProtocolException("Wait " + responseType + " but received " + response.type);
        
        } while (response.type != responseType);
        return response;
    }
    
    public NadatelResponse getUnknownResponse(boolean skipRTPPackets) throws IOException, NadatelProtocolException, HttpException {
    	NadatelSocketInputBuffer sib = connection.getSessionInputBuffer();
        if (rtpToFrame == null) {
            rtpToFrame = new NadatelRTPtoFrame();
        }
        
        // RTP packets interleaved in the stream start with '$'
        while (sib.observe() == '$') {
            // When skipping is not allowed, null signals that RTP data is pending and no response
            // was read.
            if (!skipRTPPackets) return null;
            Frame frame = rtpToFrame.readPacket(sib);
            if (frame != null) {
				frameQueue.add(frame);
			}
        }
        
        // The response is read as an HTTP header plus entity on the same connection, and its body
        // is handed to the generic parser to find out its type.
        HttpResponse resp = connection.receiveResponseHeader();
        connection.receiveResponseEntity(resp);        
        
        InputStream is = resp.getEntity().getContent();
        NadatelResponse response = NadatelUnknowResponseReceiver.receive(is);
        return response;
    }
}
