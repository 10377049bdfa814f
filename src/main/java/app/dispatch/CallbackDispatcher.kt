package app.dispatch

import android.content.Context
import android.util.Log
import androidx.fragment.app.h
import cancellation.CancelAndRun
import com.android.volley.Response
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.torlavio.tv.PlayerActivity
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

/**
 * One object implements several callback interfaces; kind selects which branch each callback
 * takes, and primary and secondary must hold the types that branch casts to, or the cast throws at
 * call time.
 */
class CallbackDispatcher(
    val kind: Int,
    val primary: Any?,
    val secondary: Any?,
) : CancelAndRun, ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>, Continuation<Any?, Any?>, Response.Listener<Any?> {

    /**
     * Cancels first, then runs; primary must be a CancelableTask and secondary an h, neither null.
     */
    override fun cancelAndRun() {
        (primary as CancelableTask).cancel()
        (secondary as h).run()
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(
        trackGroupIndex: Int,
        trackGroup: TrackGroup,
        formatSupport: IntArray,
    ): List<Nothing> {
        // Kind 12 passes secondary as an IntArray; every other kind passes it as a String, so a
        // wrong kind fails on the cast rather than on selection.
        return when (kind) {
            12 -> DefaultTrackSelector.b(
                primary as DefaultTrackSelector.Parameters?,
                secondary as IntArray?,
                trackGroupIndex,
                trackGroup,
                formatSupport
            ) as List<Nothing>

            else -> DefaultTrackSelector.e(
                primary as DefaultTrackSelector.Parameters?,
                secondary as String?,
                trackGroupIndex,
                trackGroup,
                formatSupport
            ) as List<Nothing>
        }
    }

    /**
     * Kinds 1 to 10 (no 3) each expect a matching secondary payload; any unlisted kind falls
     * through to the VideoSize branch.
     */
    override fun invoke(listener: Any?) {
        val analyticsListener = listener as AnalyticsListener?
        when (kind) {
            1 -> DefaultAnalyticsCollector.U(
                primary as AnalyticsListener.EventTime?,
                secondary as AudioAttributes?,
                analyticsListener
            )

            2 -> DefaultAnalyticsCollector.Y(
                primary as AnalyticsListener.EventTime?,
                secondary as PlaybackParameters?,
                analyticsListener
            )

            4 -> DefaultAnalyticsCollector.d0(
                primary as AnalyticsListener.EventTime?,
                secondary as CueGroup?,
                analyticsListener
            )

            5 -> DefaultAnalyticsCollector.C(
                primary as AnalyticsListener.EventTime?,
                secondary as Player.Commands?,
                analyticsListener
            )

            6 -> DefaultAnalyticsCollector.i0(
                primary as AnalyticsListener.EventTime?,
                secondary as TrackSelectionParameters?,
                analyticsListener
            )

            7 -> DefaultAnalyticsCollector.h0(
                primary as AnalyticsListener.EventTime?,
                secondary as List<*>?,
                analyticsListener
            )

            8 -> DefaultAnalyticsCollector.R(
                primary as AnalyticsListener.EventTime?,
                secondary as Tracks?,
                analyticsListener
            )

            9 -> DefaultAnalyticsCollector.w(
                primary as AnalyticsListener.EventTime?,
                secondary as DeviceInfo?,
                analyticsListener
            )

            10 -> DefaultAnalyticsCollector.W(
                primary as AnalyticsListener.EventTime?,
                secondary as Metadata?,
                analyticsListener
            )

            else -> DefaultAnalyticsCollector.E(
                primary as AnalyticsListener.EventTime?,
                secondary as VideoSize?,
                analyticsListener
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(rawResponse: Any?) {
        // Kind 18 handles the "now" token and kind 17 a CDN URL token; every other kind handles
        // the main JWT.
        when (kind) {
            18 -> {
                val callback = primary as (String?) -> Unit
                val activity = secondary as PlayerActivity
                val response = rawResponse as String?

                try {
                    val json = JSONObject(response)
                    // optString with a null fallback yields null when the key is absent, so a
                    // missing key and an empty value both end in callback(null).
                    val tokenRaw = json.optString("token_now", null)

                    // Returns before touching the activity, so a failed response leaves the cached
                    // token and expiry unchanged.
                    if (tokenRaw.isNullOrEmpty()) {
                        callback(null)
                        return
                    }

                    // Strips a "Bearer " prefix anywhere in the value, e.g. "Bearer abc " becomes
                    // "abc".
                    val token = tokenRaw.replace("Bearer ", "").trim()
                    val exp = activity.getExpiryFromToken(token)

                    Log.d("JWT NOW", "Token expira en: $exp")

                    // Memory is updated before the preferences write; apply() persists
                    // asynchronously, so the in-memory value is the one seen first.
                    activity.jwtNowToken = token
                    activity.jwtNowExpiry = exp

                    // Kept in a separate preferences file from the main JWT so the two tokens
                    // never overwrite each other's "jwt" and "exp" keys.
                    val prefsNow = activity.getSharedPreferences("jwt_cache_now", Context.MODE_PRIVATE)
                    prefsNow.edit().putString("jwt", token).putLong("exp", exp).apply()
                    Log.d("JWT", "Token guardado en SharedPreferences")

                    callback(token)

                } catch (e: Exception) {
                    e.printStackTrace()
                    callback(null)
                }
            }

            17 -> {
                val urlRaw = primary as String
                val cb = secondary as (String) -> Unit
                val response = rawResponse as String?

                try {
                    // getString throws when "token" is missing, which lands in the catch and
                    // yields an empty URL.
                    val token = JSONObject(response).getString("token")
                    val cleanToken = token.trim()

                    // Appends with & when a query already exists, e.g. "a?x=1" becomes
                    // "a?x=1&cdntoken=T", otherwise "a?cdntoken=T".
                    val urlFinal = if (urlRaw.contains("?", false))
                        "$urlRaw&cdntoken=$cleanToken"
                    else
                        "$urlRaw?cdntoken=$cleanToken"

                    cb(urlFinal)

                } catch (e: Exception) {
                    e.printStackTrace()
                    cb("")
                }
            }

            else -> {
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

    override fun then(task: Task<Any?>): Any? {
        // Kinds 14 and 15 delegate to ConfigFetchHandler; any other kind goes to
        // ConfigRealtimeHttpClient with secondary as a Task.
        return when (kind) {
            14 -> ConfigFetchHandler.c(
                primary as ConfigFetchHandler?,
                secondary as Date?, task
            )

            15 -> ConfigFetchHandler.d(
                primary as ConfigFetchHandler?,
                secondary as HashMap<*, *>?, task
            )

            else -> ConfigRealtimeHttpClient.a(
                primary as ConfigRealtimeHttpClient?,
                secondary as Task<*>?, task
            )
        }
    }

    /**
     * Called once per iteration with the accumulated flags; always routes to V regardless of kind.
     */
    override fun invoke(listener: Any?, flags: FlagSet) {
        val analyticsListener = listener as AnalyticsListener?
        DefaultAnalyticsCollector.V(
            primary as DefaultAnalyticsCollector?,
            secondary as Player?, analyticsListener, flags
        )
    }
}
