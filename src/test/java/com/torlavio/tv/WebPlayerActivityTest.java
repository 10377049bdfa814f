/*
 * Tests WebPlayerActivity under the ShadowSecurityChecker shadow. start fills PlayerData and the
 * intent extras, and builds the activity. ShadowWebView exposes the activity's WebViewClient and
 * WebChromeClient, plus the last loaded URL and last evaluated script. The tests call the clients'
 * callbacks and onState directly, with the values the page would report.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.torlavio.tv.Utils.JsonHelper;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class)
public class WebPlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Channel channel(String name, String url) {
        // Every test channel carries "web":"1". The name and URL are inserted into the JSON text
        // as they are.
        return JsonHelper.INSTANCE.getGson().fromJson("{\"name\":\"" + name + "\",\"uri\":\"" + url + "\",\"web\":\"1\"}", Channel.class);
    }

    /** As SinopsisDialog and EpisodeAdapter start it: the list in PlayerData, then url, titulo, position, esSerie. */
    private WebPlayerActivity start(int position, Channel... list) {
        // PlayerData is filled before the activity is built, in the same order the callers use.
        PlayerData.INSTANCE.setChannels(Arrays.asList(list));
        Intent intent = new Intent(context, WebPlayerActivity.class).putExtra("url", list[position].getUri())
                .putExtra("titulo", list[position].getName()).putExtra("position", position).putExtra("esSerie", true);
        return Robolectric.buildActivity(WebPlayerActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebPlayerActivity activity) {
        // Reads the activity's webView field directly, then wraps it in its Robolectric shadow.
        return shadowOf(activity.webView);
    }

    @Test
    public void thePageLoadsWithItsScriptsAndGoesFullscreenWhenItAsks() {
        WebPlayerActivity activity = start(0, channel("Cap. 1", "https://pelis.test/embed-final.html?id=1"));
        ShadowWebView web = web(activity);

        assertEquals("https://pelis.test/embed-final.html?id=1", web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        // Page start is simulated by calling the client directly: the start script is injected
        // when the page starts, and the progress script when it finishes.
        web.getWebViewClient().onPageStarted(activity.webView, web.getLastLoadedUrl(), null);
        assertEquals(activity.getStartScript(), web.getLastEvaluatedJavascript());
        web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
        assertEquals(activity.getProgressScript(), web.getLastEvaluatedJavascript());

        View video = new View(activity);
        // Showing a custom view moves it into fullscreenContainer and hides the WebView.
        // onHideCustomView empties the container and shows the WebView again.
        web.getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(video, activity.fullscreenContainer.getChildAt(0));
        assertEquals(View.GONE, activity.webView.getVisibility());
        web.getWebChromeClient().onHideCustomView();
        assertEquals(0, activity.fullscreenContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void theControlsDriveThePageAndItsStateComesBack() {
        WebPlayerActivity activity = start(0, channel("Cap. 1", "https://pelis.test/embed-final.html?id=1"));
        ShadowWebView web = web(activity);
        // Stores a saved position of 65 s under the page URL plus "_pos" in mar_playback_progress.
        context.getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE).edit()
                .putLong("https://pelis.test/embed-final.html?id=1_pos", 65_000L).commit();

        activity.findViewById(R.id.btnWebForward).performClick();
        // The forward button injects a script that seeks 5 seconds ahead.
        assertTrue(web.getLastEvaluatedJavascript().contains("v.currentTime+(5)"));
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(web.getLastEvaluatedJavascript().contains("v.pause();return 'paused'"));

        activity.findViewById(R.id.btnWebAudio).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the audio dialog selects castellano in the page and shows "Castellano" as the
        // current source.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("try{window.martvSelectAudioLanguage('castellano');}catch(e){}", web.getLastEvaluatedJavascript());
        assertEquals("Castellano", activity.txtCurrentSource.getText().toString());

        // The poll reports the video playing 12 s into 100 s: the controls follow and the saved
        // position (65 s) is resumed; the next report is kept.
        activity.onState(12_000L, 100_000L, false, false);
        // 700 ms of simulated time lets the delayed work posted by onState run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(activity.isPlaying());
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
        // The saved 65 000 ms goes to the page as 65.0 seconds, and the toast shows it as 01:05
        // (minutes:seconds).
        assertEquals("try{window.martvSeekTo(65.0);}catch(e){}", web.getLastEvaluatedJavascript());
        assertEquals("▶ Reanudando desde 01:05", ShadowToast.getTextOfLatestToast());
        // This later report at 66 s is written back under the same key.
        activity.onState(66_000L, 100_000L, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(66_000L, context.getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE)
                .getLong("https://pelis.test/embed-final.html?id=1_pos", 0L));
    }

    @Test
    public void theCountdownsEndOpensTheNextEpisode() {
        WebPlayerActivity activity = start(0, channel("Cap. 1", "https://pelis.test/embed-final.html?id=1"),
                channel("Cap. 2", "https://pelis.test/embed-final.html?id=2"));

        // Reports the position equal to the duration, with both flags set.
        activity.onState(100_000L, 100_000L, true, true);
        // After 1.5 s the countdown text is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, activity.nextEpisodeCountdownWeb.getVisibility());
        assertTrue(activity.nextEpisodeCountdownWeb.getText().toString().startsWith("Siguiente capítulo en"));
        // The countdown sits above the controls bar, which would cover it.
        assertTrue(activity.findViewById(R.id.nextEpisodePanel).getBottom() <= activity.controlsOverlay.getTop());
        // Eight more seconds run the countdown out. The activity then moves to index 1, loads the
        // second URL and hides the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertEquals(1, activity.channelIndex);
        assertEquals("https://pelis.test/embed-final.html?id=2", web(activity).getLastLoadedUrl());
        assertEquals(View.GONE, activity.nextEpisodeCountdownWeb.getVisibility());
    }

    @Test
    public void aYoutubeLinkPlaysItsVideoInTheEmbeddablePlayer() throws Exception {
        // The served page holds a videoId in an inline script. Its path contains
        // youtube.com/@canal/live, so the activity fetches it over HTTP before loading anything in
        // the WebView.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<script>var d={\"videoId\":\"abcDEF_1234\"};</script>"));
        server.start();
        String page = server.url("/youtube.com/@canal/live").toString();
        WebPlayerActivity activity = start(0, channel("Canal", page));

        // Waits up to 5 s for the activity's fetch and checks that the requested path is the one
        // given.
        assertEquals("/youtube.com/@canal/live", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The embed URL is loaded only after the background fetch, so this polls up to 100 times,
        // 20 ms apart, idling the main looper until a URL has been loaded.
        for (int i = 0; i < 100 && web(activity).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The videoId taken from the page goes into the embeddable player URL with autoplay=1.
        assertEquals("https://www.youtube.com/embed/abcDEF_1234?autoplay=1", web(activity).getLastLoadedUrl());
        server.shutdown();
    }
}
