package com.minotia.logout_;

import com.minotia.logout_.client.LoginMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in servers, then the app in its host, Robolectric, as Android
 * starts it (the manifest's application class, then the launcher LoginMain), and what its first
 * screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Rule
	public AppHarness app = new AppHarness();

	@Test
	public void screen() {
		LoginMain login = app.launch();
		System.out.println("== " + login.getClass().getSimpleName() + " (stand-ins on " + servers.StandIns.HOST + ")");
		for (String line : AppHarness.texts(login.getWindow().getDecorView())) {
			System.out.println(line);
		}
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "screen"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// the app's threads do not end by themselves
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
