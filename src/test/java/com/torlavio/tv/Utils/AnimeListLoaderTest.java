/*
 * Tests the list loader against a local MockWebServer. Each test enqueues one response and may
 * first write a cache file; load then starts the loader and waits for one of its two callbacks.
 * cacheFile recomputes where the loader is expected to keep the list: under lists_cache in the app
 * cache dir, named by the lowercase hex MD5 of the list URL plus .json.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.torlavio.tv.Category;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimeListLoaderTest {
    /**
     * One category holding one channel. These are also the exact bytes the tests expect to find
     * written to the cache file.
     */
    private static final String LIST = "[{\"name\":\"Noticias\",\"lista\":[{\"name\":\"TN\",\"url\":\"http://tv.test/tn.m3u8\"}]}]";
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the success callback; load and the assertions read it.
     */
    private final AtomicReference<List<Category>> loaded = new AtomicReference<>();
    /**
     * Filled by the error callback with the message the loader reports.
     */
    private final AtomicReference<String> failed = new AtomicReference<>();
    private String url;

    @Before
    public void start() throws Exception {
        server.start();
        url = server.url("/tv.json").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so
     * callbacks posted there can run. It returns as soon as either callback has fired. On timeout
     * it returns without failing and leaves both values null.
     */
    private void load() throws Exception {
        AnimeListLoader.INSTANCE.load(context, url, false,
                categories -> { loaded.set(categories); return Unit.INSTANCE; },
                message -> { failed.set(message); return Unit.INSTANCE; });
        for (int i = 0; i < 100 && loaded.get() == null && failed.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File cacheFile() throws Exception {
        // BigInteger drops leading zero digits, so %032x pads the hex back to 32 characters.
        // Signum 1 keeps the digest positive.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
        File dir = new File(context.getCacheDir(), "lists_cache");
        // Creates the directory so a test can place a cache file before the loader has ever run.
        dir.mkdirs();
        return new File(dir, md5 + ".json");
    }

    @Test
    public void aServedListIsParsedAndCached() throws Exception {
        server.enqueue(new MockResponse().setBody(LIST));
        // A second screen that asks while the download runs gets the same list.
        AtomicReference<List<Category>> first = new AtomicReference<>();
        // Registered before load, so two requests for the same URL are open at once while only one
        // response is enqueued.
        AnimeListLoader.INSTANCE.load(context, url, false, categories -> { first.set(categories); return Unit.INSTANCE; }, message -> Unit.INSTANCE);

        load();

        assertEquals("TN", loaded.get().get(0).getLista().get(0).getName());
        assertEquals(loaded.get(), first.get());
        // Only one request is expected, so the first recorded request is the download whose
        // headers are checked.
        RecordedRequest request = server.takeRequest();
        assertEquals("no-cache, no-store, must-revalidate", request.getHeader("Cache-Control"));
        assertEquals(LIST, new String(Files.readAllBytes(cacheFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aCachedListAnswersAndAFailedRefreshStaysQuiet() throws Exception {
        Files.write(cacheFile().toPath(), LIST.getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setResponseCode(500));

        load();
        // Waits until the background refresh has reached the server. The sleep and idle then give
        // a failing refresh time to call onError; assertNull checks that it did not.
        server.takeRequest();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Noticias", loaded.get().get(0).getName());
        assertNull(failed.get());
    }

    @Test
    public void aCorruptCacheIsDroppedAndTheListFetchedAgain() throws Exception {
        // Content that cannot be parsed as a list.
        Files.write(cacheFile().toPath(), "not a list".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody(LIST));

        load();

        assertEquals("TN", loaded.get().get(0).getLista().get(0).getName());
        assertEquals(LIST, new String(Files.readAllBytes(cacheFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anHttpErrorWithoutCacheReachesOnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        load();

        assertEquals("Respuesta vacía o error HTTP 500 del servidor", failed.get());
        // On an HTTP error, no cache file is created.
        assertFalse(cacheFile().exists());
    }
}
