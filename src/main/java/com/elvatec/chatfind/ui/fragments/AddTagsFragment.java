/*
 * Manages a tag-entry screen: the user types tags into a text field or taps suggestion chips, and
 * each accepted name is kept in mTokens while a removable chip view is added to a flow layout.
 * Every addition goes through addUserTag, which rejects duplicates with a dialog, refreshes the
 * helper text and menu title through updateUI, and reports the list to the change callback.
 * Initial tags take effect when set with setInitialTags before the view is created, and the
 * next/skip menu item exists only if enableOptionsMenu(true) was called before onCreateView.
 * Suggestion groups and the hint text can be set only once the view exists. The host reads the
 * result with getTags or getTagsText.
 */
package com.elvatec.chatfind.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.tags.Tag;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;
import com.wefika.flowlayout.FlowLayout;

import java.util.LinkedList;
import java.util.List;

public class AddTagsFragment extends Fragment {

    private static final String TAG = "AddTagsFragment";
    private CreateWorkplaceActivity mActivity;
    private FlowLayout userTags;
    private FlowLayout tagsSuggestionsLayout;
    private EditText tags_entry_field;
    private View enter_tag_button;
    private View helperText;
    private Menu menu;


    /**
     * all current tokens
     */
    private List<String> mTokens = new LinkedList<String>();

    /**
     * Tag suggestions
     */
    private List<String> suggestedTags = new LinkedList<>();

    /**
     * Host hooks for view readiness and the next menu item; may stay null, in which case both
     * events are ignored.
     */
    private AddTagsCallback callback;

    /**
     * if the initial tags have already been filled in
     */
    private boolean setUserTagsCalled = false;

    /**
     * Raw names from setInitialTags; each is trimmed when turned into a token, and null means
     * there is nothing to prefill or redraw.
     */
    private String[] initialTags;

    /**
     * Called from addUserTag after each accepted tag, with the live token list.
     */
    private TagListChangedCallback onTagListChangedCallback;

    public void setActivity(CreateWorkplaceActivity mActivity) {
        this.mActivity = mActivity;
    }


    public AddTagsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read only here, so enableOptionsMenu must come before view creation; otherwise the
        // fragment asks for no menu and menu stays null.
        if (mEnableOptionsMenu) {
            setHasOptionsMenu(true);
        }


        View viewRoot = inflater.inflate(R.layout.fragment_add_tags, container, false);

        // get views
        userTags = (FlowLayout) viewRoot.findViewById(R.id.user_tags);
        tagsSuggestionsLayout = (FlowLayout) viewRoot.findViewById(R.id.tags_suggestions_layout);
        tags_entry_field = (EditText) viewRoot.findViewById(R.id.tags_entry_field);
        helperText = viewRoot.findViewById(R.id.helper_text);
        enter_tag_button = viewRoot.findViewById(R.id.enter_tag_button);

        //set tags entry listener
        tags_entry_field.setOnEditorActionListener(tagsEntryOnKeyListener);
        tags_entry_field.addTextChangedListener(tagsTextChangeListener);
        // Focus goes to the entry field so typing starts there; the keyboard itself is shown in
        // onViewCreated.
        tags_entry_field.requestFocus();

        enter_tag_button.setOnClickListener(enterTagButtonClicked);

        // Initial tags are filled once per fragment instance: when the view is recreated,
        // setUserTagsCalled makes it redraw the existing tokens instead, without duplicating them.
        fillInitialTags();

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once notified, the host can call addTagSuggestionsGroup or setTagsHintText, which do
        // nothing while the views are still null.
        if (callback != null) {
            callback.onFragmentReady();
        }

        // Showing the keyboard is best effort: any exception from focusing or showing it is
        // swallowed so view setup is not interrupted.
        try{
            if (tags_entry_field.requestFocus()){
                Utils.showKeyboard(tags_entry_field);
            }
        }catch (Exception ex){
            // silently ignore
        }

    }

    private boolean mEnableOptionsMenu = false;

    public void enableOptionsMenu(boolean b) {
        mEnableOptionsMenu = b;
    }

    private TextWatcher tagsTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int n) {
            Log.v(TAG, "text changed. count=" + n);

            // n is the number of characters inserted by this edit, not the field length, so an
            // edit that only deletes, including the setText("") after a tag is added, gives n = 0
            // and hides the button.
            enter_tag_button.setVisibility((n == 0) ? (View.GONE) : (View.VISIBLE));

            if (n != 0) {
                // Action id 6 is EditorInfo.IME_ACTION_DONE, the action tagsEntryOnKeyListener
                // handles, so only the key label changes: Submit while typing, Done otherwise.
                tags_entry_field.setImeActionLabel("Submit", 6);
            } else {
                tags_entry_field.setImeActionLabel("Done", 6);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener enterTagButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Get tags from text layer
            String tagText = ("" + tags_entry_field.getText());
            // which is not empty
            if ((tagText.length() > 0)) {
                // The untrimmed text becomes the tag; clearing the field afterwards hides this
                // button again through the text watcher.
                Tag tag = new Tag(tagText);
                addUserTag(tag, null);
                tags_entry_field.setText("");
            }

        }
    };

    /**
     * Called when tagsEntryField emits an editor action. On the "done" action the entered
     * text is added as a tag, or the keyboard is hidden if the text is empty.
     */
    private TextView.OnEditorActionListener tagsEntryOnKeyListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done action adds a tag; on an empty field it hides the keyboard instead, so
            // a second press of Done closes it.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // Get tags from text layer
                String tagText = ("" + tags_entry_field.getText());
                // which is not empty
                if ((tagText.length() > 0)) {
                    Tag tag = new Tag(tagText);
                    addUserTag(tag, null);
                    tags_entry_field.setText("");
                } else {
                    Utils.hideKeyboard(getActivity());
                }

                return true;
            }

            // Every action id is reported as handled, so the editor's default handling never runs
            // for any action.
            return true;
        }
    };

    private void addUserTag(final Tag tag, final View suggestedTagView) {
        // Duplicates are found by exact, case-sensitive match: "Java" and "java" are both
        // accepted, while a second "Java" shows the warning and changes nothing.
        if (mTokens.contains(tag.getName())) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.duplicated_tag_warning))
                    .setNeutralButton(getString(R.string.confirmation_buton), null)
                    .show();
            return;
        }

        // Recorded before the chip is built, so mTokens and the chips keep the same order.
        mTokens.add(tag.getName());

        // Init the tag view
        final View tagView = View.inflate(getActivity(), R.layout.tag_token, null);
        TextView tagName = (TextView) tagView.findViewById(R.id.name);
        View remove = tagView.findViewById(R.id.delete_button);
        remove.setClickable(true);
        tagName.setText(tag.getName());
        // add it to the layout
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 5 dp on the left and right of each chip, converted to pixels for the display density.
        layoutParams.setMargins((int) Utils.pxFromDp(getActivity().getApplicationContext(), 5), 0, (int) Utils.pxFromDp(getActivity().getApplicationContext(), 5), 0);
        tagView.setLayoutParams(layoutParams);
        // On click, remove the tag and show its suggestion again
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTokens.remove(tag.getName());
                userTags.removeView(tagView);
                if (null != suggestedTagView) {
                    suggestedTagView.setVisibility(View.VISIBLE);
                }
                updateUI();
            }
        });

        // Before onCreateView the layout is null: the name is still recorded in mTokens but gets
        // no chip.
        if (userTags != null) {
            userTags.addView(tagView);
        }
        updateUI();

        if(onTagListChangedCallback != null){
            onTagListChangedCallback.onTagListChanged(mTokens);
        }
    }

    /**
     * Add an suggestions group
     *
     * @param context the activity
     * @param title   the suggestions title
     * @param strings suggestions tags
     */
    public void addTagSuggestionsGroup(Context context, String title, String... strings) {
        // The title takes the full width, so it sits on its own row above its chips.
        ViewGroup tagTitle = (ViewGroup) View.inflate(context, R.layout.view_tag_suggestion__title, null);
        TextView name = (TextView) tagTitle.findViewById(R.id.text);
        name.setText(title);
        tagTitle.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Before the view exists the whole group, title and suggestions, is dropped rather than
        // kept for later.
        if (tagsSuggestionsLayout != null) {
            tagsSuggestionsLayout.addView(tagTitle);
            addTagSuggestions(strings);
        }
    }

    /**
     * Add strings as tags suggestions
     *
     * @param strings suggestions tags
     */
    private void addTagSuggestions(String... strings) {
        // Cleared on each call, so suggestedTags holds only the most recent group's names,
        // capitalised by up().
        suggestedTags.clear();
        for (final String string : strings) {
            suggestedTags.add(up(string));
            // The chip shows the name as given, not the capitalised form stored in suggestedTags.
            Tag t = new Tag(string);
            addTagSuggestionView(t, -1);
        }
    }

    /**
     * update the UI. Notably, the HelperText visibility according
     * to how many tokens there are.
     */
    private void updateUI() {
        // Helper text shows only while the list is empty.
        helperText.setVisibility((mTokens.size() > 0)
                ? (View.GONE) : (View.VISIBLE));
        if (menu != null) {
            MenuItem actionNext = menu.findItem(R.id.action_next);
            if(actionNext != null){
                // Title reads next once any tag exists and skip when none do.
                actionNext.setTitle((mTokens.size() > 0)
                        ? (R.string.menu_item_next) : (R.string.menu_item_skip));
            }
        }
    }


    /**
     * Capitalize the first letter of the string
     */
    private String up(String s) {
        // Example: "java" gives "Java"; an empty string is returned as is, since substring(0, 1)
        // would throw on it.
        if (s.length() == 0) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Add a view suggestion, when the user wants
     */
    private void addTagSuggestionView(final Tag tag, int index) {
        final View tagView = View.inflate(getActivity(), R.layout.tag_suggestion_token, null);
        TextView tagName = (TextView) tagView.findViewById(R.id.name);
        tagName.setText(tag.getName());
        tagView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suggestion chip passes itself so removing the added tag can show it again;
                // it is hidden whether or not addUserTag accepted the name.
                addUserTag(tag, view);
                tagView.setVisibility(View.GONE);
            }
        });
        // A negative index appends at the end; the only caller here passes -1.
        if (index < 0) {
            tagsSuggestionsLayout.addView(tagView);
        } else {
            tagsSuggestionsLayout.addView(tagView, index);
        }
    }




    public String getTagsText() {
        StringBuilder sb = new StringBuilder();
        // Joins with commas and no spaces: ["a", "b", "c"] gives "a,b,c", one token gives no
        // comma, and no tokens give an empty string.
        for (int i=0;i<mTokens.size();i++) {
            sb.append(mTokens.get(i));
            if (i<mTokens.size()-1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public List<String> getTags() {
        // The live list is returned, so changes made by a caller alter the tokens without touching
        // the chips.
        return mTokens;
    }

    /**
     * Set the initial user tags
     * @param tags initial tags
     */
    public void setInitialTags(String[] tags) {
        // Only stored; fillInitialTags applies the tags, which happens in onCreateView or when the
        // host calls it directly.
        initialTags = tags;
    }

    public void fillInitialTags() {
        if (null == initialTags) {
            return;
        }
        if (setUserTagsCalled) {
            // Redraw path after a view recreation: it runs only while the layout exists and is
            // empty. The list is copied and cleared first because addUserTag would otherwise
            // reject every name as a duplicate.
            if (userTags == null || userTags.getChildCount() > 0) return;
            List<String> restored = new LinkedList<String>(mTokens);
            mTokens.clear();
            for (String name : restored) {
                addUserTag(new Tag(name), null);
            }
            return;
        }

        // First fill: any existing tokens are discarded and names are trimmed, so " java " becomes
        // "java".
        setUserTagsCalled = true;
        mTokens.clear();
        for (String tagName : initialTags) {
            Tag tag = new Tag(tagName.trim());
            addUserTag(tag, null);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_add_tags_fragment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        // Kept so updateUI can retitle the next item; until this runs, updateUI skips the menu.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            if (callback != null) {
                callback.nextClicked();
            }
            // Consumed even when no callback is set.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCallback(AddTagsCallback callback) {
        this.callback = callback;
    }

    public void setOnTagListChangedCallback(TagListChangedCallback onTagListChangedCallback) {
        this.onTagListChangedCallback = onTagListChangedCallback;
    }

    public void setTagsHintText(String text) {
        // Before onCreateView the field is null and the hint is not applied.
        if(null != tags_entry_field){
            tags_entry_field.setHint(text);
        }
    }

    /**
     * onFragmentReady follows view creation; nextClicked follows the next menu item.
     */
    public interface AddTagsCallback {
        void onFragmentReady();
        void nextClicked();
    }

    public interface TagListChangedCallback {
        void onTagListChanged(List<String> tagList);
    }
}
