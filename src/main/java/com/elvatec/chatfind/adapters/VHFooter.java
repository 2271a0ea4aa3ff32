/*
 * Holds the progress bar of the pagination_progress_bar row; WorkplacesAdapter decides on each
 * bind whether it is shown.
 */
package com.elvatec.chatfind.adapters;

import android.view.View;
import android.widget.ProgressBar;

import com.elvatec.chatfind.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class VHFooter extends FlexibleViewHolder {

    public ProgressBar loadingProgressBar;

    public VHFooter(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }
}
