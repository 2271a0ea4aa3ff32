/*
 * Manages one XMPP client connection through the Smack library and routes chat messages, file
 * transfers and roster changes between that connection and the app. login builds a fresh TLS-only
 * TCP connection and discards any earlier one, then establishConnection connects and authenticates
 * on a background task before creating the chat and file-transfer managers and attaching their
 * listeners. The connection, managers, login callback and protocol listeners are static and shared
 * by all callers, while roster contacts live on the instance from getInstance. login must run
 * before establishConnection, because establishConnection uses the static connection without
 * checking it for null.
 */
package com.elvatec.chatfind.xmpp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

import static com.elvatec.chatfind.ChatFindApplication.TAG;

public class XmppInstance {

    private static String DEV_SERVER_ADDRESS = "xmpp-dev.example";
    private static String PROD_SERVER_ADDRESS = "xmpp-prod.example";

    /**
     * Null until the first login, then replaced on each later login; every sending and roster
     * method reads it.
     */
    private static AbstractXMPPConnection mConnection;
    /**
     * Stays null until a successful establishConnection, and is cleared by a new login or
     * disconnectConnection; sendMessage returns false while it is null.
     */
    private static ChatManager mChatManager;
    /**
     * Created after a successful establishConnection and cleared by each new login; sendFile
     * returns false while it is null.
     */
    private static FileTransferManager mFileTransferManager;
    private static XmppInstance mXmppInstance;
    /**
     * Static, so a listener set through any instance's setCallback receives the result of every
     * later establishConnection.
     */
    private static LoginListener mLoginLister;

    /**
     * Set only after a successful login that has a LoginListener registered, from the saved
     * "username" preference, or "" if none is saved.
     */
    private static String mLoggedInUserId;

    private RosterContactLister mRosterEntryListener;
    private Roster mRoster;
    /**
     * Grows by appending in entriesAdded and stays null until the server reports the first roster
     * entries; updates and deletions leave it unchanged.
     */
    private RosterContact[] mRosterContacts;

    private static final String IMAGE_DIRECTORY_NAME = "ChatFind";

    public static void login(String username, String password) {
        initServerConnection(username, password);
    }

    public static XmppInstance getInstance() {
        if (mXmppInstance == null) {
            mXmppInstance = new XmppInstance();
        }
        return mXmppInstance;
    }

    private static void initServerConnection(String username, String password) {
        // Removing the shared static listener before disconnecting keeps it off the discarded
        // connection. Nulling the managers makes the null checks in establishConnection create
        // fresh ones bound to the new connection.
        if (mConnection != null) {
            mConnection.removeConnectionListener(mConnectionListener);
            mConnection.disconnect();
            mConnection = null;
            mChatManager = null;
            mFileTransferManager = null;
        }
        if (mConnection == null) {
            String serverName = PROD_SERVER_ADDRESS;
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            builder.setUsernameAndPassword(username, password);
            builder.setResource("todo");
            builder.setServiceName(serverName);
            // With SecurityMode.required the connection fails instead of continuing without TLS.
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            builder.setDebuggerEnabled(false);

            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key and trust manager arguments make SSLContext use the platform defaults.
                // If this throws, the stack trace is printed and the builder keeps its default
                // context.
                sslContext.init(null, null, new SecureRandom());
                builder.setCustomSSLContext(sslContext);
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Only builds the connection object; no network I/O happens until connect in
            // establishConnection.
            mConnection = new XMPPTCPConnection(builder.build());
            mConnection.addConnectionListener(mConnectionListener);
        }
    }

    public void establishConnection() {
        // The network work runs in doInBackground off the main thread, and onPostExecute then
        // reports the result on the main thread.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    mConnection.connect();
                    // The roster listener is attached before login so that roster entries the
                    // server sends after authentication already reach mRosterListener.
                    registerRosterListener();
                    mConnection.login();
                    return true;

                } catch (SmackException.AlreadyConnectedException | SmackException.AlreadyLoggedInException ae) {
                    return true;
                } catch (IOException | XMPPException | SmackException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {

                    // Each null check stops listeners being attached twice when
                    // establishConnection is repeated on the same connection.
                    if (mChatManager == null) {
                        mChatManager = ChatManager.getInstanceFor(mConnection);
                        listenForNewMessages();
                    }

                    if (mFileTransferManager == null) {
                        mFileTransferManager = FileTransferManager.getInstanceFor(mConnection);

                        listenForFileTransfers();
                    }

                    if (mLoginLister != null) {
                        mLoginLister.successful();
                        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("username", "");
                    }

                } else {
                    if (mLoginLister != null)
                        mLoginLister.failed();
                }

            }

        }.execute(null, null, null);
    }

    private void listenForFileTransfers() {
        if (mFileTransferManager != null) {
            mFileTransferManager.addFileTransferListener(mFileTransferListener);
        }
    }

    private void listenForNewMessages() {
        if (mChatManager != null) {
            mChatManager.addChatListener(mChatManagerListener);
        }
    }

    /**
     * Removes only the chat listener and clears the chat manager before disconnecting; the
     * file-transfer manager and connection references stay set.
     */
    public void disconnectConnection() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (mChatManager != null) {
                    mChatManager.removeChatListener(mChatManagerListener);
                    mChatManager = null;
                }
                if (mConnection != null)
                    mConnection.disconnect();
                return null;
            }
        }.execute(null, null, null);
    }

    public RosterContact[] getRosterContacts() {
        return mRosterContacts;
    }

    public void getRosterList() {
        Roster roster = Roster.getInstanceFor(mConnection);
        for (RosterEntry entry : roster.getEntries()) {
        }
    }

    /**
     * accept_all makes the roster accept every incoming subscription request automatically.
     */
    public void registerRosterListener() {
        mRoster = Roster.getInstanceFor(mConnection);
        mRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        mRoster.addRosterListener(mRosterListener);
    }

    /**
     * Reuses the chat whose thread id equals chatId, or creates one with that thread id and no
     * message listener. Returns true once the connection accepts the stanza, which does not
     * confirm delivery, false if disconnected or no chat manager exists yet. Example: two calls
     * with chatId "c1" send on the same Chat object.
     */
    public static boolean sendMessage(String toUserNameId, String fromUserId, String chatId, String message, String subject) {
        if (mChatManager != null) {
            Chat chat = (mChatManager.getThreadChat(chatId) == null) ?
                    mChatManager.createChat(toUserNameId, chatId, null) : mChatManager.getThreadChat(chatId);

            Message m = new Message();
            m.setType(Message.Type.chat);
            m.setSubject(subject);
            m.setFrom(fromUserId);
            m.setBody(message);

            try {
                chat.sendMessage(m);
                return true;
            } catch (SmackException.NotConnectedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The recipient sees a random name from Utils.getUniqueString plus ".jpg" when fileType is 0,
     * otherwise ".txt", not the local file name. The return value is true as soon as negotiation
     * starts. Success or failure of the copy shows up only in the log.
     */
    public static boolean sendFile(String toUsernameId, String fileName, int fileType) {
        if (mFileTransferManager == null) {
            Log.d(TAG, "xmpp: mFileTransferManaager == null");
        }
        Log.d(TAG, "xmpp: file transfer recipient: " + toUsernameId + " file: " + fileName);
        if (mFileTransferManager != null) {
            OutgoingFileTransfer transfer = mFileTransferManager.createOutgoingFileTransfer(toUsernameId);
            final File file = new File(fileName);
            // File.length returns 0 for a missing file, so that size is announced and the later
            // FileInputStream fails with an IOException that is only logged.
            long fileSize = file.length();

            Log.d(TAG, "xmpp: file size sent: " + fileSize);
            String type = (fileType == 0) ? ".jpg" : ".txt";
            transfer.sendFile(Utils.getUniqueString() + type, fileSize, Utils.getUniqueString(), new OutgoingFileTransfer.NegotiationProgress() {
                @Override
                public void statusUpdated(FileTransfer.Status oldStatus, FileTransfer.Status newStatus) {
                    Log.d(TAG, "xmpp: file transfer oldStatus: " + oldStatus + " newStatus: " + newStatus);
                }

                @Override
                public void outputStreamEstablished(OutputStream stream) {
                    Log.d(TAG, "xmpp: " + "outputStreamEsatablished: ");
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        int read;
                        // Copies in 8192-byte chunks until read returns -1 at end of file, then
                        // flushes so buffered bytes reach the peer.
                        while ((read = in.read(buffer)) != -1) {
                            stream.write(buffer, 0, read);
                        }
                        stream.flush();
                    } catch (IOException e) {
                        Log.d(TAG, "xmpp: file write failed: " + e.getMessage());
                    } finally {
                        // Both streams are closed in finally even when the copy fails; errors
                        // while closing are ignored.
                        try {
                            if (in != null) in.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                @Override
                public void errorEstablishingStream(Exception e) {
                    Log.d(TAG, "xmpp: errorEstablishing Stream: " + e.getMessage());

                }
            });

            return true;
        } else {
            Log.d(TAG, "xmpp: file transfer failed: last false");
            return false;
        }
    }

    public void setCallback(LoginListener listener) {
        mLoginLister = listener;
    }

    public void setRosterEntryCallBack(RosterContactLister listener) {
        mRosterEntryListener = listener;
        Log.d(TAG, "xmpp: EntryListener Set - ");
    }

    /**
     * Accepts every incoming request. A received name containing ".jpg" anywhere goes to the
     * Pictures folder and any other name to Documents, so "a.jpg.txt" counts as a picture.
     */
    private static FileTransferListener mFileTransferListener = new FileTransferListener() {

        @Override
        public void fileTransferRequest(FileTransferRequest fileTransferRequest) {
            Log.d(TAG, "xmpp: file transfer requestor - " + fileTransferRequest.getRequestor());
            IncomingFileTransfer ft = fileTransferRequest.accept();
            Log.d(TAG, "xmpp: file size received: " + ft.getFileSize());
            try {
                int type = (ft.getFileName().contains(".jpg")) ? 0 : 1;
                File file = getOutputMediaFile(ft.getFileName(), type);
                Log.d(TAG, "xmpp: file name: " + ft.getFileName());
                // getOutputMediaFile returns null when the folder cannot be created or the
                // sender's name resolves outside it, and then nothing is received.
                if (file != null) {
                    ft.recieveFile(file);
                    Log.d(TAG, "xmpp: file receive successful");
                    // The media-scan broadcast runs for documents as well as pictures.
                    galleryAddPic(Uri.fromFile(file));
                    return;
                } else {
                    Log.d(TAG, "xmpp: file receive failed");
                }
            } catch (SmackException | IOException e) {
                e.printStackTrace();
            }
        }
    };

    private static ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // Only chats started by the remote side get the message listener; chats created
            // locally by sendMessage receive no incoming-message callbacks here.
            if (!createdLocally) {
                chat.addMessageListener(mChatMessageListener);
                Log.d(TAG, "xmpp: " + " not created locally");
            } else {
                Log.d(TAG, "xmpp: " + "created locally");
            }
        }
    };

    private static ChatMessageListener mChatMessageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            Log.d(TAG, "xmpp: " + "Chat - participant" + chat.getParticipant());
            Log.d(TAG, "xmpp: " + "Chat - threadId" + chat.getThreadID());
            Log.d(TAG, "xmpp: " + "Message - threadId" + message.getThread());
            Log.d(TAG, "xmpp: " + "Message - body" + message.getBody());

            // Only a sender string exactly equal to DEV_SERVER_ADDRESS counts as a server message;
            // a JID carrying a resource suffix does not match and goes to handleMessage.
            if (!message.getFrom().equals(DEV_SERVER_ADDRESS)) {
                handleMessage(message);
            } else {
                Log.d(TAG, "xmpp: " + "server message");
            }
        }
    };

    /**
     * Only logs connection events; no reconnection or cleanup is done here.
     */
    private static ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            Log.d(TAG, "xmpp: " + "ConnectionListener: - connected");
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            Log.d(TAG, "xmpp: " + "ConnectionListener: - authenticated");
        }

        @Override
        public void connectionClosed() {
            Log.d(TAG, "xmpp: " + "ConnectionListener: - connection closed");
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.d(TAG, "xmpp: " + "ConnectionListener: - connectionClosedOnError - " + e.getLocalizedMessage());
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.d(TAG, "xmpp: " + "ConnectionListener: - reconnectingIn");

        }

        @Override
        public void reconnectionSuccessful() {

        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.d(TAG, "xmpp: " + "ConnectionListener: - reconnectingFailed - " + e.getLocalizedMessage());
        }
    };

    /**
     * Uses mRoster, which registerRosterListener sets before adding this listener.
     */
    private RosterListener mRosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> addresses) {
            // Appends the new entries after the existing ones. Example: with 3 stored contacts and
            // 2 new addresses, the array is copied to length 5 and indices 3 and 4 are filled. An
            // address reported again is appended a second time.
            int count = (mRosterContacts == null) ? 0 : mRosterContacts.length;
            mRosterContacts = (mRosterContacts == null) ? new RosterContact[addresses.size()]
                    : Arrays.copyOf(mRosterContacts, count + addresses.size());
            for (String roster : addresses) {
                // Captures presence at the moment of addition; later presence changes are only
                // logged and do not update the stored type.
                mRosterContacts[count] = new RosterContact(roster, mRoster.getPresence(roster).getType());
                Log.d(TAG, "xmpp: " + "EntryAdded -  userID: " + mRosterContacts[count].userID + " type: " + mRosterContacts[count].type);
                ++count;
            }

            if (mRosterEntryListener != null) {
                mRosterEntryListener.entryAdded();
                Log.d(TAG, "xmpp: " + "EntryListener Run - ");
            }
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            for (String roster : addresses) {
                Log.d(TAG, "xmpp: " + "EntryUpdated - " + roster);
            }
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            for (String roster : addresses) {
                Log.d(TAG, "xmpp: " + "EntryDeleted - " + roster);
            }
        }

        @Override
        public void presenceChanged(Presence presence) {
            Log.d(TAG, "xmpp: " + "PresenceChanged: " + "from " + presence.getFrom() + " type - " + presence.getType());
        }
    };

    //Util Methods
    private static void handleMessage(Message message) {
    }

    /**
     * type 0 selects the public Pictures directory and any other value selects Documents, each
     * with a "ChatFind" subfolder.
     */
    private static File getOutputMediaFile(String fileName, int type) {

        String typeType;
        if (type == 0) {
            typeType = Environment.DIRECTORY_PICTURES;
        } else {
            typeType = Environment.DIRECTORY_DOCUMENTS;
        }

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                typeType), IMAGE_DIRECTORY_NAME);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        File file = new File(mediaStorageDir.getPath() + File.separator + fileName);
        try {
            String basePath = mediaStorageDir.getCanonicalPath();
            // Comparing canonical paths rejects names that resolve outside the folder. For
            // example, "../x.jpg" canonicalizes to the parent directory, fails the prefix test and
            // yields null.
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static void galleryAddPic(Uri contentUri) {
        // The scan broadcast lets the media store index the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        ChatFindApplication.getContext().sendBroadcast(mediaScanIntent);
    }

    //Public Interfaces

    public interface LoginListener {
        void successful();

        void failed();
    }

    public interface RosterContactLister {
        void entryAdded();
    }

    /**
     * Holds a roster address and the presence type seen when that entry was added.
     */
    public static class RosterContact {
        String userID;
        Presence.Type type;

        public RosterContact(String userID, Presence.Type type) {
            this.userID = userID;
            this.type = type;

        }

        public String getUserID() {
            return userID;
        }

        public Presence.Type getType() {
            return type;
        }
    }

}
