/*
 * Turns a JSON token response into a value for a callback. Kind 18 and the fallback branch strip
 * the scheme prefix and read the expiry through the activity. They then store the token and expiry
 * on the activity and in a private SharedPreferences file, and pass the token on. Kind 17 appends
 * its token to a URL instead. Parse failures inside each branch reach the callback as null or an
 * empty string.
 */
package app.dispatch

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.torlavio.tv.PlayerActivity
import org.json.JSONObject

/**
 * Volley listener for the player's token requests; kind selects the branch, and primary and
 * secondary must hold the types that branch casts to, or the cast throws at call time.
 */
class CallbackDispatcher(
    val kind: Int,
    val primary: Any?,
    val secondary: Any?,
) : Response.Listener<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(rawResponse: Any?) {
        when (kind) {
            18 -> {
                val callback = primary as (String?) -> Unit
                val activity = secondary as PlayerActivity
                val response = rawResponse as String?

                try {
                    val json = JSONObject(response)
                    // A missing key yields the null fallback, so an absent token and an empty one
                    // both take the early null callback below.
                    val tokenRaw = json.optString("token_now", null)

                    if (tokenRaw.isNullOrEmpty()) {
                        callback(null)
                        return
                    }

                    // Every "Bearer " occurrence is removed before trimming, so "Bearer abc "
                    // becomes "abc".
                    val token = tokenRaw.replace("Bearer ", "").trim()
                    val exp = activity.getJwtExpiry(token)

                    Log.d("JWT NOW", "Token expira en: $exp")

                    // These fields and the jwt_cache_now file are kept apart from the fallback
                    // branch's fields and file, so the two tokens are cached side by side under
                    // the same jwt and exp keys.
                    activity.jwtNowToken = token
                    activity.jwtNowExpiry = exp

                    val prefsNow = activity.getSharedPreferences("jwt_cache_now", Context.MODE_PRIVATE)
                    prefsNow.edit().putString("jwt", token).putLong("exp", exp).apply()
                    Log.d("JWT", "Token guardado en SharedPreferences")

                    callback(token)

                } catch (e: Exception) {
                    e.printStackTrace()
                    callback(null)
                }
            }

            // Kind 17 swaps the pair order: primary is the URL and secondary the callback. Its
            // token is required, because getString throws when "token" is missing.
            17 -> {
                val urlRaw = primary as String
                val cb = secondary as (String) -> Unit
                val response = rawResponse as String?

                try {
                    val token = JSONObject(response).getString("token")
                    val cleanToken = token.trim()

                    // The token joins an existing query with & or starts one with ?. For example,
                    // "/live/a.m3u8" with " t1 " gives "/live/a.m3u8?cdntoken=t1", while
                    // "/live/a.m3u8?x=1" gives "/live/a.m3u8?x=1&cdntoken=t1".
                    val urlFinal = if (urlRaw.contains("?", false))
                        "$urlRaw&cdntoken=$cleanToken"
                    else
                        "$urlRaw?cdntoken=$cleanToken"

                    cb(urlFinal)

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Failure is signalled with an empty string rather than null, because this
                    // callback takes a non-null String.
                    cb("")
                }
            }

            else -> {
                // Every kind other than 17 and 18 lands here. It follows the kind 18 steps but
                // reads the "token" key and writes jwtToken, jwtExpiry and the jwt_cache file.
                val callback = primary as (String?) -> Unit
                val activity = secondary as PlayerActivity
                val response = rawResponse as String?

                try {
                    val json = JSONObject(response)
                    val tokenRaw = json.optString("token", null)

                    if (tokenRaw.isNullOrEmpty()) {
                        callback(null)
                        return
                    }

                    val token = tokenRaw.replace("Bearer ", "").trim()
                    val exp = activity.getJwtExpiry(token)

                    Log.d("JWT", "Token expira en: $exp")

                    activity.jwtToken = token
                    activity.jwtExpiry = exp

                    val prefs = activity.getSharedPreferences("jwt_cache", Context.MODE_PRIVATE)
                    prefs.edit().putString("jwt", token).putLong("exp", exp).apply()
                    Log.d("JWT", "Token guardado en SharedPreferences")

                    callback(token)

                } catch (e: Exception) {
                    e.printStackTrace()
                    callback(null)
                }
            }
        }
    }
}
