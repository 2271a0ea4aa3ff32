package com.elvatec.chatfind.bindings;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Styling of the tab titles: font (an asset path, loaded through Calligraphy), size in sp and
 * colour. In a tab's custom view the title is the TextView with id android.R.id.text1 (as in
 * TabLayout's own custom views), or else its first TextView; any other TextView is the unread
 * counter.
 */
public class Bindings {

    public static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";

    /**
     * Styles the title of a tab's custom view and gives its counter the given background.
     */
    public static void changeTabCustomViewFont(TabLayout.Tab tab, String font, int textSizeSp, String color, int counterBackground, Context context) {
        // Tabs without a custom view are left unstyled.
        View customView = tab.getCustomView();
        if (customView == null) return;
        // The title is found first, so the loop can tell it from the counters by identity.
        TextView title = title(customView);
        for (TextView textView : textViews(customView)) {
            CalligraphyUtils.applyFontToTextView(context, textView, font);
            // Every TextView gets the font; only the title gets size and colour, and every other
            // TextView gets the counter background.
            if (textView == title) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                // parseColor throws IllegalArgumentException on a string it cannot read, such as
                // an empty one.
                textView.setTextColor(Color.parseColor(color));
            } else {
                textView.setBackgroundResource(counterBackground);
            }
        }
    }

    /**
     * Sets the font and colour of every text of a tab's custom view.
     */
    public static void changeTabCustomViewFontColor(TabLayout.Tab tab, String font, String color) {
        View customView = tab.getCustomView();
        if (customView == null) return;
        for (TextView textView : textViews(customView)) {
            // Takes the context from the view itself, so no Context parameter is needed.
            CalligraphyUtils.applyFontToTextView(customView.getContext(), textView, font);
            textView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Sets the font and size (sp) of every tab title of the tab layout.
     */
    public static void changeTabsFont(TabLayout tabLayout, String font, int textSizeSp) {
        // Walks the whole layout, so TextViews inside custom views, counters included, get this
        // font and size too.
        for (TextView textView : textViews(tabLayout)) {
            CalligraphyUtils.applyFontToTextView(tabLayout.getContext(), textView, font);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    private static TextView title(View customView) {
        // text1 counts only when it is a TextView; otherwise the first TextView found wins.
        View text1 = customView.findViewById(android.R.id.text1);
        if (text1 instanceof TextView) return (TextView) text1;
        List<TextView> all = textViews(customView);
        // Null only when the view holds no TextView, and then the styling loop has nothing to
        // visit either.
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<TextView> textViews(View view) {
        List<TextView> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    /**
     * Depth-first in child order, so "first" means topmost in layout order. Buttons and other
     * TextView subclasses are collected too.
     */
    private static void collect(View view, List<TextView> result) {
        if (view instanceof TextView) {
            result.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }
}
