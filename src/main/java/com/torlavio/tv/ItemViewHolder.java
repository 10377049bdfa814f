/*
 * Plain holder that pairs a title TextView with an ImageView for one item.
 */
package com.torlavio.tv;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView titleView;
    public ImageView imageView;
}
