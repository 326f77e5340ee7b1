/*
 * Runs each validator on samples that must pass and samples that must fail; inside the loops the
 * sample itself is the assertion message, so a failure names the value.
 */
package ru.evvetro.cms.core;

import static org.junit.Assert.*;
import static ru.evvetro.cms.core.util.validator.ConnectionParametersValidator.*;

import org.junit.Test;

public class ConnectionParametersValidatorTest {

	@Test
	public void acceptsGoodInput() {
		for (String host : new String[] {"127.0.0.1", "255.255.255.255", "localhost", "cam-1.example.com"}) {
			assertTrue(host, isValidHostname(host));
		}
		assertTrue(isValidPort("1") && isValidPort("65535"));
		assertTrue(isValidStringWithoutWhiteSpaceChars("admin"));
		assertTrue(isValidDeviceName("Камера у входа"));
	}

	@Test
	public void rejectsBadInput() {
		// String.valueOf turns the null sample into the message "null"; 1.2.3 checks that dotted
		// digits are not taken as a hostname.
		for (String host : new String[] {"256.1.1.1", "1.2.3", "-cam", "cam..ru", "ca m", "", null}) {
			assertFalse(String.valueOf(host), isValidHostname(host));
		}
		for (String port : new String[] {"0", "65536", "80a", "", "123456"}) {
			assertFalse(port, isValidPort(port));
		}
		assertFalse(isValidStringWithoutWhiteSpaceChars("ad min") || isValidStringWithoutWhiteSpaceChars("pw\t"));
		assertFalse(isValidDeviceName("  ") || isValidDeviceName("a\nb"));
	}
}
