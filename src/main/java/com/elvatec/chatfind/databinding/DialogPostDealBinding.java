/*
 * Gives a binding for the dialog_post_deal layout that exposes nothing but its root LinearLayout,
 * kept private. Each inflate or bind overload ends in bind(view, component), which checks the
 * root's tag before the constructor maps a one-slot array. With no variables, expressions or
 * observed fields, the binding only keeps its dirty flag: invalidateAll sets it, executeBindings
 * clears it, and hasPendingBindings reports whether it is set. All three access mDirtyFlags under
 * the object's lock.
 */
package com.elvatec.chatfind.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvatec.chatfind.R;

public class DialogPostDealBinding extends ViewDataBinding {
    @SuppressWarnings("unused")
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // No view of the layout is read through the binding; slot 0 is the root, found by its
    // "layout/dialog_post_deal_0" tag.
    @SuppressWarnings("unused")
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * All bits are set until invalidateAll in the constructor leaves only 0x1, so a pass is
     * pending from the start.
     */
    private long mDirtyFlags = -1L;
    public DialogPostDealBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // With sViewsWithIds null, only the tagged root is mapped, into slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The layout tag is no longer needed once the root is found; setRootTag then links the
        // root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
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
        // Any id is accepted with true, yet the value is dropped.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The swap of flags happens under the lock, so an invalidation arriving while the pass
            // runs stays pending; there is no bound value to apply.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind.
        return false;
    }

    @NonNull
    public static DialogPostDealBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPostDealBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate dialog_post_deal, optionally attached to root, and create
        // the matching binding.
        return (DialogPostDealBinding)DataBindingUtil.<DialogPostDealBinding>inflate(inflater, com.elvatec.chatfind.R.layout.dialog_post_deal, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogPostDealBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPostDealBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, so no container supplies layout params to the root.
        return bind(inflater.inflate(com.elvatec.chatfind.R.layout.dialog_post_deal, null, false), bindingComponent);
    }
    @NonNull
    public static DialogPostDealBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPostDealBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view other than this layout's root; a root already bound has a cleared tag
        // and is rejected too.
        if (!"layout/dialog_post_deal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogPostDealBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
