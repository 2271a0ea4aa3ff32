/*
 * Shows the device's phone contacts as a selectable list and lets the user send them an SMS
 * invite, or skip ahead. Once the view exists, the fragment checks the contacts permission and
 * either fills the list or shows a view that links to the app settings page. Taps and select-all
 * calls change the static selectedPhones list, which holds each chosen contact's first number.
 * After each change, updateBottomButton refreshes the bottom button's labels and its click action.
 * Results from the settings screen and the SMS app come back through onActivityResult, which
 * either re-runs the permission check or asks the delegate to move on.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostInviteAdapter;
import com.elvatec.chatfind.adapters.PostInviteViewHolder;
import com.elvatec.chatfind.events.PostInviteContactsEvent;
import com.elvatec.chatfind.events.PostInviteProgressBarEvent;
import com.elvatec.chatfind.helpers.ChatFindContact;
import com.elvatec.chatfind.helpers.ChatFindContact_Invites;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PostInviteSMS extends Fragment {

    private RelativeLayout mNoPermissionsView;
    private TextView mContactsFound;
    private RelativeLayout mBottomButton;
    private TextView mBottomButtonLeftLabel;
    private TextView mBottomButtonCenterLabel;
    private RecyclerView mRecyclerView;
    private PostInviteAdapter mContactsAdapter;
    private LinearLayout mRecyclerViewContainer;
    private String posterType;
    private String posterName;
    private String posterID;
    private PostInviteProgressBarEvent events;
    private PostInviteContactsEvent contactsEvents;
    /**
     * Static, so the chosen numbers are shared by every instance and kept when the view is
     * rebuilt; this is why the list is only created when it is null.
     */
    private static ArrayList<String> selectedPhones;
    private LinkedHashMap<String, ChatFindContact> contacts;
    /**
     * Holds the selection count from the last updateBottomButton call, so that method can spot a
     * change between zero and non-zero.
     */
    private int previousNumberOfSelectedPhones;
    private final int REQUEST_CONTACTS_PERMISSION = 9876;
    private final int CODE_PERMISSION_READ_CONTACTS = 234;
    private static final int SEND_SMS_REQUEST = 9998;
    /**
     * Tracks whether every listed contact is chosen; selectAllPhoneContacts reads it to decide
     * between selecting all and clearing all.
     */
    private boolean allContactsSelected;

    public PostInviteSMS() {
        // Required empty public constructor
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public void setPosterID(String posterID) {
        this.posterID = posterID;
    }

    public void setPosterType(String posterType) {
        this.posterType = posterType;
    }

    /**
     * The delegate stored here is called without a null check when the Continue button is tapped
     * and when the SMS app returns, so it must be set before either can happen.
     */
    public void setDelegate(PostInviteProgressBarEvent events) {
        this.events = events;
    }

    public void setContactsDelegate(PostInviteContactsEvent events) {
        this.contactsEvents = events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_post_invite_sms, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //  get layout
        mNoPermissionsView = (RelativeLayout) view.findViewById(R.id.contacts_no_permissions);
        mContactsFound = (TextView) view.findViewById(R.id.no_contacts_found);
        mRecyclerViewContainer = (LinearLayout) view.findViewById(R.id.contactList_container);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.contactsList);
        mBottomButton = (RelativeLayout) view.findViewById(R.id.bottom_button);
        mBottomButtonLeftLabel = (TextView) view.findViewById(R.id.bottom_button_left_label);
        mBottomButtonCenterLabel = (TextView) view.findViewById(R.id.bottom_button_center_label);
        contacts = new LinkedHashMap<>();

        //  set up list
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An earlier instance may have left numbers here; they are kept and later used to mark
        // matching contacts as selected.
        if (selectedPhones == null) {
            selectedPhones = new ArrayList<>();
        }
        // Starting at zero means the first updateBottomButton call always installs a click
        // listener, either the SMS one or the Continue one depending on the kept selection.
        previousNumberOfSelectedPhones = 0;
        allContactsSelected = false;
        updateBottomButton();

        //  ready to set up permission check
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        // Permission is checked here, when the view is created. Returning from the settings
        // screen re-runs this check in onActivityResult.
        initContactsView(permissionCheck);

    }

    /**
     * Fills the list when permission is granted, and otherwise shows the no-permission view with a
     * button that opens settings; it runs at view creation and again after returning from
     * settings.
     */
    private void initContactsView(int permissionCheck) {

        //  if we have permission - get contacts
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {

                    //  item clicked
                    if (position >= 0) {

                        //  add or remove item from selectedPhones
                        contacts = mContactsAdapter.getFilteredContacts();
                        // contacts was just replaced by the adapter's filtered map, and the
                        // LinkedHashMap keeps its order, so position indexes the rows that are on
                        // screen.
                        List<ChatFindContact> contactsList = new ArrayList<>(contacts.values());
                        ChatFindContact contact = contactsList.get(position);

                        RecyclerView.ViewHolder holder = mRecyclerView.findContainingViewHolder(view);
                        if (holder instanceof PostInviteViewHolder) {

                            PostInviteViewHolder _holder = (PostInviteViewHolder) holder;
                            // Only the first phone number of a contact is used; for a contact with
                            // no numbers the selection is toggled under an empty string.
                            String phoneStr = "";
                            if (contact.getPhoneNumbers().size() > 0) {
                                phoneStr = contact.getPhoneNumbers().get(0);
                            }

                            Drawable selectCircle = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_post_invite_selected);
                            _holder.selectionIcon.setImageResource(R.drawable.ic_post_invite_selected);
                            // A number that is already chosen gets deselected, and any other
                            // number gets selected, so each tap flips the state.
                            if (selectedPhones.contains(phoneStr)) {
                                selectCircle = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_post_invite_deselected);
                                _holder.selectionIcon.setImageResource(R.drawable.ic_post_invite_deselected);

                                contact.setSelected(false);
                                selectedPhones.remove(phoneStr);
                            } else {
                                contact.setSelected(true);
                                selectedPhones.add(phoneStr);
                            }

                            // Compares the count of chosen numbers with the count of visible rows;
                            // for example, 3 numbers against 3 rows marks everything as selected.
                            allContactsSelected = selectedPhones.size() == contactsList.size();
                            if (contactsEvents != null) {
                                contactsEvents.allContactsSelected(1, allContactsSelected);
                            }

                            // selectCircle is only the animator's starting object; fadeInAnimation
                            // swaps the target to the icon, so the icon is what fades in.
                            fadeInAnimation(selectCircle, _holder.selectionIcon);
                            updateBottomButton();

                        }

                    }

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }

            }));

            //  load contacts to adapter
            contacts = ChatFindContact_Invites.getPhoneContacts(getActivity());
            if (selectedPhones == null) {
                selectedPhones = new ArrayList<>();
            }
            List<ChatFindContact> contactsList = new ArrayList<>(contacts.values());
            // Marks each contact whose first number is in the kept selection, so earlier choices
            // show as selected when the list is rebuilt.
            for (int i=0; i<contactsList.size(); i++) {
                ChatFindContact contact = contactsList.get(i);
                if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0 && selectedPhones.contains(contact.getPhoneNumbers().get(0))) {
                    contact.setSelected(true);
                }
            }

            if (contactsEvents != null) {
                contactsEvents.numberOfContacts(2, contactsList.size());
            }

            allContactsSelected = selectedPhones.size() == contactsList.size();
            if (contactsEvents != null) {
                contactsEvents.allContactsSelected(1, allContactsSelected);
            }

            // The adapter gets the same map whose contacts were marked above, so those marks show
            // up in the first bind.
            mContactsAdapter = new PostInviteAdapter(getActivity(), mRecyclerView, contacts);
            mRecyclerView.setAdapter(mContactsAdapter);

            //  layout
            mContactsFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerViewContainer.setVisibility(View.VISIBLE);
            mNoPermissionsView.setVisibility(View.GONE);
            fadeInAnimation(mRecyclerView, mRecyclerView);

        }

        //  show no permission view
        else {

            mContactsFound.setVisibility(View.GONE);
            mRecyclerViewContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoPermissionsView.setVisibility(View.VISIBLE);

            //  set button click event to open app settings for user to proceed
            //  with fixing permission issue
            Button settingsButton = (Button) mNoPermissionsView.findViewById(R.id.settings_button);
            settingsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package URI makes the settings screen open on this app's own details
                    // page, where the contacts permission can be turned on.
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // The request code sends the result to onActivityResult, which checks the
                    // permission again and rebuilds this view.
                    startActivityForResult(i, REQUEST_CONTACTS_PERMISSION);
                }

            });

        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Toggles between selecting all contacts and clearing all of them, working only on the
     * adapter's filtered contacts; nothing happens before the contact list has loaded.
     */
    public void selectAllPhoneContacts() {
        if (mContactsAdapter != null) {
            contacts = mContactsAdapter.getFilteredContacts();
            if (contacts != null) {

                List<ChatFindContact> contactsList = new ArrayList<>(contacts.values());
                // The selection is rebuilt from scratch, so numbers that were chosen outside the
                // current filter are dropped in both branches.
                selectedPhones = new ArrayList<>();
                if (allContactsSelected) {              //  already selected - so unselect
                    for (int i = 0; i < contactsList.size(); i++) {
                        ChatFindContact contact = contactsList.get(i);
                        contact.setSelected(false);
                    }
                    allContactsSelected = false;
                    if (contactsEvents != null) {
                        contactsEvents.allContactsSelected(2, false);
                    }
                } else {                                //  select all
                    for (int i = 0; i < contactsList.size(); i++) {
                        ChatFindContact contact = contactsList.get(i);
                        contact.setSelected(true);
                        // Contacts without numbers are marked selected but add nothing to
                        // selectedPhones; for example, 5 contacts with 1 lacking a number give 4
                        // chosen phones.
                        if (contact != null && contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0) {
                            selectedPhones.add(contact.getPhoneNumbers().get(0));
                        }
                    }
                    allContactsSelected = true;
                    if (contactsEvents != null) {
                        contactsEvents.allContactsSelected(2, true);
                    }
                }

                updateBottomButton();
                // Redraws every row so the changed selected flags show up in the selection icons.
                mContactsAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * ofFloat binds the alpha animation to object, and setTarget then replaces it with target; the
     * property goes from 0 to 1 over 1000 ms.
     */
    private void fadeInAnimation(Object object, Object target) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(object, "alpha", 0f, 1f);
        animation.setTarget(target);
        animation.setDuration(1000);
        animation.start();
    }

    /**
     * Sets the labels from the current count, switches the click action only when the count
     * crosses zero, and stores the count for the next call.
     */
    private void updateBottomButton() {

        if (selectedPhones.size() > 0) {

            mBottomButtonLeftLabel.setVisibility(View.VISIBLE);
            // With 2 numbers chosen, for example, the left label reads "(2 Selected)".
            mBottomButtonLeftLabel.setText("(" + selectedPhones.size() + " Selected)");
            mBottomButtonCenterLabel.setText("Go to SMS");

        } else {

            mBottomButtonLeftLabel.setVisibility(View.GONE);
            mBottomButtonCenterLabel.setText("Continue");

        }

        // Going from 0 to 1 or more installs the SMS action. Changes such as 2 to 3 keep the
        // current listener, which reads selectedPhones when tapped and so still sends to the
        // current selection.
        if (previousNumberOfSelectedPhones == 0 && selectedPhones.size() > 0) {
            mBottomButton.setOnClickListener(null);
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String toLine = "";
                    // Joins the numbers with semicolons and no separator at the end; ["111","222"]
                    // gives "111;222".
                    for (int i=0; i<selectedPhones.size(); i++) {
                        if (i < selectedPhones.size() - 1) {
                            toLine += selectedPhones.get(i) + ";";
                        } else {
                            toLine += selectedPhones.get(i);
                        }
                    }

                    //  generate deferred deep link
                    String link = "https://bnc.lt/A0Qg/3OrVsVQWYw?i=" + posterID + "&t=" + posterType;
                    // The message names posterName and ends with the link built from posterID and
                    // posterType, so each should be set before the button is tapped.
                    String messageText = "Hey, I'll be posting regular deals and new items for " + posterName + " on the Chat Find App - if you're interested, follow me here. " + link;

                    /* create the message with body text and recipient numbers */
                    Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + toLine));
                    // ACTION_SENDTO with an smsto: URI opens an SMS app with the recipients filled
                    // in, and sms_body fills in the message text.
                    sms.putExtra("sms_body", messageText);
                    // The request code lets onActivityResult move to the next screen whatever the
                    // SMS app returns.
                    startActivityForResult(sms, SEND_SMS_REQUEST);

                }
            });
        } else if (selectedPhones.size() == 0) {
            mBottomButton.setOnClickListener(null);
            // With nothing chosen, the button moves straight to the next screen.
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    events.moveToScreen(3);
                }
            });
        }

        // The labels fade in only when the count starts from zero or ends at zero, since those are
        // the changes that switch the label set.
        if (previousNumberOfSelectedPhones == 0 || selectedPhones.size() == 0) {
            fadeInAnimation(mBottomButtonLeftLabel, mBottomButtonLeftLabel);
            fadeInAnimation(mBottomButtonCenterLabel, mBottomButtonCenterLabel);
        }
        previousNumberOfSelectedPhones = selectedPhones.size();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and the data are ignored; only the request code decides what happens
        // next.
        if (requestCode == SEND_SMS_REQUEST) {
            events.moveToScreen(3);
        } else if (requestCode == REQUEST_CONTACTS_PERMISSION) {
            initContactsView(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS));
        }
    }

}
