/*
 * Drives the push flow end to end inside Robolectric. After login reaches the home screen, each
 * intent that the broadcast receiver queues for the app's GCMIntentService is found with
 * startedService and run with handOn. The test then compares the registration id with the token
 * stored for back-office user 1, replays a failed registration to check that the id is kept, and
 * checks a received message three ways: as a toast, as a notification's custom view, and as a
 * content intent that starts LoginMain. Each broadcast the test sends is followed by idle and
 * handOn before its effects are asserted.
 */
package com.minotia.logout_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.minotia.logout_.client.LoginMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J50: the home screen registers the device with the push service; the registration id reaches
 * the back office (json_push_token), and a message shows a toast and a notification whose tap
 * opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    @Rule public AppHarness app = new AppHarness();

    /** The push service's intent, passed by GCMBroadcastReceiver, run by the app's GCMIntentService. */
    private static void handOn(Intent service) {
        // Delivers the intent as one start command (flags 0, start id 1) to a newly created
        // service, so the work the receiver only queued actually runs.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
    }

    /** The next intent that GCMBroadcastReceiver passed to the app's GCMIntentService. */
    private static Intent startedService() {
        // One-slot array, because the lambda can only capture effectively final locals yet has to
        // hand the found intent back.
        final Intent[] service = new Intent[1];
        AppHarness.waitFor("the GCM service", () -> {
            // Drains the application's started-service queue until an intent for GCMIntentService
            // appears. Intents for other services are consumed and dropped, and the loop stops at
            // the first match, so any later intents stay queued for the next call.
            for (Intent i; service[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) service[0] = i;
            }
            return service[0] != null;
        });
        return service[0];
    }

    @Test
    public void theTokenIsRegisteredAndAMessageShowsAndOpensTheApp() throws Exception {
        app.home("ana@mail.example", "ana123");
        Application context = RuntimeEnvironment.getApplication();
        handOn(startedService());
        // The token reaches the back office only after the service has run, so the test polls for
        // it before comparing it with the registration id.
        AppHarness.waitFor("the token on the back office", () -> app.servers.backOffice.user("1").pushToken != null);
        String token = GCMRegistrar.getRegistrationId(context);
        assertEquals(token, app.servers.backOffice.user("1").pushToken);

        // a failed registration leaves the registered id as it was
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));
        // Lets the main looper run the receiver for the error broadcast, so its service intent is
        // queued before startedService looks for it.
        AppHarness.idle();
        handOn(startedService());

        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", "Mensaje: Hoy, capítulo 2"));
        // Same as for the error: the receiver must run before the message's service intent can be
        // taken and handled.
        AppHarness.idle();
        handOn(startedService());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        // The assignment inside the condition keeps the notification with id 0 that ended the
        // wait, for the view and intent checks below.
        AppHarness.waitFor("the notification", () -> (shown[0] = shadowOf(notifications).getNotification(0)) != null);
        AppHarness.waitFor("the toast", () -> "Nuevo mensaje: Mensaje: Hoy, capítulo 2".equals(ShadowToast.getTextOfLatestToast()));
        View view = shown[0].contentView.apply(context, null);
        // The toast carries the whole message, but the notification text is what follows
        // "Mensaje:", with its leading space kept.
        assertEquals(" Hoy, capítulo 2", ((TextView) view.findViewById(R.id.text)).getText().toString());
        // Neither the failed registration nor the message changed the stored registration id.
        assertEquals(token, GCMRegistrar.getRegistrationId(context));

        // Sending the content intent acts as the user's tap; after idling, the next started
        // activity is the launcher, LoginMain.
        shown[0].contentIntent.send();
        AppHarness.idle();
        assertEquals(LoginMain.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
