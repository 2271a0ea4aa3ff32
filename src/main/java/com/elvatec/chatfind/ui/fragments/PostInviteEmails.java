/*
 * Lets a poster pick email contacts to invite, then sends one email to all of them by BCC through
 * any mail app the user chooses. With the contacts permission, it loads contacts that have email
 * addresses into a filterable RecyclerView. Tapping a row toggles that contact's first address in
 * a static list shared by every instance, so picks survive recreation of the fragment. A header is
 * told about the contact count and the all-selected state through a contacts delegate. The bottom
 * button either opens the email chooser or, when nothing is selected, asks the progress delegate
 * to move to screen 2, as does any return from the chooser. Without permission, it offers a
 * shortcut to the app's system settings and re-checks the permission on return.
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
import android.text.Html;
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

public class PostInviteEmails extends Fragment {

    /****
     * INTERFACES
     */
    private PostInviteProgressBarEvent events;
    /**
     * Must be set before the bottom button or the chooser result is handled, because events is
     * called without a null check.
     */
    public void setDelegate(PostInviteProgressBarEvent delegate) {
        this.events = delegate;
    }
    private PostInviteContactsEvent contactsEvents;
    /**
     * Must be set before onViewCreated when contacts permission is granted, since initContactsView
     * calls it unconditionally.
     */
    public void setContactsDelegate(PostInviteContactsEvent delegate) {
        this.contactsEvents = delegate;
    }

    /****
     * CONSTANTS
     */
    private final int REQUEST_CONTACTS_PERMISSION = 9876;
    private final int CODE_PERMISSION_READ_CONTACTS = 234;
    /**
     * Request code that onActivityResult uses to tell the email chooser's return apart from the
     * settings screen's return.
     */
    private static final int SEND_EMAIL_REQUEST = 9999;

    /****
     * VARIABLES
     */
    private String posterName;
    /**
     * Used with posterType as query values in the invite deep link built when the email is sent.
     */
    private String posterID;
    private String posterType;
    private RecyclerView mRecyclerView;
    private TextView mContactsFound;
    private RelativeLayout mNoPermissionsView;
    private LinearLayout mRecyclerViewContainer;
    private PostInviteAdapter mContactsAdapter;
    /**
     * Filled from the device contacts and later replaced by the adapter's filtered map; the
     * LinkedHashMap order is what makes a row position index the right contact.
     */
    private LinkedHashMap<String, ChatFindContact> contacts;
    private RelativeLayout mBottomButton;
    private TextView mBottomButtonLeftLabel;
    private TextView mBottomButtonCenterLabel;
    private boolean allContactsSelected;
    /**
     * Selection count at the end of the last updateBottomButton call, used to detect moves between
     * zero and non-zero selections.
     */
    private int previousNumberOfSelectedEmails;
    /**
     * Static, so the automatic select-all happens only for the first instance in the process whose
     * contacts load with permission.
     */
    private static boolean isFirstTime = true;
    /**
     * Static and keyed by each contact's first address; it outlives any single fragment, so
     * earlier picks stay selected and are re-applied to freshly loaded contacts.
     */
    private static ArrayList<String> selectedEmails;

    /**
     * Inserted into the email body when it is built, so it must be set before the send button is
     * tapped.
     */
    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public void setPosterID(String posterID) {
        this.posterID = posterID;
    }

    public void setPosterType(String posterType) {
        this.posterType = posterType;
    }

    public PostInviteEmails() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_post_invite_emails,
                container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNoPermissionsView = (RelativeLayout)view.findViewById(R.id.contacts_no_permissions);
        mContactsFound = (TextView)view.findViewById(R.id.no_contacts_found);
        mRecyclerViewContainer = (LinearLayout)view.findViewById(R.id.contactList_container);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.contactsList);
        mBottomButton = (RelativeLayout)view.findViewById(R.id.bottom_button);
        mBottomButtonLeftLabel = (TextView)view.findViewById(R.id.bottom_button_left_label);
        mBottomButtonCenterLabel = (TextView)view.findViewById(R.id.bottom_button_center_label);

        contacts = new LinkedHashMap<String, ChatFindContact>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Created only once per process; later instances reuse the existing selection.
        if (selectedEmails == null) {
            selectedEmails = new ArrayList<>();
        }

        // Resetting to 0 makes the next call attach a click listener either way: with, say, 2
        // carried-over picks, the 0-to-2 branch attaches the email sender; with none, the empty
        // branch attaches the move to screen 2.
        previousNumberOfSelectedEmails = 0;
        updateBottomButton();

        //init the contacts view
        initContactsView(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS));
    }

    /**
     * The permission result decides between building the contact list and showing the
     * no-permission view.
     */
    private void initContactsView(int permissionCheck) {
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Toggle a contact's selection when its row is tapped
            mRecyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), mRecyclerView,
                            new RecyclerItemClickListener.OnItemClickListener() {
                                @Override public void onItemClick(View view, int position) {

                                    // Negative positions are ignored; the position indexes the
                                    // adapter's currently filtered contacts in map order.
                                    if (position >= 0) {
                                        // Re-read from the adapter each tap so the position
                                        // matches what is on screen after filtering.
                                        contacts = mContactsAdapter.getFilteredContacts();
                                        List<ChatFindContact> contactObjects = new ArrayList<>(contacts.values());
                                        ChatFindContact contact = contactObjects.get(position);
                                        RecyclerView.ViewHolder holder =
                                                mRecyclerView.findContainingViewHolder(view);
                                        if (holder instanceof PostInviteViewHolder) {
                                            PostInviteViewHolder viewHolder = (PostInviteViewHolder) holder;
                                            String email = "";
                                            if (contact.getEmails() != null && contact.getEmails().size() > 0) {
                                                email = contact.getEmails().get(0);
                                            }
                                            // markDrawable ends up as the icon for the new state,
                                            // the selected icon unless the address was already
                                            // picked, in which case it is removed and the
                                            // deselected icon shown.
                                            Drawable markDrawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_post_invite_selected);
                                            viewHolder.selectionIcon.setImageResource(R.drawable.ic_post_invite_selected);
                                            if (selectedEmails.contains(email)) {
                                                markDrawable =
                                                        getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_post_invite_deselected);
                                                viewHolder.selectionIcon.setImageResource(R.drawable.ic_post_invite_deselected);
                                                contact.setSelected(false);
                                                selectedEmails.remove(email);
                                            } else {
                                                contact.setSelected(true);
                                                selectedEmails.add(email);
                                            }
                                            //these update the header
                                            allContactsSelected = selectedEmails.size() ==
                                                    contactObjects.size();
                                            contactsEvents.allContactsSelected(1, allContactsSelected);
                                            // The animator is retargeted to the icon view, so the
                                            // icon fades in rather than the drawable.
                                            fadeInAnimation(markDrawable, viewHolder.selectionIcon);
                                            updateBottomButton();
                                        }
                                    }

                                }

                                @Override public void onItemLongClick(View view, int position) {
                                    // do nothing
                                }
                            })
            );

            // Loaded only with permission, so the list reflects the device's contacts at the time
            // the view is built.
            contacts = ChatFindContact_Invites.getEmailContacts(getActivity());

            if (selectedEmails == null) {
                selectedEmails = new ArrayList<>();
            }

            // Marks contacts whose first address is in the carried-over selection, so earlier
            // picks render as selected.
            List<ChatFindContact> contactObjects = new ArrayList<>(contacts.values());
            for (int i = 0; i < contactObjects.size(); i++) {
                ChatFindContact currentContact = contactObjects.get(i);
                if (currentContact.getEmails() != null && currentContact.getEmails().size() > 0) {
                    if (selectedEmails.contains(currentContact.getEmails().get(0))) {
                        currentContact.setSelected(true);
                    }
                }
            }

            contactsEvents.numberOfContacts(1, contactObjects.size());
            // With 5 contacts and no picks this is false, so the first-time call below selects all
            // 5; with 0 contacts and no picks it is true, and that call clears instead.
            allContactsSelected = selectedEmails.size() == contactObjects.size();
            contactsEvents.allContactsSelected(1, allContactsSelected);

            // The adapter gets the full map; later filtering is read back through
            // getFilteredContacts.
            mContactsAdapter = new PostInviteAdapter(getActivity(), mRecyclerView, contacts);
            mRecyclerView.setAdapter(mContactsAdapter);
            mContactsFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerViewContainer.setVisibility(View.VISIBLE);
            mNoPermissionsView.setVisibility(View.GONE);
            // Fades in the list itself.
            fadeInAnimation(mRecyclerView, mRecyclerView);
            if (isFirstTime) {
                selectAllEmails();
                isFirstTime = false;
            }

        } else {
            mContactsFound.setVisibility(View.GONE);
            mRecyclerViewContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoPermissionsView.setVisibility(View.VISIBLE);
            Button settingsButton = (Button) mNoPermissionsView.findViewById(R.id.settings_button);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Takes you directly to the app info page
                    Intent intent = new Intent();
                    // Opens this app's system details page so the user can grant the contacts
                    // permission there.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" +
                            getActivity().getPackageName()));
                    // The settings page is kept out of history and recents, so leaving it returns
                    // straight here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // The result comes back to onActivityResult, which re-runs initContactsView
                    // with a fresh permission check.
                    startActivityForResult(intent, REQUEST_CONTACTS_PERMISSION);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Toggles between all and none of the currently filtered contacts; previous picks outside the
     * filter are kept.
     */
    public void selectAllEmails() {
        if (mContactsAdapter != null) {

            contacts = mContactsAdapter.getFilteredContacts();
            if (contacts != null) {
                List<ChatFindContact> contactObjects = new ArrayList<>(contacts.values());
                // Clearing removes only the filtered contacts' first addresses, so picks hidden by
                // the filter stay in selectedEmails.
                if (allContactsSelected) {
                    for (int i = 0; i < contactObjects.size(); i++) {
                        ChatFindContact currentContact = contactObjects.get(i);
                        currentContact.setSelected(false);
                        if (currentContact.getEmails() != null && currentContact.getEmails().size() > 0) {
                            selectedEmails.remove(currentContact.getEmails().get(0));
                        }
                    }

                    allContactsSelected = false;
                    contactsEvents.allContactsSelected(1, false);
                } else {
                    // Selecting adds each visible contact's first address once, skipping any
                    // already present, so repeated select-all calls do not duplicate entries.
                    for (int i = 0; i < contactObjects.size(); i++) {
                        ChatFindContact currentContact = contactObjects.get(i);
                        currentContact.setSelected(true);
                        if (currentContact != null &&
                                currentContact.getEmails() != null && currentContact.getEmails().size() > 0
                                && !selectedEmails.contains(currentContact.getEmails().get(0))) {
                            selectedEmails.add(currentContact.getEmails().get(0));
                        }
                    }
                    allContactsSelected = true;
                    contactsEvents.allContactsSelected(1, true);
                }
                updateBottomButton();
                // Redraws every row so the selection icons match the contacts' new selected flags.
                mContactsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The animator is created on target but setTarget replaces it, so alpha runs from 0 to 1 over
     * one second on targetClass.
     */
    private void fadeInAnimation(Object target, Object targetClass) {
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
        fadeInAnimator.setTarget(targetClass);
        fadeInAnimator.setDuration(1000);
        fadeInAnimator.start();
    }

    private void updateBottomButton() {
        // The left label shows the count, for example "(4 Selected)", and the centre label becomes
        // "Go to Email"; with none selected the count is hidden and the label reads "Continue".
        if (selectedEmails.size() > 0) {
            mBottomButtonLeftLabel.setVisibility(View.VISIBLE);
            mBottomButtonLeftLabel.setText("(" + selectedEmails.size() + " Selected)");
            mBottomButtonCenterLabel.setText("Go to Email");
        } else {
            mBottomButtonLeftLabel.setVisibility(View.GONE);
            mBottomButtonCenterLabel.setText("Continue");
        }

        // Listeners change only when the count crosses zero; for example, going from 2 to 3 keeps
        // the existing sender, which reads selectedEmails when clicked, so it still sends to all
        // 3.
        if (previousNumberOfSelectedEmails == 0 && selectedEmails.size() > 0) {
            mBottomButton.setOnClickListener(null);
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the current selection at click time into the BCC array, so recipients
                    // do not see each other's addresses.
                    String[] BCCs = new String[selectedEmails.size()];
                    for (int i = 0; i < selectedEmails.size(); i++) {
                        BCCs[i] = selectedEmails.get(i);
                    }
                    // The poster's id and type are joined into the link that is shown in the body.
                    String deepLinkURL = "https://bnc.lt/A0Qg/MCnP3FPWYw?i=" + posterID + "&t=" + posterType;
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This MIME type with a chooser offers apps that accept email sends.
                    it.setType("vnd.android.cursor.item/email");
                    it.putExtra(Intent.EXTRA_BCC, BCCs);
                    it.putExtra(Intent.EXTRA_SUBJECT,
                            "My new storefront");
                    String emailBody = "Hey,<br><br><br>I wanted to show you my new storefront on the ChatFind App.<br><br><br>I'll be posting deals and new items regularly - if you're interested, follow " +
                            posterName +
                            " via this link <a href='" + deepLinkURL + "'>" +
                            deepLinkURL + "</a>";
                    // Html.fromHtml turns the markup into styled text, so line breaks and the
                    // anchor survive in mail apps that render it.
                    it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("" + emailBody));

                    // Whatever the chooser returns, onActivityResult then advances to screen 2.
                    startActivityForResult(Intent.createChooser(it, "Send mail using..."), SEND_EMAIL_REQUEST);
                }
            });
        } else if (selectedEmails.size() == 0) {
            mBottomButton.setOnClickListener(null);
            // With no addresses selected, the button skips the email step and goes straight to
            // screen 2.
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    events.moveToScreen(2);
                }
            });
        }

        // Labels fade in only when the count starts at or lands on zero, the moments when their
        // text changes.
        if (previousNumberOfSelectedEmails == 0 || selectedEmails.size() == 0) {
            fadeInAnimation(mBottomButtonLeftLabel, mBottomButtonLeftLabel);
            fadeInAnimation(mBottomButtonCenterLabel, mBottomButtonCenterLabel);
        }
        // Recorded last so the next call compares against this update's count.
        previousNumberOfSelectedEmails = selectedEmails.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so a cancelled send also advances to screen 2.
        if (requestCode == SEND_EMAIL_REQUEST) {
            events.moveToScreen(2);
        } else if (requestCode == REQUEST_CONTACTS_PERMISSION) {
            // Re-checks the permission after returning from app settings and rebuilds the view for
            // whichever state it is now in.
            initContactsView(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS));
        }
    }
}
