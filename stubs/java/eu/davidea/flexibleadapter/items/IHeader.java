// Stand-in for FlexibleAdapter 5.0.x (eu.davidea): an item that heads a section of the list.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
