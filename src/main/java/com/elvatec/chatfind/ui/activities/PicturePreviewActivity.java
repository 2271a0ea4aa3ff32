package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.SelectedPhoto;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the photo picked in the album picker or taken with the camera, with Send and Cancel. The
 * choice goes to the delegate (the chat screen) as a SelectedPhoto: action result 1 to send, 0 when
 * cancelled, with the photo path and the ordinal of its source.
 */
public class PicturePreviewActivity extends AppCompatActivity {

    public static final String EXTRA_PHOTO_PATH = "photoPath";
    public static final String EXTRA_PICTURE_SOURCE = "pictureSource";

    public enum PICTURE_SOURCE {
        GALLERY,
        CAMERA
    }

    public interface PicturePreviewActivityDelegate {
        void selectedPhoto(SelectedPhoto selectedPhoto);
    }

    /**
     * Set by the chat screen while it exists and cleared when it is destroyed.
     */
    private static PicturePreviewActivityDelegate sDelegate;

    public static void setDelegate(PicturePreviewActivityDelegate delegate) {
        sDelegate = delegate;
    }

    private String mPhotoPath;
    private int mPictureSource;
    /**
     * Makes sure the delegate hears about this photo only once, whichever way the screen closes.
     */
    private boolean mResultSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        mPhotoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        mPictureSource = getIntent().getIntExtra(EXTRA_PICTURE_SOURCE, PICTURE_SOURCE.GALLERY.ordinal());

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String sendTo = getIntent().getStringExtra("sendTo");
        getSupportActionBar().setTitle(sendTo != null ? "Send to " + sendTo : "Send photo");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView preview = (ImageView) findViewById(R.id.preview_image);
        if (mPhotoPath != null) {
            Picasso.with(this).load(new File(mPhotoPath)).fit().centerInside().into(preview);
        }

        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(1);
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        sendResult(0);
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void sendResult(int actionResult) {
        if (!mResultSent && sDelegate != null && mPhotoPath != null) {
            mResultSent = true;
            sDelegate.selectedPhoto(new SelectedPhoto(mPhotoPath, actionResult, mPictureSource));
        }
    }
}
