package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvatec.chatfind.api.models.posts.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of square post thumbnails using each post's first image.
 */
public class PostsGridAdapter extends BaseAdapter {
	private Context mContext;

	// Gets the context so it can be used later
	public PostsGridAdapter(Context c) {
		mContext = c;
	}

	private List<Post> postsList;

	@Override
	public int getCount() {
		if (postsList != null) {
			return postsList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns an empty item for a missing post. A position past the
		// list's end throws.
		if (postsList == null || postsList.get(position) == null) {
			return new GridViewItem(mContext);
		}
		Post post = postsList.get(position);
		// Creates a new view on every call; convertView is not reused.
		GridViewItem imageView = new GridViewItem(mContext);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// When a post has no images the URL stays null and nothing is loaded.
		String imageUrl = null;
		if (post.getImageUrls() != null && post.getImageUrls().length > 0) {
			imageUrl = post.getImageUrls()[0];
		}
		Picasso.with(mContext).load(imageUrl).into(imageView);

		return imageView;
	}

	public class GridViewItem extends ImageView {

		public GridViewItem(Context context) {
			super(context);
		}

		public GridViewItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public GridViewItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		// Keeps the item square by using the width spec for the height too
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	public List<Post> getPostsList() {
		return postsList;
	}

	public void setPostsList(List<Post> postsList) {
		this.postsList = postsList;
	}
}
