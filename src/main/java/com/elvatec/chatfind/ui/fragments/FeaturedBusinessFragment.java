/*
 * Loads featured businesses near the device location page by page and shows them in a list grouped
 * under distance headers. onResume checks the location permission, and queryLocation builds the
 * first query from the GPS coordinates. queryFeaturedBusinessApi turns each response into
 * WorkplaceInformation rows appended to pData, starting a new header wherever the distance range
 * changes. The scroll listener requests the next page from mQuery and the last pagination data,
 * and populateList pushes a copy of pData to the adapter. pData, mListIndex, header and the
 * distance fields persist across pages until onResume resets them.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.WorkplacesAdapter;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.api.clients.RestClient;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.services.SearchService;
import com.elvatec.chatfind.helpers.APIHelper;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.MapActivity;
import com.elvatec.chatfind.ui.activities.SearchActivity;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeaturedBusinessFragment extends Fragment implements FlexibleAdapter.OnItemClickListener
{
	private SearchService mFeaturedWorkplaces;
	private WorkplacesAdapter mWorkplacesAdapter;
	private GPSService mGPSService;
	private RecyclerView mRecyclerView;
	private ProgressBar mProgressBar;
	private View mGpsErrorMessageContainer;
	/**
	 * Holds the rows from every loaded page; it is cleared only in onResume.
	 */
	private ArrayList<AbstractFlexibleItem> pData = new ArrayList<>();
	/**
	 * Header of the current distance group; each following row reuses it until the distance range
	 * changes.
	 */
	private HeaderItem header = null;
	/**
	 * Distances of the previous and current row, compared to decide where a new header starts.
	 */
	private int prevDistance = -9999, currentDistance = -9999;
	private APIHelper.PaginationData mPagination;
	/**
	 * Counts the rows added to pData and is reset together with it, so it equals pData.size() and
	 * mListIndex - 1 is the last row.
	 */
	private int mListIndex = 0;
	/**
	 * First-page query; each later page copies its location and featured values.
	 */
	private HashMap<String, String> mQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_featured_business, container, false);

		mFeaturedWorkplaces = RestClient.getInstance().create(SearchService.class);
		mGPSService = new GPSService(getActivity());
		mGpsErrorMessageContainer = rootView.findViewById(R.id.gps_error_message_container);

		View gpsButton = rootView.findViewById(R.id.btn_gps_settings);
		gpsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the settings screen in a new, cleared task; a toast is shown instead when
				// no activity can handle location settings.
				gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (gpsIntent.resolveActivity(getActivity().getPackageManager()) != null)
					startActivity(gpsIntent);
				else
					Toast.makeText(getActivity(), R.string.warning_turn_on_location, Toast.LENGTH_SHORT).show();
			}
		});

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.workplaces_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mWorkplacesAdapter = new WorkplacesAdapter(this);
		mRecyclerView.setAdapter(mWorkplacesAdapter);
		mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager)
		{
			@Override
			public void onLoadMore(int page)
			{
				// Stops when the last loaded page is the final one or the server reported no
				// pages; for example, page 2 of 5 requests page 3. Relies on mPagination being set
				// by an earlier successful response.
				if (mPagination.page == mPagination.total || mPagination.total == 0) return;

				Map<String, String> queryMap = new HashMap<>();
				queryMap.put("geoLocation", mQuery.get("geoLocation"));
				queryMap.put("page", String.valueOf(mPagination.page + 1));
				queryMap.put("featured", mQuery.get("featured"));
				queryFeaturedBusinessApi(queryMap);
			}
		});
		mRecyclerView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Down and up ask the parent not to intercept touches, and any other action, such
				// as a move, lets it intercept again; returning false leaves the event to the
				// RecyclerView.
				switch (motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						view.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					default:
						view.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		// Enables onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Acts only when location is not available: it empties the rows and the index, then
		// re-checks permission. A resume with location already available keeps the current list.
		if (!mGPSService.isLocationAvailable)
		{
			pData.clear();
			mListIndex = 0;
			checkLocationPermissionGranted();
		}
	}

	private void checkLocationPermissionGranted()
	{
		// Without fine location permission, the GPS error panel replaces the list and nothing is
		// queried.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			queryLocation();
		else
		{
			mGpsErrorMessageContainer.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Asks the activity to rebuild its options menu and releases the GPS service.
		getActivity().supportInvalidateOptionsMenu();
		mGPSService.closeGPS();
	}

	public void queryLocation()
	{
		// A null location shows the error panel; it stays visible only if location is also
		// unavailable, because the next branch hides it.
		if (mGPSService.getLocation() == null) mGpsErrorMessageContainer.setVisibility(View.VISIBLE);
		if (mGPSService.isLocationAvailable)
		{
			mGpsErrorMessageContainer.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			double lat = mGPSService.getLatitude();
			double lng = mGPSService.getLongitude();
			mQuery = new HashMap<>();
			// Coordinates are joined with a semicolon; for example, 51.5 and -0.12 give
			// "51.5;-0.12".
			mQuery.put("geoLocation", lat + ";" + lng);
			mQuery.put("page", "1");
			mQuery.put("featured", "true");
			queryFeaturedBusinessApi(mQuery);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_businesses_fragment, menu);

		MenuItem all = menu.findItem(R.id.action_search_all);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(all);
		// Tapping the search icon collapses it again and opens the search screen instead of
		// searching in place.
		searchView.setOnSearchClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchView.setIconified(true);
				Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
				startActivity(searchIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != R.id.action_view_map)
			return super.onOptionsItemSelected(item);

		Intent mapIntent = new Intent(getActivity(), MapActivity.class);
		// Coordinates are passed only when a location exists; otherwise the map opens with no
		// extras.
		if (mGPSService.getLocation() != null)
		{
			mapIntent.putExtra("latitude", mGPSService.getLatitude());
			mapIntent.putExtra("longitude", mGPSService.getLongitude());
		}
		startActivity(mapIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		return true;
	}

	private void queryFeaturedBusinessApi(Map<String, String> query)
	{
		mFeaturedWorkplaces.searchWorkplaces(query, new Callback<List<Workplace>>()
		{
			@Override
			public void success(List<Workplace> workplace, Response response)
			{
				// Read from the response before the rows are built, so onLoadMore and populateList
				// see this page's totals.
				mPagination = APIHelper.getPaginationData(response);
				// Skips workplaces with no name or coordinates; the rest have their coordinate
				// strings parsed and their distance computed from the device position.
				for (int i = 0; i < workplace.size(); i++)
					if (workplace.get(i).getName() != null && workplace.get(i).getLatitude() != null && workplace.get(i).getLongitude() != null)
					{
						WorkplaceInformation wp = new WorkplaceInformation();
						wp.setProfileImage((workplace.get(i).getProfile_img() == null) ? Constants.placeholder_biz_img : workplace.get(i).getProfile_img());
						wp.setWorkplace_name(workplace.get(i).getName());
						wp.setWorkplace_id(workplace.get(i).get_id());
						wp.setCategory(workplace.get(i).getCategory());
						wp.setWorkplace_number(workplace.get(i).getNumber());
						ArrayList<String> employeesProfileImg = workplace.get(i).getEmployees() == null ? new ArrayList<String>(0) : workplace.get(i).getEmployees();
						// Employee images are flattened into one bracketed, comma-separated
						// string, such as "[a, b]", or "[]" when there are none.
						wp.setEmployees(Arrays.toString(employeesProfileImg.toArray()));
						wp.setWorkplace_direction(Utils.formatDistance(Utils.calculateDistanceMetresOrMiles(mGPSService.getLatitude(), mGPSService.getLongitude(), workplace.get(i).getLatitude(), workplace.get(i).getLongitude())));
						wp.setWorkplace_tags(workplace.get(i).getTags());
						wp.setEndorsedCount(workplace.get(i).getEndorsedCount());
						wp.setWorkplace_lat(Double.parseDouble(workplace.get(i).getLatitude()));
						wp.setWorkplace_lng(Double.parseDouble(workplace.get(i).getLongitude()));
						// Distance truncated to an int for grouping; the same distance is
						// formatted above for display.
						wp.setDistance((int) (Utils.calculateDistanceMetresOrMiles(mGPSService.getLatitude(), mGPSService.getLongitude(), workplace.get(i).getLatitude(), workplace.get(i).getLongitude())));
						currentDistance = wp.getDistance();

						// The first row always starts a header. Each later row compares its
						// distance with the previous row's and starts a new header only when
						// Utils.similarDistanceRange returns false.
						if (pData.size() == 0)
							header = newHeader(mListIndex);
						else
						{
							prevDistance = ((WorkplaceInformation) pData.get(mListIndex - 1)).getDistance();
							if (!(Utils.similarDistanceRange(prevDistance, currentDistance)))
								header = newHeader(mListIndex);
						}

						// Rows in the same range share one header object.
						wp.setHeader(header);
						pData.add(wp);

						mListIndex++;
					}

				// Runs even when no row passed the filter, which still hides the progress bar.
				populateList(pData);
			}

			@Override
			public void failure(RetrofitError error)
			{
				// On failure the GPS is closed if a location was obtained, and the list is left
				// unchanged.
				if (mGPSService.getLocation() != null)
					mGPSService.closeGPS();
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	private void populateList(List<AbstractFlexibleItem> wpList)
	{
		try
		{
			mProgressBar.setVisibility(View.GONE);

			// Empty input hides the list but leaves the error panel in its current state.
			if (wpList.size() == 0)
				mRecyclerView.setVisibility(View.GONE);
			else
			{
				mGpsErrorMessageContainer.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				// Gives the adapter a new list holding pData's items, so later appends to pData
				// don't reach the adapter until the next update. The server's total item count is
				// passed along with it.
				mWorkplacesAdapter.updateDataSet(new ArrayList<>(pData));
				mWorkplacesAdapter.setServerListSize(mPagination.totalDataSize);
			}
		} catch (IllegalStateException ex)
		{
			// ignored
		}
	}

	@Override
	public boolean onItemClick(int i)
	{
		// Header rows are ignored. A workplace row is sent as a Parcelable with
		// FETCH_WORKPLACE_PROFILE set to false.
		if (mWorkplacesAdapter.getItemCount() > 0)
		{
			AbstractFlexibleItem item = mWorkplacesAdapter.getItem(i);
			if (!(item instanceof IHeader))
			{
				Intent wpProfileFragmentIntent = new Intent(getActivity(), WorkPlaceProfileActivity.class);
				wpProfileFragmentIntent.putExtra("workplaceDetails", (Parcelable) item);

				wpProfileFragmentIntent.putExtra("FETCH_WORKPLACE_PROFILE", false);

				getActivity().startActivity(wpProfileFragmentIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}

		// Returns false for every click.
		return false;
	}

	/**
	 * The header id is the row index as text, such as "4", and its title comes from
	 * currentDistance, so currentDistance must already hold the row's distance when this is
	 * called.
	 */
	public HeaderItem newHeader(int ListItemIndex)
	{
		int i = ListItemIndex;
		HeaderItem headerItem = new HeaderItem(i + "");

		headerItem.setTitle(Utils.setHeading(currentDistance));

		return headerItem;
	}
}
