/*
 * Packs one group record for a request. It writes an unsigned int discriminator, region and group
 * ids as unsigned bytes, and the port count as an unsigned short. Then come the GroupEntryProp
 * block and the name through a C-string buffer of GROUP_NAME_LEN, in that order.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

public final class GroupEntry extends RequestData {
	public static final int GROUP_NAME_LEN = 64;

	/**
	 * Discriminator used by the shorter constructor when the caller supplies none.
	 */
	public static final long DEFAULT_DESCRIMINATOR = 0x47445600L;

	private final long discriminator;
	private final short regionId;
	private final short groupId;
	private final int portCount;
	private final GroupEntryProp property;
	private final String groupName;

	/**
	 * property and groupName must not be null, since packData packs both.
	 */
	public GroupEntry(long discriminator, short regionId, short groupId, int portCount, GroupEntryProp property,
			String groupName) {
		assert property != null;
		assert groupName != null;

		this.discriminator = discriminator;
		this.regionId = regionId;
		this.groupId = groupId;
		this.portCount = portCount;
		this.property = property;
		this.groupName = groupName;
	}
	
	public GroupEntry(short regionId, short groupId, int portCount, GroupEntryProp property,
			String groupName) {
		this(DEFAULT_DESCRIMINATOR, regionId, groupId, portCount, property, groupName);
	}

	public void packData(BinaryPacker p) {
		assert property != null;

		p.packUnsignedInt(discriminator);
		// regionId and groupId are shorts but go into unsigned byte fields, so only values 0 to
		// 255 fit.
		p.packUnsignedByte(regionId);
		p.packUnsignedByte(groupId);
		p.packUnsignedShort(portCount);
		property.packData(p);
		p.packCStringBuf(groupName, GROUP_NAME_LEN);
	}
}
