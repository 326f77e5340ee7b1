/*
 * Request payload that writes a list of group entries followed by a list of port entries, with no
 * count or separator between them.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

public final class GroupConfiguration extends RequestData {
	private final GroupEntry[] groups;
	private final PortEntry[] ports;

	/**
	 * Rejects null arrays and null elements only when assertions are enabled; the arrays are
	 * stored as given.
	 */
	public GroupConfiguration(GroupEntry[] groups, PortEntry[] ports) {
		assert groups != null;
		assert ports != null;
		for (GroupEntry group: groups)
			assert group != null;
		for (PortEntry port: ports)
			assert port != null;
		this.groups = groups;
		this.ports = ports;
	}

	/**
	 * Writes all groups first and then all ports, each in array order; an empty array writes
	 * nothing for its part.
	 */
	public void packData(BinaryPacker p) {
		assert groups != null;
		assert ports != null;
		for (GroupEntry group: groups) {
			assert group != null;
			group.packData(p);
		}
		for (PortEntry port: ports) {
			assert port != null;
			port.packData(p);
		}
	}
}
