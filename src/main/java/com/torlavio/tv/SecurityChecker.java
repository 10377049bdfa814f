/*
 * Screens the runtime environment before the app opens and returns the first failed check as a
 * Spanish message for the user, or null when all checks pass or ctx is null. findViolation runs
 * its checks in a fixed order: installed blocked packages, a system proxy, an active VPN not owned
 * by an allowed app, hooking traces in memory maps, files and the process list, and finally the
 * app signature. isVpnActive and hasAllowedVpn feed the proxy and VPN steps and are also public.
 * Blocked and allowed package lists are read as JSON arrays from the "security_remote_cache"
 * preferences, which this class reads but never writes. Most checks swallow their own exceptions,
 * so a check that cannot run counts as passed.
 */
package com.torlavio.tv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.torlavio.tv.Utils.SecureEndpoints;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import app.runtime.StartupTask;

/**
 * SecurityChecker: centraliza las comprobaciones de seguridad (VPN, proxies, hooking, paquetes bloqueados).
 * Devuelve mensaje de violación o null.
 */
public abstract class SecurityChecker {
    public static final String SECURE_JSON_URL = SecureEndpoints.getURL_SECURE_JSON();

    // VPN packages
    public static final String[] VPN_PACKAGES = {
        "com.hacloudvpn.lite", "com.hacloud.vpn"
    };

    /**
     * Each check returns at once on a hit, so later checks run only when all earlier ones passed,
     * and the message names only the first problem found.
     */
    public static String findViolation(Context ctx) {
        if (ctx != null) {
            // The background task is started but not joined, so this method never waits for it.
            new Thread(new StartupTask(ctx, 2)).start();

            // Paquetes permitidos
            Set<String> allowedSet = new HashSet<>();
            // A malformed cached string makes the JSONArray constructor throw, which leaves the
            // allow set empty so that no blocked package is exempted.
            try {
                android.content.SharedPreferences prefs = ctx.getSharedPreferences("security_remote_cache", Context.MODE_PRIVATE);
                String allowedJson = prefs.getString("cached_allowed_packages", null);

                if (allowedJson != null) {
                    JSONArray arr = new JSONArray(allowedJson);
                    for (int i = 0; i < arr.length(); i++) {
                        // Entries are trimmed and lowercased, and blank ones are dropped; for
                        // example "  A.B.C " is stored as "a.b.c", so the lookup below ignores
                        // case.
                        String pkg = arr.optString(i, "").trim().toLowerCase();
                        if (!pkg.isEmpty()) allowedSet.add(pkg);
                    }
                }
            } catch (Exception ignored) {}

            // Lista de herramientas de auditoría que deben bloquear la app
            Set<String> sniffers = new LinkedHashSet<>();
            String[] basePackages = {
                "org.wireshark.android", "com.xk72.charles", "com.charlesproxy.charles",
                "com.telerik.fiddler", "com.fiddler.everywhere", "com.portswigger.android.burp",
                "app.greyshirts.sslcapture", "com.guoshi.httpcanary", "com.guoshi.httpcanary.premium",
                "jp.co.taosoftware.android.packetcapture", "org.proxydroid", "org.sandroproxy",
                "com.mobiwol.packetcapture", "com.kaitensoft.tcpiptool", "com.exampledev6.networkcapture",
                "com.exampledev6.networkcapture.pro", "tech.httptoolkit.android.v1",
                "com.tech.httptoolkit.android.v1", "com.exampledev2.remote_capture",
                "com.reqable.android", "com.reqable.android.debug", "com.system.networkcapture",
                "com.tcpdump.android", "com.android.monitor", "com.metasploit.server",
                "com.exampledev1.pcapremote", "com.exampledev6.wifianalyzer", "com.evbadroid.proxymon",
                "com.evbadroid.tpacketcapture", "com.packagesniffer", "com.sniffer", "com.vproxy",
                "com.sand.packetcaptuer", "io.exampledev3.packetcapture",
                "com.chaozhuo.gameassistant", "com.chaozhuo.gameassistant.plugin",
                "com.chaozhuo.gameassistant.plugin32", "bin.mt.plus", "bin.mt.plus.canary",
                "Com.ExampleDev5.MT", "com.exampledev4.lackypatch", "com.exampledev4.luckypatcher",
                "com.dimonvideo.luckypatcher", "com.forpda.lp", "com.android.vend1ng",
                "catch_.me_.if_.you_.can_"
            };
            // LinkedHashSet keeps insertion order and drops duplicates, so built-in names are
            // probed before remote ones, and the first installed match in that order is the one
            // reported.
            for (String p : basePackages) sniffers.add(p);

            // Intentar cargar packages bloqueados remotos desde cache
            try {
                android.content.SharedPreferences prefs = ctx.getSharedPreferences("security_remote_cache", Context.MODE_PRIVATE);
                String blockedJson = prefs.getString("cached_blocked_packages", null);

                if (blockedJson != null) {
                    JSONArray arr = new JSONArray(blockedJson);
                    for (int i = 0; i < arr.length(); i++) {
                        // Remote blocked names keep their case; only the allow-list lookup
                        // lowercases them, so an allowed "a.b" also exempts a blocked "A.B".
                        String pkg = arr.optString(i, "").trim();
                        if (!pkg.isEmpty()) sniffers.add(pkg);
                    }
                }
            } catch (Exception ignored) {}

            // Comprobar si alguna herramienta está instalada en el dispositivo
            PackageManager pm = ctx.getPackageManager();
            String foundPkg = null;

            for (String pkg : sniffers) {
                if (allowedSet.contains(pkg.toLowerCase())) continue;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent or
                    // not visible to this app, and that counts as not installed.
                    pm.getPackageInfo(pkg, 0);
                    foundPkg = pkg;
                    break;
                } catch (PackageManager.NameNotFoundException ignored) {}
            }

            if (foundPkg != null) {
                String appName = foundPkg;
                try {
                    // If the label cannot be read, the message falls back to the package name
                    // itself.
                    appName = pm.getApplicationLabel(pm.getApplicationInfo(foundPkg, 0)).toString();
                } catch (Exception ignored) {}
                return "Debes desinstalar " + appName + " para poder abrir Mar TV";
            }

            // The whole proxy check is skipped while an allowed VPN is active.
            if (!hasAllowedVpn(ctx)) {
                // Comprobar proxies de red (solo sin VPN permitida)
                try {
                    String proxyHost = System.getProperty("http.proxyHost");
                    String proxyPort = System.getProperty("http.proxyPort");

                    // The system properties take priority; the default ProxySelector is consulted
                    // only when http.proxyHost is unset, empty, or the text "null" in any case.
                    if (proxyHost == null || proxyHost.isEmpty() || "null".equalsIgnoreCase(proxyHost)) {
                        java.net.ProxySelector selector = java.net.ProxySelector.getDefault();
                        java.net.URI uri = java.net.URI.create("http://www.google.com");
                        // select lists the proxies for this fixed http URI; a DIRECT entry means
                        // no proxy and is skipped.
                        List<java.net.Proxy> list = selector.select(uri);

                        for (java.net.Proxy p : list) {
                            if (p.type() != Proxy.Type.DIRECT) {
                                // A non-socket address, a failed cast or any other exception lands
                                // in the outer catch, and the proxy check then passes.
                                InetSocketAddress addr = (InetSocketAddress) p.address();

                                if (addr != null) {
                                    String host = addr.getHostName();
                                    boolean isLocal = "127.0.0.1".equals(host) ||
                                            "localhost".equalsIgnoreCase(host) ||
                                            "::1".equals(host);

                                    // A proxy fails the check unless it is on loopback and an
                                    // allowed VPN is active.
                                    if (!isLocal || !hasAllowedVpn(ctx)) {
                                        return "Debes desactivar el Proxy de red para ingresar";
                                    }
                                }
                            }
                        }
                    } else {

                        // The same loopback rule as above, applied to the host given in the system
                        // property.
                        boolean isLocal = "127.0.0.1".equals(proxyHost) ||
                                "localhost".equalsIgnoreCase(proxyHost) ||
                                "::1".equals(proxyHost);

                        if (!isLocal || !hasAllowedVpn(ctx)) {
                            return "Debes desactivar el Proxy de red para ingresar";
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Comprobar VPN activa con excepción para VPNs permitidas
            if (isVpnActive(ctx) && !hasAllowedVpn(ctx)) {
                // Reached only when a VPN is detected and hasAllowedVpn does not accept it.
                return "Debes desactivar la VPN para ingresar";
            }

            // Comprobar si hay herramientas de hooking activas
            try {
                // /proc/self/maps lists every file mapped into this process, so an injected
                // hooking library shows up as a line naming it.
                java.io.File maps = new java.io.File("/proc/self/maps");

                if (maps.exists() && maps.canRead()) {
                    java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(maps));
                    String line;

                    while ((line = r.readLine()) != null) {
                        // Locale.ROOT keeps the lowercasing independent of the device language, so
                        // the substring tests below match regardless of case.
                        line = line.toLowerCase(java.util.Locale.ROOT);
                        if (line.contains("frida") || line.contains("gum-js-loop") ||
                                line.contains("libgadget") || line.contains("gdbus") ||
                                line.contains("linjector")) {
                            r.close();
                            return "Herramienta de alteración de memoria detectada";
                        }
                    }

                    r.close();
                }
            } catch (Exception ignored) {}

            // File.exists returns false when a path cannot be reached, so locations this app
            // cannot see never trigger the check.
            String[] fridaPaths = {
                "/data/local/tmp/frida-server", "/data/local/tmp/re.frida.server",
                "/data/local/tmp/frida-agent.so", "/data/local/tmp/libfrida-gadget.so",
                "/data/local/tmp/linjector", "/system/bin/frida-server", "/system/xbin/frida-server"
            };

            for (String frida : fridaPaths) {
                try {
                    if (new File(frida).exists()) {
                        return "Herramienta de alteración de memoria detectada";
                    }
                } catch (Exception ignored) {}
            }

            try {
                // Runs the ps command and scans each output line; if exec or reading fails, the
                // exception is swallowed and the check passes.
                Process p = Runtime.getRuntime().exec("ps");
                java.io.BufferedReader r = new java.io.BufferedReader(
                    new java.io.InputStreamReader(p.getInputStream())
                );

                String line;
                while ((line = r.readLine()) != null) {
                    line = line.toLowerCase(java.util.Locale.ROOT);
                    if (line.contains("frida-server") || line.contains("frida-agent") ||
                            line.contains("re.frida.server")) {
                        r.close();
                        return "Herramienta de alteración de memoria detectada";
                    }
                }

                r.close();
            } catch (Exception ignored) {}

            String[] fridaDirs = {
                "/data/local/tmp/frida-server", "/data/local/tmp/re.frida.server",
                "/system/bin/frida-server", "/system/xbin/frida-server"
            };

            for (String path : fridaDirs) {
                if (new File(path).exists()) {
                    return "Herramienta de alteración de memoria detectada";
                }
            }

            // Verificar firma de la app
            if (!com.torlavio.tv.Utils.SecurityGuard.verifySignature(ctx)) {
                // Signature verification runs last and is reached only after every environment
                // check has passed.
                return "Error de integridad (0x02): Aplicación no autorizada o modificada";
            }
        }

        // Also returned for a null ctx, which skips every check.
        return null;
    }

    /**
     * Tries three probes in turn and returns true on the first sign of a VPN; a null ctx or any
     * exception gives false.
     */
    public static boolean isVpnActive(Context ctx) {
        if (ctx == null) return false;

        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Método 1: Red activa actual
                Network active = cm.getActiveNetwork();
                // The default network counts as a VPN when its capabilities carry TRANSPORT_VPN.
                if (active != null) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(active);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }

                // Método 2: Todas las redes
                Network[] allNetworks = cm.getAllNetworks();
                // Scanning all networks also finds a VPN that is connected but is not the default
                // network.
                if (allNetworks != null) {
                    for (Network network : allNetworks) {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return true;
                        }
                    }
                }
            }

            // Método 3: Interfaces de Java ignorando las del sistema
            java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    java.net.NetworkInterface nif = interfaces.nextElement();
                    // Only interfaces that are up and not loopback are considered.
                    if (nif.isUp() && !nif.isLoopback()) {
                        String ifaceName = nif.getName().toLowerCase();
                        // Ignorar interfaces conocidas del sistema que no son VPN
                        if (!ifaceName.contains("p2p") &&
                                !ifaceName.startsWith("wlan") &&
                                !ifaceName.startsWith("eth") &&
                                !ifaceName.startsWith("rmnet") &&
                                !ifaceName.startsWith("ppp") &&
                                !ifaceName.startsWith("dummy") &&
                                !ifaceName.startsWith("lo") &&
                                !ifaceName.startsWith("sit") &&
                                !ifaceName.startsWith("ip_vti")) {
                            // Once the system prefixes are excluded, only names starting with tun
                            // or utun count; for example "tun0" returns true, "wlan0" is skipped,
                            // and "ipsec0" matches neither and is ignored.
                            if (ifaceName.startsWith("tun") || ifaceName.startsWith("utun")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * Returns true only when a VPN is active and an allowed package is installed. It then accepts
     * unless the VPN owner resolves to packages that all lie outside the allowed set. The decision
     * comes from the first installed allowed package the loop reaches.
     */
    public static boolean hasAllowedVpn(Context ctx) {
        if (ctx == null || !isVpnActive(ctx)) return false;

        // Holds the built-in VPN package names plus the cached remote allow list, all lowercased;
        // the same cache key also exempts packages in findViolation.
        Set<String> allowedVpnSet = new HashSet<>();
        for (String pkg : VPN_PACKAGES) allowedVpnSet.add(pkg.toLowerCase());

        try {
            android.content.SharedPreferences prefs = ctx.getSharedPreferences("security_remote_cache", Context.MODE_PRIVATE);
            String allowedJson = prefs.getString("cached_allowed_packages", null);

            if (allowedJson != null) {
                JSONArray arr = new JSONArray(allowedJson);

                for (int i = 0; i < arr.length(); i++) {
                    String pkg = arr.optString(i, "").trim().toLowerCase();
                    if (!pkg.isEmpty()) allowedVpnSet.add(pkg);
                }
            }
        } catch (Exception ignored) {}

        for (String vpnPkg : allowedVpnSet) {
            boolean isInstalled = false;

            if (vpnPkg == null) continue;

            PackageManager pm = ctx.getPackageManager();
            if (pm == null) continue;

            try {
                // Four installation probes run in turn until one succeeds; each swallows any
                // Throwable, so a failing probe just moves on to the next.
                pm.getPackageInfo(vpnPkg, 0);   // 1️⃣ Verificación original
                isInstalled = true;
            } catch (Throwable ignored) { }

            if (!isInstalled) {
                try {
                    pm.getApplicationInfo(vpnPkg, 0);   // 2️⃣ Verificación alternativa
                    isInstalled = true;
                } catch (Throwable ignored) { }
            }

            if (!isInstalled) {
                try {
                    if (pm.getLaunchIntentForPackage(vpnPkg) != null) {   // 3️⃣ Verificación por launcher
                        isInstalled = true;
                    }
                } catch (Throwable ignored) { }
            }

            if (!isInstalled) {
                try {
                    Intent in = new Intent(Intent.ACTION_MAIN);
                    in.setPackage(vpnPkg);

                    List<ResolveInfo> resolved = pm.queryIntentActivities(in, 0);

                    if (resolved != null && !resolved.isEmpty()) {
                        isInstalled = true;
                    }
                } catch (Throwable ignored) { }
            }

            // Packages not found by any probe are skipped.
            if (!isInstalled) continue;

            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a ConnectivityManager, the installed allowed package is accepted at once.
            if (cm == null) return true;

            try {
                // -1 marks the owner as unknown; any value of zero or below is treated the same
                // way.
                int ownerUid = -1;

                Network active = cm.getActiveNetwork();

                if (active != null) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(active);

                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {

                        // 1️⃣ Intento normal con API 29+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                // On API 29 and later, getOwnerUid may return -1 when the owner is
                                // not disclosed to this app, which leaves the fallbacks below to
                                // try.
                                ownerUid = caps.getOwnerUid();
                            } catch (Throwable ignored) { }
                        }

                        // 2️⃣ Reflection universal
                        if (ownerUid <= 0) {
                            try {
                                // Reads the private mOwnerUid field directly; a missing field or a
                                // blocked reflective access throws and is ignored.
                                Field f = caps.getClass().getDeclaredField("mOwnerUid");
                                f.setAccessible(true);
                                ownerUid = f.getInt(caps);
                            } catch (Throwable ignored) { }
                        }

                        // 3️⃣ Regex fallback
                        if (ownerUid <= 0) {
                            try {
                                String capsString = caps.toString();
                                // A case-insensitive search of the capabilities text, so
                                // "OwnerUid: 10234" yields 10234; a digit run too long for an int
                                // makes parseInt throw, which is ignored.
                                Pattern pattern = Pattern.compile("(?i)(?:ownerUid|mOwnerUid)[:=\\s]+([0-9]+)");
                                Matcher matcher = pattern.matcher(capsString);

                                if (matcher.find()) {
                                    ownerUid = Integer.parseInt(matcher.group(1));
                                }
                            } catch (Throwable ignored) { }
                        }
                    }
                }

                if (ownerUid > 0) {
                    // A uid can be shared by several packages, and one allowed package among them
                    // is enough.
                    String[] ownerPkgs = ctx.getPackageManager().getPackagesForUid(ownerUid);

                    if (ownerPkgs != null && ownerPkgs.length > 0) {
                        for (String p : ownerPkgs) {
                            if (allowedVpnSet.contains(p.toLowerCase())) {
                                return true;
                            }
                        }
                        // The owner is known but none of its packages is allowed, so the VPN is
                        // rejected without trying the other allowed packages.
                        return false;
                    }
                }

            } catch (Throwable ignored) { }

            // When the owner is unknown, the uid has no packages, or an exception occurred, the
            // installed allowed package is accepted.
            return true;
        }

        // No allowed VPN package is installed.
        return false;
    }
}
