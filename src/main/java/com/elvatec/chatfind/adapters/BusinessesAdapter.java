/*
 * Lists a user's businesses, plus one trailing "add business" row, in a plain RecyclerView
 * adapter. getItemCount reports the list size plus one, and onBindViewHolder binds a business row
 * for any position holding a non-null entry and the add row otherwise. Each business row shows the
 * distance from the location given to setCurrentLocation to the business's coordinates, formatted
 * as rounded km or metres. The add row changes padding and visibility that the business branch
 * sets back, because holders are recycled between the two kinds.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.accounts.Business;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BusinessesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type: getItemViewType returns it for every position, and both kinds of row
     * share one layout.
     */
    private final int VIEW_TYPE_BUSINESS = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Business> businessList;
    /**
     * Both coordinates hold 0.0 until setCurrentLocation is called, so distances are then measured
     * from latitude 0, longitude 0.
     */
    private double mLatitude;
    private double mLongitude;

    public BusinessesAdapter(Context context, List<Business> businessList) {
        this.mContext = context;
        this.businessList = businessList;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the coordinates. Rows already bound keep their old distance text until they are
     * bound again.
     */
    public void setCurrentLocation(double latitude, double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_BUSINESS;
    }

    @Override
    public BusinesssesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.businesses_list_row, parent, false);
        return new BusinesssesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_BUSINESS:
                // With 3 businesses, positions 0 to 2 bind businesses and position 3 gets the add
                // row. A null list, or a null entry, also gets the add row.
                if(businessList != null && position < businessList.size() && businessList.get(position) != null) {
                    BusinesssesViewHolder businessViewHolder = (BusinesssesViewHolder) holder;
                    Business business = businessList.get(position);
                    String businessLogo = business.getBusinesslogo();
                    String businessname = business.getBusinessname();
                    try {
                        Picasso.with(mContext)
                                .load(businessLogo)
                                .transform(new CircleTransform())
                                .noFade()
                                .into(businessViewHolder.profileImageView);
                    } catch (Exception e) {

                    }
                    // Clears the 8dp padding a recycled add-row holder may still carry.
                    businessViewHolder.profileImageView.setPadding(0, 0, 0, 0);

                    businessViewHolder.name.setText(businessname);
                    float distance = getDistance(business.getLatitude(), business.getLongitude());
                    // formatDistance already ends in "km away" or "m away", so 1500 m gives "2km
                    // away from your location".
                    String distanceText = formatDistance(distance) + " from your location";
                    businessViewHolder.businessDistance.setText(distanceText);
                    businessViewHolder.businessDistance.setVisibility(View.VISIBLE);
                } else {
                    // trailing "add business" row
                    BusinesssesViewHolder businessViewHolder = (BusinesssesViewHolder) holder;
                    businessViewHolder.profileImageView
                            .setImageResource(R.drawable.ic_add_biz_popup);
                    // Converts 8dp into whole pixels, so the add icon has the same inset on every
                    // screen density.
                    int p = (int) Utils.pxFromDp(mContext, 8);
                    // Padding is set here; the business branch clears it again.
                    businessViewHolder.profileImageView.setPadding(p, p, p, p);
                    businessViewHolder.name.setText(R.string.addBusiness);
                    // The distance view is hidden here; the business branch makes it visible
                    // again.
                    businessViewHolder.businessDistance.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the add row, so the count is 1 even when the list is null.
        return businessList != null ? businessList.size() + 1 : 1;
    }

    /**
     * An empty coordinate string counts as 0, while a non-numeric one makes Double.parseDouble
     * throw NumberFormatException. The result is the straight-line distance in metres from
     * Location.distanceTo.
     */
    private float getDistance(String latitude, String longitude) {
        Location currentLocation = new Location("");
        currentLocation.setLatitude(mLatitude);
        currentLocation.setLongitude(mLongitude);

        Location businessLocation = new Location("");
        double lat = TextUtils.isEmpty(latitude) ? 0 : Double.parseDouble(latitude);
        double lon = TextUtils.isEmpty(longitude) ? 0 : Double.parseDouble(longitude);

        businessLocation.setLatitude(lat);
        businessLocation.setLongitude(lon);

        return currentLocation.distanceTo(businessLocation);
    }

    // distances under 1 km are rounded to the nearest multiple of 10 m
    private String formatDistance(float distance) {
        // From 1000 m up, the km value is rounded half up: 1499 gives 1.499 and "1km away", and
        // 1500 gives 2.
        if (distance >= 1000) {
            int roundDistance = Math.round(distance / 1000);
            return roundDistance + "km away";
        } else {
            distance = distance / 10;
            // Math.rint rounds ties to the even number. 347 becomes 34.7, then 35, then "350m
            // away", but 345 becomes 34.5, then 34, then "340m away".
            distance = (float) Math.rint(distance);
            distance = distance * 10;
            return (int) distance + "m away";
        }
    }

    public List<Business> getBusinessList() {
        return businessList;
    }

    /**
     * Swaps the list reference without notifying the adapter, so callers must notify it for the
     * rows to change.
     */
    public void setBusinessList(List<Business> businessList) {
        this.businessList = businessList;
    }
}
