/*
 * Checks SQLActiveUsersManager against a database in the app's files folder, under a bare
 * Application so no app start-up runs. The tests submit TWUser values built by user() and read
 * them back with activeUser. This shows which row is active, which fields a later submit or
 * profile update changes, and that deactivation leaves no active row.
 */
package com.minotia.logout_.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.minotia.logout_.Constants;
import com.minotia.logout_.structures.TWUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J7: the remembered user is the one active row; a new login replaces it, logout forgets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLActiveUsersManagerTest {

    /**
     * Email user in the active state with a null profile and an address derived from the name, so
     * only the id and the name vary between calls.
     */
    private static TWUser user(String id, String name) {
        return new TWUser(name, id, name + "@example.org", null,
                Constants.RegisterType.kRegisterTypeEmail, Constants.RegisterState.kRegisterStateActive);
    }

    @Test
    public void onlyTheLastSubmittedUserStaysActive() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
        SQLActiveUsersManager users = new SQLActiveUsersManager(RuntimeEnvironment.getApplication(), dir);
        users.submitActiveUser(user("1", "ana"));
        users.submitActiveUser(user("2", "bea"));
        assertEquals("2", users.activeUser().userId);
        assertNull(users.activeUser().profile);

        // Resubmitting id 1 makes it the active user again, but the stored name is kept: "renamed"
        // is dropped and "ana" comes back.
        users.submitActiveUser(user("1", "renamed"));
        assertEquals("ana", users.activeUser().userName);

        users.deactivateActiveUsers();
        assertNull(users.activeUser());
    }

    @Test
    public void aClearedProfileReadsBackAsNone() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
        SQLActiveUsersManager users = new SQLActiveUsersManager(RuntimeEnvironment.getApplication(), dir);
        TWUser ana = user("1", "ana");
        users.submitActiveUser(ana);
        users.updateProfileforActiveUser(ana); // its profile is null
        // Writing a null profile leaves the profile unset while user 1 stays the active one.
        assertNull(users.activeUser().profile);
        assertEquals("1", users.activeUser().userId);
    }
}
