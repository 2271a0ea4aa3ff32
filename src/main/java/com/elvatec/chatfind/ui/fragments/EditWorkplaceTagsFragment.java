/*
 * Lets the user edit a workplace's tags through a child AddTagsFragment and turns the result into
 * an update payload. onViewCreated creates and attaches the child. When the child reports it is
 * ready, it receives suggestion groups chosen by selectedCategory, then starting tags taken from
 * initialData or from tagList, the copy kept by the change callback. getUpdatedWorkplaceDetails
 * and validate both read tags through getTags. setSelectedCategory and setInitialData only take
 * effect if called before the child reports ready.
 */
package com.elvatec.chatfind.ui.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.models.accounts.BusinessUpdatePayload;
import com.elvatec.chatfind.helpers.Utils;

import java.util.LinkedList;
import java.util.List;

public class EditWorkplaceTagsFragment extends BaseEditWorkplaceFragment {

    /**
     * Null until onViewCreated runs; getTags checks for this so callers before then get an empty
     * list instead of a failure.
     */
    private AddTagsFragment tagsFragment;
    private String selectedCategory;
    private Workplace initialData;
    /**
     * A copy of the child's tags, replaced on every change; it seeds the child only when
     * initialData has no tags of its own.
     */
    private List<String> tagList = new LinkedList<>();

    @Override
    protected BusinessUpdatePayload getUpdatedWorkplaceDetails() {
        BusinessUpdatePayload biz = new BusinessUpdatePayload();
        // initialData must already be set, because its id is read without a null check.
        biz.setId(initialData.get_id());

        List<String> userTags = getTags();
        // The array is sized to the list, so toArray fills it in place; for example, 3 tags give a
        // 3-slot array that is returned as is.
        String tags[] = new String[userTags.size()];
        biz.setBusinesstags(userTags.toArray(tags));

        return biz;
    }

    /*A view has been created... hook up the single tap to dismiss the keyboard*/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ScrollView sv = (ScrollView) view.findViewById(R.id.cw_tags_sv);

        // Returning true marks the confirmed single tap as handled after the keyboard is hidden.
        Utils.onSingleTap(sv, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Utils.hideKeyboard(getActivity());
                return true;
            }
        });

        tagsFragment = new AddTagsFragment();
        tagsFragment.enableOptionsMenu(false);
        tagsFragment.setCallback(new AddTagsFragment.AddTagsCallback() {
            @Override
            public void nextClicked() {
            }

            @Override
            public void onFragmentReady() {
                // Categories are matched ignoring case, so "retail" picks the Retail groups; a
                // null or unlisted category gets only the hint text and no suggestion groups.
                tagsFragment.setTagsHintText(getString(R.string.add_product_service));
                if ("Retail".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "clothing shop", "sportswear", "sports equipment", "ladies fashion", "men’s wear", "kids clothing");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "dresses", "swimming costumes", "tennis racquets", "extra large outfits", "credit cards", "American Express");
                } else if ("Health & Beauty".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "hairdresser", "beauty salon", "spa", "nails", "wash and dry", "hair boutique");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "wigs", "hair extensions", "head massages", "approved Revlon product supplier", "credit cards");
                } else if ("Recreation".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Gym", "fitness club", "keep-fit", "ladies Gym", "dance studio", "yoga");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "swimming pool", "aerobics classes", "kick-boxing", "gym instructors", "kids classes", "hot yoga");
                } else if ("Community".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Town hall", "children centre", "welfare", "councillors office", "community news");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "children care", "extra mural activities trauma counseling", "rehabilitation", "free", "medical aid approved");
                } else if ("Education".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "photography school", "film and digital studio", "animation class", "camera", "lighting", "sound and media");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "universal studio", "samsung approved agent", "digital shoots", "advertising", "marketing classes", "animation tools");
                } else if ("Food & Drink".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Restaurant", "Bar", "Coffee Shop", "Tavern", "Night Club", "Pub");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "Italian", "Breakfast Specials", "Pizza", "Steak", "Fish", "French Cuisines", "Michelin Star", "Open Late", "Best Coffee", "Child Friendly");
                } else if ("Medical".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Doctor", "Dentist", "Paediatrician", "Physiotherapy", "Clinic", "Hospital", "Chiropractor");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "Orthodontist", "Root Canal", "X-Rays", "Sports Therapy", "Day Clinic", "GP", "Emergency Room", "First Aid", "EMT", "Ambulance");
                } else if ("Travel & Accommodation".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "hotel", "b&b", "bed and Breakfast", "motel", "accommodation", "home rentals");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "holiday inn", "supper included", "breakfast included", "credit cards", "aa approved", "swimming pool", "spa");
                } else if ("Business & Services".equalsIgnoreCase(selectedCategory)) {
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_general), "Gallery", "Real Estate", "Pool Care", "Awnings", "Stationery", "Jewelry");
                    tagsFragment.addTagSuggestionsGroup(getActivity(), getString(R.string.tag_suggestion_specific), "Arts and Crafts", "Home Rentals", "Apartments", "Pool Maintenance", "Garden Cleaning", "Office Stationery", "Watches", "Rings");
                }

                // Tags from initialData win over tagList, and only they are followed by
                // fillInitialTags; for example, if initialData has 0 tags and tagList holds 2, the
                // child gets those 2 through setInitialTags alone.
                if (initialData != null && initialData.getTags().length > 0) {
                    tagsFragment.setInitialTags(initialData.getTags());
                    tagsFragment.fillInitialTags();
                } else if (tagList.size() > 0)
                    tagsFragment.setInitialTags(tagList.toArray(new String[0]));
            }
        });
        tagsFragment.setOnTagListChangedCallback(new AddTagsFragment.TagListChangedCallback() {
            @Override
            public void onTagListChanged(List<String> tags) {
                // Copying keeps tagList independent of the list object the child passes in.
                tagList = new LinkedList<>(tags);
            }
        });
        // Replacing the container keeps a single child in place; the commit is queued, so the
        // ready callback above runs later, not during this call.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_tags, tagsFragment).commit();

        if (initialData != null) {
            setInitialData(initialData);
        }
    }

    /**
     * Always returns a list, never null, so validate and the payload builder can call size and
     * toArray on it directly.
     */
    public List<String> getTags() {
        if (tagsFragment == null) {
            return new LinkedList<>();
        }
        return tagsFragment.getTags();
    }

    @Override
    public boolean validate() {
        String error = null;
        // The one-tag minimum is enforced only when this boolean resource is true; otherwise
        // validate passes with zero tags.
        if (Utils.bool(R.bool.biz_atleastonetag_mandatory)) {
            // Each call to getTags asks the child for its list again.
            if (getTags() == null || getTags().size() <= 0)
                error = isAdded() ? ChatFindApplication.getContext().getString(R.string.create_biz_tags_invalid) : "Please add at least one tag";
        }

        // A Toast is shown and false returned only while the fragment is attached; when detached,
        // the error string is built but validate still returns true.
        if (error != null && isAdded()) {
            Toast.makeText(ChatFindApplication.getContext(), error, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        // This layout supplies both cw_tags_sv and fragment_container_tags, which onViewCreated
        // looks up.
        return R.layout.fragment_create_workplace_add_tags;
    }

    public void setSelectedCategory(String selectedCategory) {
        // Read only inside onFragmentReady, so it must be set before the child reports ready.
        this.selectedCategory = selectedCategory;
    }

    public void setInitialData(Workplace initialData) {
        // Both onFragmentReady and getUpdatedWorkplaceDetails read this value; the payload needs
        // its id.
        this.initialData = initialData;
    }
}
