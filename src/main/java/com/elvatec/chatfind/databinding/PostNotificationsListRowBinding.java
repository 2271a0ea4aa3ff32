/*
 * Binds one row of the post notifications list to typed fields for its two images and its message
 * text. The factories inflate the row or accept an already inflated view. The constructor maps the
 * four tagged or id'd views into an array by slot and casts each one. The dirty-flag methods
 * follow the usual rebind cycle, which here only clears the flag because the row declares no
 * variables.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class PostNotificationsListRowBinding extends ViewDataBinding {
    @SuppressWarnings("unused")
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids map to slots 1 to 3; for example R.id.notification_message goes to slot 2, which is
        // cast to the TextView field. Slot 0, the root row, is found by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 1);
        sViewsWithIds.put(R.id.notification_message, 2);
        sViewsWithIds.put(R.id.eventImageView, 3);
    }
    // views
    @NonNull
    public final ImageView eventImageView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView notificationMessage;

    /**
     * -1L marks everything dirty until invalidateAll in the constructor sets the single flag.
     */
    private long mDirtyFlags = -1L;
    public PostNotificationsListRowBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.eventImageView = (ImageView) bindings[3];
        this.imageView = (ImageView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root was found by its binding tag, which is cleared now that the field holds the
        // view.
        this.mboundView0.setTag(null);
        this.notificationMessage = (TextView) bindings[2];
        setRootTag(root);
        // Schedules the first rebind, so pending bindings report true until it runs.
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
    public static PostNotificationsListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PostNotificationsListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (PostNotificationsListRowBinding)DataBindingUtil.<PostNotificationsListRowBinding>inflate(inflater, com.elvatec.chatfind.R.layout.post_notifications_list_row, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PostNotificationsListRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PostNotificationsListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and routes through bind, so the row's tag is checked.
        return bind(inflater.inflate(com.elvatec.chatfind.R.layout.post_notifications_list_row, null, false), bindingComponent);
    }
    @NonNull
    public static PostNotificationsListRowBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PostNotificationsListRowBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/post_notifications_list_row_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PostNotificationsListRowBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
