/*
 * Performs a blocking HTTP POST on the calling thread, so it has to run off the UI thread. Each
 * run builds a fresh OkHttpClient with no proxy and AntiBlockDns resolution. Kind 0 posts the
 * email and device id and hands the first array element's msg to DeviceSessionRunnable. Other
 * kinds post the email to the date endpoint and hand seven string fields to AppBackgroundTask kind
 * 1. A non-2xx status, a missing body or a parse error posts no UI callback.
 */
package com.torlavio.tv;

import android.util.Log;

import com.torlavio.tv.Utils.AntiBlockDns;
import com.torlavio.tv.Utils.SecureEndpoints;

import java.io.IOException;
import java.net.Proxy;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the device check (kind 0) or the subscription-date check (any other kind) against the
 * server and hands the parsed answer back to {@link Verificaciones} on the UI thread.
 */
public final class LicenseCheckRunnable implements Runnable {

  /**
   * Only 0 selects the device check; every other value, not just 1, takes the date check.
   */
  public final int kind; //0 = check device, otherwise check date
  public final Verificaciones verifier;

  public LicenseCheckRunnable(Verificaciones verifier, int kind) {
    this.kind = kind;
    this.verifier = verifier;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          int DEFAULT_CODE = Verificaciones.DEFAULT_CODE;
          Verificaciones varificacionesAuthentication = this.verifier;
          try {
            // The endpoint is read from SecureEndpoints on every run, not cached.
            String url_check_gmail = SecureEndpoints.getURL_VERIFICAR_DEVICE();
            FormBody formBody =
                new FormBody.Builder()
                    .add("usuario", varificacionesAuthentication.email)
                    .add("android_id", varificacionesAuthentication.deviceId)
                    .build();
            Request request = new Request.Builder().url(url_check_gmail).post(formBody).build();
            Response  response =
                    new OkHttpClient.Builder()
                            .proxy(Proxy.NO_PROXY)
                            .dns(AntiBlockDns.INSTANCE)
                            .build()
                            .newCall(request)
                            .execute();
            // A non-2xx status or a missing body skips parsing silently, with no log and no UI
            // callback.
            if (response.isSuccessful() && response.body() != null) {
              // string() reads the whole body into memory, and OkHttp allows a body to be consumed
              // only once.
              String body = response.body().string();
                try {
                    JSONArray jSONArray = new JSONArray(body);
                    // Expects a JSON array whose first element is an object, for example
                    // [{"msg":"dispositivo_activo"}]. An empty array or a non-object first element
                    // throws JSONException, which is only logged.
                    JSONObject jSONObject = jSONArray.getJSONObject(0);
                    // A missing msg yields a value other than dispositivo_activo, so
                    // DeviceSessionRunnable then clears the session and logs out.
                    String msg = jSONObject.optString("msg", "");
                    // Toasts and logout touch the UI, so they are handed to the activity's UI
                    // thread instead of running on this worker.
                    varificacionesAuthentication.runOnUiThread(new DeviceSessionRunnable( varificacionesAuthentication, msg,0 ));
                  } catch (JSONException e) {
                    Log.e("Verificaciones", "JSON parse error en verificarDispositivo", e);
                  }
            }

            // Still reached after a parse error, because JSONException is caught inside the block
            // above.
            response.close();
          } catch (IOException e2) {
            Log.e(
                "Verificaciones",
                "Error de conexi\u00f3n al verificar dispositivo: " + e2.getMessage());
          }
        };
      
        return;
      default:
        {
          int DEFAULT_CODE = Verificaciones.DEFAULT_CODE;
          Verificaciones varificacionesAuthentication = this.verifier;
          try {
              // The date check sends only a gmail field and does not send the device id.
              String  port_url_fetch_date = SecureEndpoints.getURL_FECHA();
              FormBody formBody = new FormBody.Builder()
                      .add("gmail", varificacionesAuthentication.email)
                      .build();
              Request request = new Request.Builder()
                      .url(port_url_fetch_date)
                      .post(formBody)
                      .build();

              Response response = new OkHttpClient.Builder()
                      .proxy(Proxy.NO_PROXY)
                      .dns(AntiBlockDns.INSTANCE)
                      .build()
                      .newCall(request)
                      .execute();
              if (response.isSuccessful() && response.body() != null) {
                  String body = response.body().string();
                  try {
                    JSONArray jSONArray = new JSONArray (body);

                      JSONObject obj = jSONArray.getJSONObject(0);
                      // Each absent key defaults to an empty string, so AppBackgroundTask always
                      // receives seven non-null strings.
                      String status = obj.optString("status", "");
                      String restan = obj.optString("restan", "");
                      String plan = obj.optString("plan", "");
                      String expira = obj.optString("expira", "");
                      String list = obj.optString("list", "");
                      String movies = obj.optString("movies", "");
                      String series = obj.optString("series", "");
                    // Kind 1 selects the AppBackgroundTask branch that takes these seven values,
                    // and their order must match its constructor.
                    varificacionesAuthentication.runOnUiThread(new AppBackgroundTask(varificacionesAuthentication,status,restan,plan,expira,list,movies,series,1));
                  } catch (JSONException e) {
                    Log.e("Verificaciones", "JSON parse error en verificarFecha", e);
                  }
            }
              response.close();
          } catch (Exception e2) {
            Log.e("Verificaciones", "Error de conexi\u00f3n al verificar fecha: " + e2.getMessage());
          }
        };
        return;
    }

  }
}
