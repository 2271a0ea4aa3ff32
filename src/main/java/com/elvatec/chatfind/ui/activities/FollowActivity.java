/*
 * Shows a list of follow records handed over in the starting intent, either the followers of an
 * account or the accounts being followed, and opens a profile screen when a row is tapped.
 * onCreate reads the list and a mode flag from the extras, sorts the list newest first, sets the
 * toolbar title and back navigation, and gives the list to a FollowAdapter in a vertical
 * RecyclerView. In following mode it also reads a location from the intent, which goes to the
 * adapter and later to the workplace profile screen.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.FollowAdapter;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.posts.AccountType;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FollowActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener{

	private RecyclerView mRecyclerView;
	private FollowAdapter followAdapter;
	/**
	 * Set from the intent only when not listing followers, and defaults to 0 when the extra is
	 * absent.
	 */
	private double latitude;
	private double longitude;
	private boolean isFollowersList = false;
	/**
	 * Held as AbstractFlexibleItem but cast to Follow when sorting, so every element from the
	 * intent is expected to be a Follow.
	 */
	private List<AbstractFlexibleItem>follow = null;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);

		if(getIntent().getExtras() != null) {
			follow = (List<AbstractFlexibleItem>) getIntent().getExtras().getSerializable("WORKPLACE_FOLLOWERS_LIST");
			isFollowersList = getIntent().getBooleanExtra("WORKPLACE_FOLLOWERS", false);
			if(follow != null && follow.size() > 0) {
				// The comparator returns 1 when lhs is older, so larger timestamps come first:
				// timestamps 100, 300, 200 end up as 300, 200, 100. Equal timestamps compare as 0,
				// and Collections.sort is stable, so ties keep their incoming order.
				Collections.sort(follow, new Comparator<AbstractFlexibleItem>() {
					@Override
					public int compare(AbstractFlexibleItem lhs, AbstractFlexibleItem rhs) {
						Follow c1 = ((Follow) lhs);
						Follow c2 = ((Follow) rhs);
						return (c1.getCreatetimestamp() == c2.getCreatetimestamp()) ? 0 : (c1.getCreatetimestamp() < c2.getCreatetimestamp()) ? 1 : -1;
					}
				});
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		String title = isFollowersList ? "Followers":"Following";

		getSupportActionBar().setTitle(title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.follow_list);
		followAdapter = new FollowAdapter(this);
		mRecyclerView.setAdapter(followAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Only the following list can hold workplaces, which are the only rows that need the
		// location.
		if(!isFollowersList) {
			latitude = getIntent().getDoubleExtra("latitude", 0);
			longitude = getIntent().getDoubleExtra("longitude", 0);
			followAdapter.setCurrentUserLocation(latitude, longitude);
		}
		// The adapter gets its own ArrayList holding the sorted items, and the server list size is
		// the full count from the intent.
		followAdapter.updateDataSet(new ArrayList<>(follow));
		followAdapter.setServerListSize(follow.size());
		followAdapter.setIsFollowersList(isFollowersList);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public boolean onItemClick(int i) {

		if (followAdapter.getItemCount() > 0) {

			AbstractFlexibleItem item = followAdapter.getItem(i);
			Intent mIntent = new Intent();
			Bundle bundle = new Bundle();
			// In followers mode a row describes the follower, so its user id, avatar and name open
			// a personal contact profile.
			if(item instanceof Follow && isFollowersList) {
				Follow follow = (Follow) item;

				bundle.putString("member_user_id", follow.getUserid());
				bundle.putString("member_profile_img", follow.getUseraccountavatar());
				bundle.putString("member_display_name", follow.getUseraccountname());
				bundle.putBoolean("FETCH_CONTACT_PROFILE", true);
				mIntent.putExtras(bundle);
				mIntent.setClass(this, ContactProfileActivity.class);
				// If a ContactProfileActivity is already in this task, the activities above it are
				// closed and it comes back to the top.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else
				if(item instanceof Follow) {
				Follow follow = (Follow) item;
					// In following mode the followed account type decides the target: PERSONAL
					// opens a contact profile by the followed account id, and any other type opens
					// a workplace profile with the stored location and without CLEAR_TOP.
					if(follow.getFollowedaccounttype().equals(AccountType.PERSONAL.name())) {

						bundle.putString("member_user_id", follow.getFollowedaccountid());
						bundle.putString("member_profile_img", follow.getFollowedaccountavatar());
						bundle.putString("member_display_name", follow.getFollowedaccountname());
						bundle.putBoolean("FETCH_CONTACT_PROFILE", true);
						mIntent.putExtras(bundle);
						mIntent.setClass(this, ContactProfileActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					} else {
						bundle.putString("workplace_id", follow.getFollowedaccountid());
						bundle.putString("workplace_profile_img", follow.getFollowedaccountavatar());
						bundle.putString("workplace_display_name", follow.getFollowedaccountname());
						bundle.putDouble("latitude", latitude);
						bundle.putDouble("longitude", longitude);
						bundle.putBoolean("FETCH_WORKPLACE_PROFILE", true);
						mIntent.putExtras(bundle);
						mIntent.setClass(this, WorkPlaceProfileActivity.class);

					}
			}

			startActivity(mIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		}
		// Returning false tells FlexibleAdapter not to mark the tapped row as activated.
		return false;
	}
}
