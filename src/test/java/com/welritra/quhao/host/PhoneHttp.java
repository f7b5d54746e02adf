package com.welritra.quhao.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Part of the phone's stand-in host: the phone's HTTP client percent-encodes the characters a URL may
 * not carry (Chinese text, spaces) before it sends a request, the JVM's does not. This handler gives
 * http URLs the phone's behaviour, so screens that put raw user text in a URL work as on a phone.
 * Needs --add-exports java.base/sun.net.www.protocol.http=ALL-UNNAMED (set in the pom).
 */
public class PhoneHttp extends URLStreamHandler {

	private static boolean installed;

	private final URLStreamHandler jvm;

	private PhoneHttp() throws ReflectiveOperationException {
		jvm = (URLStreamHandler) Class.forName("sun.net.www.protocol.http.Handler").getDeclaredConstructor().newInstance();
	}

	public static synchronized void install() {
		if (installed) {
			return;
		}
		try {
			final PhoneHttp handler = new PhoneHttp();
			URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler : null);
			installed = true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL(null, encode(url.toString()), jvm).openConnection();
	}

	static String encode(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= ' ' || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '|' || c == '\\' || c == '^' || c == '`'
					|| c == '{' || c == '}') {
				out.write('%');
				out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				out.write(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.US_ASCII);
	}
}
