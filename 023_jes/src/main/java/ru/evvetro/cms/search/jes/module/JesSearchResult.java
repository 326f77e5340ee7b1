/*
 * Holds one found device's model, firmware, host and HTTP port, copied from a parsed search
 * response. The model code is expanded into a fuller name before it is stored, and an empty model
 * or firmware falls back to the base class value. Equality and hashing cover all four fields, so
 * repeated replies from one device compare equal, while toString shows only host and port.
 */
package ru.evvetro.cms.search.jes.module;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.evvetro.cms.core.data.AbstractDeviceSearchResult;
import ru.evvetro.cms.search.jes.protocol.JesSearchResponse;

/**
 * Результат поиска таблов Jes Interactive
 *
 */
public class JesSearchResult extends AbstractDeviceSearchResult {

	private static final String TEXT = "host: %s, port: %d";
	private final String model;
	private final String firmware;
	private final String host;
	private final int port;

	public JesSearchResult (JesSearchResponse jesSearchResponse) {
		model = transformToFull(jesSearchResponse.getModel());
		firmware = jesSearchResponse.getFirmware();
		host = jesSearchResponse.getIp();
		port = jesSearchResponse.getHttpPort();
	}


	private String transformToFull(String rawModel) {
		String result = rawModel;
		// Hyphens are removed only for matching; if the pattern fails, result still holds the raw
		// text with its hyphens.
		rawModel = rawModel.replaceAll("-", "");
		// Group 1 is "MD" plus any characters up to the first 'i', and group 2 is that 'i' and at
		// least one more character.
		Pattern pattern = Pattern.compile("(MD[^i]*)(i.+)");
		Matcher matcher = pattern.matcher(rawModel);
		if(matcher.matches()) {
			String prefix = matcher.group(1);
			if("MD".equals(prefix)) {
				prefix = "MDC";
			}
			result = prefix +"-"+ matcher.group(2);
		}

		// The last letter encodes a suffix. For example, "MD-i5a" becomes "MDi5a", matches with
		// prefix "MD" rewritten to "MDC", giving "MDC-i5a", then 'a' turns it into "MDC-i5-66H".
		// Letters outside a–g are left as they are.
		char suffix = result.charAt(result.length() - 1);
		switch (suffix) {
			case 'a':
				result = result.substring(0, result.length() - 1) + "-66H";
				break;
			case 'b':
				result = result.substring(0, result.length() - 1) + "-10H";
				break;
			case 'c':
				result = result.substring(0, result.length() - 1) + "-110H";
				break;
			case 'd':
				result = result.substring(0, result.length() - 1) + "-24H";
				break;
			case 'e':
				result = result.substring(0, result.length() - 1) + "-30";
				break;
			case 'f':
				result = result.substring(0, result.length() - 1) + "-24";
				break;
			case 'g':
				result = result.substring(0, result.length() - 1) + "-12";
				break;
		}
		return result;
	}

	@Override
	public String getModel() {
		if (model == null || model.isEmpty()) {
			return super.getModel();
		}
		else {
			return model;
		}
	}

	@Override
	public String getFirmware() {
		if (firmware == null || firmware.isEmpty()) {
			return super.getFirmware();
		}
		else {
			return firmware;
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return String.format(TEXT, this.getHost(), this.getPort());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal results always hash alike.
		result = prime * result + ((firmware == null) ? 0 : firmware.hashCode());
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + ((model == null) ? 0 : model.hashCode());
		result = prime * result + port;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JesSearchResult other = (JesSearchResult) obj;
		if (firmware == null) {
			if (other.firmware != null)
				return false;
		}
		else if (!firmware.equals(other.firmware))
			return false;
		if (host == null) {
			if (other.host != null)
				return false;
		}
		else if (!host.equals(other.host))
			return false;
		if (model == null) {
			if (other.model != null)
				return false;
		}
		else if (!model.equals(other.model))
			return false;
		if (port != other.port)
			return false;
		return true;
	}
}
