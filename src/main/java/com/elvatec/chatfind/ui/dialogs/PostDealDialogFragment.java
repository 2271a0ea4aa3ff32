/*
 * Builds the deal dialog from values set before it is shown (the discount list, a saved discount
 * title and an expiry timestamp) and returns the poster's choices to the target fragment.
 * onViewCreated selects the matching discount in the spinner; a saved title that is not in the
 * list is put into the own-discount text field under the own-discount entry. pickDate stores a
 * timestamp at the end of the chosen local day, and showDate displays it. finishDeal sends the
 * spinner text, the formatted date, the raw timestamp, the trimmed voucher and the trimmed own
 * title, then closes.
 */
package com.elvatec.chatfind.ui.dialogs;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.databinding.DialogPostDealBinding;
import com.elvatec.chatfind.helpers.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the poster of a deal pick its discount (or type one), its expiry date and a voucher code,
 * and hands them to the target fragment through PostDealDialogListener.
 */
public class PostDealDialogFragment extends DialogFragment {

    /**
     * Stays empty unless setDealDiscounts is given a non-null list; the list is shared with the
     * caller, not copied.
     */
    private ArrayList<String> dealDiscounts = new ArrayList<>();
    /**
     * 0 means no expiry chosen; formatDate then gives "" and showDate shows the prompt text.
     */
    private long dateTimeStamp = 0L;
    private String discountTitle = "";

    private Spinner discountSpinner;
    private EditText ownDiscountTitle;
    private TextView expiryDate;
    private EditText voucherCode;

    public PostDealDialogFragment() {
    }

    /**
     * The setters must be called before the view is created, since onViewCreated reads these
     * fields only once.
     */
    public void setDealDiscounts(ArrayList<String> dealDiscounts) {
        if (dealDiscounts != null) {
            this.dealDiscounts = dealDiscounts;
        }
    }

    /**
     * Expiry date in milliseconds; 0 means none chosen yet.
     */
    public void setDate(long dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle != null ? discountTitle : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return DialogPostDealBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        discountSpinner = (Spinner) view.findViewById(R.id.discount_spinner);
        ownDiscountTitle = (EditText) view.findViewById(R.id.own_discount_title);
        expiryDate = (TextView) view.findViewById(R.id.expiry_date);
        voucherCode = (EditText) view.findViewById(R.id.voucher_code);

        ArrayAdapter<String> discountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dealDiscounts);
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountSpinner.setAdapter(discountAdapter);
        discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The free-text field shows only while the own-discount entry is selected.
                ownDiscountTitle.setVisibility(isOwnDiscount(dealDiscounts.get(position)) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ownDiscountTitle.setVisibility(View.GONE);
            }
        });

        // A title that is not one of the listed discounts was typed by the poster.
        int selected = dealDiscounts.indexOf(discountTitle);
        // Example: discounts ["10% off", "Own discount"] and a saved title "3 for 2" give indexOf
        // -1. The loop then picks index 1 and fills the field with "3 for 2". With several
        // own-discount entries, the last one wins.
        if (selected < 0 && discountTitle.length() > 0) {
            for (int i = 0; i < dealDiscounts.size(); i++) {
                if (isOwnDiscount(dealDiscounts.get(i))) {
                    selected = i;
                    ownDiscountTitle.setText(discountTitle);
                }
            }
        }
        // With no match and an empty title, no selection is set here.
        if (selected >= 0) {
            discountSpinner.setSelection(selected);
        }
        // Dealt with here as well as in the listener, so the field is right before the spinner
        // reports a selection.
        ownDiscountTitle.setVisibility(selected >= 0 && isOwnDiscount(dealDiscounts.get(selected)) ? View.VISIBLE : View.GONE);

        showDate();
        expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });

        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDeal();
            }
        });
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private boolean isOwnDiscount(String discount) {
        // The own-discount entry is recognised by its text, ignoring case, not by its position.
        return Constants.TYPE_OWN_DISCOUNT.equalsIgnoreCase(discount);
    }

    private void pickDate() {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the saved expiry when there is one, otherwise on today.
        if (dateTimeStamp > 0) {
            calendar.setTimeInMillis(dateTimeStamp);
        }
        DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // The deal lasts until the end of the chosen day.
                chosen.set(year, month, dayOfMonth, 23, 59, 59);
                // Milliseconds are zeroed so a given day always yields the same timestamp: local
                // 23:59:59.000.
                chosen.set(Calendar.MILLISECOND, 0);
                dateTimeStamp = chosen.getTimeInMillis();
                showDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    private String formatDate(long timeStamp) {
        // Formatted in the device's default locale, so the month abbreviation follows the device
        // language.
        return timeStamp > 0 ? new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(timeStamp) : "";
    }

    private void showDate() {
        if (dateTimeStamp > 0) {
            expiryDate.setText(formatDate(dateTimeStamp));
        } else {
            expiryDate.setText(R.string.deal_select_expiry_date);
        }
    }

    private void finishDeal() {
        // With an empty discount list the spinner has no item, and this fixed text is sent
        // instead.
        String selectedDiscount = discountSpinner.getSelectedItem() != null
                ? discountSpinner.getSelectedItem().toString() : "Select a Discount";

        Fragment target = getTargetFragment();
        // The result reaches only a target fragment that implements the listener; otherwise the
        // choices are dropped. The own title is sent even when its field is hidden.
        if (target instanceof PostDealDialogListener) {
            ((PostDealDialogListener) target).onFinishDealFragment(selectedDiscount, formatDate(dateTimeStamp),
                    dateTimeStamp, voucherCode.getText().toString().trim(), ownDiscountTitle.getText().toString().trim());
        }
        // The dialog closes either way, including when no listener received the values.
        dismiss();
    }

    public interface PostDealDialogListener {
        void onFinishDealFragment(String selectedDiscount, String dateFormated, long dateTimeStamp, String voucherCode, String ownDiscountTitle);
    }
}
