/*
 * Binds a cursor of chat message rows to a RecyclerView, giving each row one of ten kinds, or a
 * fallback, based on its type and direction columns. getItemViewType maps a row to a kind code,
 * onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolderCursor
 * reads every column of the current row and fills the holder. Binding also wires click listeners
 * for invoice taps, failed sends, image downloads and upload retries. Day separators come from
 * displayDateLabel, which compares a row's day string with the previous row's. Read and paid state
 * go to the two injected loaders, invoice taps go to MessagesCallback, and resend or delete
 * actions go to the job manager or, on a worker thread, to the content provider.
 */
package com.elvatec.chatfind.adapters.payments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.ImageViewHolder;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.aws.DownloadMediaTask;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Blur;
import com.elvatec.chatfind.helpers.CursorRecyclerAdapter;
import com.elvatec.chatfind.helpers.PictureHelper;
import com.elvatec.chatfind.helpers.ResizeImageTransformation;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.SendImageJob;
import com.elvatec.chatfind.jobs.SendMessageJob;
import com.elvatec.chatfind.loaders.payments.AsyncInvoicePaidLoader;
import com.elvatec.chatfind.loaders.payments.AsyncReadLoader;
import com.elvatec.chatfind.ui.views.CircleProgressBar;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps its own mCursor reference alongside the superclass's so getItemViewType can position it by
 * index. swapCursor updates both references, so they always point at one object.
 */
public class ChatFindMessagesAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Row kind codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolderCursor. The values only need to be distinct, because RecyclerView reuses
     * recycled holders only for rows with the same code, and each bind case casts the holder to
     * the class created for that code.
     */
    private static final int TYPE_NORMAL_INCOMING = 1;
    /**
     * Incoming invoice. It is drawn with the incoming invoice layout and is one of the two kinds
     * also checked against the paid loader.
     */
    private static final int TYPE_INVOICE_RECEIVED = 2;//payment status
    private static final int TYPE_NORMAL_OUTGOING = 3;
    /**
     * Outgoing invoice. It shares the outgoing invoice layout with the money sent and money
     * request kinds.
     */
    private static final int TYPE_INVOICE_SENT = 4;
    private static final int TYPE_INVOICE_MONEYSENT = 5;//payment status
    private static final int TYPE_INVOICE_YOUGOTPAID = 6;
    /**
     * Image rows. Both directions use ImageViewHolder, and the chatmessages_mediatransferstatus
     * column decides which of the button, progress frame and image are shown.
     */
    private static final int TYPE_IMAGE_INCOMING = 7;
    private static final int TYPE_IMAGE_OUTGOING = 8;
    private static final int TYPE_INVOICE_MONEYREQUEST = 9;//payment status
    /**
     * Incoming money request. Like TYPE_INVOICE_RECEIVED, it uses the incoming invoice layout and
     * is checked against the paid loader.
     */
    private static final int TYPE_INVOICE_MONEYREQUEST_INCOMING = 10;//payment status

    /**
     * Fallback code for a row whose type string matches none of the known ones, or when the cursor
     * can't be positioned. Such a row gets the outgoing text layout with a GenericViewHolder that
     * only shows the raw message.
     */
    private static final int TYPE_NONE = 565;

    protected boolean mDataValid;
    protected int mRowIDColumn;
    /**
     * Same cursor the superclass holds. getItemViewType moves it with moveToPosition, and
     * swapCursor keeps it in step with the superclass copy.
     */
    protected Cursor mCursor;

    /**
     * Receives the read-state details of every bound row. One instance is shared by all rows and
     * kinds.
     */
    private AsyncReadLoader mAsyncReadLoader;
    /**
     * Consulted only by incoming invoice and incoming money request rows, to check their payment
     * status.
     */
    private AsyncInvoicePaidLoader mAsyncInvoicePaidLoader;
    /**
     * Receives every tap on an invoice row's message container, with the action name and the
     * invoice details captured at bind time.
     */
    MessagesCallback messagescallback;

    /**
     * Day strings recorded by dateLabelShown. The list is created on first use and is only ever
     * added to.
     */
    private List<String> mshownDateStrings;
    /**
     * Used for string resources, time formatting, Picasso loads, dialogs and the content resolver
     * in the delete flows.
     */
    private Context mContext;

    /**
     * The cursor goes both to the superclass and to mCursor. The loaders and the callback are
     * stored, not started; binding uses them for each row.
     */
    public ChatFindMessagesAdapter(Context context, Cursor c, MessagesCallback messagescallback, AsyncReadLoader readLoader, AsyncInvoicePaidLoader paidLoader) {
        super(c);
        mContext = context;
        mCursor = c;
        mAsyncReadLoader = readLoader;
        mAsyncInvoicePaidLoader = paidLoader;
        this.messagescallback = messagescallback;
        // Stable ids are off, so RecyclerView tracks items by position rather than by row id when
        // the data changes.
        setHasStableIds(false);
    }

    /**
     * Inflates by kind. Incoming text and image rows, and the received, incoming request and
     * got-paid invoices, use the incoming layouts. Outgoing text and image rows, and the sent,
     * money sent and request invoices, use the outgoing ones. Inflating with attachToRoot false
     * applies the parent's layout params while RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (i) {
            case TYPE_NONE:
                // Fallback rows reuse the outgoing text layout but wrap it in a GenericViewHolder,
                // which the bind step uses only for its chatMessage text.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_normal_row_outgoing, viewGroup, false);
                viewHolder =  new GenericViewHolder(view);
                break;
            case TYPE_NORMAL_INCOMING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_normal_row_incoming, viewGroup, false);
                // Both text directions use NormalViewHolder; only the layout differs, so the two
                // codes keep their holders apart in the recycle pool.
                viewHolder =  new NormalViewHolder(view);
                break;
            case TYPE_INVOICE_RECEIVED://payment status
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_invoice_row_incoming, viewGroup, false);
                // Every invoice kind uses InvoiceViewHolder. Which fields each kind fills is
                // decided in onBindViewHolderCursor.
                viewHolder =  new InvoiceViewHolder(view);
                break;
            case TYPE_NORMAL_OUTGOING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_normal_row_outgoing, viewGroup, false);
                viewHolder =  new NormalViewHolder(view);
                break;
            case TYPE_INVOICE_MONEYSENT://payment status
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_invoice_row_outgoing, viewGroup, false);
                viewHolder =  new InvoiceViewHolder(view);
                break;
            case TYPE_INVOICE_SENT://payment status
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_invoice_row_outgoing, viewGroup, false);
                viewHolder =  new InvoiceViewHolder(view);
                break;
            case TYPE_INVOICE_MONEYREQUEST://payment status
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_invoice_row_outgoing, viewGroup, false);
                viewHolder =  new InvoiceViewHolder(view);
                break;
            case  TYPE_INVOICE_MONEYREQUEST_INCOMING://payment status
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_invoice_row_incoming, viewGroup, false);
                viewHolder =  new InvoiceViewHolder(view);
                break;
            case TYPE_INVOICE_YOUGOTPAID://payment status
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_invoice_row_incoming, viewGroup, false);
                viewHolder =  new InvoiceViewHolder(view);
                break;
            case TYPE_IMAGE_INCOMING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_image_row_incoming, viewGroup, false);
                // Incoming and outgoing images share ImageViewHolder. The incoming bind uses its
                // download button and the outgoing bind uses its retry button.
                viewHolder = new ImageViewHolder(view);
                break;
            case TYPE_IMAGE_OUTGOING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.message_image_row_outgoing, viewGroup, false);
                viewHolder = new ImageViewHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Moves mCursor to the position and tests the type column, ignoring case, against the six
     * invoice names first, then chat or email, then image. For the last two, the direction column
     * decides, and any direction other than incoming counts as outgoing. For example, type Email
     * with direction outgoing gives TYPE_NORMAL_OUTGOING (3), and type image with INCOMING gives
     * TYPE_IMAGE_INCOMING (7). A null cursor, an out-of-range position or an unknown type yields
     * TYPE_NONE.
     */
    @Override
    public int getItemViewType(int position) {

        // moveToPosition returns false for an out-of-range position, so such calls fall through to
        // TYPE_NONE instead of reading a column.
        if(mCursor != null && mCursor.moveToPosition(position)) {
            // getColumnIndexOrThrow throws if the projection lacks a column, so the query behind
            // the cursor must select both chatmessages_type and chatmessages_direction.
            final String type = mCursor.getString(mCursor.getColumnIndexOrThrow("chatmessages_type"));
            final String message_direction = mCursor.getString(mCursor.getColumnIndexOrThrow("chatmessages_direction"));

            if(type.equalsIgnoreCase("invoicereceived")) {
                return TYPE_INVOICE_RECEIVED;
            } else if(type.equalsIgnoreCase("invoicemoneysent")) {
                return TYPE_INVOICE_MONEYSENT;
            } else if(type.equalsIgnoreCase("invoicesent")) {
                return TYPE_INVOICE_SENT;
            } else if(type.equalsIgnoreCase("invoicemoneyrequest")) {
                return TYPE_INVOICE_MONEYREQUEST;
            } else if(type.equalsIgnoreCase("invoicemoneyrequestincoming")) {
                return TYPE_INVOICE_MONEYREQUEST_INCOMING;
            } else if(type.equalsIgnoreCase("invoiceyougotpaid")) {
                return TYPE_INVOICE_YOUGOTPAID;
            } else if (type.equalsIgnoreCase("chat") || type.equalsIgnoreCase("email")) {
                if(message_direction.equalsIgnoreCase("incoming")) {
                    return TYPE_NORMAL_INCOMING;
                } else {
                    return TYPE_NORMAL_OUTGOING;
                }
            } else if(type.equalsIgnoreCase("image")) {
                if(message_direction.equalsIgnoreCase("incoming")) {
                    return TYPE_IMAGE_INCOMING;
                } else {
                    return TYPE_IMAGE_OUTGOING;
                }
            }
        }

        return TYPE_NONE;
    }


    /**
     * mCursor is replaced before the superclass swap so that getItemViewType reads the new data.
     * The superclass's return value is passed through unchanged.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        return super.swapCursor(newCursor);
    }

    /**
     * Called with the cursor already on the row being bound. Every column is read up front into
     * finals because displayDateLabel later moves the cursor back a row, and the click listeners
     * run long after binding, when the cursor may sit anywhere. One switch case per row kind then
     * fills the holder, setting or hiding the day separator, message text, time, status icons and
     * the listeners for that kind.
     */
    @Override
    public void onBindViewHolderCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {

        // Captured before displayDateLabel moves the cursor. The delete options later pass it to
        // readPreviousRow to find the row above this one.
        final int rowposition = cursor.getPosition();
        // Recomputed from the row rather than taken from the holder. The cast in each case matches
        // the holder onCreateViewHolder made for the same code as long as mCursor and this cursor
        // are one object, which swapCursor keeps true.
        final int type = getItemViewType(cursor.getPosition());
        // The _id column, used as the tag for time views and as the id handed to the read and paid
        // loaders.
        final String chatmessages_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        final String chatmessages_msg = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_msg"));
        final String chatmessages_deliverystatus = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_deliverystatus"));
        final String chatmessages_read = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_read"));
        final String chatmessages_readdate = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_readdate"));
        final String chatmessages_recipreadstatus = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_recipreadstatus"));
        final String chatmessages_recipdeliverystatus = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_recipdeliverystatus"));
        // Third-party message id. It keys the resend jobs, the upload and download calls, the
        // conversation lookup and the delete.
        final String chatmessages_thirdpartyid = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_thirdpartyid"));
        // Epoch milliseconds stored as text. Each use parses it with Long.parseLong, and most uses
        // catch the parse failure.
        final String chatmessages_datemilli = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_datemilli"));
        final String chatmessages_username = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_username"));
        final String chatmessages_chatfindusername = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_chatfindusername"));
        // Read from the invoice details columns. It may be null, and every invoice case handles
        // null the same as an unpaid status.
        final String invoicedetails_paymentstatus = cursor.getString(cursor.getColumnIndexOrThrow("invoicedetails_paymentstatus"));
        final String message_direction = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_direction"));
        final String invoiceid = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_invoiceid"));
        final String paymentlink = cursor.getString(cursor.getColumnIndexOrThrow("invoicedetails_invoiceurl"));
        final String chatmessages_type = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_type"));
        // Read as an int and switched on directly in the two image cases.
        final int mediatransferstatus = cursor.getInt(cursor.getColumnIndexOrThrow("chatmessages_mediatransferstatus"));
        final String thumbnailurl = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_mediathumbnailremoteurl"));
        final String imageurl = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_mediaremoteurl"));
        final String image_path = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_medialocalurl"));
        final String chatmessages_media_size = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_mediasize"));

        switch (type) {
            case TYPE_NONE:
                ((GenericViewHolder) viewHolder).chatMessage.setText(chatmessages_msg);
                break;
            case TYPE_INVOICE_RECEIVED://payment status
                // Invoice rows keep the invoice as JSON in the message column. Gson turns it into
                // a PaymentsInvoice that supplies the amount, the creation time and the data
                // passed to the tap callback.
                final PaymentsInvoice userinvoicereceived = new GsonBuilder().create().fromJson(chatmessages_msg, PaymentsInvoice.class);
                InvoiceViewHolder invoiceViewHolder = (InvoiceViewHolder) viewHolder;
                final TextView invoice_received_message = invoiceViewHolder.invoiceMessage;

                TextView invoice_receveived_datelabel = invoiceViewHolder.dateLabel;
                LinearLayout invoice_received_datecontainer = invoiceViewHolder.dateLabelContainer;
                // For invoices, the separator text comes from the invoice's own creation
                // timestamp, while displayDateLabel decides whether to show it by comparing the
                // rows' chatmessages_datemilli values.
                if (displayDateLabel(cursor)) {
                    long invoicecreation = userinvoicereceived.getCreatetimestamp();
                    Calendar invoicecalendar = Calendar.getInstance();
                    int invoicetz = TimeZone.getDefault().getOffset(invoicecalendar.getTimeInMillis());
                    invoicecalendar.add(Calendar.MILLISECOND, invoicetz);

                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());//for date
                    // java.util.Date is named in full here because the imported Date is
                    // java.sql.Date. The label text comes from Utils.getStringFromDateFormatted.
                    String dateforlabel = Utils.getStringFromDateFormatted(new java.util.Date(invoicecreation));

                    invoice_receveived_datelabel.setText(dateforlabel);
                    invoice_received_datecontainer.setVisibility(View.VISIBLE);
                } else {
                    invoice_received_datecontainer.setVisibility(View.GONE);
                }

                String invoicemessage;
                try {
                    // The text is a resource string, a newline, and then the amount:
                    // getAmountinusd is parsed with Double.valueOf and formatted by inCurrency
                    // with US. A parse or format failure is caught and leaves the message view's
                    // current text.
                    invoicemessage = mContext.getString(R.string.payments_invoicereceived).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicereceived.getAmountinusd()), "US"));
                    invoice_received_message.setText(invoicemessage);
                } catch (Exception e) {
                }

                ImageView invoice_received_paid_imageview = invoiceViewHolder.invoiceImg;
                // A null status and any status other than paid (ignoring case) both show the pay
                // icon, so only an explicit paid status shows the paid icon.
                if (invoicedetails_paymentstatus != null) {
                    if (invoicedetails_paymentstatus.equalsIgnoreCase("paid")) {
                        invoice_received_paid_imageview.setImageResource(R.drawable.ic_paid);
                    } else {
                        invoice_received_paid_imageview.setImageResource(R.drawable.ic_pay);
                    }
                } else {
                    invoice_received_paid_imageview.setImageResource(R.drawable.ic_pay);
                }

                // Tapping the bubble sends the action buttonpayinvoice with the invoice id,
                // status, direction, payment link and parsed invoice to MessagesCallback. All of
                // these are finals captured at bind time, so a later cursor change doesn't alter
                // what a tap reports.
                invoiceViewHolder.messageContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        messagescallback.messageactions(v, "buttonpayinvoice", invoiceid, invoicedetails_paymentstatus, message_direction, paymentlink, userinvoicereceived);
                    }

                });

                final TextView invoice_received_dateTextView = invoiceViewHolder.chatMessageTimestamp;
                try {
                    // The time comes from the invoice creation timestamp and is formatted by
                    // DateUtils with FORMAT_SHOW_TIME, which follows the device's 12 or 24 hour
                    // setting. Any exception is swallowed and leaves the view's text as it was.
                    long invoicetimecreation = userinvoicereceived.getCreatetimestamp();
                    Calendar invoicetimecalendar = Calendar.getInstance();
                    int invoicetimetz = TimeZone.getDefault().getOffset(invoicetimecalendar.getTimeInMillis());
                    invoicetimecalendar.add(Calendar.MILLISECOND, invoicetimetz);

                    SimpleDateFormat mySimpleDateFormattime = new SimpleDateFormat("HH:mm", Locale.getDefault());//for time
                    java.util.Date invoicedatetime = new java.util.Date(invoicetimecreation);
                    invoice_received_dateTextView.setText(DateUtils.formatDateTime(mContext, invoicedatetime.getTime(), DateUtils.FORMAT_SHOW_TIME));

                } catch (Exception e) {
                }

                // Tagging the time view with the row id lets a loader callback compare its token
                // with whichever row the recycled view shows when the callback arrives.
                invoice_received_dateTextView.setTag(chatmessages_id);
                // Hands the row id, read flag, third-party id and username to the read loader,
                // along with a callback that checks its token against the tag set just above.
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(invoice_received_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }

                // Only the incoming invoice kinds also go to the paid loader, with the row id, the
                // current payment status and the invoice id.
                if (TextUtils.isEmpty(mAsyncInvoicePaidLoader.checkforPaidInvoiceMessage(chatmessages_id, invoicedetails_paymentstatus, invoiceid, new AsyncInvoicePaidLoader.PaymentStatusCallback() {
                    @Override
                    public void paidLoaded(String token) {
                        if (token.equals(invoice_received_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }
                break;
            case TYPE_NORMAL_INCOMING:
                // Incoming text rows have no status icons or failed marker; they set only the
                // separator, message, time and read hand-off.
                NormalViewHolder normalViewHolder = (NormalViewHolder) viewHolder;
                final TextView datelabel = normalViewHolder.dateLabel;
                LinearLayout datecontainer = normalViewHolder.dateLabelContainer;
                // The try hides the separator when chatmessages_datemilli doesn't parse as a long,
                // so a recycled view doesn't keep an earlier row's label.
                if (displayDateLabel(cursor)) {
                    try {
                        // Date here is java.sql.Date from the imports, built from epoch
                        // milliseconds, and Utils.getStringFromDateFormatted turns it into the day
                        // text.
                        datelabel.setText(Utils.getStringFromDateFormatted(new Date(Long.parseLong(chatmessages_datemilli))));
                        datecontainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        datecontainer.setVisibility(View.GONE);
                    }
                } else {
                    datecontainer.setVisibility(View.GONE);
                }
                normalViewHolder.chatMessage.setText(chatmessages_msg);
                TextView norm_in_dateTextView = normalViewHolder.chatMessageTimestamp;
                try {
                    // A parse failure leaves the time view's text as it was.
                    norm_in_dateTextView.setText(DateUtils.formatDateTime(mContext, Long.parseLong(chatmessages_datemilli), DateUtils.FORMAT_SHOW_TIME));
                } catch (Exception e) {
                }
                norm_in_dateTextView.setTag(chatmessages_id);
                // Incoming text rows pass their read details to the same loader as every other
                // kind, keyed by the tag set just above.
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(norm_in_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }
                break;
            case TYPE_NORMAL_OUTGOING:


                // Outgoing text rows also wire the failed-send dialog and the three layers of
                // status icons.
                NormalViewHolder normal_out = (NormalViewHolder) viewHolder;

                final TextView norm_out_datelabel = normal_out.dateLabel;
                LinearLayout norm_out_datecontainer = normal_out.dateLabelContainer;
                if (displayDateLabel(cursor)) {
                    try {
                        norm_out_datelabel.setText(Utils.getStringFromDateFormatted(new Date(Long.parseLong(chatmessages_datemilli))));
                        norm_out_datecontainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        norm_out_datecontainer.setVisibility(View.GONE);
                    }
                } else {
                    norm_out_datecontainer.setVisibility(View.GONE);
                }

                final TextView emailsent = normal_out.emailSent;
                // Hidden first so a recycled view doesn't keep the marker. It is shown again only
                // when the recipient delivery or read status is delivered and the type is email.
                emailsent.setVisibility(View.GONE);

                String chatmessage = chatmessages_msg;
                normal_out.chatMessage.setText(chatmessage);

                TextView chatMessageTimestamp = normal_out.chatMessageTimestamp;
                try {
                    chatMessageTimestamp.setText(DateUtils.formatDateTime(mContext, Long.parseLong(chatmessages_datemilli), DateUtils.FORMAT_SHOW_TIME));
                } catch (Exception e) {
                }

                ImageView status_imageview = normal_out.chatMessageStatus;
                ImageView failed_imageview = normal_out.chatMessageSendFailed;
                // Copies captured by the failed-send listener, which runs after the bind has
                // returned and may outlive this row's place in the cursor.
                final String thirdpartyid_final = chatmessages_thirdpartyid;
                final String datemilli_final = chatmessages_datemilli;
                final String localusername_final = chatmessages_username;
                final String chatfindusername_final = chatmessages_chatfindusername;
                final String body_final = chatmessages_msg;

                // Offers resend and delete for a failed text message. Position 0 of failed_options
                // is resend and position 1 is delete, matching the order in which the array is
                // built.
                View.OnClickListener failedImageViewClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Resources res = ChatFindApplication.getApplicationResources();
                        String[] failed_options = {res.getString(R.string.resend_message), res.getString(R.string.delete_message)};
                        // The dialog is built on mContext, so the adapter's context must be able
                        // to host a dialog.
                        new MaterialDialog.Builder(mContext)
                                .title(R.string.message_send_failed)
                                .negativeText(R.string.message_failed_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .items(failed_options)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        // Resend queues a SendMessageJob rebuilt from the captured
                                        // row, passing the timestamp in seconds as a string. For
                                        // example, if SECOND_IN_MILLIS is 1000, a datemilli of
                                        // 5999 gives 5 by integer division.
                                        if (position == 0) {
                                            SendMessageJob sendMessageJob = null;
                                            sendMessageJob = new SendMessageJob(thirdpartyid_final, chatfindusername_final, localusername_final, body_final, String.valueOf((Long.parseLong(datemilli_final) / Utils.SECOND_IN_MILLIS)), localusername_final);
                                            JobManager jobManager = ChatFindApplication.getJobManager().get();
                                            // addJobInBackground queues the job without blocking
                                            // the dialog callback on the main thread.
                                            jobManager.addJobInBackground(sendMessageJob);
                                        } else if (position == 1) {
                                            // The previous row is read here on the main thread,
                                            // before the worker starts, so the worker never
                                            // touches the adapter's cursor. It comes back null
                                            // when this is the first row.
                                            final String[] previousrow = readPreviousRow(cursor, rowposition);
                                            // Provider queries, updates and deletes run on a plain
                                            // thread to keep database work off the main thread.
                                            // Nothing reports back to the adapter when the thread
                                            // finishes.
                                            Thread checkupdatereadthread = new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ContentResolver mContentResolver = mContext.getContentResolver();
                                                    Uri mConver = ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI;
                                                    String mWhere = "chatconversations_message_id= ?";
                                                    // Looks up conversations whose preview points at
                                                    // this message's third-party id.
                                                    Cursor mConversationsCursor = mContentResolver.query(mConver,
                                                            null,
                                                            mWhere,
                                                            new String[]{thirdpartyid_final},
                                                            null);
                                                    if (null != mConversationsCursor) {
                                                        if (mConversationsCursor.moveToFirst()) {
                                                            int mConversationsCount = mConversationsCursor.getCount();
                                                            // Only an exact single match is used. Zero or
                                                            // several matches skip the preview update, but the
                                                            // message is still deleted below.
                                                            if (mConversationsCount == 1) {
                                                                //there is the conversation
                                                                String conversation_datemilli = mConversationsCursor.getString(mConversationsCursor.getColumnIndexOrThrow("chatconversations_timestamp"));
                                                                String converation_chatmessages_id = mConversationsCursor.getString(mConversationsCursor.getColumnIndexOrThrow("chatconversations_message_id"));
                                                                // The preview is replaced only if it still shows
                                                                // this very message, checked by both timestamp and
                                                                // id. For example, a preview with timestamp 5000 and
                                                                // id x matches a deletion of the row with datemilli
                                                                // 5000 and third-party id x, so the preview moves to
                                                                // the previous row's values.
                                                                if ((Long.parseLong(conversation_datemilli) == Long.parseLong(datemilli_final)) && converation_chatmessages_id.equals(thirdpartyid_final)) {
                                                                    //this is the same message, update
                                                                    ContentValues updatevalues = new ContentValues();
                                                                    // Uses the previous row, read from the bound cursor
                                                                    // before this thread started, as the new
                                                                    // preview. If there is none, the preview is cleared
                                                                    // and its status columns are set to -1.
                                                                    if (previousrow != null) {
                                                                        String previousdatemilli = previousrow[0];
                                                                        String previousmessage = previousrow[1];
                                                                        String previousthirdpartyid = previousrow[2];

                                                                        updatevalues.put("chatconversations_timestamp", previousdatemilli);
                                                                        updatevalues.put("chatconversations_message", previousmessage);
                                                                        updatevalues.put("chatconversations_message_id", previousthirdpartyid);
                                                                    } else {
                                                                        updatevalues.put("chatconversations_message", "");
                                                                        updatevalues.put("chatconversations_message_id", "");
                                                                        updatevalues.put("chatconversations_message_sent", -1);
                                                                        updatevalues.put("chatconversations_message_delivered", -1);
                                                                        updatevalues.put("chatconversations_message_read", -1);
                                                                    }
                                                                    // The update targets the conversation by the local
                                                                    // username, not by the message id used in the lookup
                                                                    // above.
                                                                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, updatevalues,
                                                                            "chatconversations_username= ?", new String[]{localusername_final});
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Closed before the delete, whether or not a match
                                                    // was found, so the query cursor is released on
                                                    // every path that reaches this point.
                                                    if (null != mConversationsCursor) {
                                                        mConversationsCursor.close();
                                                    }

                                                    // Removes every message row with this third-party
                                                    // id, whether or not a conversation preview was
                                                    // updated.
                                                    mContext.getContentResolver().delete(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, "chatmessages_thirdpartyid=?",
                                                            new String[]{thirdpartyid_final});
                                                }
                                            });
                                            checkupdatereadthread.start();
                                        }
                                    }
                                })
                                .show();
                    }
                };
                // Attached on every bind. The marker is visible only for failed messages, so the
                // dialog can be opened only from those.
                failed_imageview.setOnClickListener(failedImageViewClickListener);


                // Status icon priority: later checks overwrite earlier ones, so recipient read
                // beats recipient delivery, which beats the message's own delivery state. The
                // delivered branch also hides the failed marker that the failed branch reveals.
                if (chatmessages_deliverystatus.equalsIgnoreCase("delivered")) {
                    failed_imageview.setVisibility(View.GONE);
                    status_imageview.setImageResource(R.drawable.ic_message_status_sent);
                } else if (chatmessages_deliverystatus.equalsIgnoreCase("failed")) {
                    status_imageview.setImageResource(R.drawable.ic_message_status_pending);
                    failed_imageview.setVisibility(View.VISIBLE);
                } else if (chatmessages_deliverystatus.equalsIgnoreCase("pending")) {
                    failed_imageview.setVisibility(View.GONE);
                    status_imageview.setImageResource(R.drawable.ic_message_status_pending);
                }

                // Recipient delivery switches to the delivered icon and decides the email-sent
                // marker from the type column; an empty type hides it.
                if (chatmessages_recipdeliverystatus.equalsIgnoreCase("delivered")) {
                    status_imageview.setImageResource(R.drawable.ic_message_status_delivered);
                    if (TextUtils.isEmpty(chatmessages_type)) {
                        emailsent.setVisibility(View.GONE);
                    } else {
                        try {
                            if (chatmessages_type.equalsIgnoreCase("email")) {
                                emailsent.setText(R.string.email_sent);
                                emailsent.setVisibility(View.VISIBLE);
                            } else {
                                emailsent.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emailsent.setVisibility(View.GONE);
                        }
                    }
                }
                // Example of the priority: delivery delivered, recipient delivery delivered and
                // recipient read delivered end on ic_tick_delivered. With recipient read pending,
                // the icon stays on ic_message_status_delivered.
                if (chatmessages_recipreadstatus.equalsIgnoreCase("delivered")) {
                    status_imageview.setImageResource(R.drawable.ic_tick_delivered);
                    if (TextUtils.isEmpty(chatmessages_type)) {
                        emailsent.setVisibility(View.GONE);
                    } else {
                        try {
                            if (chatmessages_type.equalsIgnoreCase("email")) {
                                emailsent.setText(R.string.email_sent);
                                emailsent.setVisibility(View.VISIBLE);
                            } else {
                                emailsent.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emailsent.setVisibility(View.GONE);
                        }
                    }
                }

                // Same view as chatMessageTimestamp. The final alias lets the anonymous callback
                // refer to it.
                final TextView norm_out_dateTextView = chatMessageTimestamp;
                norm_out_dateTextView.setTag(chatmessages_id);
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(norm_out_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }


                break;
            case TYPE_IMAGE_INCOMING:
                // Incoming images use the shared ImageViewHolder with its download button,
                // progress frame and CircleProgressBar.
                ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;

                final TextView image_in_datelabel = imageViewHolder.dateLabel;
                LinearLayout image_in_datecontainer = imageViewHolder.dateLabelContainer;
                if (displayDateLabel(cursor)) {
                    try {
                        image_in_datelabel.setText(Utils.getStringFromDateFormatted(new Date(Long.parseLong(chatmessages_datemilli))));
                        image_in_datecontainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        image_in_datecontainer.setVisibility(View.GONE);
                    }
                } else {
                    image_in_datecontainer.setVisibility(View.GONE);
                }

                // Passed to the download task only through a WeakReference.
                final CircleProgressBar image_in_circleProgressBar = imageViewHolder.circleProgressBar;
                ImageView image_in_messageImage = imageViewHolder.chatMessageImage;

                final ImageButton image_in_buttonUploadDownload = imageViewHolder.buttonImageDownload;
                final FrameLayout image_in_frameLayout = imageViewHolder.frameLayout;
                final String thumbnailurlinfinal = thumbnailurl;
                final String imageurlinfinal = imageurl;
                final String local_image_path = image_path;
                final String thirdpartyidfinal = chatmessages_thirdpartyid;
                final String usernamefinal = chatmessages_username;
                // A one-element array used as a mutable holder that both listeners below capture,
                // so the cancel tap can reach the task that this binding's download tap created.
                final DownloadMediaTask[] rowDownloadTask = new DownloadMediaTask[1];

                // Tapping the progress frame cancels this binding's download, if one was started,
                // and brings back the download button so the download can be started again.
                image_in_frameLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancels only the download started from this row's button.
                        if (rowDownloadTask[0] != null) {
                            rowDownloadTask[0].cancel(true);
                        }
                        image_in_frameLayout.setVisibility(View.GONE);
                        image_in_buttonUploadDownload.setVisibility(View.VISIBLE);
                    }
                });

                // Swaps the button for the progress frame and starts a DownloadMediaTask for the
                // full remote image. The task gets the progress bar through a WeakReference, so it
                // doesn't hold the view strongly.
                View.OnClickListener downloadimageonclick = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        image_in_buttonUploadDownload.setVisibility(View.GONE);
                        image_in_frameLayout.setVisibility(View.VISIBLE);
                        // Also stored in the shared downloadMediaTask field, which any download
                        // tap in any row overwrites.
                        downloadMediaTask = new DownloadMediaTask(imageurlinfinal, thirdpartyidfinal, usernamefinal, new WeakReference<>(image_in_circleProgressBar));
                        rowDownloadTask[0] = downloadMediaTask;
                        downloadMediaTask.execute();
                    }
                };
                image_in_buttonUploadDownload.setOnClickListener(downloadimageonclick);

                // media transfer status
                switch (mediatransferstatus) {
                    case -1:
                        image_in_frameLayout.setVisibility(View.GONE);
                        image_in_buttonUploadDownload.setVisibility(View.GONE);
                        // Loads the remote thumbnail through blurTransformation, resized to 250 on
                        // both sides after conversion by Utils.dp.
                        Picasso.with(mContext)
                                .load(thumbnailurlinfinal)
                                .transform(blurTransformation)
                                .resize(Utils.dp(250), Utils.dp(250))
                                .into(image_in_messageImage);
                        break;
                    case 0:
                        Picasso.with(mContext)
                                .load(thumbnailurlinfinal)
                                .transform(blurTransformation)
                                .resize(Utils.dp(250), Utils.dp(250))
                                .into(image_in_messageImage);
                        image_in_frameLayout.setVisibility(View.GONE);
                        image_in_buttonUploadDownload.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        image_in_buttonUploadDownload.setVisibility(View.GONE);
                        image_in_frameLayout.setVisibility(View.GONE);

                        // Loads the local file scaled by ResizeImageTransformation(250). If that
                        // fails, onError falls back to the blurred remote thumbnail at the same
                        // size as cases -1 and 0.
                        Picasso.with(mContext)
                                .load(new File(local_image_path))
                                .transform(new ResizeImageTransformation(250))
                                .into(image_in_messageImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        //picasso cant load the image
                                        Picasso.with(mContext)
                                                .load(thumbnailurlinfinal)
                                                        .transform(blurTransformation)
                                                .resize(Utils.dp(250), Utils.dp(250))
                                                .into(image_in_messageImage);
                                    }
                                });


                        break;
                    // Status 2 hides the button and shows the progress frame without loading any
                    // image into the view.
                    case 2:
                        image_in_buttonUploadDownload.setVisibility(View.GONE);
                        image_in_frameLayout.setVisibility(View.VISIBLE);
                        break;
                }


                // The time text comes from the row's own datemilli, not from media metadata. A
                // parse failure leaves the text as it was.
                TextView image_in_dateTextView = imageViewHolder.chatMessageTimestamp;
                try {
                    image_in_dateTextView.setText(DateUtils.formatDateTime(mContext, Long.parseLong(chatmessages_datemilli), DateUtils.FORMAT_SHOW_TIME));
                } catch (Exception e) {
                }
                image_in_dateTextView.setTag(chatmessages_id);
                // Image rows report read state the same way as text rows, using the tag set just
                // above.
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(image_in_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }

                break;

            case TYPE_IMAGE_OUTGOING:
                // Outgoing images use the retry button instead of the download button, and the
                // white status icons.
                ImageViewHolder imageViewHolderOut = (ImageViewHolder) viewHolder;

                final TextView image_out_datelabel = imageViewHolderOut.dateLabel;
                LinearLayout image_out_datecontainer = imageViewHolderOut.dateLabelContainer;
                if (displayDateLabel(cursor)) {
                    try {
                        image_out_datelabel.setText(Utils.getStringFromDateFormatted(new Date(Long.parseLong(chatmessages_datemilli))));
                        image_out_datecontainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        image_out_datecontainer.setVisibility(View.GONE);
                    }
                } else {
                    image_out_datecontainer.setVisibility(View.GONE);
                }

                ImageView image_out_messageImage = imageViewHolderOut.chatMessageImage;

                final Button image_out_buttonUploadRetry = imageViewHolderOut.buttonRetry;
                final FrameLayout image_out_frameLayout = imageViewHolderOut.frameLayout;
                // Setting even an empty listener makes the frame clickable, so taps on it stop
                // there instead of reaching the views below.
                image_out_frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Copies captured by the retry and failed-send listeners. The third-party id is
                // copied under two names, and both hold chatmessages_thirdpartyid.
                final String thirdpartyidforupload = chatmessages_thirdpartyid;
                final String thirdpartyid_out_final = chatmessages_thirdpartyid;
                final String datemilli_out_final = chatmessages_datemilli;
                final String localusername_out_final = chatmessages_username;
                final String chatfindusername_out_final = chatmessages_chatfindusername;
                final String body_out_final = chatmessages_msg;


                // The local file path is both the upload source and the image shown for every
                // status this case handles.
                final String local_image_url = image_path;
                final String thumbnail_url = thumbnailurl;

                // Retry hides itself, shows the progress frame and restarts the upload of the
                // local file to the chat images bucket under the message's third-party id.
                View.OnClickListener uploadclicklistener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        image_out_buttonUploadRetry.setVisibility(View.GONE);
                        image_out_frameLayout.setVisibility(View.VISIBLE);
                        //now start the upload again
                        PictureHelper.uploadImageMessageToAmazon(AmazonAWSHelper.AMAZON_BUCKET_CHAT_IMAGES, local_image_url, thirdpartyidforupload);
                    }
                };
                image_out_buttonUploadRetry.setOnClickListener(uploadclicklistener);

                // media transfer status
                switch (mediatransferstatus) {
                    case -1:
                        image_out_frameLayout.setVisibility(View.GONE);
                        image_out_buttonUploadRetry.setVisibility(View.VISIBLE);

                        //got to get the image we are going to upload
                        Picasso.with(mContext)
                                .load(new File(local_image_url))
                                .transform(new ResizeImageTransformation(250))
                                .into(image_out_messageImage);

                        break;
                    case 0:
                        //got to get the image we are going to upload
                        Picasso.with(mContext)
                                .load(new File(local_image_url))
                                .transform(new ResizeImageTransformation(250))
                                .into(image_out_messageImage);
                        image_out_buttonUploadRetry.setVisibility(View.GONE);
                        image_out_frameLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        image_out_frameLayout.setVisibility(View.GONE);
                        image_out_buttonUploadRetry.setVisibility(View.GONE);
                        // If the local file can't be loaded, onError falls back to the blurred
                        // remote thumbnail, without the dp resize that the incoming case applies.
                        Picasso.with(mContext)
                                .load(new File(local_image_url))
                                .transform(new ResizeImageTransformation(250))
                                .into(image_out_messageImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        //picasso cant load the image
                                        Picasso.with(mContext)
                                                .load(thumbnail_url)
                                                .transform(blurTransformation)
                                                .into(image_out_messageImage);
                                    }
                                });

                        break;
                }


                final TextView image_out_dateTextView = imageViewHolderOut.chatMessageTimestamp;
                try {
                    image_out_dateTextView.setText(DateUtils.formatDateTime(mContext, Long.parseLong(chatmessages_datemilli), DateUtils.FORMAT_SHOW_TIME));
                } catch (Exception e) {
                }
                // Tagged with the row id for the same token check the other kinds use.
                image_out_dateTextView.setTag(chatmessages_id);
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(image_out_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }


                // Outgoing images get the same resend or delete dialog as text rows, but resend
                // builds an image job instead.
                final ImageView img_chatMessageSendFailed = imageViewHolderOut.chatMessageSendFailed;
                img_chatMessageSendFailed.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Resources res = ChatFindApplication.getApplicationResources();
                        String[] failed_options = {res.getString(R.string.resend_message), res.getString(R.string.delete_message)};
                        new MaterialDialog.Builder(mContext)
                                .title(R.string.message_send_failed)
                                .negativeText(R.string.message_failed_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .items(failed_options)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        if (position == 0) {
                                            SendImageJob sendImageJob = null;
                                            // SendImageJob takes the same arguments as the text
                                            // resend, with the time in whole seconds, plus an
                                            // empty string as the last argument.
                                            sendImageJob = new SendImageJob(thirdpartyid_out_final, chatfindusername_out_final, localusername_out_final, body_out_final, String.valueOf((Long.parseLong(datemilli_out_final) / Utils.SECOND_IN_MILLIS)), localusername_out_final, "");
                                            JobManager jobManager = ChatFindApplication.getJobManager().get();
                                            jobManager.addJobInBackground(sendImageJob);
                                        } else if (position == 1) {
                                            // Read on the main thread before the worker starts. It
                                            // is null when this image is the first row.
                                            final String[] previousrow = readPreviousRow(cursor, rowposition);
                                            // Same preview repair as in the text case: a single
                                            // matching conversation whose preview still shows this
                                            // message gets the previous row's timestamp, text and
                                            // id. If there is no previous row, it gets cleared
                                            // values with -1 status flags. Then every row with
                                            // this third-party id is deleted.
                                            Thread checkupdatereadthread2 = new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ContentResolver mContentResolver2 = mContext.getContentResolver();
                                                    Uri mConver2 = ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI;
                                                    String mWhere2 = "chatconversations_message_id= ?";
                                                    Cursor mConversationsCursor2 = mContentResolver2.query(mConver2,
                                                            null,
                                                            mWhere2,
                                                            new String[]{thirdpartyid_out_final},
                                                            null);
                                                    if (null != mConversationsCursor2) {
                                                        if (mConversationsCursor2.moveToFirst()) {
                                                            int mConversationsCount2 = mConversationsCursor2.getCount();
                                                            if (mConversationsCount2 == 1) {
                                                                //there is the conversation
                                                                String conversation_datemilli2 = mConversationsCursor2.getString(mConversationsCursor2.getColumnIndexOrThrow("chatconversations_timestamp"));
                                                                String converation_chatmessages_id2 = mConversationsCursor2.getString(mConversationsCursor2.getColumnIndexOrThrow("chatconversations_message_id"));
                                                                if ((Long.parseLong(conversation_datemilli2) == Long.parseLong(datemilli_out_final)) && converation_chatmessages_id2.equals(thirdpartyid_out_final)) {
                                                                    //this is the same message, update
                                                                    ContentValues updatevalues2 = new ContentValues();
                                                                    if (previousrow != null) {
                                                                        String previousdatemilli = previousrow[0];
                                                                        String previousmessage = previousrow[1];
                                                                        String previousthirdpartyid = previousrow[2];

                                                                        updatevalues2.put("chatconversations_timestamp", previousdatemilli);
                                                                        updatevalues2.put("chatconversations_message", previousmessage);
                                                                        updatevalues2.put("chatconversations_message_id", previousthirdpartyid);
                                                                    } else {
                                                                        updatevalues2.put("chatconversations_message", "");
                                                                        updatevalues2.put("chatconversations_message_id", "");
                                                                        updatevalues2.put("chatconversations_message_sent", -1);
                                                                        updatevalues2.put("chatconversations_message_delivered", -1);
                                                                        updatevalues2.put("chatconversations_message_read", -1);
                                                                    }
                                                                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, updatevalues2,
                                                                            "chatconversations_username= ?", new String[]{localusername_out_final});
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (null != mConversationsCursor2) {
                                                        mConversationsCursor2.close();
                                                    }

                                                    mContext.getContentResolver().delete(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, "chatmessages_thirdpartyid=?",
                                                            new String[]{thirdpartyid_out_final});
                                                }
                                            });
                                            checkupdatereadthread2.start();
                                        }
                                    }
                                })
                                .show();
                    }
                });
                // Outgoing images use white sent, pending and delivered icons, except for the read
                // state, which uses ic_tick_delivered like the other kinds.
                ImageView out_status_imageview = imageViewHolderOut.chatMessageStatus;
                // Same priority as text rows: own delivery first, then recipient delivery, then
                // recipient read, each later match overwriting the icon.
                if (chatmessages_deliverystatus.equalsIgnoreCase("delivered")) {
                    img_chatMessageSendFailed.setVisibility(View.GONE);
                    out_status_imageview.setImageResource(R.drawable.ic_message_status_sent_white);
                } else if (chatmessages_deliverystatus.equalsIgnoreCase("failed")) {
                    out_status_imageview.setImageResource(R.drawable.ic_message_status_pending_white);
                    img_chatMessageSendFailed.setVisibility(View.VISIBLE);
                } else if (chatmessages_deliverystatus.equalsIgnoreCase("pending")) {
                    img_chatMessageSendFailed.setVisibility(View.GONE);
                    out_status_imageview.setImageResource(R.drawable.ic_message_status_pending_white);
                }

                if (chatmessages_recipdeliverystatus.equalsIgnoreCase("delivered")) {
                    out_status_imageview.setImageResource(R.drawable.ic_message_status_delivered_white);
                }
                if (chatmessages_recipreadstatus.equalsIgnoreCase("delivered")) {
                    out_status_imageview.setImageResource(R.drawable.ic_tick_delivered);
                }
                break;

            case TYPE_INVOICE_SENT://payment type
                // The sent invoice is parsed from the message JSON like every other invoice kind.
                final PaymentsInvoice userinvoicesent = new GsonBuilder().create().fromJson(chatmessages_msg, PaymentsInvoice.class);
                InvoiceViewHolder invoiceViewHolderSent = (InvoiceViewHolder) viewHolder;

                final TextView invoice_out_message = invoiceViewHolderSent.invoiceMessage;

                TextView invoice_out_datelabel = invoiceViewHolderSent.dateLabel;
                LinearLayout invoice_out_datecontainer = invoiceViewHolderSent.dateLabelContainer;
                // The separator again takes its text from the invoice's creation timestamp, while
                // the decision to show it is based on row datemilli values.
                if (displayDateLabel(cursor)) {
                    long invoicecreation = userinvoicesent.getCreatetimestamp();
                    Calendar invoicecalendar = Calendar.getInstance();
                    int invoicetz = TimeZone.getDefault().getOffset(invoicecalendar.getTimeInMillis());
                    invoicecalendar.add(Calendar.MILLISECOND, invoicetz);

                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());//for date
                    String dateforlabel = Utils.getStringFromDateFormatted(new java.util.Date(invoicecreation));

                    invoice_out_datelabel.setText(dateforlabel);
                    invoice_out_datecontainer.setVisibility(View.VISIBLE);
                } else {
                    invoice_out_datecontainer.setVisibility(View.GONE);
                }

                // No try surrounds this text, so an amount that Double.valueOf can't parse throws
                // from the bind.
                if (invoicedetails_paymentstatus != null) {
                    invoice_out_message.setText(mContext.getString(R.string.payments_invoicesent).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicesent.getAmountinusd()), "US")));
                } else {
                    invoice_out_message.setText(mContext.getString(R.string.payments_invoicesent).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicesent.getAmountinusd()), "US")));
                }

                ImageView invoice_out_paid_imageview = invoiceViewHolderSent.invoiceImg;
                // An unpaid or missing status shows the coin sticker here, not the pay icon used
                // by incoming invoices.
                if (invoicedetails_paymentstatus != null) {
                    if (invoicedetails_paymentstatus.equalsIgnoreCase("paid")) {
                        invoice_out_paid_imageview.setImageResource(R.drawable.ic_paid);
                    } else {
                        invoice_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_coin);
                    }
                } else {
                    invoice_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_coin);
                }

                // Taps report the same action name as the incoming invoices. The callback tells
                // the cases apart by message_direction and the invoice itself.
                invoiceViewHolderSent.messageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messagescallback.messageactions(v, "buttonpayinvoice", invoiceid, invoicedetails_paymentstatus, message_direction, paymentlink, userinvoicesent);
                    }
                });

                final TextView invoice_sent_dateTextView = invoiceViewHolderSent.chatMessageTimestamp;
                try {
                    long invoicetimecreation = userinvoicesent.getCreatetimestamp();
                    Calendar invoicetimecalendar = Calendar.getInstance();
                    int invoicetimetz = TimeZone.getDefault().getOffset(invoicetimecalendar.getTimeInMillis());
                    invoicetimecalendar.add(Calendar.MILLISECOND, invoicetimetz);

                    SimpleDateFormat mySimpleDateFormattime = new SimpleDateFormat("HH:mm", Locale.getDefault());//for time
                    java.util.Date invoicedatetime = new java.util.Date(invoicetimecreation);
                    invoice_sent_dateTextView.setText(DateUtils.formatDateTime(mContext, invoicedatetime.getTime(), DateUtils.FORMAT_SHOW_TIME));

                } catch (Exception e) {
                }

                ImageView invoice_out_failed_imageview2 = invoiceViewHolderSent.chatMessageSendFailed;
                ImageView invoice_out_status_imageview = invoiceViewHolderSent.chatMessageStatus;

                // Opens the resend or delete dialog with the cancel button wired to dismiss. The
                // option strings are the same as for text rows.
                invoice_out_failed_imageview2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Resources res = ChatFindApplication.getApplicationResources();
                        String[] failed_options_2 = {res.getString(R.string.resend_message), res.getString(R.string.delete_message)};
                        new MaterialDialog.Builder(mContext)
                                .title(R.string.message_send_failed)
                                .negativeText(R.string.message_failed_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .items(failed_options_2)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    }
                                })
                                .show();
                    }
                });

                // Invoice kinds use a two-way check: any delivery state other than delivered,
                // failed included, shows the pending icon.
                if (chatmessages_deliverystatus.equalsIgnoreCase("delivered")) {
                    invoice_out_status_imageview.setImageResource(R.drawable.ic_message_status_sent);
                } else {
                    invoice_out_status_imageview.setImageResource(R.drawable.ic_message_status_pending);
                }

                // Recipient delivery and then recipient read overwrite the icon, as for text rows.
                if (chatmessages_recipdeliverystatus.equalsIgnoreCase("delivered")) {
                    invoice_out_status_imageview.setImageResource(R.drawable.ic_message_status_delivered);
                }
                if (chatmessages_recipreadstatus.equalsIgnoreCase("delivered")) {
                    invoice_out_status_imageview.setImageResource(R.drawable.ic_tick_delivered);
                }

                invoice_sent_dateTextView.setTag(chatmessages_id);
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(invoice_sent_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }


                break;

            // Money sent uses the outgoing layout and chooses its text and sticker from the
            // payment status.
            case TYPE_INVOICE_MONEYSENT://payment type
                final PaymentsInvoice userinvoicemoneysent = new GsonBuilder().create().fromJson(chatmessages_msg, PaymentsInvoice.class);
                InvoiceViewHolder moneysentViewHolderSent = (InvoiceViewHolder) viewHolder;

                TextView moneysent_out_message = moneysentViewHolderSent.invoiceMessage;

                TextView moneysent_out_datelabel = moneysentViewHolderSent.dateLabel;
                LinearLayout moneysent_out_datecontainer = moneysentViewHolderSent.dateLabelContainer;
                if (displayDateLabel(cursor)) {
                    long invoicecreation = userinvoicemoneysent.getCreatetimestamp();
                    Calendar invoicecalendar = Calendar.getInstance();
                    int invoicetz = TimeZone.getDefault().getOffset(invoicecalendar.getTimeInMillis());
                    invoicecalendar.add(Calendar.MILLISECOND, invoicetz);

                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());//for date
                    String dateforlabel = Utils.getStringFromDateFormatted(new java.util.Date(invoicecreation));

                    moneysent_out_datelabel.setText(dateforlabel);
                    moneysent_out_datecontainer.setVisibility(View.VISIBLE);
                } else {
                    moneysent_out_datecontainer.setVisibility(View.GONE);
                }


                // The wording depends on the status: paid uses payments_moneysent, and any other
                // or missing status uses payments_invoicesent. Neither branch catches an amount
                // parse failure.
                if (invoicedetails_paymentstatus != null) {
                    if (invoicedetails_paymentstatus.equalsIgnoreCase("paid")) {
                        moneysent_out_message.setText(mContext.getString(R.string.payments_moneysent).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicemoneysent.getAmountinusd()), "US")));
                    } else {
                        moneysent_out_message.setText(mContext.getString(R.string.payments_invoicesent).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicemoneysent.getAmountinusd()), "US")));
                    }
                } else {
                    moneysent_out_message.setText(mContext.getString(R.string.payments_invoicesent).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicemoneysent.getAmountinusd()), "US")));
                }

                ImageView moneysent_out_paid_imageview = moneysentViewHolderSent.invoiceImg;
                // Paid shows the giving-money sticker; any other or missing status shows the coin.
                if (invoicedetails_paymentstatus != null) {
                    if (invoicedetails_paymentstatus.equalsIgnoreCase("paid")) {
                        moneysent_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_giving_money);
                    } else {
                        moneysent_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_coin);
                    }
                } else {
                    moneysent_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_coin);
                }

                // The tap passes the money sent invoice and the same captured details as the other
                // invoice kinds.
                moneysentViewHolderSent.messageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messagescallback.messageactions(v, "buttonpayinvoice", invoiceid, invoicedetails_paymentstatus, message_direction, paymentlink, userinvoicemoneysent);
                    }
                });

                final TextView moneysent_sent_dateTextView = moneysentViewHolderSent.chatMessageTimestamp;
                try {
                    long invoicetimecreation = userinvoicemoneysent.getCreatetimestamp();
                    Calendar invoicetimecalendar = Calendar.getInstance();
                    int invoicetimetz = TimeZone.getDefault().getOffset(invoicetimecalendar.getTimeInMillis());
                    invoicetimecalendar.add(Calendar.MILLISECOND, invoicetimetz);

                    SimpleDateFormat mySimpleDateFormattime = new SimpleDateFormat("HH:mm", Locale.getDefault());//for time
                    java.util.Date invoicedatetime = new java.util.Date(invoicetimecreation);
                    moneysent_sent_dateTextView.setText(DateUtils.formatDateTime(mContext, invoicedatetime.getTime(), DateUtils.FORMAT_SHOW_TIME));

                } catch (Exception e) {
                }

                // This kind wires no failed marker or dialog, only the status icon.
                ImageView moneysent_out_status_imageview = moneysentViewHolderSent.chatMessageStatus;


                // Same two-way delivery check as sent invoices, then the recipient overrides.
                if (chatmessages_deliverystatus.equalsIgnoreCase("delivered")) {
                    moneysent_out_status_imageview.setImageResource(R.drawable.ic_message_status_sent);
                } else {
                    moneysent_out_status_imageview.setImageResource(R.drawable.ic_message_status_pending);
                }

                if (chatmessages_recipdeliverystatus.equalsIgnoreCase("delivered")) {
                    moneysent_out_status_imageview.setImageResource(R.drawable.ic_message_status_delivered);
                }
                if (chatmessages_recipreadstatus.equalsIgnoreCase("delivered")) {
                    moneysent_out_status_imageview.setImageResource(R.drawable.ic_tick_delivered);
                }

                moneysent_sent_dateTextView.setTag(chatmessages_id);
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(moneysent_sent_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }

                break;

            // Outgoing money request: the heading text is fixed, while the sticker follows the
            // payment status like sent invoices.
            case TYPE_INVOICE_MONEYREQUEST://payment type SENDING A REQUEST FOR MONEY
                final PaymentsInvoice userinvoicemoneyrequest = new GsonBuilder().create().fromJson(chatmessages_msg, PaymentsInvoice.class);
                InvoiceViewHolder moneyrequestViewHolderSent = (InvoiceViewHolder) viewHolder;

                TextView moneyrequestsent_out_message = moneyrequestViewHolderSent.invoiceMessage;

                TextView moneyrequestsent_out_datelabel = moneyrequestViewHolderSent.dateLabel;
                LinearLayout moneyrequestsent_out_datecontainer = moneyrequestViewHolderSent.dateLabelContainer;
                if (displayDateLabel(cursor)) {
                    long invoicecreation = userinvoicemoneyrequest.getCreatetimestamp();
                    Calendar invoicecalendar = Calendar.getInstance();
                    int invoicetz = TimeZone.getDefault().getOffset(invoicecalendar.getTimeInMillis());
                    invoicecalendar.add(Calendar.MILLISECOND, invoicetz);

                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());//for date
                    String dateforlabel = Utils.getStringFromDateFormatted(new java.util.Date(invoicecreation));

                    moneyrequestsent_out_datelabel.setText(dateforlabel);
                    moneyrequestsent_out_datecontainer.setVisibility(View.VISIBLE);
                } else {
                    moneyrequestsent_out_datecontainer.setVisibility(View.GONE);
                }

                // The heading is a fixed English literal rather than a string resource, so it
                // doesn't change with the locale. The amount follows it after a newline.
                moneyrequestsent_out_message.setText("You Requested".concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicemoneyrequest.getAmountinusd()), "US")));

                ImageView moneyrequestsent_out_paid_imageview = moneyrequestViewHolderSent.invoiceImg;
                // A paid request shows the paid icon; otherwise, or with no status, the coin
                // sticker.
                if (invoicedetails_paymentstatus != null) {
                    if (invoicedetails_paymentstatus.equalsIgnoreCase("paid")) {
                        moneyrequestsent_out_paid_imageview.setImageResource(R.drawable.ic_paid);
                    } else {
                        moneyrequestsent_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_coin);
                    }
                } else {
                    moneyrequestsent_out_paid_imageview.setImageResource(R.drawable.chat_find_payments_stickers_coin);
                }

                moneyrequestViewHolderSent.messageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messagescallback.messageactions(v, "buttonpayinvoice", invoiceid, invoicedetails_paymentstatus, message_direction, paymentlink, userinvoicemoneyrequest);
                    }
                });

                final TextView moneyrequset_sent_dateTextView = moneyrequestViewHolderSent.chatMessageTimestamp;
                try {
                    long invoicetimecreation = userinvoicemoneyrequest.getCreatetimestamp();
                    Calendar invoicetimecalendar = Calendar.getInstance();
                    int invoicetimetz = TimeZone.getDefault().getOffset(invoicetimecalendar.getTimeInMillis());
                    invoicetimecalendar.add(Calendar.MILLISECOND, invoicetimetz);

                    SimpleDateFormat mySimpleDateFormattime = new SimpleDateFormat("HH:mm", Locale.getDefault());//for time
                    java.util.Date invoicedatetime = new java.util.Date(invoicetimecreation);
                    moneyrequset_sent_dateTextView.setText(DateUtils.formatDateTime(mContext, invoicedatetime.getTime(), DateUtils.FORMAT_SHOW_TIME));

                } catch (Exception e) {
                }

                ImageView moneyrequset_out_failed_imageview2 = moneyrequestViewHolderSent.chatMessageSendFailed;
                ImageView moneyrequset_out_status_imageview = moneyrequestViewHolderSent.chatMessageStatus;

                // Wires the same resend or delete dialog as sent invoices, with cancel dismissing
                // it.
                moneyrequset_out_failed_imageview2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Resources res = ChatFindApplication.getApplicationResources();
                        String[] failed_options_2 = {res.getString(R.string.resend_message), res.getString(R.string.delete_message)};
                        new MaterialDialog.Builder(mContext)
                                .title(R.string.message_send_failed)
                                .negativeText(R.string.message_failed_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .items(failed_options_2)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    }
                                })
                                .show();
                    }
                });

                // Any delivery state other than delivered shows pending, then the recipient
                // delivery and read states overwrite in turn.
                if (chatmessages_deliverystatus.equalsIgnoreCase("delivered")) {
                    moneyrequset_out_status_imageview.setImageResource(R.drawable.ic_message_status_sent);
                } else {
                    moneyrequset_out_status_imageview.setImageResource(R.drawable.ic_message_status_pending);
                }

                if (chatmessages_recipdeliverystatus.equalsIgnoreCase("delivered")) {
                    moneyrequset_out_status_imageview.setImageResource(R.drawable.ic_message_status_delivered);
                }
                if (chatmessages_recipreadstatus.equalsIgnoreCase("delivered")) {
                    moneyrequset_out_status_imageview.setImageResource(R.drawable.ic_tick_delivered);
                }

                moneyrequset_sent_dateTextView.setTag(chatmessages_id);
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(moneyrequset_sent_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }


                break;

            // Incoming money request: built like the received invoice, but with the
            // payments_invoicemoneyrequest wording. It also reports to both the read loader and
            // the paid loader.
            case TYPE_INVOICE_MONEYREQUEST_INCOMING://payment status
                final PaymentsInvoice userinvoicemoneyrequestincoming = new GsonBuilder().create().fromJson(chatmessages_msg, PaymentsInvoice.class);
                InvoiceViewHolder invoiceViewHolderin = (InvoiceViewHolder) viewHolder;
                final TextView invoice_moneyrequestincoming_message = invoiceViewHolderin.invoiceMessage;

                TextView invoice_moneyrequestincomingep_datelabel = invoiceViewHolderin.dateLabel;
                LinearLayout moneyrequestincoming_datecontainer = invoiceViewHolderin.dateLabelContainer;
                if (displayDateLabel(cursor)) {
                    long invoicecreation = userinvoicemoneyrequestincoming.getCreatetimestamp();
                    Calendar invoicecalendar = Calendar.getInstance();
                    int invoicetz = TimeZone.getDefault().getOffset(invoicecalendar.getTimeInMillis());
                    invoicecalendar.add(Calendar.MILLISECOND, invoicetz);

                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());//for date
                    String dateforlabel = Utils.getStringFromDateFormatted(new java.util.Date(invoicecreation));

                    invoice_moneyrequestincomingep_datelabel.setText(dateforlabel);
                    moneyrequestincoming_datecontainer.setVisibility(View.VISIBLE);
                } else {
                    moneyrequestincoming_datecontainer.setVisibility(View.GONE);
                }

                String invoicemessagemoneyrequestincoming;
                try {
                    // The amount formatting is wrapped in try here, so a bad amount leaves the
                    // message view's current text.
                    invoicemessagemoneyrequestincoming = mContext.getString(R.string.payments_invoicemoneyrequest).concat("\n").concat(ChatFindConstants.inCurrency(Double.valueOf(userinvoicemoneyrequestincoming.getAmountinusd()), "US"));
                    invoice_moneyrequestincoming_message.setText(invoicemessagemoneyrequestincoming);
                } catch (Exception e) {
                }

                ImageView invoice_moneyrequestincoming_paid_imageview = invoiceViewHolderin.invoiceImg;
                // Null and unpaid statuses show the pay icon, as for received invoices.
                if (invoicedetails_paymentstatus != null) {
                    if (invoicedetails_paymentstatus.equalsIgnoreCase("paid")) {
                        invoice_moneyrequestincoming_paid_imageview.setImageResource(R.drawable.ic_paid);
                    } else {
                        invoice_moneyrequestincoming_paid_imageview.setImageResource(R.drawable.ic_pay);
                    }
                } else {
                    invoice_moneyrequestincoming_paid_imageview.setImageResource(R.drawable.ic_pay);
                }

                invoiceViewHolderin.messageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messagescallback.messageactions(v, "buttonpayinvoice", invoiceid, invoicedetails_paymentstatus, message_direction, paymentlink, userinvoicemoneyrequestincoming);
                    }
                });

                final TextView invoice_moneyrequestincoming_dateTextView = invoiceViewHolderin.chatMessageTimestamp;
                try {
                    long invoicetimecreation = userinvoicemoneyrequestincoming.getCreatetimestamp();
                    Calendar invoicetimecalendar = Calendar.getInstance();
                    int invoicetimetz = TimeZone.getDefault().getOffset(invoicetimecalendar.getTimeInMillis());
                    invoicetimecalendar.add(Calendar.MILLISECOND, invoicetimetz);

                    SimpleDateFormat mySimpleDateFormattime = new SimpleDateFormat("HH:mm", Locale.getDefault());//for time
                    java.util.Date invoicedatetime = new java.util.Date(invoicetimecreation);
                    invoice_moneyrequestincoming_dateTextView.setText(DateUtils.formatDateTime(mContext, invoicedatetime.getTime(), DateUtils.FORMAT_SHOW_TIME));

                } catch (Exception e) {
                }

                invoice_moneyrequestincoming_dateTextView.setTag(chatmessages_id);
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(invoice_moneyrequestincoming_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }

                // The paid loader gets the row id, current status and invoice id, with a callback
                // tied to the same tag as the read check.
                if (TextUtils.isEmpty(mAsyncInvoicePaidLoader.checkforPaidInvoiceMessage(chatmessages_id, invoicedetails_paymentstatus, invoiceid, new AsyncInvoicePaidLoader.PaymentStatusCallback() {
                    @Override
                    public void paidLoaded(String token) {
                        if (token.equals(invoice_moneyrequestincoming_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }
                break;
            case TYPE_INVOICE_YOUGOTPAID://payment status
                // Got-paid rows use the incoming invoice layout, with extra use of its error area
                // and edit-card link.
                final PaymentsInvoice userinvoiceyougotpaid = new GsonBuilder().create().fromJson(chatmessages_msg, PaymentsInvoice.class);
                InvoiceViewHolder yougotpaidviewHolderin = (InvoiceViewHolder) viewHolder;
                final TextView yougotpaid_message = yougotpaidviewHolderin.invoiceMessage;

                TextView yougotpaid_datelabel = yougotpaidviewHolderin.dateLabel;
                LinearLayout yougotpaid_datecontainer = yougotpaidviewHolderin.dateLabelContainer;
                LinearLayout yougotpaid_errorcontainer = yougotpaidviewHolderin.errorContainer;
                TextView yougotpaid_errortextview = yougotpaidviewHolderin.errorMessage;
                TextView yougotpaid_editpaymentusername = yougotpaidviewHolderin.editCreditCard;

                // Here the separator work is wrapped in try, so a failure hides the container
                // instead of escaping the bind.
                if (displayDateLabel(cursor)) {
                    try {
                        long invoicecreation = userinvoiceyougotpaid.getCreatetimestamp();
                        Calendar invoicecalendar = Calendar.getInstance();
                        int invoicetz = TimeZone.getDefault().getOffset(invoicecalendar.getTimeInMillis());
                        invoicecalendar.add(Calendar.MILLISECOND, invoicetz);

                        SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());//for date
                        String dateforlabel = Utils.getStringFromDateFormatted(new java.util.Date(invoicecreation));

                        yougotpaid_datelabel.setText(dateforlabel);
                        yougotpaid_datecontainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        yougotpaid_datecontainer.setVisibility(View.GONE);
                    }
                } else {
                    yougotpaid_datecontainer.setVisibility(View.GONE);
                }

                String yougotpaid_invoicemessage;
                try {
                    // The amount is formatted before the resource string is fetched. Either
                    // failure is caught and leaves the message view's text unchanged.
                    String amount = ChatFindConstants.inCurrency(Double.valueOf(userinvoiceyougotpaid.getAmountinusd()), "US");
                    yougotpaid_invoicemessage = mContext.getString(R.string.payments_invoiceyougotpaid).concat("\n").concat(amount);
                    yougotpaid_message.setText(yougotpaid_invoicemessage);
                } catch (Exception e) {
                }

                // Compares the row's username with one fixed value; equals throws if the username
                // column is null. Every other username hides the error container, so recycled
                // views don't keep the payer line.
                if (chatmessages_username.equals("563725055b361d3a165f9624")) {
                    // payments from this account show the payer details in the error area
                    yougotpaid_errorcontainer.setVisibility(View.VISIBLE);
                    // For example, a payer name P and display number 12 produce the text Via URL
                    // by P Inv No. 12.
                    yougotpaid_errortextview.setText("Via URL by " + userinvoiceyougotpaid.getPayorname() + " Inv No. " + userinvoiceyougotpaid.getDisplayinvoicenumber());
                } else {
                    yougotpaid_errorcontainer.setVisibility(View.GONE);
                }
                // For this kind, the edit-card link is always hidden and the sticker is fixed,
                // whatever the payment status.
                yougotpaid_editpaymentusername.setVisibility(View.GONE);
                yougotpaidviewHolderin.invoiceImg.setImageResource(R.drawable.chat_find_payments_stickers_got_paid_02);

                // The tap reports buttonpayinvoice with the got-paid invoice, as for the other
                // invoice kinds.
                yougotpaidviewHolderin.messageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messagescallback.messageactions(v, "buttonpayinvoice", invoiceid, invoicedetails_paymentstatus, message_direction, paymentlink, userinvoiceyougotpaid);
                    }
                });

                final TextView yougotpaid_dateTextView = yougotpaidviewHolderin.chatMessageTimestamp;
                try {
                    long invoicetimecreation = userinvoiceyougotpaid.getCreatetimestamp();
                    Calendar invoicetimecalendar = Calendar.getInstance();
                    int invoicetimetz = TimeZone.getDefault().getOffset(invoicetimecalendar.getTimeInMillis());
                    invoicetimecalendar.add(Calendar.MILLISECOND, invoicetimetz);

                    SimpleDateFormat mySimpleDateFormattime = new SimpleDateFormat("HH:mm", Locale.getDefault());//for time
                    java.util.Date invoicedatetime = new java.util.Date(invoicetimecreation);
                    yougotpaid_dateTextView.setText(DateUtils.formatDateTime(mContext, invoicedatetime.getTime(), DateUtils.FORMAT_SHOW_TIME));

                } catch (Exception e) {
                }

                yougotpaid_dateTextView.setTag(chatmessages_id);
                // Got-paid rows report only read state; they are not sent to the paid loader.
                if (TextUtils.isEmpty(mAsyncReadLoader.markasreadForAggregateMessage(chatmessages_id, chatmessages_read, chatmessages_thirdpartyid, chatmessages_username, new AsyncReadLoader.ReadCallback() {

                    @Override
                    public void readLoaded(String token) {
                        if (token.equals(yougotpaid_dateTextView.getTag())) {
                        }
                    }
                }))) {
                }
                break;
        }

    }

    /**
     * Returns true when the current row's day string differs from the previous row's. For example,
     * two rows that Utils.getStringFromDateFormatted formats as the same day give a separator only
     * on the first of them, and a row formatted as a later day starts a new separator. With a null
     * cursor the result is false.
     */
    public boolean displayDateLabel(Cursor cursor) {
        if (cursor != null) {
            try {
                String datemillistring_now = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_datemilli"));

                String datelabel_now = Utils.getStringFromDateFormatted(new Date(Long.parseLong(datemillistring_now)));
                String datelabel_prev = "";
                // moveToPrevious changes the position of the caller's cursor, and it isn't moved
                // back; the bind reads all its columns before calling here. On the first row the
                // move fails, and datelabel_prev keeps its initial value.
                if (cursor.moveToPrevious()) {
                    String datemillistring_prev = cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_datemilli"));
                    datelabel_prev = Utils.getStringFromDateFormatted(new Date(Long.parseLong(datemillistring_prev)));
                }

                if (!datelabel_prev.equals(datelabel_now)) {
                    // Either result returns true; the call's effect is to record the day string in
                    // mshownDateStrings.
                    if (dateLabelShown(datelabel_now)) {
                        return true;
                    } else return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Overrides the superclass hook with an empty body and doesn't call super, so whatever the
     * superclass does on a content change doesn't run for this adapter.
     */
    @Override
    protected void onContentChanged() {
        // content changes are ignored
    }

    /**
     * Shared Picasso transformation that blurs with Blur.fastblur at radius 10 and recycles the
     * source, as Picasso requires when a transformation returns a new bitmap. key() names it in
     * Picasso's cache key, so the blurred and plain versions of one URL are cached apart.
     */
    Transformation blurTransformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(mContext, source, 10);
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            return "blur()";
        }
    };

    /**
     * Holds the last download started from any incoming image row. Cancellation uses each
     * binding's own holder array instead.
     */
    private DownloadMediaTask downloadMediaTask;

    /**
     * Implemented by the owner of the adapter. Every invoice row calls it with the tapped view,
     * the action buttonpayinvoice, the invoice id, status, direction, payment link and parsed
     * invoice.
     */
    public static interface MessagesCallback {
        public void messageactions(View buttonclick, String action, String invoiceid, String invoicedetails_paymentstatus, String message_direction, String paymentlink, PaymentsInvoice userinvoice);
    }

    /**
     * Returns whether the day string was recorded before, and records it if not. For example, the
     * first call with a given day returns false and stores it, and a second call with the same
     * string returns true, so no string is stored twice.
     */
    private boolean dateLabelShown(String mDateStrings) {
        if (mshownDateStrings == null)
            mshownDateStrings = new ArrayList<String>();

        if (mshownDateStrings.contains(mDateStrings)) {
            return true;
        } else {
            mshownDateStrings.add(mDateStrings);
            return false;
        }
    }

    /**
     * Moves the given cursor to position - 1 and returns its datemilli, message and third-party id
     * in that order, the order the delete code reads them. At position 0 the move fails and null
     * is returned, which the caller treats as having no previous message. The cursor is left at
     * the new position.
     */
    private String[] readPreviousRow(Cursor cursor, int position) {
        if (!cursor.moveToPosition(position - 1)) {
            return null;
        }
        return new String[]{cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_datemilli")),
                cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_msg")),
                cursor.getString(cursor.getColumnIndexOrThrow("chatmessages_thirdpartyid"))};
    }

}
