/*
 * Robolectric tests of PlayerActivity that feed it channels parsed with the app's Gson and serve
 * every stream, logo, licence and token request from a MockWebServer. Streams are real silent WAV
 * files built by wav(), so the player can load, report tracks and seek, and each response gets its
 * own clone of the buffer. A test builds the launch intent with intentFor, which also puts the
 * channel list in PlayerData, and starts the screen through start(). start() records the activity
 * in started so that stop() can release its player. Recorded requests are then checked in arrival
 * order with takeRequest. waitUntil and retryDelay step the main looper and read its queue,
 * because loading and retries happen asynchronously.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.net.Uri;
import android.os.SystemClock;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.torlavio.tv.Utils.FavoritesManager;
import com.torlavio.tv.Utils.JsonHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class)
public class PlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /** Players of this test, released after it so that none of them reports to the next one. */
    private final List<PlayerActivity> started = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Each test starts its own server; serve sets the answers before the screen makes any
        // request.
        server.start();
    }

    @After
    public void stop() throws Exception {
        for (PlayerActivity activity : started) {
            // Releasing stops each player's loading and callbacks, so none runs after the server
            // below has stopped.
            if (activity.player != null) activity.player.release();
        }
        server.shutdown();
    }

    /** A real WAV file: mono 8-bit PCM at 8 kHz, silent, of the given length. */
    static Buffer wav(int seconds) {
        // For seconds = 2, size is 16 000 data bytes: one byte per sample at 8 000 samples a
        // second.
        int rate = 8000, size = rate * seconds;
        Buffer b = new Buffer();
        // The RIFF size counts everything after its own 8 header bytes. The 4 bytes of WAVE, 24
        // for the fmt chunk and 8 for the data header make the 36, plus the samples: 16 036 for
        // two seconds.
        b.writeUtf8("RIFF").writeIntLe(36 + size).writeUtf8("WAVE");
        // A fmt chunk of 16 bytes: format 1 (PCM), 1 channel, sample rate 8000, byte rate 8000,
        // block align 1 and 8 bits per sample.
        b.writeUtf8("fmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1).writeIntLe(rate).writeIntLe(rate).writeShortLe(1).writeShortLe(8);
        b.writeUtf8("data").writeIntLe(size);
        byte[] silence = new byte[size];
        // Unsigned 8-bit PCM is centred on 0x80, so filling the data with it gives silence.
        Arrays.fill(silence, (byte) 0x80);
        return b.write(silence);
    }

    /** Answers each request as [answer] says; the player asks again from a later point when it seeks. */
    void serve(Function<RecordedRequest, MockResponse> answer) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Runs on MockWebServer's own thread, not the main looper.
                return answer.apply(request);
            }
        });
    }

    /** A list item, read as the app reads its lists. */
    static Channel channel(String json) {
        // Uses the app's Gson so the JSON fields map as they do for downloaded lists.
        return JsonHelper.INSTANCE.getGson().fromJson(json, Channel.class);
    }

    static void waitUntil(BooleanSupplier done) throws Exception {
        // Each of up to 400 rounds sleeps 5 ms of real time, so player and network threads can
        // run, and advances 20 ms of looper time, about 8 s of looper time in all. The final
        // assert fails the test if done never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent intentFor(Channel... list) {
        // As SinopsisDialog sends it: the list in PlayerData, the item's fields as extras.
        PlayerData.INSTANCE.setChannels(Arrays.asList(list));
        // Only the first channel's fields become extras, with position 0 pointing at it; the rest
        // of the list is reached through PlayerData.
        Channel channel = list[0];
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
        Buffer film70 = wav(70);
        // A clone for each request, since writing a Buffer into a response consumes it and a seek
        // asks for the file again.
        serve(request -> new MockResponse().setBody(film70.clone()));
        String url = server.url("/film.wav").toString();
        // Saved progress for this exact URL: 20 000 ms into a 70 000 ms file, so the resume point
        // lies inside the 70 s that are served.
        context.getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE).edit()
                .putLong(url + "_pos", 20_000L).putLong(url + "_dur", 70_000L).commit();
        // The headers string X-Canal: 7 must reach the request as header X-Canal with value 7;
        // agente becomes User-Agent and xauth becomes xauthorization.
        Channel film = channel("{\"name\":\"Película\",\"uri\":\"" + url + "\",\"cookie\":\"sid=42\",\"xauth\":\"tok\","
                + "\"agente\":\"TorlavioTest/1\",\"headers\":\"X-Canal: 7\",\"referer\":\"http://ref.test/\"}");

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intentFor(film)).setup();
        PlayerActivity activity = controller.get();
        started.add(activity);

        // The first request, waited for up to 5 s, carries all of the channel's headers.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("TorlavioTest/1", request.getHeader("User-Agent"));
        assertEquals("http://ref.test/", request.getHeader("Referer"));
        assertEquals("sid=42", request.getHeader("Cookie"));
        assertEquals("tok", request.getHeader("xauthorization"));
        assertEquals("7", request.getHeader("X-Canal"));
        // Waits until the screen has done its resume check before the toast and the position are
        // read.
        waitUntil(activity::getResumeChecked);
        assertEquals("Película", ((TextView) activity.findViewById(R.id.txt_channel_name_player)).getText().toString());
        // 20 000 ms is shown as minutes and seconds, 00:20.
        assertEquals("Reanudando desde 00:20", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.player.getCurrentPosition() >= 20_000L);
    }

    private PlayerActivity start(Channel... list) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intentFor(list)).setup().get();
        started.add(activity);
        return activity;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void channelsChangeThroughTheListAndAFavouriteIsMarked() throws Exception {
        Buffer clip = wav(2);
        // Bytes served as the channel logo, decoded once so that every response can reuse them.
        byte[] logo = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Only /uno.png gets the logo; every other path, both streams included, gets the clip.
        serve(request -> request.getPath().equals("/uno.png") ? new MockResponse().setBody(new Buffer().write(logo)) : new MockResponse().setBody(clip.clone()));
        Channel one = channel("{\"name\":\"Uno\",\"uri\":\"" + server.url("/uno.wav") + "\",\"ico\":\"" + server.url("/uno.png") + "\"}");
        Channel two = channel("{\"name\":\"Dos\",\"uri\":\"" + server.url("/dos.wav") + "\"}");
        PlayerActivity activity = start(one, two);
        // The stream is asked for before the logo, so the requests are taken in that order.
        assertEquals("/uno.wav", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // An audio stream shows its channel's logo; the next channel, without one, shows no old logo.
        ImageView cover = activity.findViewById(R.id.channelCoverImage);
        waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals("/uno.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        // Channel up from index 0 goes to index 1, Dos, and its stream is the next request.
        activity.findViewById(R.id.btnChannelUp).performClick();
        assertEquals(1, activity.currentIndex);
        assertEquals("Dos", ((TextView) activity.findViewById(R.id.channelNameBadge)).getText().toString());
        assertEquals("/dos.wav", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        waitUntil(() -> "Dos".contentEquals(((TextView) activity.findViewById(R.id.channelCoverTitle)).getText()));
        // Dos has no ico, so once its title is on the cover the earlier logo must be gone.
        assertFalse(cover.getDrawable() instanceof BitmapDrawable);

        // The channel menu sets isSwitchingChannel while its list dialog is open; picking row 0
        // returns to Uno and clears the flag.
        activity.findViewById(R.id.btnChannelMenu).performClick();
        assertTrue(activity.isSwitchingChannel);
        // The list is the first child of the dialog's content frame.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        assertEquals(0, activity.currentIndex);
        assertFalse(activity.isSwitchingChannel);
        assertEquals("/uno.wav", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        // With the controls shown, the name badge is drawn over them and clear of the favourite mark.
        activity.playerView.showController();
        shadowOf(Looper.getMainLooper()).idle();
        View badge = activity.findViewById(R.id.channelNameBadge);
        Rect badgeArea = new Rect(), favouriteArea = new Rect();
        badge.getGlobalVisibleRect(badgeArea);
        activity.favoriteIcon.getGlobalVisibleRect(favouriteArea);
        assertFalse(Rect.intersects(badgeArea, favouriteArea));
        ViewGroup frame = (ViewGroup) badge.getParent();
        // A higher child index draws later, so the badge sits above the controller overlay.
        assertTrue(frame.indexOfChild(badge) > frame.indexOfChild(activity.controllerOverlay));

        // A tap marks the current channel, Uno, as a favourite, and the icon's selected state
        // follows.
        activity.favoriteIcon.performClick();
        assertTrue(FavoritesManager.INSTANCE.isFavorite(activity, one));
        assertTrue(activity.favoriteIcon.isSelected());
        assertEquals("⭐ Añadido a tus Favoritos", ShadowToast.getTextOfLatestToast());

        // The aspect button steps on from the saved mode (FIT by default) and keeps the new one.
        activity.findViewById(R.id.btnResize).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.playerView.getResizeMode());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL,
                context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE).getInt("resize_mode", -1));
        assertEquals("Pantalla Completa (100% Estirar)", ShadowToast.getTextOfLatestToast());

        // OK on the next-episode countdown plays the next item.
        activity.findViewById(R.id.playerTitle).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        // Index 0 moves to 1, the next item in the PlayerData list.
        assertEquals(1, activity.currentIndex);
    }

    @Test
    public void theTrackDialogTurnsAudioOff() throws Exception {
        Buffer clip = wav(2);
        serve(request -> new MockResponse().setBody(clip.clone()));
        PlayerActivity activity = start(channel("{\"name\":\"Radio\",\"uri\":\"" + server.url("/radio.wav") + "\"}"));
        // Tracks appear only once the WAV has been parsed, so the dialog has an audio group to
        // list.
        waitUntil(() -> !activity.player.getCurrentTracks().getGroups().isEmpty());

        activity.findViewById(R.id.btnTracks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.trackDialogOpen);
        // The track dialog is the only fragment, so it sits at index 0 of the fragment list.
        TrackSelectionDialog dialog = (TrackSelectionDialog) activity.getSupportFragmentManager().getFragments().get(0);
        TrackSelectionView view = dialog.getView().findViewById(R.id.exo_track_selection_view);
        // The first row is "None": it turns the audio off.
        view.getChildAt(0).performClick();
        // OK applies the choice to the player's parameters and closes the dialog; the idle lets
        // the dismissal reach trackDialogOpen.
        dialog.getView().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO));
        assertEquals("Ajustes aplicados correctamente", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.trackDialogOpen);
    }

    private static PlaybackException httpError(int code) {
        // Wraps an HTTP status exception with the given code, empty headers and an empty body in a
        // source error, as the player reports a bad status.
        return ExoPlaybackException.createForSource(new HttpDataSource.InvalidResponseCodeException(code, "", null,
                Collections.emptyMap(), new DataSpec(Uri.EMPTY), new byte[0]), PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
    }

    /** How long until the queued retry (PlayerDelayedAction) runs on the main thread. */
    private static long retryDelay() {
        // Walks the main looper's pending messages by reflection, through MessageQueue's private
        // linked list: mMessages, then each next.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            // The first message whose callback is a PlayerDelayedAction with action 3 gives its
            // delay from now; -1 means none is queued.
            if (message.getCallback() instanceof PlayerDelayedAction && ((PlayerDelayedAction) message.getCallback()).action == 3) return message.getWhen() - SystemClock.uptimeMillis();
        }
        return -1;
    }

    @Test
    public void aMissingChannelIsNotRetriedAndOtherErrorsAreRetriedLaterEachTime() throws Exception {
        // Every request fails with 500, so the player never plays; the errors under test are fed
        // to a listener directly.
        serve(request -> new MockResponse().setResponseCode(500));
        PlayerActivity activity = start(channel("{\"name\":\"Uno\",\"uri\":\"" + server.url("/uno.m3u8") + "\"}"));
        // A second PlayerListener on the same activity and player, called directly so that each
        // error's handling can be checked on its own.
        PlayerListener listener = new PlayerListener(activity, activity.player);

        // A 404 is not retried: the retry count stays 0 and the toast says the channel is
        // unavailable.
        listener.onPlayerError(httpError(404));
        assertEquals(0, activity.getRetryCount());
        assertEquals("Error 404: Canal no disponible", ShadowToast.getTextOfLatestToast());

        // Resets the error-shown flag before the 503 errors are sent.
        activity.setErrorShown(false);
        for (int attempt = 1; attempt <= 3; attempt++) {
            listener.onPlayerError(httpError(503));
            assertEquals(attempt, activity.getRetryCount());
            // The delay grows by 1200 ms per attempt: 1200, 2400 and 3600 ms for attempts 1 to 3.
            assertEquals(attempt * 1200L, retryDelay());
        }
        // A fourth 503, past the three retries, gives up with a server-error toast and leaves the
        // player idle.
        listener.onPlayerError(httpError(503));
        assertEquals("Error en servidor (503)", ShadowToast.getTextOfLatestToast());
        assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
    }

    @Test
    public void aClearKeyLicenceIsAskedForBeforeTheStream() throws Exception {
        Buffer clip = wav(2);
        serve(request -> request.getPath().equals("/licencia")
                ? new MockResponse().setBody("{\"keys\":[{\"kty\":\"oct\"}]}")
                : new MockResponse().setBody(clip.clone()));
        start(channel("{\"name\":\"Uno\",\"uri\":\"" + server.url("/uno.wav") + "\",\"drm_scheme\":\"clearkey\","
                + "\"drm_license_url\":\"" + server.url("/licencia") + "\"}"));

        // The licence request is the first to arrive: a POST with an empty octet-stream body.
        RecordedRequest licence = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /licencia", licence.getMethod() + " " + licence.getPath());
        assertEquals("application/octet-stream", licence.getHeader("Content-Type"));
        assertEquals(0, licence.getBodySize());
        // The key fields' names are hidden, so no key is read and the stream plays without one.
        waitUntil(() -> server.getRequestCount() > 1);
        assertEquals("/uno.wav", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void aCdnUrlIsSignedWithATokenGotWithTheJwt() throws Exception {
        // The payload carries exp one hour (3600 s) after now, in seconds, encoded as URL-safe
        // Base64 without padding, as JWT parts are.
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        // Three dot-separated parts, the middle one carrying the exp above.
        String jwt = "e30." + payload + ".firma";
        Buffer clip = wav(2);
        // Threads alive before the screen starts, so the count below sees only the Volley
        // dispatchers this screen created.
        java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        // The JWT endpoint wraps the token with a Bearer prefix, and the CDN answer pads T1 with
        // spaces; any other path gets the clip.
        serve(request -> request.getPath().equals("/jwt") ? new MockResponse().setBody("{\"token\":\"Bearer " + jwt + "\"}")
                : request.getPath().startsWith("/cdn") ? new MockResponse().setBody("{\"token\":\" T1 \"}")
                : new MockResponse().setBody(clip.clone()));
        String stream = server.url("/uno.wav").toString();
        PlayerActivity activity = start(channel("{\"name\":\"Uno\",\"uri\":\"" + stream + "\",\"check\":\"" + server.url("/jwt")
                + "\",\"cdn_url\":\"" + server.url("/cdn") + "\"}"));

        // Waits for all three requests: the JWT, then the CDN token, then the stream.
        waitUntil(() -> server.getRequestCount() > 2);
        assertEquals("/jwt", server.takeRequest().getPath());
        RecordedRequest cdn = server.takeRequest();
        // The stream URL goes URL-encoded in the path query parameter, and the JWT comes back as a
        // Bearer Authorization header.
        assertEquals("/cdn?path=" + URLEncoder.encode(stream, "UTF-8"), cdn.getPath());
        assertEquals("Bearer " + jwt, cdn.getHeader("Authorization"));
        // The trimmed token is appended to the stream's own path as cdntoken=T1.
        assertEquals("/uno.wav?cdntoken=T1", server.takeRequest().getPath());
        // The cache keeps the JWT without its Bearer prefix.
        assertEquals(jwt, activity.getSharedPreferences("jwt_cache", Context.MODE_PRIVATE).getString("jwt", null));
        // Both requests went through the screen's one Volley queue.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.CacheDispatcher && !earlier.contains(t)).count());
    }

    @Test
    public void aYoutubeVideoCountsAsTheChannelsOnlyFromItsOwnAuthor() {
        // A lower-case author name that adds a word to the channel's name still matches, while a
        // handle naming a different channel does not.
        assertTrue(com.torlavio.tv.Utils.StreamResolver.INSTANCE.matchesChannel("la chispa tv", "La Chispa"));
        assertFalse(com.torlavio.tv.Utils.StreamResolver.INSTANCE.matchesChannel("@Telefe", "Canal Trece"));
    }

    @Test
    public void theChannelsOwnHeadersAreMergedUnderTheGivenOnes() {
        // This Cookie overrides the channel's own Cookie, and X-Vacio, blank after trimming, is
        // dropped.
        Map<String, String> extra = new HashMap<>();
        extra.put("Cookie", "b=2");
        extra.put("X-Vacio", " ");
        // In the JSON form X-Uno stays, Cookie a=1 is replaced by b=2, and insertion order is
        // kept: X-Uno, then Cookie.
        assertEquals("{X-Uno=1, Cookie=b=2}", PlayerActivity.Companion.mergeHeaders("{\"X-Uno\":\"1\",\"Cookie\":\"a=1\"}", extra).toString());
        // The plain form splits on |, and each pair on : or =, with both sides trimmed.
        assertEquals("{Referer=http://a.test/, X-Dos=2}", PlayerActivity.Companion.mergeHeaders("Referer: http://a.test/ | X-Dos=2", Collections.emptyMap()).toString());
    }

    @Test
    public void theNowTokenAsksForTheLinkToPlay() throws Exception {
        Buffer clip = wav(2);
        // The signed link with its query string, which is to be played as given.
        String link = server.url("/firmado.wav?sig=1").toString();
        // /now gives the token with its Bearer prefix, and /link gives the link padded with
        // spaces, which must be trimmed before it is requested.
        serve(request -> request.getPath().equals("/now") ? new MockResponse().setBody("{\"token_now\":\"Bearer n0w\"}")
                : request.getPath().equals("/link") ? new MockResponse().setBody("{\"link\":\" " + link + " \"}")
                : new MockResponse().setBody(clip.clone()));
        String stream = server.url("/uno.wav").toString();
        start(channel("{\"name\":\"Uno\",\"uri\":\"" + stream + "\",\"token_now\":\"" + server.url("/now")
                + "\",\"cdn_url\":\"" + server.url("/link") + "\"}"));

        waitUntil(() -> server.getRequestCount() > 2);
        assertEquals("/now", server.takeRequest().getPath());
        RecordedRequest linkRequest = server.takeRequest();
        // The link request is a POST that carries the now-token as Authorization and the original
        // stream URL as content_id in a JSON body.
        assertEquals("POST /link", linkRequest.getMethod() + " " + linkRequest.getPath());
        assertEquals("Bearer n0w", linkRequest.getHeader("Authorization"));
        assertEquals(stream, new JSONObject(linkRequest.getBody().readUtf8()).getString("content_id"));
        // The trimmed link is played with its query intact.
        assertEquals("/firmado.wav?sig=1", server.takeRequest().getPath());
    }

    @Test
    public void aLocationUrlGivesTheStreamItsFreshToken() throws Exception {
        Buffer clip = wav(2);
        // /donde answers with a 302 to a different file whose tk query holds the fresh token.
        serve(request -> request.getPath().equals("/donde")
                ? new MockResponse().setResponseCode(302).setHeader("Location", server.url("/otro.wav?tk=nuevo"))
                : new MockResponse().setBody(clip.clone()));
        start(channel("{\"name\":\"Uno\",\"uri\":\"" + server.url("/uno.wav?tk=viejo") + "\",\"location_url\":\""
                + server.url("/donde") + "\"}"));

        waitUntil(() -> server.getRequestCount() > 1);
        assertEquals("/donde", server.takeRequest().getPath());
        // Only the token is taken from the redirect: tk=viejo becomes tk=nuevo while the path
        // stays /uno.wav.
        assertEquals("/uno.wav?tk=nuevo", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void anEmbedPagesVideoIsPlayedWithThePageAsReferer() throws Exception {
        Buffer clip = wav(2);
        String page = server.url("/voe.sx/e/abc").toString();
        // The page path gets HTML whose player setup script names the video in a file field; every
        // other path gets the clip.
        serve(request -> request.getPath().startsWith("/voe.sx")
                ? new MockResponse().setBody("<script>player.setup({file:\"" + server.url("/v/clip.mp4") + "\"});</script>")
                : new MockResponse().setBody(clip.clone()));
        start(channel("{\"name\":\"Peli\",\"uri\":\"" + page + "\"}"));

        // The page itself is fetched first.
        assertEquals("/voe.sx/e/abc", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        waitUntil(() -> server.getRequestCount() > 1);
        RecordedRequest video = server.takeRequest();
        assertEquals("/v/clip.mp4", video.getPath());
        // The video found in the page is requested with the page URL as Referer.
        assertEquals(page, video.getHeader("Referer"));
    }

    @Test
    public void anEmbedPageWithoutAVideoGoesToTheWebPlayer() throws Exception {
        // Every path answers with HTML that holds no video.
        serve(request -> new MockResponse().setBody("<html>nada</html>"));
        String page = server.url("/voe.sx/e/abc").toString();
        PlayerActivity activity = start(channel("{\"name\":\"Peli\",\"uri\":\"" + page + "\"}"));

        // The screen finishes itself after handing over, so the wait ends on isFinishing.
        waitUntil(activity::isFinishing);
        // The web player is started with the page URL and with the channel name as titulo.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertEquals("Peli", web.getStringExtra("titulo"));
    }
}
