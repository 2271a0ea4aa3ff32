package com.elvatec.chatfind.ui.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.elvatec.chatfind.helpers.Utils;

/**
 * Base screen that can watch its root layout for the soft keyboard opening and closing. A
 * subclass passes its root view to attachKeyboardListeners and overrides the two hooks.
 */
public class BaseActivity extends AppCompatActivity {

    private ViewGroup mRootLayout;
    private boolean mKeyboardListenersAttached = false;
    private boolean mKeyboardShown = false;

    /**
     * The root shrinks by the keyboard's height when the window resizes for it; a difference of
     * more than 100dp between the window and the root is taken as the keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = mRootLayout.getRootView().getHeight() - mRootLayout.getHeight();

            if (heightDiff > Utils.pxFromDp(BaseActivity.this, 100)) {
                if (!mKeyboardShown) {
                    mKeyboardShown = true;
                    onShowKeyboard(heightDiff);
                }
            } else if (mKeyboardShown) {
                mKeyboardShown = false;
                onHideKeyboard();
            }
        }
    };

    protected void onShowKeyboard(int keyboardHeight) {
        /* override this method in child members */
    }

    protected void onHideKeyboard() {
        /* override this method in child members */
    }

    protected void attachKeyboardListeners(ViewGroup rootView) {
        if (mKeyboardListenersAttached || rootView == null) {
            return;
        }

        mRootLayout = rootView;
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);

        mKeyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mKeyboardListenersAttached) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardLayoutListener);
        }
    }
}
