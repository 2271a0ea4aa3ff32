/*
 * Keeps one Smack XMPP TCP connection for the app and turns incoming stanzas into content-provider
 * rows and EventBus events. getInstance builds the stanza filters and listeners, login builds the
 * connection through initConnection, and connect opens it, logs in, and turns on automatic
 * reconnection and delivery receipts. On each authentication, the connection listener registers
 * every filter/listener pair and starts the job queue. Those listeners handle read receipts,
 * server acknowledgements, payment requests, paid-invoice notices, chat-to-email messages, image
 * transfers and chat states, and the message handlers that insert rows first look up the stanza id
 * in chatmessages_thirdpartyid. Plain chat text arrives through the static ChatStateListener that
 * initChatManager attaches to each chat, and fetched invoices return through the PaymentsInterface
 * callbacks at the end. The connection, chat manager, context and host are static, so every caller
 * shares them.
 */
package com.elvatec.chatfind.xmpp;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.ImageMessage;
import com.elvatec.chatfind.api.models.chat2email.EmailMessage;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoice;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoiceProduct;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.aws.DownloadMediaTask;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.ClientDisconnected;
import com.elvatec.chatfind.events.ReceiveChatStateEvent;
import com.elvatec.chatfind.events.XmppConnectionStatusEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.path.android.jobqueue.JobManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XmppConnection implements PaymentsInterface {
    /**
     * Shared by every instance and by the static getters. initConnection builds a new connection
     * only while this is null, so once it is set, later login calls with other credentials keep
     * the existing connection and its original account.
     */
    private static XMPPTCPConnection mConnection;
    /**
     * Set once by initChatManager and handed out by getChatManager. It stays null until
     * initChatManager has run against a live connection.
     */
    private static ChatManager mChatManager;
    private static String DEV_SERVER_ADDRESS = "xmpp-dev.messenger.example";
    private static String PROD_SERVER_ADDRESS = "xmpp.messenger.example";
    /**
     * mHostUrl is the XMPP service name given to the connection builder. It is also the sender
     * address that the chat listener treats as the server, and the domain it strips when it turns
     * a JID into a username.
     */
    private static String mHostUrl = PROD_SERVER_ADDRESS;
    /**
     * Resource part of this device's JID. initConnection saves it in preferences so the same
     * resource is reused on every later launch.
     */
    private String mResource;
    /**
     * Job queue taken from the application. The connection callbacks start it on authentication
     * and successful reconnection, and stop it on close, error close and failed reconnection, so
     * its jobs run only between those events.
     */
    private JobManager mJobManager;
    /**
     * This flag and mConnecting change only through their setters. No connection callback in this
     * class updates them, so callers must keep them in step with the real connection.
     */
    private boolean mConnected = false;
    private boolean mConnecting = false;

    /**
     * mWifi and mAlarm are assigned only by the three-argument constructor. The instance that
     * getInstance returns leaves both null.
     */
    private WifiManager mWifi;
    private AlarmManager mAlarm;
    /**
     * Captured from the application when the class loads. The three-argument constructor replaces
     * it with the context it receives, and the static listeners and handlers use it for most
     * content-provider calls.
     */
    private static Context mContext = ChatFindApplication.getContext();
    /**
     * initConnection attaches this listener to the connection. Its authenticated callback is where
     * all the stanza listeners below are registered.
     */
    private ConnectionListener mConnectionListener;
    /**
     * Each filter matches one extension element by element name and namespace. It is paired in the
     * authenticated callback with the listener in the next field whose name has the same stem.
     */
    private StanzaFilter mMessageReadReceiptFilter, mPacketAcknowledgementFilter, mMessageInvoiceFilter, mMessageChat2EmailFilter, mMessageInvoicePaidFilter, mChatStateComposingFilter, mChatStateActiveFilter, mChatStateInActiveFilter, mChatStatePausedFilter, mImageTransferFilter;
    private StanzaListener mMessageReadReceiptListener, mPacketAcknowledgementListener, mMessageInvoiceListener, mMessageChat2EmailListener, mMessageInvoicePaidListener, mChatStateComposingListener, mChatStateActiveListener, mChatStateInActiveListener, mChatStatePausedListener, mImageTransferListener;
    /**
     * Static, so it outlives instances. Whenever a chat is created, locally or by an incoming
     * message, it attaches mChatStateListener, and that is how ordinary chat bodies reach the
     * database.
     */
    private static ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // mChatStateListener is read when this callback runs, not when this field is
            // initialised, so declaring it further down does not leave a null here.
            chat.addMessageListener(mChatStateListener);
        }
    };

    /**
     * Stores ordinary incoming chat text. Messages carrying the custom extensions are left to the
     * matching stanza listeners, so those messages are not saved a second time as plain chat.
     */
    private static ChatStateListener mChatStateListener = new ChatStateListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // These two lookups detect a chat-to-email payload and a payment-request element.
            // Either one marks the message as belonging to another handler.
            DefaultExtensionElement extension = (DefaultExtensionElement) message.getExtension("cf:xmpp:chatfind/extensions");
            DefaultExtensionElement baremessage = (DefaultExtensionElement) message.getExtension("NORMAL", "CHAT");
            String username = null;
            // A message is skipped here when any of these holds: the sender equals the host
            // exactly, the body is empty, or an image-transfer, chat-to-email or payment-request
            // extension is present. Only the log line runs for those messages, because their own
            // stanza listeners deal with them.
            if (message.getFrom().equals(mHostUrl) || (TextUtils.isEmpty(message.getBody())) || (message.hasExtension("cf:xmpp:filetransfer")) || (extension != null) || baremessage != null)
                Log.d(ChatFindApplication.TAG, "xmpp: server message");
            else {
                // The receive time, not any sender timestamp, becomes the stored date. datemilli
                // holds epoch milliseconds as a string, and date is the formatted form from
                // ChatFindConstants.
                String datemilli = String.valueOf(System.currentTimeMillis());
                String date = ChatFindConstants.getFormattedDate(datemilli);
                String barejid = null;
                if (!TextUtils.isEmpty(message.getFrom())) {
                    // A sender on the host domain is stored by its local part, and barejid stays
                    // null: with host being mHostUrl, user42@host/phone becomes user42. Any other
                    // sender is stored whole and is also passed on to XmppMessages as barejid.
                    if (message.getFrom().contains(mHostUrl)) {
                        username = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                    } else {
                        username = message.getFrom();
                        barejid = message.getFrom();
                    }
                }

                // An empty sender leaves username null, which counts as blocked only if the stored
                // list contains null. The body checks that follow are case-sensitive substring
                // tests for the exact bodies that saveincomingInvoice and updateInvoice write into
                // messages.
                if (!isContactBlocked(username)) {
                    // invoice notices are not stored as chat messages
                    if (!message.getBody().contains("Invoice Paid") && !message.getBody().contains("Invoice Received")) {
                        // Deduplicates by stanza id. A message whose id already has a row is
                        // neither announced nor stored again.
                        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{message.getStanzaId()}, null);
                        if (cursor != null) {
                            if (cursor.getCount() <= 0) {
                                // XmppMessages is told about the message before its row is
                                // inserted, with an empty fourth argument. Only messages seen for
                                // the first time reach it.
                                XmppMessages.receivedMessage(message, datemilli, barejid, "");

                                // New incoming rows start with read status and both recipient
                                // statuses set to pending, and delivery set to delivered.
                                // chatmessages_chatfindusername links the row to the signed-in
                                // user id read from preferences.
                                ContentValues values = new ContentValues();
                                values.put("chatmessages_type", "chat");
                                values.put("chatmessages_thirdpartyid", message.getStanzaId());
                                values.put("chatmessages_read", "pending");
                                values.put("chatmessages_msg", message.getBody());
                                values.put("chatmessages_date", date);
                                values.put("chatmessages_username", username);
                                values.put("chatmessages_datemilli", datemilli);
                                values.put("chatmessages_deliverystatus", "delivered");
                                values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                                values.put("chatmessages_direction", "incoming");
                                values.put("chatmessages_recipdeliverystatus", "pending");
                                values.put("chatmessages_recipreadstatus", "pending");
                                mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);
                            }
                            // The cursor is closed whether or not a row was inserted. A null
                            // cursor skips both the notification and the insert.
                            cursor.close();
                        }
                    }
                }
            }
        }

        // Chat-state changes are not acted on in this callback. The four chat-state stanza
        // listeners post them to EventBus instead.
        @Override
        public void stateChanged(Chat chat, ChatState chatState) {

        }
    };

    private WifiManager.WifiLock mWifiWakeLock;


    /**
     * Namespace that the four chat-state filters match. The composing, paused, active and inactive
     * elements each get their own listener.
     */
    private final String CHATSTATE_NAMESPACE = "http://jabber.org/protocol/chatstates";
    /**
     * Namespace of the acknowledgement extension read by the acknowledgement listener. That
     * listener's filter writes the same string out literally.
     */
    private final String CHATFIND_EXTENSIONS = "http://messenger.example/extensions";
    /**
     * Singleton created lazily by getInstance. The payment-request listener hands it to
     * PayPalWallet as the callback receiver.
     */
    private static XmppConnection xmppConnection;
    private String ACTION_KEEP_ALIVE = "XMPP.KEEP_ALIVE";

    /**
     * Builds every filter and listener but no connection. login must run before connect, because
     * connect dereferences mConnection. This constructor leaves the static mContext from class
     * load in place.
     */
    private XmppConnection() {
        mJobManager = ChatFindApplication.getJobManager().get();
        /**
         * ConnectionListener fires each time a new account connects / disconnects
         */
        mConnectionListener = new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {

            }

            // Runs on every successful login, including a resumed stream. It adds all ten
            // filter/listener pairs as async listeners, so handlers run on Smack's listener
            // executor rather than the reader thread, and it starts the job manager only after
            // they are in place.
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                // The listener fields are read when this callback runs. They are assigned further
                // down the constructor, which finishes before any login can fire this.
                connection.addAsyncStanzaListener(mMessageReadReceiptListener, mMessageReadReceiptFilter);
                connection.addAsyncStanzaListener(mMessageInvoiceListener, mMessageInvoiceFilter);
                connection.addAsyncStanzaListener(mMessageInvoicePaidListener, mMessageInvoicePaidFilter);
                connection.addAsyncStanzaListener(mPacketAcknowledgementListener, mPacketAcknowledgementFilter);
                connection.addAsyncStanzaListener(mChatStateActiveListener, mChatStateActiveFilter);
                connection.addAsyncStanzaListener(mChatStateComposingListener, mChatStateComposingFilter);
                connection.addAsyncStanzaListener(mChatStatePausedListener, mChatStatePausedFilter);
                connection.addAsyncStanzaListener(mChatStateInActiveListener, mChatStateInActiveFilter);
                connection.addAsyncStanzaListener(mImageTransferListener, mImageTransferFilter);
                connection.addAsyncStanzaListener(mMessageChat2EmailListener, mMessageChat2EmailFilter);
                mJobManager.start();
            }

            // A clean close only stops the jobs. Unlike the error path, it posts no status event.
            @Override
            public void connectionClosed() {
                Log.d(ChatFindApplication.TAG, "xmpp: ConnectionListener: - connection closed");
                mJobManager.stop();
            }

            // Posts status 0 as a sticky event so a screen that subscribes later still sees the
            // last known state. reconnectionSuccessful replaces it with status 1.
            @Override
            public void connectionClosedOnError(Exception e) {
                EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(0));

                mJobManager.stop();
            }

            @Override
            public void reconnectingIn(int seconds) {

            }

            // Automatic reconnection succeeded, so status 1 is posted as a sticky event and jobs
            // resume.
            @Override
            public void reconnectionSuccessful() {
                EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(1));
                mJobManager.start();

            }

            // When ReconnectionManager gives up, jobs stop and a non-sticky ClientDisconnected
            // event is posted. Only subscribers registered at that moment receive it.
            @Override
            public void reconnectionFailed(Exception e) {
                mJobManager.stop();
                EventBus.getDefault().post(new ClientDisconnected());
            }
        };
        //mMessageReadReceiptFilter's purpose is to mark a sent message as read on the sender's phone
        mMessageReadReceiptFilter = new StanzaExtensionFilter("read", "cf:xmpp:read");
        // Marks an outgoing message as read by its recipient, keyed by the message_id inside the
        // cf:xmpp:read extension. The work runs on a new thread for each stanza, so the database
        // writes happen outside Smack's listener executor.
        mMessageReadReceiptListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast relies on the filter having matched, so the extension is
                        // present. message_id is the id this device gave the original outgoing
                        // message.
                        DefaultExtensionElement payload = (DefaultExtensionElement) ((Message) packet).getExtension("cf:xmpp:read");
                        final String messageid = payload.getValue("message_id");
                        try {
                            Cursor temp = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, null, "chatconversations_message_id= ?", new String[]{messageid}, null);
                            if (temp != null) {
                                // The conversation row is updated only when exactly one row
                                // matches. With zero or several matches, conversations are left
                                // alone, while the message row below is still updated.
                                if (temp.getCount() == 1) {
                                    ContentValues values = new ContentValues();
                                    values.put("chatconversations_message_read", 1);
                                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, values, "chatconversations_message_id= ?", new String[]{messageid});
                                }
                                temp.close();

                            }
                            // Sets chatmessages_recipreadstatus on every row whose thirdpartyid
                            // equals message_id. An exception anywhere in this block is ignored
                            // and the thread simply ends.
                            ContentValues values = new ContentValues();
                            values.put("chatmessages_recipreadstatus", "delivered");
                            mContext.getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values, "chatmessages_thirdpartyid=?", new String[]{messageid});

                        } catch (Exception e) {

                        }

                    }
                }).start();

            }
        };
        //mPacketAcknowledgementFilter's purpose is to mark a sent message as sent on the sender's phone
        mPacketAcknowledgementFilter = new StanzaExtensionFilter("acknowledged", "http://messenger.example/extensions");
        // Handles the server's acknowledgement of an outgoing message. It sets the conversation's
        // sent flag and the message row's delivery status for the acknowledged id, then records an
        // analytics event.
        mPacketAcknowledgementListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String messageid = "";
                        // getExtension uses CHATFIND_EXTENSIONS, the same namespace the filter
                        // matches, so the payload exists for every stanza this listener receives.
                        DefaultExtensionElement payload = (DefaultExtensionElement) ((Message) packet).getExtension(CHATFIND_EXTENSIONS);
                        messageid = payload.getValue("message_id");
                        try {
                            //the operation below is just to mark the message as delivered.
                            ContentValues values = new ContentValues();
                            values.put("chatconversations_message_sent", 1);
                            ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, values, "chatconversations_message_id= ?", new String[]{messageid});
                            ContentValues values2 = new ContentValues();
                            values2.put("chatmessages_deliverystatus", "delivered");
                            ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values2, "chatmessages_thirdpartyid=?", new String[]{messageid});
                        } catch (Exception e) {

                        }

                        // The analytics call has its own try, so its failure is ignored separately
                        // and comes only after both database updates have been attempted.
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("IM Message"));
                        } catch (Exception e) {

                        }
                    }
                }).start();

            }
        };
        // Payment requests arrive as an element named NORMAL in namespace CHAT. It carries three
        // values: stanzanamespace, stanzaelementname and jsonpayload.
        mMessageInvoiceFilter = new StanzaExtensionFilter("NORMAL", "CHAT");
        mMessageInvoiceListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultExtensionElement payload;
                        payload = (DefaultExtensionElement) ((Message) packet).getExtension("NORMAL", "CHAT");
                        if (payload != null) {
                            String stanzanamespace = payload.getValue("stanzanamespace");
                            String stanzaelementname = payload.getValue("stanzaelementname");
                            String jsonpayload = payload.getValue("jsonpayload");
                            // Only stanzanamespace PAYMENT with element PAYMENTREQUEST does any
                            // work. Every other pair of values reaches a break and nothing
                            // happens.
                            switch (stanzanamespace) {
                                case "PAYMENT":
                                    switch (stanzaelementname) {
                                        case "PAYMENTREQUEST":
                                            try {
                                                // The payload must be JSON with an invoiceid string.
                                                // A parse failure or a missing key throws
                                                // JSONException, which the catch ignores, so no
                                                // invoice is fetched.
                                                JSONObject jsonobject = new JSONObject(jsonpayload);
                                                if (jsonobject != null) {
                                                    String invoiceid = jsonobject.getString("invoiceid");
                                                    if (invoiceid != null) {
                                                        // The singleton is registered as PayPalWallet's
                                                        // PaymentsInterface before the fetch starts. Results
                                                        // delivered through that interface therefore land in
                                                        // getInvoiceSuccess or getInvoiceError in this
                                                        // class.
                                                        PayPalWallet.getInstance().setPaymentsInterface(xmppConnection);
                                                        PayPalWallet.getInstance().getInvoice(invoiceid);
                                                    }
                                                }

                                            } catch (Exception e) {

                                            }
                                            break;

                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                }).start();

            }
        };
        // Chat-to-email messages arrive as a payload element in cf:xmpp:chatfind/extensions. It
        // carries a type and a URL-encoded JSON payload.
        mMessageChat2EmailFilter = new StanzaExtensionFilter("payload", "cf:xmpp:chatfind/extensions");
        mMessageChat2EmailListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultExtensionElement extension;
                        extension = (DefaultExtensionElement) ((Message) packet).getExtension("cf:xmpp:chatfind/extensions");
                        String jsonstring = extension.getValue("jsonpayload");
                        String messagetype = extension.getValue("type");
                        Log.d(ChatFindApplication.TAG, "message extension - " + extension.toXML().toString());
                        // Both type and jsonpayload must be non-empty. Only the type
                        // chat2emailnonusernotification/incoming, compared ignoring case, is
                        // processed.
                        if ((!TextUtils.isEmpty(messagetype)) && (!TextUtils.isEmpty(jsonstring))) {
                            if (messagetype.equalsIgnoreCase("chat2emailnonusernotification/incoming")) {
                                String json = null;
                                try {
                                    // URL decoding turns percent escapes and plus signs back into
                                    // characters, so %7B%22a%22%3A1%7D becomes {"a":1}. If UTF-8
                                    // were reported unsupported, json would stay null and nothing
                                    // would be saved.
                                    json = URLDecoder.decode(jsonstring, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(json)) {
                                    Log.d(ChatFindApplication.TAG, "json - " + json);
                                    // Gson built with excludeFieldsWithoutExposeAnnotation fills
                                    // only the EmailMessage fields marked with Expose. All other
                                    // fields keep their defaults.
                                    EmailMessage emailMessage = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, EmailMessage.class);
                                    // An existing row with this stanza id means the email is
                                    // already stored, so saveincomingEmail is not called.
                                    // saveincomingEmail repeats the same check itself before it
                                    // inserts.
                                    Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{packet.getStanzaId()}, null);

                                    if (!cursor.moveToFirst() && (emailMessage != null)) {
                                        Log.d(ChatFindApplication.TAG, "save incoming email - " + emailMessage.getFromemailaddress());
                                        saveincomingEmail(emailMessage, (Message) packet, json);
                                    }
                                    try {
                                        cursor.close();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                }).start();

            }
        };
        // Handles a paid-invoice notice. The invoicepaid extension carries the raw payment JSON
        // and an invoice reference, and the payment is confirmed with the payments API before
        // anything is stored.
        mMessageInvoicePaidFilter = new StanzaExtensionFilter("invoice", "cf:xmpp:invoicepaid");
        mMessageInvoicePaidListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = (Message) packet;
                        DefaultExtensionElement payload = (DefaultExtensionElement) message.getExtension("cf:xmpp:invoicepaid");
                        String rawjson = payload.getValue("rawinvoicejson");
                        final String invoicereference = payload.getValue("invoicereference");
                        final String invoicerawjson = rawjson;
                        // The notice is parsed here and held in a final local so the asynchronous
                        // callback can hand it to updateInvoice.
                        final PaymentsResponsePay paidnotice = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(rawjson, PaymentsResponsePay.class);
                        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{message.getStanzaId()}, null);

                        // Only a stanza id with no stored row triggers the API lookup, so a
                        // repeated notice makes no request.
                        if (!cursor.moveToFirst()) {
                            // Retrofit's enqueue runs the request in the background and calls back
                            // later. The cursor below is closed right after enqueueing, before the
                            // response arrives, and the callback never reads it.
                            PaymentsClient.getInstance().create(PaymentsService.class).searchinvoice(invoicereference).enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
                                @Override
                                public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {
                                    if (response.isSuccessful()) {
                                        PaymentsInvoiceBaseResponse response_body = response.body();
                                        String status = response_body.getStatus();
                                        // The response status must equal ok, ignoring case. The
                                        // invoice then counts as paid when isPaid is 1, paid or
                                        // true in any case: TRUE passes, while 0 or an empty value
                                        // stores nothing.
                                        if (status.equalsIgnoreCase("ok")) {
                                            PaymentsResponseInvoice invoice = response_body.getData();
                                            PaymentsResponsePay payment = invoice.getPayment();
                                            try {
                                                String isPaid = invoice.getIsPaid();
                                                if (!TextUtils.isEmpty(isPaid)) {
                                                    if (isPaid.equalsIgnoreCase("1") || isPaid.equalsIgnoreCase("paid") || isPaid.equalsIgnoreCase("true")) {
                                                        updateInvoice(paidnotice, message, invoicereference, invoicerawjson);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // An error response only produces a log line. It logs the
                                        // parsed error text when one could be read, and otherwise
                                        // the raw response.
                                        PaymentsAPIError error = PaymentsErrorUtils.parseError(response);
                                        String errormessage = null;
                                        try {
                                            errormessage = error.getError().toString();
                                        } catch (Exception e) {

                                        }
                                        if (TextUtils.isEmpty(errormessage)) {
                                            errormessage = mContext.getString(R.string.payments_unabletoconnect);
                                            Log.d("error message", response.toString());
                                        } else {
                                            Log.d("error message", errormessage);
                                        }

                                    }
                                }

                                // On a network failure the stack trace is printed and the notice
                                // is dropped. Nothing here retries.
                                @Override
                                public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable t) {
                                    t.printStackTrace();
                                }
                            });

                        }
                        try {
                            cursor.close();
                        } catch (Exception e) {

                        }

                    }
                }).start();

            }
        };
        // The chat-state listeners run directly on Smack's async listener executor, with no extra
        // thread. They only post an EventBus event and write nothing to the database.
        mChatStateComposingFilter = new StanzaExtensionFilter("composing", CHATSTATE_NAMESPACE);
        mChatStateComposingListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    // The sender's local part, user42 from user42@host/phone, is both the
                    // blocked-list key and the id in ReceiveChatStateEvent. A sender without @
                    // makes substring(0, -1) throw.
                    if (!isContactBlocked(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
                        barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.composing));
                    }
                }
            }
        };
        // Same handling as the composing listener, except that it posts ChatState.paused.
        mChatStatePausedFilter = new StanzaExtensionFilter("paused", CHATSTATE_NAMESPACE);
        mChatStatePausedListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    if (!isContactBlocked(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
                        barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.paused));
                    }
                }
            }
        };
        // Computes the local part once and uses it for both the blocked check and the event. The
        // result is the same as in the other three chat-state listeners.
        mChatStateActiveFilter = new StanzaExtensionFilter("active", CHATSTATE_NAMESPACE);
        mChatStateActiveListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                    if (!isContactBlocked(barejid)) {
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.active));
                    }
                }
            }
        };
        // Same handling as the composing listener, except that it posts ChatState.inactive for the
        // sender's local part.
        mChatStateInActiveFilter = new StanzaExtensionFilter("inactive", CHATSTATE_NAMESPACE);
        mChatStateInActiveListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    if (!isContactBlocked(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
                        barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.inactive));
                    }
                }
            }
        };
        // Image messages carry a filetransfer extension. Its jsonpayload is parsed into
        // ImageMessage, whose remote image, thumbnail, mime type and size fill the media columns
        // of the stored row.
        mImageTransferFilter = new StanzaExtensionFilter("image", "cf:xmpp:filetransfer");
        mImageTransferListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = (Message) packet;
                        DefaultExtensionElement payload = (DefaultExtensionElement) message.getExtension("cf:xmpp:filetransfer");
                        String facebookpicparam = payload.getValue("jsonpayload");
                        ImageMessage imageMessage = new Gson().fromJson(facebookpicparam, ImageMessage.class);
                        // The sender is stored by local part only, even for senders outside the
                        // host domain. The plain-chat path keeps such senders whole.
                        String msgsender = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{message.getStanzaId()}, null);

                        // A blocked sender or a null cursor stores nothing. Otherwise, only a
                        // stanza id with no existing row goes on to be stored.
                        if (!isContactBlocked(msgsender) && (cursor != null)) {
                            if (cursor.getCount() < 1) {
                                cursor.close();
                                String datemilli = String.valueOf(System.currentTimeMillis());
                                String date = ChatFindConstants.getFormattedDate(datemilli);
                                Log.d(ChatFindApplication.TAG, "images - timestamp: " + datemilli);
                                // As on the text path, XmppMessages is notified before the row
                                // exists.
                                XmppMessages.receivedImageMessage(message, datemilli);

                                ContentValues values = new ContentValues();
                                values.put("chatmessages_type", "image");
                                values.put("chatmessages_thirdpartyid", message.getStanzaId());
                                values.put("chatmessages_read", "pending");
                                values.put("chatmessages_date", date);
                                values.put("chatmessages_msg", message.getBody());
                                values.put("chatmessages_username", msgsender);
                                values.put("chatmessages_datemilli", datemilli);
                                values.put("chatmessages_deliverystatus", "delivered");
                                values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                                values.put("chatmessages_direction", "incoming");
                                values.put("chatmessages_recipdeliverystatus", "pending");
                                values.put("chatmessages_recipreadstatus", "pending");
                                values.put("chatmessages_mediatransferstatus", 0);
                                values.put("chatmessages_mediatype", imageMessage.getMimetype());
                                values.put("chatmessages_mediaremoteurl", imageMessage.getImage());
                                values.put("chatmessages_mediathumbnailremoteurl", imageMessage.getThumbnail());
                                values.put("chatmessages_mediasize", imageMessage.getSize());
                                mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                                // The full image is downloaded at once when the user allows
                                // downloads over cellular data (the default is false) or Wi-Fi is
                                // on and connected. Otherwise only the row with the remote urls
                                // and transfer status 0 is kept.
                                if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_download_images_via_cellular_data", false) || Utils.checkWifiOnAndConnected(mContext)) {
                                    new DownloadMediaTask(imageMessage.getImage(), message.getStanzaId(), msgsender, null).execute();
                                }
                            }
                        }
                    }
                }).start();
            }
        };


    }


    /**
     * Builds the same filters and listeners as the no-argument constructor. It then replaces the
     * static context, fetches the Wi-Fi and alarm services, and creates the connection from the
     * given credentials straight away.
     */
    private XmppConnection(Context context, String account, String accountPassword) {
        mJobManager = ChatFindApplication.getJobManager().get();
        /**
         * ConnectionListener fires each time a new account connects / disconnects
         */
        mConnectionListener = new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {

            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                // Each listener is called for every stanza its own filter matches, independently
                // of the others. All ten are added again on each authentication, including resumed
                // streams.
                connection.addAsyncStanzaListener(mMessageReadReceiptListener, mMessageReadReceiptFilter);
                connection.addAsyncStanzaListener(mMessageInvoiceListener, mMessageInvoiceFilter);
                connection.addAsyncStanzaListener(mMessageInvoicePaidListener, mMessageInvoicePaidFilter);
                connection.addAsyncStanzaListener(mPacketAcknowledgementListener, mPacketAcknowledgementFilter);
                connection.addAsyncStanzaListener(mChatStateActiveListener, mChatStateActiveFilter);
                connection.addAsyncStanzaListener(mChatStateComposingListener, mChatStateComposingFilter);
                connection.addAsyncStanzaListener(mChatStatePausedListener, mChatStatePausedFilter);
                connection.addAsyncStanzaListener(mChatStateInActiveListener, mChatStateInActiveFilter);
                connection.addAsyncStanzaListener(mImageTransferListener, mImageTransferFilter);
                connection.addAsyncStanzaListener(mMessageChat2EmailListener, mMessageChat2EmailFilter);
                mJobManager.start();
            }

            @Override
            public void connectionClosed() {
                Log.d(ChatFindApplication.TAG, "xmpp: ConnectionListener: - connection closed");
                mJobManager.stop();
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // Status values posted here: 0 after an error close and 1 after a successful
                // reconnection. No event is posted for a clean close or a first login.
                EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(0));

                mJobManager.stop();
            }

            @Override
            public void reconnectingIn(int seconds) {

            }

            @Override
            public void reconnectionSuccessful() {
                EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(1));
                mJobManager.start();

            }

            @Override
            public void reconnectionFailed(Exception e) {
                mJobManager.stop();
                EventBus.getDefault().post(new ClientDisconnected());
            }
        };
        //mMessageReadReceiptFilter's purpose is to mark a sent message as read on the sender's phone
        mMessageReadReceiptFilter = new StanzaExtensionFilter("read", "cf:xmpp:read");
        // Runs on a fresh thread for each read receipt. The conversation row is reached through
        // the application context, while the message row uses the static mContext, which this
        // constructor sets to the context it was given.
        mMessageReadReceiptListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultExtensionElement payload = (DefaultExtensionElement) ((Message) packet).getExtension("cf:xmpp:read");
                        final String messageid = payload.getValue("message_id");
                        try {
                            Cursor temp = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, null, "chatconversations_message_id= ?", new String[]{messageid}, null);
                            if (temp != null) {
                                if (temp.getCount() == 1) {
                                    ContentValues values = new ContentValues();
                                    values.put("chatconversations_message_read", 1);
                                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, values, "chatconversations_message_id= ?", new String[]{messageid});
                                }
                                temp.close();

                            }
                            ContentValues values = new ContentValues();
                            values.put("chatmessages_recipreadstatus", "delivered");
                            mContext.getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values, "chatmessages_thirdpartyid=?", new String[]{messageid});

                        } catch (Exception e) {

                        }

                    }
                }).start();

            }
        };
        //mPacketAcknowledgementFilter's purpose is to mark a sent message as sent on the sender's phone
        mPacketAcknowledgementFilter = new StanzaExtensionFilter("acknowledged", "http://messenger.example/extensions");
        // Writes to both the conversations and the chat messages tables for the same id. Neither
        // update first checks that a row exists, so an unknown id changes nothing.
        mPacketAcknowledgementListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String messageid = "";
                        DefaultExtensionElement payload = (DefaultExtensionElement) ((Message) packet).getExtension(CHATFIND_EXTENSIONS);
                        messageid = payload.getValue("message_id");
                        try {
                            //the operation below is just to mark the message as delivered.
                            ContentValues values = new ContentValues();
                            values.put("chatconversations_message_sent", 1);
                            ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, values, "chatconversations_message_id= ?", new String[]{messageid});
                            ContentValues values2 = new ContentValues();
                            values2.put("chatmessages_deliverystatus", "delivered");
                            ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values2, "chatmessages_thirdpartyid=?", new String[]{messageid});
                        } catch (Exception e) {

                        }

                        try {
                            Answers.getInstance().logCustom(new CustomEvent("IM Message"));
                        } catch (Exception e) {

                        }
                    }
                }).start();

            }
        };
        mMessageInvoiceFilter = new StanzaExtensionFilter("NORMAL", "CHAT");
        // Only the invoice id is taken from the payment request. Amount, payee and items come from
        // the fetched invoice in getInvoiceSuccess.
        mMessageInvoiceListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultExtensionElement payload;
                        payload = (DefaultExtensionElement) ((Message) packet).getExtension("NORMAL", "CHAT");
                        if (payload != null) {
                            String stanzanamespace = payload.getValue("stanzanamespace");
                            String stanzaelementname = payload.getValue("stanzaelementname");
                            String jsonpayload = payload.getValue("jsonpayload");
                            switch (stanzanamespace) {
                                case "PAYMENT":
                                    switch (stanzaelementname) {
                                        case "PAYMENTREQUEST":
                                            try {
                                                JSONObject jsonobject = new JSONObject(jsonpayload);
                                                if (jsonobject != null) {
                                                    String invoiceid = jsonobject.getString("invoiceid");
                                                    if (invoiceid != null) {
                                                        PayPalWallet.getInstance().setPaymentsInterface(xmppConnection);
                                                        PayPalWallet.getInstance().getInvoice(invoiceid);
                                                    }
                                                }

                                            } catch (Exception e) {

                                            }
                                            break;

                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                }).start();

            }
        };
        mMessageChat2EmailFilter = new StanzaExtensionFilter("payload", "cf:xmpp:chatfind/extensions");
        // The extension is logged in full before any checks, so every matched payload appears in
        // the debug log, including ones that are then ignored.
        mMessageChat2EmailListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultExtensionElement extension;
                        extension = (DefaultExtensionElement) ((Message) packet).getExtension("cf:xmpp:chatfind/extensions");
                        String jsonstring = extension.getValue("jsonpayload");
                        String messagetype = extension.getValue("type");
                        Log.d(ChatFindApplication.TAG, "message extension - " + extension.toXML().toString());
                        if ((!TextUtils.isEmpty(messagetype)) && (!TextUtils.isEmpty(jsonstring))) {
                            if (messagetype.equalsIgnoreCase("chat2emailnonusernotification/incoming")) {
                                String json = null;
                                try {
                                    json = URLDecoder.decode(jsonstring, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(json)) {
                                    Log.d(ChatFindApplication.TAG, "json - " + json);
                                    EmailMessage emailMessage = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, EmailMessage.class);
                                    Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{packet.getStanzaId()}, null);

                                    if (!cursor.moveToFirst() && (emailMessage != null)) {
                                        Log.d(ChatFindApplication.TAG, "save incoming email - " + emailMessage.getFromemailaddress());
                                        saveincomingEmail(emailMessage, (Message) packet, json);
                                    }
                                    try {
                                        cursor.close();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                }).start();

            }
        };
        mMessageInvoicePaidFilter = new StanzaExtensionFilter("invoice", "cf:xmpp:invoicepaid");
        // The stanza-id check keeps the same paid notice from being stored twice. updateInvoice
        // itself inserts without any check.
        mMessageInvoicePaidListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = (Message) packet;
                        DefaultExtensionElement payload = (DefaultExtensionElement) message.getExtension("cf:xmpp:invoicepaid");
                        String rawjson = payload.getValue("rawinvoicejson");
                        final String invoicereference = payload.getValue("invoicereference");
                        final String invoicerawjson = rawjson;
                        final PaymentsResponsePay paidnotice = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(rawjson, PaymentsResponsePay.class);
                        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{message.getStanzaId()}, null);

                        if (!cursor.moveToFirst()) {
                            PaymentsClient.getInstance().create(PaymentsService.class).searchinvoice(invoicereference).enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
                                @Override
                                public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {
                                    if (response.isSuccessful()) {
                                        PaymentsInvoiceBaseResponse response_body = response.body();
                                        String status = response_body.getStatus();
                                        if (status.equalsIgnoreCase("ok")) {
                                            PaymentsResponseInvoice invoice = response_body.getData();
                                            PaymentsResponsePay payment = invoice.getPayment();
                                            try {
                                                String isPaid = invoice.getIsPaid();
                                                if (!TextUtils.isEmpty(isPaid)) {
                                                    if (isPaid.equalsIgnoreCase("1") || isPaid.equalsIgnoreCase("paid") || isPaid.equalsIgnoreCase("true")) {
                                                        updateInvoice(paidnotice, message, invoicereference, invoicerawjson);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        PaymentsAPIError error = PaymentsErrorUtils.parseError(response);
                                        String errormessage = null;
                                        try {
                                            errormessage = error.getError().toString();
                                        } catch (Exception e) {

                                        }
                                        if (TextUtils.isEmpty(errormessage)) {
                                            errormessage = mContext.getString(R.string.payments_unabletoconnect);
                                            Log.d("error message", response.toString());
                                        } else {
                                            Log.d("error message", errormessage);
                                        }

                                    }
                                }

                                @Override
                                public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable t) {
                                    t.printStackTrace();
                                }
                            });

                        }
                        try {
                            cursor.close();
                        } catch (Exception e) {

                        }

                    }
                }).start();

            }
        };
        mChatStateComposingFilter = new StanzaExtensionFilter("composing", CHATSTATE_NAMESPACE);
        // Each chat-state stanza triggers a content-provider query of the profile's blocked list
        // through isContactBlocked.
        mChatStateComposingListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    if (!isContactBlocked(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
                        barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.composing));
                    }
                }
            }
        };
        mChatStatePausedFilter = new StanzaExtensionFilter("paused", CHATSTATE_NAMESPACE);
        mChatStatePausedListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    if (!isContactBlocked(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
                        barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.paused));
                    }
                }
            }
        };
        mChatStateActiveFilter = new StanzaExtensionFilter("active", CHATSTATE_NAMESPACE);
        mChatStateActiveListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                    if (!isContactBlocked(barejid)) {
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.active));
                    }
                }
            }
        };
        mChatStateInActiveFilter = new StanzaExtensionFilter("inactive", CHATSTATE_NAMESPACE);
        mChatStateInActiveListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Message message = (Message) packet;
                String barejid = "";
                if (!TextUtils.isEmpty(message.getFrom())) {
                    if (!isContactBlocked(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
                        barejid = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        EventBus.getDefault().post(new ReceiveChatStateEvent(barejid, ChatState.inactive));
                    }
                }
            }
        };
        mImageTransferFilter = new StanzaExtensionFilter("image", "cf:xmpp:filetransfer");
        // The filetransfer payload is parsed with a plain Gson, so every ImageMessage field is
        // read. Email and payment payloads are parsed with Expose-only Gson instead.
        mImageTransferListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = (Message) packet;
                        DefaultExtensionElement payload = (DefaultExtensionElement) message.getExtension("cf:xmpp:filetransfer");
                        String facebookpicparam = payload.getValue("jsonpayload");
                        ImageMessage imageMessage = new Gson().fromJson(facebookpicparam, ImageMessage.class);
                        String msgsender = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{message.getStanzaId()}, null);

                        if (!isContactBlocked(msgsender) && (cursor != null)) {
                            if (cursor.getCount() < 1) {
                                cursor.close();
                                String datemilli = String.valueOf(System.currentTimeMillis());
                                String date = ChatFindConstants.getFormattedDate(datemilli);
                                Log.d(ChatFindApplication.TAG, "images - timestamp: " + datemilli);
                                XmppMessages.receivedImageMessage(message, datemilli);

                                ContentValues values = new ContentValues();
                                values.put("chatmessages_type", "image");
                                values.put("chatmessages_thirdpartyid", message.getStanzaId());
                                values.put("chatmessages_read", "pending");
                                values.put("chatmessages_date", date);
                                values.put("chatmessages_msg", message.getBody());
                                values.put("chatmessages_username", msgsender);
                                values.put("chatmessages_datemilli", datemilli);
                                values.put("chatmessages_deliverystatus", "delivered");
                                values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                                values.put("chatmessages_direction", "incoming");
                                values.put("chatmessages_recipdeliverystatus", "pending");
                                values.put("chatmessages_recipreadstatus", "pending");
                                values.put("chatmessages_mediatransferstatus", 0);
                                values.put("chatmessages_mediatype", imageMessage.getMimetype());
                                values.put("chatmessages_mediaremoteurl", imageMessage.getImage());
                                values.put("chatmessages_mediathumbnailremoteurl", imageMessage.getThumbnail());
                                values.put("chatmessages_mediasize", imageMessage.getSize());
                                mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                                // With the cellular preference off and no connected Wi-Fi, the row
                                // keeps transfer status 0 and no download starts.
                                if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_download_images_via_cellular_data", false) || Utils.checkWifiOnAndConnected(mContext)) {
                                    new DownloadMediaTask(imageMessage.getImage(), message.getStanzaId(), msgsender, null).execute();
                                }
                            }
                        }
                    }
                }).start();
            }
        };


        // The context must be set before initConnection runs. The listener fields above already
        // exist by this point, and initConnection attaches mConnectionListener.
        mContext = context;
        mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Assigns the static connection, so every caller of getXMPPConnection sees it. If a
        // connection already existed, initConnection returns that one and the credentials given
        // here are ignored.
        mConnection = initConnection(account, accountPassword);
    }

    /**
     * Creates the instance on the first call through the no-argument constructor. It then has
     * listeners but no connection until login is called.
     */
    public static XmppConnection getInstance() {
        if (xmppConnection == null) {
            xmppConnection = new XmppConnection();
        }
        return xmppConnection;
    }

    /**
     * Builds the connection only when none exists yet. It neither connects nor authenticates; that
     * is left to connect.
     */
    public void login(String account, String accountPassword) {
        if (mConnection == null) {
            mConnection = initConnection(account, accountPassword);
        }
    }

    /**
     * Init connection credentials (username, pass, security etc)
     *
     * @return connection
     */
    private XMPPTCPConnection initConnection(String account, String accountPassword) {
        // The resource is read from preferences first so that a device keeps one resource across
        // launches. A new one is made and saved only when the stored value is empty.
        mResource = UserPreferences.getInstance().readFromPreferences(Constants.RESOURCE, "");
        if (TextUtils.isEmpty(mResource)) {
            // The new resource is dro followed by the first five characters of a unique string
            // with its dashes removed. For example, ab-12-cd-34-ef becomes ab12cd34ef and the
            // resource droab12c. Fewer than five remaining characters would make substring throw.
            mResource = "dro" + Utils.getUniqueString().replaceAll("-", "").substring(0, 5);
            UserPreferences.getInstance().saveToPreferences(Constants.RESOURCE, mResource);
        }
        // Everything below runs once per connection object. A later call returns the existing
        // connection unchanged.
        if (mConnection == null) {
            // Registers parsers so that receipts and receipt requests arrive as DeliveryReceipt
            // and DeliveryReceiptRequest extensions. DeliveryReceipt.from in the receipt listener
            // inside connect depends on this.
            ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
            ProviderManager.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            builder.setUsernameAndPassword(account, accountPassword);
            builder.setResource(mResource);
            builder.setServiceName(mHostUrl);
            builder.setDebuggerEnabled(false);
            // TLS is required, so connect fails if the server cannot negotiate it. Stream
            // compression is requested as well.
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            builder.setCompressionEnabled(true);

            // Blacklisting is static in Smack, so DIGEST-MD5 is excluded for every connection in
            // the process. Login then uses another SASL mechanism the server offers.
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            mConnection = new XMPPTCPConnection(builder.build());
            // The connection listener is attached before connect, so the very first authenticated
            // callback registers the stanza listeners.
            mConnection.addConnectionListener(mConnectionListener);
            // Synchronous requests such as login wait up to 7000 ms for a reply before Smack
            // throws a timeout.
            mConnection.setPacketReplyTimeout(7000);
            // The roster is not fetched at login, so the roster request is not part of the login
            // exchange.
            Roster.getInstanceFor(mConnection).setRosterLoadedAtLogin(false);
            // This is a static default, so stream-management resumption is on for every
            // XMPPTCPConnection created afterwards. A dropped stream can then resume instead of
            // starting a new session.
            XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);

        }
        return mConnection;
    }

    /**
     * Builds a TLS SSLContext whose trust manager accepts only certificates that chain to one CA
     * certificate loaded from a raw resource looked up by name. Caught exceptions are swallowed: a
     * failed certificate parse leaves ca null, a missing TrustManagerFactory returns an
     * uninitialised TLS context, and an unavailable TLS algorithm returns null.
     */
    private SSLContext customSSLContext() {
        Resources res = ChatFindApplication.getApplicationResources();

        KeyStore keyStore = null;
        InputStream keyStoreStream = null;
        Certificate ca = null;
        // Load the CA certificate from a raw resource
        try {
            keyStoreStream = res.openRawResource(res.getIdentifier("rapidssl_intermediate_rsa", "raw", mContext.getPackageName()));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(keyStoreStream);     // Generate certificate from cert input stream
        } catch (CertificateException e) {

        } finally {
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (IOException e) {

                }
            }
        }
        String keyStoreType = KeyStore.getDefaultType();
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty key store, so the single entry under the
            // alias ca becomes the only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (KeyStoreException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (CertificateException e) {

        } catch (IOException e) {

        }
        // Create a TrustManager that trusts the CAs in our keyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
        } catch (NoSuchAlgorithmException e) {

        } catch (KeyStoreException e) {

        }
        // Create an SSLContext that uses our TrustManager
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            if (tmf == null) {
                return context;
            }
            context.init(null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException e) {

        } catch (KeyManagementException e) {

        }
        return context;
    }

    /**
     * Closes the current connection if there is one, and the listener's connectionClosed then
     * stops the job manager. The connection object is kept, so connect can be called on it again
     * later.
     */
    public void disconnectConnection() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * Attempt to connect to the server
     *
     * @throws IOException
     * @throws XMPPException
     * @throws SmackException
     */
    public void connect() throws IOException, XMPPException, SmackException {
        // Does nothing unless the connection is neither connected nor authenticated, so a
        // connection that is connected but not yet authenticated is also left alone. mConnection
        // must already be set by login or by the three-argument constructor.
        if (!mConnection.isConnected() && !mConnection.isAuthenticated()) {
            mConnection.connect();
            // A successful login fires the authenticated callback, which registers the stanza
            // listeners and starts the jobs.
            mConnection.login();

            // Reconnection and receipts are set up only after the first successful login. If
            // connect or login throws, nothing below runs and the exception reaches the caller.
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(mConnection);
            reconnectionManager.enableAutomaticReconnection();
            reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
            // With FIXED_DELAY and a delay of 1, each automatic reconnection attempt waits one
            // second.
            reconnectionManager.setFixedDelay(1);

            // Every outgoing message gets a receipt request, and every incoming receipt request is
            // answered automatically because the mode is always.
            DeliveryReceiptManager.getInstanceFor(mConnection).autoAddDeliveryReceiptRequests();
            DeliveryReceiptManager.getInstanceFor(mConnection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

            // Receipts mark outgoing messages as delivered to the recipient. The receipt's id is
            // the original message id, which is stored as chatconversations_message_id and
            // chatmessages_thirdpartyid.
            DeliveryReceiptManager.getInstanceFor(mConnection).addReceiptReceivedListener(new ReceiptReceivedListener() {
                @Override
                public void onReceiptReceived(final String fromid, String toid, String messageid, Stanza packet) {
                    Message message = (Message) packet;
                    // Error-type messages that carry a receipt are ignored.
                    if (message.getType() == Message.Type.error) {
                    } else {
                        DeliveryReceipt dr = DeliveryReceipt.from(message);
                        // Receipts with an empty sender are ignored as well. The conversation flag
                        // changes only when exactly one row matches, while the message row's
                        // recipient delivery status is always updated.
                        if (!TextUtils.isEmpty(fromid)) {
                            try {
                                Cursor temp = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, null, "chatconversations_message_id= ?", new String[]{dr.getId()}, null);
                                if (temp != null) {
                                    if (temp.getCount() == 1) {
                                        ContentValues values = new ContentValues();
                                        values.put("chatconversations_message_delivered", 1);
                                        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, values, "chatconversations_message_id= ?", new String[]{dr.getId()});
                                    }
                                    temp.close();
                                }

                                ContentValues values = new ContentValues();
                                values.put("chatmessages_recipdeliverystatus", "delivered");
                                mContext.getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values, "chatmessages_thirdpartyid=?", new String[]{dr.getId()});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Creates the chat manager once per process and hooks mChatManagerListener, so every chat
     * created afterwards, local or remote, gets mChatStateListener. It must run after the
     * connection exists, because the manager is bound to mConnection at this moment.
     */
    public void initChatManager() {
        if (mChatManager == null) {
            mChatManager = ChatManager.getInstanceFor(mConnection);
            mChatManager.addChatListener(mChatManagerListener);
        }
    }

    /**
     * Static access for other classes. Returns null until initChatManager has run.
     */
    public static ChatManager getChatManager() {
        return mChatManager;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnecting(boolean connecting) {
        mConnecting = connecting;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * Static access to the shared connection. Returns null until login or the three-argument
     * constructor has built it.
     */
    public static XMPPTCPConnection getXMPPConnection() {
        return mConnection;
    }

    /**
     * Stores an invoice received in a chat, but only when the sender string contains the fixed
     * domain text. It first fetches the invoicer's profile from the payments API so the business
     * name can be saved. The callback then inserts an invoicereceived chat row holding the raw
     * JSON, an invoice row and one row per product, and finally notifies XmppMessages with the
     * body Invoice Received.
     */
    public void saveincomingInvoice(PaymentsResponseInvoice userInvoice, final Message message, String jsonstring) {
        if (message.getFrom().contains("messenger.example")) {
            final String messagejson = jsonstring;
            final PaymentsResponseInvoice invoice = userInvoice;
            PaymentsClient.getInstance().create(PaymentsService.class).searchuser(invoice.getInvoicerId()).enqueue(new Callback<PaymentsUserBaseResponse>() {
                @Override
                public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response1) {
                    if (response1.isSuccessful()) {
                        PaymentsUserBaseResponse userinforesponse = response1.body();
                        String status = userinforesponse.getStatus();
                        if (status.equalsIgnoreCase("ok")) {
                            PaymentsResponseUser user = userinforesponse.getData();
                            String datemilli = String.valueOf(System.currentTimeMillis());
                            String date = ChatFindConstants.getFormattedDate(datemilli);
                            // The chat row is keyed by the stanza id and linked to the invoice
                            // through chatmessages_invoiceid.
                            String msgsender = message.getFrom().substring(0, message.getFrom().indexOf("@"));
                            ContentValues values = new ContentValues();
                            values.put("chatmessages_type", "invoicereceived");
                            values.put("chatmessages_thirdpartyid", message.getStanzaId());
                            values.put("chatmessages_read", "pending");
                            values.put("chatmessages_msg", messagejson);
                            values.put("chatmessages_date", date);
                            values.put("chatmessages_username", msgsender);
                            values.put("chatmessages_datemilli", datemilli);
                            values.put("chatmessages_deliverystatus", "delivered");
                            values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                            values.put("chatmessages_direction", "incoming");
                            values.put("chatmessages_recipdeliverystatus", "pending");
                            values.put("chatmessages_recipreadstatus", "pending");
                            values.put("chatmessages_invoiceid", invoice.getId());
                            mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                            List<PaymentsResponseInvoiceProduct> invoiceitems = invoice.getProducts();
                            // If any invoice or product step throws, the later rows and the
                            // notification are skipped, but the rows already inserted stay.
                            try {
                                ContentValues values2 = new ContentValues();
                                try {
                                    values2.put("invoicedetails_recipientname", invoice.getRecipientName());
                                } catch (Exception e) {

                                }
                                values2.put("invoicedetails_amount", invoice.getAmount());
                                values2.put("invoicedetails_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                                values2.put("invoicedetails_date", date);
                                values2.put("invoicedetails_deliverystatus", "delivered");
                                values2.put("invoicedetails_description", invoice.getDescription());
                                values2.put("invoicedetails_direction", "incoming");
                                // The due date is split into date, timezone and timezone-type
                                // columns. A missing due date throws into the outer catch, so no
                                // invoice row is written.
                                values2.put("invoicedetails_duedate", invoice.getDueDate().getDate());
                                values2.put("invoicedetails_duedatetimezone", invoice.getDueDate().getTimezone());
                                values2.put("invoicedetails_duedatetimezonetype", invoice.getDueDate().getTimezoneType());
                                values2.put("invoicedetails_invoiceurl", invoice.getUrl());
                                values2.put("invoicedetails_paymentstatus", "pending");
                                values2.put("invoicedetails_senderwalletid", invoice.getInvoicerId());
                                values2.put("invoicedetails_thirdpartyid", invoice.getId());
                                values2.put("invoicedetails_invoicereference", invoice.getReferenceNumber());
                                values2.put("invoicedetails_invoicebusinessname", user.getBusinessName());
                                mContext.getContentResolver().insert(ChatFindContentProvider.INVOICES_CONTENT_URI, values2);
                                // Each product becomes an invoiceitems row linked by
                                // invoiceitems_invoiceid. An empty product list inserts no item
                                // rows.
                                if (invoiceitems.size() > 0) {
                                    for (int j = 0; j < invoiceitems.size(); j++) {
                                        ContentValues values3 = new ContentValues();
                                        PaymentsResponseInvoiceProduct temp = invoiceitems.get(j);
                                        try {
                                            values3.put("invoiceitems_thirdpartyid", invoice.getProducts().get(j).getId());
                                        } catch (Exception e) {

                                        }
                                        values3.put("invoiceitems_amount", temp.getAmount());
                                        values3.put("invoiceitems_date", date);
                                        values3.put("invoiceitems_invoiceid", invoice.getId());
                                        values3.put("invoiceitems_name", temp.getName());
                                        values3.put("invoiceitems_quantity", temp.getQuantity());
                                        mContext.getContentResolver().insert(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, values3);

                                    }
                                }
                                // The original message's body is overwritten before it is passed
                                // to XmppMessages, with empty third and fourth arguments.
                                message.setBody("Invoice Received");
                                XmppMessages.receivedMessage(message, datemilli, "", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<PaymentsUserBaseResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        }


    }

    /**
     * Stores a chat-to-email message as an email row and always notifies XmppMessages, even when
     * the row already existed. The stored user is chosen in this order: sender chat username,
     * sender email address, local part of the payload's bare JID, then local part of the stanza
     * sender. For example, with only frombarejid user42@host set, the user becomes user42.
     */
    public void saveincomingEmail(EmailMessage emailMessage, Message message, String jsonstring) {
        String datemilli = String.valueOf(System.currentTimeMillis());
        String date = ChatFindConstants.getFormattedDate(datemilli);
        String barejiduserid = "";
        if (!TextUtils.isEmpty(emailMessage.getFromchatfindusername())) {
            barejiduserid = emailMessage.getFromchatfindusername();
        } else if (!TextUtils.isEmpty(emailMessage.getFromemailaddress())) {
            barejiduserid = emailMessage.getFromemailaddress();
        } else if (!TextUtils.isEmpty(emailMessage.getFrombarejid())) {
            String from_jid = emailMessage.getFrombarejid();
            String from_temp = from_jid.substring(0, from_jid.indexOf("@"));
            barejiduserid = from_temp;
        } else {
            String from_jid = message.getFrom();
            String from_temp = from_jid.substring(0, from_jid.indexOf("@"));
            barejiduserid = from_temp;
        }
        // Checks again for an existing row by stanza id, so a duplicate is not inserted even when
        // this method is called directly.
        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{message.getStanzaId()}, null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("chatmessages_type", "email");
                values.put("chatmessages_thirdpartyid", message.getStanzaId());
                values.put("chatmessages_read", "pending");
                values.put("chatmessages_msg", emailMessage.getMessage());
                values.put("chatmessages_date", date);
                values.put("chatmessages_username", barejiduserid);
                values.put("chatmessages_datemilli", datemilli);
                values.put("chatmessages_deliverystatus", "delivered");
                values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                values.put("chatmessages_direction", "incoming");
                values.put("chatmessages_recipdeliverystatus", "pending");
                values.put("chatmessages_recipreadstatus", "pending");
                mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);
            }
            cursor.close();
        }
        // The body is replaced with the email text, and the sender name is passed as the fourth
        // argument; the plain chat path passes an empty string there.
        message.setBody(emailMessage.getMessage());
        XmppMessages.receivedMessage(message, datemilli, barejiduserid, emailMessage.getSendername());
    }


    /**
     * Records a confirmed payment, only for senders whose address contains the domain text. It
     * inserts an invoiceyougotpaid chat row, marks the matching invoice row paid, inserts a
     * payment-details row, then notifies XmppMessages with the body Invoice Paid. Each stage has
     * its own try, so a failed chat insert does not stop the invoice status update.
     */
    public void updateInvoice(final PaymentsResponsePay paidnotice, final Message message, final String invoiceid, final String invoicerawjson) {
        String datemilli = String.valueOf(System.currentTimeMillis());
        String date = ChatFindConstants.getFormattedDate(datemilli);
        if (message.getFrom().contains("messenger.example")) {
            String msgsender = message.getFrom().substring(0, message.getFrom().indexOf("@"));
            try {
                ContentValues values = new ContentValues();
                values.put("chatmessages_type", "invoiceyougotpaid");
                values.put("chatmessages_thirdpartyid", message.getStanzaId());
                values.put("chatmessages_read", "pending");
                values.put("chatmessages_msg", invoicerawjson);
                values.put("chatmessages_date", date);
                values.put("chatmessages_username", msgsender);
                values.put("chatmessages_datemilli", datemilli);
                values.put("chatmessages_deliverystatus", "delivered");
                values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                values.put("chatmessages_direction", "incoming");
                values.put("chatmessages_recipdeliverystatus", "pending");
                values.put("chatmessages_recipreadstatus", "pending");
                values.put("chatmessages_invoiceid", invoiceid);
                mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ContentValues values3 = new ContentValues();
                values3.put("invoicedetails_paymentstatus", "paid");
                // invoiceid here is the invoice reference from the notice, matched against
                // invoicedetails_thirdpartyid. If no row matches, zero rows are updated and
                // nothing is reported.
                mContext.getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, values3, "invoicedetails_thirdpartyid=?", new String[]{invoiceid});
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ContentValues invoicepaid = new ContentValues();
                invoicepaid.put("invoicepaymentdetails_accountid", paidnotice.getAccountId());
                invoicepaid.put("invoicepaymentdetails_amount", paidnotice.getAmount());
                // Nested fields (chargeback, card, fees, payer and payment method) are each
                // wrapped in their own try. A missing nested object then only leaves that column
                // out instead of dropping the whole payment row.
                try {
                    invoicepaid.put("invoicepaymentdetails_chargebackamount", paidnotice.getChargeback().getAmountChargedBack());
                } catch (Exception e) {

                }
                invoicepaid.put("invoicepaymentdetails_chargebackdisputeuri", paidnotice.getAccountId());
                invoicepaid.put("invoicepaymentdetails_checkoutid", paidnotice.getCheckoutId());
                try {
                    invoicepaid.put("invoicepaymentdetails_creditcardid", paidnotice.getPaymentMethod().getCreditCard().getId());
                } catch (Exception e) {

                }
                invoicepaid.put("invoicepaymentdetails_currency", paidnotice.getCurrency());
                try {
                    invoicepaid.put("invoicepaymentdetails_feeapp", paidnotice.getFee().getAppFee());
                } catch (Exception e) {

                }
                try {
                    invoicepaid.put("invoicepaymentdetails_feepayer", paidnotice.getFee().getFeePayer());
                } catch (Exception e) {

                }
                invoicepaid.put("invoicepaymentdetails_date", date);
                try {
                    invoicepaid.put("invoicepaymentdetails_feeprocessing", paidnotice.getFee().getProcessingFee());
                } catch (Exception e) {

                }
                invoicepaid.put("invoicepaymentdetails_gross", paidnotice.getGross());
                invoicepaid.put("invoicepaymentdetails_invoiceid", invoiceid);
                try {
                    invoicepaid.put("invoicepaymentdetails_payeraddress", paidnotice.getPayer().getHomeAddress().toString());
                } catch (Exception e) {

                }
                try {
                    invoicepaid.put("invoicepaymentdetails_payeremail", paidnotice.getPayer().getEmail());
                } catch (Exception e) {

                }
                try {
                    invoicepaid.put("invoicepaymentdetails_payername", paidnotice.getPayer().getName());
                } catch (Exception e) {

                }
                try {
                    invoicepaid.put("invoicepaymentdetails_paymentmethod", paidnotice.getPaymentMethod().getType());
                } catch (Exception e) {

                }
                invoicepaid.put("invoicepaymentdetails_shortdescription", paidnotice.getShortDescription());
                invoicepaid.put("invoicepaymentdetails_softdescriptor", paidnotice.getSoftDescriptor());
                invoicepaid.put("invoicepaymentdetails_state", paidnotice.getState());
                invoicepaid.put("invoicepaymentdetails_type", paidnotice.getType());
                mContext.getContentResolver().insert(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI, invoicepaid);
                // The notification runs only when building and inserting the payment row did not
                // throw.
                message.setBody("Invoice Paid");
                XmppMessages.receivedMessage(message, datemilli, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the profile's blocked-user list, stored as a JSON array string, and checks for the
     * exact username. No profile row or a null stored value returns false. The comparison is
     * case-sensitive, so User42 does not match user42.
     */
    private static boolean isContactBlocked(String username) {
        ArrayList<String> blockedUsernames = null;
        Cursor myprofile = mContext.getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, new String[]{"myprofile_blocked_users"}, null, null, null);
        if (myprofile != null && myprofile.moveToFirst()) {
            String usernames = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_blocked_users"));
            // Parsing into a raw ArrayList yields a list of strings for a JSON array of strings:
            // ["user42","user7"] gives two entries that contains compares against.
            blockedUsernames = new Gson().fromJson(usernames, ArrayList.class);
            myprofile.close();

        }
        return (blockedUsernames != null) && (blockedUsernames.contains(username));
    }


    @Override
    public void updatePayorDetailsError(String errorResult) {

    }

    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice invoice) {

    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice invoice) {

    }

    @Override
    public void payInvoiceError(String errorResult) {

    }

    @Override
    public void createInvoiceSuccess(PaymentsInvoice invoice) {

    }

    @Override
    public void createInvoiceError(String errorResult) {

    }

    @Override
    public void createWalletSuccess(PaymentsMerchantAccount merchantaccount) {

    }

    @Override
    public void createWalletError(String errorResult) {

    }

    /**
     * Stores an invoice fetched after a payment request unless its status is exactly PAID. It
     * writes a chat row typed invoicemoneyrequestincoming for REQUESTMONEY invoices and
     * invoicereceived otherwise, holding the invoice as JSON, plus invoice and item rows, then
     * sends a synthetic Message to XmppMessages. The chat row's thirdpartyid here is the invoice
     * id, not a stanza id.
     */
    @Override
    public void getInvoiceSuccess(PaymentsInvoice invoice) {
        String messagejson = "";
        if (invoice != null) {
            if (!invoice.getPaymentstatus().equals("PAID")) {
                String datemilli = String.valueOf(System.currentTimeMillis());
                String date = ChatFindConstants.getFormattedDate(datemilli);
                String user_id = UserPreferences.getInstance().readFromPreferences("user_id", "");
                // The payee user id becomes both the row's username and the synthetic message's
                // sender.
                String msgsender = invoice.getPayeeuserid();

                messagejson = new Gson().toJson(invoice);
                String usermessagetype = "invoicereceived";
                if (invoice.getInvoicetype().equals("REQUESTMONEY")) {
                    usermessagetype = "invoicemoneyrequestincoming";
                }
                ContentValues values = new ContentValues();
                values.put("chatmessages_type", usermessagetype);
                values.put("chatmessages_thirdpartyid", invoice.getInvoiceid());
                values.put("chatmessages_read", "pending");
                values.put("chatmessages_msg", messagejson);
                values.put("chatmessages_date", date);
                values.put("chatmessages_username", msgsender);
                values.put("chatmessages_datemilli", datemilli);
                values.put("chatmessages_deliverystatus", "delivered");
                values.put("chatmessages_chatfindusername", user_id);
                values.put("chatmessages_direction", "incoming");
                values.put("chatmessages_recipdeliverystatus", "pending");
                values.put("chatmessages_recipreadstatus", "pending");
                values.put("chatmessages_invoiceid", invoice.getInvoiceid());

                ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                ContentValues values2 = new ContentValues();
                try {
                    values2.put("invoicedetails_recipientname", invoice.getPayorname());
                } catch (Exception e) {

                }
                values2.put("invoicedetails_amount", invoice.getAmountinusd());
                values2.put("invoicedetails_chatfindusername", user_id);
                values2.put("invoicedetails_date", date);
                values2.put("invoicedetails_deliverystatus", "delivered");
                values2.put("invoicedetails_description", invoice.getDescription());
                values2.put("invoicedetails_direction", "incoming");
                // The due-date columns and the business name are stored as empty strings for
                // invoices that come through this path.
                values2.put("invoicedetails_duedate", "");
                values2.put("invoicedetails_duedatetimezone", "");
                values2.put("invoicedetails_duedatetimezonetype", "");
                values2.put("invoicedetails_invoiceurl", invoice.getApprovalurl());
                values2.put("invoicedetails_paymentstatus", "pending");
                values2.put("invoicedetails_senderwalletid", invoice.getInvoiceid());
                values2.put("invoicedetails_thirdpartyid", invoice.getInvoiceid());
                values2.put("invoicedetails_invoicereference", invoice.getDisplayinvoicenumber());
                values2.put("invoicedetails_invoicebusinessname", "");
                mContext.getContentResolver().insert(ChatFindContentProvider.INVOICES_CONTENT_URI, values2);

                // Each item becomes a row tied to the invoice id, with the item's unit price
                // stored as its amount.
                ArrayList<PaymentProductPayload> invoiceitems = invoice.getItems();
                if (invoiceitems.size() > 0) {
                    for (int j = 0; j < invoiceitems.size(); j++) {
                        ContentValues values3 = new ContentValues();
                        PaymentProductPayload temp = invoiceitems.get(j);

                        try {
                            values3.put("invoiceitems_thirdpartyid", invoice.getInvoiceid());
                        } catch (Exception e) {
                        }
                        values3.put("invoiceitems_amount", temp.getUnitprice());
                        values3.put("invoiceitems_date", date);
                        values3.put("invoiceitems_invoiceid", invoice.getInvoiceid());
                        values3.put("invoiceitems_name", temp.getName());
                        values3.put("invoiceitems_quantity", temp.getQuantity());
                        Uri g = ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, values3);
                        Log.d("### invid", g.toString());
                    }
                }
                Message message = new Message();
                // Amounts are formatted with two decimals: 12.5 gives Invoice received for $12.50,
                // or Money requested for $12.50 for REQUESTMONEY invoices.
                String invoicebody = "Invoice received for $" + String.format("%.2f", invoice.getAmountinusd());
                if (invoice.getInvoicetype().equals("REQUESTMONEY"))
                    invoicebody = "Money requested for $" + String.format("%.2f", invoice.getAmountinusd());
                message.setBody(invoicebody);
                message.setFrom(msgsender);
                message.setTo(user_id);
                // The stanza id is set to the invoice id, so the notification uses the same key as
                // the chat row inserted above.
                message.setStanzaId(invoice.getInvoiceid());
                XmppMessages.receivedMessage(message, datemilli, msgsender, "");

            }
        }
    }

    /**
     * A failed invoice fetch only logs the error text; nothing is stored or shown.
     */
    @Override
    public void getInvoiceError(String errorResult) {
        Log.d("### Error Invoice", errorResult);
    }
}
