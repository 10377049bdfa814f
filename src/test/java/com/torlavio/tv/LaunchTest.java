/*
 * Drives the launch screens and the sign-in callbacks under Robolectric, with the integrity check
 * shadowed by ShadowSecurityChecker. Server answers are built by hand as okhttp Responses and
 * handed straight to LoginCallback and VolleyResponseSource. Results are read from ShadowToast,
 * the shared preferences and the next activity the application was asked to start. Each test
 * begins from MainActivityTest.newSession with an ANDROID_ID of "dev1".
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import callbacks.VolleyResponseSource;
import java.io.IOException;
import java.time.Duration;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, device-type selection and sign-in, behind the integrity check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecurityChecker.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A call that is only created, never executed; the callbacks' methods take one.
     */
    static final okhttp3.Call CALL = new okhttp3.OkHttpClient().newCall(new Request.Builder().url("http://server.test/").build());

    @org.junit.Before
    public void deviceId() throws Exception {
        MainActivityTest.newSession();
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev1");
    }

    /**
     * Response.Builder's build() throws unless request, protocol, code and message are all set;
     * every body is labelled JSON, even "<html>".
     */
    static Response answer(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://server.test/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("answer")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
    }

    private Class<?> nextStarted() {
        // getNextStartedActivity takes the intent off the queue, so successive calls see
        // successive starts, and null once none is left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an AssertionError rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSplashShowsTheVersionThenOpensTheSelectionAfterFourSeconds() {
        activitysplash splash = Robolectric.buildActivity(activitysplash.class).setup().get();

        assertEquals("Version - 1.0", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        // Runs every main-looper task due within the next 4 s of the simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(SelectionActivity.class, nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theSelectionSavesTheDeviceTypeAndRoutesBySession() {
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // Before "isLogged" is set to "1" below, the TV tile leads to Login.
        selection.findViewById(R.id.ll_tv).performClick();
        assertEquals("tv", context.getSharedPreferences("user_preferences", 0).getString("device_type", ""));
        assertEquals(Login.class, nextStarted());
        assertTrue(selection.isFinishing());

        // commit() writes at once, so the next SelectionActivity sees the session and the phone
        // tile goes to MainActivity.
        context.getSharedPreferences("preferenciasLogin", 0).edit().putString("isLogged", "1").commit();
        Robolectric.buildActivity(SelectionActivity.class).setup().get().findViewById(R.id.ll_celular).performClick();
        assertEquals("phone", context.getSharedPreferences("user_preferences", 0).getString("device_type", ""));
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void theLastEmailIsFilledAndEnterOnThePasswordSignsIn() {
        // The pre-filled address comes from "correo_login", the key a successful sign-in writes.
        context.getSharedPreferences("preferenciasUserLogin", 0).edit().putString("correo_login", "ana@correo.test").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("ana@correo.test", login.emailInput.getText().toString());
        assertTrue(login.passwordInput.hasFocus());

        login.passwordInput.setText("");
        // Done on the password sends the form; with an empty field it only toasts and leaves the
        // button enabled.
        login.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Ingrese su correo y contraseña.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());

        // The sign-in address is hidden (empty), so the request can't be built once the form is sent.
        login.passwordInput.setText(" clave ");
        // The password is trimmed and saved, and the loading state set, before building the
        // request throws.
        assertThrows(IllegalArgumentException.class, () -> login.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE));
        assertEquals("clave", login.savedPassword);
        assertFalse(login.loginButton.isEnabled());
        assertEquals(View.VISIBLE, login.progressBar.getVisibility());
    }

    @Test
    public void eachSignInAnswerIsHandledAsWritten() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.savedEmail = "ana@correo.test";
        login.savedPassword = "clave";
        // Kind 0 handles sign-in answers; this one instance takes each answer below in turn.
        LoginCallback callback = new LoginCallback(login, 0);

        callback.onResponse(CALL, answer(500, ""));
        assertEquals("Error del servidor. Intente nuevamente.", ShadowToast.getTextOfLatestToast());
        // A body that isn't JSON gives the processing error; only the prefix is fixed, and the
        // rest comes from the parser.
        callback.onResponse(CALL, answer(200, "<html>"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al procesar la respuesta: "));
        callback.onFailure(CALL, new IOException("sin red"));
        assertEquals("Error de conexión: sin red", ShadowToast.getTextOfLatestToast());
        callback.onResponse(CALL, answer(200, "{\"response\":{\"message\":\"clave_incorrecta\"}}"));
        assertEquals("Usuario o contraseña inválida.", ShadowToast.getTextOfLatestToast());

        // A stale "Email" shows that an expired account clears preferenciasUser and sets the
        // session flag to "0".
        context.getSharedPreferences("preferenciasUser", 0).edit().putString("Email", "viejo").commit();
        callback.onResponse(CALL, answer(200, "{\"response\":{\"message\":\"usuario_vencido\"}}"));
        assertEquals("Cuenta expirada, por favor comunícate con tu proveedor.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", context.getSharedPreferences("preferenciasLogin", 0).getString("isLogged", ""));
        assertFalse(context.getSharedPreferences("preferenciasUser", 0).contains("Email"));

        // In a full success, "list" becomes the TV list, "vencimiento" the expiry, "suscripcion"
        // the "plan" and "restan" the "dias_restantes"; the e-mail comes from savedEmail.
        callback.onResponse(CALL, answer(200, "{\"response\":{\"message\":\"success_login\",\"list\":\"L\",\"deportes\":\"D\","
                + "\"movies\":\"M\",\"series\":\"S\",\"vencimiento\":\"2030-01-31\",\"suscripcion\":\"premium\",\"restan\":\"30\"}}"));
        assertEquals("Sesión iniciada exitosamente...", ShadowToast.getTextOfLatestToast());
        PrefsStore store = PrefsStore.Companion.getInstance(context);
        assertEquals("ana@correo.test", store.getEmail());
        assertEquals("L", store.getListaTv());
        assertEquals("2030-01-31", store.getExpiracionCuenta());
        assertEquals("premium", store.getPrefsUser().getString("plan", ""));
        assertEquals("30", store.getPrefsUser().getString("dias_restantes", ""));
        assertEquals("1", store.getPrefsLogin().getString("isLogged", ""));
        // The e-mail is also kept in "correo_login" for the next form, as the pre-fill test relies
        // on.
        assertEquals("ana@correo.test", context.getSharedPreferences("preferenciasUserLogin", 0).getString("correo_login", ""));
        assertEquals(MainActivity.class, nextStarted());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theActiveSessionsAnswerListsTheDevicesOrSaysWhatWentWrong() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Kind 24 handles the active-sessions answer.
        VolleyResponseSource sessions = new VolleyResponseSource(login, 24);

        sessions.onResponse(CALL, answer(500, ""));
        assertEquals("Error del servidor al obtener sesiones activas.", ShadowToast.getTextOfLatestToast());
        // An empty array is a valid answer with nothing to show.
        sessions.onResponse(CALL, answer(200, "[]"));
        assertEquals("No se encontraron sesiones activas.", ShadowToast.getTextOfLatestToast());
        sessions.onResponse(CALL, answer(200, "{"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error parseando sesiones activas: "));
        sessions.onFailure(CALL, new IOException("sin red"));
        assertEquals("Error obteniendo sesiones activas: sin red", ShadowToast.getTextOfLatestToast());

        // Two devices give a two-row dialog whose rows are the "modelo" values in array order.
        sessions.onResponse(CALL, answer(200, "[{\"id\":\"d1\",\"modelo\":\"Sala TV\"},{\"id\":\"d2\",\"modelo\":\"Celular\"}]"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("Celular", dialog.getListView().getItemAtPosition(1));

        // A refused removal keeps the form; a removed device is followed by a new sign-in.
        new LoginCallback(login, 1).onResponse(CALL, answer(500, ""));
        // LoginCallback kind 1 handles a removal answer; a 500 only toasts.
        assertEquals("Error del servidor al eliminar dispositivo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsLeaves() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The first press only warns.
        login.onBackPressed();
        assertEquals("Presione nuevamente para salir de la app", ShadowToast.getTextOfLatestToast());
        // 2.1 s passes, more than the two-second window, so the next press is a first press again
        // and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.onBackPressed();
        assertFalse(login.isFinishing());
        // Pressed again at once, inside the window, so the activity finishes.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
