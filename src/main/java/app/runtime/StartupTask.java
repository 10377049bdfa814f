/*
 * Runs a startup job chosen by taskId. Only id 2 does work here, and any other id returns without
 * action. Job 2 downloads a JSON document over HTTP and copies three arrays from it into the
 * security_remote_cache preferences.
 */
package app.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlavio.tv.SecurityChecker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A startup job picked by taskId: 2 refreshes the cached remote security lists. (The other kinds
 * of this merged class were library code: profile installation and AppCompat's locale sync.)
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
            case 2: {
                Context context = this.context;
                try {
                    URL url = new URL(SecurityChecker.SECURE_JSON_URL);
                    // Proxy.NO_PROXY makes the connection go direct and ignore any system proxy.
                    HttpURLConnection request = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                    request.setRequestMethod("GET");
                    // Connecting and reading each time out after six seconds, and a timeout throws
                    // into the catch below.
                    request.setConnectTimeout(6000);
                    request.setReadTimeout(6000);
                    request.setRequestProperty("User-Agent", "okhttp/4.12.0");

                    // Any status other than 200 leaves the cache unchanged and only disconnects.
                    if (request.getResponseCode() == 200) {
                        InputStream reader = request.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int size;
                        // Reads in 1 KB chunks until the end of the stream, so the whole body is
                        // buffered in memory before parsing.
                        while ((size = reader.read(data)) != -1) {
                            buffer.write(data, 0, size);
                        }
                        reader.close();
                        String responseBody = buffer.toString("UTF-8");
                        JSONObject json = new JSONObject(responseBody);

                        SharedPreferences prefs = context.getSharedPreferences("security_remote_cache", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        
                        // Each key is written only if its value is present as an array. A missing
                        // or non-array value keeps the old cached string, so one response can
                        // update some lists and not others.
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
                        // apply commits the edits together and writes them to disk asynchronously.
                        editor.apply();
                    }
                    request.disconnect();
                } catch (Exception ex) {
                    // On failure the previously cached lists stay untouched
                }
                break;
            }
        }
    }
}
