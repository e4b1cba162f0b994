package com.minotia.logout_.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.ApplicationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * J49: the first load downloads the active contents into the user's folder (zips unpacked),
 * takes what the APK expansion file holds from it, and prunes the content folders no longer used.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadsTest {
    @Rule public AppHarness app = new AppHarness();

    @Test
    public void contentsAreDownloadedUnzippedTakenFromTheExpansionAndPruned() throws Exception {
        // left by an older campaign in Ana's folder (her user id is 1)
        File stale = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1/9999");
        assertTrue(new File(stale, "9999.png").getParentFile().mkdirs());
        // the expansion file carries the video of event 1002 (file 2102)
        byte[] video = "video from the expansion file".getBytes(StandardCharsets.UTF_8);
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.minotia.logout_");
        assertTrue(obb.mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obb, "main.1.com.minotia.logout_.obb")))) {
            zip.putNextEntry(new ZipEntry("12102/12102.mp4")); // another id's, which stays out of 2102's folder
            zip.write(video);
            zip.putNextEntry(new ZipEntry("2102/2102.mp4"));
            zip.write(video);
        }
        // a content the back office has lost
        app.editCatalogue("json_eventos2.json", "contenido/evento_audio.zip", "contenido/perdido.zip");

        app.home("ana@mail.example", "ana123");
        final String user = ApplicationUtils.getUserFolderPath();
        final File fromExpansion = new File(ApplicationUtils.getGenericContentFolder() + "2102/2102.mp4");
        AppHarness.waitFor("the downloads, the expansion's copy and the pruning", () -> new File(user + "2101/2101.png").isFile()
                && new File(user + "2105/index.html").isFile() && fromExpansion.length() == video.length && !stale.exists());
        assertFalse(new File(user + "2105/2105.zip").exists());
        assertArrayEquals(video, Files.readAllBytes(fromExpansion.toPath()));
        assertFalse(new File(ApplicationUtils.getGenericContentFolder() + "2102/12102.mp4").exists());
        assertFalse(new File(user + "2102").exists());
        assertFalse(new File(user + "2103").exists());
    }
}
