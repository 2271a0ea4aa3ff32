/*
 * Lists contacts when READ_CONTACTS is granted; otherwise it shows a panel whose button opens the
 * app's system settings page. onViewCreated reads the permission state and passes it to
 * initContactsView, which wires either the contact list or the settings button, and
 * onActivityResult repeats that check after the settings screen closes. Tapping a contact that has
 * emails opens a new email conversation screen. Tapping one without emails records an invite
 * through the shared ChatFindContact_Invites instance and marks the tapped row. The contacts field
 * is replaced by freshly loaded or filtered maps at several points, so it always reflects the
 * latest load or tap.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.ContactsAdapter;
import com.elvatec.chatfind.adapters.ContactsViewHolder;
import com.elvatec.chatfind.helpers.ChatFindContact;
import com.elvatec.chatfind.helpers.ChatFindContact_Invites;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContactsFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ContactsAdapter mContactsAdapter;

    /**
     * Request code passed to requestPermissions in checkPermissionsGranted and matched again in
     * onRequestPermissionsResult.
     */
    private final int CODE_PERMISSION_READ_CONTACTS = 234;
    /**
     * Request code for the app settings screen; onActivityResult uses it to decide when to
     * re-check the permission.
     */
    private final int REQUEST_CONTACTS_PERMISSION = 9876;

    private RelativeLayout mNoPermissionsView;
    private TextView mContactsFound;

    /**
     * A LinkedHashMap keeps insertion order, so converting its values to a list gives positions in
     * a stable order, which the tap handler relies on to pick a contact.
     */
    private LinkedHashMap<Long, ChatFindContact> contacts;
    /**
     * Shared instance from getInstance; the tap handler reads and adds invites through it.
     */
    private ChatFindContact_Invites invites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_message_phone_email_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts empty so the field is non-null before any contacts are loaded.
        contacts = new LinkedHashMap<>();
        invites = ChatFindContact_Invites.getInstance(getActivity());

        mNoPermissionsView = (RelativeLayout)view.findViewById(R.id.contacts_no_permissions);
        mContactsFound =  (TextView)view.findViewById(R.id.no_contacts_found);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.contactsList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The current permission result decides whether initContactsView builds the list or the
        // no-permission panel.
        initContactsView(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS));

        setHasOptionsMenu(true);
    }

    /**
     * Sets up one of two mutually exclusive screens from the given permission value, toggling the
     * visibility of the list, the empty-result text and the no-permission panel. It can run more
     * than once, because onActivityResult calls it again.
     */
    private void initContactsView(int permission){
        if(permission == PackageManager.PERMISSION_GRANTED) {

            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, int position) {

                    // Row 0 never maps to a contact; position p selects entry p-1, so a tap at
                    // position 3 picks the third contact in the filtered map.
                    if(position >= 1) {

                        // Reads the adapter's filtered map rather than the full one, so the index
                        // matches the rows currently shown when a filter is active.
                        contacts = mContactsAdapter.getFilteredContacts();
                        ChatFindContact contact = new ArrayList<>(contacts.values()).get(position - 1);

                        String name = contact.getName();
                        String picture = contact.getPhoto();

                        if (contact.getEmails() != null) {

                            // Only the first email is used, and a null entry becomes an empty
                            // string before it is put into the extras.
                            String email = contact.getEmails().get(0);
                            email = (email == null) ? "" : email;

                            Intent intent = new Intent(getActivity(), NewChatConversationActivity.class);
                            Bundle bundle = new Bundle();

                            // The message type travels as the enum ordinal, and the same email
                            // string fills both the user id and the email extras.
                            bundle.putInt("message_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
                            bundle.putString("member_profile_img", picture);
                            bundle.putString("member_display_name", name);
                            bundle.putString("member_user_id", email);
                            bundle.putString("member_user_email", email);
                            bundle.putString("isghost", "true");

                            intent.putExtras(bundle);

                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else {

                            // No emails: the row is updated in place, which needs the tapped
                            // view's holder; for any other holder type nothing happens.
                            RecyclerView.ViewHolder viewHolder = mRecyclerView.findContainingViewHolder(view);
                            if (viewHolder instanceof ContactsViewHolder) {

                                ContactsViewHolder contactsViewHolder = (ContactsViewHolder) viewHolder;

                                String id = "" + contact.getId();
                                String email = "";
                                String phone = "";

                                if (contact.getEmails() != null) {
                                    email = contact.getEmails().get(0);
                                    email = (email == null) ? "" : email;
                                }

                                if (contact.getPhoneNumbers() != null) {
                                    phone = contact.getPhoneNumbers().get(0);
                                    phone = (phone == null) ? "" : phone;
                                }

                                // Invites are matched by the contact id as a string, so a contact
                                // already in the list is not marked or added twice.
                                ArrayList<String> invites = ContactsFragment.this.invites.getInvites();
                                if (invites != null) {
                                    if (!invites.contains(id)) {
                                        contactsViewHolder.data.setText("Invite Sent!");
                                        contactsViewHolder.data.setTextColor(Color.parseColor("#338ffb"));
                                        contactsViewHolder.data.setVisibility(View.VISIBLE);
                                        contactsViewHolder.messageIcon.setImageResource(R.drawable.ic_add_contact_fill);

                                        ContactsFragment.this.invites.addInvite("" + contact.getId(), contact.getName(), email, phone);
                                    }

                                } else {
                                    // A null invite list means nothing has been recorded yet, so
                                    // the row is marked and the invite added without the duplicate
                                    // check.
                                    contactsViewHolder.data.setText("Invite Sent!");
                                    contactsViewHolder.data.setTextColor(Color.parseColor("#338ffb"));
                                    contactsViewHolder.data.setVisibility(View.VISIBLE);
                                    contactsViewHolder.messageIcon.setImageResource(R.drawable.ic_add_contact_fill);

                                    ContactsFragment.this.invites.addInvite("" + contact.getId(), contact.getName(), email, phone);
                                }
                            }
                        }

                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // Contacts are loaded only in the granted branch, and the adapter receives this map
            // together with the RecyclerView.
            contacts = ChatFindContact_Invites.getContacts(getActivity());
            mContactsAdapter = new ContactsAdapter(getActivity(), mRecyclerView, contacts);
            mRecyclerView.setAdapter(mContactsAdapter);

            mContactsFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoPermissionsView.setVisibility(View.GONE);

        }else{
            // Without the permission, only the panel with the settings button is visible.
            mContactsFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoPermissionsView.setVisibility(View.VISIBLE);

            Button button = (Button) mNoPermissionsView.findViewById(R.id.settings_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent();
                    myIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // A "package:" URI for this app makes the settings action open this app's own
                    // details page.
                    myIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // Started for a result so that returning from settings reaches
                    // onActivityResult and rebuilds the view.
                    startActivityForResult(myIntent, REQUEST_CONTACTS_PERMISSION);
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The permission is re-read whatever the result code is, because the settings screen does
        // not report whether access was granted.
        if(requestCode == REQUEST_CONTACTS_PERMISSION){
            initContactsView(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS));
        }
    }

    /**
     * Joins the items with "; " after each one, so ["a", "b"] gives "a; b; " and an empty list
     * gives "".
     */
    private String printArrayList(ArrayList<String> list){
        StringBuilder stringBuilder = new StringBuilder();
        for(String data: list){
            stringBuilder.append(data + "; ");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; any other request code or a denial shows the
        // same toast.
        if (requestCode == CODE_PERMISSION_READ_CONTACTS && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                // Reloads into the field and then notifies the adapter; any exception during
                // loading is reported as a missing permission.
                contacts = ChatFindContact_Invites.getContacts(getActivity());
                mContactsAdapter.notifyDataSetChanged();
            }catch(Exception e){
                Toast.makeText(getActivity(), "No permission to access contacts!", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getActivity(), "No permission to access contacts!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On API 23 and above, a missing permission triggers a runtime request whose answer arrives in
     * onRequestPermissionsResult; otherwise contacts are reloaded right away. Below API 23,
     * permissions are granted at install time, so the code loads directly.
     */
    private void checkPermissionsGranted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CODE_PERMISSION_READ_CONTACTS);
            }else {
                try {
                    contacts = ChatFindContact_Invites.getContacts(getActivity());
                    mContactsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "No permission to access contacts!", Toast.LENGTH_LONG).show();
                }
            }
        }else {
            try {
                contacts = ChatFindContact_Invites.getContacts(getActivity());
                mContactsAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "No permission to access contacts!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
