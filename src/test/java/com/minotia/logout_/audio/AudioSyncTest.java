package com.minotia.logout_.audio;

import static com.minotia.logout_.AppHarness.decoder;
import static com.minotia.logout_.AppHarness.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.client.WaitingActivity;
import com.minotia.logout_.controllers.TWPictureViewController;
import com.minotia.logout_.controllers.LOSynchronizedEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J45: the audio reader's payloads (content ids of campaigns, or time stamps 16566514..16566873)
 * go through the app's sync engine to the current campaign and wake its events at their times.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncTest {
    private static final long FIRST_TIME_PAYLOAD = 16566514L;

    @Rule public AppHarness app = new AppHarness();

    /** Payload of the time stamp t seconds (5, 10, ... 1800). */
    private static long at(int seconds) {
        return FIRST_TIME_PAYLOAD + seconds / 5 - 1;
    }

    @Test
    public void theCampaignHeardSyncsAndItsEventWakesAtItsTime() {
        ModulesActivity home = app.home("ana@mail.example", "ana123");
        InterAppTionSDK sdk = ModulesActivity.sdk;

        decoder().didFindPayload(16566110L); // in the payload list, but no campaign of the data
        assertNull(sdk.getCurrentCampaign());

        decoder().didFindPayload(16566101L); // Capítulo 1
        decoder().didFindPayload(at(10));
        assertEquals(1, sdk.getCurrentCampaign()._id);
        started(home, WaitingActivity.class);
        started(home, TWPictureViewController.class); // 1001, 10-30 s
        assertEquals(1001, InterAppTionSDK.getEventToDispatch()._id);
    }

    @Test
    public void onlyTheWindowIsTimeAndEventsWakeWithinTheirSpan() throws Exception {
        // the synchronized screen needs no content file
        app.editCatalogue("json_eventos2.json", "\"FileTag\": 2144,", "\"FileTag\": 0,");
        ModulesActivity home = app.home("ana@mail.example", "ana123");
        InterAppTionSDK sdk = ModulesActivity.sdk;

        decoder().didFindPayload(FIRST_TIME_PAYLOAD - 1); // beside the window: a content id
        assertEquals(0, sdk.getCurrentSyncroTime(), 0);
        decoder().didFindPayload(16566873L);
        assertEquals(1800, sdk.getCurrentSyncroTime(), 1.5);
        decoder().didFindPayload(FIRST_TIME_PAYLOAD);
        assertEquals(5, sdk.getCurrentSyncroTime(), 1.5);

        decoder().didFindPayload(16566102L); // Capítulo 2
        decoder().didFindPayload(at(385)); // after 1043 (350-380 s), before 1044 (390-400 s)
        started(home, WaitingActivity.class);
        long end = System.currentTimeMillis() + 1500;
        AppHarness.waitFor("a second of the clock", () -> System.currentTimeMillis() > end);
        assertNull(InterAppTionSDK.getEventToDispatch());

        decoder().didFindPayload(at(390));
        started(home, LOSynchronizedEvent.class);
        assertEquals(1044, InterAppTionSDK.getEventToDispatch()._id);
    }
}
