/*
 * Takes an email address, sends it to the accounts service's forgot-password endpoint, and on any
 * response fades out the form to show a confirmation view with that address. A blocking progress
 * dialog covers the request. A failed check or a network failure shows a toast and leaves the
 * submit button enabled. The pending call is cancelled and the dialog dismissed when the view is
 * destroyed, and the back button replaces this fragment with the email login screen.
 */
package com.elvatec.chatfind.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.FragmentUtils;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordFragment extends Fragment {
    private EditText mEmail;
    private Button mSubmitButton;
    private ProgressDialog mProgressDialog;
    private AccountsService mAccountService;
    private Button mBackToLoginButton;
    private TextView mSuccessEmail;
    /**
     * Kept so onDestroyView can cancel a request still in flight.
     */
    private Call<LinkedTreeMap> mForgotPasswordCall;
    /**
     * view1 holds the form and view2 the confirmation; they are swapped after a response.
     */
    LinearLayout view1, view2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView signupBackground = view.findViewById(R.id.chatfind_signup_background);
        Picasso.with(getActivity()).load(R.drawable.chatfind_signup_background).into(signupBackground);

        view1 = view.findViewById(R.id.first_view);
        view2 = view.findViewById(R.id.second_view);

        mEmail = (EditText) view.findViewById(R.id.email_addr);
        mSuccessEmail = (TextView) view.findViewById(R.id.reset_success_email);
        mProgressDialog = new ProgressDialog(getContext());
        // The dialog cannot be dismissed by the user while the request runs; only the callbacks or
        // onDestroyView close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_reset_password));
        // Requests go through the client built for the "accounts" endpoint.
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

        mSubmitButton = (Button) view.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEmail.getText().toString();
                // An invalid address shows a toast and sends nothing; the button stays enabled for
                // another try.
                if (!Utils.isValidEmail(email)) {
                    Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_login_email, Toast.LENGTH_SHORT).show();
                    mSubmitButton.setEnabled(true);
                } else {
                    // The button is disabled while the request runs so it cannot be sent twice;
                    // only onFailure enables it again.
                    mSubmitButton.setEnabled(false);
                    if (mProgressDialog != null && !mProgressDialog.isShowing())
                        mProgressDialog.show();

                    HashMap<String, String> params = new HashMap<>();
                    // The address is sent under the key "detail".
                    params.put("detail", email);
                    mForgotPasswordCall = mAccountService.forgotPassword(params);
                    mForgotPasswordCall.enqueue(new Callback<LinkedTreeMap>() {
                        @Override
                        public void onResponse(Call<LinkedTreeMap> call, Response<LinkedTreeMap> response) {
                            mSuccessEmail.setText(email);
                            view1.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mProgressDialog.dismiss();
                                    view1.setVisibility(View.GONE);
                                    view2.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<LinkedTreeMap> call, Throwable t) {
                            // Cancelling in onDestroyView also ends here; returning early keeps
                            // the callback from touching the dialog and button after the view is
                            // gone.
                            if (call.isCanceled()) return;
                            mProgressDialog.dismiss();
                            Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_login_email, Toast.LENGTH_SHORT).show();
                            mSubmitButton.setEnabled(true);
                        }
                    });
                }
            }
        });

        mBackToLoginButton = (Button) view.findViewById(R.id.back_to_login_button);
        mBackToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen replaces this fragment and the change is added to the back
                // stack, so back returns here.
                FragmentUtils.replaceFragmentAndAddToBackStack((AppCompatActivity) getActivity(), R.id.fragment, new EmailLoginFragment(), EmailLoginFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the call stops its callbacks from running against the destroyed view, and a
        // dialog still showing is closed with it.
        if (mForgotPasswordCall != null) mForgotPasswordCall.cancel();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
