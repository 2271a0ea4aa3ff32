// Stand-in for FlexibleAdapter 5.0.x (eu.davidea), which is not served for the support library:
// the type of every item a FlexibleAdapter lists. The app's adapters create and bind the views
// themselves, so an item declares no layout or view-holder methods here.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
}
