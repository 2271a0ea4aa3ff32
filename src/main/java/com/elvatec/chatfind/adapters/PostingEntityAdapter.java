/*
 * Supplies a list of Entity items, each shown as a name and a circle-cropped image from the
 * posting_entity layout. Rows are reused through a PostingEntityViewHolder stored as the view tag.
 * A person entity is dimmed when the post_as_person_enabled resource is false.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PostingEntityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Entity> mEntities;

	public PostingEntityAdapter(Context context, ArrayList<Entity> entities) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mEntities = entities;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter shows no rows instead of throwing.
		if (mEntities == null) {
			return 0;
		}
		return mEntities.size();
	}

	@Override
	public Entity getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they do not follow an entity when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PostingEntityViewHolder postingEntityViewHolder;

		if (view == null) {
			// Inflated without a parent, so the layout params declared on the layout's root are
			// not applied.
			view = mInflater.inflate(R.layout.posting_entity, null);
			postingEntityViewHolder = new PostingEntityViewHolder();
			view.setTag(postingEntityViewHolder);
		} else {
			postingEntityViewHolder = (PostingEntityViewHolder) view.getTag();
		}
		// Views are looked up again on every call, even when the holder is reused.
		postingEntityViewHolder.textView = (TextView) view.findViewById(R.id.entity_name);
		postingEntityViewHolder.imageView = (ImageView) view.findViewById(R.id.entity_image);

		postingEntityViewHolder.textView.setText(mEntities.get(position).entityName);

		// Any failure while loading the image is swallowed, leaving whatever image the view
		// already held.
		try {
			Picasso.with(mContext).load(mEntities.get(position).getEntityImage())
					.noFade()
					.transform(new CircleTransform())
					.into(postingEntityViewHolder.imageView);
		} catch (Exception e) {
		}

		// Entity type 0 is a person; dim it when posting as a person is disabled
		if (!mContext.getResources().getBoolean(R.bool.post_as_person_enabled) && mEntities.get(position).getEntityType() == Constants.PERSON) {
			// Rows are recycled, so other entities get their full alpha back below.
			view.setAlpha(0.4f);
		} else {
			view.setAlpha(1f);
		}

		return view;
	}
}
