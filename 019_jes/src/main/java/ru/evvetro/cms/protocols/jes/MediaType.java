/*
 * Maps the first header byte of a JES frame to a codec and classes it as video or audio. valueOf
 * scans every constant and returns UNKNOWN, which is neither, for unlisted codes.
 */
package ru.evvetro.cms.protocols.jes;

public enum MediaType {
	MJPEG( 0xff ), MPEG4( 0x44 ), H264( 0x45 ), H263( 0x46 ), G723_1( 0x90 ), G723( 0x91 ), G711( 0x92 ), IMA( 0x99 ), UNKNOWN( 0 );

	private final int code;

	public boolean isVideo() {
		return (this == MJPEG || this == MPEG4 || this == H264 || this == H263 );
	}

	public boolean isAudio() {
		return (this == G723_1 || this == G723 || this == G711 || this == IMA );
	}

	public int getCode() {
		return code;
	}

	public static MediaType valueOf( int code ) {
		for ( MediaType val : values() ) {
			if ( val.getCode() == code )
				return val;
		}
		return UNKNOWN;
	}

	private MediaType( int code ) {
		this.code = code;
	}
}
