/*
 * Immutable holder for one piece of media: its type, an optional link and the binary payload, with
 * predicates that test the type.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import ru.focusmedia.comms.binary.Binary;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaLink;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaType;

public final class MediaData {
	
	private final MediaType mediaType;
	private final MediaLink mediaLink;
	private final Binary mediaData;
	
	
	/**
	 * Type and payload must be non-null, but this is checked only when assertions are enabled; the
	 * link is not checked and may be null.
	 */
	public MediaData(final MediaType mediaType, final MediaLink mediaLink, final Binary mediaData) {
	
		assert mediaType != null;
		assert mediaData != null;
		this.mediaType = mediaType;
		this.mediaLink = mediaLink;
		this.mediaData = mediaData;
	}
	
	
	public boolean isImageData() {
		
		return (mediaType == MediaType.IMAGE) ? true : false;
	}
	
	
	public boolean isVideoData() {
		
		return (mediaType == MediaType.IMAGE) ? true : false;
	}
	
	
	public boolean isAudioData() {
		
		return (mediaType == MediaType.AUDIO) ? true : false;
	}
	
	
	public boolean isLogData() {
		
		return (mediaType == MediaType.LOG) ? true : false;
	}
	
	
	public final MediaType getMediaType() {
		
		return mediaType;
	}
	
	
	public final MediaLink getMediaLink() {
		
		return mediaLink;
	}
	
	
	/**
	 * The size is the payload length as reported by Binary.
	 */
	public long getMediaDataSize() {
		
		return mediaData.length();
	}
	
	
	public final Binary getMediaData() {
		
		return mediaData;
	}
}
