/*
 * Lists address-book contacts in a RecyclerView with selection icons and letter headers, and
 * filters them by name. The constructor keeps the full contacts map and starts with
 * filteredContacts pointing at that same map. getFilter builds a filtered copy on Filter's worker
 * thread, then on the UI thread swaps it in, rebuilds the section headers and notifies the
 * adapter. Binding reads rows by position from filteredContacts in iteration order and shows a
 * header letter only at positions recorded in sections.
 */
package com.elvatec.chatfind.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.ChatFindContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PostInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements Filterable {

	public static final int VIEW_TYPE_INVITE_FRIENDS = 0;
	public static final int VIEW_TYPE_CONTACT = 1;
	/**
	 * Built with the sync-contacts layout and setCanceledOnTouchOutside(false), so a touch outside
	 * does not dismiss it when shown.
	 */
	private final Dialog sync_dialog;
	private PostInviteAdapter mAdapter = this;
	private Activity mContext;
	private LinkedHashMap<String, ChatFindContact> contacts;
	private LinkedHashMap<String, ChatFindContact> filteredContacts;
	/**
	 * Maps a row index to the first letter of the first contact that starts with that letter, as
	 * built by getSectionsHeader.
	 */
	private HashMap<Integer, Character> sections;

	public PostInviteAdapter(Activity context, RecyclerView recyclerView,
							 LinkedHashMap<String, ChatFindContact> contacts) {
		this.mContext = context;
		this.contacts = contacts;
		// Same map instance as contacts until a filter publishes a new map, so the caller's map
		// drives the rows at first.
		filteredContacts = this.contacts;

		this.sync_dialog = new Dialog(mContext);
		sync_dialog.setContentView(R.layout.dialog_sync_contacts);
		sync_dialog.setCanceledOnTouchOutside(false);

		// Must follow the assignment of filteredContacts, since the headers are computed from it.
		getSectionsHeader();
	}

	public LinkedHashMap<String, ChatFindContact> getFilteredContacts() {
		return this.filteredContacts;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case VIEW_TYPE_CONTACT:
				View contactView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.post_invite_list_row, parent, false);
				return new PostInviteViewHolder(contactView);
			default:
				throw new RuntimeException("there is no type that matches the type "
						+ viewType + " + make sure your using types correctly");
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof PostInviteViewHolder) {
			final PostInviteViewHolder postInviteViewHolder = ((PostInviteViewHolder) viewHolder);
			// The values are copied to a list on each bind to reach the entry at position;
			// LinkedHashMap keeps insertion order, so positions match between binds.
			List<ChatFindContact> values = new ArrayList<>(filteredContacts.values());
			if (values.size() > 0) {
				final ChatFindContact contact = values.get(position);
				if (contact.isSelected()) {
					postInviteViewHolder.selectionIcon.setImageResource(R.drawable.ic_post_invite_selected);
				} else {
					postInviteViewHolder.selectionIcon.setImageResource(R.drawable.ic_post_invite_deselected);
				}
				if (sections != null) {
					boolean headerAvailable = false;
					for (Integer integer : sections.keySet()) {
						if (integer == position) {
							headerAvailable = true;
						}
					}
					// A stored char of 0 hides the header, the same as a position with no entry.
					if (headerAvailable) {
						char headerChar = sections.get(position);
						if (headerChar != 0) {
							postInviteViewHolder.sectionHeader.setText("" + headerChar);
							postInviteViewHolder.sectionHeader.setVisibility(View.VISIBLE);
						} else {
							postInviteViewHolder.sectionHeader.setVisibility(View.GONE);
						}
					} else {
						postInviteViewHolder.sectionHeader.setVisibility(View.GONE);
					}
				} else {
					postInviteViewHolder.sectionHeader.setVisibility(View.GONE);
				}

				if (contact != null && viewHolder != null) {
					try {
						postInviteViewHolder.username.setText(contact.getName());
						postInviteViewHolder.contact.setText("");
						postInviteViewHolder.selectionIcon.setVisibility(View.VISIBLE);
						// Email comes first: phone numbers are read only when getEmails() returns
						// null, and an empty email list leaves the contact line blank.
						if (contact.getEmails() != null) {
							if (contact.getEmails().size() > 0)
								postInviteViewHolder.contact.setText(contact.getEmails().get(0));
						} else if (contact.getPhoneNumbers()!= null && contact.getPhoneNumbers().size() > 0) {
							postInviteViewHolder.contact.setText(contact.getPhoneNumbers().get(0));
						}
					} catch (Exception ignored) {

					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return filteredContacts.size();
	}

	/**
	 * Walks filteredContacts in order and records, for each new first character, the index where
	 * it appears; case matters, so 'a' and 'A' make separate headers. Example: Anna, Alex, Ben
	 * gives {0:'A', 2:'B'}. The index advances only for contacts with a non-empty name.
	 */
	private void getSectionsHeader() {
		sections = new HashMap<>();
		ArrayList<Character> headerChars = new ArrayList<>();
		int index = 0;
		for (String key : filteredContacts.keySet()) {
			ChatFindContact chatFindContact = filteredContacts.get(key);
			if (chatFindContact != null) {
				String contactName = chatFindContact.getName();
				if (contactName != null && contactName.length() > 0) {
					if (!headerChars.contains(contactName.charAt(0))) {
						headerChars.add(contactName.charAt(0));
						sections.put(index, contactName.charAt(0));
					}
					index++;
				}
			}
		}
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swapped on the UI thread, right before the change is announced.
				filteredContacts = (LinkedHashMap<String, ChatFindContact>) results.values;
				getSectionsHeader();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's background thread and reads the full contacts map, not the
				// current filtered one, so each search starts from every contact.
				LinkedHashMap<String, ChatFindContact> filteredResult = getFilteredResults(constraint);
				FilterResults filterResults = new FilterResults();
				filterResults.values = filteredResult;
				filterResults.count = filteredResult.size();
				return filterResults;
			}
		};
	}

	/**
	 * Keys carry over unchanged, and matches keep the insertion order of contacts.
	 */
	private LinkedHashMap<String, ChatFindContact> getFilteredResults(CharSequence constraint) {
		LinkedHashMap<String, ChatFindContact> filteredResults = new LinkedHashMap<>();
		// Case-insensitive substring match on the name. An empty constraint matches every contact,
		// and a contact with a null name is matched as an empty name.
		final String search = constraint.toString().toLowerCase();
		for (String syncNumber : contacts.keySet()) {
			ChatFindContact chatFindContact = contacts.get(syncNumber);
			String name = chatFindContact.getName() == null ? "" : chatFindContact.getName();
			if (name.toLowerCase().contains(search)) {
				filteredResults.put(syncNumber, chatFindContact);
			}
		}
		return filteredResults;
	}

	@Override
	public int getItemViewType(int position) {
		// A negative position gets -1, which onCreateViewHolder rejects by throwing; every other
		// position is a contact row.
		if (position < 0) {
			return -1;
		}
		return VIEW_TYPE_CONTACT;
	}
}
