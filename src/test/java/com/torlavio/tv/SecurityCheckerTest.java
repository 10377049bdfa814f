/*
 * Drives SecurityChecker.findViolation through Robolectric's package manager, the JVM-wide
 * http.proxyHost property and the "security_remote_cache" preferences, then builds each screen to
 * see how it reacts to a violation. Each test installs fake packages, sets a proxy or caches JSON
 * lists before the call, so those setup steps decide which message comes back. The expected texts
 * fix the precedence: a blocked package is named before a proxy is reported, and the integrity
 * message is returned when neither applies. The screen tests expect every activity to show that
 * same integrity text as a toast and finish.
 */
package com.torlavio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityCheckerTest {
    /**
     * Expected whenever no package or proxy is reported; the screen tests compare their latest
     * toast against it as well.
     */
    private static final String INTEGRITY = "Error de integridad (0x02): Aplicación no autorizada o modificada";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearProxy() {
        // The proxy property belongs to the whole JVM, so clearing it after each test stops one
        // test's proxy from turning a later test's answer into the proxy message.
        System.clearProperty("http.proxyHost");
    }

    /**
     * Registers a package with Robolectric's shadow package manager; the label stored as
     * nonLocalizedLabel is the name the blocked-package message shows, for example "HttpCanary".
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void cache(String key, String json) {
        // commit() writes synchronously, so findViolation reads the cached list within the same
        // test.
        context.getSharedPreferences("security_remote_cache", Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    @Test
    public void withNothingFoundTheHiddenPackageNameFailsTheIntegrityCheck() {
        assertEquals(INTEGRITY, SecurityChecker.findViolation(context));
    }

    @Test
    public void aBlockedPackageIsNamedBeforeTheProxyIsChecked() {
        install("com.guoshi.httpcanary", "HttpCanary");
        // Both a blocked package and a proxy are present here, yet the expected text names the
        // package, which pins the package scan ahead of the proxy check.
        System.setProperty("http.proxyHost", "proxy.test");

        assertEquals("Debes desinstalar HttpCanary para poder abrir Mar TV", SecurityChecker.findViolation(context));
    }

    @Test
    public void aProxyIsRefusedWhenNoPackageIsBlocked() {
        System.setProperty("http.proxyHost", "proxy.test");

        assertEquals("Debes desactivar el Proxy de red para ingresar", SecurityChecker.findViolation(context));
    }

    @Test
    public void theCachedListsAddBlockedPackagesAndAllowOthers() {
        install("com.guoshi.httpcanary", "HttpCanary");
        install("com.example.sniffer", "Sniffer");
        // The allowed entry is upper-case while the installed name is lower-case; the test expects
        // it to let HttpCanary through, leaving the cached blocked Sniffer as the package that is
        // named.
        cache("cached_allowed_packages", "[\"COM.GUOSHI.HTTPCANARY\"]");
        cache("cached_blocked_packages", "[\"com.example.sniffer\"]");

        assertEquals("Debes desinstalar Sniffer para poder abrir Mar TV", SecurityChecker.findViolation(context));
    }

    @Test
    public void thePlayerShowsTheIntegrityMessageAndCloses() {
        // setup() runs create, start and resume, so the check has already run by the time get()
        // returns.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(context, PlayerActivity.class).putExtra("url", "http://tv.test/uno.m3u8")).setup().get();

        assertEquals(INTEGRITY, ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // The player field stays null, showing the check ends startup before any player is built.
        assertNull(player.player);
    }

    @Test
    public void theWebPlayerShowsTheIntegrityMessageAndCloses() {
        WebPlayerActivity web = Robolectric.buildActivity(WebPlayerActivity.class,
                new Intent(context, WebPlayerActivity.class).putExtra("url", "https://pelis.test/embed-final.html")).setup().get();

        assertEquals(INTEGRITY, ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        // A null last URL means the WebView was never given the embed address.
        assertNull(shadowOf(web.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void everyOtherScreenShowsTheIntegrityMessageAndCloses() {
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(activitysplash.class, SelectionActivity.class,
                Login.class, MainActivity.class, SettingsActivity.class, FavoritosActivity.class,
                com.torlavio.tv.AdapterBuscador.BuscarActivity.class)) {
            // Clearing toasts first makes the latest toast come from this screen rather than the
            // previous loop pass.
            ShadowToast.reset();
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();

            // The screen's simple name is the assertion message, so a failure says which activity
            // did not close.
            assertEquals(screen.getSimpleName(), INTEGRITY, ShadowToast.getTextOfLatestToast());
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
