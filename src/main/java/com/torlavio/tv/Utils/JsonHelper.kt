/*
 * Provides one shared Gson instance whose custom deserializers build Category and Channel objects
 * from loosely shaped JSON, trying several alternative key names for each field. The Category
 * adapter reads a name, a boolean mode flag and a channel array. It hands that array back to
 * Gson's deserialization context with the type from ChannelListWildcardToken. The Channel adapter
 * does the same for its nested "temporada" array. Both adapters fill text fields through
 * firstString, so absent fields become empty strings rather than null, and malformed flags or
 * lists fall back to false or empty.
 */
package com.torlavio.tv.Utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlavio.tv.Category
import com.torlavio.tv.Channel
import java.lang.reflect.Type

object JsonHelper {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Category::class.java, object : JsonDeserializer<Category> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Category {
                // Arrays, primitives and JSON null produce a default Category instead of an error.
                if (!json.isJsonObject) return Category()
                val obj = json.asJsonObject
                var nombre = ""
                
                // Keys are tried in this order, and the first present non-null one wins:
                // {"title":"A","name":"B"} gives "B".
                val categoryKeys = arrayOf("name", "category_name", "category", "nombre", "title", "cat_name")
                for (k in categoryKeys) {
                    if (obj.has(k) && !obj.get(k).isJsonNull) {
                        nombre = obj.get(k).asString
                        break
                    }
                }
                
                var mode = false
                if (obj.has("mode") && !obj.get("mode").isJsonNull) {
                    val element = obj.get("mode")
                    try {
                        // Booleans are taken as-is. Strings go through toBoolean, which is true
                        // only for "true" in any case, so "yes" or "1" give false. Numbers give
                        // false.
                        mode = if (element.isJsonPrimitive && element.asJsonPrimitive.isBoolean) {
                            element.asBoolean
                        } else if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
                            element.asString.toBoolean()
                        } else {
                            false
                        }
                    } catch (_: Exception) {
                        mode = false
                    }
                }
                
                var lista: List<Channel> = emptyList()
                val listKeys = arrayOf("lista", "channels", "canales", "items", "data")
                for (k in listKeys) {
                    // Only an array value counts. If deserializing one key throws, the loop tries
                    // the next alias. A null result still ends the search, leaving the list empty.
                    if (obj.has(k) && !obj.get(k).isJsonNull && obj.get(k).isJsonArray) {
                        try {
                            val listType = ChannelListWildcardToken().type
                            val deserializedList = context.deserialize<List<Channel>>(obj.get(k), listType)
                            if (deserializedList != null) {
                                lista = deserializedList
                            }
                            break
                        } catch (_: Exception) { }
                    }
                }
                
                return Category(nombre.sanitize(), mode, lista)
            }
        })
        .registerTypeAdapter(Channel::class.java, object : JsonDeserializer<Channel> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Channel {
                // Same fallback as for Category: non-object input gives a default Channel.
                if (!json.isJsonObject) return Channel()
                val obj = json.asJsonObject
                
                var temporada: List<Channel> = emptyList()
                // Seasons are nested channel arrays, so this recursion can go as deep as the JSON
                // does. Any failure leaves the list empty.
                if (obj.has("temporada") && !obj.get("temporada").isJsonNull && obj.get("temporada").isJsonArray) {
                    try {
                        val listType = ChannelListWildcardAltToken().type
                        val deserializedList = context.deserialize<List<Channel>>(obj.get("temporada"), listType)
                        if (deserializedList != null) {
                            temporada = deserializedList
                        }
                    } catch (_: Exception) { }
                }

                // Aliases are checked in order for each field, so an entry with only "stream_icon"
                // still fills ico.
                val ico = obj.firstString("ico", "icon", "logo", "stream_icon")
                val iconoHorizontal = obj.firstString("iconoHorizontal", "backdrop", "banner")
                val iconpng = obj.firstString("iconpng", "icon_png")
                
                // Only display text is passed through sanitize. URLs, headers, tokens and DRM
                // values are kept verbatim.
                val info = obj.firstString("info").sanitize()
                val descripcion = obj.firstString("descripcion", "description", "plot").sanitize()
                val name = obj.firstString("name", "title", "nombre", "stream_name").sanitize()
                val uri = obj.firstString("uri", "url", "stream_url", "link")
                val web = obj.firstString("web")
                val tipo = obj.firstString("tipo", "type")
                val tipoContenido = obj.firstString("tipoContenido", "content_type")
                
                val cookie = obj.firstString("cookie")
                val xauth = obj.firstString("xauth")
                val agente = obj.firstString("agente", "user_agent")
                // When headers arrive as a JSON object, firstString returns its JSON text rather
                // than failing.
                val headers = obj.firstString("headers")
                val check = obj.firstString("check")
                val cdnUrl = obj.firstString("cdn_url")
                val deviceUuid = obj.firstString("device_uuid")
                val tokenNow = obj.firstString("token_now")
                val locationUrl = obj.firstString("location_url")
                val drmScheme = obj.firstString("drm_scheme")
                val drmLicenseUrl = obj.firstString("drm_license_url")
                
                val prot = obj.firstString("prot")
                
                var isEviento = false
                // Same parsing rule as mode. A thrown error keeps the false default.
                if (obj.has("isEventoDeportivo") && !obj.get("isEventoDeportivo").isJsonNull) {
                    val element = obj.get("isEventoDeportivo")
                    try {
                        isEviento = if (element.isJsonPrimitive && element.asJsonPrimitive.isBoolean) {
                            element.asBoolean
                        } else if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
                            element.asString.toBoolean()
                        } else {
                            false
                        }
                    } catch (_: Exception) { }
                }
                
                val liga = obj.firstString("liga", "league").sanitize()
                val teamALogo = obj.firstString("teamA_logo")
                val teamBLogo = obj.firstString("teamB_logo")
                
                val origin = obj.firstString("origin")
                val referer = obj.firstString("referer")
                // "user_agent" is also agente's second alias, so that one key fills both fields
                // when "agente" is absent.
                val userAgent = obj.firstString("user_agent")

                val epgId = obj.firstString("epg_id", "epgId", "tvg_id", "tvgId")

                // Arguments are positional and must follow the Channel constructor's parameter
                // order exactly. Most are Strings, so swapping two of them still compiles.
                return Channel(
                    ico, iconoHorizontal, iconpng, info, descripcion, name, uri, web,
                    tipo, tipoContenido, cookie, xauth, agente, headers, check, cdnUrl, deviceUuid,
                    tokenNow, locationUrl, drmScheme, drmLicenseUrl, prot, isEviento, liga, teamALogo, teamBLogo,
                    origin, referer, userAgent, temporada, epgId
                )
            }
        })
        .create()

    /**
     * Returns the first present non-null key's value. Objects and arrays come back as their JSON
     * text, and primitives come through asString, so 12 becomes "12". Returns "" when no key
     * matches.
     */
    private fun JsonObject.firstString(vararg keys: String): String {
        for (k in keys) {
            if (has(k) && !get(k).isJsonNull) {
                val element = get(k)
                return if (element.isJsonObject || element.isJsonArray) {
                    element.toString()
                } else {
                    element.asString
                }
            }
        }
        return ""
    }
}
