/*
 * Checks that once App.onCreate has run, EpgManager is no longer syncing and finds a program that
 * only the EPG disk-cache file written by the test supplies.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torlavio.tv.Utils.EpgManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startSyncsTheEpgFromItsDiskCacheAndEndsTheSync() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Files.write(new File(app.getCacheDir(), "epg_local_cache.json").toPath(),
                "{\"channels\":{\"Canal 13\":{\"title\":\"Telenoche\"}}}".getBytes(StandardCharsets.UTF_8));
        // Clearing the cache and the flag first means the title found later can only come from
        // that file.
        EpgManager.INSTANCE.getCache().clear();
        EpgManager.INSTANCE.setSyncing(false);

        app.onCreate();
        // Waits at most 100 × 50 ms, five seconds, for the sync to end.
        for (int i = 0; i < 100 && EpgManager.INSTANCE.getSyncing(); i++) {
            Thread.sleep(50);
        }

        assertFalse(EpgManager.INSTANCE.getSyncing());
        assertEquals("Telenoche", EpgManager.INSTANCE.findProgram(null, "Canal 13").getTitle());
    }
}
