/*
 * Shows the newly created workplace's image, name and address, with a button that opens a
 * post-creation fragment for it. The setters may run before or after the view exists. They store
 * values and update whichever views are already bound, and onViewCreated applies whatever was
 * stored earlier. The share button builds a single business Entity from the stored fields when it
 * is clicked. The listener set in onViewCreated also switches the host toolbar to a "New Post"
 * screen whose back arrow leaves for the businesses list.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.Entity;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.FragmentUtils;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.helpers.inappbilling.util.IabHelper;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;
import com.elvatec.chatfind.ui.activities.MyBusinessesActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CreateWorkplaceCongrats extends Fragment {
	private TextView workplacePostButton;
	private CreateWorkplaceActivity mActivity;
	private ImageView workplaceImage;
	private TextView workplaceName;
	private TextView workplaceAddress;
	private String workplaceImageURL;
	private IabHelper iabHelper;
    private String workplaceCategory;

	/**
	 * Empty defaults let onViewCreated skip unset labels with equals(""). A null name or address
	 * stored before the view exists would make those equals calls throw.
	 */
	private String workplaceID = "";
	private String workplaceName_text = "";
	private String workplaceAddress_text = "";
	
	public void setActivity(CreateWorkplaceActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View root = inflater.inflate(R.layout.fragment_create_workplace_congrats, container, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		workplaceImage = (ImageView)view.findViewById(R.id.workplace_image);
		workplaceName = (TextView)view.findViewById(R.id.workplace_name);
		workplaceAddress = (TextView)view.findViewById(R.id.workplace_address);
		workplacePostButton = (TextView)view.findViewById(R.id.workplace_share_button);
		// This listener is replaced if setWorkplaceID is called after the view exists.
		workplacePostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click already runs on the UI thread, so runOnUiThread executes the toolbar
				// change immediately, before the fragment replacement below.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.getSupportActionBar().setTitle("New Post");
						mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Back Arrow
						// Back navigation opens MyBusinessesActivity and finishes the host, so
						// pressing back does not return to the creation steps.
						mActivity.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity, MyBusinessesActivity.class);
								startActivity(intent);
								mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
								mActivity.finish();
							}
						});
					}
				});
                // Fields are read at click time, so details set after view creation are still
                // used. The display category goes through Utils.translateCategoryToKey before
                // being stored on the entity.
                ArrayList<Entity> entityList = new ArrayList<>();
                Entity entity = new Entity();
                entity.setEntityId(workplaceID);
                entity.setEntityName(workplaceName_text);
                entity.setEntityImage(workplaceImageURL);
                entity.setEntityType(Constants.BUSINESS);
                entity.setCategory(Utils.translateCategoryToKey(workplaceCategory));
                entityList.add(entity);
                // iabHelper is null unless setIabHelper was called first.
                CreatePostFragment postFragment = CreatePostFragment.newInstance(entityList, iabHelper, false);
                FragmentUtils.replaceFragment(mActivity, R.id.fragment_container, postFragment);
			}
		});
		
		// if workplaceName_text or workplaceAddress_text exist, show these details
		if (!workplaceName_text.equals("")) {
			workplaceName.setText(workplaceName_text);
		}
		if (!workplaceAddress_text.equals("")) {
			workplaceAddress.setText(workplaceAddress_text);
		}
		// update profile image
		updateProfileImage(workplaceImageURL);
	}
	
	public void setWorkplaceID(final String workplaceID) {

		// A call made before the view exists only stores the ID, which the onViewCreated listener
		// reads later.
		this.workplaceID = workplaceID;
		
		// View already created: rebind the post button
		if (workplacePostButton != null) {
			// This listener replaces the one from onViewCreated, so it skips the toolbar change.
			workplacePostButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    ArrayList<Entity> entityList = new ArrayList<>();
                    Entity entity = new Entity();
                    // Uses the captured parameter, which equals the field at the time of the call;
                    // name, image and category are still read from fields at click time.
                    entity.setEntityId(workplaceID);
                    entity.setEntityName(workplaceName_text);
                    entity.setEntityImage(workplaceImageURL);
                    entity.setEntityType(Constants.BUSINESS);
                    entity.setCategory(Utils.translateCategoryToKey(workplaceCategory));
                    entityList.add(entity);
                    CreatePostFragment postFragment = CreatePostFragment.newInstance(entityList, iabHelper,false);
                    FragmentUtils.replaceFragment(mActivity, R.id.fragment_container, postFragment);
				}
			});
		}
	}
	
	/**
	 * Each view is updated only if onViewCreated has already bound it; otherwise the values wait
	 * in the fields.
	 */
	public void setWorkplaceDetails(String imageUrl, String name, String address, String category) {
		this.workplaceImageURL = imageUrl;
		this.workplaceName_text = name;
		this.workplaceAddress_text = address;
        this.workplaceCategory = category;
		
		// workplace name
		if (workplaceName != null) {
			workplaceName.setText(workplaceName_text);
		}
		
		// workplace address
		if (workplaceAddress != null) {
			workplaceAddress.setText(workplaceAddress_text);
		}
		
		// update profile image
		if (workplaceImage != null) {
			updateProfileImage(imageUrl);
		}
		
	}
	
	private void updateProfileImage(String imageUrl) {
		try {
			// PROFILE image
			Picasso.with(getActivity()).load(imageUrl).transform(new CircleTransform()).into(workplaceImage, new Callback() {
				
				@Override
				public void onSuccess() {
					workplaceImage.setPadding(0, 0, 0, 0);
				}
				
				@Override
				public void onError() {
					
				}
			});
		}
		
		catch (Exception e) {}
	}

    /**
     * The host's billing helper, handed on to the post fragment (boost levels).
     */
    public  void setIabHelper(IabHelper iabHelper) {
        this.iabHelper = iabHelper;
    }
}
