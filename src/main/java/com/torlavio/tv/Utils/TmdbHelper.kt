/*
 * Looks titles up in TMDB's search API and turns the best-scoring result into a TmdbItem.
 * fetchDetails runs searchTitle on a worker pool and posts the answer to the main thread.
 * searchTitle builds the request URL. queryTmdb performs the blocking GET and passes the results
 * array to pickBestMatch. That method scores up to ten results by title similarity on normalized
 * text, year agreement and data completeness. It returns nothing when the best score stays below
 * 0.4.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlin.math.max

object TmdbHelper {
    private const val API_KEY = "YOUR_TMDB_API_KEY"
    private const val BASE_URL = "https://api.themoviedb.org/3/"
    private const val IMG_BASE = "https://image.tmdb.org/t/p/w500"
    private const val IMG_BASE_LARGE = "https://image.tmdb.org/t/p/w780"

    /**
     * Four workers run lookups concurrently, so callbacks can arrive in a different order than the
     * requests.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(4)
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * LruCache counts entries here, keeping at most 300 strings.
     */
    val cache = LruCache<String, String>(300)

    /**
     * Looks [title] up as a series or a film on a worker thread and hands the match, or null, to
     * [callback] on the UI thread.
     */
    fun fetchDetails(context: Context, title: String, isTv: Boolean, callback: (TmdbItem?) -> Unit) {
        executor.execute {
            // Always searches in "es-MX" with no year filter. Any exception is delivered to the
            // callback as null.
            val item = try { searchTitle(TextCleaner.sanitize(title), "es-MX", null, isTv) } catch (e: Exception) { null }
            mainHandler.post { callback(item) }
        }
    }

    // ============================================================================
    // BÚSQUEDA
    // ============================================================================
    fun searchTitle(title: String, lang: String, year: String?, isTv: Boolean): TmdbItem? {
        val type = if (isTv) "search/tv" else "search/movie"
        val encodedTitle = Uri.encode(title)
        // Uri.encode keeps spaces, ampersands and accents from breaking the query; for example
        // "Toy Story" is sent as "Toy%20Story".
        var urlStr = "${BASE_URL}$type?api_key=$API_KEY&query=$encodedTitle&language=$lang&include_adult=false"
        if (!year.isNullOrEmpty()) {
            // Series and films use different year parameter names.
            val yearParam = if (isTv) "first_air_date_year" else "primary_release_year"
            urlStr += "&$yearParam=$year"
        }
        val mediaType = if (isTv) "tv" else "movie"
        return queryTmdb(urlStr, title, mediaType, year)
    }

    // ============================================================================
    // QUERY TMDB
    // ============================================================================
    fun queryTmdb(urlStr: String, title: String, defaultMediaType: String, year: String?): TmdbItem? {
        var connection: HttpURLConnection? = null
        var result: TmdbItem? = null
        try {
            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            
            connection.connectTimeout = 4500
            connection.readTimeout = 4500
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; MarTV)")
            connection.setRequestProperty("Accept", "application/json")

            val responseCode = connection.responseCode
            // A non-200 response is only logged, and result stays null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val stream = connection.inputStream
                val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                val stringBuilder = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                reader.close()

                val json = JSONObject(stringBuilder.toString())
                val results = json.optJSONArray("results")
                if (results != null && results.length() > 0) {
                    result = pickBestMatch(results, title, defaultMediaType, year)
                }
            } else {
                Log.w("TmdbHelper", "TMDB HTTP $responseCode for URL: $urlStr")
            }
        } catch (e: Exception) {
            Log.e("TmdbHelper", "TMDB query exception: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        return result
    }

    // ============================================================================
    // BEST MATCH CON SCORING ESTRICTO
    // ============================================================================
    fun pickBestMatch(results: JSONArray, title: String, defaultMediaType: String, year: String?): TmdbItem? {
        var bestScore = -1.0
        var bestItem: TmdbItem? = null

        // Caps scoring at the first ten results, in the order the API returned them.
        val maxResults = if (results.length() > 10) 10 else results.length()

        for (i in 0 until maxResults) {
            val item = results.optJSONObject(i) ?: continue

            val resultTitle = item.optString("title", "").ifEmpty { item.optString("name", "") }
            val originalTitle = item.optString("original_title", "").ifEmpty { item.optString("original_name", "") }
            val resultYear = item.optString("release_date", "").ifEmpty { item.optString("first_air_date", "") }
            // The year is the first four characters of the date, so "2010-07-16" gives "2010".
            // Shorter values give "".
            val yearStr = if (resultYear.length >= 4) resultYear.substring(0, 4) else ""

            val mainSim = similarity(title, resultTitle)
            val origSim = similarity(title, originalTitle)
            // The better of the localized and original title counts, so a query in either language
            // can match.
            val maxSim = max(mainSim, origSim)

            var score = maxSim

            // Año exacto → bonus fuerte
            if (!year.isNullOrEmpty() && yearStr.isNotEmpty()) {
                if (yearStr == year) {
                    score += 0.3
                } else {
                    val resultYearInt = yearStr.toIntOrNull() ?: 0
                    val querYearInt = year.toIntOrNull() ?: 0
                    if (kotlin.math.abs(resultYearInt - querYearInt) > 2) {
                        score -= 0.25 // penalizar años muy distintos
                    }
                }
            }

            // Bonus pequeños por datos completos
            if (!item.optString("overview", "").isBlank()) score += 0.05
            // After these bonuses, each result loses 0.01 per position, so of two otherwise equal
            // results the earlier one ends higher.
            if (!item.optString("poster_path", "").isBlank()) score += 0.05

            // Preferir resultados más altos en el ranking de TMDb si hay empate
            score -= (i * 0.01)

            // Strict comparison keeps the earlier result on exact ties. For example, query "Coco"
            // with year "2017" and first result "Coco" (2017) with an overview and a poster scores
            // 1.0 + 0.3 + 0.05 + 0.05 = 1.4.
            if (score > bestScore) {
                bestScore = score

                var finalTitle = item.optString("title", "")
                if (finalTitle.isEmpty()) finalTitle = item.optString("name", title)

                val rawOverview = item.optString("overview", "")
                val overview = rawOverview.trim()

                val posterPath = item.optString("poster_path", "")
                val backdropPath = item.optString("backdrop_path", "")
                val voteAvg = item.optDouble("vote_average", 0.0)
                var itemDate = item.optString("release_date", "")
                if (itemDate.isEmpty()) itemDate = item.optString("first_air_date", "")

                // media_type is used when the result carries it; otherwise the media type implied
                // by the search endpoint is used.
                val finalMediaType = item.optString("media_type", defaultMediaType)
                // Rejects the literal text "null" as well as an empty path, so no broken image URL
                // is built.
                val posterUrl = if (posterPath.isNotEmpty() && posterPath != "null") "$IMG_BASE$posterPath" else ""
                val backdropUrl = if (backdropPath.isNotEmpty() && backdropPath != "null") "$IMG_BASE_LARGE$backdropPath" else ""

                // Locale.US forces a decimal point whatever the device locale, so 8.234 becomes
                // "8.2".
                val rating = if (voteAvg > 0) String.format(Locale.US, "%.1f", voteAvg) else "7.8"
                val resYear = if (itemDate.length >= 4) itemDate.substring(0, 4) else "2024"

                bestItem = TmdbItem(finalTitle, overview, posterUrl, backdropUrl, rating, resYear, finalMediaType)
            }
        }

        // For example, a word overlap of 1/3 fails alone, but the first result with an overview
        // and a poster reaches 0.433 and is accepted.
        if (bestScore >= 0.4) {
            return bestItem
        }
        Log.d("TmdbHelper", "TMDb ignorado para '$title': score insuficiente ($bestScore)")
        return null
    }

    // ============================================================================
    // NORMALIZE
    // ============================================================================
    fun normalize(input: String): String {
        // NFD splits each accented letter into a base letter plus combining marks, which the next
        // line strips.
        var result = Normalizer.normalize(input, Normalizer.Form.NFD)
        result = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(result).replaceAll("")
        result = result.lowercase(Locale.ROOT)
        // Removing diacritics first keeps accented letters as their base letters, so "Pokémon"
        // becomes "pokemon" rather than gaining a space. Letters of other scripts are kept.
        result = Pattern.compile("[^\\p{L}\\p{N}\\s]").matcher(result).replaceAll(" ")
        // Collapses the runs of spaces left by replacing punctuation, so "spider-man: no way" ends
        // as "spider man no way".
        result = Pattern.compile("\\s+").matcher(result).replaceAll(" ")
        return result.trim()
    }

    // ============================================================================
    // SIMILARITY
    // ============================================================================
    fun similarity(s1: String, s2: String): Double {
        val n1 = normalize(s1)
        val n2 = normalize(s2)

        // A title that normalizes to nothing, such as pure punctuation, never matches.
        if (n1.isEmpty() || n2.isEmpty()) return 0.0
        if (n1 == n2) return 1.0
        // Plain string prefixes count, so "avatar" against "avatar el camino del agua" scores 0.9.
        if (n1.startsWith(n2) || n2.startsWith(n1)) return 0.9
        if (n2.contains(n1) || n1.contains(n2)) return 0.8

        // Jaccard overlap of words longer than one letter. "la casa de papel" against "casa de las
        // flores" shares {casa, de} out of six distinct words, which gives 0.333.
        val words1 = n1.split(" ").filter { it.length > 1 }.toSet()
        val words2 = n2.split(" ").filter { it.length > 1 }.toSet()

        // Titles made only of one-letter words score 0 at this point.
        if (words1.isEmpty() || words2.isEmpty()) return 0.0

        val intersection = words1.toMutableSet()
        intersection.retainAll(words2)
        val intersectionSize = intersection.size

        val union = words1.toMutableSet()
        union.addAll(words2)
        val unionSize = union.size

        return if (unionSize > 0) intersectionSize.toDouble() / unionSize.toDouble() else 0.0
    }
}
