package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter whose last value is a hint: it is left out of the count, so the list never shows
 * it, while selecting position getCount() displays it in the closed spinner.
 */
public class HintAdapter extends ArrayAdapter<Object> {

    public HintAdapter(Context context, List<Object> values, int layoutRes) {
        super(context, layoutRes, values);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Values [A, B, Hint] give a count of 2, so the hint sits at position 2. An empty list
        // stays at 0 instead of -1.
        return count > 0 ? count - 1 : count;
    }
}
