/*
 * Runs static checks on the device and network and turns the first one that fails into a
 * user-facing message. detectFullReason drives the main path, stopping at the first hit: installed
 * capture or patching apps, then a proxy, then a VPN, then the AntiFrida check or fixed server
 * paths. The VPN and proxy results are softened when isAllowedVpn can tie the tunnel to a package
 * on the allowed list. The allowed and blocked lists are fixed arrays merged with JSON arrays
 * cached in one private SharedPreferences file, which fetchRemoteSecurityConfig refreshes on a
 * background thread. The root, bootloader, emulator and developer-setting checks stand alone and
 * read only build fields, files, settings and system properties.
 */
package com.torlavio.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.torlavio.tv.Utils.AntiFrida;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state. The only shared state is the preferences file
 * named by PREF_SECURITY, which fetchRemoteSecurityConfig writes and the allow and sniffer checks
 * read.
 */
public final class IsVpnActiveKt {

    // ══════════════════════════════════════════════════════════════
    // CONSTANTES DE FUENTES EXTERNAS
    // ══════════════════════════════════════════════════════════════

    private static final String REMOTE_SECURITY_URL = "https://security-config.example/secure.json";
    /**
     * Name of the private preferences file that serves as the cache. fetchRemoteSecurityConfig
     * writes it, and isAllowedVpn, isAllowedVpnProcessOrServiceRunning and getDetectedSnifferApp
     * read it.
     */
    private static final String PREF_SECURITY        = "security_remote_cache";
    /**
     * Holds the blocked_packages array as a JSON string. Only getDetectedSnifferApp reads it, to
     * extend its fixed list.
     */
    private static final String KEY_PACKAGES_JSON    = "cached_blocked_packages";
    /**
     * Holds the allowed_packages array as a JSON string. Readers trim and lower-case each entry;
     * in getDetectedSnifferApp these entries also exempt matching packages from detection.
     */
    private static final String KEY_ALLOWED_PACKAGES_JSON = "cached_allowed_packages";

    /**
     * Fixed part of the allowed VPN list, used even when no remote list has been cached. Readers
     * lower-case each entry before adding it to their sets.
     */
    public static final String[] ALLOWED_VPN_PACKAGES = {"com.hacloudvpn.lite", "com.hacloud.vpn"};

    // Paquetes de VPN conocidas
    private static final String[] OTHER_VPN_PACKAGES = {
        "com.nordvpn.android",
        "expressvpn.vpn", "com.expressvpn.vpn",
        "com.surfshark.vpnclient.android",
        "com.cyberghostro.vpn",
        "com.wireguard.android",
        "de.blinkt.openvpn", "net.openvpn.openvpn",
        "com.turbo.vpn", "free.vpn.unblock.proxy.turbovpn",
        "free.vpn.unblock.proxy.turbovpn.lite",
        "com.windscribe.vpn", "ch.protonvpn.android",
        "com.tunnelbear.android",
        "com.cloudflare.onedotonedotonedotone",
        "com.v2ray.ang", "com.github.shadowsocks",
        "com.github.kr328.clash", "org.outline.android.client",
        "com.psiphon3.subscription", "com.psiphon3",
        "com.fast.free.unblock.secure.vpn",
        "com.ixolit.ipvanish", "com.adguard.android",
        "com.adguard.vpn", "com.zenmate.android",
        "com.hotspotshield.android.vpn",
        "com.speedify.speedifyandroid",
        "com.purevpn.android",
        "org.torproject.torbrowser", "org.torproject.android",
        "com.tlsvpn.tlstunnel", "com.tunnelguru",
        "com.evozi.injector", "com.evozi.injector.lite",
        "com.custom.vpn", "com.netmod.syn",
        "com.artvpn.artvpn", "com.socksip.socksiptunnel",
        "com.darktunnel.app", "com.anonytun.vpn",
        "com.starkvpn.reloaded", "com.ddev.zivpn",
        "com.vproxy",
        "com.sand.packetcaptuer", "io.heckel.packetcapture",
    };

    // ══════════════════════════════════════════════════════════════
    // LÓGICA DE DETECCIÓN
    // ══════════════════════════════════════════════════════════════

    public static boolean isRawVpnActive(Context context) {
    // Returns true as soon as any source reports a tunnel: first the active network, then every
    // known network, then the raw interface list. Unlike isVpnActive, a null context gives false
    // instead of throwing.
    if (context == null) return false;
    try {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network activeNet = cm.getActiveNetwork();
            if (activeNet != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(activeNet);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    return true;
            }
            // A VPN need not be the active network, so any network carrying the VPN transport also
            // counts.
            Network[] allNets = cm.getAllNetworks();
            if (allNets != null) {
                for (Network n : allNets) {
                    NetworkCapabilities c = cm.getNetworkCapabilities(n);
                    if (c != null && c.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                        return true;
                }
            }
        }
        // Respaldo: busca interfaces de túnel activas (tun/utun)
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                // Interfaces that are down or loopback are ignored, so a configured but inactive
                // tunnel does not count.
                if (nif.isUp() && !nif.isLoopback()) {
                    String name = nif.getName().toLowerCase();
                    // Known physical, cellular, point-to-point and virtual prefixes are skipped
                    // first. Only names starting with tun or utun reach the positive test, so
                    // ppp0, for example, never counts here.
                    if (name.contains("p2p") || name.startsWith("wlan") || name.startsWith("eth") || name.startsWith("rmnet") || name.startsWith("ppp") || name.startsWith("dummy") || name.startsWith("lo") || name.startsWith("sit") || name.startsWith("ip_vti")) continue;
                    if (name.startsWith("tun") || name.startsWith("utun")) {
                        return true;
                    }
                }
            }
        }
    } catch (Exception ignored) {}
    // Reached when no source reports a tunnel or when any lookup threw; errors count as no VPN.
    return false;
}

    /**
     * Answers whether the current tunnel can be tied to an allowed package. It needs a raw VPN,
     * then at least one allowed package installed, and then tries to match the owner UID of the
     * active VPN network. When the owner cannot be found, the result is true.
     */
    public static boolean isAllowedVpn(Context context) {
        if (context == null) return false;
        // With no tunnel the answer is false, so a false result means either no VPN or a VPN that
        // is not allowed.
        if (!isRawVpnActive(context)) return false;

        // Paquetes permitidos: lista fija + lista remota cacheada
        java.util.HashSet<String> allowedPackages = new java.util.HashSet<>();
        for (String pkg : ALLOWED_VPN_PACKAGES) {
            allowedPackages.add(pkg.toLowerCase());
        }

        try {
            // A missing key leaves only the fixed entries. Malformed JSON makes the JSONArray
            // constructor throw, and the empty catch also leaves only the fixed entries.
            SharedPreferences secPrefs = context.getSharedPreferences(PREF_SECURITY, Context.MODE_PRIVATE);
            String allowedJsonStr = secPrefs.getString(KEY_ALLOWED_PACKAGES_JSON, null);
            if (allowedJsonStr != null) {
                JSONArray arr = new JSONArray(allowedJsonStr);
                for (int i = 0; i < arr.length(); i++) {
                    // Entries that are empty after trimming are dropped. Lower-casing makes the
                    // later matches case-insensitive.
                    String pkg = arr.optString(i, "").trim().toLowerCase();
                    if (!pkg.isEmpty()) allowedPackages.add(pkg);
                }
            }
        } catch (Exception ignored) {}

        // ¿Hay alguna VPN permitida instalada?
        boolean vpnProccessRunning = false;
        for (String packageName : allowedPackages) {
            // Only installation is checked here, not whether the app runs. One installed allowed
            // package is enough to go on.
            if (isPackageInstalled(packageName, context)) {
                vpnProccessRunning = true;
                break;
            }
        }

        if (!vpnProccessRunning) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the owner cannot be checked, so an installed allowed
        // package alone makes the VPN allowed.
        if (cm == null) return true;
        try {
            Network activeNet = cm.getActiveNetwork();
            // Only the active network is examined. A tunnel that isRawVpnActive found on another
            // network skips the owner test and ends in true.
            if (activeNet != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(activeNet);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    int uid = getNetworkOwnerUid(caps);
                    // A UID of zero or below, including the -1 failure value, skips the owner
                    // match and falls through to the final true.
                    if (uid > 0) {
                        PackageManager pm = context.getPackageManager();
                        // Several packages can share one UID; it is enough if any one of them is
                        // on the allowed list.
                        String[] pkgs = pm.getPackagesForUid(uid);
                        if (pkgs != null && pkgs.length > 0) {
                            // Coincidencia exacta del paquete dueño de la VPN
                            for (String ident : pkgs) {
                                if (allowedPackages.contains(ident.toLowerCase())) return true;
                            }
                            // La VPN pertenece a otro paquete no permitido
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Sin dueño identificable se acepta la VPN permitida instalada
        return true;
    }

    /**
     * Obtiene el UID dueño de la red: API 29+, luego reflexión sobre mOwnerUid,
     * y por último el texto de toString().
     */
    private static int getNetworkOwnerUid(NetworkCapabilities caps) {
        // Returns -1 for null input or when every strategy fails. The first two strategies accept
        // only a positive value, so a reported owner of 0 falls through to the next strategy.
        if (caps == null) return -1;
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                int uid = caps.getOwnerUid();
                if (uid > 0) return uid;
            } catch (Throwable ignored) {}
        }
        try {
            // Reading the private field works only if it exists on this platform version and
            // reflective access is granted; any failure is swallowed.
            Field mOwnerUidField = caps.getClass().getDeclaredField("mOwnerUid");
            mOwnerUidField.setAccessible(true);
            int uid = mOwnerUidField.getInt(caps);
            if (uid > 0) return uid;
        } catch (Throwable ignored) {}
        try {
            String capsStr = caps.toString();
            // Matches either spelling, in any case, followed by a run of colons, equals signs or
            // whitespace. For example, "OwnerUid: 10123" yields 10123; only the first match is
            // used.
            java.util.regex.Matcher matcher = java.util.regex.Pattern
                .compile("(?i)(?:ownerUid|mOwnerUid)[:=\\s]+([0-9]+)")
                .matcher(capsStr);
            if (matcher.find()) {
                // This value is returned without a positive check, so a matched 0 comes back as 0
                // and the caller treats it as unknown. A digit run too large for int makes
                // parseInt throw, which yields -1.
                return Integer.parseInt(matcher.group(1));
            }
        } catch (Throwable ignored) {}
        return -1;
    }

    /**
     * Builds the same allowed set as isAllowedVpn and reports whether any running service or
     * process belongs to one of those packages. The platform may limit these lists, so false means
     * only that nothing visible matched.
     */
    private static boolean isAllowedVpnProcessOrServiceRunning(Context context) {
        if (context == null) return false;
        try {
            java.util.HashSet<String> allowedPackages = new java.util.HashSet<>();
            for (String pkg : ALLOWED_VPN_PACKAGES) {
                allowedPackages.add(pkg.toLowerCase());
            }

            try {
                SharedPreferences secPrefs = context.getSharedPreferences(PREF_SECURITY, Context.MODE_PRIVATE);
                String allowedJsonStr = secPrefs.getString(KEY_ALLOWED_PACKAGES_JSON, null);
                if (allowedJsonStr != null) {
                    JSONArray arr = new JSONArray(allowedJsonStr);
                    for (int i = 0; i < arr.length(); i++) {
                        String pkg = arr.optString(i, "").trim().toLowerCase();
                        if (!pkg.isEmpty()) {
                            allowedPackages.add(pkg);
                        }
                    }
                }
            } catch (Exception ignored) {}

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Without an ActivityManager nothing can be observed, so the check reports false.
            if (am == null) return false;

            // Servicios en ejecución
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            // Integer.MAX_VALUE asks for every service the platform will return. A match on a
            // service component's package name returns at once.
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (service.service != null) {
                        String serviceHost = service.service.getPackageName();
                        if (serviceHost != null && allowedPackages.contains(serviceHost.toLowerCase())) {
                            return true;
                        }
                    }
                }
            }

            // Procesos en ejecución
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // A process matches if its name equals an allowed package or if any package
                    // loaded into it does. A process name with a suffix such as ":vpn" can match
                    // only through pkgList.
                    if (process.processName != null && allowedPackages.contains(process.processName.toLowerCase())) {
                        return true;
                    }
                    if (process.pkgList != null) {
                        for (String pkg : process.pkgList) {
                            if (pkg != null && allowedPackages.contains(pkg.toLowerCase())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        // Any exception, even from the first query, ends the whole check as false.
        return false;
    }
    
    /**
     * Reports a VPN only when a tunnel exists and isAllowedVpn does not accept it. A null context
     * throws IllegalArgumentException instead of returning false. isAllowedVpn calls
     * isRawVpnActive again, so the network scan runs twice per positive call.
     */
    public static boolean isVpnActive(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        
        boolean hasRawVpn = isRawVpnActive(context);
        
        if (!hasRawVpn) {
            return false; 
        }

        // Una VPN permitida no cuenta como VPN activa
        return !isAllowedVpn(context);
    }

    /**
     * Returns true if any package on its fixed list of capture and proxy tools is installed. It
     * uses neither the cached lists nor any exemption, and a null context makes each lookup return
     * false.
     */
    public static boolean PackageActive(Context context) {
        String[] InterceptorsList = new String[] {
            "org.wireshark.android", "com.xk72.charles", "com.telerik.fiddler", "com.portswigger.android.burp",
            "app.greyshirts.sslcapture", "com.guoshi.httpcanary", "jp.co.taosoftware.android.packetcapture",
            "org.proxydroid", "com.mobiwol.packetcapture", "com.kaitensoft.tcpiptool", "com.minhui.networkcapture",
            "com.tech.httptoolkit.android.v1", "com.minhui.networkcapture.pro", "tech.httptoolkit.android.v1",
            "com.emanuelef.remote_capture", "com.reqable.android", "com.system.networkcapture", "com.tcpdump.android",
            "com.android.monitor", "com.metasploit.server", "com.egorovandreyrm.pcapremote", "com.minhui.wifianalyzer",
            "com.evbadroid.proxymon", "com.evbadroid.tpacketcapture", "com.packagesniffer",
            "com.reqable.android.debug", "com.charlesproxy.charles", "com.fiddler.everywhere"
        };

        for (String pkgph : InterceptorsList) {
           if (isPackageInstalled(pkgph, context)) {
               return true;
           }
        }
        return false;
    }

    /**
     * Tries four PackageManager lookups in turn and returns true on the first that finds the
     * package: package info, application info, a launch intent, then any activity in the package
     * that answers ACTION_MAIN. A failure of any Throwable type moves on to the next lookup; only
     * the last one failing gives false.
     */
    private static boolean isPackageInstalled(String pkgName, Context context) {
        if (context == null || pkgName == null) return false;
        PackageManager pm = context.getPackageManager();
        if (pm == null) return false;
        try {
            pm.getPackageInfo(pkgName, 0);
            return true;
        } catch (Throwable ignored1) {
            try {
                pm.getApplicationInfo(pkgName, 0);
                return true;
            } catch (Throwable ignored2) {
                try {
                    // A null launch intent falls through to the activity query instead of
                    // returning false.
                    if (pm.getLaunchIntentForPackage(pkgName) != null) return true;
                } catch (Throwable ignored3) {}
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(pkgName);
                    // A null or empty list of resolved activities is the last chance, so here it
                    // means the package was not found.
                    List<ResolveInfo> flags = pm.queryIntentActivities(intent, 0);
                    return flags != null && !flags.isEmpty();
                } catch (Throwable ignored4) {
                    return false;
                }
            }
        }
    }

    /**
     * Returns true as soon as any of the fixed paths exists; nothing else is inspected.
     */
    public static boolean isFridaPresent() {
        String[] paths = {
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
            "/system/bin/frida-server",
            "/system/xbin/frida-server"
        };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isProxyActive(Context context) {
        // An allowed VPN ends the whole check early, so no proxy is reported while such a VPN is
        // in place.
        if (context != null && isAllowedVpn(context)) return false;

        try {
            // Primero las propiedades del sistema, luego el ProxySelector de Java
            String propHost = System.getProperty("http.proxyHost");
            System.getProperty("http.proxyPort");
            // The literal text "null" is treated as unset, like an absent or empty property.
            if (propHost != null && !propHost.isEmpty() && !"null".equalsIgnoreCase(propHost)) {
                if (!"127.0.0.1".equals(propHost) && !"localhost".equalsIgnoreCase(propHost) && !"::1".equals(propHost)) return true;
                // A loopback host counts when there is no context or no allowed VPN. For example,
                // propHost "localhost" with a null context returns true. Once a property is set,
                // the ProxySelector pass below never runs.
                if (context == null || !isAllowedVpn(context)) return true;
                return false;
            }

            // The URI only drives proxy selection and no connection is opened; each returned proxy
            // that is not DIRECT is examined.
            for (java.net.Proxy systemProxy : java.net.ProxySelector.getDefault()
                    .select(java.net.URI.create("http://www.google.com"))) {
                if (systemProxy.type() != java.net.Proxy.Type.DIRECT) {
                    // getHostName may do a reverse lookup when the proxy was given as a bare
                    // address.
                    java.net.InetSocketAddress address = (java.net.InetSocketAddress) systemProxy.address();
                    if (address != null) {
                        String host = address.getHostName();
                        if (!"127.0.0.1".equals(host) && !"localhost".equalsIgnoreCase(host) && !"::1".equals(host)) return true;
                        // A loopback proxy with an allowed VPN is passed over, and the loop goes
                        // on to the next proxy entry.
                        if (context == null || !isAllowedVpn(context)) return true;
                    }
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Form without a context. With null, the allowed-VPN exemption never applies, so any proxy
     * counts, loopback included.
     */
    public static boolean isProxyActive() {
        return isProxyActive((Context) null);
    }

    /**
     * Starts a new thread on every call and returns at once. The request bypasses any configured
     * proxy through Proxy.NO_PROXY and waits up to 6 seconds to connect and 6 seconds to read. It
     * writes only when the status is 200 and the body parses as a JSON object.
     */
    public static void fetchRemoteSecurityConfig(Context context) {
        if (context == null) return;
        new Thread(() -> {
            try {
                java.net.URL url = new java.net.URL(REMOTE_SECURITY_URL);
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    url.openConnection(java.net.Proxy.NO_PROXY);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                
                connection.setRequestProperty("User-Agent", "okhttp/4.12.0");
                
                // A non-200 response writes nothing, so the previous cache stays in place.
                if (connection.getResponseCode() == 200) {
                    java.io.InputStream is = connection.getInputStream();
                    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) baos.write(buffer, 0, len);
                    is.close();

                    // The whole body is buffered before parsing. Invalid JSON throws into the
                    // empty catch, so nothing is stored.
                    String jsonStr = baos.toString("UTF-8");
                    JSONObject root = new JSONObject(jsonStr);

                    SharedPreferences prefs = context.getSharedPreferences(PREF_SECURITY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                    // Each array key is written only if present, so a response lacking one key
                    // keeps the older cached value for it. An empty array replaces the cache with
                    // "[]".
                    JSONArray blocked = root.optJSONArray("blocked_packages");
                    if (blocked != null) {
                        editor.putString(KEY_PACKAGES_JSON, blocked.toString());
                    }

                    JSONArray allowed = root.optJSONArray("allowed_packages");
                    if (allowed != null) {
                        editor.putString(KEY_ALLOWED_PACKAGES_JSON, allowed.toString());
                    }

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();
                }
                connection.disconnect();
            } catch (Exception ignored) {}
        }).start();
    }

    /**
     * Returns the display label of the first installed package, checking the fixed list and then
     * the cached blocked list and skipping any cached allowed entry. If the label lookup fails it
     * returns the package name; it returns null when nothing is found or the context is null.
     */
    public static String getDetectedSnifferApp(Context context) {
        if (context == null) return null;
        // The refresh runs in the background, so this call uses whatever an earlier fetch cached;
        // new results apply to later calls.
        fetchRemoteSecurityConfig(context);
        
        // Unlike isAllowedVpn, this exemption set holds only the remote allowed entries, not
        // ALLOWED_VPN_PACKAGES.
        java.util.HashSet<String> whitelist = new java.util.HashSet<>();
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_SECURITY, Context.MODE_PRIVATE);
            String whiteStr = prefs.getString(KEY_ALLOWED_PACKAGES_JSON, null);
            if (whiteStr != null) {
                JSONArray arr = new JSONArray(whiteStr);
                for (int i = 0; i < arr.length(); i++) {
                    String pkg = arr.optString(i, "").trim().toLowerCase();
                    if (!pkg.isEmpty()) whitelist.add(pkg);
                }
            }
        } catch (Exception ignored) {}

        // Capturadores de tráfico y herramientas de modificación de apps
        String[] InterceptorsFallbackList = new String[]{
            "org.wireshark.android", "com.xk72.charles", "com.charlesproxy.charles", "com.telerik.fiddler", "com.fiddler.everywhere",
            "com.portswigger.android.burp", "app.greyshirts.sslcapture", "com.guoshi.httpcanary", "com.guoshi.httpcanary.premium",
            "jp.co.taosoftware.android.packetcapture", "org.proxydroid", "org.sandroproxy", "com.mobiwol.packetcapture",
            "com.kaitensoft.tcpiptool", "com.minhui.networkcapture", "com.minhui.networkcapture.pro", "tech.httptoolkit.android.v1",
            "com.tech.httptoolkit.android.v1", "com.emanuelef.remote_capture", "com.reqable.android", "com.reqable.android.debug",
            "com.system.networkcapture", "com.tcpdump.android", "com.android.monitor", "com.metasploit.server",
            "com.egorovandreyrm.pcapremote", "com.minhui.wifianalyzer", "com.evbadroid.proxymon", "com.evbadroid.tpacketcapture", "com.packagesniffer",
            "com.sniffer", "com.vproxy", "com.sand.packetcaptuer",
            "io.heckel.packetcapture",
            "com.chaozhuo.gameassistant",
            "com.chaozhuo.gameassistant.plugin",
            "com.chaozhuo.gameassistant.plugin32",
            "bin.mt.plus",
            "bin.mt.plus.canary",
            "Com.GoluYT.MT",
            "com.chelpus.lackypatch",
            "com.chelpus.luckypatcher",
            "com.dimonvideo.luckypatcher",
            "com.forpda.lp",
            "com.android.vend1ng",
            "catch_.me_.if_.you_.can_"
        };

        android.content.pm.PackageManager pm = context.getPackageManager();
        // The LinkedHashSet keeps the fixed entries first and in order and drops exact duplicates.
        // Remote entries are trimmed but keep their case, so a copy in a different case stays as a
        // separate entry.
        java.util.LinkedHashSet<String> combined = new java.util.LinkedHashSet<>();
        for (String def : InterceptorsFallbackList) combined.add(def);

        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_SECURITY, Context.MODE_PRIVATE);
            String blackStr = prefs.getString(KEY_PACKAGES_JSON, null);
            if (blackStr != null) {
                JSONArray arr = new JSONArray(blackStr);
                for (int i = 0; i < arr.length(); i++) {
                    String pkg = arr.optString(i, "").trim();
                    if (!pkg.isEmpty()) combined.add(pkg);
                }
            }
        } catch (Exception ignored) {}

        for (String pkgName0 : combined) {
            // The exemption compares in lower case. For example, a cached entry "com.goluyt.mt"
            // skips the list entry "Com.GoluYT.MT".
            if (whitelist.contains(pkgName0.toLowerCase())) continue;
            
            try {
                // getPackageInfo is the only presence test here, with no fallback lookups.
                // NameNotFoundException moves on to the next name; any other exception leaves the
                // method.
                pm.getPackageInfo(pkgName0, 0);
                try {
                    return pm.getApplicationLabel(pm.getApplicationInfo(pkgName0, 0)).toString();
                } catch (Exception e) {
                    // Once the package is found, its name is returned even if the label cannot be
                    // loaded.
                    return pkgName0;
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {}
        }
        return null;
    }

    /**
     * Returns true on the first of four signals: a listed emulator device file, a leftover folder
     * in shared storage, a hardware name containing one of three board names, or an ABI list with
     * both x86 and arm entries.
     */
    public static boolean isPcEmulatorStrong() {
        String[] fqlPaths = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe"
        };
        for (String path : fqlPaths) {
            if (new java.io.File(path).exists()) return true;
        }

        // Rastros de BlueStacks, Nox y similares
        String[] xiaodianPaths = {
            "/storage/emulated/0/windows/BstSharedFolder",
            "/storage/emulated/0/Android/data/com.bluestacks",
            "/storage/emulated/0/Android/data/com.bignox.app",
            "/storage/emulated/0/Android/data/com.nox.mopen.app",
            "/storage/emulated/0/Android/data/com.vphone.launcher"
        };
        for (String path : xiaodianPaths) {
            if (new java.io.File(path).exists()) return true;
        }

        if (android.os.Build.HARDWARE != null) {
            String hw = android.os.Build.HARDWARE.toLowerCase();
            if (hw.contains("goldfish") || hw.contains("ranchu") || hw.contains("qemu")) return true;
        }

        if (android.os.Build.SUPPORTED_ABIS != null) {
            boolean hasX86 = false;
            boolean hasArm = false;
            for (String abi : android.os.Build.SUPPORTED_ABIS) {
                if (abi.contains("x86")) hasX86 = true;
                if (abi.contains("arm")) hasArm = true;
            }
            // Matching is by substring. For example, {x86_64, arm64-v8a} returns true while
            // {arm64-v8a, armeabi-v7a} does not.
            if (hasX86 && hasArm) return true;
        }
        return false;
    }

    /**
     * Flags a device whose manufacturer contains samsung when the API level is below 26, or below
     * 28 for a model starting with SM-. For example, an SM- model returns true on API 27 and false
     * on API 28; other makers and null fields give false.
     */
    public static boolean isFakeSamsung() {
        if (android.os.Build.MANUFACTURER != null && android.os.Build.MODEL != null) {
            if (android.os.Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                if (android.os.Build.VERSION.SDK_INT < 26) return true; 
                if (android.os.Build.MODEL.startsWith("SM-") && android.os.Build.VERSION.SDK_INT < 28) return true; 
            }
        }
        return false;
    }

    /**
     * Either global setting being non-zero is enough. A missing setting reads as 0 through the
     * default, and any exception gives false.
     */
    public static boolean isDeveloperOptionsEnabled(Context context) {
        if (context == null) return false;
        try {
            int devEnabled = android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            int adbEnabled = android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 0);
            return (devEnabled != 0) || (adbEnabled != 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks, in order, the build tags, a fixed list of su locations, and whether running which su
     * prints any line; the first hit returns true.
     */
    public static boolean isDeviceRooted() {
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) return true;

        String[] paths = { 
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", 
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/su/bin", "/system/xbin/daemonsu"
        };
        for (String path : paths) {
            if (new File(path).exists()) return true; 
        }

        java.lang.Process process = null;
        try {
            // Only the first output line is read, and the process is destroyed in finally whether
            // or not a line came back.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
            if (br.readLine() != null) return true;
        } catch (Throwable t) {
            // Si `which` no existe en la ROM, se considera no rooteado.
        } finally {
            if (process != null) process.destroy();
        }
        return false;
    }

    /**
     * Reads system properties through reflection on SystemProperties.get and returns true on the
     * first sign of an unlocked or unverified boot chain. An unset property matches none of the
     * tests, and a reflection failure ends in false.
     */
    public static boolean isBootloaderUnlocked() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method get = c.getMethod("get", String.class);
            String locked = (String) get.invoke(null, "ro.boot.flash.locked");
            if ("0".equals(locked)) return true; 
            
            String vbootstate = (String) get.invoke(null, "ro.boot.verifiedbootstate");
            // Any other boot state, such as green or an empty value, moves on to the next
            // property.
            if ("orange".equalsIgnoreCase(vbootstate) || "yellow".equalsIgnoreCase(vbootstate) || "red".equalsIgnoreCase(vbootstate)) return true;
            
            String vbmeta = (String) get.invoke(null, "ro.boot.vbmeta.device_state");
            if ("unlocked".equalsIgnoreCase(vbmeta)) return true;

            // Desbloqueo OEM permitido
            String oemUnlock = (String) get.invoke(null, "sys.oem_unlock_allowed");
            // This reflects only that unlocking is allowed, so a device with that setting on
            // returns true whatever its lock state.
            if ("1".equals(oemUnlock)) return true;

            String devLock = (String) get.invoke(null, "ro.secureboot.devicelock");
            if ("0".equals(devLock)) return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Returns the message for the first failed check in a fixed order: sniffer apps, proxy, VPN,
     * then instrumentation. It returns null when all pass, and the order decides which message
     * appears when several apply.
     */
    public static String detectFullReason(Context context) {
        if (context == null) return null;

        String sniffer = getDetectedSnifferApp(context);
        if (sniffer != null) return "Debes desinstalar " + sniffer + " para poder abrir Mar TV";
        if (isProxyActive(context)) return "Debes desactivar el Proxy de red para ingresar";
        if (isVpnActive(context)) return "Debes desactivar la VPN para ingresar";
        // The AntiFrida check runs first, and the short-circuit || runs the file check only when
        // it returns false.
        if (AntiFrida.detectaFrida() || isFridaPresent()) return "Herramienta de alteración de memoria detectada";
        return null;
    }
}
