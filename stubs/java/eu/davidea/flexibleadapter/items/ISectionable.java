// Stand-in for FlexibleAdapter 5.0.x (eu.davidea): an item that belongs to the section of a header.
// With headers displayed, the adapter shows the header in the row above the first item of its section.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public interface ISectionable<VH extends RecyclerView.ViewHolder, H extends IHeader> extends IFlexible<VH> {

    H getHeader();

    void setHeader(H header);
}
