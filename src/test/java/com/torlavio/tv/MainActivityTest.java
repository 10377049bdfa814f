/*
 * Robolectric tests that drive MainActivity on a landscape TV-sized screen against a MockWebServer
 * that answers the four list URLs with fixed JSON. Before each test, open() clears the PrefsStore
 * singleton, starts the server, stores the account texts and the four list URLs in the user
 * preferences, and leaves touch mode. Only then does it build the activity, so the activity starts
 * with those values in place. The helpers poll: shown advances the main looper and lays out the
 * window until a visible text appears, cell and open climb from that text to its list item or
 * clickable ancestor, and drawerSettles draws frames until the drawer animation finishes. Started
 * activities are checked through the intent queue that the shadow application records.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen behind the integrity check, with its four lists served by a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class, qualifiers = "w960dp-h540dp-land")
public class MainActivityTest {
    /**
     * Two news channels and one film channel in two categories, so the TV tab has three channels
     * in all; the other three lists hold one item each, and the series item nests its episode
     * under temporada instead of a url.
     */
    private static final String TV = "[{\"name\":\"Noticias\",\"lista\":[{\"name\":\"TN\",\"url\":\"http://tv.test/tn.m3u8\"},"
            + "{\"name\":\"C5N\",\"url\":\"http://tv.test/c5n.m3u8\"}]},{\"name\":\"Cine\",\"lista\":[{\"name\":\"Cinecanal\",\"url\":\"http://tv.test/cc.m3u8\"}]}]";
    private static final String SPORTS = "[{\"name\":\"Fútbol\",\"lista\":[{\"name\":\"Boca - River\",\"liga\":\"Liga\",\"url\":\"http://tv.test/superclasico.m3u8\"}]}]";
    private static final String MOVIES = "[{\"name\":\"Acción\",\"lista\":[{\"name\":\"Matrix\",\"tipo\":\"movies\",\"url\":\"http://tv.test/matrix.mp4\"}]}]";
    private static final String SERIES = "[{\"name\":\"Drama\",\"lista\":[{\"name\":\"Dark\",\"tipo\":\"series\",\"temporada\":"
            + "[{\"name\":\"T1 E1\",\"url\":\"http://tv.test/dark1.mp4\"}]}]}]";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity main;

    /** PrefsStore lives as long as the process; each test has a new application. */
    static void newSession() throws Exception {
        java.lang.reflect.Field instance = PrefsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the field to null makes the next getInstance call build a store on the current
        // test's application. It must run before the first getInstance in open(), or the
        // preferences below would go through a store built for an earlier test.
        instance.set(null, null);
    }

    @Before
    public void open() throws Exception {
        newSession();
        // Routes by path prefix: /tv.json gets TV, /sports.json SPORTS and /movies.json MOVIES.
        // Any other path, /series.json included, falls through to SERIES.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                return new MockResponse().setBody(path.startsWith("/tv") ? TV : path.startsWith("/sports") ? SPORTS
                        : path.startsWith("/movies") ? MOVIES : SERIES);
            }
        });
        // The list URLs stored below are made from this server's address.
        server.start();
        // Grants the permission and gives the secure-settings device id a fixed value, both before
        // the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.HIDE_OVERLAY_WINDOWS");
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev1");
        // commit() writes synchronously, so all six values are in place before the activity is
        // built. The expiry is stored year-month-day with dashes, and the first test expects it
        // back as day/month/year with slashes, with the time kept.
        PrefsStore.Companion.getInstance(context).getPrefsUser().edit()
                .putString("Email", "ana@correo.test").putString("expiracion_cuenta", "2030-01-31 23:59:00")
                .putString("lista_tv", server.url("/tv.json").toString()).putString("deportes_tv", server.url("/sports.json").toString())
                .putString("movies_tv", server.url("/movies.json").toString()).putString("series_tv", server.url("/series.json").toString())
                .commit();
        // A TV has no touch mode, so the D-pad moves the focus.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // setup() runs create, start and resume and makes the window visible, so the home fragment
        // is already attached when a test begins.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // Stops this test's server; the next test starts a new one.
        server.shutdown();
    }

    /** Runs the main looper until [text] is shown on the screen (lists load on a worker thread). */
    private View shown(String text) throws InterruptedException {
        // Each of up to 300 rounds advances looper time by 100 ms and sleeps 20 ms of real time,
        // so the worker thread fetching a list can finish. The search gives up after about 30 s of
        // looper time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = main.getWindow().getDecorView();
            // Measures and lays out the whole window at 1920×1080 in every round, so cells bound
            // since the last round get positions and count as shown before the search.
            root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1920, 1080);
            View view = find(root, text);
            if (view != null) {
                return view;
            }
            Thread.sleep(20);
        }
        // Failing here names the text that never appeared.
        throw new AssertionError(text + " is not shown");
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals text;
     * returns null when none is found.
     */
    static View find(View view, String text) {
        // A hidden view ends the search of its whole subtree, since isShown is also false for the
        // children of an invisible parent.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares the whole character sequence, so a title that only contains text,
        // such as TN inside a longer name, does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list item that shows [text]. */
    private View cell(String text) throws InterruptedException {
        View view = shown(text);
        // Climbs until the parent is the RecyclerView, which gives the item view itself: the view
        // that takes focus and holds viewIndicator. Text outside any RecyclerView climbs to the
        // window root, and the cast then fails.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the list cell that shows [text]. */
    private void open(String text) throws InterruptedException {
        View view = shown(text);
        // Clicks the nearest ancestor that has a click listener, since the matched TextView may
        // have none; the idle that follows runs whatever the click posted.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames until the drawer has slid open or shut (its animation runs as it is drawn). */
    static boolean drawerSettles(MainActivity main, boolean open) {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The bitmap matches the 960×540 screen qualifier. Drawing the decor view into it at each
        // 16 ms step lets the drawer's animation advance, and the loop stops after 60 frames
        // (about one second) or as soon as the drawer reaches the wanted state.
        Bitmap frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60 && drawer.isDrawerOpen(Gravity.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(new Canvas(frame));
        }
        // Returns the final state so the caller can assert it.
        return drawer.isDrawerOpen(Gravity.START) == open;
    }

    private String texts(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch,
        // and a call with none left returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private boolean key(View view, int keyCode) {
        // Sends only the down event and returns whether it was handled on its way through the
        // target.
        return view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void theShellOpensOnHomeWithTheClockAndAccountTexts() {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab_home");
        assertTrue(home instanceof HomeTvFragment && home.isVisible());
        assertEquals("ana@correo.test", texts(R.id.sidebarEmailText));
        // The stored expiry is shown reformatted as day/month/year with the time kept.
        assertEquals("31/01/2030 23:59:00", texts(R.id.sidebarExpirationText));
        assertEquals("VERSIÓN 1.0", texts(R.id.sidebarVersionText));

        SimpleDateFormat clock = new SimpleDateFormat("HH:mm 'hs'", Locale.getDefault());
        assertEquals(clock.format(new Date()), texts(R.id.clockText));
        // Idling 61 minutes moves Robolectric's clock, which new Date() also follows, past at
        // least one change of hour. The label therefore matches again only if the screen keeps
        // updating it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertEquals(clock.format(new Date()), texts(R.id.clockText));

        // A click on navVoice opens the start drawer, which is then let settle by drawing frames.
        main.findViewById(R.id.navVoice).performClick();
        assertTrue(drawerSettles(main, true));
        // The sidebar buttons are focusable only while the drawer is open, as the check after
        // closing confirms.
        assertTrue(main.findViewById(R.id.logoutButton).isFocusable());
        // The focus request 100 ms after opening lands on the sidebar's first button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.findViewById(R.id.clearCacheButton).isFocused());

        // Back first closes the drawer, then leaves as usual.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(drawerSettles(main, false));
        assertFalse(main.findViewById(R.id.logoutButton).isFocusable());
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeRotatesItsHeroThroughTheLiveChannelsAndPlaysFromItsRows() throws Exception {
        HomeTvFragment home = (HomeTvFragment) main.getSupportFragmentManager().findFragmentByTag("tab_home");
        // Waiting for one sports item and one TV channel makes sure both lists have arrived before
        // the hero order is checked.
        shown("Boca - River");
        shown("C5N");
        // The live channels lead the slides, topped up with sports; the hero moves on every 4.5 s.
        assertEquals("TN", home.getHeroItems().get(0).getTitle());
        assertEquals("Boca - River", home.getHeroItems().get(3).getTitle());
        // 4600 ms passes one 4.5 s step, moving the hero from TN to the second slide, C5N.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals("C5N", home.tvHeroTitle.getText().toString());

        // Reproducir plays whatever slide is current, here the C5N stream.
        home.btnHeroPlay.performClick();
        assertEquals("http://tv.test/c5n.m3u8", started().getStringExtra("url"));
        open("Boca - River");
        assertEquals("http://tv.test/superclasico.m3u8", started().getStringExtra("url"));

        // Sports before the live list: the slide kept at its index shows the item Reproducir plays.
        new HomeTvFragmentUpdater(home, 5).invoke(java.util.Collections.emptyList());
        assertEquals("Boca - River", home.tvHeroTitle.getText().toString());
        new HomeTvFragmentUpdater(home, 5).invoke(Arrays.asList(com.torlavio.tv.Utils.JsonHelper.INSTANCE.getGson().fromJson(TV, Category[].class)));
        assertEquals("TN", home.tvHeroTitle.getText().toString());
        home.btnHeroPlay.performClick();
        assertEquals("http://tv.test/tn.m3u8", started().getStringExtra("url"));

        // A numbered live channel is no series episode: it goes to the live player.
        Channel sports2 = com.torlavio.tv.Utils.JsonHelper.INSTANCE.getGson().fromJson("{\"name\":\"TyC Sports2\",\"url\":\"http://tv.test/tyc2.m3u8\"}", Channel.class);
        home.playChannel(sports2, Arrays.asList(sports2));
        assertEquals("http://tv.test/tyc2.m3u8", started().getStringExtra("url"));
    }

    @Test
    public void eachTabShowsItsServedListAndOpensAnItem() throws Exception {
        // Each nav click switches the visible tab, and shown then waits for that tab's list.
        main.findViewById(R.id.navTv).performClick();
        shown("Cine");
        open("C5N");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://tv.test/c5n.m3u8", play.getStringExtra("url"));
        // Opening C5N from Noticias leaves that category's two channels, TN and C5N, in PlayerData
        // rather than all three TV channels.
        assertEquals(2, PlayerData.INSTANCE.getChannelList().size());

        main.findViewById(R.id.navSports).performClick();
        open("Boca - River");
        assertEquals("http://tv.test/superclasico.m3u8", started().getStringExtra("url"));

        main.findViewById(R.id.navMovies).performClick();
        open("Matrix");
        // Movie and series items open a dialog showing the item's name instead of starting the
        // player. Each dialog is dismissed so that the next latest dialog is the new one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Matrix"));
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.navSeries).performClick();
        open("Dark");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Dark"));
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.navFavorites).performClick();
        // Waits for the empty-state message while no favourite exists.
        shown(context.getString(R.string.favorites_empty));
        // After the sports item was opened, PlayerData holds the one-item sports category, so
        // index 0 is Boca - River, and that item is toggled into the favourites.
        com.torlavio.tv.Utils.FavoritesManager.INSTANCE.toggleFavorite(main, PlayerData.INSTANCE.getChannelList().get(0));
        // Leaving for home and coming back makes the favourites tab list again, now with that
        // item.
        main.findViewById(R.id.navHome).performClick();
        main.findViewById(R.id.navFavorites).performClick();
        open("Boca - River");
        assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theDpadMovesAlongTheNavRowIntoTheGridAndBackToTheDrawer() throws Exception {
        View navTv = main.findViewById(R.id.navTv);
        navTv.performClick();
        shown("TN");
        // Focus starts on navTv; each key is sent to the view that holds focus and must report
        // that it was handled.
        navTv.requestFocus();
        View navSports = main.findViewById(R.id.navSports);
        assertTrue(key(navTv, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(navSports.isFocused());
        assertTrue(key(navSports, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(navTv.isFocused());

        // DOWN from the nav row focuses the first category of the TV tab.
        assertTrue(key(navTv, KeyEvent.KEYCODE_DPAD_DOWN));
        View noticias = cell("Noticias");
        assertTrue(noticias.isFocused());
        // Moving along the strip selects the tab moved to; only that tab keeps the indicator.
        assertTrue(cell("Cine").requestFocus());
        shown("Cinecanal");
        // Focusing Cine loads its channels, which is why shown waits for Cinecanal before the
        // indicators are checked.
        assertEquals(View.GONE, cell("Noticias").findViewById(R.id.viewIndicator).getVisibility());
        assertTrue(cell("Cine").isFocused());
        assertEquals(View.VISIBLE, cell("Cine").findViewById(R.id.viewIndicator).getVisibility());
        // Fetched afresh so the focus request goes to the Noticias cell that is shown now.
        noticias = cell("Noticias");
        assertTrue(noticias.requestFocus());
        // DOWN from the category strip focuses the first channel of its page.
        assertTrue(key(noticias, KeyEvent.KEYCODE_DPAD_DOWN));
        // Idles so that a focus change posted by the key handler has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell("TN").isFocused());

        // A later tab's grid goes UP to that tab's own strip, not to the hidden TV tab's.
        main.findViewById(R.id.navMovies).performClick();
        // cell also waits until the movies list is shown.
        View matrix = cell("Matrix");
        assertTrue(matrix.requestFocus());
        assertTrue(key(matrix, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(cell("Acción").isFocused());

        View navHome = main.findViewById(R.id.navHome);
        navHome.performClick();
        // With the home tab selected and focused and the drawer still shut, LEFT on its nav button
        // has to open the drawer.
        navHome.requestFocus();
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));
        assertTrue(key(navHome, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(drawerSettles(main, true));
    }
}
