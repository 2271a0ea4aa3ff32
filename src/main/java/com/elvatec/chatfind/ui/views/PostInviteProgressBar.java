/*
 * Builds a horizontal row of equally wide step labels in init, numbered from their position in the
 * names array. A tap on a label passes its 1-based number to the delegate, if one has been set.
 * setStep stores the current step and repaints every label: labels before the step get the reached
 * colour, the rest get the open colour, and only the label for the step itself is marked selected.
 * setDelegate can be called at any time, and taps made before it do nothing.
 */
package com.elvatec.chatfind.ui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.events.PostInviteProgressBarEvent;

/**
 * Three-step indicator of the invite screens (1 Emails, 2 SMS, 3 Other). The current step and the
 * ones before it are filled; tapping a step asks the delegate to move to that screen.
 */
public class PostInviteProgressBar extends LinearLayout {

    /**
     * The order here fixes each label's number and the number of labels; stepViews is sized from
     * it.
     */
    private static final String[] STEP_NAMES = {"Emails", "SMS", "Other"};

    private PostInviteProgressBarEvent delegate;
    private TextView[] stepViews = new TextView[STEP_NAMES.length];
    /**
     * 0 means no step is reached yet.
     */
    private int step = 0;

    public PostInviteProgressBar(Context context) {
        super(context);
        init(context);
    }

    public PostInviteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostInviteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // 6 dp in pixels, used as padding on all sides and as the horizontal margin of each label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        for (int i = 0; i < STEP_NAMES.length; i++) {
            // The listener needs a final copy because i keeps changing in the loop; the copy holds
            // the 1-based number.
            final int stepNumber = i + 1;
            TextView stepView = new TextView(context);
            stepView.setText(stepNumber + " " + STEP_NAMES[i]);
            stepView.setGravity(Gravity.CENTER);
            stepView.setPadding(padding, padding, padding, padding);
            stepView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setDelegate are ignored rather than failing.
                    if (delegate != null) {
                        delegate.moveToScreen(stepNumber);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly among the labels.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(padding, 0, padding, 0);
            addView(stepView, lp);
            stepViews[i] = stepView;
        }
        // Applies the initial colours for step 0, so every label starts open.
        setStep(step);
    }

    public void setDelegate(PostInviteProgressBarEvent delegate) {
        this.delegate = delegate;
    }

    /**
     * Marks steps 1..step as reached; 0 marks none.
     */
    public void setStep(int step) {
        this.step = step;
        int reachedColor = ContextCompat.getColor(getContext(), R.color.post_product_buy_now_button);
        int openColor = ContextCompat.getColor(getContext(), R.color.silver_chalice_1);
        int textColor = ContextCompat.getColor(getContext(), R.color.white);

        for (int i = 0; i < stepViews.length; i++) {
            // Each label gets its own drawable so that setting one label's colour does not change
            // the others.
            GradientDrawable background = new GradientDrawable();
            // A 12 dp corner radius, converted to pixels.
            background.setCornerRadius(getResources().getDisplayMetrics().density * 12);
            // With step 2, indexes 0 and 1 get the reached colour and index 2 gets the open one; a
            // step above 3 fills all labels and 0 or below fills none.
            background.setColor(i < step ? reachedColor : openColor);
            stepViews[i].setBackground(background);
            stepViews[i].setTextColor(textColor);
            // Only index step - 1 is selected, so step 0 selects no label.
            stepViews[i].setSelected(i == step - 1);
        }
    }
}
