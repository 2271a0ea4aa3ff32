package com.elvatec.chatfind.helpers;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * CursorRecyclerAdapter with the constructor and bind method of Android's
 * android.widget.CursorAdapter: content changes reach onContentChanged only when the flags ask
 * for it (FLAG_AUTO_REQUERY or FLAG_REGISTER_CONTENT_OBSERVER).
 */
public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends CursorRecyclerAdapter<VH> {

    public static final int FLAG_AUTO_REQUERY = android.widget.CursorAdapter.FLAG_AUTO_REQUERY;
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;

    /**
     * The context is not kept: the views are inflated from the parent's context.
     */
    public CursorAdapter(Context context, Cursor c, int flags) {
        // Either flag turns content observation on; without both, content changes never reach
        // onContentChanged, but data-set changes of the cursor still refresh the list.
        super(c, (flags & (FLAG_AUTO_REQUERY | FLAG_REGISTER_CONTENT_OBSERVER)) != 0);
    }

    /**
     * Binds the row the cursor has been moved to.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    /**
     * The base class has already moved the cursor to the position, so subclasses bind with the
     * android.widget.CursorAdapter-style signature.
     */
    @Override
    public void onBindViewHolderCursor(VH holder, Cursor cursor) {
        onBindViewHolder(holder, cursor);
    }
}
