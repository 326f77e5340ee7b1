/*
 * Logs each received frame header at debug level and discards its body. Depending on isShortLog,
 * readBody logs either the header's toString or a tab-separated one-line summary, then reads and
 * drops bodyLength bytes.
 */
package ru.evvetro.cms.protocols.jes.tests.helper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.protocols.jes.JesHeader;
import ru.evvetro.cms.protocols.jes.JesStreamClient;

public class JesStreamToLogger extends JesStreamClient<Object> {

	private static final Logger logger = LoggerFactory.getLogger(JesStreamToLogger.class);
	
	private boolean isShortLog;
	
	public JesStreamToLogger(InputStream ios, String boundary, int portId, boolean isShortLog) {
		super(ios, boundary, portId);
		this.isShortLog = isShortLog;
	}

	@Override
	protected Object readBody(DataInputStream ios, int bodyLength, JesHeader header) throws IOException {
		if (!isShortLog) {
			logger.debug("Frame received");
			logger.debug(header.toString());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("%02X ", header.getStart()));
			sb.append(String.format("%02X\t", header.getSeqNumber()));
			// gmtTime is taken as seconds: multiplying by 1000L makes a long millisecond value.
			// The pattern kk prints hours 1–24, so midnight shows as 24.
			sb.append(String.format("gmt: %d (%s)\t", header.getGmtTime(), new SimpleDateFormat("dd.MM.yyyy kk:mm:ss (Z)").format(header.getGmtTime() * 1000L)));
			sb.append(String.format("date: %d.%d.%d %d:%d:%d (%d t)\t", header.getDay(), header.getMonth(), header.getYear(), header.getHour(), header.getMinute(), header.getSecond(), header.getTick()));
			sb.append(String.format("total: %d\t", header.getFrameTotalLength()));
			sb.append(String.format("length: %d", header.getBodyLength()));
			logger.debug(sb.toString());
		}
		// The body is consumed without being logged. readFully throws EOFException if the stream
		// ends first.
		ios.readFully(new byte[bodyLength]);
		return null;
	}
}
