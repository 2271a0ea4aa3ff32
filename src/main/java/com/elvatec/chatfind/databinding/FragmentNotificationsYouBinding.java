/*
 * Gives typed access to the fragment_notifications_you layout: a root FrameLayout, the
 * RecyclerView notification_you_list and the TextView no_notifications_found. Each static inflate
 * or bind overload ends in bind(view, component), which checks the root's tag before the
 * constructor maps the views into a three-slot array. No variables or expressions are declared, so
 * setVariable keeps nothing and executeBindings only clears the flags. mDirtyFlags is guarded by
 * the object's lock, and any nonzero value means a rebind is pending.
 */
package com.elvatec.chatfind.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class FragmentNotificationsYouBinding extends ViewDataBinding {
    @SuppressWarnings("unused")
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the 3-entry bindings array; slot 0 is the root, found by its
        // "layout/fragment_notifications_you_0" tag.
        sViewsWithIds = new SparseIntArray();
        // The order of the slot numbers has no meaning of its own, but they must match the indexes
        // the constructor reads, 1 for the list and 2 for the text.
        sViewsWithIds.put(R.id.notification_you_list, 1);
        sViewsWithIds.put(R.id.no_notifications_found, 2);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextView noNotificationsFound;
    @NonNull
    public final RecyclerView notificationYouList;

    /**
     * Begins with every bit set, so a pass is pending at once; invalidateAll in the constructor
     * reduces it to 0x1.
     */
    private long mDirtyFlags = -1L;
    public FragmentNotificationsYouBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills slot 0 with the tagged root and slots 1 and 2 with the views found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the layout tag from the root once the root has been found, before setRootTag ties
        // it to this binding.
        this.mboundView0.setTag(null);
        this.noNotificationsFound = (TextView) bindings[2];
        this.notificationYouList = (RecyclerView) bindings[1];
        setRootTag(root);
        // Schedules a first pass by setting the one dirty flag and requesting a rebind.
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
        // Returns true for every id, while storing nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read and the reset happen together under the lock, so a later invalidateAll is
            // not lost; since neither the list nor the text takes a bound value, the pass ends
            // here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field exists, so a field change never leads to a rebind.
        return false;
    }

    @NonNull
    public static FragmentNotificationsYouBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentNotificationsYouBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates fragment_notifications_you, attaching it to root only when
        // attachToRoot is true, and builds this binding for it.
        return (FragmentNotificationsYouBinding)DataBindingUtil.<FragmentNotificationsYouBinding>inflate(inflater, com.elvatec.chatfind.R.layout.fragment_notifications_you, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentNotificationsYouBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentNotificationsYouBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is passed, so the root FrameLayout gets no layout params from a container.
        return bind(inflater.inflate(com.elvatec.chatfind.R.layout.fragment_notifications_you, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentNotificationsYouBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentNotificationsYouBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws for a view that is not this layout's root, including a root already bound, whose
        // tag the constructor has cleared.
        if (!"layout/fragment_notifications_you_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNotificationsYouBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
