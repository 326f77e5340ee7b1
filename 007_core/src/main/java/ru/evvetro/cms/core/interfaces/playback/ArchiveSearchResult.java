/*
 * Holds one archive search hit: a channel id, start and end times, text, an opaque index object
 * and related events, all fixed at construction. The resolved PlaybackChannel and a thumbnail can
 * be set later. The thumbnail is kept as SWT ImageData and converted to or from JPEG bytes on
 * request.
 */
package ru.evvetro.cms.core.interfaces.playback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

import ru.evvetro.cms.core.data.archive.events.Event;

public class ArchiveSearchResult {

	private final long time;
	private final long endTime;
	private final String text;
	private final Object index;
	private final int channelId;
	/**
	 * Neither constructor sets this, so it is null until setChannel is called; channelId is always
	 * available.
	 */
	private PlaybackChannel channel;  
	private final List<Event> events;
	private ImageData thumbImageData;
	
	/**
	 * Point-in-time form: endTime is copied from time, so getEndTime equals getTime and the span
	 * is zero.
	 */
	public ArchiveSearchResult(final int channelId, final long time, final String text, final Object index, final List<Event> events) {
		this.time = time;
		this.text = text;
		this.index = index;
		this.channelId = channelId;
		this.events = events;
		this.endTime = time;
	}
	
	public ArchiveSearchResult(final int channelId, final long time, final long endTime, final String text, final Object index,
							   final List<Event> events) {
		this.time = time;
		this.text = text;
		this.index = index;
		this.channelId = channelId;
		this.events = events;
		this.endTime = endTime;
	}
	
	public int getChannelId() {
		return channelId;
	}
	
	
	public PlaybackChannel getChannel() {
		return channel;
	}

	public long getTime() {
		return time;
	}

	public String getText() {
		return text;
	}
	
	public Object getIndex() {
		return index;
	}
	
	public List<Event> getEvents() {
		return events;
	}
	
	public long getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		// kk prints hours 1 to 24, so a hit at midnight shows 24:00:00, followed by milliseconds
		// in parentheses, e.g. 24:00:00(000).
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy kk:mm:ss"+"("+ "SSS"+")" );
		return "ArchiveSearchResult [time=" + sdf.format(time) + ", endTime=" + sdf.format(endTime)
			   + ", text=" + text + ", index=" + index + ", channel=" + channelId
			   + ", events="+ events.getClass().getSimpleName() + "]";
	}

	public void setChannel(PlaybackChannel channel) {
		this.channel = channel;
	}
	
    /**
     * Encodes the current ImageData as JPEG on every call and returns a new array each time, or
     * null when no thumbnail is set; JPEG is lossy, so repeated round trips through
     * setThumbByteArray can degrade the image.
     */
    public byte[] getThumbByteArray() {
    	if(thumbImageData == null)
    		return null;
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.data = new ImageData[] { thumbImageData };
         
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageLoader.save(baos, SWT.IMAGE_JPEG);
        return baos.toByteArray();
   }

	public ImageData getThumbImageData() {
		return thumbImageData;
	}

	public void setThumbImageData(ImageData thumbImageData) {
		this.thumbImageData = thumbImageData;
	}

	/**
	 * Decodes the bytes with SWT and keeps only the first frame; if no frame comes back, the
	 * previous thumbnail is left in place.
	 */
	public void setThumbByteArray(final byte[] thumbByteArray) {
	     ImageLoader imageLoader = new ImageLoader();
	     ByteArrayInputStream bais = new ByteArrayInputStream(thumbByteArray);
	     ImageData[] imageDatas =imageLoader.load(bais);
	     if(imageDatas != null && imageDatas.length > 0)
	    	 this.thumbImageData = imageDatas[0];
	}
}
