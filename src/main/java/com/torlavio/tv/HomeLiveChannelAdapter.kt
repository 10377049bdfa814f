/*
 * Binds a list of Channel items to focusable tiles that show a cleaned name and a logo, for D-pad
 * navigation. The adapter keeps the current list and passes each item, the whole list and the
 * caller's callbacks to the view holder on every bind. The holder installs focus, click and key
 * listeners that close over those values. Key presses map to the navigation callbacks by the
 * tile's position, and confirm keys go through performClick, so remote presses and taps reach the
 * same click callback.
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
 * Only onChannelClick is required; a null navigation callback changes which keys are consumed, as
 * handleKeyEvent shows.
 */
class HomeLiveChannelAdapter(
    private var channels: List<Channel>,
    private val onChannelClick: (Channel, List<Channel>) -> Unit,
    private val onNavigateUp: ((Int) -> Unit)? = null,
    private val onNavigateDown: ((Int) -> Unit)? = null,
    private val onNavigateRightLast: (() -> Unit)? = null,
    private val onItemFocused: ((Int) -> Unit)? = null,
) : RecyclerView.Adapter<HomeLiveChannelAdapter.LiveChannelViewHolder>() {

    /**
     * Looks up the logo and name views once per inflated tile; bind runs again each time
     * RecyclerView recycles the tile for another channel.
     */
    class LiveChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivLogo: ImageView = itemView.findViewById(R.id.iv_live_logo)
        private val tvName: TextView  = itemView.findViewById(R.id.tv_live_name)

        fun bind(
            channel: Channel,
            fullList: List<Channel>,
            onClick: (Channel, List<Channel>) -> Unit,
            onNavigateUp: ((Int) -> Unit)?,
            onNavigateDown: ((Int) -> Unit)?,
            onNavigateRightLast: (() -> Unit)?,
            onItemFocused: ((Int) -> Unit)?,
        ) {
            val cleanName = TextCleaner.sanitize(channel.name)
            tvName.setText(cleanName)

            // Takes the first non-empty of four image fields in this fixed order; with ico empty
            // and iconoHorizontal set, the horizontal icon is loaded even if iconpng is also set.
            // Only an empty string counts as missing.
            val imageUrl = when {
                channel.ico.isNotEmpty()         -> channel.ico
                channel.iconoHorizontal.isNotEmpty() -> channel.iconoHorizontal
                channel.iconpng.isNotEmpty()     -> channel.iconpng
                channel.teamA_logo.isNotEmpty()  -> channel.teamA_logo
                else -> ""
            }

            // The same launcher drawable serves as the loading placeholder, the error image and
            // the image used when no field has a URL.
            if (imageUrl.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(imageUrl)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.ic_launcher_round)
                            .error(R.drawable.ic_launcher_round)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(ivLogo)
            } else {
                ivLogo.setImageResource(R.drawable.ic_launcher_round)
            }

            // Tiles must be focusable for D-pad focus to land on them and for the focus and key
            // listeners below to fire.
            itemView.isFocusable = true
            itemView.isClickable = true

            // Each bind replaces all three listeners, so they close over the channel and list from
            // the latest bind.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                applyFocus(view, hasFocus, onItemFocused)
            }
            itemView.setOnClickListener { view ->
                invokeClick(onClick, channel, fullList, view)
            }
            itemView.setOnKeyListener { view, keyCode, event ->
                handleKeyEvent(view, keyCode, event, fullList, onNavigateUp, onNavigateDown, onNavigateRightLast)
            }
        }

        /**
         * Copies focus into the selected state, animates over 120 ms and recolors the name; only
         * gaining focus reports the position to onItemFocused.
         */
        private fun applyFocus(view: View, hasFocus: Boolean, onItemFocused: ((Int) -> Unit)?) {
            view.isSelected = hasFocus
            if (hasFocus) {
                // Enlarge and lift the focused item
                FocusScaleListener.scaleTo(view, 1.06f, 1.06f, 6f).setDuration(120).start()
                tvName.setTextColor("#00E676".toColorInt())
                // Uses bindingAdapterPosition, falling back to adapterPosition when it is
                // NO_POSITION, for example while the adapter's data is changing.
                val position = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?: adapterPosition
                onItemFocused?.invoke(position)
            } else {
                FocusScaleListener.scaleTo(view, 1.0f, 1.0f, 0f).setDuration(120).start()
                tvName.setTextColor(Color.WHITE)
            }
        }

        /**
         * The view argument is unused; a click just forwards the bound channel and the full list.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun invokeClick(onClick: (Channel, List<Channel>) -> Unit, channel: Channel, fullList: List<Channel>, view: View) {
            onClick(channel, fullList)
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
            // Only ACTION_DOWN is handled; key-up events return false, so one press fires each
            // action once.
            if (event.action != KeyEvent.ACTION_DOWN) return false
            val position = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                ?: adapterPosition
            // Returning true consumes the key and stops the default focus search; returning false
            // lets the framework move focus itself.
            when (keyCode) {
                // Up is consumed only when a callback is set; with none, Up falls back to the
                // normal focus search.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    return if (onNavigateUp != null) {
                        onNavigateUp(position)
                        true
                    } else false
                }
                // Down is consumed even when onNavigateDown is null, so default focus search never
                // moves focus down from a tile.
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    onNavigateDown?.invoke(position)
                    return true
                }
                // Only the first tile hands focus back through MainActivity.restoreFocus, and it
                // consumes Left even if the context is not a MainActivity. On other tiles Left
                // falls through to false.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (position == 0) {
                        (itemView.context as? MainActivity)?.restoreFocus()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Matches only the last tile: with 5 items, position 4 gives 4 >= 4. The
                    // isNotEmpty check stops an empty list, where size - 1 is -1, from matching.
                    // The key is consumed even without a callback.
                    if (position >= fullList.size - 1 && fullList.isNotEmpty()) {
                        onNavigateRightLast?.invoke()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // Confirm keys go through performClick, which runs the click listener set in
                    // bind, so they reach onClick the same way a tap does.
                    itemView.performClick()
                    return true
                }
            }
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_live_channel, parent, false)
        return LiveChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveChannelViewHolder, position: Int) {
        holder.bind(
            channels[position],
            channels,
            onChannelClick,
            onNavigateUp,
            onNavigateDown,
            onNavigateRightLast,
            onItemFocused,
        )
    }

    override fun getItemCount(): Int = channels.size

    /**
     * Replaces the whole list and rebinds every tile through notifyDataSetChanged, so the
     * listeners capture the new list; no per-item diff is made.
     */
    fun updateData(newChannels: List<Channel>) {
        channels = newChannels
        notifyDataSetChanged()
    }
}
