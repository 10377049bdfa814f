/*
 * Tests EpgManager's disk cache. setUp clears the in-memory cache kept by the singleton, which
 * outlives each test. Each test then writes epg_local_cache.json itself and calls
 * loadCacheFromDisk before looking up a program.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgManagerTest {
    private Context context;
    private File cacheFile;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cacheFile = new File(context.getCacheDir(), "epg_local_cache.json");
        // Without this, entries loaded by an earlier test would still be found.
        EpgManager.INSTANCE.getCache().clear();
    }

    @Test
    public void diskCacheIsReadAndFoundUnderTheNormalizedName() throws Exception {
        Files.write(cacheFile.toPath(), ("{\"channels\":{\"Telefé HD\":{\"title\":\"Noticiero\","
                + "\"start\":\"20:00\",\"end\":\"21:00\",\"progress\":40}}}").getBytes(StandardCharsets.UTF_8));

        EpgManager.INSTANCE.loadCacheFromDisk(context);

        // The entry is stored as "Telefé HD" and found by "TELEFE", with a null first argument.
        // The name lookup therefore ignores case, the accent and the HD suffix.
        EpgManager.ProgramInfo program = EpgManager.INSTANCE.findProgram(null, "TELEFE");
        assertEquals("Noticiero", program.getTitle());
        assertEquals(40, program.getProgressPercent());
    }

    @Test
    public void staleDiskCacheIsIgnored() throws Exception {
        Files.write(cacheFile.toPath(), "{\"channels\":{\"Canal 9\":{\"title\":\"Viejo\"}}}".getBytes(StandardCharsets.UTF_8));
        // Backdates the file by three hours, which makes the loader treat it as stale and load
        // nothing from it.
        cacheFile.setLastModified(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);

        EpgManager.INSTANCE.loadCacheFromDisk(context);

        assertNull(EpgManager.INSTANCE.findProgram("Canal 9", "Canal 9"));
    }
}
