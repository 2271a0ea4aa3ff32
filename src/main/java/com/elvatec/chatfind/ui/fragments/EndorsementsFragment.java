/*
 * Shows a fixed list of endorsers passed in through fragment arguments and opens a contact profile
 * when one is tapped. onCreate copies the array into pData. onViewCreated binds the views and
 * adapter and fills the list once. The click listener reads pData by adapter position, so pData
 * and the adapter must keep entries in the same order. No network call is made here, so the
 * progress bar is shown and then hidden at once.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.EndorsementsAdapter;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EndorsementsFragment extends Fragment
{
	/**
	 * Filled only in onCreate; the click handler indexes it with the adapter position.
	 */
	private List<Endorse> pData = new ArrayList<Endorse>();
	private EndorsementsAdapter mPrePopulateAdapter;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private TextView mNoResultsFound;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The argument is read as an Endorse array; a missing bundle or key leaves the list empty,
		// which later shows the no-results text.
		if (getArguments() != null && getArguments().getSerializable("endorsersList") != null)
			Collections.addAll(pData, (Endorse[]) getArguments().getSerializable("endorsersList"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Reuses the people-search layout, so the view ids looked up in onViewCreated come from
		// that layout.
		final View rootView = inflater.inflate(R.layout.fragment_search_people, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mListView = (ListView) view.findViewById(R.id.people_list);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.VISIBLE);
		mNoResultsFound = (TextView) view.findViewById(R.id.no_results_found);
		mPrePopulateAdapter = new EndorsementsAdapter(getActivity());
		mListView.setAdapter(mPrePopulateAdapter);
		populateList(pData);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Splits on single spaces: "Ann Lee Smith" gives first name "Ann" and last name
				// "Lee", and any later words are dropped.
				String[] arrayName = pData.get(position).getUserAccountName().split(" ");

				Intent profileFragmentIntent = new Intent(getActivity(), ContactProfileActivity.class);

				Bundle args = new Bundle();
				args.putString("member_profile_img", pData.get(position).getUserAccountAvatar());
				args.putString("member_user_id", pData.get(position).getUserid());
				args.putStringArray("tags", pData.get(position).getUserAccountTags());
				args.putString("member_display_name", pData.get(position).getUserAccountName());
				args.putString("member_company", "");
				args.putString("member_position", "");
				args.putString("member_first_name", arrayName[0]);
				// A single-word name has no last name part
				args.putString("member_last_name", arrayName.length > 1 ? arrayName[1] : "");
				args.putString("member_user_email", "");
				args.putString("isghost", "");
				// Company, position, email and the ghost flag are sent empty; this flag asks the
				// profile screen to fetch the contact profile.
				args.putBoolean("FETCH_CONTACT_PROFILE", true);

				profileFragmentIntent.putExtras(args);
				// MainActivity clears the task and is started beneath the profile, so leaving the
				// profile lands on a fresh main screen.
				Intent mainActivity = new Intent(getActivity(), MainActivity.class);
				mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getActivity().startActivities(new Intent[]{mainActivity, profileFragmentIntent});
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	private void populateList(List<Endorse> peopleList)
	{
		mProgressBar.setVisibility(View.GONE);

		// An empty list hides the list view and shows the no-results text instead.
		if (peopleList.size() == 0)
		{
			mListView.setVisibility(View.GONE);
			mNoResultsFound.setVisibility(View.VISIBLE);
		}
		else
		{
			mNoResultsFound.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Hands the same list object to the adapter, along with its size as the server list
			// size.
			mPrePopulateAdapter.setPeopleList(peopleList);
			mPrePopulateAdapter.setServerListSize(peopleList.size());
		}
	}
}
