/*
 * Shows a list of endorsements in an EndorsementsFragment under a toolbar title that counts them.
 * The count and an Endorse array come from the intent extras, and the array is forwarded unchanged
 * as the fragment's argument under the same key. Without extras, no title is set and no fragment
 * is added.
 */
package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.ui.fragments.EndorsementsFragment;

//activity to show endorsements anywhere in the application

public class WorkPlacesEndorsementsActivity extends AppCompatActivity {

    private Bundle mBundle;
    private Toolbar mToolbar;
    private Endorse[] mEndorsersList;
    /**
     * Defaults to 0, and getInt also returns 0 when the key is absent.
     */
    private int numberOfEndorsements = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_profile_endorsements);
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });

        //check if this activity has been passed a list of endorsers
        if(getIntent().getExtras() != null){
            mBundle = getIntent().getExtras();
            numberOfEndorsements = mBundle.getInt("numberOfEndorsements");
            // Null when the key is missing; the null is still passed to the fragment.
            mEndorsersList = (Endorse[]) mBundle.getSerializable("endorsersList");

            // The count picks the plural form. For example, 1 gives "1 " plus the singular string,
            // and 5 gives "5 " plus the other form, following the locale's plural rules.
            String title = numberOfEndorsements + " " + getResources().getQuantityString(R.plurals.contact_profile_endorsements,numberOfEndorsements);
            getSupportActionBar().setTitle(title);

            //show fragment with the endorsements
            EndorsementsFragment endorsementsFragment = new EndorsementsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("endorsersList",mEndorsersList);
            endorsementsFragment.setArguments(bundle);
            // Added only on first creation; after re-creation the restored fragment is kept. The tag
            // is the fragment's class name.
            if (savedInstanceState == null) {
                // The transaction is not placed on the back stack, so Back leaves the activity
                // instead of removing the fragment.
                getSupportFragmentManager().beginTransaction().add(R.id.endorsements_list,endorsementsFragment, EndorsementsFragment.class.getCanonicalName()).disallowAddToBackStack().commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation after the default back handling.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}
