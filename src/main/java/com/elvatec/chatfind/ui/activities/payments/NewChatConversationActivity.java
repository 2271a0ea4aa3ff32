/*
 * Shows one conversation with one recipient and sends its messages, either as instant messages
 * over XMPP or as email, chosen by the "message_type" extra that processIntent stores in mBundle
 * before any other method reads it. Messages are read through a CursorLoader on the content
 * provider and written on background threads, and send jobs are queued on the JobManager. A send
 * runs as a chain. The send button posts SendButtonEvent, whose handler stores the row and calls
 * saveMessageToDB. The persist thread then posts SendingMessageEvent, which queues either the send
 * job or an unblock job, and a later UserUnblockedEvent sends again. The fields mBody, stanzaId
 * and currentdtemilli carry the latest send through that chain.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.payments.ChatFindMessagesAdapter;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.AccountBlock;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.chat2email.EmailMessage;
import com.elvatec.chatfind.api.models.chat2email.GenericMessage;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.ChatsUpdateEvent;
import com.elvatec.chatfind.events.ReceiveChatStateEvent;
import com.elvatec.chatfind.events.SendButtonEvent;
import com.elvatec.chatfind.events.SendChatStateEvent;
import com.elvatec.chatfind.events.SendingImageMessageEvent;
import com.elvatec.chatfind.events.SendingMessageEvent;
import com.elvatec.chatfind.events.UserUnblockedEvent;
import com.elvatec.chatfind.events.XmppConnectionStatusEvent;
import com.elvatec.chatfind.events.payments.ChatFindMessagesAdapterMessageEvents;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.PictureHelper;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;
import com.elvatec.chatfind.helpers.SelectedPhoto;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.SendImageJob;
import com.elvatec.chatfind.jobs.SendMessageJob;
import com.elvatec.chatfind.jobs.UnblockUserJob;
import com.elvatec.chatfind.jobs.chattoemail.SendChat2EmailJob;
import com.elvatec.chatfind.jobs.chattoemail.SendChat2EmailProcessBatchJob;
import com.elvatec.chatfind.loaders.payments.AsyncInvoicePaidLoader;
import com.elvatec.chatfind.loaders.payments.AsyncReadLoader;
import com.elvatec.chatfind.notifications.NotificationBuilder;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.tags.Tag;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.PhotoAlbumPickerActivity;
import com.elvatec.chatfind.ui.activities.PhotoViewerActivity;
import com.elvatec.chatfind.ui.activities.PicturePreviewActivity;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements loader callbacks for five cursors and the notification listener that reports which
 * recipient is open. It also takes the adapter's invoice-button callback, view clicks, the
 * location client callbacks and the picture-preview delegate that receives chosen photos.
 */
public class NewChatConversationActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        NotificationBuilder.ConversationListener, ChatFindMessagesAdapter.MessagesCallback,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        PicturePreviewActivity.PicturePreviewActivityDelegate {
    private static final String TAG = ChatFindApplication.TAG;

    /**
     * Lets the anonymous listeners below refer to the activity, since "this" inside them is the
     * listener.
     */
    private final NewChatConversationActivity this_ = this;

    /**
     * Loader ids for the activity's loader manager. They must stay distinct, because
     * onLoadFinished switches on them and onCreateLoader throws for any id it does not list.
     */
    private final int CHATMESSAGES_WITHINVOICE_LOADER = 7;
    private final int MY_PROFILE_LOADER = 8;
    private final int WALLETS_LOADER = 9;
    private final int PRODUCTS_LOADER = 10;
    private final int CREDIT_CARDS_LOADER = 11;

    /**
     * Both loaders are handed to the messages adapter when it is built in onCreate.
     */
    private AsyncReadLoader mAsyncReadLoader;
    private AsyncInvoicePaidLoader mAsyncInvoicePaidLoader;
    private Toolbar toolbar;
    private TextView workDetails;
    /**
     * Main-thread handler, created in onCreate or onStart only when still null.
     */
    private Handler mChatSenderHandler;
    /**
     * Looper thread started once. Its handler's looper is quit in onDestroy.
     */
    private BackgroundChatSender mBackgroundChatSender;
    /**
     * Serial worker for conversation writes. saveMessageToDB posts to the end of its queue, and
     * saveUserWorkplaceDetails posts to the front.
     */
    private PersistMessageThread mPersistMessageThread;

    private Bundle mBundle;

    private String mBusinessId;

    private LinearLayout userTags;

    private RelativeLayout mSendButton;

    private ImageView SendButtonImage;

    /**
     * Tag strings from the IM intent. They are stored in the contact list by saveMessageToDB and
     * passed to the profile screen.
     */
    private String mTags[];

    /**
     * Wallet id taken from the local wallet record in onLoadFinished. Null or empty means no
     * wallet, which blocks the payment options screen and the products query.
     */
    String defaultwalletid;

    /**
     * Suffix appended to user ids to form XMPP addresses, both for the sender in jobs and for the
     * recipient when the chat is created.
     */
    private String mDomain = Constants.PROD_DOMAIN_POSTFIX;

    private PaymentsMerchantAccount chatUserMerchantAccount;

    private double currentLat;
    private double currentLon;
    /**
     * Millisecond timestamp of the latest send, kept as a string. It is set by the send handler
     * and by selectedPhoto, and read by the image and unblock handlers.
     */
    private String currentdtemilli;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Gates the payment options screen that opens when the send button is pressed with an empty
     * text box. Only the wallets loader sets it true, and it does so only when a wallet id was
     * found.
     */
    private boolean canAcceptPayments;

    private AccountsService mAccountsService;

    private PaymentsInvoice mInvoice;

    private XMPPTCPConnection xmpptcpConnection;
    private ChatStateManager mChatStateManager;

    /**
     * Email payload built in the send handler in email mode. Its toString() is the job payload.
     */
    EmailMessage mEmailtogo;

    /**
     * Profile cursor kept open and positioned on its first row by the profile loader, so the email
     * send can read the sender's name, position, company and tags. It is closed in onDestroy.
     */
    private Cursor myprofile;

    /**
     * Keeps the remote side informed while the user types and switches between the camera button
     * and the send icon depending on whether the box holds non-blank text.
     */
    private TextWatcher messageTextListener = new TextWatcher() {
        // Debounce timer. It is rebuilt on every edit, because a cancelled java.util.Timer cannot
        // schedule new tasks.
        private Timer timer = new Timer();
        private final long delay = 2000L;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Composing is reported only when an XMPP chat exists and the text is not blank. Email
            // conversations never send chat states.
            if (newChat != null && !TextUtils.isEmpty(s.toString().trim())) {
                if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
                    EventBus.getDefault().post(new SendChatStateEvent(ChatState.composing));
            }

            // Non-blank text hides the camera button and shows the send arrow. Blank text brings
            // the camera back and shows the payment icon only if payments are allowed.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                SendButtonImage.setImageResource(R.drawable.ic_send_arrow_blue);
                mCameraButton.setVisibility(View.GONE);
            } else {
                mCameraButton.setVisibility(View.VISIBLE);

                if (canAcceptPayments)
                    SendButtonImage.setImageResource(R.drawable.ic_paypal_chat);
                else
                    SendButtonImage.setImageResource(R.drawable.ic_send_arrow_blue);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cancels the pending "active" report so that only the last edit schedules one. For
            // example, edits at 0 ms and 1500 ms followed by a pause report active at 3500 ms.
            timer.cancel();
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's own thread. The SendChatStateEvent subscriber is
                            // declared with MAIN thread mode, so EventBus moves the state change
                            // onto the main thread.
                            if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
                                EventBus.getDefault().post(new SendChatStateEvent(ChatState.active));
                        }
                    },
                    delay
            );
        }
    };

    private EditText mEditTextMessage;
    private ImageButton mCameraButton;

    private ChatFindMessagesAdapter mMessagesAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    public LinearLayout chatDoYouKnowContainer;
    public LinearLayout chatUnBlockReportContainer;
    public Button unblockButton;
    public Button doyouknowButton;


    /**
     * Recipient and business details come from the intent extras in processIntent. mConversationId
     * may instead be looked up or generated in onCreate.
     */
    private String mLoggedInUser;
    private String mMemberRecipientId;
    private String mMemberDisplayName;
    private String mMemberProfileImg;
    private String mBusinessProfileImg;
    private String mBusinessName;
    private String mConversationId;
    /**
     * Trimmed text of the latest send. The resend after an unblock reuses it.
     */
    private String mBody;
    private String stanzaId;
    private Cursor mCursor;
    private JobManager mJobManager;
    private String mMemberRecipientEmail;
    private String mMemberFirstName;
    private String mMemberLastName;
    private String mMemberPosition;
    private String mMemberCompany;
    private String mIsghost;

    /**
     * XMPP chat for this conversation. It stays null for recipient ids containing "@" or when no
     * chat manager exists, and then chat-state events are ignored.
     */
    private Chat newChat;
    /**
     * Banner that scrolls to the newest message when tapped. It is hidden once the list is
     * scrolled to within one item of the end.
     */
    private LinearLayout unreadMessageButton;
    /**
     * Invoice id for the last invoice action. openExternalPayment also parses it as a URI.
     */
    String mPAYMENT_REF;

    /**
     * Request code matched in onRequestPermissionsResult. Any other code falls into the denial
     * toast.
     */
    private int CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 121;

    /**
     * Preference key prefix. The draft for each recipient is stored under this prefix followed by
     * the recipient id.
     */
    private final String KEYBOARDTEXT = "keyboardText_";

    /**
     * Starts as an empty object. Dialog types 13 to 15 read "walletdetails_email" from it, and a
     * missing key throws, which their try blocks catch, so no dialog appears.
     */
    JSONObject defaultwallet = new JSONObject();

    boolean hasproducts = false;
    boolean hascreditcards = false;
    /**
     * Progress dialog shared by block and unblock. It is cancelled in their callbacks.
     */
    private MaterialDialog pd;

    /**
     * Shows a non-cancelable dialog chosen by a numeric type. 2 asks for a credit card, 4 and 5
     * show errors, 7 and 16 confirm unblocking before sending or before the camera, 8 and 9 block
     * or unblock, and 13 to 15 ask for account verification. Any other type, including 0, matches
     * no case and shows nothing.
     */
    protected void myDialog(int type, final String dialogcontent) {
        switch (type) {
            // The positive button opens the add-card screen. The invoice id passed in
            // dialogcontent goes both as "payinvoice" and as "invoice_id", together with the
            // recipient and business extras.
            case 2:
                new MaterialDialog.Builder(NewChatConversationActivity.this).contentColorRes(R.color.masala)
                        .content(R.string.payments_invoice_creditcardneeded)
                        .positiveText(R.string.payments_addcreditcard).negativeText(R.string.payments_cancel)
                        .titleColorRes(R.color.black).title(R.string.payments_creditcardrequired)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(NewChatConversationActivity.this, PaymentsGeneralFragmentActivity.class);
                                intent.putExtra("type", "fragment");
                                intent.putExtra("fragtype", "payments_addccdetails");
                                intent.putExtra("payinvoice", dialogcontent);
                                // The business image is preferred, and the member image is used
                                // only when no business image was given.
                                intent.putExtra("member_profile_img", mBusinessProfileImg != null ? mBusinessProfileImg : mMemberProfileImg);
                                intent.putExtra("member_user_id", mMemberRecipientId);
                                intent.putExtra("member_display_name", mMemberDisplayName);
                                intent.putExtra("member_position", mMemberPosition);
                                intent.putExtra("member_company", mMemberCompany);
                                intent.putExtra("business_profile_img", mBusinessProfileImg);
                                intent.putExtra("business_name", mBusinessName);
                                intent.putExtra("business_id", mBusinessId);
                                intent.putExtra("conversation_id", mConversationId);
                                intent.putExtra("invoice_id", dialogcontent);
                                intent.putExtra("isghost", mIsghost);
                                intent.putExtra("member_user_email", mMemberRecipientEmail);
                                // Only an IM conversation forwards the IM ordinal. Any other
                                // stored value, including the -1 default for a missing key,
                                // forwards EMAIL.
                                if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
                                    intent.putExtra("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                                } else {
                                    intent.putExtra("message_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                break;
            // Plain error dialog with the caller's text. OK only dismisses it.
            case 4:
                new MaterialDialog.Builder(NewChatConversationActivity.this).contentColorRes(R.color.masala)
                        .content(dialogcontent)
                        .positiveText(R.string.payments_ok)
                        .titleColorRes(R.color.black).title(R.string.payments_error)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                break;
            // Error dialog whose OK button opens mPAYMENT_REF in a viewer through
            // openExternalPayment.
            case 5:
                new MaterialDialog.Builder(this).contentColorRes(R.color.masala)
                        .content(dialogcontent)
                        .positiveText(R.string.payments_ok)
                        .titleColorRes(R.color.black).title(R.string.payments_error)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                openExternalPayment();
                            }
                        })
                        .show();
                break;
            // Shown when sending to a blocked contact. Confirming posts SendButtonEvent, so the
            // message is stored and sent. The unblock itself is queued later, when saveMessageToDB
            // reports the contact as still blocked.
            case 7:
                new MaterialDialog.Builder(this).contentColorRes(R.color.masala)
                        .title("Unblock Contact")
                        .content("Are you sure you want to unblock this contact?")
                        .positiveText("UNBLOCK CONTACT")
                        .negativeText("CANCEL")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                EventBus.getDefault().post(new SendButtonEvent());
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                break;

            // Confirming runs blockContact, which asks the server and then rewrites the local
            // blocked list.
            case 8:
                new MaterialDialog.Builder(this).contentColorRes(R.color.masala)
                        .title("Block Contact")
                        .content("Are you sure you want to Block this contact?")
                        .positiveText("BLOCK CONTACT")
                        .negativeText("CANCEL")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                blockContact();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                break;

            // Confirming runs unblockContact against the server. It does not send anything.
            case 9:
                new MaterialDialog.Builder(this).contentColorRes(R.color.masala)
                        .title("Unblock Contact")
                        .content("Are you sure you want to unblock this contact?")
                        .positiveText("UNBLOCK CONTACT")
                        .negativeText("CANCEL")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                unblockContact();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                break;

            // The text is the string resource followed by the wallet's email. A JSONException from
            // getString, when the key is absent, is caught below and nothing is shown.
            case 13:
                try {
                    new MaterialDialog.Builder(NewChatConversationActivity.this).contentColorRes(R.color.masala)
                            .content(getApplicationContext().getString(R.string.payments_ourpartnershavesendemailto)
                                    .concat(defaultwallet.getString("walletdetails_email"))
                            )
                            .positiveText(R.string.payments_ok)
                            .titleColorRes(R.color.black).title(R.string.payments_verifyemailbeforesendinvoice)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    try {
                                        // Analytics failures are swallowed so that they never
                                        // affect the dialog.
                                        Answers.getInstance().logCustom(new CustomEvent("Payments - Send Invoice CHATFIND USER->  Verify Account")
                                                .putCustomAttribute("user", mLoggedInUser));

                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same text as type 13, but with the verify-before-pay title. The missing-key case
            // again ends in the catch.
            case 14:


                try {
                    new MaterialDialog.Builder(this).contentColorRes(R.color.masala)
                            .content(getApplicationContext().getString(R.string.payments_ourpartnershavesendemailto)
                                    .concat(defaultwallet.getString("walletdetails_email"))
                            )
                            .positiveText(R.string.payments_ok)
                            .titleColorRes(R.color.black).title(R.string.payments_verifyaccountbeforepay)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    try {
                                        Answers.getInstance().logCustom(new CustomEvent("Payments - PAY Invoice CHATFIND USER->  Verify Account")
                                                .putCustomAttribute("user", mLoggedInUser));

                                    } catch (Exception e) {

                                    }

                                }
                            })
                            .show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same title as type 13, but it logs the pay-invoice event name.
            case 15:
                try {
                    new MaterialDialog.Builder(NewChatConversationActivity.this).contentColorRes(R.color.masala)
                            .content(getApplicationContext().getString(R.string.payments_ourpartnershavesendemailto)
                                    .concat(defaultwallet.getString("walletdetails_email"))
                            )
                            .positiveText(R.string.payments_ok)
                            .titleColorRes(R.color.black).title(R.string.payments_verifyemailbeforesendinvoice)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        Answers.getInstance().logCustom(new CustomEvent("Payments - PAY Invoice CHATFIND USER->  Verify Account")
                                                .putCustomAttribute("user", mLoggedInUser));

                                    } catch (Exception e) {

                                    }

                                }
                            })
                            .show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Shown when the camera is pressed for a blocked contact. Confirming goes on to the
            // permission check and photo picker without unblocking.
            case 16:
                new MaterialDialog.Builder(this).contentColorRes(R.color.masala)
                        .title("Unblock Contact")
                        .content("Are you sure you want to unblock this contact?")
                        .positiveText("UNBLOCK CONTACT")
                        .negativeText("CANCEL")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                checkStoragePermissionsGranted();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the location client after connect() in onStart. It stores the last known position
     * only when at least one location permission is granted.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Can return null when the device has no recent fix, and then the coordinates keep their
        // previous values.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            currentLat = mLastLocation.getLatitude();
            currentLon = mLastLocation.getLongitude();

            // After a fix, payments are switched off and the send icon is redrawn.
            canAcceptPayments = false;
            DisplaySendButtonImage();
        }

    }

    /**
     * A failed connection also switches payments off and refreshes the send icon.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        canAcceptPayments = false;
        DisplaySendButtonImage();
    }


    /**
     * Runs after onStart each time the screen returns, so changes made on the payment screens and
     * new block state are picked up.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The event is sticky, so the "Connecting..." text also reaches subscribers that register
        // later.
        if (!Utils.isNetworkAvailable(this)) {
            // 0 = connecting
            EventBus.getDefault().postSticky(new XmppConnectionStatusEvent(0));
        }
        // Reloads the wallet so that a wallet added elsewhere re-enables payments.
        getSupportLoaderManager().restartLoader(WALLETS_LOADER, null, this);

        if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
            EventBus.getDefault().post(new SendChatStateEvent(ChatState.active));
        // Recomputes which block banner is visible from the current local data.
        initBlockDisplay();
    }

    /**
     * Prepares chat state, restores the draft, ensures the worker threads exist, connects the
     * location client and registers for events. onStop undoes the registrations.
     */
    @Override
    public void onStart() {
        // Get Xmpp connection if not already there
        XmppConnection.getXMPPConnection();

        // Uses the connection captured in onCreate. When it is null, chat states are not sent.
        if (xmpptcpConnection != null) {
            mChatStateManager = ChatStateManager.getInstance(xmpptcpConnection);
        }

        // The draft saved in onStop is restored with the cursor at its end, so typing continues
        // after the old text.
        String message = UserPreferences.getInstance().readFromPreferences(KEYBOARDTEXT + mMemberRecipientId, "");
        if (!TextUtils.isEmpty(message)) {
            mEditTextMessage.setText(message);
            mEditTextMessage.setSelection(message.length());
        }
        // The null checks keep onCreate's handler and thread, so a second start does not spawn
        // another looper thread.
        if (mChatSenderHandler == null) {
            mChatSenderHandler = new Handler();
        }

        if (mBackgroundChatSender == null) {
            mBackgroundChatSender = new BackgroundChatSender();
            mBackgroundChatSender.start();
        }
        try {
            // Connection errors are ignored. Without a connection, onConnected never runs and no
            // location is stored.
            mGoogleApiClient.connect();
        } catch (Exception e) {

        }
        // Registration must pair with the unregister in onStop. EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);
        // While the screen is visible, the notification builder can ask activeUserId which
        // conversation is open.
        NotificationBuilder.getInstance().setConversationListener(this);
        super.onStart();
    }

    /**
     * Saves the draft, releases the location client, reports inactive, clears notifications and
     * the unread count, and then unregisters.
     */
    @Override
    public void onStop() {
        String message = mEditTextMessage.getText().toString().trim();
        // Blank text does not overwrite a stored draft. The send handler clears the draft
        // explicitly.
        if (!TextUtils.isEmpty(message)) {
            UserPreferences.getInstance().saveToPreferences(KEYBOARDTEXT + mMemberRecipientId, message);
        }

        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {

        }
        if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
            EventBus.getDefault().post(new SendChatStateEvent(ChatState.inactive));

        // Clears the listener first so that notifications arriving after this point are treated as
        // belonging to a closed conversation.
        NotificationBuilder.getInstance().setConversationListener(null);
        resetUnreadConversationCount();
        NotificationBuilder.getInstance().cancelMessageNotification(this, mMemberRecipientId, 0);
        // The badge is recomputed after the unread count reset was queued. That reset runs on its
        // own thread, so the order between the two is not fixed.
        Utils.updateBadgeCount(new WeakReference<Context>(this));
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Re-reads the extras and reloads the message list when the activity is reused for a new
     * intent, unless the flags match the value checked below.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Skip reprocessing when the flags are exactly FLAG_ACTIVITY_CLEAR_TOP
        if (intent.getFlags() != 0x4000000) {
            processIntent(intent);
            getSupportLoaderManager().restartLoader(CHATMESSAGES_WITHINVOICE_LOADER, null, this);
        }
    }

    /**
     * Copies the extras into fields and redraws the toolbar header. Without extras nothing
     * changes, not even mBundle. IM mode reads the full set, while other modes read only the
     * image, display name and user id, and leave business, tag and workplace fields as they were.
     */
    private void processIntent(Intent intent) {
        if (intent.getExtras() != null) {
            mBundle = intent.getExtras();

            if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
                mMemberRecipientId = mBundle.getString("member_user_id");
                mConversationId = mBundle.getString("conversation_id");
                mMemberProfileImg = mBundle.getString("member_profile_img");
                mMemberDisplayName = mBundle.getString("member_display_name");
                mBusinessProfileImg = mBundle.getString("business_profile_img");
                mBusinessName = mBundle.getString("business_name");
                mBusinessId = mBundle.getString("business_id");
                mTags = mBundle.getStringArray("tags");

                mMemberCompany = mBundle.getString("member_company");
                mMemberPosition = mBundle.getString("member_position");
                mMemberFirstName = mBundle.getString("member_first_name");
                mMemberLastName = mBundle.getString("member_last_name");


            } else {
                mMemberProfileImg = mBundle.getString("member_profile_img");
                mMemberDisplayName = mBundle.getString("member_display_name");
                mMemberRecipientId = mBundle.getString("member_user_id");
            }
            //Get Merchant Account
            if (mMemberRecipientId != null && !TextUtils.isEmpty(mMemberRecipientId)) {
                mAccountsService.getUserAccount(mMemberRecipientId).enqueue(new Callback<UserAccount>() {
                    @Override
                    public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {

                        UserAccount user = response.body();
                        if (user != null) {
                            UserAccount.PaymentAccount[] paymentaccounts = user.getPaymentaccounts();
                            if (paymentaccounts != null && paymentaccounts.length > 0) {
                                UserAccount.PaymentAccount merchantaccount = paymentaccounts[0];
                                if (merchantaccount != null) {
                                    // Serialises the account to JSON and parses it back as a
                                    // merchant account. Fields whose JSON names match are carried
                                    // over, and the rest keep their defaults.
                                    chatUserMerchantAccount = new Gson().fromJson(new Gson().toJson(merchantaccount), PaymentsMerchantAccount.class);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<UserAccount> call, Throwable t) {
                        // A failed lookup only logs. Any merchant account from an earlier lookup
                        // is kept.
                        Log.d("### Error", String.valueOf(t.getLocalizedMessage()));
                    }
                });
            }

            try {
                mMemberRecipientEmail = mBundle.getString("member_user_email");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mIsghost = mBundle.getString("isghost");

            } catch (Exception e) {
            }

            // toolbar must already be assigned, which is why onCreate sets up the toolbar before
            // calling this method.
            LinearLayout contactInfoContainer = (LinearLayout) toolbar.findViewById(R.id.container);
            contactInfoContainer.setOnClickListener(mContactProfile);

            // Username
            TextView username = (TextView) toolbar.findViewById(R.id.username);
            username.setText(mMemberDisplayName);

            //Work Details
            workDetails = (TextView) toolbar.findViewById(R.id.workDetails);

            // The position and company line appears only when both are non-empty. Otherwise its
            // visibility is left as it was.
            if (!TextUtils.isEmpty(mMemberPosition) && !TextUtils.isEmpty(mMemberCompany)) {
                workDetails.setText(ChatFindApplication.getApplicationResources()
                        .getString(R.string.profile_workplace_position, mMemberPosition, mMemberCompany));
                workDetails.setVisibility(View.VISIBLE);
            }

            //Profile Photo
            String imageUri =
                    mBusinessProfileImg != null ? mBusinessProfileImg : mMemberProfileImg != null
                            ? mMemberProfileImg
                            : "http://assets.example/ui/assets/images/person-profile.png";

            // Both rewrites ask the image host for a smaller file. On one host the size parameter
            // "=600" becomes "=100", and on the other the "-large.jpg" suffix becomes ".jpg",
            // which suits the 35dp avatar.
            if (imageUri.contains("graph.facebook.com")) {
                imageUri = imageUri.replace("=600", "=100");
            } else if (imageUri.contains("chatfind-profiles")) {
                imageUri = imageUri.replace("-large.jpg", ".jpg");
            }

            final ImageView profileImageView = (ImageView) toolbar.findViewById(R.id.profileImageView);

            // Exceptions Picasso throws synchronously, such as for an empty path, are swallowed,
            // and the avatar is left empty.
            try {
                Picasso.with(getApplicationContext())
                        .load(imageUri)
                        .transform(new CircleTransform())
                        .resize((int) Utils.pxFromDp(this, 35), (int) Utils.pxFromDp(this, 35))
                        .into(profileImageView);
            } catch (Exception e) {
            }
            profileImageView.setOnClickListener(mContactProfile);
        }
    }

    /**
     * Assigned in onPrepareOptionsMenu. It is null until the menu is first prepared, which is why
     * initBlockDisplay wraps setTitle in try blocks.
     */
    MenuItem blockUserMenutItem;


    /**
     * The setup order matters. The toolbar must exist before processIntent, processIntent must
     * fill mMemberRecipientId before the conversation lookup, the chat is created and the tags are
     * wired, and the block banners are computed last, when all fields are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchatconversation);
        mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        // The preview screen reports chosen photos through this static delegate. onDestroy clears
        // it.
        PicturePreviewActivity.setDelegate(this);

        mLoggedInUser = UserPreferences.getInstance().readFromPreferences("user_id", "");

        // Started early so that the profile cursor is ready before an email send reads it.
        getSupportLoaderManager().restartLoader(MY_PROFILE_LOADER, null, this);

        mCameraButton = (ImageButton) findViewById(R.id.cameraButton);
        mCameraButton.setOnClickListener(this);

        chatUnBlockReportContainer = (LinearLayout) findViewById(R.id.chat_unblock_report_container);
        unblockButton = (Button) findViewById(R.id.unblock_button);
        unblockButton.setOnClickListener(this);

        chatDoYouKnowContainer = (LinearLayout) findViewById(R.id.chat_doyouknow_report_container);
        doyouknowButton = (Button) findViewById(R.id.doyouknow_button);
        doyouknowButton.setOnClickListener(this);

        unreadMessageButton = (LinearLayout) findViewById(R.id.unreadMessagesView);
        unreadMessageButton.setOnClickListener(this);

        SendButtonImage = (ImageView) findViewById(R.id.sendButtonIcon);

        mSendButton = (RelativeLayout) findViewById(R.id.sendButton);
        // Removes any touch listener, so taps reach only the click listener.
        mSendButton.setOnTouchListener(null);
        mSendButton.setOnClickListener(this);

        mEditTextMessage = (EditText) findViewById(R.id.edittext_message);
        mEditTextMessage.addTextChangedListener(messageTextListener);

        if (mChatSenderHandler == null) {
            mChatSenderHandler = new Handler();
        }

        if (mBackgroundChatSender == null) {
            mBackgroundChatSender = new BackgroundChatSender();
            mBackgroundChatSender.start();
        }
        // The thread's handler is created inside run() on the thread's own looper, so
        // saveMessageToDB can post to it only after the thread has started running.
        mPersistMessageThread = new PersistMessageThread();
        mPersistMessageThread.start();

        // get instance of job manager queue
        mJobManager = ChatFindApplication.getJobManager().get();

        //Ensure we have an Xmpp connection available
        xmpptcpConnection = XmppConnection.getXMPPConnection();

        // An existing connection supplies the chat-state manager. Only when no connection object
        // exists is the connection service started.
        if (xmpptcpConnection != null) {
            mChatStateManager = ChatStateManager.getInstance(xmpptcpConnection);

        } else if (xmpptcpConnection == null
                || !xmpptcpConnection.isConnected()
                || !xmpptcpConnection.isAuthenticated()) {
            XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
        }
        ImageView imageView = (ImageView) findViewById(R.id.background_image);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the background's dimensions without loading its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ChatFindApplication.getApplicationResources(), R.drawable.chat_conversation_background, options);
        float intrinsicWidth = options.outWidth;
        float intrinsicHeight = options.outHeight;

        // Loads the background at three quarters of its size. For example, a 1080 by 1920 image is
        // drawn at 810 by 1440.
        Picasso.with(this)
                .load(R.drawable.chat_conversation_background)
                .resize(Math.round(intrinsicWidth * 0.75f), Math.round(intrinsicHeight * 0.75f))
                .into(imageView);

        // Payments start disabled; the wallets loader enables them once a wallet of mine is stored.
        canAcceptPayments = false;
        getSupportLoaderManager().restartLoader(WALLETS_LOADER, null, this);


        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        // Back navigation finishes with the reverse slide, matching onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        processIntent(getIntent());

        // Finds the conversation id for this recipient when the intent gave none. Exactly one
        // stored conversation supplies its id. None, or several, get a fresh unique id. When the
        // intent did supply an id, only the unread count is reset. Query errors are ignored.
        try {
            Cursor cursor = getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                    null,
                    "chatconversations_username= ?",
                    new String[]{mMemberRecipientId},
                    null);
            if (cursor != null) {
                if (TextUtils.isEmpty(mConversationId)) {
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        mConversationId = cursor.getString(
                                cursor.getColumnIndexOrThrow("chatconversations_conversation_id"));
                        resetUnreadConversationCount();
                    } else {
                        mConversationId = Utils.getUniqueString();
                    }
                } else {
                    resetUnreadConversationCount();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        // Dismisses notifications for this recipient now that the conversation is on screen.
        NotificationBuilder.getInstance().cancelMessageNotification(this, mMemberRecipientId, 0);

        // Results arrive through onLoadFinished, which swaps the cursor into the adapter built
        // below. Until then the adapter holds the still-null mCursor.
        getSupportLoaderManager().restartLoader(CHATMESSAGES_WITHINVOICE_LOADER, null, this);
        // find recyclerview
        mRecyclerView = (RecyclerView) findViewById(R.id.conversationList);
        mAsyncReadLoader = new AsyncReadLoader(this);
        mAsyncInvoicePaidLoader = new AsyncInvoicePaidLoader(this);
        mMessagesAdapter = new ChatFindMessagesAdapter(
                this,
                mCursor,
                this,
                mAsyncReadLoader,
                mAsyncInvoicePaidLoader);
        mRecyclerView.setAdapter(mMessagesAdapter);

        // Set layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A tap hides the keyboard at once and again after 500 ms, then opens image messages.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(
                        this,
                        mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Utils.hideKeyboard(this_);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                hideSoftKeyboard();
                            }
                        }, 500);

                        // Opens the photo only for image rows with media transfer status 1 whose
                        // local file still exists. A missing file shows a toast, and other rows do
                        // nothing.
                        if (position > -1) {
                            mCursor.moveToPosition(position);

                            String messagetype = mCursor
                                    .getString(mCursor
                                            .getColumnIndexOrThrow("chatmessages_type"));
                            String messageimagelocation = mCursor
                                    .getString(mCursor
                                            .getColumnIndexOrThrow("chatmessages_medialocalurl"));

                            int mediaTransferStatus = mCursor.getInt(
                                    mCursor.getColumnIndexOrThrow(
                                            "chatmessages_mediatransferstatus"));

                            if (mediaTransferStatus == 1) {
                                if (messagetype.equals("image") &&
                                        new File(messageimagelocation).exists()) {
                                    openPhoto(messageimagelocation);
                                } else if (messagetype.equals("image") &&
                                        !new File(messageimagelocation).exists()) {
                                    Toast.makeText(this_, "File no longer exists on device!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    // A long press asks before deleting the pressed message. The row's values are
                    // read into finals now, because the cursor may move before the dialog is
                    // answered.
                    @Override
                    public void onItemLongClick(View view, int position) {
                        mCursor.moveToPosition(position);

                        String messagePressed = mCursor
                                .getString(mCursor
                                        .getColumnIndexOrThrow("chatmessages_msg"));

                        String selectedMessageColumnId = mCursor
                                .getString(mCursor
                                        .getColumnIndexOrThrow("_id"));
                        final String finalSelectedMessageColumnId = selectedMessageColumnId;

                        String selectedMessageMessageId = mCursor
                                .getString(mCursor
                                        .getColumnIndexOrThrow("chatmessages_thirdpartyid"));
                        final String finalSelectedMessageMessageId = selectedMessageMessageId;

                        String selectedMessageTimeStamp = mCursor
                                .getString(mCursor.getColumnIndexOrThrow("chatmessages_datemilli"));
                        final String finalSelectedMessageTimeStamp = selectedMessageTimeStamp;

                        String chatMessageType = mCursor
                                .getString(mCursor
                                        .getColumnIndexOrThrow("chatmessages_type"));

                        String messageToDisplay;

                        // Chat messages are quoted in the prompt. Other types, such as images, get
                        // a generic question.
                        if (chatMessageType.equalsIgnoreCase("chat")) {
                            messageToDisplay = getString(R.string.alertdialog_chat_conversation_message) + " \"" + messagePressed + "\"?";
                        } else {
                            messageToDisplay = getString(R.string.alertdialog_chat_conversation_message) + " ?";

                        }

                        new MaterialDialog.Builder(NewChatConversationActivity.this).contentColorRes(R.color.masala)
                                .content(messageToDisplay)
                                .positiveText(R.string.alertdialog_chat_conversation_positive_button)
                                .negativeText(R.string.alertdialog_chat_conversation_negative_button)
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                        // Deletes on a background thread. If the deleted message
                                        // is the one shown as the conversation preview, matched on
                                        // both timestamp and message id, the preview is first
                                        // moved back to the previous row. At position 0 there is
                                        // no previous row, so the preview is blanked and its sent,
                                        // delivered and read flags are set to -1.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // get the details of the message on the top of the conversation list
                                                    // need this information to determine if the row being deleted is at the
                                                    // top of the list
                                                    Cursor cursor = getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                                                            null,
                                                            "chatconversations_conversation_id" + "= ?",
                                                            new String[]{mConversationId},
                                                            null);

                                                    if (cursor != null &&
                                                            cursor.moveToFirst() &&
                                                            cursor.getCount() == 1) {

                                                        String topMessageTimeStamp = cursor.getString(cursor
                                                                .getColumnIndexOrThrow("chatconversations_timestamp"));

                                                        String topMessageMessageId = cursor.getString(cursor
                                                                .getColumnIndexOrThrow("chatconversations_message_id"));

                                                        // parseLong throws on a null or non-numeric
                                                        // timestamp. The outer catch then skips the rest,
                                                        // including the delete.
                                                        if ((Long.parseLong(topMessageTimeStamp) == Long.parseLong(finalSelectedMessageTimeStamp)) &&
                                                                topMessageMessageId.equals(finalSelectedMessageMessageId)) {

                                                            ContentValues values = new ContentValues();

                                                            //set to the row previous to the current position
                                                            if (mCursor.moveToPosition(position - 1)) {
                                                                String previousMessageTimeStamp = mCursor.getString(mCursor
                                                                        .getColumnIndexOrThrow("chatmessages_datemilli"));

                                                                String previousMessage = mCursor.getString(mCursor
                                                                        .getColumnIndexOrThrow("chatmessages_msg"));

                                                                String previousMessageId = mCursor.getString(mCursor
                                                                        .getColumnIndexOrThrow("chatmessages_thirdpartyid"));

                                                                Log.d(TAG, "delete message previousMessageTimeStamp == "
                                                                        + previousMessageTimeStamp);
                                                                values.put(
                                                                        "chatconversations_timestamp",
                                                                        previousMessageTimeStamp);

                                                                values.put(
                                                                        "chatconversations_message",
                                                                        previousMessage);

                                                                values.put(
                                                                        "chatconversations_message_id",
                                                                        previousMessageId);

                                                            } else {
                                                                values.put(
                                                                        "chatconversations_message",
                                                                        "");
                                                                values.put(
                                                                        "chatconversations_message_id",
                                                                        "");
                                                                values.put(
                                                                        "chatconversations_message_sent",
                                                                        -1);
                                                                values.put(
                                                                        "chatconversations_message_delivered",
                                                                        -1);
                                                                values.put(
                                                                        "chatconversations_message_read",
                                                                        -1);
                                                            }

                                                            ChatFindApplication
                                                                    .getContext()
                                                                    .getContentResolver()
                                                                    .update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                                                                            values,
                                                                            "chatconversations_conversation_id" + "= ?",
                                                                            new String[]{mConversationId});

                                                        }
                                                        cursor.close();
                                                    }

                                                    // Removes the message row by its _id. The visible
                                                    // list changes when the messages loader reloads.
                                                    getContentResolver()
                                                            .delete(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                                                                    "_id" + "=?",
                                                                    new String[]{
                                                                            finalSelectedMessageColumnId});
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).start();


                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                })
                                .show();
                    }
                })
        );


        // Hides the unread banner once the list is scrolled to within one item of the end. For
        // example, with 50 items and position 49 visible, 50 minus 49 gives 1, so the banner is
        // hidden.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

                int cursorLength = mLayoutManager.getItemCount();

                if ((cursorLength - lastVisiblePosition) <= 1) {
                    if (unreadMessageButton.getVisibility() == View.VISIBLE) {
                        unreadMessageButton.setVisibility(View.GONE);
                    }

                }
            }
        });

        // Recipients whose id contains "@" have no XMPP chat, so no chat states are sent for them.
        // For the others, the chat is keyed by the conversation id as its thread. An existing
        // thread is reused so that repeated opens do not create duplicate chats.
        if (!mMemberRecipientId.contains("@")) {
            ChatManager chatManager = XmppConnection.getChatManager();
            if (chatManager != null) {
                if (chatManager.getThreadChat(mConversationId) == null) {
                    newChat = chatManager.createChat(mMemberRecipientId + mDomain, mConversationId, null);
                } else {
                    newChat = chatManager.getThreadChat(mConversationId);
                }
                if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
                    EventBus.getDefault().post(new SendChatStateEvent(ChatState.active));
            }
        }
        userTags = (LinearLayout) findViewById(R.id.tags_list);

        // Tapping the tag strip opens the contact profile in IM mode only, with the profile fetch
        // disabled, since the extras already carry the details.
        userTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
                    Intent i = new Intent(getApplicationContext(), ContactProfileActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString(
                            "member_profile_img",
                            mBusinessProfileImg != null ? mBusinessProfileImg
                                    : mMemberProfileImg);
                    extras.putString("member_user_id", mMemberRecipientId);
                    extras.putStringArray("tags", mTags);
                    extras.putString("member_display_name", mMemberDisplayName);

                    extras.putString("member_position", mMemberPosition);
                    extras.putString("member_company", mMemberCompany);
                    extras.putString("member_user_email", mMemberRecipientEmail);
                    extras.putString("isghost", mIsghost);

                    extras.putBoolean("FETCH_CONTACT_PROFILE", false);
                    i.putExtras(extras);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        });

        // Runs last, when the recipient id and views are set, so the banners match the stored
        // block list and message counts.
        initBlockDisplay();
    }


    /**
     * Queries the profile each time the menu is prepared, so the title follows block changes made
     * since the menu was last shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        blockUserMenutItem = menu.findItem(R.id.action_block_unblock_user);
        boolean contactisblocked =  isContactBlocked(mMemberRecipientId);
        if (contactisblocked)
            blockUserMenutItem.setTitle(R.string.unblock_contact);
        else
            blockUserMenutItem.setTitle(R.string.block_contact);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_newchatconversation_activity, menu);
        return true;
    }

    /**
     * The menu item shows the unblock dialog for a blocked contact and the block dialog otherwise.
     * Both confirm before contacting the server.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_block_unblock_user:
                boolean contactisblocked =  isContactBlocked(mMemberRecipientId);
                if (contactisblocked)
                    myDialog(9, "");
                else
                    myDialog(8, "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * In email mode with a known address, a batch job is queued with a fresh stanza id. Other
     * modes report the paused state instead.
     */
    @Override
    public void onPause() {
        Utils.hideKeyboard(this);
        if (Constants.MESSAGE_TYPE.EMAIL.ordinal() == mBundle.getInt("message_type", -1)) {

            if (!TextUtils.isEmpty(mMemberRecipientEmail)) {
                GenericMessage mGenericMessage = new GenericMessage();
                mGenericMessage.setTo(mMemberRecipientEmail);
                String stanzaId = StanzaIdUtil.newStanzaId();

                mJobManager.addJobInBackground(
                        new SendChat2EmailProcessBatchJob(
                                mGenericMessage.toString(),
                                mMemberRecipientEmail,
                                stanzaId));
            }
        }
        // Chat states are sent only for non-email conversations, as everywhere else in this class.
        if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
            EventBus.getDefault().post(new SendChatStateEvent(ChatState.paused));

        super.onPause();
    }

    /**
     * The sender looper is quit directly. The persist looper is quit through a posted task, so
     * saves already queued ahead of it still run.
     */
    @Override
    public void onDestroy() {
        PicturePreviewActivity.setDelegate(null);
        if (mBackgroundChatSender != null && mBackgroundChatSender.mChatSenderHandler != null)
            mBackgroundChatSender.mChatSenderHandler.getLooper().quit();
        if (mPersistMessageThread != null && mPersistMessageThread.mPersistMessageThreadHandler != null) {
            mPersistMessageThread.mPersistMessageThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                }
            });
        }
        // Closes the profile cursor held since the profile loader finished.
        if (myprofile != null)
            myprofile.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     * <p>
     * <p>This will always be called from the process's main thread.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Columns are qualified with the table name so they stay unambiguous in the query behind
        // this URI. Rows match the recipient and the logged-in user and are sorted oldest first,
        // so the last position is the newest message.
        switch (id) {
            case CHATMESSAGES_WITHINVOICE_LOADER:

                String tableRowIdentifier = "chatmessages" + ".";

                String mMemberRecipientId_ =
                        tableRowIdentifier + "chatmessages_username";

                String chatfindusername =
                        tableRowIdentifier + "chatmessages_chatfindusername";

                String selection =
                        mMemberRecipientId_ + " =? and " + chatfindusername + " =?";

                String[] selectionArgs =
                        new String[]{mMemberRecipientId, mLoggedInUser};

                String selectionSortOrder =
                        "chatmessages_datemilli" + " ASC";

                // Construct and return the loader
                return new CursorLoader(
                        this,
                        ChatFindContentProvider.CHATMESSAGES_WITHINVOICE_CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        selectionSortOrder);

            // Loads every row of the profile table. Consumers read only the first.
            case MY_PROFILE_LOADER:
                return new CursorLoader(
                        this,
                        ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                        null,
                        null,
                        null,
                        null);

            // The logged-in user's wallets, newest first.
            case WALLETS_LOADER:
                return new CursorLoader(
                        this,
                        ChatFindContentProvider.WALLET_CONTENT_URI,
                        null,
                        "walletdetails_chatfindusername" + "= ? ",
                        new String[]{mLoggedInUser},
                        "_id" + " DESC");

            // Products for the wallet id. This loader is restarted only after a non-empty wallet
            // id is known.
            case PRODUCTS_LOADER:
                return new CursorLoader(
                        this,
                        ChatFindContentProvider.PRODUCTS_CONTENT_URI,
                        null,
                        "productdetails_walletid" + "= ? ",
                        new String[]{defaultwalletid},
                        null);

            // Credit cards for the wallet id, newest first.
            case CREDIT_CARDS_LOADER:
                return new CursorLoader(
                        this,
                        ChatFindContentProvider.CREDITCARDS_CONTENT_URI,
                        null,
                        "creditcarddetails_walletid" + " =?",
                        new String[]{defaultwalletid},
                        "_id" + " DESC");
            default:
                // An invalid id was passed in
                throw new RuntimeException("ChatConversation - Loader id:" + id + " invalid");
        }
    }

    /**
     * Routes each result by loader id. The message cursor goes to the adapter, and the profile
     * cursor is kept. The wallet result sets the payment fields, and the product and card cursors
     * are reduced to flags and closed.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderkey = loader.getId();
        switch (loaderkey) {
            case CHATMESSAGES_WITHINVOICE_LOADER:
                mMessagesAdapter.swapCursor(data);
                this.mCursor = data;
                if (mCursor != null) {
                    // Scrolls to the newest message unless the count shrank since the last load.
                    // Starting from -1 on first open, 11 rows after 10 scrolls, while 11 rows
                    // after 12, following a delete, keeps the position. The new count is then
                    // saved.
                    int lastSavedCursorCount = UserPreferences.getInstance().readFromPreferences(mMemberRecipientId + "_cursorCount", -1);
                    int c = mCursor.getCount();
                    if (c > 0 && c >= lastSavedCursorCount) {
                        mRecyclerView.scrollToPosition(c - 1);
                    }

                    UserPreferences.getInstance().saveToPreferences(mMemberRecipientId + "_cursorCount", c);
                }


                break;
            case MY_PROFILE_LOADER:
                myprofile = data;
                if (myprofile != null) {
                    // Positions the cursor on its first row, which the email send reads directly.
                    // The cursor is closed in onDestroy, not here.
                    myprofile.moveToFirst();
                }
                break;
            case WALLETS_LOADER:
                // The wallet is read through the local-database helper, not from the loader's
                // cursor. When no wallet or no id is found, defaultwalletid keeps its earlier
                // value.
                JSONObject result = PayPalWallet.getInstance().getWalletFromLocalDB(
                        UserPreferences.getInstance().readFromPreferences("user_id", ""),
                        this);

                if (result != null) {
                    try {
                        defaultwalletid = result.getString("paypalwallet_clientmetadataid");
                    } catch (Exception e) {
                    }
                }
                // Example: an id "w1" gives payments on and starts the products loader, while a
                // null id gives payments off and hasproducts false.
                canAcceptPayments = !TextUtils.isEmpty(defaultwalletid);

                DisplaySendButtonImage();

                //Check if user has products
                if (!TextUtils.isEmpty(defaultwalletid)) {
                    getSupportLoaderManager().restartLoader(PRODUCTS_LOADER, null, this);
                } else {
                    hasproducts = false;
                }
                break;
            case PRODUCTS_LOADER:
                if (data != null && data.moveToFirst()) {
                    hasproducts = true;
                } else {
                    hasproducts = false;
                }

                // Exceptions from close, including one from a null cursor, are ignored.
                try {
                    data.close();
                } catch (Exception e) {
                }

                break;
            case CREDIT_CARDS_LOADER:
                if (data != null && data.moveToFirst()) {
                    hascreditcards = true;
                } else {
                    hascreditcards = false;
                }
                try {
                    data.close();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only IM conversations are sent here, with the stanza id and timestamp of that message; the
     * timestamp is sent in seconds.
     */
    private void sendMessage(String stanzaId, String messageText, String currentdtemilli) {
        if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
            // The sender is the logged-in user's address with the domain suffix. The recipient id
            // is passed twice, once as the recipient and once as the last argument.
            String from = mLoggedInUser + mDomain;
            mJobManager.addJobInBackground(new SendMessageJob(
                    stanzaId,
                    from,
                    mMemberRecipientId,
                    messageText,
                    String.valueOf((Long.parseLong(currentdtemilli) / Utils.SECOND_IN_MILLIS)),
                    mMemberRecipientId));
        }
    }

    /**
     * The notification builder compares incoming senders with this id to recognise the open
     * conversation.
     */
    @Override
    public String activeUserId() {
        return mMemberRecipientId;
    }

    /**
     * Called when a previously created loader is being reset, and thus making
     * its data unavailable. The application should at this point remove any
     * references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the messages cursor was handed to the adapter, so only it must be released here.
        // The other cursors are not swapped in by onLoadFinished.
        int loaderId = loader.getId();

        if (loaderId == CHATMESSAGES_WITHINVOICE_LOADER)
            mMessagesAdapter.swapCursor(null);
    }

    /**
     * A null array returns without touching the strip. Otherwise the strip is shown and refilled
     * with at most the first three tags, each trimmed. Five tags give three tokens.
     */
    public void setInitialTags(String[] currentTags) {
        if (currentTags == null) {
            return;
        }

        userTags.setVisibility(View.VISIBLE);
        userTags.removeAllViews();
        for (int i = 0, l = currentTags.length; i < l; i++) {
            if (i < 3) {
                Tag tag = new Tag(currentTags[i].trim());
                addUserTag(tag, i);
            }
        }
    }

    /**
     * Builds one read-only token. Weight 1 makes the tokens share the strip's width equally, 5 dp
     * side margins separate them, and the third token is ellipsized so long text cannot push it
     * off screen.
     */
    private void addUserTag(Tag tag, int position) {

        View result = View.inflate(ChatFindApplication.getContext(),
                R.layout.tag_token_chat_conversation, null);
        TextView name = (TextView) result.findViewById(R.id.name);
        result.findViewById(R.id.delete_button).setVisibility(View.GONE);
        name.setText(tag.getName());
        name.setSingleLine(true);
        if (position == 2)
            name.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins((int) Utils.pxFromDp(ChatFindApplication.getContext(), 5), 0,
                (int) Utils.pxFromDp(ChatFindApplication.getContext(), 5), 0);
        result.setLayoutParams(params);

        userTags.addView(result);
    }

    /**
     * Handles both the send button and the unblock-then-send confirmation. Non-blank text is
     * stored and sent. An empty box opens the payment options when payments are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendButtonEvent event) {
        // The timestamp and a new stanza id are fixed before any branch, because the inserted row,
        // saveMessageToDB and the send job must all carry the same values.
        this.currentdtemilli = String.valueOf(System.currentTimeMillis());
        String currentdte = ChatFindConstants.getFormattedDate(currentdtemilli);

        initBlockDisplay();

        mBody = mEditTextMessage.getText().toString().trim();
        // Clearing the box fires the text watcher, which brings back the camera button.
        mEditTextMessage.setText("");

        stanzaId = StanzaIdUtil.newStanzaId();

        if (!TextUtils.isEmpty(mBody)) {
            //Clear preferences value
            UserPreferences.getInstance().saveToPreferences(KEYBOARDTEXT + mMemberRecipientId, "");

            mEmailtogo = null;

            String fullname;

            if (Constants.MESSAGE_TYPE.EMAIL.ordinal() == mBundle.getInt("message_type", -1)) {
                //EmailMessage
                mEmailtogo = new EmailMessage();
                mEmailtogo.setMessage(mBody);
                mEmailtogo.setTochatfindusername(mMemberRecipientId);
                mEmailtogo.setToemailaddress(mMemberRecipientEmail);
                mEmailtogo.setRecipientname(mMemberDisplayName);
                mEmailtogo.setFromchatfindusername(mLoggedInUser);
                mEmailtogo.setDirection("outgoing");
                mEmailtogo.setPacketid(stanzaId);

                // Any non-empty business id marks the email as a business email.
                String emailType = !TextUtils.isEmpty(mBusinessId) ?
                        "business" : "personal";
                mEmailtogo.setEmailtype(emailType);

                // Relies on the profile loader having delivered a cursor positioned on the profile
                // row. The sender's position, tags, company and name are copied from that row.
                String position = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_position"));
                mEmailtogo.setSenderposition(position);

                String tags = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_tags"));
                mEmailtogo.setSendertags(tags);

                String company = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_company"));
                mEmailtogo.setSenderworkplace(company);

                mEmailtogo.setFrombarejid(mLoggedInUser + mDomain);
                String sender_first_name = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_first_name"));
                String sender_last_name = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_last_name"));

                fullname = sender_first_name.concat(" ").concat(sender_last_name);

                mEmailtogo.setSendername(fullname);

            }
            // Inserts the outgoing message row off the main thread. It is marked read and pending
            // on all three delivery statuses, and its type is "email" or "chat" according to the
            // mode.
            new Thread(new Runnable() {
                @Override
                public void run() {


                    //Insert message into local database
                    ContentValues values = new ContentValues();


                    if (Constants.MESSAGE_TYPE.EMAIL.ordinal() == mBundle.getInt("message_type", -1)) {
                        values.put("chatmessages_type", "email");
                    } else {
                        values.put("chatmessages_type", "chat");
                    }

                    values.put("chatmessages_msg", mBody);
                    values.put("chatmessages_read", "read");
                    values.put("chatmessages_thirdpartyid", stanzaId);
                    values.put("chatmessages_date", currentdte);
                    values.put("chatmessages_username", mMemberRecipientId);
                    values.put("chatmessages_datemilli", currentdtemilli);
                    values.put("chatmessages_deliverystatus", "pending");
                    values.put("chatmessages_chatfindusername", mLoggedInUser);
                    values.put("chatmessages_direction", "outgoing");

                    values.put("chatmessages_recipdeliverystatus", "pending");
                    values.put("chatmessages_recipreadstatus", "pending");
                    getContentResolver().insert(
                            ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);
                }
            }).start();

            // IM sends are queued only later, when saveMessageToDB's SendingMessageEvent arrives.
            // Email sends queue their job right here, with the timestamp in whole seconds, after
            // integer division by SECOND_IN_MILLIS.
            if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
                saveMessageToDB("chat", null);

            } else if (Constants.MESSAGE_TYPE.EMAIL.ordinal() == mBundle.getInt("message_type", -1)) {
                saveMessageToDB("email", null);

                mJobManager.addJobInBackground(new SendChat2EmailJob(
                        mEmailtogo.toString(), mConversationId, mMemberRecipientEmail, stanzaId,
                        String.valueOf((Long.parseLong(currentdtemilli) / Utils.SECOND_IN_MILLIS))));

				/* Answers */
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Chat2Email - SendEmailMessage-> Outgoing -> Success")
                            .putCustomAttribute("user", mLoggedInUser));

                } catch (Exception e) {

                }
            }
        } else { //Empty body
            // An empty box with payments allowed opens the payment options for this recipient. The
            // merchant account is attached only if the account lookup found one.
            if (canAcceptPayments) {
                if (!TextUtils.isEmpty(defaultwalletid)) {
                    Intent intent = new Intent(NewChatConversationActivity.this,
                            PaymentsGeneralDialogFragmentActivity.class);
                    intent.putExtra("type", "fragment");
                    intent.putExtra("fragtype", "payments_options_menu");

                    intent.putExtra("member_profile_img", mMemberProfileImg);
                    intent.putExtra("member_user_id", mMemberRecipientId);
                    intent.putExtra("member_display_name", mMemberDisplayName);
                    intent.putExtra("member_position", mMemberPosition);
                    intent.putExtra("member_company", mMemberCompany);
                    intent.putExtra("business_profile_img", mBusinessProfileImg);
                    intent.putExtra("business_name", mBusinessName);
                    intent.putExtra("business_id", mBusinessId);
                    intent.putExtra("conversation_id", mConversationId);
                    intent.putExtra("isghost", mIsghost);
                    intent.putExtra("member_user_email", mMemberRecipientEmail);
                    intent.putExtra("conversation_id", mConversationId);


                    if (chatUserMerchantAccount != null) {
                        intent.putExtra("member_merchant_account", chatUserMerchantAccount);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Type 0 has no case in myDialog, so this shows nothing.
                    myDialog(0, "");
                }
            }
        }
    }

    /**
     * Posted from the persist thread and delivered on the main thread. A contact still blocked
     * gets an unblock job, and the message is resent later by the UserUnblockedEvent handler.
     * Otherwise the IM job is queued and the state returns to active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendingMessageEvent event) {
        if (event.isUserBlocked()) {
            // run commands to unblock user
            mJobManager.addJobInBackground(new UnblockUserJob(
                    mConversationId,
                    mMemberRecipientId,
                    mLoggedInUser));
        } else {
            sendMessage(event.getMessageId(), event.getBody(), event.getDateMilli());
            mEditTextMessage.setText("");

            if (Constants.MESSAGE_TYPE.EMAIL.ordinal() != mBundle.getInt("message_type", -1))
                EventBus.getDefault().post(new SendChatStateEvent(ChatState.active));
        }
    }

    /**
     * The stanza id and timestamp come from the fields that selectedPhoto set just before saving,
     * so the job carries the same values as the stored image row. The chosen image travels as
     * JSON.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendingImageMessageEvent event) {
        initBlockDisplay();

        String from = mLoggedInUser + mDomain;
        mJobManager.addJobInBackground(new SendImageJob(
                stanzaId,
                from,
                mMemberRecipientId,
                "Image",
                String.valueOf((Long.parseLong(currentdtemilli) / Utils.SECOND_IN_MILLIS)),
                mMemberRecipientId,
                new Gson().toJson(event.getImage())));

        // Unlike the other call sites, this one posts the active state without checking the
        // message type.
        EventBus.getDefault().post(new SendChatStateEvent(ChatState.active));
    }

    /**
     * Sends with the fields left by the latest send. If another send ran in between, its body, id
     * and timestamp are the ones used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserUnblockedEvent event) {
        // call the send message event
        sendMessage(stanzaId, mBody, currentdtemilli);
    }

    /**
     * Needs both the XMPP chat and the state manager. A not-connected error drops the state update
     * silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendChatStateEvent event) {
        if (newChat != null && mChatStateManager != null) {
            try {
                mChatStateManager.setCurrentState(event.getChatState(), newChat);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Only states from the open recipient change the header. Typing shows "is typing...", active
     * shows "online", and paused or inactive return to the workplace line, or hide the header line
     * when that is incomplete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveChatStateEvent event) {
        if (!event.getParticipantId().equals(mMemberRecipientId))
            return; // This message is not for our ears

        switch (event.getChatState()) {
            case composing:
                workDetails.setText("is typing...");
                workDetails.setVisibility(View.VISIBLE);
                break;
            case paused:
                if (!TextUtils.isEmpty(mMemberPosition) && !TextUtils.isEmpty(mMemberCompany)) {
                    workDetails.setText(ChatFindApplication.getApplicationResources()
                            .getString(R.string.profile_workplace_position, mMemberPosition, mMemberCompany));
                    workDetails.setVisibility(View.VISIBLE);
                } else {
                    workDetails.setVisibility(View.GONE);
                }
                break;
            case active:
                workDetails.setText("online");
                workDetails.setVisibility(View.VISIBLE);
                break;
            case inactive:
                if (!TextUtils.isEmpty(mMemberPosition) && !TextUtils.isEmpty(mMemberCompany)) {
                    workDetails.setText(ChatFindApplication.getApplicationResources()
                            .getString(R.string.profile_workplace_position, mMemberPosition, mMemberCompany));
                    workDetails.setVisibility(View.VISIBLE);
                } else {
                    workDetails.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The subscriber is sticky, so the last connection status is delivered as soon as onStart
     * registers. State 0 shows "Connecting...", state 1 restores the workplace line, and other
     * values change nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(XmppConnectionStatusEvent event) {

        switch (event.getConnectionState()) {
            case 0: // connecting
                workDetails.setText("Connecting...");
                workDetails.setVisibility(View.VISIBLE);
                break;
            case 1: // connected
                if (!TextUtils.isEmpty(mMemberPosition) && !TextUtils.isEmpty(mMemberCompany)) {
                    workDetails.setText(ChatFindApplication.getApplicationResources()
                            .getString(R.string.profile_workplace_position, mMemberPosition, mMemberCompany));
                    workDetails.setVisibility(View.VISIBLE);
                } else {
                    workDetails.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the blocked-user JSON array from the profile table and checks the id by string
     * equality. With no profile row or a null value the contact counts as not blocked. The
     * provider query runs on the calling thread, which may be the main thread or the persist
     * thread.
     */
    private boolean isContactBlocked(String requestedUserId) {
        boolean blocked = false;

        ArrayList<String> blockedUsers = null;

        Cursor cursor =
                getContentResolver().query(
                        ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                        new String[]{"myprofile_blocked_users"},
                        null,
                        null,
                        null);

        if (cursor != null && cursor.moveToFirst()) {
            String temp = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_blocked_users"));

            Gson gson = new Gson();
            blockedUsers = gson.fromJson(temp, ArrayList.class);
            cursor.close();
        }
        if (blockedUsers != null && blockedUsers.contains(requestedUserId)) {
            blocked = true;
        }
        return blocked;

    }


    /**
     * Save message sent to local DB
     */
    private void saveMessageToDB(final String consumedMessageType, final String localImageFilePath) {
        // Posts to the end of the persist thread's queue, so saves run in the order they were made,
        // using the body, id and timestamp captured at call time. The conversation row is inserted when no row exists for the
        // recipient and updated when exactly one exists. With two or more rows it is left
        // untouched, but the chat event or image row below is still produced.
        final String body = mBody;
        final String msgId = stanzaId;
        final String dateMilli = currentdtemilli;
        // Runs on the persist thread. For chat messages it ends by posting SendingMessageEvent,
        // which starts the network send. Email sends only update the conversation row, because
        // their message row and job were handled by the send handler.
        mPersistMessageThread.mPersistMessageThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                String messageBody = body;
                Cursor cursor = getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                        null,
                        "chatconversations_username" + "= ?",
                        new String[]{mMemberRecipientId},
                        null);

                // No rows creates a conversation, one row updates it, and two or more rows are
                // left as they are.
                int numberOfRowsWithRecipientUsername = 0;

                if (cursor != null) {
                    numberOfRowsWithRecipientUsername = cursor.getCount();
                    cursor.close();
                }

                // Image sends use "Image" as the body, so the conversation
                // preview reads "Image".
                if (consumedMessageType.equals("image")) {
                    messageBody = "Image";
                }

                if (numberOfRowsWithRecipientUsername == 0) {
                    //create conversation and contact entries
                    ContentValues valuesTable1 = new ContentValues();

                    valuesTable1.put("chatconversations_type", consumedMessageType);

                    valuesTable1.put("chatconversations_conversation_id", mConversationId);

                    valuesTable1.put("chatconversations_member_display_name", mMemberDisplayName);

                    valuesTable1.put("chatconversations_username", mMemberRecipientId);

                    valuesTable1.put("chatconversations_message", messageBody);

                    valuesTable1.put("chatconversations_message_id", msgId);

                    valuesTable1.put("chatconversations_timestamp", dateMilli);

                    // Sent, delivered and read start at 0 for a new outgoing preview, and the
                    // unread count at 0, since the user wrote it.
                    valuesTable1.put("chatconversations_unread_count", 0);

                    valuesTable1.put("chatconversations_message_sent", 0);

                    valuesTable1.put("chatconversations_message_delivered", 0);

                    valuesTable1.put("chatconversations_message_read", 0);

                    valuesTable1.put("chatconversations_direction", "outgoing");

                    ChatFindApplication
                            .getContext()
                            .getContentResolver()
                            .insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                                    valuesTable1);

                    ContentValues values = new ContentValues();

                    values.put("contactlist_profilepic",
                            mMemberProfileImg);
                    values.put("contactlist_first", mMemberFirstName);
                    values.put("contactlist_surname", mMemberLastName);
                    // Arrays.toString stores the tags as text such as "[design, sales]". A null
                    // array stores the text "null".
                    values.put("contactlist_tags", Arrays.toString(mTags));
                    values.put("contactlist_username", mMemberRecipientId);
                    values.put(
                            "contactlist_position", mMemberPosition);
                    values.put(
                            "contactlist_company", mMemberCompany);

                    ChatFindApplication
                            .getContext()
                            .getContentResolver()
                            .insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI,
                                    values);
                } else if (numberOfRowsWithRecipientUsername == 1) {
                    ContentValues values = new ContentValues();

                    //the conversation type may have changed, e.g. from email to chat
                    values.put("chatconversations_type", consumedMessageType);

                    // The unread count is reset because the user is looking at the conversation
                    // when sending.
                    values.put("chatconversations_unread_count", 0);

                    values.put("chatconversations_message_sent", 0);

                    values.put("chatconversations_message_delivered", 0);

                    values.put("chatconversations_message_read", 0);

                    values.put("chatconversations_message", messageBody);

                    values.put("chatconversations_message_id", msgId);

                    values.put("chatconversations_direction", "outgoing");

                    values.put("chatconversations_timestamp", dateMilli);

                    ChatFindApplication
                            .getContext()
                            .getContentResolver()
                            .update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                                    values,
                                    "chatconversations_username" + "= ?",
                                    new String[]{mMemberRecipientId});
                }

                if (consumedMessageType.equals("chat")) {
                    // The block state is read at save time and carried in the event, so the
                    // main-thread handler decides between sending and unblocking.
                    boolean userIsBlocked = isContactBlocked(mMemberRecipientId);

                    EventBus.getDefault().post(new SendingMessageEvent(msgId, userIsBlocked, body, dateMilli));

                } else if (consumedMessageType.equals("image")) {

                    // Image rows are inserted here rather than in the send handler, with transfer
                    // status 0 and the local path, so the item-click handler will not open them
                    // until that status becomes 1.
                    String currentDate = ChatFindConstants.getFormattedDate(dateMilli);

                    //Chat message
                    ContentValues valuesTable2 = new ContentValues();

                    valuesTable2.put("chatmessages_type", "image");

                    valuesTable2.put("chatmessages_read", "read");

                    valuesTable2.put("chatmessages_msg", "Image");

                    valuesTable2.put("chatmessages_thirdpartyid", msgId);

                    valuesTable2.put("chatmessages_date", currentDate);

                    valuesTable2.put("chatmessages_username", mMemberRecipientId);

                    valuesTable2.put("chatmessages_datemilli", dateMilli);

                    valuesTable2.put("chatmessages_deliverystatus", "pending");

                    valuesTable2.put("chatmessages_chatfindusername", mLoggedInUser);

                    valuesTable2.put("chatmessages_direction", "outgoing");

                    valuesTable2.put("chatmessages_recipdeliverystatus", "pending");

                    valuesTable2.put("chatmessages_recipreadstatus", "pending");

                    valuesTable2.put("chatmessages_mediatransferstatus", 0);

                    valuesTable2.put("chatmessages_medialocalurl", localImageFilePath);

                    getContentResolver().insert(
                            ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, valuesTable2);
                }
            }
        });
    }

    /**
     * Save user workplace details so we can reference the changes that
     * may have occurred for display
     */
    private void saveUserWorkplaceDetails(final String workplacePosition, final String workplaceCompany) {
        mPersistMessageThread.mPersistMessageThreadHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {

                    ContentValues values = new ContentValues();

                    values.put(
                            "contactlist_position", workplacePosition);
                    values.put(
                            "contactlist_company", workplaceCompany);
                    ChatFindApplication.getContext()
                            .getContentResolver()
                            .update(ChatFindContentProvider.CONTACTLIST_CONTENT_URI,
                                    values,
                                    "contactlist_username" + "= ?",
                                    new String[]{
                                            mMemberRecipientId});
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * unreadMessagesView scrolls to the newest row. The send button asks to unblock first for a
     * blocked contact, and otherwise posts SendButtonEvent. The banner buttons open the unblock or
     * block dialogs, and the camera button asks to unblock first or goes to the permission check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unreadMessagesView:
                mRecyclerView.scrollToPosition(mCursor.getCount() - 1);
                break;

            case R.id.sendButton:
                boolean userIsBlocked = isContactBlocked(mMemberRecipientId);

                if (userIsBlocked)
                    myDialog(7, "");
                else
                    EventBus.getDefault().post(new SendButtonEvent());

                break;

            case R.id.unblock_button:
                myDialog(9, "");
                break;

            case R.id.doyouknow_button:
                myDialog(8, "");
                break;

            case R.id.cameraButton:
                boolean userIsBlocked16 = isContactBlocked(mMemberRecipientId);
                if (userIsBlocked16) {
                    myDialog(16, "");

                } else {
                    checkStoragePermissionsGranted();
                }
                break;

            default: //nothing to process
                break;
        }
    }

    /**
     * Declared without a thread mode, so it runs on the posting thread. An incoming pay-invoice
     * event calls payinvoice without an invoice object, and an outgoing one views the invoice.
     */
    @Subscribe
    public void onMessageEvent(ChatFindMessagesAdapterMessageEvents event) {
        String messageevents_message = event.message;
        String messageevents_invoiceid = event.reference;
        String messageevents_direction = event.direction;

        if (!TextUtils.isEmpty(messageevents_message) && messageevents_message.equalsIgnoreCase("buttonpayinvoice")) {

            if (messageevents_direction.equalsIgnoreCase("incoming")) { //pay invoice screen
                mPAYMENT_REF = messageevents_invoiceid;
                payinvoice(null);
            } else { //view invoice screen
                mPAYMENT_REF = messageevents_invoiceid;
                viewinvoice();
            }
        }
    }

    /**
     * Adapter callback for invoice buttons. The stored invoice is cleared first, so a view shows
     * only the invoice passed now. Incoming invoices that are not paid open payment, with a
     * missing status counted as "pending". Paid incoming and all outgoing invoices open the
     * viewer.
     */
    @Override
    public void messageactions(View v, String message, String invoiceid, String invoicestatus, String direction, String invoicetype, PaymentsInvoice mInvoice) {

        this.mInvoice = null; //reset

        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("buttonpayinvoice")) {

            if (direction.equalsIgnoreCase("incoming")) {

                if (TextUtils.isEmpty(invoicestatus))
                    invoicestatus = "pending";

                if (!invoicestatus.equalsIgnoreCase("paid")) { //pay invoice screen
                    mPAYMENT_REF = invoiceid;
                    payinvoice(mInvoice);
                } else { //view invoice screen
                    mPAYMENT_REF = invoiceid;
                    this.mInvoice = mInvoice;
                    viewinvoice();
                }
            } else { //view invoice screen
                mPAYMENT_REF = invoiceid;
                this.mInvoice = mInvoice;
                viewinvoice();
            }
        }
    }

    /**
     * Opens the invoice viewer for mPAYMENT_REF. The invoice is attached as JSON only when
     * messageactions stored one. The delivery type is IM only for IM conversations.
     */
    private void viewinvoice() {

        Intent intent = new Intent(NewChatConversationActivity.this, PaymentsGeneralFragmentActivity.class);
        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype", "payments_viewinvoice");
        intent.putExtra("member_profile_img", mBusinessProfileImg != null ? mBusinessProfileImg : mMemberProfileImg);
        intent.putExtra("member_user_id", mMemberRecipientId);
        intent.putExtra("member_display_name", mMemberDisplayName);
        intent.putExtra("member_position", mMemberPosition);
        intent.putExtra("member_company", mMemberCompany);
        intent.putExtra("business_profile_img", mBusinessProfileImg);
        intent.putExtra("business_name", mBusinessName);
        intent.putExtra("business_id", mBusinessId);
        intent.putExtra("conversation_id", mConversationId);
        intent.putExtra("invoice_id", mPAYMENT_REF);
        intent.putExtra("isghost", mIsghost);
        intent.putExtra("member_user_email", mMemberRecipientEmail);

        if (mInvoice != null) {
            String json = new Gson().toJson(mInvoice);
            intent.putExtra("invoice_data", json);
        }

        if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
            intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.IM.ordinal());
        } else {
            intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Without a wallet, opens the full pay screen by invoice id. With a wallet, opens the quick
     * payment dialog only when an invoice object is given, and uses the request-money variant for
     * type "REQUESTMONEY". A null invoice in that case opens nothing.
     */
    public void payinvoice(PaymentsInvoice eInvoice) {

        if (TextUtils.isEmpty(defaultwalletid)) {
            Intent intent = new Intent(NewChatConversationActivity.this, PaymentsGeneralFragmentActivity.class);

            intent.putExtra("type", "fragment");
            intent.putExtra("fragtype", "payments_payinvoice");
            intent.putExtra("invoice_id", mPAYMENT_REF);
            intent.putExtra("member_profile_img", mBusinessProfileImg != null ? mBusinessProfileImg : mMemberProfileImg);
            intent.putExtra("member_user_id", mMemberRecipientId);
            intent.putExtra("member_display_name", mMemberDisplayName);
            intent.putExtra("member_position", mMemberPosition);
            intent.putExtra("member_company", mMemberCompany);
            intent.putExtra("business_profile_img", mBusinessProfileImg);
            intent.putExtra("business_name", mBusinessName);
            intent.putExtra("business_id", mBusinessId);
            intent.putExtra("conversation_id", mConversationId);
            intent.putExtra("isghost", mIsghost);
            intent.putExtra("member_user_email", mMemberRecipientEmail);

            if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
                intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.IM.ordinal());
            } else {
                intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
            }

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            if (eInvoice != null) {

                Intent intent = new Intent(NewChatConversationActivity.this, PaymentsGeneralDialogFragmentActivity.class);
                String fragtype = "payments_payinvoicequick";

                if (eInvoice.getInvoicetype().equals("REQUESTMONEY"))
                    fragtype = "payments_payrequestmoney";

                intent.putExtra("type", "fragment");
                intent.putExtra("fragtype", fragtype);
                intent.putExtra("member_profile_img", mMemberProfileImg);
                intent.putExtra("member_user_id", mMemberRecipientId);
                intent.putExtra("member_display_name", mMemberDisplayName);
                intent.putExtra("member_position", mMemberPosition);
                intent.putExtra("member_company", mMemberCompany);
                intent.putExtra("business_profile_img", mBusinessProfileImg);
                intent.putExtra("business_name", mBusinessName);
                intent.putExtra("business_id", mBusinessId);
                intent.putExtra("conversation_id", mConversationId);
                intent.putExtra("invoice_id", mPAYMENT_REF);
                intent.putExtra("isghost", mIsghost);
                intent.putExtra("member_user_email", mMemberRecipientEmail);
                // The quick-pay path always marks delivery as IM, whatever the conversation mode.
                intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.IM.ordinal());
                intent.putExtra("approval_url", eInvoice.getApprovalurl());
                intent.putExtra("invoice", eInvoice.toString());

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }


    }

    /**
     * Decides which banner to show. A blocked contact gets the unblock banner. An unblocked
     * contact who has written but never been answered gets the "do you know" banner, for example
     * with 3 incoming and 0 outgoing messages. Once any outgoing message is stored, both banners
     * are hidden.
     */
    public void initBlockDisplay() {
        //Get if user is blocked from myprofile
        boolean userIsBlocked = isContactBlocked(mMemberRecipientId);
        if (userIsBlocked) {
            chatUnBlockReportContainer.setVisibility(View.VISIBLE);
            chatDoYouKnowContainer.setVisibility(View.GONE);
            try {
                // The menu item may not exist yet, so failures are ignored.
                blockUserMenutItem.setTitle(R.string.unblock_contact);
            } catch (Exception e) {

            }
        } else {
            try {
                blockUserMenutItem.setTitle(R.string.block_contact);
            } catch (Exception e) {

            }

            // Counts this recipient's stored incoming and outgoing messages. Both queries run
            // synchronously on the calling thread.
            Cursor cursor = this.getContentResolver().query(
                    ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                    null,
                    "chatmessages_direction" + "= ? and " + "chatmessages_username" + "= ?",
                    new String[]{"incoming", mMemberRecipientId},
                    null);
            int incomingCount = cursor.getCount();
            try {
                cursor.close();
            } catch (Exception e) {

            }

            Cursor cursor1 = this.getContentResolver().query(
                    ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                    null,
                    "chatmessages_direction" + "= ? and " + "chatmessages_username" + "= ?",
                    new String[]{"outgoing", mMemberRecipientId},
                    null);
            int outgoingCount = cursor1.getCount();
            try {
                cursor1.close();
            } catch (Exception e) {

            }

            if ((outgoingCount < 1) && incomingCount > 0) {
                chatUnBlockReportContainer.setVisibility(View.GONE);
                chatDoYouKnowContainer.setVisibility(View.VISIBLE);

            } else {
                chatUnBlockReportContainer.setVisibility(View.GONE);
                chatDoYouKnowContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Needs both user ids. It shows a progress dialog and asks the server to unblock, passing
     * "false". The returned account ids become the complete local blocked list.
     */
    private void unblockContact() {
        if (mLoggedInUser != null &&
                !TextUtils.isEmpty(mLoggedInUser) &&
                mMemberRecipientId != null &&
                !TextUtils.isEmpty(mMemberRecipientId)) {

            pd = new MaterialDialog.Builder(this)
                    .content(R.string.payments_communicatingwithserver)
                    .progress(true, 0)
                    .autoDismiss(false)
                    .show();

            mAccountsService.toggleblockAccount(mMemberRecipientId, mLoggedInUser, "false").enqueue(new Callback<List<AccountBlock>>() {
                @Override
                public void onResponse(Call<List<AccountBlock>> call, Response<List<AccountBlock>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<String> blockeduserids = new ArrayList<>();
                        // An empty or null body leaves an empty list, which clears every local
                        // block.
                        if (response.body() != null) {
                            for (AccountBlock ab : response.body()) {
                                if (ab.getAccountid() != null)
                                    blockeduserids.add(ab.getAccountid());
                            }
                        }


                        // The contact's status becomes "active". initBlockDisplay runs right away
                        // while the local update is still on its own thread.
                        updateBlockedContacts(blockeduserids, "active"); //update locally all contacts that have been blocked
                        initBlockDisplay();
                        if (pd != null && !pd.isCancelled())
                            pd.cancel();
                    }
                }

                @Override
                public void onFailure(Call<List<AccountBlock>> call, Throwable t) {
                    if (pd != null && !pd.isCancelled())
                        pd.cancel();
                    // A network failure closes the progress dialog and shows the error text.
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * Mirror of unblockContact. Passing "true" blocks, and the contact's status becomes "blocked".
     */
    private void blockContact() {
        if (mLoggedInUser != null &&
                !TextUtils.isEmpty(mLoggedInUser) &&
                mMemberRecipientId != null &&
                !TextUtils.isEmpty(mMemberRecipientId)) {

            pd = new MaterialDialog.Builder(NewChatConversationActivity.this)
                    .content(R.string.payments_communicatingwithserver)
                    .progress(true, 0)
                    .autoDismiss(false)
                    .show();

            mAccountsService.toggleblockAccount(mMemberRecipientId, mLoggedInUser, "true").enqueue(new Callback<List<AccountBlock>>() {
                @Override
                public void onResponse(Call<List<AccountBlock>> call, Response<List<AccountBlock>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<String> blockeduserids = new ArrayList<>();
                        if (response.body() != null) {
                            for (AccountBlock ab : response.body()) {
                                if (ab.getAccountid() != null)
                                    blockeduserids.add(ab.getAccountid());
                            }
                        }

                        updateBlockedContacts(blockeduserids, "blocked"); //update locally all contacts that have been blocked
                        initBlockDisplay();
                        if (pd != null && !pd.isCancelled())
                            pd.cancel();

                    }
                }

                @Override
                public void onFailure(Call<List<AccountBlock>> call, Throwable t) {
                    if (pd != null && !pd.isCancelled())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * On a new thread, replaces the blocked-user JSON on the logged-in user's profile row with the
     * server's list and sets the recipient's contact-list account status. Errors are only printed.
     */
    private void updateBlockedContacts(final ArrayList<String> listofBlockedUsers, final String accountStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Update My Profile
                    ContentValues valuesContentProvider = new ContentValues();
                    valuesContentProvider.put("myprofile_blocked_users", new Gson().toJson(listofBlockedUsers));

                    ChatFindApplication.getContext().getContentResolver()
                            .update(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                                    valuesContentProvider,
                                    "myprofile_contact_id" + "= ?",
                                    new String[]{mLoggedInUser});

                    ContentValues valuesWallet = new ContentValues();
                    valuesWallet.put("accountstatus", accountStatus);
                    getApplicationContext().getContentResolver().update(
                            ChatFindContentProvider.CONTACTLIST_CONTENT_URI,
                            valuesWallet,
                            "contactlist_username" + "=?",
                            new String[]{mMemberRecipientId}
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens the contact profile in IM mode only. Unlike the tag-strip listener, it also passes the
     * first and last names.
     */
    View.OnClickListener mContactProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
                Intent i = new Intent(getApplicationContext(), ContactProfileActivity.class);
                Bundle extras = new Bundle();

                extras.putString("member_profile_img", mBusinessProfileImg != null ? mBusinessProfileImg : mMemberProfileImg);
                extras.putString("member_user_id", mMemberRecipientId);
                extras.putStringArray("tags", mTags);
                extras.putString("member_display_name", mMemberDisplayName);
                extras.putString("member_position", mMemberPosition);
                extras.putString("member_company", mMemberCompany);
                extras.putString("member_first_name", mMemberFirstName);
                extras.putString("member_last_name", mMemberLastName);
                extras.putString("member_user_email", mMemberRecipientEmail);
                extras.putString("isghost", mIsghost);

                extras.putBoolean("FETCH_CONTACT_PROFILE", false);
                i.putExtras(extras);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    };

    /**
     * Always shows the send arrow.
     */
    private void DisplaySendButtonImage() {
        SendButtonImage.setImageResource(R.drawable.ic_send_arrow_blue);
    }

    /**
     * Treats mPAYMENT_REF as a URI and opens it with whatever app handles ACTION_VIEW.
     */
    private void openExternalPayment() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPAYMENT_REF));
        startActivity(browserIntent);
    }

    /**
     * Opens the invoice-creation screen for this recipient. The merchant account goes along when
     * it is known, and the message type is forwarded as IM or EMAIL.
     */
    private void createInvoice() {

        Intent intent = new Intent(NewChatConversationActivity.this, PaymentsGeneralFragmentActivity.class);

        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype", "payments_invoicecreate");
        intent.putExtra("member_profile_img", mBusinessProfileImg != null ? mBusinessProfileImg : mMemberProfileImg);
        intent.putExtra("member_user_id", mMemberRecipientId);
        intent.putExtra("member_display_name", mMemberDisplayName);
        intent.putExtra("member_position", mMemberPosition);
        intent.putExtra("member_company", mMemberCompany);

        intent.putExtra("business_profile_img", mBusinessProfileImg);
        intent.putExtra("business_name", mBusinessName);
        intent.putExtra("business_id", mBusinessId);

        intent.putExtra("conversation_id", mConversationId);
        intent.putExtra("isghost", mIsghost);
        intent.putExtra("member_user_email", mMemberRecipientEmail);

        if (chatUserMerchantAccount != null) {
            intent.putExtra("member_merchant_account", chatUserMerchantAccount);
        }

        Log.i("Inv Sent to - ", mMemberRecipientId);

        if (Constants.MESSAGE_TYPE.IM.ordinal() == mBundle.getInt("message_type", -1)) {
            intent.putExtra("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
        } else {
            intent.putExtra("message_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sets this recipient's unread count to 0 on a new thread, then posts ChatsUpdateEvent from
     * that thread so conversation lists refresh. Errors are ignored.
     */
    private void resetUnreadConversationCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ContentValues valuesTable1 = new ContentValues();
                    valuesTable1.put("chatconversations_unread_count", 0);
                    ChatFindApplication.getContext().getContentResolver()
                            .update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                                    valuesTable1,
                                    "chatconversations_username" + "= ?",
                                    new String[]{mMemberRecipientId});

                    EventBus.getDefault().post(new ChatsUpdateEvent());
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Requests storage and camera together when either is missing. The storage check applies only
     * on API 23 and later, while the camera check always runs. When both are granted, the picker
     * opens directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermissionsGranted() {
        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (ContextCompat.checkSelfPermission(
                        NewChatConversationActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) ||
                (ContextCompat.checkSelfPermission(
                        NewChatConversationActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            launchPhotoAlbumPickerActivity();
        }
    }

    /**
     * Opens the picker only when both results came back granted. A shorter result array, any
     * denial or another request code shows the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_PERMISSION_WRITE_EXTERNAL_STORAGE &&
                grantResults.length > 1 &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            launchPhotoAlbumPickerActivity();
        } else {
            Toast.makeText(
                    this,
                    R.string.error_storage_permission_denied,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chosen photo comes back through selectedPhoto, via the static delegate set in onCreate.
     */
    private void launchPhotoAlbumPickerActivity() {
        Intent photoAlbumPickerIntent = new Intent(this, PhotoAlbumPickerActivity.class);
        photoAlbumPickerIntent.putExtra("sendTo", mMemberDisplayName);
        startActivity(photoAlbumPickerIntent);
    }

    /**
     * Action result 1 sends the photo: a new timestamp and stanza id are set, the image row is
     * saved and the upload starts, keyed by the same id. Result 0 from the camera deletes the
     * unused capture. Any other combination does nothing.
     */
    @Override
    public void selectedPhoto(SelectedPhoto selectedPhoto) {
        String imagefile = selectedPhoto.getSelectedPhotoPath();

        if (selectedPhoto.getActionResult() == 1) {
            currentdtemilli = String.valueOf(System.currentTimeMillis());
            // The fields are set before saveMessageToDB so that the image row, the upload and the
            // later image job share one id and timestamp.
            stanzaId = StanzaIdUtil.newStanzaId();

            saveMessageToDB("image", imagefile);
            PictureHelper.uploadImageMessageToAmazon(AmazonAWSHelper.AMAZON_BUCKET_CHAT_IMAGES, imagefile, stanzaId);

        } else if (selectedPhoto.getActionResult() == 0 &&
                selectedPhoto.getSelectedPhotoChannelSource() == PicturePreviewActivity.PICTURE_SOURCE.CAMERA.ordinal()) {
            // User took a picture with their device camera then cancelled without
            // making use of the image so delete these photos
            File imageFile = new File(imagefile);

            if (imageFile.exists()) {
                imageFile.delete();
            }

        }
    }

    /**
     * The photo viewer keeps this activity as a static host.
     */
    private void openPhoto(String photopath) {
        PhotoViewerActivity.setHostActivity(this);
        Intent displayPhotoAlbumIntent = new Intent(this, PhotoViewerActivity.class);
        displayPhotoAlbumIntent.putExtra("imagePath", photopath);
        startActivity(displayPhotoAlbumIntent);
    }


    /**
     * Static, so it holds no reference to the activity. Looper.prepare must run before the Handler
     * is built on this thread, and loop() then processes posted tasks one at a time until
     * onDestroy quits it.
     */
    private static class PersistMessageThread extends Thread {
        public Handler mPersistMessageThreadHandler;

        public PersistMessageThread() {

        }

        @Override
        public void run() {
            Looper.prepare();

            mPersistMessageThreadHandler = new Handler();

            Looper.loop();
        }
    }


    /**
     * Suspension needs no handling here.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * getCurrentFocus can return null when nothing has focus. The resulting exception is
     * swallowed, so the call then does nothing.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    /**
     * Same looper-thread pattern as PersistMessageThread. Its handler is created only once run()
     * starts, and its looper is quit in onDestroy.
     */
    private static class BackgroundChatSender extends Thread {

        public Handler mChatSenderHandler;

        public BackgroundChatSender() {
        }

        @Override
        public void run() {
            Looper.prepare();

            mChatSenderHandler = new Handler();

            Looper.loop();
        }
    }
}
