/*
 * Starts the Robolectric application without the API server and checks that AppController is that
 * instance, that its database holds the greenDAO tables and accepts a row, and that the video SDK
 * token is kept in preferences and read back by a later onCreate.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import com.selrotia.pet.greendao.DaoSession;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.util.PrefsUtil;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the Application named in the manifest, its database and the video SDK's token. */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    @Test
    public void startSetsUpDatabaseAndKeepsVideoToken() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Identity, not equality: getInstance must return this very application object.
        assertTrue(app == AppController.getInstance());

        DaoSession session = AppController.getDaoSession(app);
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table, and the assert below prints what was found when it
        // fails.
        try (Cursor c = session.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.toString(), tables.containsAll(Set.of("CHARTLET", "FONT", "TAG", "CHARTLET_DATA")));
        File database = new File(session.getDatabase().getPath()); // the session is static: a test before this one may have opened it
        assertEquals("petshow", database.getName());
        assertTrue(database.exists());
        Tag tag = new Tag();
        tag.setName("闪图一");
        tag.setMenu_name("闪图");
        session.getTagDao().insert(tag);
        assertEquals("闪图一", session.getTagDao().queryBuilder().unique().getName());

        shadowOf(Looper.getMainLooper()).idle(); // the auth callback arrives on the main looper
        String token = PrefsUtil.getString(app, "qp_access_token");
        assertFalse(token.isEmpty());
        // Clearing the field shows the value checked below comes from preferences, not from the
        // earlier start.
        app.accessToken = null;
        app.onCreate(); // a later start reads the kept token back before asking again
        assertEquals(token, app.accessToken);
    }
}
