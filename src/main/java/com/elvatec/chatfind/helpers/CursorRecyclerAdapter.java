package com.elvatec.chatfind.helpers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a Cursor, with the behaviour of Android's CursorAdapter:
 * row i of the cursor is item i, the "_id" column gives the item id, a content change calls
 * onContentChanged, and swapCursor hands the old cursor back without closing it.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected boolean mDataValid;
    protected int mRowIDColumn;
    protected Cursor mCursor;
    private final boolean mObserveContent;
    private final ChangeObserver mChangeObserver;
    private final DataSetObserver mDataSetObserver;

    public CursorRecyclerAdapter(Cursor cursor) {
        this(cursor, true);
    }

    /**
     * With observeContent false, content changes of the cursor are not reported to
     * onContentChanged.
     */
    protected CursorRecyclerAdapter(Cursor cursor, boolean observeContent) {
        mObserveContent = observeContent;
        mChangeObserver = new ChangeObserver();
        mDataSetObserver = new MyDataSetObserver();
        mCursor = cursor;
        // A null cursor leaves the adapter empty, with the id column at -1, so getItemId answers
        // NO_ID.
        mDataValid = cursor != null;
        mRowIDColumn = mDataValid ? cursor.getColumnIndex("_id") : -1;
        if (mDataValid) {
            registerObservers(cursor);
        }
    }

    /**
     * Binds the row the cursor has been moved to.
     */
    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // getItemCount is 0 while the data is invalid, so RecyclerView should not bind then;
        // reaching here means the count and the cursor disagree.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolderCursor(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        if (mDataValid && mCursor != null) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Checking moveToPosition means an out-of-range position, or a cursor without an "_id"
        // column, gives NO_ID instead of an exception.
        if (mDataValid && mCursor != null && mRowIDColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIDColumn);
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Changes the underlying cursor and returns the old one, which is not closed; null when the
     * cursor is the same one.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor does nothing: observers stay as they are and no refresh
        // happens.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        // Observers come off the old cursor before it is handed back, so its later changes no
        // longer reach this adapter. Closing it is the caller's job.
        if (oldCursor != null) {
            unregisterObservers(oldCursor);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            registerObservers(newCursor);
            mRowIDColumn = newCursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIDColumn = -1;
            mDataValid = false;
        }
        // Refreshes on every swap, including a swap to null, which empties the list.
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Called when the content behind the cursor changes: requeries the cursor and redraws the
     * list. Subclasses whose cursors come from a loader override it, since the loader delivers a
     * fresh cursor through swapCursor.
     */
    @SuppressWarnings("deprecation")
    protected void onContentChanged() {
        // A closed cursor cannot be requeried. The requery result decides whether rows may be
        // bound.
        if (mCursor != null && !mCursor.isClosed()) {
            mDataValid = mCursor.requery();
        }
    }

    private void registerObservers(Cursor cursor) {
        // Content observation is optional, but data-set observation is always on, because it is
        // what sets mDataValid when the cursor changes or is invalidated.
        if (mObserveContent) {
            cursor.registerContentObserver(mChangeObserver);
        }
        cursor.registerDataSetObserver(mDataSetObserver);
    }

    private void unregisterObservers(Cursor cursor) {
        if (mObserveContent) {
            cursor.unregisterContentObserver(mChangeObserver);
        }
        cursor.unregisterDataSetObserver(mDataSetObserver);
    }

    private class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            // Change notifications are handled on the main thread, where the requery and the list
            // refresh then run.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes reported as self changes also reach onContentChanged.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // A data-set change re-enables binding.
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // After invalidation, getItemCount is 0 until the cursor reports a change again.
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}
