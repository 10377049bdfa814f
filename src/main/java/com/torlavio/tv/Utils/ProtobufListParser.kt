/*
 * Turns a category list into Category objects, whether it arrives as GZIP, as a binary tag/varint
 * format that opens with a four-byte header, or as JSON. The public parse overloads look at the
 * input in order: GZIP magic bytes, then the header, then a leading bracket or brace. They route
 * it to parseBytes, parseProtobuf or parseJsonFile/parseJson. Decompressed GZIP data goes back
 * into parseBytes, so the same detection runs on its contents. Failures are logged and become an
 * empty list rather than an exception.
 */
package com.torlavio.tv.Utils

import android.util.Log
import com.torlavio.tv.Category
import com.torlavio.tv.Channel
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import kotlin.concurrent.getOrSet

object ProtobufListParser {

    private const val TAG = "ProtobufListParser"

    private val MAGIC_HEADER = byteArrayOf(0x4D, 0x54, 0x56, 0x01)

    // ThreadLocal para reutilizar buffers y evitar Allocations en re-parsing
    private val threadLocalBuffer = ThreadLocal<ByteArray>()

    // Pool de Strings para evitar duplicacion en memoria (Thread-Safe)
    private val stringPool = java.util.concurrent.ConcurrentHashMap<String, String>(512)

    /**
     * Returns the pooled instance equal to s when one exists, so a value repeated across many
     * channels is held as one String. Strings over 96 chars bypass the pool, and once it reaches
     * 4096 entries new strings are returned without being stored.
     */
    private fun internString(s: String): String {
        if (s.isEmpty()) return ""
        // Solo pool para strings cortas
        if (s.length > 96) return s
        val cached = stringPool[s]
        if (cached != null) return cached
        // Limite de tamaño del pool
        if (stringPool.size < 4096) stringPool[s] = s
        return s
    }

    private fun isGzipBytes(bytes: ByteArray): Boolean {
        // Masking with 0xFF turns Kotlin's signed bytes into 0..255; without it the comparison
        // with 0x8B could never match.
        return bytes.size >= 2 && (bytes[0].toInt() and 0xFF) == 0x1F && (bytes[1].toInt() and 0xFF) == 0x8B
    }

    private fun isGzipFile(file: File): Boolean {
        return try {
            // read() returns -1 at end of file, so an empty or one-byte file never matches; an I/O
            // error also counts as not GZIP.
            java.io.FileInputStream(file).use { fis ->
                val m1 = fis.read()
                val m2 = fis.read()
                m1 == 0x1F && m2 == 0x8B
            }
        } catch (e: Exception) {
            false
        }
    }

    // ---------------- PARSE COORDINATORS ----------------

    private fun parseFileStream(file: File): List<Category> {
        return try {
            val bytes = file.readBytes()
            parse(bytes)
        } catch (e: Exception) {
            Log.e(TAG, "Error en parseFileStream: ${e.message}", e)
            emptyList()
        }
    }

    /** Descomprime un archivo GZIP y parsea su contenido */
    private fun parseGzipFile(file: File): List<Category> {
        // The whole decompressed payload is held in memory and goes to parseBytes rather than
        // straight to JSON, so a compressed binary file is still recognised.
        return try {
            val bytes = file.inputStream().use { fileIn ->
                java.util.zip.GZIPInputStream(fileIn).use { gunzipIn ->
                    gunzipIn.readBytes()
                }
            }
            parseBytes(bytes)
        } catch (e: Exception) {
            Log.e(TAG, "Error parseando archivo GZIP: ${e.message}", e)
            emptyList()
        }
    }

    private fun parseBytes(bytes: ByteArray): List<Category> {
        if (bytes.isEmpty()) return emptyList()

        // Decompressed bytes recurse, so nested GZIP layers unwrap one at a time until the binary
        // or JSON check applies.
        if (isGzipBytes(bytes)) {
            try {
                return java.util.zip.GZIPInputStream(bytes.inputStream()).use { gunzipIn ->
                    val raw = gunzipIn.readBytes()
                    parseBytes(raw)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error descomprimiendo GZIP bytes: ${e.message}", e)
                return emptyList()
            }
        }

        // --- Detección Optimizada de Protobuf ---
        val buffer = ByteBuffer.wrap(bytes)
        if (isProtobuf(buffer)) {
            return parseProtobuf(buffer)
        }

        // --- Parseo como JSON si no es Protobuf ni Gzip ---
        val rawJson = String(bytes, StandardCharsets.UTF_8)
        return parseJson(rawJson.trim().removePrefix("\uFEFF"))
    }

    private fun parseJsonFile(file: File): List<Category> {
        // Parseo Streaming para Gson (evita cargar el archivo como String en memoria RAM)
        try {
            InputStreamReader(FileInputStream(file), StandardCharsets.UTF_8).use { reader ->
                val jsonReader = com.google.gson.stream.JsonReader(reader)
                jsonReader.isLenient = true
                val type = CategoryListToken2().type
                
                // Intentamos parseo streaming
                val result: List<Category>? = try {
                    JsonHelper.gson.fromJson(jsonReader, type)
                } catch (e: Exception) {
                    null
                }
                
                // Si el stream falla o la lista sale vacía, hacemos el último esfuerzo
                // cargando todo el archivo a string
                if (result == null || result.isEmpty()) {
                    val rawJson = file.readText(StandardCharsets.UTF_8)
                    return parseJson(rawJson.trim().removePrefix("\uFEFF"))
                }
                return result
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parseando JSON desde archivo: ${e.message}", e)
            // Fallback final si el stream se rompió a mitad de camino
            return try {
                val rawJson = file.readText(StandardCharsets.UTF_8)
                parseJson(rawJson.trim().removePrefix("\uFEFF"))
            } catch (e2: Exception) {
                emptyList()
            }
        }
    }

    /**
     * Uses absolute get(index), so the position stays on the header for parseProtobuf, which skips
     * it itself.
     */
    private fun isProtobuf(buffer: ByteBuffer): Boolean {
        if (buffer.remaining() < 4) return false
        val pos = buffer.position()
        return buffer.get(pos) == MAGIC_HEADER[0] &&
                buffer.get(pos + 1) == MAGIC_HEADER[1] &&
                buffer.get(pos + 2) == MAGIC_HEADER[2] &&
                buffer.get(pos + 3) == MAGIC_HEADER[3]
    }

    /**
     * Principal punto de entrada público si el llamador ya tiene un ByteBuffer (ej. desde desk mapping)
     */
    fun parse(buffer: ByteBuffer, file: File? = null): List<Category> {
        if (buffer.remaining() == 0) return emptyList()
        if (isProtobuf(buffer)) return parseProtobuf(buffer)

        // Si no es Protobuf y hay archivo, se parsea como JSON
        if (file != null && file.exists()) {
            return parseJsonFile(file)
        }

        // Fallback gzip o JSON
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return parseBytes(bytes)
    }

    fun parse(bytes: ByteArray): List<Category> = parseBytes(bytes)

    public fun parse(file: File): List<Category> {
        if (!file.exists() || file.length() == 0L) return emptyList()

        // 1. Detección de GZIP en el archivo original
        if (isGzipFile(file)) {
            return parseGzipFile(file)
        }

        // 2. Comprobación rápida de si el primer byte sugiere que es JSON
        val isJson = try {
            // Skips spaces, tabs, CR, LF and each of the three BOM bytes, so a BOM followed by '['
            // still counts as JSON; the first other byte alone decides.
            java.io.FileInputStream(file).use { fis ->
                var b = fis.read()
                // Saltar espacios y BOM (UTF-8: EF BB BF)
                while (b != -1 && (b == 0x20 || b == 0x09 || b == 0x0A || b == 0x0D
                        || b == 0xEF || b == 0xBB || b == 0xBF)
                ) {
                    b = fis.read()
                }
                b == '['.code || b == '{'.code
            }
        } catch (_: Exception) {
            false
        }

        // 3. Si es JSON, NO hagas MMap, parsealo directamente leyendo streams
        if (isJson) {
             return parseJsonFile(file)
        }

        // 4. Mapeo en memoria si NO es GZIP ni JSON
        try {
            // The whole file is mapped read-only and passed on with the file, so content that
            // lacks the header goes back to parseJsonFile through parse(buffer, file).
            RandomAccessFile(file, "r").use { raf ->
                val channel = raf.channel
                val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                return parse(buffer, file)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error mapeando archivo en memoria: ${e.message}, intentando fallback a Stream", e)
            return parseJsonFile(file)
        }
    }

    /**
     * Tries progressively looser reads and returns the first non-empty list: the shared
     * JsonHelper.gson, then a default Gson, then an object root searched for an array under the
     * listed keys. An empty list from one stage does not stop the search, so [] comes out empty
     * only after every stage has run.
     */
    public fun parseJson(jsonString: String): List<Category> {
        if (jsonString.isBlank()) return emptyList()

        val json = jsonString.trim().removePrefix("\uFEFF")
        val type = CategoryListToken().type

        // 1) Parse directo -> List<Category>
        try {
            JsonHelper.gson.fromJson<List<Category>>(json, type)?.let {
                if (it.isNotEmpty()) return it
            }
        } catch (_: Exception) {
        }

        // 2) Parse con Gson limpio
        try {
            val cleanGson = com.google.gson.Gson()
            cleanGson.fromJson<List<Category>>(json, type)?.let {
                if (it.isNotEmpty()) return it
            }
        } catch (_: Exception) {
        }

        // 3) Si viene envuelto -> { "data":[...] }   o similar
        return try {
            val root = com.google.gson.JsonParser.parseString(json)

            // si el root es objeto, buscar un array adentro
            if (root.isJsonObject) {
                val obj = root.asJsonObject
                // Keys are tried in this order, and the first one whose array deserialises to a
                // non-empty list wins; keys with non-array values are ignored.
                val possibleKeys = arrayOf(
                    "categories", "data", "lista", "channels", "canales", "items", "response", "result"
                )

                for (key in possibleKeys) {
                    if (obj.has(key) && obj.get(key).isJsonArray) {
                        val arr = obj.get(key)
                        // intenta con gson normal y con gson limpio
                        try {
                            JsonHelper.gson.fromJson<List<Category>>(arr, type)?.let {
                                if (it.isNotEmpty()) return it
                            }
                        } catch (_: Exception) {
                            com.google.gson.Gson().fromJson<List<Category>>(arr, type)?.let {
                                if (it.isNotEmpty()) return it
                            }
                        }
                    }
                }
            }

            emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Error en fallback de parseJson: ${e.message}")
            emptyList()
        }
    }

    // ---------------- PROTOBUF PARSER (VARINT INTERNAL) ----------------

    fun parseProtobuf(buffer: ByteBuffer): List<Category> {
        val categories = ArrayList<Category>(64)

        // Saltar Header
        buffer.position(buffer.position() + 4)

        while (buffer.hasRemaining()) {
            val tag = readVarint(buffer)
            val wireType = (tag and 7L).toInt()
            val field = (tag ushr 3).toInt()

            if (wireType == 2 && field == 1) {
                val len = readLength(buffer)
                // Setting the limit to position+len makes readCategory's hasRemaining loop stop at
                // the end of this message. Restoring the old limit lets the outer loop continue;
                // readLength caps len, so the new limit never passes the old one.
                val oldLimit = buffer.limit()
                buffer.limit(buffer.position() + len)
                categories.add(readCategory(buffer))
                buffer.limit(oldLimit)
            } else {
                skipField(buffer, wireType)
            }
        }

        return categories
    }

    /**
     * Fields are matched by number alone, and the wire type matters only when skipping unknown
     * ones. Field 1 is the name (a repeat overwrites it), 2 is a varint flag stored as mode, and 3
     * is a nested channel read within its own limit.
     */
    private fun readCategory(buffer: ByteBuffer): Category {
        var name = ""
        var hasSubcats = false
        val channels = ArrayList<Channel>(128)

        while (buffer.hasRemaining()) {
            val tag = readVarint(buffer)
            val field = (tag ushr 3).toInt()
            val wireType = (tag and 7L).toInt()

            when (field) {
                1 -> name = readString(buffer)
                2 -> hasSubcats = readVarint(buffer) != 0L
                3 -> {
                    val len = readLength(buffer)
                    val old = buffer.limit()
                    buffer.limit(buffer.position() + len)
                    channels.add(readChannel(buffer))
                    buffer.limit(old)
                }
                else -> skipField(buffer, wireType)
            }
        }

        return Category(
            name = TextCleaner.sanitize(name),
            mode = hasSubcats,
            lista = channels
        )
    }

    /**
     * Uses the same limit-bounded loop as readCategory. Fields 4–7, 9, 11–18 and 20 pass useCache
     * so repeated values share pooled Strings, while id, name, safe name, online flag, DRM license
     * and alternative URL and key are never pooled.
     */
    private fun readChannel(buffer: ByteBuffer): Channel {
        var id = ""
        var name = ""
        var safeName = ""
        var thumb = ""
        var cat = ""
        var url = ""
        var onlineRaw = ""
        var inTimeshiftRaw = ""
        var hasSub = false
        var group = ""
        var streamtypeRaw = ""
        var drmLicense = ""
        var dash = ""
        var streamtype = ""
        var drm = ""
        var clearkeys = ""
        var categoryId = ""
        var altUrl = ""
        var altKey = ""
        var timeshiftRaw = ""
        var subcats: ArrayList<Channel>? = null

        while (buffer.hasRemaining()) {
            val tag = readVarint(buffer)
            val field = (tag ushr 3).toInt()
            val wireType = (tag and 7L).toInt()

            when (field) {
                1 -> id = readString(buffer)
                2 -> name = readString(buffer)
                3 -> safeName = readString(buffer)
                4 -> thumb = readString(buffer, true)
                5 -> cat = readString(buffer, true)
                6 -> url = readString(buffer, true)
                7 -> group = readString(buffer, true)
                8 -> onlineRaw = readString(buffer)
                9 -> streamtypeRaw = readString(buffer, true)
                10 -> drmLicense = readString(buffer)
                11 -> dash = readString(buffer, true)
                12 -> inTimeshiftRaw = readString(buffer, true)
                13 -> streamtype = readString(buffer, true)
                14 -> drm = readString(buffer, true)
                15 -> clearkeys = readString(buffer, true)
                // Campos 16 y 17 se leen y se descartan
                16 -> readString(buffer, true)
                17 -> readString(buffer, true)
                18 -> timeshiftRaw = readString(buffer, true)
                19 -> hasSub = readVarint(buffer) != 0L
                20 -> categoryId = readString(buffer, true)
                21 -> altUrl = readString(buffer)
                22 -> altKey = readString(buffer)
                // A nested channel is parsed recursively into the temporada list. The list is
                // created only when the first one appears, so channels without any get
                // emptyList().
                23 -> {
                    val len = readLength(buffer)
                    val old = buffer.limit()
                    buffer.limit(buffer.position() + len)
                    val sc = readChannel(buffer)
                    if (subcats == null) subcats = ArrayList(16)
                    subcats.add(sc)
                    buffer.limit(old)
                }
                else -> skipField(buffer, wireType)
            }
        }


        // The feed's fields that Channel has no place for (safe name, group, online and timeshift
        // flags, stream types, clear keys, category id, alternative URL and key) are read and
        // dropped.
        return Channel(
            epg_id = TextCleaner.sanitize(id), name = name, ico = thumb, tipo = cat, uri = url,
            drm_license_url = drmLicense, drm_scheme = drm, temporada = subcats ?: emptyList()
        )
    }

    /**
     * Clamps the declared length to the bytes left before the limit, so a negative or oversized
     * length reads only what remains instead of throwing; a declared 300 with 120 remaining yields
     * 120.
     */
    private fun readLength(buffer: ByteBuffer): Int {
        val len = readVarint(buffer)
        val remaining = buffer.remaining()
        return if (len < 0L || len > remaining.toLong()) remaining else len.toInt()
    }

    private fun advance(buffer: ByteBuffer, count: Int) {
        buffer.position(minOf(buffer.limit(), buffer.position() + count))
    }

    /**
     * Strings up to 16384 bytes are decoded from a scratch array allocated once per thread, so
     * they allocate only the resulting String; longer ones get their own array.
     */
    private fun readString(buffer: ByteBuffer, useCache: Boolean = false): String {
        val length = readLength(buffer)
        if (length <= 0) return ""

        val tempBuffer = threadLocalBuffer.getOrSet { ByteArray(16384) } // 16KB buffer por thread
        
        return if (length <= tempBuffer.size) {
            buffer.get(tempBuffer, 0, length)
            val res = String(tempBuffer, 0, length, StandardCharsets.UTF_8)
            if (useCache) internString(res) else res
        } else {
            val bytes = ByteArray(length)
            buffer.get(bytes)
            val res = String(bytes, StandardCharsets.UTF_8)
            if (useCache) internString(res) else res
        }
    }

    /**
     * Each byte adds its low seven bits at a shift seven higher than the last, and a byte with the
     * high bit clear ends the value. For 0x96 0x01 this gives 0x16 | (0x01 shl 7) = 150. A buffer
     * that runs out mid-value returns what was gathered, or 0 when nothing was read.
     */
    private fun readVarint(buffer: ByteBuffer): Long {
        if (!buffer.hasRemaining()) return 0L
        var result = 0L
        var shift = 0
        while (buffer.hasRemaining()) {
            val b = buffer.get().toLong()
            result = result or ((b and 0x7F) shl shift)
            if (b and 0x80L == 0L) break
            shift += 7
        }
        return result
    }

    /**
     * Wire types 1 and 5 are fixed 8- and 4-byte values, and 2 is length-prefixed. Any other type
     * consumes nothing beyond its tag, so reading resumes at the next byte.
     */
    private fun skipField(buffer: ByteBuffer, wireType: Int) {
        when (wireType) {
            0 -> readVarint(buffer)
            1 -> advance(buffer, 8)
            2 -> {
                val len = readLength(buffer)
                advance(buffer, len)
            }

            5 -> advance(buffer, 4)
        }
    }


}
