/*
 * Dumps each received frame to an output stream. The base client calls readBody with a parsed
 * header, and readBody writes a fixed boundary block, the raw header bytes, optional zero filler
 * and then the body.
 */
package ru.evvetro.cms.protocols.jes.tests.helper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.evvetro.cms.protocols.jes.JesHeader;
import ru.evvetro.cms.protocols.jes.JesStreamClient;

public class JesStreamToFile extends JesStreamClient<JesHeader> {

	private OutputStream out;
	
	private static final String boudnary = "--myboundary\r\nContent-type:image/jpeg\r\nDaemonId:0x00b7809a\r\n\r\n";
	
	public JesStreamToFile(InputStream ios, String boundary, int portId, OutputStream out) {
		super(ios, boundary, portId);
		this.out = out;
	}

	@Override
	protected JesHeader readBody(DataInputStream ios, int bodyLength, JesHeader header) throws IOException {
		out.write(boudnary.getBytes());
		out.write(header.getHeaderData());
		// With extra data present, writes headerLen minus 58 zero bytes, because a fresh byte
		// array is zero-filled.
		if (header.getExtra() != null) {
			// TODO: Check this skip
			out.write(new byte[header.getHeaderLen() - 58]);
		}
		byte[] body = new byte[bodyLength];
		ios.readFully(body);
		out.write(body);
		return header;
	}
}
