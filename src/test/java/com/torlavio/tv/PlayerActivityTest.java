package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.torlavio.tv.Utils.JsonHelper;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class)
public class PlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** A real WAV file: mono 8-bit PCM at 8 kHz, silent, of the given length. */
    static Buffer wav(int seconds) {
        int rate = 8000, size = rate * seconds;
        Buffer b = new Buffer();
        b.writeUtf8("RIFF").writeIntLe(36 + size).writeUtf8("WAVE");
        b.writeUtf8("fmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1).writeIntLe(rate).writeIntLe(rate).writeShortLe(1).writeShortLe(8);
        b.writeUtf8("data").writeIntLe(size);
        byte[] silence = new byte[size];
        Arrays.fill(silence, (byte) 0x80);
        return b.write(silence);
    }

    /** Answers every request with [body]: the player asks again from a later point when it seeks. */
    void serve(Buffer body) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(body.clone());
            }
        });
    }

    /** A list item, read as the app reads its lists. */
    static Channel channel(String json) {
        return JsonHelper.INSTANCE.getGson().fromJson(json, Channel.class);
    }

    static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent intentFor(Channel channel) {
        // As SinopsisDialog sends it: the list in PlayerData, the item's fields as extras.
        PlayerData.INSTANCE.setChannels(Arrays.asList(channel));
        return new Intent(context, PlayerActivity.class)
                .putExtra("url", channel.getUri()).putExtra("titulo", channel.getName()).putExtra("position", 0).putExtra("esSerie", false)
                .putExtra("drm_licence_uri", channel.getDrm_license_url()).putExtra("drm_scheme", channel.getDrm_scheme())
                .putExtra("cookie", channel.getCookie()).putExtra("xauth", channel.getXauth()).putExtra("agente", channel.getAgente())
                .putExtra("headers", channel.getHeaders()).putExtra("referer", channel.getReferer()).putExtra("origin", channel.getOrigin())
                .putExtra("user_agent", channel.getUser_agent()).putExtra("check", channel.getCheck()).putExtra("device_uuid", channel.getDevice_uuid())
                .putExtra("token_now", channel.getToken_now()).putExtra("cdn_url", channel.getCdn_url()).putExtra("location_url", channel.getLocation_url());
    }

    @Test
    public void aStreamIsFetchedWithItsHeadersPlayedAndResumed() throws Exception {
        serve(wav(70));
        String url = server.url("/film.wav").toString();
        context.getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE).edit()
                .putLong(url + "_pos", 20_000L).putLong(url + "_dur", 70_000L).commit();
        Channel film = channel("{\"name\":\"Película\",\"uri\":\"" + url + "\",\"cookie\":\"sid=42\",\"xauth\":\"tok\","
                + "\"agente\":\"TorlavioTest/1\",\"headers\":\"X-Canal: 7\",\"referer\":\"http://ref.test/\"}");

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intentFor(film)).setup();
        PlayerActivity activity = controller.get();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("TorlavioTest/1", request.getHeader("User-Agent"));
        assertEquals("http://ref.test/", request.getHeader("Referer"));
        assertEquals("sid=42", request.getHeader("Cookie"));
        assertEquals("tok", request.getHeader("xauthorization"));
        assertEquals("7", request.getHeader("X-Canal"));
        waitUntil(activity::isStreamReady);
        assertEquals("Película", ((TextView) activity.findViewById(R.id.txt_channel_name_player)).getText().toString());
        assertEquals("Reanudando desde 00:20", ShadowToast.getTextOfLatestToast());
        // The resume asks the server again from 20 s in: 44 header bytes and 8000 bytes a second.
        assertEquals("bytes=160044-", server.takeRequest(5, TimeUnit.SECONDS).getHeader("Range"));
    }
}
