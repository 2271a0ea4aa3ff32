/*
 * Holds the tag TextView for one row of SearchPeopleTagsAdapter.
 */
package com.elvatec.chatfind.adapters;

import android.widget.TextView;

class SearchPeopleViewHolder {
    TextView text;
}
