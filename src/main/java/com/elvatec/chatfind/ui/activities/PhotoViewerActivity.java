package com.elvatec.chatfind.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.elvatec.chatfind.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Full-screen view of a chat image from its local file ("imagePath"). The screen that opens it
 * registers itself as host first; the viewer takes its title from the host's toolbar (the chat
 * partner) and returns to it when closed.
 */
public class PhotoViewerActivity extends AppCompatActivity {

    /**
     * Weak, so a host that is gone is not kept alive by this screen.
     */
    private static WeakReference<Activity> sHostActivity = new WeakReference<>(null);

    public static void setHostActivity(Activity hostActivity) {
        sHostActivity = new WeakReference<>(hostActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Activity host = sHostActivity.get();
        if (host instanceof AppCompatActivity && ((AppCompatActivity) host).getSupportActionBar() != null
                && ((AppCompatActivity) host).getSupportActionBar().getTitle() != null) {
            getSupportActionBar().setTitle(((AppCompatActivity) host).getSupportActionBar().getTitle());
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String imagePath = getIntent().getStringExtra("imagePath");
        ImageView photo = (ImageView) findViewById(R.id.photo_image);
        if (imagePath != null) {
            Picasso.with(this).load(new File(imagePath)).fit().centerInside().into(photo);
        }
    }
}
