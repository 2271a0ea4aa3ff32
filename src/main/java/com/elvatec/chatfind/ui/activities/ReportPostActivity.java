package com.elvatec.chatfind.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserReportPayload;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.UserPreferences;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Report form for a post ("REPORTED_POST"): a reason and an optional description. The report is
 * sent through the accounts report service, like a reported user, against the person who posted it
 * (also for a business's post), with the post id in the description.
 */
public class ReportPostActivity extends AppCompatActivity {

    private static final String[] REASONS = {"Spam", "Inappropriate content", "Scam or fraud", "Offensive language", "Other"};

    private Post mReportedPost;
    private RadioGroup mReasons;
    private EditText mDescription;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_post);

        mReportedPost = (Post) getIntent().getSerializableExtra("REPORTED_POST");

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Report post");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        if (mReportedPost == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.post_title)).setText(mReportedPost.getTitle());
        mDescription = (EditText) findViewById(R.id.report_description);
        mReasons = (RadioGroup) findViewById(R.id.report_reasons);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton reason = new RadioButton(this);
            reason.setId(i + 1);
            reason.setText(REASONS[i]);
            mReasons.addView(reason);
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Sending report");

        findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    private void sendReport() {
        int checked = mReasons.getCheckedRadioButtonId();
        if (checked < 1) {
            Toast.makeText(this, "Please choose a reason", Toast.LENGTH_SHORT).show();
            return;
        }

        String description = "Report post " + mReportedPost.getPostId() + ": " + REASONS[checked - 1];
        String details = mDescription.getText().toString().trim();
        if (!TextUtils.isEmpty(details)) {
            description += " - " + details;
        }

        UserReportPayload report = new UserReportPayload();
        report.setCreatetimestamp(new Date().getTime());
        report.setDescription(description);
        report.setReportinguserid(UserPreferences.getInstance().readFromPreferences("user_id", ""));
        report.setReporteduserid(mReportedPost.getPostedByAccountId());

        mProgressDialog.show();
        ApiEndpointClient.getInstance("accounts").create(AccountsService.class).reportUser(report).enqueue(new Callback<LinkedTreeMap>() {
            @Override
            public void onResponse(Call<LinkedTreeMap> call, Response<LinkedTreeMap> response) {
                closeProgressDialog();
                if (response.isSuccessful()) {
                    Toast.makeText(ReportPostActivity.this, "Thank you, the post has been reported", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    Toast.makeText(ReportPostActivity.this, "Could not send the report, try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LinkedTreeMap> call, Throwable t) {
                closeProgressDialog();
                Toast.makeText(ReportPostActivity.this, "Could not send the report, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
