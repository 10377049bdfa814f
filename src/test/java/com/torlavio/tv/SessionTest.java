/*
 * Runs the main screen with the security check shadowed out and a signed-in session written to
 * preferences, then feeds it server answers by calling the background tasks' run() directly on the
 * main thread. Network work goes to a MockWebServer whose responses are served in the order they
 * are queued, and takeRequest() returns requests in the order they arrived. Work on real
 * background threads is waited for with until(), which keeps advancing the main looper so posted
 * UI updates land. assertLoggedOut consumes the next started activity intent, so it is called once
 * per logout.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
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

/** The session checks' answers, the sidebar's actions, the speed test and the update, on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class, qualifiers = "w960dp-h540dp-land")
public class SessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * User data store; assertLoggedOut checks that the "Email" key is removed from it.
     */
    private final SharedPreferences user = context.getSharedPreferences("preferenciasUser", 0);

    @Before
    public void signedIn() throws Exception {
        // The shared reset from MainActivityTest runs before any preferences are written, so the
        // writes below are not wiped.
        MainActivityTest.newSession();
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.HIDE_OVERLAY_WINDOWS");
        // A fixed ANDROID_ID gives the device the same identity "dev1" in every test.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev1");
        user.edit().putString("Email", "ana@correo.test").putString("lista_tv", "L1").commit();
        // Together with the Email written above, isLogged "1" makes MainActivity treat the user as
        // signed in; withoutAnEmailTheScreenLogsOut removes the Email to get the opposite.
        context.getSharedPreferences("preferenciasLogin", 0).edit().putString("isLogged", "1").commit();
        // Outside touch mode, requestFocus and D-pad key events move focus as on a TV, which the
        // sidebar test depends on.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each advancing the main looper by 50 ms of virtual time and sleeping
        // 20 ms of real time so worker threads progress: at most about 6 s of real waiting and 15
        // s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails the test if the condition never held within the rounds above.
        assertTrue(done.getAsBoolean());
    }

    private void assertLoggedOut(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so a second logout check needs a
        // new started activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(user.contains("Email"));
        assertEquals("0", context.getSharedPreferences("preferenciasLogin", 0).getString("isLogged", ""));
    }

    @Test
    public void eachSessionAnswerActsAsWritten() {
        MainActivity main = main();
        // An active device answer must leave the screen open.
        new DeviceSessionRunnable(main, "dispositivo_activo", 0).run();
        assertFalse(main.isFinishing());

        // An "activo" answer copies its fields into preferences: "12" becomes dias_restantes,
        // "premium" the plan, the date the account expiry and "L2" replaces the "L1" list.
        new AppBackgroundTask(main, "activo", "12", "premium", "2031-01-01 00:00:00", "L2", "M2", "S2", 1).run();
        assertEquals("12", user.getString("dias_restantes", ""));
        assertEquals("premium", user.getString("plan", ""));
        assertEquals("2031-01-01 00:00:00", user.getString("expiracion_cuenta", ""));
        assertEquals("L2", user.getString("lista_tv", ""));
        assertFalse(main.isFinishing());

        new AppBackgroundTask(main, "bloqueado", "", null, null, null, null, null, 1).run();
        TextView notice = main.findViewById(R.id.txt_cuenta_bloqueada);
        assertTrue(notice.getText().toString().contains("CUENTA BLOQUEADA\nTu cuenta ha sido bloqueada por el administrador."));
        // Something in the window must hold focus, so a D-pad user can still act on the blocked
        // notice.
        assertTrue(notice.getRootView().findFocus() != null);
        assertFalse(user.contains("Email"));

        // The blocked answer removed the Email, so it is restored and a fresh MainActivity is
        // built before each logout case.
        user.edit().putString("Email", "ana@correo.test").commit();
        main = main();
        new DeviceSessionRunnable(main, "dispositivo_inactivo", 0).run();
        assertEquals("Sesión cerrada: dispositivo desactivado por el administrador.", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(main);

        user.edit().putString("Email", "ana@correo.test").commit();
        main = main();
        // The expired status is written capitalised, "Vencido", unlike the other answers.
        new AppBackgroundTask(main, "Vencido", "", null, null, null, null, null, 1).run();
        assertEquals("¡Tu cuenta ha expirado! Por favor, contacta a tu proveedor.", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(main);

        user.edit().putString("Email", "ana@correo.test").commit();
        main = main();
        new AppBackgroundTask(main, "eliminado", "", null, null, null, null, null, 1).run();
        assertEquals("Tu cuenta no está activa. Contacta a tu proveedor.", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(main);
    }

    @Test
    public void withoutAnEmailTheScreenLogsOut() {
        // With no Email stored, onCreate itself shows the missing-data toast and logs out.
        user.edit().remove("Email").commit();
        MainActivity main = main();
        assertEquals("No se encontraron datos de usuario y dispositivo. Inicia sesión nuevamente.", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(main);
    }

    @Test
    public void theSidebarIsWalkedByDpadClearsTheCacheAsksBeforeUnlinkingAndLogsOut() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.navVoice).performClick();
        // Waits until the drawer opened by the navVoice click has finished settling open.
        assertTrue(MainActivityTest.drawerSettles(main, true));
        View[] buttons = {main.findViewById(R.id.clearCacheButton), main.findViewById(R.id.speedTestButton),
                main.findViewById(R.id.unlinkButton), main.findViewById(R.id.logoutButton)};
        assertTrue(buttons[0].requestFocus());
        // Each DPAD_DOWN sent to button i-1 must move focus to button i, walking clear cache,
        // speed test, unlink and logout in that order.
        for (int i = 1; i < 4; i++) {
            buttons[i - 1].dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
            assertTrue(buttons[i].isFocused());
        }
        // DPAD_UP from logout goes back to unlink.
        buttons[3].dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(buttons[2].isFocused());

        main.findViewById(R.id.clearCacheButton).performClick();
        assertEquals("Caché borrada", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.unlinkButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Unlinking only opens a confirmation; the screen keeps running until it is answered.
        assertFalse(main.isFinishing());
        // The unlink address is hidden (empty), so the request can't be built once it is confirmed.
        View unlink = MainActivityTest.find(confirm.getWindow().getDecorView(), "Desvincular este dispositivo");
        assertThrows(IllegalArgumentException.class, unlink::performClick);

        // Unlike unlink, logout acts at once with no dialog.
        main.findViewById(R.id.logoutButton).performClick();
        assertLoggedOut(main);
    }

    @Test
    public void theSpeedTestMeasuresTheLocalServerAndGivesAVerdict() throws Exception {
        context.getSharedPreferences("user_preferences", 0).edit()
                .putString("speed_test_server", server.url("").toString().replaceAll("/$", "")).commit();
        server.enqueue(new MockResponse().setBody("ip=127.0.0.1\nloc=AR\n"));
        // The download request asks for 25,000,000 bytes, but only 3 MB are served; the test still
        // expects a numeric result, so a short body still gives a speed.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[3_000_000])));
        MainActivity main = main();
        main.findViewById(R.id.speedTestButton).performClick();
        View content = ShadowDialog.getLatestDialog().findViewById(R.id.speedTestStart).getRootView();
        Button start = content.findViewById(R.id.speedTestStart);
        TextView status = content.findViewById(R.id.speedTestStatus);
        start.performClick();
        // The start button stays disabled while the test runs, so waiting for it to be enabled
        // again waits for the run to end.
        assertFalse(start.isEnabled());

        until(start::isEnabled);
        assertEquals("/cdn-cgi/trace", server.takeRequest().getPath());
        // Requests arrive in order: the trace first, then the download.
        assertEquals("/__down?bytes=25000000", server.takeRequest().getPath());
        assertTrue(((TextView) content.findViewById(R.id.speedTestLatency)).getText().toString().matches("⚡ Latencia: \\d+ ms"));
        assertTrue(((TextView) content.findViewById(R.id.speedTestResult)).getText().toString().matches("\\d+\\.\\d"));
        // Only the verdict before the first ":" is compared, since the rest depends on the
        // measured speed.
        assertTrue(status.getText().toString(), Arrays.asList("🟢 Excelente", "🟡 Buena", "🟠 Regular", "🔴 Conexión Débil")
                .contains(status.getText().toString().split(":")[0]));

        // With no download served, the test says it could not reach the server.
        server.enqueue(new MockResponse().setBody("ip=127.0.0.1\n"));
        // A 503 on the download gives the connection-failure text rather than a result.
        server.enqueue(new MockResponse().setResponseCode(503));
        start.performClick();
        until(start::isEnabled);
        assertEquals("⚠️ No se pudo conectar con el servidor de prueba. Verifica tu red.", status.getText().toString());
    }

    @Test
    public void theUpdateOverlayDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // Builds a small zip with a manifest entry and 1.2 MB of random dex bytes; seed 7 gives
        // the same bytes each run, and its size is compared with the saved file at the end.
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0});
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] dex = new byte[1_200_000];
            new Random(7).nextBytes(dex);
            zip.write(dex);
        }
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(apk.toByteArray())));
        // Allowing package installs lets the flow go on to the installer intent.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = main();

        new UpdateDialogTask(main, "2.0", "Nuevos canales", server.url("/app.apk").toString(), "app.apk", false).run();
        // run() posts UI work, so the looper is idled before the overlay is read.
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = main.getOverlayView();
        // The version is shown with a "v" prefix: "2.0" becomes "v2.0".
        assertEquals("v2.0", ((TextView) overlay.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("Nuevos canales", ((TextView) overlay.findViewById(R.id.txt_desc)).getText().toString());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.btn_cancel).getVisibility());

        overlay.findViewById(R.id.btn_update_now).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout_confirm_btns).getVisibility());
        // Waits for the download on its worker thread to finish and the subtitle to report the
        // installer launch.
        until(() -> "Lanzando instalador...".contentEquals(((TextView) overlay.findViewById(R.id.txt_subtitle)).getText()));
        assertEquals("/app.apk", server.takeRequest().getPath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed over through the app's FileProvider, whose "downloads" path maps to
        // the external files Download folder.
        assertEquals("content://com.torlavio.tv.fileprovider/downloads/Download/app.apk", install.getData().toString());
        // A length equal to the zip's size shows the whole body was saved.
        assertEquals(apk.size(), new java.io.File(context.getExternalFilesDir("Download"), "app.apk").length());
    }
}
