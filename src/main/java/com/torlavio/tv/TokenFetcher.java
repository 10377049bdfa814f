/*
 * Given a token, queues one authenticated Volley request for a content id on the activity's
 * request queue and hands the result to callback. kind is fixed by which constructor is used and
 * picks the request: kind 0 sends a JwtRequest with the id in the query string, kind 1 sends a
 * NowJwtRequest built from a JSON object. A null token skips the request and invokes callback with
 * "". Each request gets a VolleyErrorHandler of the matching kind, which on failure also passes ""
 * to callback.
 */
package com.torlavio.tv;

import java.net.URLEncoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import app.dispatch.CallbackDispatcher;

public final class TokenFetcher implements Function1 {
    public final int kind;
    public final Function1 callback;
    public final PlayerActivity activity;
    public final String contentId;
    public final String url;

    public TokenFetcher(Function1 callback, PlayerActivity activity, String contentId, String url) {
        // Both constructors take the same four values, and only the argument order tells them
        // apart; this order yields kind 1.
        this.kind = 1;
        this.callback = callback;
        this.activity = activity;
        this.contentId = contentId;
        this.url = url;
    }

    public TokenFetcher(Function1 callback, String contentId, String url, PlayerActivity activity) {
        this.kind = 0;
        this.callback = callback;
        this.contentId = contentId;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1) {
        try {
            switch (this.kind) {
                case 0: {
                    String jwt = (String) p1;
                    if (jwt == null) {
                        callback.invoke("");
                        return Unit.INSTANCE;
                    }
                    // The id is trimmed and then URL-encoded; for example " ab c " becomes "ab c"
                    // and then "ab+c", giving url?path=ab+c.
                    String cleanId = StringsKt.trim((CharSequence) contentId).toString();
                    String encodedId = URLEncoder.encode(cleanId, "UTF-8");
                    String requestUrl = url + "?path=" + encodedId;
                    CallbackDispatcher listener = new CallbackDispatcher(17, cleanId, callback);
                    VolleyErrorHandler errorListener = new VolleyErrorHandler(activity, callback, 0);
                    JwtRequest request = new JwtRequest(requestUrl, jwt, listener, errorListener);
                    activity.requestQueue().add(request);
                    return Unit.INSTANCE;
                }
                default: {
                    String token = (String) p1;
                    if (token == null) {
                        callback.invoke("");
                        return Unit.INSTANCE;
                    }
                    JSONObject myJson = new JSONObject();
                    // put with a null value removes the key, so a null contentId yields an empty
                    // object.
                    myJson.put("content_id", contentId);
                    VolleyResponseHandler volleyResponseHandler = new VolleyResponseHandler(2, callback);
                    VolleyErrorHandler volleyErrorHandler = new VolleyErrorHandler(activity, callback, 1);
                    NowJwtRequest nowJwtRequest = new NowJwtRequest(myJson, token, url, volleyResponseHandler, volleyErrorHandler);
                    activity.requestQueue().add(nowJwtRequest);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Relanza excepciones comprobadas (URLEncoder, JSONObject) sin declararlas en invoke
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable passes through unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
