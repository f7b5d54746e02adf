package com.welritra.quhao.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.welritra.quhao.ServerTest;

/**
 * The start command (start.sh runs main): the backend stand-in starts in this JVM with
 * stubs/server/data.json, Robolectric creates the manifest's application and opens its launcher
 * activity on a phone-sized screen, and the Phone host prints the screen and takes typed commands
 * from standard input. Not a test: surefire's default includes (*Test) leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.SCREEN)
public class Start extends ServerTest {

	/** The phone's screen, 360 x 780 dp. */
	public static final String SCREEN = "w360dp-h780dp";

	@Test
	public void session() throws IOException {
		run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)),
				new PrintStream(System.out, true, "UTF-8"));
	}

	/** Opens the app and runs the commands read from in, printing to out. */
	public static void run(BufferedReader in, PrintStream out) throws IOException {
		out.println("服务器：" + server.url());
		Phone phone = new Phone(out);
		phone.launch();
		phone.run(in);
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "session"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
