/*
 * Shows the comments of a post handed over in the launching intent and lets the user add one. The
 * adapter reads the post's comments array directly, so any change to the post shows up after
 * notifyDataSetChanged. postComment builds a comment from the stored profile row and the typed
 * text, then sends it with Retrofit in the background. It also appends the comment to the local
 * post straight away, without waiting for the server reply. Finally it broadcasts the changed post
 * locally, using the same extra key that brought it in.
 */
package com.elvatec.chatfind.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.api.services.PostCommentsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostCommentsActivity extends AppCompatActivity {

    /**
     * Intent extra key for the serialized Post, used both on the launching intent and on the
     * update broadcast.
     */
    public static final String BUNDLE_POST_DATA = "BUNDLE_POST_DATA";
    /**
     * Local broadcast action sent after each posted comment, with the updated Post attached under
     * BUNDLE_POST_DATA.
     */
    public static final String BROADCAST_ACTION_UPDATED_POST = "BROADCAST_ACTION_UPDATED_POST";

    private Post post;
    private boolean didChangePost;

    private PostCommentsService mPostCommentService;

    private CommentsAdapter adapter;
    private TextView commentET;
    private ListView listView;
    private View postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_comments);

        // The screen cannot work without a post, so a missing extra finishes the activity at once;
        // the return keeps the view setup below from running.
        post = (Post) getIntent().getSerializableExtra(BUNDLE_POST_DATA);

        if (post == null) {
            finish();
            return;
        }

        mPostCommentService = ApiEndpointClient.getInstance("posts").create(PostCommentsService.class);

        commentET = (TextView) findViewById(R.id.commentET);
        listView = (ListView) findViewById(R.id.lv);

        postButton = findViewById(R.id.postButton);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                postComment();
            }
        });

        commentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {}

            @Override
            public void afterTextChanged(final Editable editable) {
                // The send button shows only while the field holds at least one character;
                // INVISIBLE keeps its layout space so the field does not shift.
                postButton.setVisibility(commentET.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Comments");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PostCommentsActivity.this.finish();
                // Called after finish so the closing screen slides out to the right instead of
                // using the default transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        adapter = new CommentsAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the comment field each time the screen returns to the foreground.
        commentET.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard from whichever view holds focus; with no focused view there is
        // nothing to hide.
        final View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public class CommentsAdapter extends BaseAdapter {


        public CommentsAdapter () {
        }

        @Override
        public int getCount() {
            // A post whose comments array is null shows an empty list rather than throwing.
            return post.getComments() == null ? 0 : post.getComments().length;
        }

        @Override
        public PostComments getItem(int i) {
            return post.getComments()[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PostComments comment = getItem(i);
            view = View.inflate(viewGroup.getContext(), R.layout.cell_comment, null);
            TextView comment_tv = (TextView) view.findViewById(R.id.commentTV);
            ImageView profile_pic = (ImageView) view.findViewById(R.id.profile_pic);
            TextView timeago = (TextView) view.findViewById(R.id.timeago);

            // The author name is bolded through HTML and followed by the text, e.g. name "A B" and
            // text "hi" become "<b>A B</b> hi".
            comment_tv.setText(Html.fromHtml("<b>" + comment.getUseraccountname() + "</b> " +comment.getCommenttext()));
            // The timestamp is shown relative to the current time at the moment the row is built.
            timeago.setText(Utils.getRelativeTimeSpanString(comment.getCreatetimestamp(), System.currentTimeMillis()));

            // Any exception from starting the avatar load is dropped, so the row still shows its
            // text.
            try {
                Picasso.with(getApplicationContext()).load(comment.getUseraccountavatar()).noFade().transform(new CircleTransform()).into(profile_pic);
            } catch (Exception e) {
            }
            return view;
        }
    }

    private void postComment() {
        didChangePost = true;

        // Reads the signed-in user's profile row; moveToFirst and getString expect that row to
        // exist.
        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        String accountID    = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_contact_id"));
        // Display name is first name, a space, then last name, e.g. "Jo" and "Lee" give "Jo Lee".
        String accountName  = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_first_name")) + " " + (cursor.getString(cursor.getColumnIndexOrThrow("myprofile_last_name")));
        String accountImageURL = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_profile_img"));

        final String msg = commentET.getText().toString();
        final long ts = System.currentTimeMillis();
        final String postID = post.getPostId();

        // Only an empty field is refused; text made only of spaces still has a length and is sent.
        if (msg.length() <= 0) {
            showError("Please write something");
            return;
        }

        final PostComments comment = new PostComments(msg, accountImageURL, ts, postID, accountID, accountName);

        // Clearing the field fires the text watcher, which hides the send button again.
        commentET.setText("");
        // Both outcomes are only logged, so the comment already added below stays in the list
        // whether or not the server accepted it.
        Callback<PostComments> callback = new Callback<PostComments>() {
            @Override
            public void onResponse(Call<PostComments> call, Response<PostComments> response) {
                Log.v("PostComments", "post comment result: " + response);
            }

            @Override
            public void onFailure(Call<PostComments> call, Throwable t) {
                Log.v("PostComments", "post comment error");

            }
        };

        Call<PostComments> postCommentsCall = mPostCommentService.commentCreate(comment);
        postCommentsCall.enqueue(callback);

        // The comment is added locally right after the request is queued, so it appears before any
        // response arrives.
        post.addComment(comment);

        adapter.notifyDataSetChanged();

        // The whole post, including the new comment, travels in the broadcast under
        // BUNDLE_POST_DATA.
        final Intent intent = new Intent(BROADCAST_ACTION_UPDATED_POST);
        intent.putExtra(BUNDLE_POST_DATA, post);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void showError(final String message) {
        // Dialogs need an activity context; the application context has no window token
        new AlertDialog.Builder(this).setMessage(message).create().show();
    }
}
