/*
 * Adapts Volley callbacks to one string callback: kind 0 reads "value" from the first element of a
 * JSON array, and other kinds read and trim "link" from a JSON object.
 */
package com.torlavio.tv

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray
import org.json.JSONObject

class VolleyResponseHandler(
    private val kind: Int,
    private val callback: (String) -> Unit
) : Response.Listener<Any>, Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
        // Errors deliver an empty string, the same value the parse failure below sends.
        callback.invoke("")
    }

    override fun onResponse(response: Any) {
        when (kind) {
            0 -> {
                val url = (response as JSONArray)
                    .getJSONObject(0)
                    .getString("value")
                callback.invoke(url)
            }
            else -> {
                try {
                    val url = (response as JSONObject).getString("link")
                    callback.invoke(url.trim())
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    callback.invoke("")
                }
            }
        }
    }
}
