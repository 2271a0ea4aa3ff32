/*
 * Caches a posting entity row's name and image views as the row's tag.
 */
package com.elvatec.chatfind.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class PostingEntityViewHolder {
    TextView textView;
    ImageView imageView;
}
