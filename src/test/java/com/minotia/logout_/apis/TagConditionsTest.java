package com.minotia.logout_.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.Constants.TagType;
import com.minotia.logout_.models.TWEvent;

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

    private static boolean meets(SQLUniqueUserManager user, String condition) throws Exception {
        return user.evaluateCondition(TWEvent.getEventFromJSON(new JSONObject().put("Condition", condition)));
    }

    @Test
    public void conditionsCountTheStoredTagsAndSavedEventsKeepTheirTexts() throws Exception {
        SQLUniqueUserManager user = new SQLUniqueUserManager(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getFilesDir() + "/");
        user.storeTags(new String[] {"default", "android"}, TagType.kTagTypeVisualizado);
        assertTrue(meets(user, " "));
        assertTrue(meets(user, "default && android"));
        assertFalse(meets(user, "default && premium"));
        assertTrue(meets(user, "premium || android"));
        assertTrue(meets(user, "!premium && android"));
        assertFalse(meets(user, "!android"));
        // a saved ">>" tag ends the batch: the tags after it are not stored
        user.storeTags(new String[] {">>1", "fan"}, TagType.kTagTypeGuardado);
        assertFalse(meets(user, "fan"));

        // a saved event comes back from the database as it was written
        TWEvent event = TWEvent.getEventFromJSON(new JSONObject("{Id:1001, Name:'Foto del plató', EventType:1,"
                + " TagV:'foto,set', Condition:'set', Parent:{Type:'1', Reference:'101'},"
                + " File:{Id:2101, Type:1, Url:'http://127.0.0.1:8100/contenido/evento_imagen.png'}, FileTag:'2101'}"));
        user.writeEvent(event, new ArrayList<>());
        TWEvent saved = user.findEventsWithFatherId(101).get(0);
        assertEquals("Foto del plató", saved.name);
        assertEquals("2101.png", saved.eventContentFile.getFileName());
        assertFalse(user.evaluateCondition(saved));
        user.storeTags(saved.tagV, TagType.kTagTypeVisualizado);
        assertArrayEquals(new String[] {"foto", "set"}, saved.tagV);
        assertTrue(user.evaluateCondition(saved));
    }
}
