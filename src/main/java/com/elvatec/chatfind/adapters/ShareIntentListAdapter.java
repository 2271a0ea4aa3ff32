/*
 * Lists resolved activities as rows showing an application label and icon. Each row is inflated
 * from social_share and filled from the ResolveInfo at its position, using the activity's
 * PackageManager to load both values.
 */
package com.elvatec.chatfind.adapters;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class ShareIntentListAdapter extends ArrayAdapter{
    private final Activity context;
    Object[] items;

    public ShareIntentListAdapter(Activity context, Object[] items) {
        super(context, R.layout.social_share, items);
        this.context=context;
        this.items = items;
    }
    /**
     * Every call inflates a new row and does not use the passed-in view. Each element of items
     * must be a ResolveInfo, or the cast throws ClassCastException.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.social_share, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.shareName);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.shareImage);
        // Label and icon come from the owning application rather than the single activity, so two
        // activities of one app produce identical rows.
        txtTitle.setText(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        imageView.setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        return rowView;
    }
}
