/*
 * Shows PayPal's approval page for one invoice and watches each URL the web view loads.
 * handleReturn spots PayPal's return (a PayerID parameter) or a cancel and closes the screen. On a
 * return it also starts confirmPaid, which asks the payments host about the invoice and queues
 * SendInvoicePaidJob only for a paid answer that has a payment and a known payee. The invoice id
 * comes from the launching intent and is kept in a field for these callbacks. Back navigation
 * steps through the page history before leaving the screen.
 */
package com.elvatec.chatfind.ui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.payments.SendInvoicePaidJob;
import com.google.gson.Gson;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens the PayPal approval page of an invoice ("approval_url") in a web view. When PayPal sends
 * the payer back (the return address carries the PayerID) or the payer cancels, the screen closes
 * and the chat it was opened over shows the invoice again. PayPal's return is no proof of payment:
 * the payments host is asked, and only an invoice it reports paid is sent to the payee as paid
 * (SendInvoicePaidJob, which also marks it paid here).
 */
public class PayPalWebViewActivity extends AppCompatActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Read from the "invoiceid" extra. When it is null, a return still closes the screen, but
     * nothing is confirmed.
     */
    private String mInvoiceId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        toolbar.setTitle("PayPal");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow goes through onBackPressed, so it also steps back within the page
                // history first.
                onBackPressed();
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading a return URL; any other URL gets
                // the default handling.
                return handleReturn(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A server-side redirect to the return address may arrive here without passing
                // through shouldOverrideUrlLoading.
                if (!isFinishing() && handleReturn(url)) {
                    // Reached only the first time: once handleReturn has called finish,
                    // isFinishing is true, so a URL seen by both callbacks confirms the payment
                    // once.
                    view.stopLoading();
                    return;
                }
                // The spinner shows only for pages that stay, and onPageFinished hides it again.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        mInvoiceId = getIntent().getStringExtra("invoiceid");
        String approvalUrl = getIntent().getStringExtra("approval_url");
        // Without an approval URL there is nothing to show, so the screen closes at once.
        if (approvalUrl == null) {
            finish();
            return;
        }
        mWebView.loadUrl(approvalUrl);
    }

    /**
     * True when the url is PayPal's return to the merchant, approved or cancelled; the page is then
     * not loaded and the screen closes.
     */
    private boolean handleReturn(String url) {
        // PayerID is tested first, so a URL holding both "PayerID=" and "cancel" counts as
        // approved; "cancel" matches anywhere in the URL.
        if (url.contains("PayerID=")) {
            // This toast appears before the payments host has answered; it reflects PayPal's
            // return only.
            Toast.makeText(this, "Payment approved for invoice " + (mInvoiceId == null ? "" : mInvoiceId), Toast.LENGTH_LONG).show();
            if (mInvoiceId != null) {
                confirmPaid(mInvoiceId);
            }
            // Only approval sets RESULT_OK; a cancel finishes with the default result,
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (url.contains("cancel")) {
            Toast.makeText(this, "Payment cancelled", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        return false;
    }

    private void confirmPaid(final String invoiceId) {
        // The call is asynchronous and may answer after this screen has closed, so the callback
        // uses the application context and the static payeeOf instead of the activity.
        PaymentsClient.getInstance().create(PaymentsService.class).searchinvoice(invoiceId).enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {
                PaymentsInvoiceBaseResponse body = response.body();
                // A failed call, an empty body or a status other than "ok" (in any letter case)
                // ends here without a retry.
                if (!response.isSuccessful() || body == null || !"ok".equalsIgnoreCase(body.getStatus())) {
                    return;
                }
                String isPaid = body.getData().getIsPaid();
                PaymentsResponsePay payment = body.getData().getPayment();
                String payee = payeeOf(invoiceId);
                // "1", "paid" and "true" mark the invoice paid, the last two in any case; for
                // example "PAID" qualifies, while "0" or null does not.
                if (payment != null && payee != null && ("1".equals(isPaid) || "paid".equalsIgnoreCase(isPaid) || "true".equalsIgnoreCase(isPaid))) {
                    // The payment is sent as JSON under a new stanza id; the timestamp is the
                    // current time divided by Utils.SECOND_IN_MILLIS using long division, which
                    // drops the remainder.
                    ChatFindApplication.getJobManager().get().addJobInBackground(new SendInvoicePaidJob(new Gson().toJson(payment),
                            invoiceId, ChatFindApplication.getContext(), payee, StanzaIdUtil.newStanzaId(),
                            String.valueOf(System.currentTimeMillis() / Utils.SECOND_IN_MILLIS)));
                }
            }

            @Override
            public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable t) {
                // Only printed; the invoice is not sent as paid, and nothing retries the check.
                t.printStackTrace();
            }
        });
    }

    /** The member of the chat that holds the invoice. */
    private static String payeeOf(String invoiceId) {
        Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                new String[]{"chatmessages_username"}, "chatmessages_invoiceid= ?", new String[]{invoiceId}, null);
        // Takes the first matching row's chatmessages_username; a null cursor or no row gives
        // null, and no job is queued.
        String payee = c != null && c.moveToFirst() ? c.getString(0) : null;
        if (c != null) {
            c.close();
        }
        return payee;
    }

    @Override
    public void onBackPressed() {
        // Steps back within the PayPal pages before the screen itself is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
