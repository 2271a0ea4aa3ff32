/*
 * Builds data-binding objects for five app layouts and maps between their layout ids, their
 * root-view tag strings and bindable-property names. getDataBinder takes an inflated root view and
 * a layout id, checks that the view carries the tag "layout/<name>_0" for that layout, and creates
 * the matching binding class. getLayoutId goes the other way, from one of those same tag strings
 * back to its layout id. convertBrIdToString turns a numeric bindable id into its name using a
 * fixed lookup table.
 */
package android.databinding;

import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.databinding.ActivityNotificationsBinding;
import com.elvatec.chatfind.databinding.DialogPostDealBinding;
import com.elvatec.chatfind.databinding.FragmentNotificationsYouBinding;
import com.elvatec.chatfind.databinding.FragmentSearchPostsBinding;
import com.elvatec.chatfind.databinding.PostNotificationsListRowBinding;

class DataBinderMapperImpl extends android.databinding.DataBinderMapper {

    public DataBinderMapperImpl() {
    }

    @Override
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        // Layout ids not listed here fall out of the switch and return null rather than throwing,
        // so a null result means "not one of these layouts".
        switch (layoutId) {
            case R.layout.activity_notifications: {
                // The root tag proves the view was inflated from this layout: a missing tag throws
                // RuntimeException, and any other tag throws IllegalArgumentException that
                // includes the value received.
                final Object tag = view.getTag();
                if (tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
                // Calling equals on the constant keeps a non-String tag from causing a
                // ClassCastException; an Integer tag, for example, just fails the match and
                // reaches the IllegalArgumentException below.
                if ("layout/activity_notifications_0".equals(tag)) {
                    return new ActivityNotificationsBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for activity_notifications is invalid. Received: " + tag);
            }
            case R.layout.dialog_post_deal: {
                final Object tag = view.getTag();
                if (tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
                if ("layout/dialog_post_deal_0".equals(tag)) {
                    return new DialogPostDealBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for dialog_post_deal is invalid. Received: " + tag);
            }
            case R.layout.fragment_notifications_you: {
                final Object tag = view.getTag();
                if (tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
                if ("layout/fragment_notifications_you_0".equals(tag)) {
                    return new FragmentNotificationsYouBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for fragment_notifications_you is invalid. Received: " + tag);
            }
            case R.layout.fragment_search_posts: {
                final Object tag = view.getTag();
                if (tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
                if ("layout/fragment_search_posts_0".equals(tag)) {
                    return new FragmentSearchPostsBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for fragment_search_posts is invalid. Received: " + tag);
            }
            case R.layout.post_notifications_list_row: {
                final Object tag = view.getTag();
                if (tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
                if ("layout/post_notifications_list_row_0".equals(tag)) {
                    return new PostNotificationsListRowBinding(bindingComponent, view);
                }
                throw new java.lang.IllegalArgumentException("The tag for post_notifications_list_row is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] view, int layoutId) {
        // None of these layouts is bound from several root views, so the array overload returns
        // null for every layout id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same result as an unknown tag, so a caller cannot tell those two
        // cases apart.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/post_notifications_list_row_0": {
                return R.layout.post_notifications_list_row;
            }
            case "layout/dialog_post_deal_0": {
                return R.layout.dialog_post_deal;
            }
            case "layout/fragment_notifications_you_0": {
                return R.layout.fragment_notifications_you;
            }
            case "layout/activity_notifications_0": {
                return R.layout.activity_notifications;
            }
            case "layout/fragment_search_posts_0": {
                return R.layout.fragment_search_posts;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // With a single key, id 0 yields "_all"; any negative id or id of 1 or more yields null
        // instead of an ArrayIndexOutOfBoundsException.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * As a nested static class, this table is only initialized the first time convertBrIdToString
     * reads sKeys.
     */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"};
    }
}
