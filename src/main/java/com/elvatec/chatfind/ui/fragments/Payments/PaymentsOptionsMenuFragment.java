/*
 * Shows a menu in a chat payment flow with three choices: request money, create an invoice, or
 * cancel. When the view is built, it copies the member, business and conversation extras from the
 * hosting activity's intent into fields. Each action passes those same values, under the same
 * keys, to a new activity and picks the screen with "fragtype". Every choice, the two actions
 * included, finishes the hosting activity.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralDialogFragmentActivity;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;

public class PaymentsOptionsMenuFragment extends DialogFragment {

    /**
     * Holds the host activity's extras. If the intent had none, the fields below stay null and are
     * passed on as null extras.
     */
    private Bundle mBundle;
    /* properties */
    private String mBusinessId;
    private String mBusinessName;
    private String mBusinessProfileImg;
    private String mMemberRecipientId;
    private String mMemberDisplayName;
    private String mMemberProfileImg;
    private String mConversationId;
    private String mMemberPosition;
    private String mMemberCompany;
    private String mIsghost;
    private String mMemberRecipientEmail;
    /**
     * Passed on only when present. The other fields are written even when null.
     */
    private PaymentsMerchantAccount chatUserMerchantAccount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent container, nothing is inflated and the intent is not read, so every field
        // keeps its null default.
        if (container == null) {
            return null;
        }
        // Reads the hosting activity's intent, not fragment arguments, so the extras must be set
        // on the activity that hosts this fragment.
        processIntent(getActivity().getIntent());
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.payments_fragment_options_menu, container, false);
        TextView request_money = (TextView) view.findViewById(R.id.request_money_btn);
        TextView create_Invoice = (TextView) view.findViewById(R.id.create_invoice_btn);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_btn);
        request_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMoney();
            }
        });
        create_Invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createInvoice();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        return view;
    }


    private void processIntent(Intent intent) {
        // These keys are the same ones that both actions write back out, so a screen started from
        // here gets the same context.
        if(intent.getExtras() != null) {
            mBundle = intent.getExtras();
            mMemberRecipientId = mBundle.getString("member_user_id");
            mConversationId = mBundle.getString("conversation_id");
            mMemberProfileImg = mBundle.getString("member_profile_img");
            mMemberDisplayName = mBundle.getString("member_display_name");
            mBusinessProfileImg = mBundle.getString("business_profile_img");
            mBusinessName = mBundle.getString("business_name");
            mBusinessId = mBundle.getString("business_id");
            mMemberCompany = mBundle.getString("member_company");
            mMemberPosition = mBundle.getString("member_position");
            mIsghost = mBundle.getString("isghost");
            mMemberRecipientEmail = mBundle.getString("member_user_email");
            // Read with the untyped get and then cast, so a value of another type under this key
            // throws ClassCastException. A missing key gives null.
            chatUserMerchantAccount = (PaymentsMerchantAccount) mBundle.get("member_merchant_account");
        }
    }

    private void requestMoney() {
        // Unlike invoice creation, this targets the dialog-style general activity. "type" and
        // "fragtype" name the screen to open there.
        Intent intent = new Intent(getActivity(), PaymentsGeneralDialogFragmentActivity.class);
        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype", "payments_request_money");
        intent.putExtra("member_profile_img", mMemberProfileImg);
        intent.putExtra("member_user_id", mMemberRecipientId);
        intent.putExtra("member_display_name", mMemberDisplayName);
        intent.putExtra("member_position", mMemberPosition);
        intent.putExtra("member_company", mMemberCompany);
        intent.putExtra("business_profile_img", mBusinessProfileImg);
        intent.putExtra("business_name", mBusinessName);
        intent.putExtra("business_id", mBusinessId);
        intent.putExtra("conversation_id", mConversationId);
        intent.putExtra("isghost", mIsghost);
        intent.putExtra("member_user_email", mMemberRecipientEmail);
        if (chatUserMerchantAccount != null) intent.putExtra("member_merchant_account", chatUserMerchantAccount);
        // The host is finished before the new activity starts, and both take effect after this
        // click handler returns. The slide animation then replaces the default transition.
        closeDialog();
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void createInvoice() {
        Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype", "payments_invoicecreate");

        // Sends the enum's ordinal, so the receiver has to map the int back using the same
        // constant order. Reordering MESSAGE_TYPE changes the number sent.
        intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.IM.ordinal());
        intent.putExtra("member_profile_img", mMemberProfileImg);
        intent.putExtra("member_user_id", mMemberRecipientId);
        intent.putExtra("member_display_name", mMemberDisplayName);
        intent.putExtra("member_position", mMemberPosition);
        intent.putExtra("member_company", mMemberCompany);
        intent.putExtra("business_profile_img", mBusinessProfileImg);
        intent.putExtra("business_name", mBusinessName);
        intent.putExtra("business_id", mBusinessId);
        intent.putExtra("conversation_id", mConversationId);
        intent.putExtra("isghost", mIsghost);
        intent.putExtra("member_user_email", mMemberRecipientEmail);
        if (chatUserMerchantAccount != null) intent.putExtra("member_merchant_account", chatUserMerchantAccount);

        closeDialog();
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Finishes the whole hosting activity instead of only dismissing the dialog, so cancel and
     * both actions all leave that screen.
     */
    private void closeDialog() {
        getActivity().finish();
    }
}
