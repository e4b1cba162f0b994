package com.minotia.logout_.audio;

import static com.minotia.logout_.AppHarness.started;
import static org.junit.Assert.assertEquals;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.controllers.LOSynchronizedEvent;
import com.minotia.logout_.controllers.TWPictureViewController;
import com.minotia.logout_.models.TWEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J46: the app registers on the back office's socket; the operator's sendEvent (an id, or the
 * whole event) wakes the event, an id the app lacks is asked for with getEvent, and reloadJSON
 * reloads the data.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketEngineTest {
    @Rule public AppHarness app = new AppHarness();

    @Test
    public void theOperatorsCallsWakeEventsAndReloadTheData() throws Exception {
        ModulesActivity home = app.home("ana@mail.example", "ana123");
        AppHarness.waitFor("the app's register", () -> app.servers.socket.registeredUsers().contains("1"));

        app.servers.socket.sendEvent(1001, false);
        started(home, TWPictureViewController.class);
        assertEquals(1001, InterAppTionSDK.getEventToDispatch()._id);

        // the whole event: its campaign (Capítulo 2) gives it its hashtag
        app.servers.socket.sendEvent(1044, true);
        started(home, LOSynchronizedEvent.class);
        assertEquals(1044, InterAppTionSDK.getEventToDispatch()._id);
        assertEquals("#LogOutCap2", InterAppTionSDK.getEventToDispatch().hashTag);

        // ids the app doesn't hold are asked for; one the back office lacks either wakes nothing
        app.servers.socket.sendEvent(9999, false);
        app.servers.socket.sendEvent(1101, false);
        started(home, TWPictureViewController.class);
        assertEquals(1101, InterAppTionSDK.getEventToDispatch()._id);

        app.editCatalogue("json_eventos2.json", "Foto del plató", "Foto del estudio");
        app.servers.socket.reloadJSON();
        AppHarness.waitFor("the reloaded data", () -> "Foto del estudio".equals(InterAppTionSDK.getEventById(1001).name));

        // an event shared through the socket goes as its JSON, a micro event's without a content file
        TWEvent micro = InterAppTionSDK.getEventById(1006);
        assertEquals("Cambia el color", TWEvent.getEventFromJSON(micro.getJson()).name);
    }
}
