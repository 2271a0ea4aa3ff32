/*
 * Backs a contacts RecyclerView whose row 0 is a search-and-invite header and whose other rows are
 * contacts from a LinkedHashMap keyed by contact id, in insertion order. Typing in the header's
 * search field runs a Filter that builds a new map of contacts whose names contain the text. That
 * map is swapped into filteredContacts on the UI thread, the first-letter section headers are
 * recomputed, and the list is redrawn. Contact rows show "Available" for contacts that have emails
 * and otherwise an invite status read from ChatFindContact_Invites. A background thread hides the
 * invite views once every contact has an invite recorded.
 */
package com.elvatec.chatfind.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.ChatFindContact;
import com.elvatec.chatfind.helpers.ChatFindContact_Invites;
import com.elvatec.chatfind.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Row type for adapter position 0 only; getItemViewType returns VIEW_TYPE_CONTACT for every
     * later position.
     */
    public static final int VIEW_TYPE_INVITE_FRIENDS = 0;
    public static final int VIEW_TYPE_CONTACT = 1;
    private final Dialog sync_dialog;
    /**
     * Maps a row index to the first letter that starts a new section, built by getSectionsHeader.
     * Only the first contact with each distinct first character gets an entry, so names Alice,
     * Adam, Bob in that order give {0='A', 2='B'}.
     */
    private HashMap<Integer, Character> sections;
    private ChatFindContact_Invites invites;
    /**
     * Full, unfiltered contact set; filtering always searches this map, so deleting characters
     * from the search text widens the results again.
     */
    private LinkedHashMap<Long, ChatFindContact> contacts;
    /**
     * Map currently shown. It starts as the same instance as contacts and is replaced with a new
     * map by the filter's publishResults.
     */
    private LinkedHashMap<Long, ChatFindContact> filteredContacts;
    /**
     * Invite ids as strings, reloaded from ChatFindContact_Invites both by the header's background
     * thread and by each non-ChatFind contact bind.
     */
    private ArrayList<String> invitesList;
    private Activity mContext;
    /**
     * Reference to this adapter that the header holder's TextWatcher uses to reach getFilter.
     */
    private ContactsAdapter mAdapter = this;
    private RecyclerView mRecyclerView;
    /**
     * Count of all contacts, not just the filtered ones; it is written during the header bind and
     * read later by the runnable that relabels the header.
     */
    private int numChatFindContacts;

    public ContactsAdapter(Activity context, RecyclerView recyclerView, LinkedHashMap<Long, ChatFindContact> data) {
        mRecyclerView = recyclerView;
        mContext = context;
        this.contacts = data;
        // Both fields point to the caller's map until the first filter result arrives.
        filteredContacts = this.contacts;
        invites = ChatFindContact_Invites.getInstance(context);

        // =============================================
        // sync contacts dialog
        // =============================================
        sync_dialog = new Dialog(mContext);
        sync_dialog.setContentView(R.layout.dialog_sync_contacts);
        sync_dialog.setCanceledOnTouchOutside(false);

        // Section headers must exist before the first bind; after that, only publishResults
        // rebuilds them.
        getSectionsHeader();
    }

    /**
     * Returns the live map rather than a copy, so the returned instance changes after each filter
     * pass.
     */
    public LinkedHashMap<Long, ChatFindContact> getFilteredContacts() {
        return filteredContacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType; any value other than the two constants, including
        // its -1, throws here.
        switch (viewType) {
            case VIEW_TYPE_INVITE_FRIENDS:
                View inviteFriendsView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.contacts_invite_friends_row, parent, false);
                return new InviteFriendsHolder(inviteFriendsView);
            case VIEW_TYPE_CONTACT:
                View contactView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.contacts_list_row, parent, false);
                return new ContactsViewHolder(contactView);
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof InviteFriendsHolder) {

            // Counts the whole contact map, so the header shows the total even while a search is
            // active.
            this.numChatFindContacts = new ArrayList<>(contacts.values()).size();

            // Invites are loaded and compared on a separate thread, and only the view changes are
            // posted back to the UI thread with runOnUiThread.
            Thread worker_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // check to see wether we sent invites to every contact .. if we have .. hide
                    // invite container
                    invitesList = invites.getInvites();
                    boolean invites_needed = false;
                    // Stops at the first contact whose id is absent from the stored invites. A
                    // null invite list makes any contact need an invite, while an empty contact
                    // map leaves invites_needed false, so the invite views are hidden.
                    for (long contact_id : contacts.keySet()) {
                        ChatFindContact contact = contacts.get(contact_id);
                        if (invitesList == null || !invitesList.contains("" + contact.getId())) {
                            invites_needed = true;
                            break;
                        }
                    }
                    if (!invites_needed) {
                        // hide invite row
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder != null && ((InviteFriendsHolder) holder).inviteFriends != null) {
                                    // hide the entire container
                                    ((InviteFriendsHolder) holder).inviteFriends.setVisibility(View.GONE);
                                    // purpose of this is to create space when we hide the
                                    // invite container
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // Margins of 0, 40, 0 and 22 dp are converted with
                                    // Utils.pxFromDp and set on the count label's LinearLayout
                                    // parent once the invite views are gone.
                                    int left = (int) Utils.pxFromDp(mContext,  0);
                                    int top = (int) Utils.pxFromDp(mContext, 40);
                                    int right = (int) Utils.pxFromDp(mContext,  0);
                                    int bottom = (int) Utils.pxFromDp(mContext, 22);
                                    params.setMargins(left, top, right, bottom);
                                    // apply margins to linear layout parent
                                    LinearLayout parent = (LinearLayout) ((InviteFriendsHolder) holder).numberOfChatFindContacts.getParent();
                                    parent.setLayoutParams(params);
                                    // choose the correct number of chat find contacts
                                    // in order to avoid a grammar catastrohpe
                                    String valid_string = numChatFindContacts + " CHAT FIND CONTACTS";
                                    // Singular only for exactly one: 1 gives "1 CHAT FIND
                                    // CONTACT", while 0 or 3 give "0 CHAT FIND CONTACTS" and "3
                                    // CHAT FIND CONTACTS".
                                    if (numChatFindContacts == 1) {
                                        valid_string = numChatFindContacts+ " CHAT FIND CONTACT";
                                    }
                                    ((InviteFriendsHolder) holder).numberOfChatFindContacts.setText(valid_string);
                                    // hide the invite container
                                    ((InviteFriendsHolder) holder).inviteContainer.setVisibility(View.GONE);
                                }
                            }
                        });
                    }// end of if check to see if we send invites to all of our contacts
                }
            });
            // Runs every time the header row is bound, so each rebind starts another thread.
            worker_thread.start();

            ((View) ((InviteFriendsHolder) holder).searchView.getParent()).
                    setOnClickListener(new View.OnClickListener() {
                // Tapping anywhere in the search field's parent focuses the field and asks for the
                // soft keyboard with SHOW_IMPLICIT, so the whole bar acts as a tap target.
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((InviteFriendsHolder) holder).searchView.setFocusable(true);
                            ((InviteFriendsHolder) holder).searchView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(((InviteFriendsHolder) holder).searchView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        } else if (holder instanceof ContactsViewHolder) {
            // handle showing the section headers
            // check to see we should display a section header
            if (position > 0) {
                // Position 0 is the header, so contact rows at positions 1 and up map to list
                // index position - 1; position 3, for example, binds index 2.
                position = position - 1;
            }
            ContactsViewHolder holding = (ContactsViewHolder) holder;

            // The current filtered values are copied into a list on every bind so they can be
            // indexed by position.
            List<ChatFindContact> contactsList = new ArrayList<ChatFindContact>(filteredContacts.values());
            if (contactsList.size() > 0) {
                final ChatFindContact contact = contactsList.get(position);

                // The key loop and the get both use the shifted index, so a header shows on the
                // row whose index is a key in sections, such as index 2 for 'B' in {0='A', 2='B'}.
                if (sections != null) {
                    boolean found = false;
                    for (Integer section_index : sections.keySet()) {
                        if (section_index == position) {
                            found = true;
                        }
                    }
                    // check if we have a section header at this location
                    if (found) {
                        char c = sections.get(position);
                        // A zero char is treated as no letter and hides the header.
                        if (c != 0) {
                            holding.sectionHeader.setText(c + "");
                            holding.sectionHeader.setVisibility(View.VISIBLE);
                        } else {
                            holding.sectionHeader.setVisibility(View.GONE);
                        }
                    } else {
                        holding.sectionHeader.setVisibility(View.GONE);
                    }

                } else {
                    holding.sectionHeader.setVisibility(View.GONE);
                }

                // The status text and both icon visibilities are reset before the branches below
                // set them, since a holder reused from another contact would otherwise keep those
                // values.
                if (contact != null && holder != null) {
                    try {
                        holding.username.setText(contact.getName());
                        holding.data.setText("");
                        holding.profileImageView.setVisibility(View.INVISIBLE);
                        holding.messageIcon.setVisibility(View.VISIBLE);
                        // check to see if the contact is a chat find contact
                        if (contact.getEmails() != null) {
                            // check if the chat find contact is available
                            if (contact.getEmails().size() > 0) {
                                holding.profileImageView.setVisibility(View.VISIBLE);
                                holding.data.setText("Available");
                                holding.data.setTextColor(Color.parseColor("#9B9BA7"));
                                holding.messageIcon.setVisibility(View.INVISIBLE);
                            }
                        } else { // this is not a chat find contact .. do needful ...
                            // Invites are stored as id strings, so the long id is turned into text
                            // before the contains check.
                            final String contact_id = "" + contact.getId();

                            // Stored invites are read again on each bind of a non-ChatFind row, so
                            // a newly recorded invite shows as "Invite Sent!" the next time that
                            // row binds.
                            invitesList = invites.getInvites();
                            if (invitesList != null) { // we have invites stored
                                if (invitesList.contains(contact_id)) { // we have sent invites
                                    holding.data.setText("Invite Sent!");
                                    holding.data.setTextColor(Color.parseColor("#338ffb"));
                                    holding.data.setVisibility(View.VISIBLE);
                                    // display @add_contact_fill icon
                                    holding.messageIcon.setImageResource(R.drawable.ic_add_contact_fill);
                                } else { // send invites
                                    holding.messageIcon.setImageResource(R.drawable.ic_add_contact);
                                }
                            } else { // no invites stored
                                holding.messageIcon.setImageResource(R.drawable.ic_add_contact);
                            }
                        }
                    } catch (Exception ex) {

                    } // end of if check
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        int total_contacts = filteredContacts.size();

        // One row more than the filtered contacts, for the header: 3 matches give 4 rows, and no
        // matches still give 1 row, so the search field stays visible.
        return total_contacts != 0 ? 1 + total_contacts : 1;
    }

    /**
     * Walks filteredContacts in order and counts only contacts with a non-empty name, so
     * item_index skips null contacts and empty names. First characters are compared
     * case-sensitively, so "adam" and "Alice" start separate sections.
     */
    private void getSectionsHeader() {
        sections = new HashMap<Integer, Character>();
        // Retrieve the index letters
        ArrayList<Character> indexableList = new ArrayList<Character>();
        int item_index = 0;
        for (long key : filteredContacts.keySet()) {
            ChatFindContact contact = filteredContacts.get(key);
            if (contact != null) {
                String name = contact.getName();
                if (name != null && name.length() > 0) {
                    if (!indexableList.contains(name.charAt(0))) {
                        indexableList.add(name.charAt(0));
                        sections.put(item_index, name.charAt(0));
                    }
                    item_index++;
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call; android.widget.Filter runs performFiltering on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new map is swapped in on the UI thread, right before the list is redrawn.
                filteredContacts = (LinkedHashMap<Long, ChatFindContact>) results.values;
                // get new section header
                getSectionsHeader();
                // invalidate the list
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching always starts from the full contacts map, not the previous result.
                LinkedHashMap<Long, ChatFindContact> result = getFilteredResults(constraint);

                // A fresh map is built each time; it is handed to publishResults and assigned there.

                FilterResults filterResults = new FilterResults();

                filterResults.values = result;
                filterResults.count = result.size();

                return filterResults;
            }
        };
    }

    /**
     * Lowercases the search text and each name, then keeps contacts whose name contains the text
     * anywhere, in the source map's order. For example, "an" matches "Anna" and "Dan" but not
     * "Bob", and an empty search keeps every contact.
     */
    private LinkedHashMap<Long, ChatFindContact> getFilteredResults(CharSequence constraint) {
        LinkedHashMap<Long, ChatFindContact> results_list = new LinkedHashMap<Long, ChatFindContact>();

        String filterString = constraint.toString().toLowerCase();

        for (long key : contacts.keySet()) {
            ChatFindContact contact = contacts.get(key);
            // A contact with a null name is matched as an empty name.
            String name = contact.getName() == null ? "" : contact.getName();
            if (name.toLowerCase().contains(filterString)) {
                results_list.put(key, contact);
            }
        }

        return results_list;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every positive position is a contact; negative positions
        // return -1, which onCreateViewHolder rejects.
        if (position > -1) {
            if (position == 0) {
                return VIEW_TYPE_INVITE_FRIENDS;
            } else {
                return VIEW_TYPE_CONTACT;
            }
        }
        return -1;
    }

    /**
     * Header row holding the invite container, the ChatFind count label and the search field that
     * drives filtering.
     */
    class InviteFriendsHolder extends RecyclerView.ViewHolder {
        LinearLayout inviteContainer;
        TextView numberOfChatFindContacts;
        EditText searchView;
        ViewGroup inviteFriends;
        private TextWatcher searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change starts a new filter pass with the whole current text.
                mAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        public InviteFriendsHolder(View itemView) {
            super(itemView);

            inviteFriends = (ViewGroup) itemView.findViewById(R.id.invite_friends);
            inviteContainer = (LinearLayout) itemView.findViewById(R.id.invite_container);
            numberOfChatFindContacts = (TextView) itemView.findViewById(R.id.number_chatfind_contacts);

            searchView = (EditText) itemView.findViewById(R.id.filter_contacts);
            // add text change event to this bad baby !
            searchView.addTextChangedListener(searchTextWatcher);

            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Losing focus immediately requests it back, so the search field keeps focus.
                    if (!hasFocus) {
                        searchView.requestFocus();
                    }
                }
            });

            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // The keyboard's search action only hides the soft keyboard and consumes the
                    // event, because filtering already happened while typing. Other actions return
                    // false so default handling applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Tapping the field itself shows the keyboard with SHOW_FORCED.
                    imm.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
                }
            });
        }

    }

}
