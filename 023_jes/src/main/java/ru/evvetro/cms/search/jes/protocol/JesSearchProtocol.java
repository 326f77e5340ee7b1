/*
 * Fixed UDP discovery settings: reply buffer size, local bind port and request target port.
 */
package ru.evvetro.cms.search.jes.protocol;

/**
 * Класс протокола поиска Jes Interractive
 *
 */
public class JesSearchProtocol {
	public static final int RESPONSE_LENGTH = 480;
	public static final int SOURCE_PORT = 51001;
	public static final int DESTINATION_PORT = 51000;
}
