/*
 * Makes a set of radio buttons behave as one exclusive choice even when they sit in different
 * parents. Each constructor stores the buttons and attaches the same shared click listener to
 * every one of them. On a click, the listener first unchecks every stored button and then checks
 * the clicked view.
 */
package com.elvatec.chatfind.helpers;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class GRadioGroup {
    List<RadioButton> radios = new ArrayList<>();

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            for(RadioButton view: radios) {
                ViewParent vp = view.getParent();
                // Only exact class matches count, so a parent that subclasses RadioGroup falls
                // through to unchecking the button itself.
                if (vp.getClass().equals(AppCompatRadioButton.class)) {
                    ((AppCompatRadioButton) vp).setChecked(false);
                }else {
                    if (vp.getClass().equals(RadioGroup.class)) {
                        ((RadioGroup) vp).clearCheck();
                    } else {
                        view.setChecked(false);
                    }

                }
            }
            // An exact class match is required here too; a clicked view of any other subclass
            // stays unchecked after the loop.
            if (v.getClass().equals(AppCompatRadioButton.class)){
                ((AppCompatRadioButton)v).setChecked(true);
            } else{
                if (v.getClass().equals(RadioButton.class)) {
                    ((RadioButton) v).setChecked(true);
                }
            }
        }
    };

    public GRadioGroup(List<RadioButton> views) {
        for (RadioButton vw : views) {
            radios.add(vw);
            vw.setOnClickListener(onClick);
        }
    }

    public GRadioGroup(RadioButton... views) {
        for (RadioButton vw : views) {
            radios.add(vw);
            vw.setOnClickListener(onClick);
        }
    }

    public GRadioGroup(View activity, int... ids) {
        for (int id : ids) {
            // A view found under an id that is not a RadioButton makes this cast throw; ids with
            // no matching view are skipped.
            RadioButton vw = (RadioButton) activity.findViewById(id);
            if (vw != null) {
                radios.add(vw);
                vw.setOnClickListener(onClick);
            }
        }
    }
}
