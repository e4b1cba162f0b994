package com.minotia.logout_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.minotia.logout_.apis.SQLUniqueUserManager;
import com.minotia.logout_.client.LoginMain;
import com.minotia.logout_.client.ModulesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J47: each cycle reloads json_eventos2 and keeps it in the user's json.txt, which serves when
 * there is no connection; statistics made offline wait in a queue until the connection returns.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCycleTest {
    @Rule public AppHarness app = new AppHarness();

    /** Logs Ana in on the launcher's form; the connection goes as the home screen is opened. */
    private ModulesActivity loginAndGoOffline(LoginMain login) {
        app.type(login, R.id.loginEmail, "ana@mail.example");
        app.type(login, R.id.loginPassword, "ana123");
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens opened before (the module's): the login's is awaited below
        }
        app.click(login, R.id.loginButton);
        AppHarness.waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        app.setOnline(false);
        return app.openHome(login);
    }

    private static String cachedData() {
        return ApplicationUtils.readFile(ApplicationUtils.getUserFolderPath() + "json.txt");
    }

    private static int queued() {
        return new SQLUniqueUserManager(RuntimeEnvironment.getApplication(), ApplicationUtils.getUserFolderPath())
                .getQueueBackendCommunication().size();
    }

    private static void connectionBack() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theCachedDataServesOfflineAndOfflineStatisticsWaitForTheConnection() {
        ModulesActivity home = app.home("ana@mail.example", "ana123");
        assertTrue(cachedData().contains("Capítulo 1"));

        app.setOnline(false);
        app.tapTile(home, 101);
        AppHarness.waitFor("the queued view", () -> queued() == 1);
        assertEquals(0, app.servers.backOffice.counter("json_visualizado_modulo", "101"));

        app.setOnline(true);
        connectionBack();
        AppHarness.waitFor("the sent view", () -> app.servers.backOffice.counter("json_visualizado_modulo", "101") == 1);
        AppHarness.waitFor("the emptied queue", () -> queued() == 0);

        // logged out and in again, offline: the home screen comes from json.txt
        home.onLogout(null);
        LoginMain login = (LoginMain) app.start(AppHarness.started(home, LoginMain.class));
        final ModulesActivity offline = loginAndGoOffline(login);
        AppHarness.waitFor("the home screen from json.txt", () -> offline.findViewById(R.id.splashScreen).getVisibility() == View.GONE);
        assertTrue(ModulesActivity.sdk.getEventById(1001) != null);
    }

    @Test
    public void anOfflineFirstStartPreparesTheAppOnceDataComes() {
        final ModulesActivity home = loginAndGoOffline(app.launch());
        long end = System.currentTimeMillis() + 2000; // the splash bar takes 1 s
        AppHarness.waitFor("two seconds", () -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, home.findViewById(R.id.splashScreen).getVisibility());
        assertNull(cachedData());

        // the connection is back and the user comes back to the app
        app.setOnline(true);
        app.controller(home).pause().resume();
        AppHarness.waitFor("the first load", () -> home.findViewById(R.id.splashScreen).getVisibility() == View.GONE);
        assertTrue(cachedData().contains("Capítulo 1"));
    }
}
