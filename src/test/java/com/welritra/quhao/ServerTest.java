package com.welritra.quhao;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;

import android.os.Looper;

import com.welritra.quhao.host.PhoneHttp;
import com.welritra.quhao.server.QuhaoServer;

/**
 * Base of the Robolectric tests that talk to the backend stand-in. Robolectric runs @BeforeClass
 * before it creates the test's Application, so the server is up and the system property
 * quhao.http.url (read by QuhaoConstant.HTTP_URL when that class loads) names it before any app
 * class reads it. One server per sandbox, on the same port for all its tests; its data is reloaded
 * from stubs/server/data.json before each test.
 */
public abstract class ServerTest {

	protected static QuhaoServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		PhoneHttp.install();
		if (server == null) {
			server = new QuhaoServer().start(0);
		}
		System.setProperty("quhao.http.url", server.url());
	}

	@Before
	public void resetServer() throws IOException {
		if (!server.isRunning()) {
			server.start(server.port());
		}
		server.reset();
	}

	/** Stops the server so that requests fail to connect; the next test starts it again. */
	protected static void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main Looper's due messages and waits (10 s at most) until the condition holds, for
	 * answers that AsyncTask / Volley threads post back to the main thread.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
