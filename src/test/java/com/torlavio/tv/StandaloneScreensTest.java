/*
 * Builds the settings, favourites and search activities directly, with the security check shadowed
 * out and a signed-in user written to preferences before each test. Settings is checked against
 * stored account data and its dialogs, and its sessions callback is driven by hand with
 * LaunchTest's call and response helpers rather than real network. Favourites and search are
 * checked for empty states, grid layout, D-pad focus and the player intent a click starts. Search
 * loads its lists from MockWebServer, which serves the queued bodies in the order the requests
 * arrive, and until() waits for that work.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import callbacks.VolleyResponseSource;
import com.torlavio.tv.AdapterBuscador.BuscarActivity;
import com.torlavio.tv.Utils.FavoritesManager;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, favourites and search, each started directly (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class, qualifiers = "w960dp-h540dp-land")
public class StandaloneScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void signedIn() throws Exception {
        MainActivityTest.newSession();
        server.start();
        // The fixed ANDROID_ID is the device id settings shows: "dev1".
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev1");
        // The expiry is stored as "2030-01-31 23:59:00" and settings is expected to show it
        // reformatted as "31/01/2030 23:59:00".
        context.getSharedPreferences("preferenciasUser", 0).edit().putString("Email", "ana@correo.test")
                .putString("expiracion_cuenta", "2030-01-31 23:59:00").putString("plan", "premium").commit();
        // Outside touch mode, focus requests and D-pad moves behave as on a TV, which the focus
        // assertions need.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static String text(Activity activity, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Removes the intent it returns, so each started activity is read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time and 20 ms real sleep: about 4 s of real waiting
        // and 10 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void settingsShowTheAccountAndChangeTheDeviceType() {
        // With the "PlayerThemeDark" theme chosen, the window background is expected in the dark
        // background colour.
        context.getSharedPreferences("theme_prefs", 0).edit().putString("selected_theme", "PlayerThemeDark").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(context.getColor(R.color.background_dark),
                ((ColorDrawable) settings.getWindow().getDecorView().getBackground()).getColor());
        assertEquals("ana@correo.test", text(settings, R.id.email));
        assertEquals("dev1", text(settings, R.id.device));
        assertEquals("31/01/2030 23:59:00", text(settings, R.id.expiration));

        settings.findViewById(R.id.btnCmC).performClick();
        // Pressing btncomentar in the dialog opened by btnCmC sets the device type to "phone".
        ShadowDialog.getLatestDialog().findViewById(R.id.btncomentar).performClick();
        assertEquals("phone", context.getSharedPreferences("user_preferences", 0).getString("device_type", ""));
        assertEquals("Dispositivo cambiado a: phone", ShadowToast.getTextOfLatestToast());
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that bit alone, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsAskBeforeLoggingOutAndListTheSessions() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnver).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnNo).performClick();
        // btnNo closes the confirmation and leaves settings open.
        assertTrue(!confirm.isShowing() && !settings.isFinishing());

        VolleyResponseSource sessions = new VolleyResponseSource(settings, 22);
        // The callbacks are fed directly: an empty array gives the no-sessions toast, a 502 the
        // server-error toast, and a failure appends its message, "sin red".
        sessions.onResponse(LaunchTest.CALL, LaunchTest.answer(200, "[]"));
        assertEquals("No se encontraron sesiones activas.", ShadowToast.getTextOfLatestToast());
        sessions.onResponse(LaunchTest.CALL, LaunchTest.answer(502, ""));
        assertEquals("Error del servidor al obtener sesiones activas.", ShadowToast.getTextOfLatestToast());
        sessions.onFailure(LaunchTest.CALL, new IOException("sin red"));
        assertEquals("Error obteniendo sesiones activas: sin red", ShadowToast.getTextOfLatestToast());
        // One session makes a list dialog whose first item is its "modelo" value.
        sessions.onResponse(LaunchTest.CALL, LaunchTest.answer(200, "[{\"id\":\"d9\",\"modelo\":\"Sala TV\"}]"));
        assertEquals("Sala TV", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(0));

        settings.findViewById(R.id.btnver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSi).performClick();
        assertEquals(Login.class.getName(), started().getComponent().getClassName());
        // Confirming with btnSi opens Login and leaves the stored email empty.
        assertEquals("", PrefsStore.Companion.getInstance(context).getEmail());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-port")
    public void portraitSettingsShowThePlanAndVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("31/01/2030 23:59:00", text(settings, R.id.TrTcDrAsDs));
        // The stored plan "premium" is shown capitalised.
        assertEquals("Premium", text(settings, R.id.prueba));
        assertEquals("VERSION 1.0", text(settings, R.id.version));
        settings.findViewById(R.id.notcanpana).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnescuchar));
        settings.findViewById(R.id.ExitA).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theFavouritesScreenShowsItsEmptyStateOrItsGrid() {
        FavoritosActivity empty = Robolectric.buildActivity(FavoritosActivity.class).setup().get();
        View panel = empty.findViewById(R.id.ll_empty_favorites);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The empty panel must take focus, so the back key reaches it.
        assertTrue(panel.requestFocus());
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());

        // Adds one channel to favourites; the state is kept and read by the next activity built.
        FavoritesManager.INSTANCE.toggleFavorite(context, com.torlavio.tv.Utils.JsonHelper.INSTANCE.getGson().fromJson(
                "{\"name\":\"TN\",\"url\":\"http://tv.test/tn.m3u8\"}", Channel.class));
        FavoritosActivity favourites = Robolectric.buildActivity(FavoritosActivity.class).setup().get();
        RecyclerView grid = favourites.findViewById(R.id.rv_favoritos);
        assertEquals(View.GONE, favourites.findViewById(R.id.ll_empty_favorites).getVisibility());
        // Seven columns are expected at this 960 dp landscape size.
        assertEquals(7, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.measure(0, 0);
        // Measuring and laying out the grid creates its view holders; before layout
        // findViewHolderForAdapterPosition has none to return.
        grid.layout(0, 0, 960, 540);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://tv.test/tn.m3u8", play.getStringExtra("url"));
    }

    @Test
    public void searchFiltersEveryLoadedListAndOpensAResult() throws Exception {
        // The two bodies are served in the order the app requests its lists.
        server.enqueue(new MockResponse().setBody(
                "[{\"name\":\"Noticias\",\"lista\":[{\"name\":\"HD | TN\",\"url\":\"http://tv.test/tn.m3u8\"},{\"name\":\"C5N\",\"url\":\"http://tv.test/c5n.m3u8\"}]}]"));
        server.enqueue(new MockResponse().setBody(
                "[{\"name\":\"Acción\",\"lista\":[{\"name\":\"Matrix (1999)\",\"tipo\":\"movies\",\"url\":\"http://tv.test/matrix.mp4\"}]}]"));
        context.getSharedPreferences("preferenciasUser", 0).edit().putString("lista_tv", server.url("/tv.json").toString())
                .putString("movies_tv", server.url("/movies.json").toString()).commit();
        BuscarActivity search = Robolectric.buildActivity(BuscarActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.rec);
        // Three items: the two channels plus the one movie.
        until(() -> search.getChannels().size() == 3);

        // An empty search shows what is loaded; a query keeps what matches it.
        EditText field = search.findViewById(R.id.editbuscar);
        // A query of only a space counts as empty, so all three loaded items are shown.
        field.setText(" ");
        until(() -> results.getAdapter().getItemCount() == 3);
        field.setText("matrix");
        until(() -> results.getAdapter().getItemCount() == 1);
        // "matrix" matches "Matrix (1999)", and the result is named "Matrix" without the year.
        assertEquals("Matrix", search.getResults().get(0).getName());

        field.setText("tn");
        // "tn" matches "HD | TN", whose result name is shown as "TN"; "C5N" does not match.
        until(() -> "TN".equals(search.getResults().get(0).getName()));
        results.measure(0, 0);
        results.layout(0, 0, 960, 480);
        // The D-pad goes from the field into the results, and from the field back up to the back button.
        assertTrue(field.requestFocus());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(results.findViewHolderForAdapterPosition(0).itemView.isFocused());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(search.findViewById(R.id.vuelve2).isFocused());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first result starts an activity with that channel's URL.
        assertEquals("http://tv.test/tn.m3u8", started().getStringExtra("url"));
    }

    @Test
    public void searchWithoutListsSaysSo() {
        // The @Before writes no list addresses, so search has nothing to load.
        Robolectric.buildActivity(BuscarActivity.class).setup();
        assertEquals("No hay listas disponibles para buscar", ShadowToast.getTextOfLatestToast());
    }
}
