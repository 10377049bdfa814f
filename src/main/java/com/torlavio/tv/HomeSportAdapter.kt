/*
 * Renders sport entries, held as Channel objects, as focusable tiles with a cleaned name and an
 * image for remote-control navigation. onBindViewHolder gives the holder the entry, the adapter's
 * full list and every callback. The holder's bind sets the image and wires focus, click and key
 * handling around them. Directional keys resolve the tile's current position and call the matching
 * navigation callback, and confirm keys trigger the same click path as a tap. updateData swaps the
 * list and rebinds everything.
 */
package com.torlavio.tv

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.TextCleaner

/**
 * onSportClick is mandatory; the other callbacks default to null, which affects whether Up and
 * Right keys are consumed.
 */
class HomeSportAdapter(
    private var sports: List<Channel>,
    private val onSportClick: (Channel, List<Channel>) -> Unit,
    private val onNavigateUp: ((Int) -> Unit)? = null,
    private val onNavigateDown: ((Int) -> Unit)? = null,
    private val onNavigateRightLast: (() -> Unit)? = null,
    private val onItemFocused: ((Int) -> Unit)? = null,
) : RecyclerView.Adapter<HomeSportAdapter.SportViewHolder>() {

    /**
     * Holds the image and name views found once at inflation; the same holder is rebound for
     * different sports as the list scrolls.
     */
    class SportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivImg: ImageView = itemView.findViewById(R.id.iv_sport_img)
        private val tvName: TextView  = itemView.findViewById(R.id.tv_sport_name)

        fun bind(
            sport: Channel,
            fullList: List<Channel>,
            onClick: (Channel, List<Channel>) -> Unit,
            onNavigateUp: ((Int) -> Unit)?,
            onNavigateDown: ((Int) -> Unit)?,
            onNavigateRightLast: (() -> Unit)?,
            onItemFocused: ((Int) -> Unit)?,
        ) {
            val cleanName = TextCleaner.sanitize(sport.name)
            tvName.setText(cleanName)

            // Picks the first non-empty image field in the order ico, iconoHorizontal, iconpng,
            // teamA_logo; an entry with only teamA_logo set shows that logo.
            val imageUrl = when {
                sport.ico.isNotEmpty()              -> sport.ico
                sport.iconoHorizontal.isNotEmpty()  -> sport.iconoHorizontal
                sport.iconpng.isNotEmpty()          -> sport.iconpng
                sport.teamA_logo.isNotEmpty()       -> sport.teamA_logo
                else -> ""
            }

            // ic_sport_default is shown while loading, when loading fails, and when every image
            // field is empty.
            if (imageUrl.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(imageUrl)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.ic_sport_default)
                            .error(R.drawable.ic_sport_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(ivImg)
            } else {
                ivImg.setImageResource(R.drawable.ic_sport_default)
            }

            // Without focusability, the D-pad could not select the tile and the focus and key
            // listeners would never be called.
            itemView.isFocusable = true
            itemView.isClickable = true

            // The listeners are set again on each bind, so a recycled tile reacts with the sport
            // and list it was last bound to.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                applyFocus(view, hasFocus, onItemFocused)
            }
            itemView.setOnClickListener { view ->
                invokeClick(onClick, sport, fullList, view)
            }
            itemView.setOnKeyListener { view, keyCode, event ->
                handleKeyEvent(view, keyCode, event, fullList, onNavigateUp, onNavigateDown, onNavigateRightLast)
            }
        }

        /**
         * Gaining focus enlarges the tile, highlights the name and reports the position; losing
         * focus restores scale and white text. Both animations last 120 ms.
         */
        private fun applyFocus(view: View, hasFocus: Boolean, onItemFocused: ((Int) -> Unit)?) {
            view.isSelected = hasFocus
            if (hasFocus) {
                // Enlarge and lift the focused item
                FocusScaleListener.scaleTo(view, 1.06f, 1.06f, 6f).setDuration(120).start()
                tvName.setTextColor("#00E676".toColorInt())
                // Prefers bindingAdapterPosition and uses adapterPosition only when the former is
                // NO_POSITION.
                val position = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?: adapterPosition
                onItemFocused?.invoke(position)
            } else {
                FocusScaleListener.scaleTo(view, 1.0f, 1.0f, 0f).setDuration(120).start()
                tvName.setTextColor(Color.WHITE)
            }
        }

        /**
         * Forwards the bound sport and full list; the clicked view is ignored.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun invokeClick(onClick: (Channel, List<Channel>) -> Unit, sport: Channel, fullList: List<Channel>, view: View) {
            onClick(sport, fullList)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun handleKeyEvent(
            view: View,
            keyCode: Int,
            event: KeyEvent,
            fullList: List<Channel>,
            onNavigateUp: ((Int) -> Unit)?,
            onNavigateDown: ((Int) -> Unit)?,
            onNavigateRightLast: (() -> Unit)?,
        ): Boolean {
            // Ignoring everything but ACTION_DOWN keeps the matching key-up from triggering
            // navigation a second time.
            if (event.action != KeyEvent.ACTION_DOWN) return false
            val position = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                ?: adapterPosition
            when (keyCode) {
                // Consumed only when onNavigateUp is set; otherwise false lets focus move up
                // normally.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    return if (onNavigateUp != null) {
                        onNavigateUp(position)
                        true
                    } else false
                }
                // Always consumed, with or without a callback, so focus never leaves the row
                // downward by default search.
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    onNavigateDown?.invoke(position)
                    return true
                }
                // At position 0 Left calls MainActivity.restoreFocus when the context is that
                // activity and is consumed in any case; elsewhere it returns false.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (position == 0) {
                        (itemView.context as? MainActivity)?.restoreFocus()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // The last position triggers onNavigateRightLast; with 3 sports, position 2
                    // matches because 2 >= 2. The isNotEmpty check stops an empty list, where size
                    // - 1 is -1, from matching. The key is consumed even if the callback is null.
                    if (position >= fullList.size - 1 && fullList.isNotEmpty()) {
                        onNavigateRightLast?.invoke()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // performClick runs the click listener from bind, so remote confirm keys and
                    // taps share one path to onClick.
                    itemView.performClick()
                    return true
                }
            }
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SportViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_sport, parent, false)
        return SportViewHolder(view)
    }

    override fun onBindViewHolder(holder: SportViewHolder, position: Int) {
        holder.bind(
            sports[position],
            sports,
            onSportClick,
            onNavigateUp,
            onNavigateDown,
            onNavigateRightLast,
            onItemFocused,
        )
    }

    override fun getItemCount(): Int = sports.size

    /**
     * Swaps in the new list and rebinds all tiles with notifyDataSetChanged so their listeners see
     * the new list; nothing is diffed.
     */
    fun updateData(newSports: List<Channel>) {
        sports = newSports
        notifyDataSetChanged()
    }
}
