/*
 * Holds an immutable snapshot of one discovered device: the host name, command port and stream
 * port, copied from a parsed response at construction. equals and hashCode both use these three
 * fields, so two replies carrying the same values compare equal, for example inside a set.
 */
package ru.evvetro.cms.search.cstring.module;

import ru.evvetro.cms.core.data.AbstractDeviceSearchResult;
import ru.evvetro.cms.search.cstring.protocol.CStringSearchResponse;

public class CStringSearchResult extends AbstractDeviceSearchResult {

	private static final String TEXT = "host: %s, command port: %d, stream port: %d";

	private final String host;
	private final int commandPort;
	private final int streamPort;

	public CStringSearchResult(CStringSearchResponse searchResponse) {
		// The values are copied now because the response reads from a buffer that later receives
		// overwrite.
		host = searchResponse.getHost();
		commandPort = searchResponse.getCommandPort();
		streamPort = searchResponse.getStreamPort();
	}

	public String getHost() {
		return host;
	}

	public int getCommandPort() {
		return commandPort;
	}

	public int getStreamPort() {
		return streamPort;
	}

	@Override
	public String toString() {
		return String.format(TEXT, getHost(), getCommandPort(), getStreamPort());
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + commandPort;
		// A null host hashes as 0, matching equals, which treats two null hosts as equal.
		result = 31 * result + (host == null ? 0 : host.hashCode());
		result = 31 * result + streamPort;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass never equals a plain
		// CStringSearchResult.
		if (getClass() != obj.getClass())
			return false;
		CStringSearchResult other = (CStringSearchResult) obj;
		if (commandPort != other.commandPort)
			return false;
		if (host == null) {
			if (other.host != null) {
				return false;
			}
		} else if (!host.equals(other.host))
			return false;
		if (streamPort != other.streamPort)
			return false;
		return true;
	}
}
