/*
 * Combines callback, factory and stub implementations for several interfaces in one class, with a
 * companion of static helpers. The variant field picks behaviour in onEvent and onCompressedAsset:
 * with variant 6 they do nothing, and with any other value they log to the ProfileInstaller tag.
 * The factory methods return fixed objects: plain RequestOptions, a FragmentManagerViewModel and
 * an AppRequestManager. The keyframe methods report a fixed 0 to 1 progress range and an empty
 * source. The companion lists the app's APK paths and uses them to find native libraries and their
 * ABIs inside the zip files. It also decodes Base64 and hex into ByteString, opens HTTP GET
 * connections and builds line paths.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Path
import android.os.Build
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManagerViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import bytes.Base64Tables
import bytes.ByteString
import bytes.ByteStringChecks
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerRetriever
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.bumptech.glide.request.RequestOptions
import com.torlavio.tv.AppRequestManager
import app.handler.HttpConnection
import compat.LegacyInsetsController
import config.ConfigListener
import factory.ViewModelFactoryProvider
import frames.BundleHolder
import helper.ToastHelper
import hex.HexDigit
import insets.InsetsController
import keyframes.KeyframeSource
import libentry.ZipLibEntry
import nativelib.LibraryFinder
import nativelib.LibraryLoadable
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import java.util.zip.ZipFile

open class AppHelper(@JvmField val variant: Int) : LibraryLoadable, KeyframeSource, ConfigListener,
    ViewModelFactoryProvider, ViewModelProvider.Factory, RequestManagerRetriever.RequestManagerFactory,
    Glide.RequestOptionsFactory {

    /**
     * Fixes variant to 14. On API 30 and newer it builds an InsetsController and assigns the view
     * to it, and on older releases it builds a LegacyInsetsController. Neither controller is kept
     * by this instance.
     */
    constructor(view: View) : this(14) {
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsController(view, 9).view = view
        } else {
            LegacyInsetsController(view, 9)
        }
    }

    private fun noOp() {}

    private fun ignoreResult(code: Int, data: Serializable?) {}

    private fun ignoreValue(value: Any?) {}

    override fun build(): RequestOptions = RequestOptions()

    /**
     * The requested class is ignored. The result is always a FragmentManagerViewModel built with
     * true, cast unchecked to T, so a caller expecting another ViewModel type fails with
     * ClassCastException where it uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FragmentManagerViewModel(true) as T

    /**
     * Maps the response code to a result name, and unlisted codes such as 9 map to an empty
     * string. Codes 6, 7 and 8 are logged as errors with extraInfo cast to Throwable, so extraInfo
     * must then be a Throwable or null. For example, code 7 with an IOException logs
     * RESULT_IO_EXCEPTION at error level with that exception. All other codes are logged at debug
     * level without extraInfo.
     */
    override fun onEvent(responseCode: Int, extraInfo: Serializable?) {
        when (variant) {
            6 -> {}
            else -> {
                val name = when (responseCode) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                when (responseCode) {
                    6, 7, 8 -> Log.e("ProfileInstaller", name, extraInfo as Throwable?)
                    else -> Log.d("ProfileInstaller", name)
                }
            }
        }
    }

    /**
     * Every request manager created through this factory is an AppRequestManager wired to the
     * given Glide instance, lifecycle, tree node and context.
     */
    override fun build(
        glide: Glide,
        lifecycle: Lifecycle,
        treeNode: RequestManagerTreeNode,
        context: Context
    ): RequestManager {
        return AppRequestManager(glide, lifecycle, treeNode, context)
    }

    /**
     * The extras are ignored, and the call gives the same FragmentManagerViewModel result as the
     * single-argument create.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = create(modelClass)

    /**
     * Together with minProgress, this reports a fixed progress range of 0 to 1.
     */
    override fun maxProgress(): Float = 1.0f

    /**
     * Always throws, so callers must not ask this source whether progress changed.
     */
    override fun isChanged(progress: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

    override fun minProgress(): Float = 0.0f

    /**
     * Each call returns a new, empty ArrayList.
     */
    override fun newList(): Any = ArrayList<Any?>()

    override fun isEmpty(): Boolean = true

    /**
     * Always throws IllegalStateException, consistent with isEmpty reporting true.
     */
    override fun currentKeyframe(): BundleHolder {
        throw IllegalStateException("not implemented")
    }

    /**
     * With variant 6 nothing is logged, and any other variant logs the compressed-profile
     * diagnostic at debug level.
     */
    override fun onCompressedAsset() {
        when (variant) {
            6 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    override fun isCached(progress: Float): Boolean = false

    /**
     * The PackageManager arrives in the parameter named localPackageName. The lookup throws
     * NameNotFoundException when no package with that name is installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(localPackageName: PackageManager, packageName: String) =
        localPackageName.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES
        ).signatures

    /**
     * Rejects every sequence, including an empty one.
     */
    fun accepts(sequence: CharSequence): Boolean = false

    companion object {
        // base APK first, followed by any split APKs
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getSourceDirs(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            if (splitSourceDirs != null && splitSourceDirs.isNotEmpty()) {
                // One slot per split plus one for the base APK. For example, two splits give three
                // entries, with sourceDir at index 0 and the splits at 1 and 2. Every slot is
                // filled before the cast, so no null remains.
                val dirs = arrayOfNulls<String>(splitSourceDirs.size + 1)
                dirs[0] = applicationInfo.sourceDir
                System.arraycopy(splitSourceDirs, 0, dirs, 1, splitSourceDirs.size)
                return dirs as Array<String>
            }
            return arrayOf(applicationInfo.sourceDir)
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // A null argument is ignored. An IOException from close is swallowed, while other
            // exceptions still propagate.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        // accepts both the standard and the URL-safe alphabet; returns null on invalid input
        @JvmStatic
        fun decodeBase64(s: String): ByteString? {
            val table = Base64Tables.BASE64
            // Strips trailing padding and whitespace before decoding, so limit counts only the
            // characters that can carry data.
            var limit = s.length
            while (limit > 0) {
                val c = s[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break
                }
                limit--
            }
            // Upper bound on the output size, computed in Long to avoid overflow. For example,
            // "TWFu" gives 4 * 6 / 8 = 3 bytes, and "TWE=" gives limit 3 and 2 bytes. Interior
            // whitespace is counted here, so the bound can exceed the real size.
            val outSize = (limit * 6L / 8L).toInt()
            var out = ByteArray(outSize)
            var inCount = 0
            var word = 0
            var outCount = 0
            var pos = 0
            while (pos < limit) {
                val c = s[pos]
                // Each data character yields a 6-bit value. Interior whitespace is skipped without
                // counting, and any other character, including an '=' before the trailing run,
                // makes the whole decode return null.
                val bits = when (c) {
                    in 'A'..'Z' -> c - 'A'
                    in 'a'..'z' -> c - 'a' + 26
                    in '0'..'9' -> c - '0' + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> {
                        pos++
                        continue
                    }
                    else -> return null
                }
                // Every fourth character completes 24 bits, which are written as three bytes from
                // bits 16 to 23, 8 to 15 and 0 to 7. Bits left from earlier groups sit above bit
                // 23 and are dropped by toByte.
                word = (word shl 6) or bits
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
                pos++
            }
            // Handles a final partial group. One leftover character carries only 6 bits and is
            // invalid. Two characters carry 12 bits, which are shifted up to bits 12 to 23 so the
            // top 8 form one byte: "TQ" gives word 19 * 64 + 16 = 1232, and 1232 shl 12 shr 16 =
            // 77. Three characters carry 18 bits, which are shifted by 6 to give two bytes.
            when (inCount % 4) {
                1 -> return null
                2 -> {
                    out[outCount++] = ((word shl 12) shr 16).toByte()
                }
                3 -> {
                    val shifted = word shl 6
                    out[outCount++] = (shifted shr 16).toByte()
                    out[outCount++] = (shifted shr 8).toByte()
                }
            }
            // Interior whitespace makes the real count smaller than the bound, so the array is
            // trimmed to the bytes actually written.
            if (outCount != outSize) {
                out = out.copyOf(outCount)
            }
            return ByteString(out)
        }

        @JvmStatic
        fun decodeHex(s: String): ByteString {
            // An odd length throws IllegalArgumentException before any digit is read.
            require(s.length % 2 == 0) { "Unexpected hex string: $s" }
            val size = s.length / 2
            val result = ByteArray(size)
            for (i in 0 until size) {
                // The first digit of each pair becomes the high four bits, and the second digit is
                // added as the low four bits.
                val high = HexDigit.decode(s[i * 2]) shl 4
                result[i] = (HexDigit.decode(s[i * 2 + 1]) + high).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun encodeUtf8(text: String): ByteString {
            // Encodes the text as UTF-8 and keeps the source string in the utf8 property next to
            // the bytes.
            val byteString = ByteString(text.toByteArray(Charsets.UTF_8))
            byteString.utf8 = text
            return byteString
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openConnection(url: String): HttpConnection {
            // The cast throws ClassCastException when the URL scheme does not produce an HTTP
            // connection. connect() runs before returning, so connection failures surface here as
            // IOException.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connect()
            return HttpConnection(connection)
        }

        // looks for lib/<abi>/<libName> inside the app's APKs
        @JvmStatic
        fun findLibraryInApk(
            context: Context,
            abis: Array<String>,
            libName: String,
            logger: LibraryFinder
        ): ZipLibEntry? {
            // APKs are searched in getSourceDirs order, base APK first.
            for (sourceDir in getSourceDirs(context)) {
                var zipFile: ZipFile? = null
                var attempt = 0
                // Tries to open each APK up to five times, retrying only on IOException. If all
                // five attempts fail, zipFile stays null and the APK is skipped.
                while (attempt++ < 5) {
                    try {
                        zipFile = ZipFile(File(sourceDir), ZipFile.OPEN_READ)
                    } catch (e: IOException) {
                        continue
                    }
                    break
                }
                if (zipFile != null) {
                    var round = 0
                    while (round++ < 5) {
                        // ABIs are checked in array order, so the first ABI with a matching entry
                        // wins. On a hit the open ZipFile is handed to the returned entry and is
                        // not closed here.
                        for (abi in abis) {
                            val separatorChar = File.separatorChar
                            val entryPath = "lib" + separatorChar + abi + separatorChar + libName
                            LibraryFinder.log("Looking for %s in APK %s...", entryPath, sourceDir)
                            val entry = zipFile.getEntry(entryPath)
                            if (entry != null) {
                                val result = ZipLibEntry(0, false)
                                result.zipFile = zipFile
                                result.entry = entry
                                return result
                            }
                        }
                    }
                    // No ABI matched in this APK, so its zip file is closed before the next APK is
                    // tried, and close errors are ignored.
                    try {
                        zipFile.close()
                    } catch (e: IOException) {
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun getSupportedAbis(context: Context, libName: String): Array<String> {
            val separatorChar = File.separatorChar
            // Matches entries of the form lib/<dir>/<libName> where dir contains no separator, and
            // captures dir. For example, "lib/arm64-v8a/libx.so" with libName "libx.so" captures
            // "arm64-v8a".
            val pattern = Pattern.compile("lib" + separatorChar + "([^\\" + separatorChar + "]*)" + separatorChar + libName)
            val abis = HashSet<String>()
            // Collects distinct ABIs across every APK. APKs that fail to open are skipped, and the
            // result follows HashSet order rather than APK order.
            for (sourceDir in getSourceDirs(context)) {
                val zipFile = try {
                    ZipFile(File(sourceDir), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                zipFile.close()
            }
            return abis.toTypedArray()
        }

        @JvmStatic
        fun byteStringOf(bytes: ByteArray): ByteString {
            val empty = ByteString.EMPTY
            val length = bytes.size
            ByteStringChecks.checkRange(bytes.size, 0, length)
            ToastHelper.checkEnd(length, bytes.size)
            val copy = bytes.copyOfRange(0, length)
            return ByteString(copy)
        }
    }
}
