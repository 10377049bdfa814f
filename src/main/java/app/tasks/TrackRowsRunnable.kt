/*
 * Restyles every CheckedTextView row of a track page for remote use (white bold 15sp text,
 * track_row background, density-scaled padding and margins, green check mark, focus scaling), then
 * focuses one row. It runs once the page's TrackSelectionView has its rows. primary must be the
 * TrackSelectionViewFragment and secondary its TrackSelectionView. Both are cast unchecked, so any
 * other type throws ClassCastException.
 */
package app.tasks

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.CheckedTextView
import com.google.android.exoplayer2.ui.TrackSelectionView
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.R
import com.torlavio.tv.TrackSelectionDialog

/**
 * Styles the rows of a track dialog page once its TrackSelectionView has laid them out, and focuses
 * the checked one. (Kind 25 of the merged UiActionRunnable.)
 */
class TrackRowsRunnable(
    val primary: Any?,
    val secondary: Any?,
) : Runnable {

    override fun run() {
        val fragment = primary as TrackSelectionDialog.TrackSelectionViewFragment

        // The runnable can run after the fragment has left; resources and focus need it attached,
        // so a detached fragment gets no styling at all.
        if (!fragment.isAdded || fragment.context == null) return

        // Dp to pixels, truncated: at density 2.0 the padding is 32 by 22 px and the margin 6 px;
        // at 1.5 it is 24 by 16 and 4.
        val density = fragment.resources.displayMetrics.density
        val paddingHorizontal = (16 * density).toInt()
        val paddingVertical = (11 * density).toInt()
        val marginVertical = (3 * density).toInt()

        val trackSelectionView = secondary as TrackSelectionView
        var firstChecked: CheckedTextView? = null

        // Other children are left as they are; only the selectable rows are restyled.
        for (i in 0 until trackSelectionView.childCount) {
            val child = trackSelectionView.getChildAt(i)
            if (child is CheckedTextView) {
                child.apply {
                    setTextColor(Color.WHITE)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    setTypeface(null, Typeface.BOLD)
                    setBackgroundResource(R.drawable.track_row)
                    isFocusable = true
                    // Focusable only for D-pad navigation, not on touch.
                    isFocusableInTouchMode = false
                    isClickable = true
                    setPadding(
                        paddingHorizontal,
                        paddingVertical,
                        paddingHorizontal,
                        paddingVertical
                    )

                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        (layoutParams as ViewGroup.MarginLayoutParams).apply {
                            setMargins(0, marginVertical, 0, marginVertical)
                        }
                        // Assigning the params back makes the view request a new layout with the
                        // changed margins.
                        layoutParams = layoutParams
                    }

                    // Verde android material #00E676
                    checkMarkTintList =
                        ColorStateList.valueOf(Color.parseColor("#00E676"))

                    setOnFocusChangeListener(FocusScaleListener(19))
                }

                // The last checked row wins, or the first row when none is checked. Rows A,
                // B(checked), C(checked) end on C.
                if (firstChecked == null || child.isChecked) {
                    firstChecked = child
                }
            }
        }

        // Focus is only requested on a resumed fragment.
        if (firstChecked != null && fragment.isResumed) {
            firstChecked.requestFocus()
        }
    }
}
