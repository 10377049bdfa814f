package callbacks

import android.util.Log

/**
 * The home screen's quiet callbacks: kind 1 is the sports row's focus (nothing follows it), kinds 2
 * and 3 the banner lists' load errors, which only are logged.
 */
class IndexedCallback(private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Kind 1 ignores the value; every other kind logs it as a warning.
        if (kind != 1) Log.w("HomeTv", "Lista de banners no disponible: $value")
    }
}
