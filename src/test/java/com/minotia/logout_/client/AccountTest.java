/*
 * Walks the account journeys through the launched app: the login form and its settings, email
 * login, registration, anonymous entry, Twitter and Facebook sign-in, the remembered user, and
 * logout. Most tests start from app.launch or app.home and act on LoginMain's views by id. They
 * then either follow the started ModulesActivity with homeAfter or, for failures, call
 * assertStaysOnLogin, which waits for a non-progress alert and checks both its message and that no
 * activity was started. Failures are produced by going offline, by StandIns.stop, or by holding
 * the back-office port with a socket that never answers.
 */
package com.minotia.logout_.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.apis.SQLUniqueUserManager;
import com.minotia.logout_.structures.TWFacebookUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import servers.StandIns;

/** J1-J8: the start, the ways in, the remembered user and the way out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public AppHarness app = new AppHarness();

	/**
	 * Message of the most recent alert dialog; callers make sure an alert has appeared before
	 * reading it.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void assertStaysOnLogin(LoginMain login, String message) {
		// A ProgressDialog is itself an AlertDialog, so the wait skips the progress shown during
		// the request and holds out for the message dialog that follows it.
		app.waitFor("the message " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(message, alert());
		// getNextStartedActivity consumes the queued entry; null here means the login screen never
		// moved on to another one.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void j1StartShowsTheLoginFormAgainstTheBackOfficeOfTheSettings() {
		LoginMain login = app.launch();
		assertEquals(Arrays.asList("field: Nombre (solo para registrarte)", "field: E-mail", "field: Contraseña",
				"button: Entrar", "button: Registrarme", "button: Entrar con Twitter", "button: Entrar con Facebook",
				"button: Continuar sin cuenta"), AppHarness.texts(login.getWindow().getDecorView()));
		// The SDK's server address comes from the settings and points at the local back office on
		// StandIns.BACK_OFFICE_PORT.
		assertEquals("127.0.0.1", ModulesActivity.SERVER_BASE);
		assertEquals(StandIns.BACK_OFFICE_PORT, ModulesActivity.SERVER_PORT);
		assertTrue(InterAppTionSDK.hasBeenInitialized());
	}

	@Test
	public void j1OfflineTheLoginScreenSaysSo() {
		// Going offline before launch makes the anonymous request fail with the SDK's
		// INTERNET_ERROR message rather than a connection problem.
		app.setOnline(false);
		LoginMain login = app.launch();
		app.click(login, R.id.anonymousButton);
		assertStaysOnLogin(login, InterAppTionSDK.INTERNET_ERROR);
	}

	@Test
	public void j2LogInWithEmailAndPassword() {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		assertEquals("1", InterAppTionSDK.getCurrentActiveUser().userId);
		assertEquals("Ana", InterAppTionSDK.getCurrentActiveUser().userName);
		assertFalse(home.isFinishing());
	}

	@Test
	public void j2AWrongPasswordKeepsTheLoginScreen() {
		LoginMain login = app.launch();
		app.type(login, R.id.loginEmail, "ana@mail.example");
		app.type(login, R.id.loginPassword, "ana124");
		app.click(login, R.id.loginButton);
		assertStaysOnLogin(login, "Contraseña incorrecta");
	}

	@Test
	public void j2AStalledBackOfficeKeepsTheLoginScreen() throws Exception {
		LoginMain login = app.launch();
		// StandIns.stop frees the port so the ServerSocket can bind it. It never accepts or
		// answers, so the login request hangs until the app gives up, and try-with-resources
		// releases the port afterwards.
		StandIns.stop();
		try (ServerSocket stalled = new ServerSocket(StandIns.BACK_OFFICE_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
			app.type(login, R.id.loginEmail, "ana@mail.example");
			app.type(login, R.id.loginPassword, "ana123");
			app.click(login, R.id.loginButton); // connected, but no answer comes
			assertStaysOnLogin(login, "Problemas de conexion. Intentelo de nuevo");
		}
	}

	@Test
	public void j3RegisterANewUserWhateverTheCharactersTyped() {
		LoginMain login = app.launch();
		// Ampersand, plus, percent, equals and spaces all need encoding in a request, and the back
		// office must still receive the three fields unchanged.
		app.type(login, R.id.loginName, "Diego & Co");
		app.type(login, R.id.loginEmail, "diego+tv@mail.example");
		app.type(login, R.id.loginPassword, "50% = a+b");
		app.click(login, R.id.registerButton);
		app.homeAfter(login);
		String id = InterAppTionSDK.getCurrentActiveUser().userId;
		assertEquals("Diego & Co", app.servers.backOffice.user(id).name);
		assertEquals("diego+tv@mail.example", app.servers.backOffice.user(id).email);
		assertEquals("50% = a+b", app.servers.backOffice.user(id).password);
	}

	@Test
	public void j3AnEmptyNameIsNotSent() {
		LoginMain login = app.launch();
		app.type(login, R.id.loginEmail, "diego@mail.example");
		app.type(login, R.id.loginPassword, "diego1");
		// With no name typed, registering stops at the empty-fields alert before any request is
		// made.
		app.click(login, R.id.registerButton);
		assertEquals(login.getString(R.string.login_empty_fields), alert());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void j4GoOnWithoutAnAccount() {
		LoginMain login = app.launch();
		app.click(login, R.id.anonymousButton);
		app.homeAfter(login);
		String id = InterAppTionSDK.getCurrentActiveUser().userId;
		assertEquals(login.getString(R.string.anonimous), InterAppTionSDK.getCurrentActiveUser().userName);
		// The back office records the anonymous account with type "anonymous", while the app shows
		// the anonimous string as its name.
		assertEquals("anonymous", app.servers.backOffice.user(id).type);
	}

	@Test
	public void j4TheBackOfficeDownKeepsTheLoginScreen() {
		LoginMain login = app.launch();
		StandIns.stop();
		app.click(login, R.id.anonymousButton);
		assertStaysOnLogin(login, "Problemas de conexion. Intentelo de nuevo");
	}

	@Test
	public void j5SignInWithTwitter() throws Exception {
		LoginMain login = app.launch();
		app.click(login, R.id.twitterButton);
		WebView page = (WebView) login.findViewById(R.id.loginWebView);
		app.waitFor("the authorize page", () -> page.getVisibility() == View.VISIBLE);
		assertNull(app.browse(page));
		app.homeAfter(login);
		assertEquals("logout_fan", InterAppTionSDK.getCurrentActiveUser().userName);
		// The Twitter sign-in also leaves the isTwitterLogedIn flag set in the MyPref shared
		// preferences.
		assertTrue(login.getSharedPreferences("MyPref", 0).getBoolean("isTwitterLogedIn", false));
	}

	@Test
	public void j5BackClosesTheAuthorizePageFirst() {
		LoginMain login = app.launch();
		app.click(login, R.id.twitterButton);
		WebView page = (WebView) login.findViewById(R.id.loginWebView);
		app.waitFor("the authorize page", () -> page.getVisibility() == View.VISIBLE);
		// Back with the authorize page open hides the page and leaves LoginMain running.
		login.onBackPressed();
		assertEquals(View.GONE, page.getVisibility());
		assertFalse(login.isFinishing());
	}

	@Test
	public void j6FacebookNeverSignsInAndTheAppSaysSo() {
		LoginMain login = app.launch();
		app.click(login, R.id.facebookButton);
		assertStaysOnLogin(login, login.getString(R.string.login_facebook_error));
		assertNull(app.servers.backOffice.user("4")); // the seeded users are 1-3
	}

	@Test
	public void j6NoFacebookIdsFindNoStoredFriend() {
		SQLUniqueUserManager user = new SQLUniqueUserManager(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getFilesDir() + "/");
		// Stores one friend with id "10": asking with that id finds it, and an empty id list finds
		// none.
		user.updateFriends(new ArrayList<>(Arrays.asList(new TWFacebookUser("10", "Eva", false, "", "female"))));
		assertEquals(1, user.getFacebookFriends(new ArrayList<>(Arrays.asList("10"))).size());
		assertTrue(user.getFacebookFriends(new ArrayList<String>()).isEmpty());
	}

	@Test
	public void j7ARememberedUserGoesStraightHomeWithItsProfile() throws Exception {
		ModulesActivity first = app.home("bruno@mail.example", "bruno123");
		assertEquals("default", InterAppTionSDK.getCurrentActiveUser().profile);
		// The relaunch finds Bruno remembered, so LoginMain starts ModulesActivity straight away
		// without showing the login form, which is why loginEmail is absent.
		LoginMain login = app.restart();
		Intent next = shadowOf(login).peekNextStartedActivity();
		assertEquals(ModulesActivity.class.getName(), next.getComponent().getClassName());
		assertNull(login.findViewById(R.id.loginEmail));
		ModulesActivity home = app.homeAfter(login);
		assertEquals("2", InterAppTionSDK.getCurrentActiveUser().userId);
		// The back office holds the same profile, "default", as the local active user.
		assertEquals("default", app.servers.backOffice.user("2").profile);
		// The home screen after the restart is a new ModulesActivity instance, not the first one
		// reused.
		assertTrue(home != first);
	}

	@Test
	public void j8LogOutFromTheSlidingMenu() throws Exception {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		// The sliding menu is opened first because the logout entry is inside it.
		app.click(home, R.id.navigationConfig);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		app.click(home, R.id.slidingLogout);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginMain.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP is checked as a bit in the mask, so other flags may be set as well.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Logout clears the SDK's active user before LoginMain is started.
		assertNull(InterAppTionSDK.getCurrentActiveUser());
		LoginMain login = (LoginMain) app.start(next);
		assertNotNull(login.findViewById(R.id.loginEmail));
	}

	@Test
	public void j8TheMenuKeyWaitsForTheSplash() {
		LoginMain login = app.launch();
		app.click(login, R.id.anonymousButton);
		ModulesActivity home = app.openHome(login);
		// Pressed right after openHome, before anything waits for the first load, the menu key
		// leaves the sliding menu closed.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(home.getSlidingMenu().isMenuShowing());
	}
}
