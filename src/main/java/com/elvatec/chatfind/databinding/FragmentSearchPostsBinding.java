/*
 * Binds the search-posts fragment layout to typed view fields, so callers reach its list, refresh
 * control, progress bar, location error panel, empty-state views and buttons without looking them
 * up. The static factories either inflate the layout or take an existing view. The constructor
 * maps the tagged and id'd views into a fifteen-slot array and casts each slot to its field. The
 * dirty-flag methods keep the usual rebind cycle going, but no variables exist, so executeBindings
 * only clears the flag.
 */
package com.elvatec.chatfind.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class FragmentSearchPostsBinding extends ViewDataBinding {
    @SuppressWarnings("unused")
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; for example R.id.posts_list goes to
        // slot 3, which the constructor casts to a RecyclerView. Slots 0 and 1 are absent because
        // those views are found by their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swiperefresh, 2);
        sViewsWithIds.put(R.id.posts_list, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
        sViewsWithIds.put(R.id.gps_error_message_container, 5);
        sViewsWithIds.put(R.id.gps_error_message_heading, 6);
        sViewsWithIds.put(R.id.gps_error_message_body, 7);
        sViewsWithIds.put(R.id.btn_gps_settings, 8);
        sViewsWithIds.put(R.id.no_posts_found, 9);
        sViewsWithIds.put(R.id.no_followers, 10);
        sViewsWithIds.put(R.id.swipe_container, 11);
        sViewsWithIds.put(R.id.post_container, 12);
        sViewsWithIds.put(R.id.ic_hand_post, 13);
        sViewsWithIds.put(R.id.add_business, 14);
    }
    // views
    @NonNull
    public final Button addBusiness;
    @NonNull
    public final Button btnGpsSettings;
    @NonNull
    public final TextView gpsErrorMessageBody;
    @NonNull
    public final LinearLayout gpsErrorMessageContainer;
    @NonNull
    public final TextView gpsErrorMessageHeading;
    @NonNull
    public final ImageView icHandPost;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final LinearLayout noFollowers;
    @NonNull
    public final TextView noPostsFound;
    @NonNull
    public final FrameLayout nolocationpopup;
    @NonNull
    public final LinearLayout postContainer;
    @NonNull
    public final RecyclerView postsList;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final LinearLayout swipeContainer;
    @NonNull
    public final SwipeRefreshLayout swiperefresh;

    /**
     * Starts at -1L so every bit reads as dirty until the constructor's invalidateAll narrows it
     * to the single flag 0x1L; zero means nothing awaits binding.
     */
    private long mDirtyFlags = -1L;
    public FragmentSearchPostsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 15 sizes the array for slots 0 through 14, matching the highest index assigned in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.addBusiness = (Button) bindings[14];
        this.btnGpsSettings = (Button) bindings[8];
        this.gpsErrorMessageBody = (TextView) bindings[7];
        this.gpsErrorMessageContainer = (LinearLayout) bindings[5];
        this.gpsErrorMessageHeading = (TextView) bindings[6];
        this.icHandPost = (ImageView) bindings[13];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Slots 0 and 1 were located by their binding tags, so those tags are cleared once the
        // views are held in fields.
        this.mboundView0.setTag(null);
        this.noFollowers = (LinearLayout) bindings[10];
        this.noPostsFound = (TextView) bindings[9];
        this.nolocationpopup = (FrameLayout) bindings[1];
        this.nolocationpopup.setTag(null);
        this.postContainer = (LinearLayout) bindings[12];
        this.postsList = (RecyclerView) bindings[3];
        this.progressBar = (ProgressBar) bindings[4];
        this.swipeContainer = (LinearLayout) bindings[11];
        this.swiperefresh = (SwipeRefreshLayout) bindings[2];
        // Stores this binding on the root view so it can later be fetched back from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static FragmentSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentSearchPostsBinding)DataBindingUtil.<FragmentSearchPostsBinding>inflate(inflater, com.elvatec.chatfind.R.layout.fragment_search_posts, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSearchPostsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.elvatec.chatfind.R.layout.fragment_search_posts, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentSearchPostsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSearchPostsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_search_posts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSearchPostsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
