/*
 * Holder with final fields pairing the media data and frame read for one index with the index to
 * request next.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;

public class NippMediaData {
	public final DataIndex nextData;
	public final Frame frame;
	public final MediaData mediaData;
	public NippMediaData(DataIndex idx, MediaData mediaData, Frame frame) {
		this.nextData = idx;
		this.frame = frame;
		this.mediaData = mediaData;
	}
}
