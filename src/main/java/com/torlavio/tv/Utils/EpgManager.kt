/*
 * An in-memory EPG table maps channel keys to ProgramInfo. parseEpgJson fills it from JSON, either
 * from the disk copy read by loadCacheFromDisk or from the body that EpgSyncTask downloads.
 * findProgram resolves a channel by id or name using exact, normalized and substring keys, and
 * buildFallbackProgram makes a generic hour-long entry from the clock. The syncing flag, callbacks
 * list, lastSyncTime and httpClient are shared with EpgSyncTask.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Lee el JSON de EPG desde la URL SecureEndpoints.getURL_EPG().
 * Guarda caché en disco, válida durante dos horas.
 */
object EpgManager {

    data class ProgramInfo(
        val title: String,
        val startTime: String,
        val endTime: String,
        val desc: String,
        val progressPercent: Int,
        val nextTitle: String = "",
        val nextStartTime: String = ""
    )

    /**
     * Each channel is stored under its raw name and, when non-empty, its normalized name, and both
     * keys point to the same ProgramInfo.
     */
    val cache = ConcurrentHashMap<String, ProgramInfo>()
    var lastSyncTime = 0L

    /**
     * EpgSyncTask.sync resets this in its finally block, whether the sync succeeds or fails.
     */
    var syncing = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * EpgSyncTask runs these on the main dispatcher after each successful download.
     */
    val callbacks = ArrayList<() -> Unit>()
    /**
     * Created on first use, then reused for every EPG request.
     */
    val httpClient: OkHttpClient by lazy { OkHttpClient() }

    fun loadCacheFromDisk(context: Context) {
        try {
            val file = File(context.cacheDir, "epg_local_cache.json")
            if (file.exists()) {
                val ageMs = System.currentTimeMillis() - file.lastModified()
                // Two hours is 7,200,000 ms, and the age is measured from the file's last write,
                // so an older file is ignored and the cache stays as it was.
                if (ageMs < 2 * 60 * 60 * 1000L) {
                    val jsonStr = file.readText()
                    if (jsonStr.isNotEmpty()) parseEpgJson(jsonStr)
                }
            }
        } catch (e: Exception) {
            Log.e("EpgManager", "Error al leer caché de EPG desde disco: ${e.message}")
        }
    }

    fun buildFallbackProgram(channelName: String): ProgramInfo? {
        // The match is case-insensitive anywhere in the name, so "Fox Sports 2" counts as a sports
        // channel.
        val isSport = "(?i).*(ESPN|TYC|FOX|TNT|DSPORTS|GOL|DEPOR).*".toRegex().matches(channelName)
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)

        val startStr = "%02d:00".format(hour)
        // The slot runs from the top of the current hour to the next one, wrapping at midnight, so
        // at 23:45 it runs from "23:00" to "00:00" and the next programme starts at "00:00".
        val endHour = (hour + 1) % 24
        val endStr = "%02d:00".format(endHour)
        val nextEndStr = "%02d:00".format(endHour)
        // Integer division maps minutes to 0 through 98 percent, so minute 45 gives 75 and minute
        // 59 gives 98.
        val progress = (minute * 100) / 60

        return ProgramInfo(
            title = if (isSport) "Transmisión Deportiva en Vivo" else "Programación en Vivo",
            startTime = startStr,
            endTime = endStr,
            desc = if (isSport) "Cobertura de eventos deportivos y análisis en directo." else "Emisión en directo de programación general.",
            progressPercent = progress,
            nextTitle = if (isSport) "Noticias y Resumen Deportivo" else "Continuación de Programación",
            nextStartTime = nextEndStr
        )
    }

    /* ------------------------------------------------------------ */
    /* Busqueda de un canal con logica multinivel y fuzzy matching   */
    /* ------------------------------------------------------------ */
    fun findProgram(id: String?, channelName: String): ProgramInfo? {
        // Lookups go from strict to loose: raw id, normalized id, raw name, normalized name, then
        // a substring match. A blank id or blank name skips its own steps.
        if (id != null && !id.isBlank()) {
            cache[id]?.let { return it }
            cache[normalizeChannelName(id)]?.let { return it }
        }
        if (!channelName.isBlank()) {
            cache[channelName]?.let { return it }
            val normalized = normalizeChannelName(channelName)
            cache[normalized]?.let { return it }
            
            // This is the last resort, a substring match in either direction. Keys shorter than 3,
            // and a name that normalizes to empty, are skipped to avoid overly loose hits. The
            // first match in map iteration order wins, so the result is not deterministic when
            // several keys match.
            for ((key, prog) in cache) {
                if (key.length >= 3 && normalized.isNotEmpty()) {
                    if (normalized.contains(key) || key.contains(normalized)) {
                        return prog
                    }
                }
            }
        }
        return null
    }

    /* ------------------------------------------------------------ */
    /* Normalización de nombres                                     */
    /* ------------------------------------------------------------ */
    fun normalizeChannelName(name: String): String {
        // Uppercasing first means the accent classes below only need to list uppercase letters.
        var n = name.uppercase()
        n = Pattern.compile("[ÁÀÄÂ]").matcher(n).replaceAll("A")
        n = Pattern.compile("[ÉÈËÊ]").matcher(n).replaceAll("E")
        n = Pattern.compile("[ÍÌÏÎ]").matcher(n).replaceAll("I")
        n = Pattern.compile("[ÓÒÖÔ]").matcher(n).replaceAll("O")
        n = Pattern.compile("[ÚÙÜÛ]").matcher(n).replaceAll("U")
        // Tags are removed as whole words before punctuation and spaces are stripped, so "Telefé
        // HD" becomes "TELEFE HD", then "TELEFE ", then "TELEFE".
        n = Pattern.compile("\\b(HD|FHD|SD|4K|1080P|720P|OPCION \\d|OPC \\d|OPC\\.\\d|AR|ARG|ARGENTINA|LATINO|FEED|HEVC|FLOW|DTV|DIRECTV|TELEC)\\b").matcher(n).replaceAll("")
        n = Pattern.compile("[^A-Z0-9]").matcher(n).replaceAll("")
        return n.trim()
    }

    fun parseEpgJson(jsonStr: String) {
        try {
            val root = JSONObject(jsonStr)
            // Without a "channels" object, the method returns and leaves the cache unchanged.
            val channelsObj = root.optJSONObject("channels") ?: return
            val keysIterator = channelsObj.keys()
            val newCache = HashMap<String, ProgramInfo>()
            
            while (keysIterator.hasNext()) {
                val name = keysIterator.next()
                // Entries whose value is not a JSON object are skipped.
                val chObj = channelsObj.optJSONObject(name) ?: continue
                val prog = ProgramInfo(
                    title = chObj.optString("title", "Programa en Vivo"),
                    startTime = chObj.optString("start", ""),
                    endTime = chObj.optString("end", ""),
                    desc = chObj.optString("desc", ""),
                    progressPercent = chObj.optInt("progress", 0),
                    nextTitle = chObj.optString("next_title", ""),
                    nextStartTime = chObj.optString("next_start", "")
                )
                newCache[name] = prog
                // Alias normalizado
                val normName = normalizeChannelName(name)
                // A name made only of tags, such as "HD", normalizes to empty and is stored only
                // under its raw key.
                if (normName.isNotEmpty()) {
                    newCache[normName] = prog
                }
            }
            // The new entries are merged into the cache instead of replacing it, so channels
            // missing from a newer JSON keep their earlier program.
            cache.putAll(newCache)
            Log.d("EpgManager", "EPG sincronizado exitosamente: ${cache.size} registros en memoria")
        } catch (e: Exception) {
            // If the JSON cannot be parsed, the error is logged and the cache stays unchanged.
            Log.e("EpgManager", "Error al parsear JSON de EPG: ${e.message}")
        }
    }
}
