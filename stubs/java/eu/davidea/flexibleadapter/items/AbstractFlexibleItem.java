// Stand-in for FlexibleAdapter 5.0.x (eu.davidea): base class of the app's list items.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * The library's class holds enabled, hidden and selectable flags and makes equals abstract; this
 * one declares nothing.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {
}
