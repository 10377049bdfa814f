/*
 * Shows category names as selectable rows for remote-control navigation and keeps one selected
 * index, which decides the row drawn in red with a visible indicator. The selection can change
 * through touch clicks, through focus arriving on a row, or through outside calls to
 * updateSelection. Each of these redraws only the old and new rows, and clicks and focus also pass
 * the new index to onCategorySelected. Key handling sends D-pad down into the visible ViewPager2
 * page's content list unless onFocusDown consumes it, sends up to whichever vertical category list
 * the root view holds, and sends left from the first row back to MainActivity.
 */
package com.torlavio.tv

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlavio.tv.Utils.TextCleaner

class SubCategoryAdapter(
    private val categories: List<String>,
    private val onCategorySelected: (Int) -> Unit,
    private val onFocusDown: (() -> Boolean)? = null
) : RecyclerView.Adapter<SubCategoryAdapter.ViewHolder>() {

    /**
     * Starts at 0 even when categories is empty, so code that uses it as a row index checks
     * categories.indices first.
     */
    private var selectedPosition = 0 // La primera empieza seleccionada

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvCategoryNameItem)
        val indicator: View = itemView.findViewById(R.id.viewIndicator)

        /**
         * Only the selection colors are set here; the focused color titleRed is applied by the
         * focus listener, which overrides this text color while the row holds focus.
         */
        fun bind(name: String, isSelected: Boolean) {
            tvName.text = TextCleaner.sanitize(name)

            if (isSelected) {
                // ESTADO: SELECCIONADO (con indicador)
                tvName.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                indicator.visibility = View.VISIBLE
            } else {
                // ESTADO: NORMAL (sin indicador)
                tvName.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                indicator.visibility = View.GONE
            }
        }
    }

    // Permite actualizar la selección desde fuera cuando el teclado del TV mueve el foco
    @SuppressLint("NotifyDataSetChanged")
    fun updateSelection(position: Int) {
        // Out-of-range or unchanged positions do nothing. This method never calls
        // onCategorySelected; its callers do. Example: with row 2 selected, updateSelection(5)
        // redraws rows 2 and 5.
        if (position in categories.indices && position != selectedPosition) {
            val oldPos = selectedPosition
            selectedPosition = position
            if (oldPos in categories.indices) {
                try { notifyItemChanged(oldPos) } catch (_: Exception) {}
            }
            if (selectedPosition in categories.indices) {
                try { notifyItemChanged(selectedPosition) } catch (_: Exception) {}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subcategory_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = categories.size

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Listeners are reinstalled on every bind and capture the holder, so positions are read
        // when an event happens rather than when the row was bound.
        holder.bind(categories[position], position == selectedPosition)

        // CLICK (touch) — usamos bindingAdapterPosition con fallback a adapterPosition
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is tried first, and adapterPosition is the fallback when it
            // reports NO_POSITION.
            val pos = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                ?: holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION || pos !in categories.indices) return@setOnClickListener

            val oldPos = selectedPosition
            selectedPosition = pos

            if (oldPos in categories.indices) {
                try { notifyItemChanged(oldPos) } catch (_: Exception) {}
            }
            // There is no check that pos differs from the old selection, so clicking the selected
            // row again redraws it and fires onCategorySelected again.
            try { notifyItemChanged(selectedPosition) } catch (_: Exception) {}

            onCategorySelected(pos)
        }

        // D-PAD / teclas de control remoto
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action != android.view.KeyEvent.ACTION_DOWN) return@setOnKeyListener false

            when (keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                android.view.KeyEvent.KEYCODE_ENTER,
                android.view.KeyEvent.KEYCODE_BUTTON_A,
                android.view.KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // Confirm-style keys reuse the click listener, so they follow the same
                    // selection and callback path as a touch.
                    holder.itemView.performClick()
                    return@setOnKeyListener true
                }

                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // FORZAR selección inmediata al hacer DOWN (garantizar lista correcta)
                    val pos = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                        ?: holder.adapterPosition
                    // Unlike a click, this path changes selectedPosition and fires the callback
                    // without calling notifyItemChanged.
                    if (pos != RecyclerView.NO_POSITION && pos in categories.indices && pos != selectedPosition) {
                        selectedPosition = pos
                        onCategorySelected(pos)
                    }
                    // Si hay acción personalizada para bajar (onFocusDown) y devuelve true consumirla
                    if (onFocusDown?.invoke() == true) return@setOnKeyListener true

                    // Intentar mover el foco a la lista de contenido de la página visible
                    val rootView = holder.itemView.rootView
                    // The search starts from the root view, so it finds the pager anywhere in the
                    // window and not only inside this list.
                    val viewPager = rootView.findViewById<ViewPager2?>(R.id.viewPagerContent)
                    if (viewPager != null && viewPager.isShown) {
                        // The safe cast makes a first child that is not a RecyclerView yield null,
                        // which skips the per-page lookups.
                        val recycler = viewPager.getChildAt(0) as? RecyclerView
                        val holderInPager = recycler?.findViewHolderForAdapterPosition(viewPager.currentItem)
                        // Three ids are tried inside the current page first, then two ids on the
                        // whole root view.
                        val targetList: RecyclerView? =
                            holderInPager?.itemView?.findViewById<RecyclerView?>(R.id.recyclerViewContent)
                                ?: holderInPager?.itemView?.findViewById<RecyclerView?>(R.id.recyclerViewContainer)
                                ?: holderInPager?.itemView?.findViewById<RecyclerView?>(R.id.rvKidsContent)
                                ?: rootView.findViewById<RecyclerView?>(R.id.recyclerViewContent)
                                ?: rootView.findViewById<RecyclerView?>(R.id.recyclerViewContainer)
                        if (targetList != null && targetList.childCount > 0) {
                            // The view bound to adapter position 0 is preferred; if it is not laid
                            // out, the first attached child is used instead.
                            val first = targetList.findViewHolderForAdapterPosition(0)?.itemView ?: targetList.getChildAt(0)
                            first?.requestFocus()
                        }
                    }
                    // DOWN is always consumed, even when no list was found or nothing received
                    // focus.
                    return@setOnKeyListener true
                }

                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    // Moverse hacia arriba en la lista vertical
                    val rootView = holder.itemView.rootView
                    // Fallback order is rvCategoriesVertical, then rvCategoryMain, then
                    // rvCategoryMainMod, and the first one present wins.
                    var verticalList = rootView.findViewById<View?>(R.id.rvCategoriesVertical)
                    if (verticalList == null) {
                        verticalList = rootView.findViewById(R.id.rvCategoryMain)
                        if (verticalList == null) {
                            verticalList = rootView.findViewById(R.id.rvCategoryMainMod)
                        }
                    }

                    if (verticalList != null && verticalList.isShown) {
                        verticalList.requestFocus()
                    }
                    // UP is consumed even when no vertical list is shown.
                    return@setOnKeyListener true
                }

                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // En el último elemento se consume la tecla para no salir de la lista
                    val pos = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: holder.adapterPosition
                    // Consumes the key only on the last row. Example: with 4 categories, pos 3
                    // returns true, while pos 1 returns false and lets the default focus search
                    // move right.
                    return@setOnKeyListener pos == categories.size - 1
                }

                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Obtener posición segura
                    val pos = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: holder.adapterPosition

                    // SI ESTAMOS EN EL PRIMERO (índice 0)
                    if (pos == 0) {
                        // Devolver el foco a MainActivity
                        val act = holder.itemView.context
                        (act as? MainActivity)?.restoreFocus()

                        // Consumed even when the context is not a MainActivity, in which case
                        // focus simply stays put.
                        return@setOnKeyListener true
                    }
                    // On any other row, returning false leaves left movement to the default focus
                    // search.
                    return@setOnKeyListener false
                }
            }
            // Key codes not listed above are left unhandled.
            false
        }

        // FOCUS
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            val pos = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: holder.adapterPosition

            // Si obtenemos foco y la posición es válida, actualizamos selección para garantizar coherencia
            if (hasFocus) {
                // Color de foco
                holder.tvName.setTextColor(ContextCompat.getColor(v.context, R.color.titleRed))
                // Focus counts as selection: moving onto a tab selects it, redraws the old and new
                // tabs and fires the callback without a click.
                if (pos != RecyclerView.NO_POSITION && pos in categories.indices && pos != selectedPosition) {
                    // updateSelection redraws the old and new rows before the callback runs, so
                    // the list already shows the new selection when onCategorySelected is called.
                    updateSelection(pos)
                    onCategorySelected(pos)
                }
            } else {
                // Si pierde foco, color de seleccionada o color normal
                val colorRes = if (pos == selectedPosition) R.color.red else R.color.white
                // If pos is NO_POSITION it never equals selectedPosition, so the row falls back to
                // white.
                holder.tvName.setTextColor(ContextCompat.getColor(v.context, colorRes))
            }
        }
    }
}
