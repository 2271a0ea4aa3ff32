// Stand-in for FlexibleAdapter 5.0.x (eu.davidea), support-library flavour, which is not served
// (only an AndroidX 5.1 is). A RecyclerView adapter over a list of items: section headers shown
// above their items, item clicks to the listener, selection. The subclasses create and bind the
// rows themselves (onCreateViewHolder, onBindViewHolder with payloads, getItemViewType).
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

public abstract class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * @return true to toggle the selection of the clicked item
         */
        boolean onItemClick(int position);
    }

    /** The rows as shown: the items, and the headers put above them. */
    private final List<T> mItems = new ArrayList<>();
    private final Set<T> mSelected = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
    private boolean mHeadersShown;
    private OnItemClickListener mItemClickListener;

    public FlexibleAdapter(List<T> items, Object listeners) {
        this(items, listeners, false);
    }

    /**
     * @param listeners an object that implements the listener interfaces it wants called
     * @param stableIds each row keeps its id while its item stays in the list
     */
    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        if (items != null) {
            mItems.addAll(items);
        }
        if (listeners instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listeners;
        }
        setHasStableIds(stableIds);
    }

    /**
     * From now on each sectionable item that is set or added gets its header shown above it,
     * unless the row above already is that header or another item of its section.
     */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        // Items passed to the constructor get no headers here, while FlexibleAdapter shows headers
        // for them too.
        mHeadersShown = displayHeaders;
        return this;
    }

    /** Replaces all rows with these items (and their headers). */
    public void updateDataSet(List<T> items) {
        mItems.clear();
        mSelected.clear();
        if (items != null) {
            for (T item : items) {
                insert(mItems.size(), item);
            }
        }
        notifyDataSetChanged();
    }

    public boolean addItem(int position, T item) {
        // A null item is listed and true returned here, where FlexibleAdapter refuses it and
        // returns false.
        int count = insert(position, item);
        notifyItemRangeInserted(position, count);
        return true;
    }

    public void removeRange(int positionStart, int itemCount) {
        List<T> range = mItems.subList(positionStart, positionStart + itemCount);
        mSelected.removeAll(range);
        range.clear();
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /** The row at this position, or null when there is none. */
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return hasStableIds() ? System.identityHashCode(mItems.get(position)) : RecyclerView.NO_ID;
    }

    public boolean isSelected(int position) {
        T item = getItem(position);
        return item != null && mSelected.contains(item);
    }

    /** Called by FlexibleViewHolder when its row is clicked. */
    public void performItemClick(int position) {
        if (mItemClickListener != null && mItemClickListener.onItemClick(position)) {
            T item = mItems.get(position);
            if (!mSelected.remove(item)) {
                mSelected.add(item);
            }
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /** Inserts the item, with its header first where that is due; returns the rows inserted. */
    @SuppressWarnings("unchecked")
    private int insert(int position, T item) {
        int count = 0;
        IHeader header = mHeadersShown ? headerOf(item) : null;
        T above = getItem(position - 1);
        if (header != null && header != above && header != headerOf(above)) {
            mItems.add(position, (T) header);
            count++;
        }
        mItems.add(position + count, item);
        return count + 1;
    }

    private static IHeader headerOf(Object item) {
        return item instanceof ISectionable ? ((ISectionable) item).getHeader() : null;
    }
}
