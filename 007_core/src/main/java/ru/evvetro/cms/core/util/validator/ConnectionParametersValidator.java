/*
 * Static checks on connection fields typed by the user: host, port, strings that must have no
 * whitespace, and device names. Each check returns false rather than throwing, including on null.
 */
package ru.evvetro.cms.core.util.validator;

import java.util.regex.Pattern;

/**
 * Проверка параметров подключения устройства, вводимых пользователем.
 */
public class ConnectionParametersValidator {

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	private static final Pattern HOSTNAME = Pattern.compile(
			"(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*");
	private static final Pattern PORT = Pattern.compile("\\d{1,5}");
	/** Размер поля DEVICE_REGISTRY_ENTRY.NAME */
	private static final int MAX_NAME_LENGTH = 255;

	public static boolean isValidHostname(String host) {
		// A dotted all-digit string such as 1.2.3 matches HOSTNAME, so the all-digits test rejects
		// it unless IPV4 has already accepted it.
		return host != null && (IPV4.matcher(host).matches()
				|| (HOSTNAME.matcher(host).matches() && !host.matches("[\\d.]+")));
	}

	public static boolean isValidPort(String port) {
		if (port == null || !PORT.matcher(port).matches()) {
			return false;
		}
		// At most five digits, so the parse cannot overflow; 0 and 65536 pass the pattern but fail
		// the range.
		int value = Integer.parseInt(port);
		return value > 0 && value <= 65535;
	}

	public static boolean isValidStringWithoutWhiteSpaceChars(String s) {
		return s != null && !s.isEmpty() && !Pattern.compile("\\s").matcher(s).find();
	}

	public static boolean isValidDeviceName(String name) {
		// Trimming rejects blank names such as two spaces; any control character, such as a
		// newline, also fails.
		return name != null && !name.trim().isEmpty() && name.length() <= MAX_NAME_LENGTH
				&& !Pattern.compile("\\p{Cntrl}").matcher(name).find();
	}
}
