package ru.evvetro.cms.core.api.icmp;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Доступность узла: ICMP echo (или TCP echo, если ICMP недоступен процессу).
 */
public class ICMP {

	private static final int TIMEOUT = 2000;

	public static boolean ping(String host) {
		try {
			// Waits at most 2 s; an unknown host or any I/O error counts as unreachable.
			return InetAddress.getByName(host).isReachable(TIMEOUT);
		} catch (IOException e) {
			return false;
		}
	}
}
