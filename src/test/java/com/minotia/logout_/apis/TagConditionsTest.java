/*
 * Checks tag-based conditions at two levels. Through the running app, a web page's responsetag
 * link stores a tag that lets a hidden event be woken by the audio decoder. Directly on
 * SQLUniqueUserManager, storeTags, evaluateCondition, writeEvent and getTags are exercised on a
 * fresh database. The module helper searches the SDK's loaded modules, and meets wraps a condition
 * string in a minimal event so that evaluateCondition can be tested on its own.
 */
package com.minotia.logout_.apis;

import static com.minotia.logout_.AppHarness.decoder;
import static com.minotia.logout_.AppHarness.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.Constants.TagType;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.controllers.TWPictureViewController;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.models.TWTag;
import com.minotia.logout_.modules.ModuleWebView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * J48: modules and events show only when their condition holds, each word of it counting as true
 * when the user has that tag stored (by the profile, a viewed event, a page's link...).
 */
@RunWith(RobolectricTestRunner.class)
public class TagConditionsTest {
    @Rule public AppHarness app = new AppHarness();

    /**
     * Linear search over the SDK's loaded modules; it returns null when no loaded module has the
     * id, as with one hidden by its condition.
     */
    private static TWModule module(int id) {
        for (TWModule module : ModulesActivity.sdk.modules()) {
            if (module._id == id) return module;
        }
        return null;
    }

    @Test
    public void aPagesTagOpensThePremiumEvent() throws Exception {
        ModulesActivity home = app.home("ana@mail.example", "ana123");
        assertNotNull(module(111)); // condition android: the platform's tag
        assertNull(module(112)); // condition premium

        app.tapTile(home, 104);
        ModuleWebView page = (ModuleWebView) app.start(started(home, ModuleWebView.class));
        WebView web = (WebView) page.findViewById(R.id.webView);
        // responsetag://premium/finish stores the tag (the condition of premium content) and leaves
        assertFalse(InterAppTionSDK.shouldAwakeUpObject(InterAppTionSDK.getEventById(1057)));
        // A true result from shouldOverrideUrlLoading means the client handled the responsetag
        // scheme itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "responsetag://premium/finish"));
        assertTrue(page.isFinishing());
        assertTrue(InterAppTionSDK.shouldAwakeUpObject(InterAppTionSDK.getEventById(1057)));

        decoder().didFindPayload(16566103L); // Extras
        // Uses the same arithmetic as AudioSyncTest's at(): 210 / 5 - 1 = 41 is added to the first
        // time payload, which lands inside 1057's window.
        decoder().didFindPayload(16566514L + 210 / 5 - 1); // 1057, condition premium, 210-230 s
        started(home, TWPictureViewController.class);
        // Once the picture screen has started, the dispatched event is 1057, which the stored
        // premium tag made eligible.
        assertEquals(1057, InterAppTionSDK.getEventToDispatch()._id);
    }

    private static boolean meets(SQLUniqueUserManager user, String condition) throws Exception {
        // Only the Condition key is set, so evaluateCondition sees an event that carries nothing
        // but its condition.
        return user.evaluateCondition(TWEvent.getEventFromJSON(new JSONObject().put("Condition", condition)));
    }

    @Test
    public void conditionsCountTheStoredTagsAndSavedEventsKeepTheirTexts() throws Exception {
        SQLUniqueUserManager user = new SQLUniqueUserManager(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getFilesDir() + "/");
        user.storeTags(new String[] {"default", "android"}, TagType.kTagTypeVisualizado);
        // A blank condition counts as met.
        assertTrue(meets(user, " "));
        assertTrue(meets(user, "default && android"));
        assertFalse(meets(user, "default && premium"));
        assertTrue(meets(user, "premium || android"));
        // Negation applies to the single word after "!": premium is not stored, so "!premium"
        // holds, and android is stored.
        assertTrue(meets(user, "!premium && android"));
        assertFalse(meets(user, "!android"));
        assertFalse(meets(user, "android && androidtv")); // whole words: "android" is not "androidtv"
        // a saved ">>" tag ends the batch: the tags after it are not stored
        user.storeTags(new String[] {">>1", "fan"}, TagType.kTagTypeGuardado);
        assertFalse(meets(user, "fan"));

        // a saved event comes back from the database as it was written
        TWEvent event = TWEvent.getEventFromJSON(new JSONObject("{Id:1001, Name:'Foto del plató', EventType:1,"
                + " TagV:'foto,set', Condition:'set', Parent:{Type:'1', Reference:'101'},"
                + " File:{Id:2101, Type:1, Url:'http://127.0.0.1:8100/contenido/evento_imagen.png'}, FileTag:'2101'}"));
        user.writeEvent(event, new ArrayList<>());
        // Reading by parent id 101 returns the event from the Parent reference written above.
        TWEvent saved = user.findEventsWithFatherId(101).get(0);
        assertEquals("Foto del plató", saved.name);
        // The saved content file's name matches the file id 2101 plus the URL's .png extension.
        assertEquals("2101.png", saved.eventContentFile.getFileName());
        // The event's condition "set" fails until its own TagV words are stored as viewed tags.
        assertFalse(user.evaluateCondition(saved));
        user.storeTags(saved.tagV, TagType.kTagTypeVisualizado);
        // Storing the tags leaves the event's tagV array as it was parsed from "foto,set".
        assertArrayEquals(new String[] {"foto", "set"}, saved.tagV);
        assertTrue(user.evaluateCondition(saved));
    }

    @Test
    public void storedTagsReadBackWithTheirTypesPointsAndOneProfile() {
        SQLUniqueUserManager user = new SQLUniqueUserManager(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getFilesDir() + "/");
        // Signed tags from an HTML action count as points: +10 and -3 add up to 7.
        user.storeTags(new String[] {"+10", "-3"}, TagType.kTagTypeHtmlAction);
        assertEquals(7, user.getUserPoints());
        user.storeTags(new String[] {"default"}, TagType.kTagTypeProfile);
        user.storeTags(new String[] {"fan"}, TagType.kTagTypeProfile); // a user keeps one profile
        ArrayList<TWTag> tags = user.getTags();
        // Three rows remain: +10, -3 and default. The later profile "fan" added none, so the first
        // profile stored is the one kept, and the signed tags read back typed as
        // kTagTypePuntuacion.
        assertEquals(3, tags.size());
        assertEquals("-3", tags.get(1).tag);
        assertEquals(TagType.kTagTypePuntuacion, tags.get(1).tagType);
        assertEquals("default", tags.get(2).tag);
        assertEquals(TagType.kTagTypeProfile, tags.get(2).tagType);
    }
}
