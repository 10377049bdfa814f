package app.runtime;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import app.compat.TaskRunner;

import collection.CompactSet;
import collection.CompactSetIterator;

import com.torlavio.tv.SecurityChecker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import localization.BaseDelegate;
import localization.DelegateImpl;
import localization.LocaleListParser;
import localization.LocaleManagerAccess;

import locales.LocaleListWrapper;
import locales.LocaleSet;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.LocaleStorage;

import report.Reporter;

/**
 * One Runnable for several startup jobs picked by taskId: 0 hands job 1 to a worker thread, 1
 * installs via AppHelper, 2 refreshes cached remote lists, any other value syncs app locales.
 */
public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public StartupTask(Context context, int id) {
        this.taskId = id;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // Core size 0 and maximum 1: one worker runs the queued job and may end once idle,
                // so no thread is held afterwards.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                executor.execute(new StartupTask(this.context, 1));
                break;
            }
            case 1: {
                Reporter helper = AppHelper.kind;
                TaskRunner loader = new TaskRunner();
                AppHelper.install(this.context, loader, helper, false);
                break;
            }
            case 2: {
                Context context = this.context;
                try {
                    URL url = new URL(SecurityChecker.SECURE_JSON_URL);
                    // NO_PROXY sends the request directly, ignoring any system proxy.
                    HttpURLConnection request = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                    request.setRequestMethod("GET");
                    // Six-second connect and read limits; a timeout throws and lands in the catch
                    // below.
                    request.setConnectTimeout(6000);
                    request.setReadTimeout(6000);
                    request.setRequestProperty("User-Agent", "okhttp/4.12.0");

                    // Only a 200 response touches the cache; any other code leaves it as it was.
                    if (request.getResponseCode() == 200) {
                        InputStream reader = request.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int size;
                        while ((size = reader.read(data)) != -1) {
                            buffer.write(data, 0, size);
                        }
                        reader.close();
                        // Decoding after all bytes are buffered keeps multi-byte characters split
                        // across 1024-byte reads intact.
                        String responseBody = buffer.toString("UTF-8");
                        JSONObject json = new JSONObject(responseBody);

                        SharedPreferences prefs = context.getSharedPreferences("security_remote_cache", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        
                        // Each list is replaced only when its key holds a JSON array; a missing or
                        // non-array key keeps the cached value.
                        JSONArray blocked = json.optJSONArray("blocked_packages");
                        if (blocked != null) {
                            editor.putString("cached_blocked_packages", blocked.toString());
                        }
                        JSONArray allowed = json.optJSONArray("allowed_packages");
                        if (allowed != null) {
                            editor.putString("cached_allowed_packages", allowed.toString());
                        }
                        JSONArray signatures = json.optJSONArray("allowed_signatures");
                        if (signatures != null) {
                            editor.putString("cached_allowed_signatures", signatures.toString());
                        }
                        // apply commits all three keys to memory together and writes to disk in
                        // the background.
                        editor.apply();
                    }
                    request.disconnect();
                } catch (Exception ex) {
                    // On failure the previously cached lists stay untouched
                }
                break;
            }
            default: {
                // Locale sync runs only from API 33; localesSynced is set either way.
                boolean isTiramisu = Build.VERSION.SDK_INT >= 33;
                if (isTiramisu) {
                    Context context = this.context;
                    ComponentName comp = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = context.getPackageManager();
                    int state = pm.getComponentEnabledSetting(comp);
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED; once the holder service is enabled at
                    // the end, later runs skip this sync.
                    if (state != 1) {
                        LocaleSet localesResolvers = null;
                        if (Build.VERSION.SDK_INT >= 33) {
                            CompactSet activeDelegates = BaseDelegate.activeDelegates;
                            CompactSetIterator iterator = new CompactSetIterator(activeDelegates);
                            Object localeManager = null;
                            // Only the first delegate with a context is asked for the locale service
                            while (true) {
                                if (iterator.hasNext()) {
                                    WeakReference weakRef = (WeakReference) iterator.next();
                                    BaseDelegate delegate = (BaseDelegate) weakRef.get();
                                    // Cleared references and delegates without a context are
                                    // passed over.
                                    if (delegate == null) continue;
                                    DelegateImpl implDelegate = (DelegateImpl) delegate;
                                    Context appContext = implDelegate.context;
                                    if (appContext == null) continue;
                                    localeManager = appContext.getSystemService("locale");
                                }
                                break;
                            }
                            if (localeManager != null) {
                                LocaleSet listResolvers = new LocaleSet(
                                        new LocaleListWrapper(LocaleManagerAccess.getLocales(localeManager)));
                                localesResolvers = listResolvers;
                            } else {
                                localesResolvers = LocaleSet.EMPTY;
                            }
                        } else {
                            LocaleSet staticResolvers = BaseDelegate.requestedLocales;
                            if (staticResolvers == null) {
                                staticResolvers = LocaleSet.EMPTY;
                            }
                            localesResolvers = staticResolvers;
                        }

                        // Stored tags go to the system only when it holds no app locales, so a
                        // locale set in system settings is not overwritten.
                        if (localesResolvers.list.isEmpty()) {
                            String languageCode = LocaleStorage.readLanguageTags(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerAccess.setLocales(systemService, LocaleListParser.parse(languageCode));
                            }
                        }
                        // Enabled state with DONT_KILL_APP (1), so the running app is not stopped
                        // by the change.
                        pm.setComponentEnabledSetting(comp, 1, 1);
                    }
                }
                // Set even below API 33 or when the sync was already done.
                BaseDelegate.localesSynced = true;
                break;
            }
        }
    }
}
