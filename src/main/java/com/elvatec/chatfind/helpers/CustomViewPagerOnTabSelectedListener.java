/*
 * Keeps each TabLayout tab's custom view styled to match its selection state, while the base
 * listener still switches the ViewPager page. The first tab gets a Roboto Medium font at size 16
 * and swaps its counter background between the selected and unselected drawables. Other tabs
 * change only their text colour: full white when selected, and white with CC alpha when not.
 */
package com.elvatec.chatfind.helpers;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.bindings.Bindings;

public class CustomViewPagerOnTabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener {

    private Context mContext;

    /**
     * Creates a new {@link TabLayout.ViewPagerOnTabSelectedListener} instance.
     *
     * @param viewPager the {@link ViewPager} this TabLayout should be linked to
     */
    public CustomViewPagerOnTabSelectedListener(ViewPager viewPager, Context context) {
        super(viewPager);
        mContext = context;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The super call switches the ViewPager to this tab before the custom view is restyled.
        super.onTabSelected(tab);
        if (tab.getPosition() == 0) {
            Bindings.changeTabCustomViewFont(tab, Bindings.ROBOTO_MEDIUM, 16, "#FFFFFF", R.drawable.unread_chats_counter_selected, mContext);
        } else {
            Bindings.changeTabCustomViewFontColor(tab, Bindings.ROBOTO_MEDIUM, "#FFFFFF");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
        if (tab.getPosition() == 0) {
            Bindings.changeTabCustomViewFont(tab, Bindings.ROBOTO_MEDIUM, 16, "#CCFFFFFF", R.drawable.unread_chats_counter_unselected, mContext);
        } else {
            Bindings.changeTabCustomViewFontColor(tab, Bindings.ROBOTO_MEDIUM, "#CCFFFFFF");
        }
    }
}
