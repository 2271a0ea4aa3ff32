package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.Entity;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.inappbilling.util.IabHelper;
import com.elvatec.chatfind.ui.fragments.CreatePostFragment;

import java.util.ArrayList;

/**
 * Hosts CreatePostFragment. "EDIT_MODE" 1 creates a post: the fragment gets the accounts the user
 * can post as (the own profile, when posting as a person is enabled, and the stored businesses),
 * or only "AUTO_SELECT_ACCOUNT" when one is given. "EDIT_MODE" 0 edits "postDetails". This screen
 * owns the in-app billing helper used to boost a post and passes activity results on to the
 * fragment and the helper.
 */
public class PostsHostActivity extends AppCompatActivity {

    public static final String EDIT_MODE = "EDIT_MODE";
    public static final String AUTO_SELECT_ACCOUNT = "AUTO_SELECT_ACCOUNT";

    private Toolbar mToolbar;
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_host);

        int editMode = getIntent().getIntExtra(EDIT_MODE, Constants.CREATE_POST);

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(editMode == Constants.EDIT_POST ? "Edit Post" : "New Post");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // No store key ships with the app; the billing helper is the store's stand-in.
        mHelper = new IabHelper(this, null);

        if (savedInstanceState == null) {
            CreatePostFragment fragment;
            Post postToEdit = (Post) getIntent().getSerializableExtra(CreatePostFragment.EDITABLE_POST);
            Entity autoSelectAccount = getIntent().getParcelableExtra(AUTO_SELECT_ACCOUNT);

            if (editMode == Constants.EDIT_POST && postToEdit != null) {
                fragment = CreatePostFragment.newInstance(postToEdit, mHelper);
            } else if (autoSelectAccount != null) {
                ArrayList<Entity> entities = new ArrayList<>();
                entities.add(autoSelectAccount);
                fragment = CreatePostFragment.newInstance(entities, mHelper, false);
            } else {
                fragment = CreatePostFragment.newInstance(getPostingEntities(), mHelper);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * The accounts a post can be made for: the own profile (type 0) and each stored business
     * (type 1).
     */
    private ArrayList<Entity> getPostingEntities() {
        ArrayList<Entity> entities = new ArrayList<>();

        if (getResources().getBoolean(R.bool.post_as_person_enabled)) {
            Cursor profile = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
            if (profile != null) {
                if (profile.moveToFirst()) {
                    Entity me = new Entity();
                    me.setEntityId(profile.getString(profile.getColumnIndexOrThrow("myprofile_contact_id")));
                    me.setEntityName(profile.getString(profile.getColumnIndexOrThrow("myprofile_first_name"))
                            + " " + profile.getString(profile.getColumnIndexOrThrow("myprofile_last_name")));
                    me.setEntityImage(profile.getString(profile.getColumnIndexOrThrow("myprofile_profile_img")));
                    me.setEntityType(Constants.PERSON);
                    entities.add(me);
                }
                profile.close();
            }
        }

        Cursor businesses = getContentResolver().query(ChatFindContentProvider.MYBUSINESSES_CONTENT_URI, null, null, null, "mybusinesses_name");
        if (businesses != null) {
            while (businesses.moveToNext()) {
                Entity business = new Entity();
                business.setEntityId(businesses.getString(businesses.getColumnIndexOrThrow("mybusinesses_business_id")));
                business.setEntityName(businesses.getString(businesses.getColumnIndexOrThrow("mybusinesses_name")));
                business.setEntityImage(businesses.getString(businesses.getColumnIndexOrThrow("mybusinesses_profile_img")));
                business.setEntityType(Constants.BUSINESS);
                // The stored category is already the category key, as the server returns it.
                business.setCategory(businesses.getString(businesses.getColumnIndexOrThrow("mybusinesses_category")));
                entities.add(business);
            }
            businesses.close();
        }
        return entities;
    }

    /**
     * Purchase results (request 10001) go to the billing helper first; everything else, and
     * anything the helper does not claim, goes to the post fragment (photos 5001/5002, crop 203,
     * PayPal link 12302).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
