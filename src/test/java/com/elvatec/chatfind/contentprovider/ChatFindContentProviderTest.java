/*
 * Exercises the app's content provider through the Robolectric application's ContentResolver, with
 * no servers involved. One test inserts a conversation and two messages, counts them, updates the
 * unread count, inserts a post twice under one post id and reads it through the profile-with-posts
 * join, then deletes. Later steps rely on rows the earlier inserts created, so the steps must run
 * in this order.
 */
package com.elvatec.chatfind.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatFindContentProviderTest {

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Queries a single column and returns the first row's value as a string, or null when nothing
     * matches. finally closes the cursor even if getString throws. Numeric columns come back as
     * text, so an unread count of 0 reads as "0".
     */
    private String one(Uri uri, String column, String selection, String... args) {
        Cursor c = resolver().query(uri, new String[]{column}, selection, args, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void rowsAreWrittenReadUpdatedAndDeleted() {
        ContentValues conversation = new ContentValues();
        conversation.put("chatconversations_username", "anna@chatfind");
        conversation.put("chatconversations_message", "hello");
        conversation.put("chatconversations_unread_count", 1);
        // insert returns the new row's URI; its last path segment is the row id, which must be
        // positive.
        Uri row = resolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, conversation);
        assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);
        // Two messages for the same username, so the query below and the delete later each count
        // 2.
        for (String text : new String[]{"hello", "again"}) {
            ContentValues message = new ContentValues();
            message.put("chatmessages_username", "anna@chatfind");
            message.put("chatmessages_msg", text);
            resolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, message);
        }
        Cursor messages = resolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null,
                "chatmessages_username = ?", new String[]{"anna@chatfind"}, null);
        assertEquals(2, messages.getCount());
        messages.close();

        ContentValues read = new ContentValues();
        read.put("chatconversations_unread_count", 0);
        // update returns the number of changed rows; only the one conversation matches the
        // username.
        assertEquals(1, resolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, read,
                "chatconversations_username = ?", new String[]{"anna@chatfind"}));
        assertEquals("0", one(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, "chatconversations_unread_count",
                "chatconversations_username = ?", "anna@chatfind"));

        // The profile's contact id and the post's associate account id are both "42", the value
        // the joined query below selects on.
        ContentValues profile = new ContentValues();
        profile.put("myprofile_contact_id", "42");
        profile.put("myprofile_first_name", "Anna");
        resolver().insert(ChatFindContentProvider.MYPROFILE_CONTENT_URI, profile);
        ContentValues post = new ContentValues();
        post.put("posts_postid", "p1");
        post.put("posts_title", "Fresh bread");
        post.put("posts_associateaccountid", "42");
        resolver().insert(ChatFindContentProvider.POSTS_CONTENT_URI, post);
        // The same ContentValues is reused, so the second insert carries post id "p1" again and
        // differs only in its title.
        post.put("posts_title", "Fresh bread, half price");
        resolver().insert(ChatFindContentProvider.POSTS_CONTENT_URI, post);
        // the post id is unique: the second insert replaced the first, and the profile join sees it
        assertEquals("Fresh bread, half price", one(ChatFindContentProvider.MYPROFILE_WITHPOSTS_CONTENT_URI,
                "posts_title", "myprofile_contact_id = ?", "42"));

        // delete returns the number of removed rows: the two messages inserted above.
        assertEquals(2, resolver().delete(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                "chatmessages_username = ?", new String[]{"anna@chatfind"}));
        // After the replacing insert only one row holds "p1", so delete reports 1.
        assertEquals(1, resolver().delete(ChatFindContentProvider.POSTS_CONTENT_URI, "posts_postid= ?", new String[]{"p1"}));
        // A null selection with no arguments covers every post, so a null result means no post
        // rows remain.
        assertEquals(null, one(ChatFindContentProvider.POSTS_CONTENT_URI, "posts_title", null));
    }
}
