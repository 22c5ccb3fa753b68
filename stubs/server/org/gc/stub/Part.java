package org.gc.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One part of a multipart/form-data body: its name=, filename= and bytes. */
class Part {

	String name;
	String fileName;
	byte[] body;

	/** Splits the body on the boundary named in the Content-Type header. */
	static List<Part> parse(byte[] data, String contentType) {
		List<Part> parts = new ArrayList<>();
		String boundary = param(contentType, "boundary");
		if (boundary == null)
			return parts;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(data, delim, 0);
		while (at >= 0) {
			int from = at + delim.length;
			if (from + 1 < data.length && data[from] == '-' && data[from + 1] == '-')
				break; // closing delimiter
			int next = indexOf(data, delim, from);
			if (next < 0)
				break;
			// The part lies between the CRLF after this delimiter and the CRLF before the next one;
			// its headers end at the first blank line.
			int to = next >= 2 && data[next - 2] == '\r' && data[next - 1] == '\n' ? next - 2 : next;
			int split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (split >= 0 && split <= to) {
				Part p = new Part();
				String headers = new String(data, from, split - from, StandardCharsets.UTF_8);
				p.name = param(headers, "name");
				p.fileName = param(headers, "filename");
				p.body = Arrays.copyOfRange(data, split + 4, Math.max(split + 4, to));
				parts.add(p);
			}
			at = next;
		}
		return parts;
	}

	/** A header parameter such as name="x" or boundary=y, or null. */
	private static String param(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
