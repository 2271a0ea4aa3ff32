/*
 * Runs the tag-entry step of workplace creation by embedding a child AddTagsFragment and mirroring
 * its tag list. When the child reports it is ready, two suggestion groups are added for the stored
 * category, and tags are then preselected: from the initial workplace on the first ready callback,
 * and from the mirrored tagList on later ones. The host must call setActivity before onViewCreated
 * for the activity to reach the child. setSelectedCategory and setInitialData must run before the
 * child's ready callback, which comes after the asynchronous child transaction commits. getTags
 * and validate read the child's live list rather than the mirror.
 */
package com.elvatec.chatfind.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CreateWorkplaceAddTagsFragment extends Fragment {

    /**
     * Only forwarded to the child if set before onViewCreated; later calls reach this field alone.
     */
    private CreateWorkplaceActivity mActivity;
    private AddTagsFragment tagsFragment;
    /**
     * Mirror of the child's tags, replaced with a fresh copy on every change callback so it
     * survives the child being rebuilt.
     */
    private List<String> tagList = new LinkedList<>();
    /**
     * Decides which source seeds the child: initialData while true, tagList afterwards, so edits
     * are not overwritten by the original workplace tags.
     */
    private boolean firstTime = true;
    private String selectedCategory;
    /**
     * Read only inside the ready callback while firstTime is still true.
     */
    private Workplace initialData;

    public void setActivity(CreateWorkplaceActivity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_create_workplace_add_tags, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // single tap gesture
        Utils.onSingleTap((ScrollView) view.findViewById(R.id.cw_tags_sv), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Hide the keyboard and consume the tap
                Utils.hideKeyboard(getActivity());
                return true;
            }
        });

        // A new child is created on each view creation, so its contents come only from the
        // preselection in the ready callback.
        tagsFragment = new AddTagsFragment();
        if (mActivity != null) tagsFragment.setActivity(mActivity);
        tagsFragment.enableOptionsMenu(false);
        tagsFragment.setCallback(new AddTagsFragment.AddTagsCallback() {
            @Override
            public void onFragmentReady() {

                // Each branch compares against a localized string resource without regard to case.
                // A null or unmatched selectedCategory adds no suggestion groups, but the
                // preselection below still runs.
                if (getString(R.string.tab_category_retail).equalsIgnoreCase(selectedCategory)) {
                    // retail
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "clothing shop", "sportswear", "sports equipment", "ladies fashion", "men’s wear", "kids clothing");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "dresses", "swimming costumes", "tennis racquets", "extra large outfits", "credit cards", "American Express");
                }

                else if (getString(R.string.tab_search_health_beauty).equalsIgnoreCase(selectedCategory)) {
                    // Health & Beauty
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "hairdresser", "beauty salon", "spa", "nails", "wash and dry", "hair boutique");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "wigs", "hair extensions", "head massages", "approved Revlon product supplier", "credit cards");
                }

                else if (getString(R.string.tab_category_recreation).equalsIgnoreCase(selectedCategory)) {
                    // Recreation
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Gym", "fitness club", "keep-fit", "ladies Gym", "dance studio", "yoga");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "swimming pool", "aerobics classes", "kick-boxing", "gym instructors", "kids classes", "hot yoga");
                }

                else if (getString(R.string.tab_category_community).equalsIgnoreCase(selectedCategory)) {
                    // Community
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Town hall", "children centre", "welfare", "councillors office", "community news");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "children care", "extra mural activities trauma counseling", "rehabilitation", "free", "medical aid approved");
                }

                else if (getString(R.string.tab_category_education).equalsIgnoreCase(selectedCategory)) {
                    // Education
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "photography school", "film and digital studio", "animation class", "camera", "lighting", "sound and media");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "universal studio", "samsung approved agent", "digital shoots", "advertising", "marketing classes", "animation tools");
                }

                else if (getString(R.string.tab_category_food_drink).equalsIgnoreCase(selectedCategory)) {
                    // Food & Drink
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Restaurant", "Bar", "Coffee Shop", "Tavern",  "Night Club", "Pub");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "Italian", "Breakfast Specials", "Pizza", "Steak", "Fish", "French Cuisines", "Michelin Star", "Open Late", "Best Coffee", "Child Friendly");
                }

                else if (getString(R.string.tab_category_medical).equalsIgnoreCase(selectedCategory)) {
                    // Medical
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Doctor", "Dentist", "Paediatrician", "Physiotherapy", "Clinic", "Hospital", "Chiropractor");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "Orthodontist", "Root Canal", "X-Rays", "Sports Therapy", "Day Clinic", "GP", "Emergency Room", "First Aid", "EMT", "Ambulance");
                }

                else if (getString(R.string.tab_category_travel_accommodation).equalsIgnoreCase(selectedCategory)) {
                    // Travel & Accommodation
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "hotel", "b&b", "bed and Breakfast", "motel", "accommodation", "home rentals");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "holiday inn", "supper included", "breakfast included", "credit cards", "aa approved", "swimming pool", "spa");
                }

                else if (getString(R.string.tab_category_business_services).equalsIgnoreCase(selectedCategory)) {
                    // Business Services
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Gallery", "Real Estate", "Pool Care", "Awnings", "Stationery", "Jewelry");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "Arts and Crafts", "Home Rentals", "Apartments", "Pool Maintenance", "Garden Cleaning", "Office Stationery", "Watches", "Rings");
                }

                // preselect the initial tags
                if (firstTime && initialData != null && initialData.getTags().length > 0) {
                    tagsFragment.setInitialTags(initialData.getTags());
                    // Copied into a LinkedList because Arrays.asList is fixed-size and backed by
                    // the workplace's array.
                    tagList = new LinkedList<>(Arrays.asList(initialData.getTags()));
                }
                else if (tagList.size() > 0) {
                    // An empty tagList sets nothing here, leaving the child with whatever it
                    // already holds.
                    tagsFragment.setInitialTags(tagList.toArray(new String[]{}));
                }
                // Called on every path, after any setInitialTags, so a preselection is applied
                // before the fill.
                tagsFragment.fillInitialTags();

                // Set after the first ready callback; later callbacks preselect from tagList instead.
                firstTime = false;
            }

            @Override
            public void nextClicked() {
            }
        });
        tagsFragment.setOnTagListChangedCallback(new AddTagsFragment.TagListChangedCallback() {
            @Override
            public void onTagListChanged(List<String> tagList) {
                // Qualified assignment because the parameter shadows the field; the copy keeps the
                // mirror independent of the child's list object.
                CreateWorkplaceAddTagsFragment.this.tagList = new LinkedList<>(tagList);
            }
        });
        // commit() schedules the transaction, so onFragmentReady runs later, not inside this
        // method.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_tags, tagsFragment).commit();

        if (initialData != null) {
            setInitialData(initialData);
        }
    }

    public List<String> getTags() {
        // Before onViewCreated there is no child, so an empty list is returned and validate treats
        // it as no tags.
        if (tagsFragment == null) return new LinkedList<String>();
        return tagsFragment.getTags();
    }

    public boolean validate() {
        String error = null;
        // The check applies only when Utils.bool returns true for the biz_atleastonetag_mandatory
        // flag. A null or empty list from the child counts as missing.
        if (Utils.bool(R.bool.biz_atleastonetag_mandatory) && (getTags() == null || getTags().size() <= 0)) {
            error = isAdded() ? ChatFindApplication.getContext().getString(R.string.create_biz_tags_invalid) : "Please add at least one tag";
        }

        // The Toast and the false result need the fragment to be attached; when detached, this
        // returns true even if the error was set.
        if (error != null && isAdded()) {
            Toast.makeText(ChatFindApplication.getContext(), error, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Must be the displayed (localized) category text, since it is matched against string
     * resources rather than keys.
     */
    public void setSelectedCategory(String localizedCategory) {
        selectedCategory = localizedCategory;
    }

    /**
     * Only stores the workplace; the child picks it up at its next ready callback while firstTime
     * holds.
     */
    public void setInitialData(Workplace workplace) {
        initialData = workplace;
    }

}
