/*
 * Collects a post's title, description, tags, photo, category, optional deal terms, optional
 * product code and price, and an optional paid boost. It then saves the post to the local posts
 * content provider and sends it to the posts service. onCreate reads either a list of posting
 * entities or an existing Post to edit, and starts billing setup, whose inventory query fills the
 * boost rows. The view callbacks wire the widgets and fetch categories. The menu action validates
 * the input and then either runs the purchase flow, whose successful consumption calls
 * savePostToDB, or calls savePostToDB directly. savePostToDB writes the local row on a worker
 * thread and then hands off to createPostOnServer or to the buy-now screens. The server reply is
 * matched back to the local row through the post's unique customArguments reference.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.Entity;
import com.elvatec.chatfind.adapters.PostingEntityAdapter;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.api.models.posts.PostStatus;
import com.elvatec.chatfind.api.models.posts.PostStatusType;
import com.elvatec.chatfind.api.services.PostCategoryService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.FacebookShare;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.PictureHelper;
import com.elvatec.chatfind.helpers.ResizeImageTransformation;
import com.elvatec.chatfind.helpers.TwitterConstantValues;
import com.elvatec.chatfind.helpers.TwitterShare;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.helpers.inappbilling.util.IabHelper;
import com.elvatec.chatfind.helpers.inappbilling.util.IabResult;
import com.elvatec.chatfind.helpers.inappbilling.util.Inventory;
import com.elvatec.chatfind.helpers.inappbilling.util.Purchase;
import com.elvatec.chatfind.helpers.inappbilling.util.SkuDetails;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.tags.Tag;
import com.elvatec.chatfind.ui.activities.BuyNowLinkSellerPaypal;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.ui.activities.PostInviteActivity;
import com.elvatec.chatfind.ui.activities.SellProductsActivity;
import com.elvatec.chatfind.ui.dialogs.PostDealDialogFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Implements the deal dialog's listener so that PostDealDialogFragment, started with this fragment
 * as its target, can report the chosen discount, expiry and voucher through onFinishDealFragment.
 */
public class CreatePostFragment extends Fragment implements PostDealDialogFragment.PostDealDialogListener {

    /**
     * Argument key for a Post to edit. When a Serializable is stored under it, onCreate switches
     * the fragment into editing mode.
     */
    public static final String EDITABLE_POST = "postDetails";

    // Argument key for the posting entities.
    private static final String ENTITIES = "entities";
    private static final String TAG = "CreatePostFragment";
    /**
     * Static, so it is shared by every instance of this fragment. It is set only when a crop
     * finishes, and holds the local file that the tweet and the Facebook watermark image read for
     * a new post.
     */
    private static Uri selectedImageURI;
    /**
     * Built afresh for each Facebook share in createPostOnServer. onActivityResult forwards every
     * result to it once it exists.
     */
    public CallbackManager mCallbackManager;
    /**
     * Tag limit: the Done-key handler adds a tag only while 8 minus the current tag count is above
     * zero, and updateAddTagButton disables the add button at zero.
     */
    private final int maxTagsAllowed = 8;
    /**
     * Used only to compute the remaining-characters counter for the description, for example 5000
     * - 120 typed = "4880".
     */
    private final int maxPostDescriptionChars = 5000;
    /**
     * Used only to compute the remaining-characters counter for the title, for example 45 - 10
     * typed = "35".
     */
    private final int maxPostTitleChars = 45;
    /**
     * Request code for the combined storage and camera permission request.
     * onRequestPermissionsResult compares against it.
     */
    private int CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 121;
    private PictureHelper mPictureHelper;
    private GPSService mGPSService;
    private PostCategoryService categoriesService;
    private PostsService mPostService;
    private PaymentsService mPaymentService;
    private ArrayAdapter<String> categoriesArrayAdapter;
    private ArrayList<Entity> mEntities = new ArrayList<>();
    private List<String> postCategoryNames;
    private TextView imageUploadText, titleMaxChars, tagsMaxChars, descriptionMaxChars;
    private ProgressBar mProgressBar;
    private FrameLayout uploadPhoto;
    private LinearLayout postCategories, mSelectedCategoryContainer, mTypedDiscountContainer, mDatePickerContainer, buyNowContainer, boostPostContainer;
    private LinearLayout postBoostLevels, mSelectedBoostLevelContainer, productContainer, mSelectDiscount;
    private ScrollView scrollview;
    private ImageView postImage, entityImage;
    private TextInputEditText tagsEditText, postTitle, postDescription, product_code, product_price;
    private TextView mDealExpiryDate;
    private RelativeLayout mDateVoucherContainer;
    private FlowLayout tagsList;
    private Button enterTagsButton, deletePostButton;
    /**
     * Set directly by newInstance rather than through the arguments Bundle. It is nulled in
     * onDestroy, and the billing callbacks check for null to stop early.
     */
    IabHelper mHelper;
    /**
     * The boost SKU the user picked in the boost list, or null when no boost is chosen.
     * onOptionsItemSelected uses it to decide between the purchase flow and a plain save.
     */
    SkuDetails selectedSKU;
    /**
     * SKU ids copied from Constants.PRODUCTS once billing setup succeeds, then passed to the
     * inventory query.
     */
    List<String> mSKUs;
    /**
     * Set only after a purchase has been consumed. savePostToDB compares its SKU with selectedSKU
     * to derive the post's reach.
     */
    private Purchase myPurchase;
    /**
     * Captured in onAttach(Activity). It is used to launch the purchase flow and to inflate boost
     * rows, which can happen from billing callbacks.
     */
    private Activity activity;
    private AppCompatSpinner mDealDiscountSpinner;
    private List<String> postBoostLevelNames;
    /**
     * showSelectAccount decides whether a new post opens the "Post as" picker. checkTwitterSwitch
     * starts true so that a user tap on the Twitter switch starts login; code that checks the
     * switch itself sets it to false first so the listener does not log in again.
     */
    private boolean showSelectAccount, checkTwitterSwitch = true;
    private Switch facebookShareSwitch, twitterShareSwitch;
    private FacebookShare facebookShare;
    private Switch addd_buy_now_switch;
    /**
     * Captured in onPrepareOptionsMenu. The buy-now switch listener toggles between these two
     * items, so exactly one of them shows once the menu exists.
     */
    private MenuItem nextButtonMenuItem;
    private MenuItem buyNowMenuItem;

    private UserPreferences sharedPreferences;
    /**
     * Deal values filled by onFinishDealFragment. They stay 0 and empty strings when the deal
     * dialog never completes, and savePostToDB copies them into the post for the deal category.
     */
    private long mDealExpiryDateInMillis = 0L;
    private String mVoucherCode = "";
    private String mDealDiscountTitle = "";
    /**
     * Discount names offered by the deal dialog. fillCategories fills it with the placeholder
     * "Select a Discount" first, then the first fetched category's discounts.
     */
    private ArrayList<String> mDiscountList = new ArrayList<>();
    /**
     * Drives the photo pipeline: PictureHelper reports a selection, this starts a crop, the crop
     * result is uploaded, and the upload outcome updates the preview and mPostImageUrl.
     */
    private PictureHelper.PictureHelperCallback mPictureHelperCallback = new PictureHelper.PictureHelperCallback() {
        @Override
        public void onPictureSelected(Uri imageUri, int requestCode) {
            try {
                // An IllegalArgumentException from starting the crop is swallowed, so the photo
                // stays unchanged and the user can pick again.
                mPictureHelper.beginCrop();
            } catch (IllegalArgumentException ex) {
            }
        }

        @Override
        public void onPictureCropped(Uri selectedImage) {
            // Shows the spinner and hides the prompt for the length of the upload; both success
            // and failure hide the spinner again.
            mProgressBar.setVisibility(View.VISIBLE);
            imageUploadText.setVisibility(View.GONE);
            selectedImageURI = selectedImage;
            // Uploads the cropped file to the post-images bucket. The result arrives through
            // onPictureUploadSuccess or onPictureUploadFailed.
            mPictureHelper.uploadToAmazon(AmazonAWSHelper.AMAZON_BUCKET_POST_IMAGES);
        }

        @Override
        public void onPictureUploadFailed(URL imageUrl) {
            mProgressBar.setVisibility(View.GONE);
            imageUploadText.setVisibility(View.VISIBLE);
            Toast.makeText(ChatFindApplication.getContext(), R.string.profile_img_upload_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPictureUploadSuccess(final URL imageUrl) {
            mProgressBar.setVisibility(View.GONE);
            // Stored before the preview loads, so validPostDetails accepts the post even if the
            // thumbnail download fails. This full URL is what gets saved with the post.
            mPostImageUrl = imageUrl.toString();
            // Only the preview drops the "-large" suffix, for example ".../abc-large.jpg" is shown
            // from ".../abc.jpg", while mPostImageUrl keeps the "-large" name.
            String s3imageUrl = imageUrl.toString().replace("-large.jpg", ".jpg");

            Picasso.with(getActivity())
                    .load(s3imageUrl)
                    .transform(new ResizeImageTransformation(120))
                    .into(postImage,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Picasso calls back later, possibly after the fragment has
                                    // left its activity. Any exception while restyling the prompt
                                    // is ignored, leaving the prompt as it was.
                                    try {
                                        imageUploadText.setTextColor(Color.WHITE);
                                        imageUploadText.setText(R.string.create_post_edit_photo);
                                        imageUploadText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_white_posts), null, null);
                                        imageUploadText.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError() {
                                }
                            });
        }
    };
    private View.OnClickListener viewClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves several views; the view id picks the action. The three deal
            // summary containers all reopen the deal dialog so the user can change the terms.
            switch (v.getId()) {
                case R.id.enter_tag_button:
                    addTagsOnKeyboardClose();
                    break;
                case R.id.upload_picture:
                    Utils.hideKeyboard(getActivity());
                    // Commits any half-typed tag before leaving the screen for the camera or
                    // gallery, so the text is not left pending.
                    addTagsOnKeyboardClose();
                    // Photo options open only after storage and camera permissions are in place;
                    // otherwise the permission result callback opens them.
                    checkStoragePermissionsGranted();
                    break;

                case R.id.date_picker_container:
                case R.id.typed_discount_container:
                case R.id.voucher_code_container:
                    showDealPromoDialog();
                    break;
                default:
                    break;
            }
        }
    };
    private TextWatcher postTitleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Subtraction binds before string concatenation, so a 12-character title yields 45 -
            // 12 = 33 and the counter reads "33".
            String maxChars = maxPostTitleChars - s.length() + "";
            titleMaxChars.setText(maxChars);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher postDescriptionMaxChars = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Same counter rule as the title, with the description limit; 4999 characters leave
            // "1".
            String maxChars = maxPostDescriptionChars - s.length() + "";
            descriptionMaxChars.setText(maxChars);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextView.OnEditorActionListener tagsEntryOnKeyListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the keyboard's Done action is handled. Both return paths report the event as
            // consumed, so the editor does not run its default action for any key.
            if (actionId == EditorInfo.IME_ACTION_DONE) {  // for done button
                String tagInput = tagsEditText.getText().toString().trim();
                // A tag is added only if the trimmed text is non-empty and a slot is free. With 8
                // tags, 8 - 8 = 0 and the else branch just hides the keyboard.
                if (tagInput.length() > 0 && (maxTagsAllowed - mTokens.size()) > 0) {

                    Tag tag = new Tag(tagInput);
                    addUserTag(tag);

                    // Clearing the field fires tagsEditTextWatcher, which hides the add button
                    // again, and the counter is then refreshed to the new remaining count.
                    tagsEditText.setText("");
                    updateAddTagButton();
                } else {
                    Utils.hideKeyboard(getActivity());

                }
                return true;
            }
            return true;
        }
    };
    /**
     * Ordered tag names, shared by the duplicate check in addUserTag, the remaining-count display
     * and getTagsText, which joins them for saving.
     */
    private List<String> mTokens = new LinkedList<>();
    private TextWatcher tagsEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Show the add button only while there is text to add
            if (s.length() > 0 && enterTagsButton.getVisibility() == View.GONE)
                enterTagsButton.setVisibility(View.VISIBLE);
            else if (s.length() < 1 && enterTagsButton.getVisibility() == View.VISIBLE)
                enterTagsButton.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * The entity the post is published under. mEntityType 0 is written out as PERSONAL and any
     * other value as BUSINESS when the post and invoice are built.
     */
    private String mEntityId;
    private int mEntityType;
    private String mEntityImage;
    private String mEntityName;
    private String mPostImageUrl;
    /**
     * Coordinates as strings, refreshed in onResume from GPSService. They stay null until a
     * location has been obtained.
     */
    private String mLatitude, mLongitude;
    private String mEntityCategory;
    /**
     * In edit mode, the post passed in; otherwise null until savePostToDB creates one. It is the
     * object later sent to the server and handed to the sell screen.
     */
    private Post mCreatePost;
    private boolean isEditing;
    /**
     * Set by a category row click, by the spinner listener, or up front by fetchPostCategories
     * when editing. validPostDetails rejects the post while it is null.
     */
    private SelectedCategory mSelectedCategory;
    /**
     * Categories in display order after the excluded ids are skipped, so an index here matches the
     * same index in postCategoryNames.
     */
    private ArrayList<Category> mPostCategories;
    /**
     * Position 0 is treated as "no category" and clears the selection. Any other position indexes
     * mPostCategories, and the deals category opens the deal dialog straight away.
     */
    private AdapterView.OnItemSelectedListener categoriesSpinner = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                Utils.hideKeyboard(getActivity());
                addTagsOnKeyboardClose();
                mSelectedCategory = new SelectedCategory(mPostCategories.get(position).getCategoryName(), mPostCategories.get(position).getCategoryId(), mPostCategories.get(position).getCategoryType().name());
                if (mPostCategories.get(position).getCategoryId().equalsIgnoreCase(Constants.CATEGORY_DEALS_ID)) {
                    showDealPromoDialog();
                } else {
                    // Hides the deal summaries so a category other than deals does not show stale
                    // deal terms.
                    mTypedDiscountContainer.setVisibility(View.GONE);
                    mDatePickerContainer.setVisibility(View.GONE);
                    mDateVoucherContainer.setVisibility(View.GONE);
                }

            } else {
                mSelectedCategory = null;
                mTypedDiscountContainer.setVisibility(View.GONE);
                mDatePickerContainer.setVisibility(View.GONE);
                mDateVoucherContainer.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    private ProgressDialog mProgressDialog;
    private MaterialDialog dialog;
    private Context context;

    /**
     * Fragments are rebuilt by the framework through a no-argument constructor, so creation data
     * must come from the arguments Bundle or the newInstance setters.
     */
    public CreatePostFragment() {
        // Required empty public constructor
    }

    /**
     * Defaults to showing the entity picker. mHelper is not in the Bundle, so a fragment rebuilt
     * by the framework has a null helper, and onCreate's NullPointerException catch then skips
     * billing setup.
     */
    public static CreatePostFragment newInstance(ArrayList<Entity> entities, IabHelper test) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ENTITIES, entities);
        fragment.setArguments(args);
        fragment.mHelper = test;
        fragment.showSelectAccount = true;
        return fragment;
    }

    /**
     * Lets the caller skip the picker; with false, onViewCreated uses the first entity in the list
     * instead.
     */
    public static CreatePostFragment newInstance(ArrayList<Entity> entities, IabHelper test, boolean showSelectAccount) {
        CreatePostFragment createPostFragment = newInstance(entities, test);
        createPostFragment.showSelectAccount = showSelectAccount;
        return createPostFragment;
    }

    /**
     * Edit entry point. No entity list is stored, and showSelectAccount keeps its default false,
     * so onViewCreated takes the entity from the post itself.
     */
    public static CreatePostFragment newInstance(Post postToEdit, IabHelper test) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle args = new Bundle();
        args.putSerializable(EDITABLE_POST, postToEdit);
        fragment.setArguments(args);
        fragment.mHelper = test;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // For an edit instance the ENTITIES key is absent, so this yields null. The code paths
            // that read mEntities run only when the fragment is not editing.
            mEntities = getArguments().getParcelableArrayList(ENTITIES);

            mCreatePost = (Post) getArguments().getSerializable(EDITABLE_POST);
            if (mCreatePost != null) {
                isEditing = true;
            }
        }

        // Created here, but read in onResume, which then stores the coordinates used by
        // savePostToDB.
        mGPSService = new GPSService(getActivity());

        // Posts and categories use the "posts" endpoint client, while boost invoices go through
        // the "accounts" client.
        categoriesService = ApiEndpointClient.getInstance("posts").create(PostCategoryService.class);
        mPostService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        mPaymentService = ApiEndpointClient.getInstance("accounts").create(PaymentsService.class);
        facebookShare = new FacebookShare();
        sharedPreferences = UserPreferences.getInstance();
        try {
            // Setup is asynchronous. On success it builds the SKU list from Constants.PRODUCTS and
            // queries inventory with details, which ends in mGotInventoryListener and
            // fillBoostLevels.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Rebuilt on every successful setup, so the query always asks for exactly the
                    // ids in Constants.PRODUCTS.
                    mSKUs = new ArrayList<String>();
                    for (int idx = 0; idx < Constants.PRODUCTS.length; idx++)
                        mSKUs.add(Constants.PRODUCTS[idx]);
                    try {
                        // The true flag requests SKU details, which the boost rows need for
                        // description and price. If another billing operation is running, the
                        // exception is ignored and no boost rows appear.
                        mHelper.queryInventoryAsync(true, mSKUs, null, mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    }
                }
            });
        } catch (NullPointerException nullex) {
        }
    }

    /**
     * The two onAttach overloads keep separate references: activity serves billing and boost
     * inflation, and context inflates the no-business dialog.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_post, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        postCategories = (LinearLayout) view.findViewById(R.id.post_categories_container);

        mSelectedCategoryContainer = (LinearLayout) view.findViewById(R.id.selected_category_container);

        postImage = (ImageView) view.findViewById(R.id.post_image);
        entityImage = (ImageView) view.findViewById(R.id.entity_image);
        postTitle = (TextInputEditText) view.findViewById(R.id.post_title);
        titleMaxChars = (TextView) view.findViewById(R.id.title_max_chars);
        postDescription = (TextInputEditText) view.findViewById(R.id.post_details);
        descriptionMaxChars = (TextView) view.findViewById(R.id.description_max_chars);
        tagsList = (FlowLayout) view.findViewById(R.id.tags_list);
        enterTagsButton = (Button) view.findViewById(R.id.enter_tag_button);
        scrollview = (ScrollView) view.findViewById(R.id.root_layout);
        uploadPhoto = (FrameLayout) view.findViewById(R.id.upload_picture);
        tagsEditText = (TextInputEditText) view.findViewById(R.id.tags_entry_field);
        tagsMaxChars = (TextView) view.findViewById(R.id.tags_max_chars);
        imageUploadText = (TextView) view.findViewById(R.id.image_upload_text);
        buyNowContainer = (LinearLayout) view.findViewById(R.id.buy_now_switch_container);
        addd_buy_now_switch = (Switch) view.findViewById(R.id.addd_buy_now_switch);
        mDealDiscountSpinner = (AppCompatSpinner) view.findViewById(R.id.deal_discount_spinner);

        mTypedDiscountContainer = (LinearLayout) view.findViewById(R.id.typed_discount_container);
        mDealExpiryDate = (TextView) view.findViewById(R.id.deal_expiry_date);
        mDatePickerContainer = (LinearLayout) view.findViewById(R.id.date_picker_container);
        mDateVoucherContainer = (RelativeLayout) view.findViewById(R.id.date_voucher_container);

        boostPostContainer = (LinearLayout) view.findViewById(R.id.boost_post_container);
        deletePostButton = (Button) view.findViewById(R.id.delete_post_button);

        // Needed so that onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // called for this fragment.
        setHasOptionsMenu(true);
        //Initialize product controls
        productContainer = (LinearLayout) view.findViewById(R.id.post_product_container);
        product_code = (TextInputEditText) view.findViewById(R.id.product_code);
        product_price = (TextInputEditText) view.findViewById(R.id.product_price);
        // Product fields stay hidden until the products category is chosen in fillCategories'
        // click handler.
        productContainer.setVisibility(View.GONE);

        //Deal discount
        mSelectDiscount = (LinearLayout) view.findViewById(R.id.post_choose_discount);
        // The "choose discount" row is shown only for the deals category and opens the same deal
        // dialog as the summary containers.
        mSelectDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDealPromoDialog();
            }
        });
        postBoostLevels = (LinearLayout) view.findViewById(R.id.post_boost_level_container);
        mSelectedBoostLevelContainer = (LinearLayout) view.findViewById(R.id.selected_boost_level_container);

        // Tapping the chosen-boost summary collapses it and reopens the full list, so a different
        // level can be picked or the current one deselected.
        mSelectedBoostLevelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedBoostLevelContainer.setVisibility(View.GONE);
                postBoostLevels.setVisibility(View.VISIBLE);
            }
        });

        // Reopens the category list and hides the deal summaries; the current selection stays in
        // mSelectedCategory until another row is tapped.
        mSelectedCategoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedCategoryContainer.setVisibility(View.GONE);
                postCategories.setVisibility(View.VISIBLE);
                mTypedDiscountContainer.setVisibility(View.GONE);
                mDateVoucherContainer.setVisibility(View.GONE);
            }
        });
        // The visible only in edit mode. "Delete" sits on the negative button and runs the server
        // status change; "Cancel" only closes the dialog.
        deletePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete Post")
                        .setMessage("Are you sure you want to delete this post?")
                        .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePostFromServer();
                            }
                        })
                        .setNeutralButton("Cancel", null)
                        .show();
            }
        });

        // Buy-now replaces the normal create action in the menu. The null checks cover the time
        // before onPrepareOptionsMenu has captured the items.
        addd_buy_now_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buyNowMenuItem != null) {
                    buyNowMenuItem.setVisible(isChecked);
                }
                if (nextButtonMenuItem != null) {
                    nextButtonMenuItem.setVisible(!isChecked);
                }
            }
        });

        //Initially hide or show containers
        boostPostContainer.setVisibility(View.GONE);
        // Start state for optional sections: fillCategories reveals the product and deal parts,
        // and fillBoostLevels reveals the boost part.
        mDatePickerContainer.setVisibility(View.GONE);
        mDateVoucherContainer.setVisibility(View.GONE);
        buyNowContainer.setVisibility(View.GONE);
        mDealDiscountSpinner.setVisibility(View.GONE);
        mSelectDiscount.setVisibility(View.GONE);
        mSelectedBoostLevelContainer.setVisibility(View.GONE);
        postBoostLevels.setVisibility(View.GONE);
        addd_buy_now_switch.setVisibility(View.GONE);
        // Retrofit delivers the reply on the main thread after onViewCreated has run, so
        // postCategoryNames, which fillCategories appends to, already exists by then.
        fetchPostCategories();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the entity details
        if (isEditing) {
            mEntityId = mCreatePost.getAssociateAccountId();
            // A post's account type string becomes the numeric entity type: PERSONAL maps to 0,
            // anything else to 1.
            mEntityType = mCreatePost.getAssociateAccountType().equals(AccountType.PERSONAL.name()) ? 0 : 1;
            mEntityImage = mCreatePost.getAssociateAccountAvatar();
            mEntityName = mCreatePost.getAssociateAccountName();
            deletePostButton.setVisibility(View.VISIBLE);
        } else if (showSelectAccount) {
            // New post with the picker enabled: the dialog sets the entity fields when a row is
            // chosen, or closes the activity on cancel.
            selectPostingEntity();
        } else if (mEntities.size() > 0) {
            // Without the picker, the first entity is used. An empty list leaves all entity fields
            // null.
            int selectedEntity = 0;
            mEntityId = mEntities.get(selectedEntity).getEntityId();
            mEntityType = mEntities.get(selectedEntity).getEntityType();
            mEntityImage = mEntities.get(selectedEntity).getEntityImage();
            mEntityName = mEntities.get(selectedEntity).getEntityName();
            mEntityCategory = mEntities.get(selectedEntity).getCategory();
            deletePostButton.setVisibility(View.GONE);
            // An exception while loading the avatar is ignored, leaving the entity image as in the
            // layout.
            try {
                Picasso.with(getActivity()).load(mEntities.get(selectedEntity).getEntityImage())
                        .noFade()
                        .transform(new CircleTransform())
                        .into(entityImage);
            } catch (Exception ex) {
            }
        }


        // Default prompt styling. The image-load callbacks later switch it to the white "edit
        // photo" look once a picture is shown.
        imageUploadText.setText(R.string.create_post_upload_a_photo);
        imageUploadText.setTextColor(ContextCompat.getColor(getContext(), R.color.masala));
        imageUploadText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_black_posts), null, null);

        // Setting up the textchanged listener on the edittexts
        tagsEditText.setOnEditorActionListener(tagsEntryOnKeyListener);
        // Listeners are attached only here because the views are bound in onCreateView, which runs
        // first.
        tagsEditText.addTextChangedListener(tagsEditTextWatcher);
        postTitle.addTextChangedListener(postTitleTextWatcher);
        postDescription.addTextChangedListener(postDescriptionMaxChars);
        uploadPhoto.setOnClickListener(viewClickedListener);
        enterTagsButton.setOnClickListener(viewClickedListener);
        mTypedDiscountContainer.setOnClickListener(viewClickedListener);
        mDatePickerContainer.setOnClickListener(viewClickedListener);

        // The spinner is display-only; onFinishDealFragment fills it with the single chosen
        // discount.
        mDealDiscountSpinner.setEnabled(false);


        postCategoryNames = new ArrayList<>();

        // A single tap on the scroll area closes the keyboard and turns any typed text into a tag,
        // just as the add button does.
        Utils.onSingleTap(scrollview, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Utils.hideKeyboard(getActivity());
                addTagsOnKeyboardClose();
                return true;
            }
        });
        //Picture helper
        mPictureHelper = new PictureHelper(this, false);
        mPictureHelper.setSquaredImage(true);
        mPictureHelper.setImageMaxWidth(1000);
        mPictureHelper.setPictureHelperCallback(mPictureHelperCallback);

        // The Facebook switch's state is read only in createPostOnServer after a successful save,
        // to decide whether to open the share dialog.
        facebookShareSwitch = (Switch) view.findViewById(R.id.facebook_share_switch);
        facebookShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        twitterShareSwitch = (Switch) view.findViewById(R.id.twitter_share_switch);
        twitterShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A user check starts login and unchecks at once. The token task later sets the
                // flag to false and checks the switch itself; that programmatic check lands in the
                // else branch, which resets the flag to true.
                if (isChecked && checkTwitterSwitch) {
                    twitterLogIn();
                    twitterShareSwitch.setChecked(false);
                } else if (isChecked && !checkTwitterSwitch) {
                    checkTwitterSwitch = true;
                }
            }
        });

        // Edit mode prefills the form from the post, for example 3 existing tags leave a counter
        // of 8 - 3 = "5".
        if (mCreatePost != null && isEditing) {
            for (int index = 0; index < mCreatePost.getTags().length; index++) {
                Tag newTag = new Tag(mCreatePost.getTags()[index]);
                addUserTag(newTag);
            }
            String maxChars = (maxTagsAllowed - mCreatePost.getTags().length) + "";
            tagsMaxChars.setText(maxChars);
            postTitle.setText(mCreatePost.getTitle());
            maxChars = (maxPostTitleChars - mCreatePost.getTitle().length()) + "";
            titleMaxChars.setText(maxChars);
            postDescription.setText(mCreatePost.getDescription());
            maxChars = (maxPostDescriptionChars - mCreatePost.getDescription().length()) + "";
            descriptionMaxChars.setText(maxChars);
            // Keeps the existing image URL, so saving without picking a new photo reuses it and
            // passes validation.
            mPostImageUrl = mCreatePost.getImageUrls()[0];


            //Get product details if set
            PostProduct[] productList = mCreatePost.getProducts();
            if (productList != null && productList.length > 0) {
                PostProduct _product = productList[0];
                //Get product code
                PostProduct.PostProductTypeVariation[] _typevariation = _product.getTypevariations();
                product_code.setText(_product.getCustomproductsku());
                if (_typevariation != null && _typevariation.length > 0) {
                    PostProduct.PostProductTypeVariation _product_v = _typevariation[0];
                    //Get product price
                    product_price.setText(_product_v.getAmountinusd());
                }

            }
            try {
                Picasso.with(getActivity()).load(mCreatePost.getAssociateAccountAvatar())
                        .noFade()
                        .transform(new CircleTransform())
                        .into(entityImage);
            } catch (Exception ex) {
            }

            // The edit path loads the stored URL as is, unlike the upload path, which removes the
            // "-large" suffix for the preview.
            String s3imageUrl = mCreatePost.getImageUrls()[0];

            Picasso.with(getActivity())
                    .load(s3imageUrl)
                    .into(postImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                imageUploadText.setTextColor(Color.WHITE);
                                imageUploadText.setText(R.string.create_post_edit_photo);
                                imageUploadText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_white_posts), null, null);
                                imageUploadText.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void selectPostingEntity() {
        /*If user dont have business account show Warning dialog*/
        if (!getResources().getBoolean(R.bool.post_as_person_enabled) && mEntities.size() == 0) {
            View view = View.inflate(context, R.layout.posting_entity, null);
            ImageView bizImage = (ImageView) view.findViewById(R.id.entity_image);
            TextView bizName = (TextView) view.findViewById(R.id.entity_name);
            bizImage.setImageResource(R.drawable.ic_add_biz_popup);
            bizName.setText(R.string.add_biz_post);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        // The current activity is finished before the workplace screen starts, so
                        // going back from there does not return to this form.
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), CreateWorkplaceActivity.class));
                    } catch (Exception exp) {
                    }
                }
            });
            //show dialog
            dialog = new MaterialDialog.Builder(getActivity())
                    .titleColorRes(R.color.black)
                    .title(R.string.no_biz_warn_title)
                    .negativeText("CANCEL")
                    .negativeColorRes(R.color.masala)
                    .customView(view, false)
                    .cancelable(true)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                dialog.dismiss();
                                getActivity().finish();
                            } catch (Exception exp) {
                            }
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            try {
                                d.dismiss();
                                getActivity().finish();
                            } catch (Exception exp) {
                            }
                        }
                    })
                    .show();
        } else {
            // Lists the entities. Cancelling, or the negative button, finishes the activity,
            // because a new post has no account to post under without a choice.
            PostingEntityAdapter entityAdapter = new PostingEntityAdapter(getActivity(), mEntities);
            MaterialDialog.ListCallback callback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                    mEntityId = mEntities.get(position).getEntityId();
                    mEntityType = mEntities.get(position).getEntityType();
                    mEntityImage = mEntities.get(position).getEntityImage();
                    mEntityName = mEntities.get(position).getEntityName();
                    // With person posting disabled, choosing a personal entity (type 0) returns
                    // before the avatar loads and before dismissal, so the dialog stays open for
                    // another choice.
                    if (!getResources().getBoolean(R.bool.post_as_person_enabled)) {
                        if (mEntityType == 0) return;
                    }
                    try {
                        Picasso.with(getActivity())
                                .load(mEntities.get(position).getEntityImage())
                                .noFade()
                                .transform(new CircleTransform())
                                .into(entityImage);
                    } catch (Exception ex) {
                    }

                    dialog.dismiss();
                }
            };
            dialog = new MaterialDialog.Builder(getActivity())
                    .titleColorRes(R.color.black)
                    .title("Post as:")
                    .negativeText("CANCEL")
                    .negativeColorRes(R.color.masala)
                    .cancelable(true)
                    .adapter(entityAdapter, callback)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                dialog.dismiss();
                                getActivity().finish();
                            } catch (Exception exp) {
                            }
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            try {
                                d.dismiss();
                                getActivity().finish();
                            } catch (Exception exp) {
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_create_post_fragment, menu);
    }

    /**
     * Hides the done and next items if the inflated menus contain them, keeps create visible, and
     * starts buy-now hidden until the buy-now switch turns it on.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu.findItem(R.id.action_done) != null) {
            menu.findItem(R.id.action_done).setVisible(false);
        }

        if (menu.findItem(R.id.action_next) != null) {
            menu.findItem(R.id.action_next).setVisible(false);
        }

        nextButtonMenuItem = menu.findItem(R.id.action_create_post);

        buyNowMenuItem = menu.findItem(R.id.action_buynow);
        if (buyNowMenuItem != null) {
            buyNowMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Both actions share one path; the buy-now choice is acted on later in savePostToDB
            // through the switch state.
            case R.id.action_create_post:
            case R.id.action_buynow:
                // this is the action button
                Utils.hideKeyboard(getActivity());
                if (validPostDetails()) {

                    // The tweet is title, newline, description, then a fixed signature line. It is
                    // posted right away, whatever happens later with the purchase or the server
                    // save.
                    boolean twitterSwitch = twitterShareSwitch.isChecked();
                    String tweetTitle = postTitle.getText().toString();
                    String tweetDescription = postDescription.getText().toString();
                    String message = "\n- @ChatFind";

                    if (twitterSwitch) {
                        String tweet = tweetTitle + "\n" + tweetDescription + message;
                        new TwitterUpdateStatusTask().execute(tweet);
                    }

                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }

                    // With a boost chosen, saving waits for the purchase: only a successfully
                    // consumed purchase calls savePostToDB. Without a boost the post is saved now.
                    if (selectedSKU != null) {
                        launchPurchaseFlow();
                    } else {
                        savePostToDB();
                    }

                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog, if one is showing, when the fragment pauses, so it is not
        // left on screen over another activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps PictureHelper's local image URI across recreation, for example while the camera
        // app is in front; onActivityCreated puts it back.
        outState.putParcelable("file_uri", mPictureHelper.getImageUriLocal());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore the fragment's state here
            if (savedInstanceState.getParcelable("file_uri") != null) {
                Uri URI = savedInstanceState.getParcelable("file_uri");
                mPictureHelper.setImageUriLocal(URI);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the billing helper and nulls it. The inventory and purchase callbacks see
            // null and stop instead of touching a dead fragment.
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds one tag chip. It does not update the counter itself; callers call updateAddTagButton,
     * and the edit prefill sets the counter directly.
     */
    private void addUserTag(final Tag tag) {
        //check for duplicates
        if (mTokens.contains(tag.getName())) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.duplicated_tag_warning))
                    .setNeutralButton(getString(R.string.confirmation_buton), null)
                    .show();
            return;
        }
        mTokens.add(tag.getName());
        //Add Tag
        final View tagView = View.inflate(getActivity(), R.layout.tag_token, null);
        TextView tagNameView = (TextView) tagView.findViewById(R.id.name);
        View deleteBtn = tagView.findViewById(R.id.delete_button);
        deleteBtn.setClickable(true);
        tagNameView.setText(tag.getName());
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // Adds 5 dp of horizontal spacing on each side of every chip, converted to pixels for the
        // device density.
        lp.setMargins((int) Utils.pxFromDp(getActivity().getApplicationContext(), 5), 0, (int) Utils.pxFromDp(getActivity().getApplicationContext(), 5), 0);
        tagView.setLayoutParams(lp);

        // Tapping a chip removes its name from mTokens and its view from the flow layout together,
        // so the counter recomputed next stays in step.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Remove tag
                mTokens.remove(tag.getName());
                tagsList.removeView(tagView);
                updateAddTagButton();

            }
        });
        tagsList.addView(tagView);

    }

    /**
     * Shows 8 minus the tag count and makes the add button unclickable at zero, for example 8 tags
     * give "0", while 7 give "1" and a clickable button.
     */
    private void updateAddTagButton() {
        String maxChars = (maxTagsAllowed - mTokens.size()) + "";
        tagsMaxChars.setText(maxChars);
        if ((maxTagsAllowed - mTokens.size()) == 0) {
            enterTagsButton.setClickable(false);
        } else {
            enterTagsButton.setClickable(true);
        }
    }

    /**
     * Checks in order title, category, image, and stops at the first failure with its own toast.
     * Description and tags may be empty.
     */
    private boolean validPostDetails() {

        if (postTitle.getText().toString().trim().length() == 0) {
            Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_post_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mSelectedCategory == null) {
            Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_post_category, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mPostImageUrl)) {
            Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_image, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    private void savePostToDB() {
        Toast.makeText(ChatFindApplication.getContext(), "Saving" + postTitle.getText().toString().trim(), Toast.LENGTH_SHORT);
        // When editing, the existing post is updated in place, so its id and other server fields
        // survive; otherwise a fresh Post is filled.
        if ((mCreatePost == null) || !isEditing) mCreatePost = new Post();
        mCreatePost.setTitle(postTitle.getText().toString().trim());
        mCreatePost.setImageUrls(new String[]{mPostImageUrl});
        mCreatePost.setDescription(postDescription.getText().toString().trim());
        // Tags travel through getTagsText as one comma-joined string and are split back, for
        // example ["a","b"] becomes "a,b" and then ["a","b"]. No tags become an empty array.
        if (getTagsText().trim().length() > 0) {
            String[] tags = getTagsText().trim().split(",");
            mCreatePost.setTags(tags);
        } else {
            mCreatePost.setTags(new String[0]);
        }
        Category category = new Category();
        category.setCategoryId(mSelectedCategory.getCategoryId());
        category.setCategoryName(mSelectedCategory.getCategoryName());
        // The type is always set to CATEGORY, matching the type requested in fetchPostCategories.
        category.setCategoryType(Category.CategoryType.CATEGORY);
        mCreatePost.setCategories(new Category[]{category});

        // Boost reach depends on the purchased SKU; no purchase means no boost
        try {
            // Reach comes from the consumed SKU: boost002 gives 1, boost003 gives 2, boost004
            // gives 3. A different SKU leaves reach unchanged, a mismatch with selectedSKU gives
            // 0, and a null purchase or SKU throws the caught NullPointerException and also gives
            // 0.
            if (myPurchase.getSku().equals(selectedSKU.getSku())) {
                String sku = myPurchase.getSku();

                if (sku.equals("boost002"))
                    mCreatePost.setReach(1);

                if (sku.equals("boost003"))
                    mCreatePost.setReach(2);

                if (sku.equals("boost004"))
                    mCreatePost.setReach(3);

            } else {
                mCreatePost.setReach(0);
            }
        } catch (NullPointerException npe) {
            mCreatePost.setReach(0);
        }
        mCreatePost.setAssociateAccountId(mEntityId);
        mCreatePost.setAssociateAccountAvatar(mEntityImage);
        mCreatePost.setAssociateAccountType((mEntityType == 0) ? AccountType.PERSONAL.name() : AccountType.BUSINESS.name());
        mCreatePost.setAssociateAccountName(mEntityName);
        // A fresh unique value per save. It is stored locally as posts_reference and used after
        // the server reply to find this local row again.
        mCreatePost.setCustomArguments(Utils.getUniqueString());
        // Built from the onResume coordinates, which are null if no location fix has been
        // obtained.
        mCreatePost.setLocations(new LatLng[]{new LatLng(mLatitude, mLongitude)});
        mCreatePost.setPostStatus(PostStatusType.ACTIVE.name());

        // The first row of the profile table supplies the poster. The post is always marked as
        // posted by the personal account, even when the associate entity is a business.
        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();

        String contact_id = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_contact_id"));
        String firstName = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_first_name"));
        String surname = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_last_name"));
        // Display name is first name, one space, then surname, for example "Ana" and "Ruiz" give
        // "Ana Ruiz".
        String postMakerName = firstName + " " + surname;
        String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_profile_img"));


        mCreatePost.setPostedByAccountId(contact_id);
        mCreatePost.setPostedByAccountName(postMakerName);
        mCreatePost.setPostedByAccountAvatar(avatarUrl);
        mCreatePost.setPostedbyAccountType(AccountType.PERSONAL.name());

        //Attach product code and price for product posts
        if (mSelectedCategory.getCategoryId().equals(Constants.CATEGORY_PRODUCTS_ID)) {
            PostProduct[] productList = new PostProduct[]{new PostProduct()};
            if (isEditing && mCreatePost.getProducts() != null && mCreatePost.getProducts().length > 0) {
                productList = mCreatePost.getProducts();
            }
            if (product_code.getText().toString().trim().length() != 0) {
                productList[0].setCustomproductsku(product_code.getText().toString());
            }
            if (product_price.getText().toString().trim().length() != 0) {
                PostProduct.PostProductTypeVariation[] postProductTypeVariations = new PostProduct.PostProductTypeVariation[]{new PostProduct.PostProductTypeVariation()};
                if (isEditing && productList != null && productList.length > 0) {
                    if (productList[0].getTypevariations() != null && productList[0].getTypevariations().length > 0) {
                        postProductTypeVariations = productList[0].getTypevariations();
                    }
                }
                postProductTypeVariations[0].setAmountinusd(product_price.getText().toString().trim());
                postProductTypeVariations[0].setStockquantity(1L);
                postProductTypeVariations[0].setDescription(mCreatePost.getTitle());
                productList[0].setTypevariations(postProductTypeVariations);
            }
            //Add to post object
            mCreatePost.setProducts(productList);
        }


        //Deal data
        if (mSelectedCategory.getCategoryId().equals("B2Jy92oHdKZ2XT")) {
            mCreatePost.setDealDiscountTitle(mDealDiscountTitle);
            mCreatePost.setDealExpiryDate(mDealExpiryDateInMillis);
            mCreatePost.setDealVoucherCode(mVoucherCode);
        }

        // Content provider writes run off the main thread. Arrays and objects are stored as Gson
        // JSON strings, and counters start at 0.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ContentValues values = new ContentValues();
                values.put("posts_title", mCreatePost.getTitle());
                values.put("posts_reference", mCreatePost.getCustomArguments());
                values.put("posts_likes", 0);
                values.put("posts_views", 0);
                values.put("posts_shares", 0);
                values.put("posts_reposts", 0);

                values.put("posts_images", new Gson().toJson(mCreatePost.getImageUrls()));
                values.put("posts_description", mCreatePost.getDescription());
                values.put("posts_tags", new Gson().toJson(mCreatePost.getTags()));
                values.put("posts_category", new Gson().toJson(mCreatePost.getCategories()));
                values.put("posts_associateaccounttype", mCreatePost.getAssociateAccountType());
                values.put("posts_associateaccountid", mCreatePost.getAssociateAccountId());
                values.put("posts_associateaccountname", mCreatePost.getAssociateAccountName());
                values.put("posts_locations", new Gson().toJson(mCreatePost.getLocations()));
                values.put("posts_postedbyaccountid", mCreatePost.getPostedByAccountId());
                values.put("posts_postedbyaccountname", mCreatePost.getPostedByAccountName());
                values.put("posts_poststatus", mCreatePost.getPostStatus());
                values.put("posts_associateaccountavatar", mCreatePost.getAssociateAccountAvatar());
                values.put("posts_postedbyaccountavatar", mCreatePost.getPostedByAccountAvatar());
                values.put("posts_postedbyaccounttype", mCreatePost.getPostedbyAccountType());
                values.put("posts_dealexpirydate", mCreatePost.getDiscountExpiryTimestamp());
                values.put("posts_dealvouchercode", mCreatePost.getDealVoucherCode());
                values.put("posts_dealdiscounttitle", mCreatePost.getDealDiscountTitle());
                //Add Products to the ContentValues
                values.put("posts_products", new Gson().toJson(mCreatePost.getProducts()));


                // Edits update the existing row by post id, while new posts are inserted; the
                // server id for a new row is filled in later by createPostOnServer.
                if (mCreatePost != null && isEditing) {
                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.POSTS_CONTENT_URI, values, "posts_postid= ?", new String[]{mCreatePost.getPostId()});
                } else {
                    ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.POSTS_CONTENT_URI, values);
                }

                // Without buy-now the post goes to the server. With buy-now it is not sent from
                // here: an existing wallet for the entity opens the sell screen, otherwise the
                // wallet-linking screen starts for a result that onActivityResult turns into the
                // sell screen.
                if (!addd_buy_now_switch.isChecked()) {
                    createPostOnServer();
                } else {
                    Log.v(TAG, "testing link for biz: mEntityId=" + mEntityId);
                    if (PayPalWallet.getInstance().getWalletFromLocalDB(mEntityId, getActivity()) != null) {
                        Intent intent = new Intent(getActivity(), SellProductsActivity.class);
                        intent.putExtra("SellProductsActivityBundleData", mCreatePost);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), BuyNowLinkSellerPaypal.class);
                        intent.putExtra("BuyNowLinkSellerPaypalBUNDLE_POST_USER_ID", mEntityId);
                        intent.putExtra("BuyNowLinkSellerPaypalBUNDLE_POST_USER_TYPE", (mEntityType == 0) ? AccountType.PERSONAL.name() : AccountType.BUSINESS.name());
                        startActivityForResult(intent, REQUESTCODE_LINK_SELLER_PAYPAL);
                    }
                }
            }
        }).start();
    }

    /**
     * Edits call the update endpoint and new posts call create. On success both log analytics,
     * fill the local row's server id and created time by the customArguments reference, and end on
     * the invite screen, optionally after a Facebook share.
     */
    private void createPostOnServer() {
        Log.d(this.getClass().getSimpleName(), mCreatePost.toString());
        if (mCreatePost != null && isEditing) {
            mPostService.postUpdate(mCreatePost).enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // The update endpoint returns no body, so the local post object, which
                        // already has its id, supplies the values for the local row update.
                        final Post post = mCreatePost;
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("Post")
                                    .putCustomAttribute("Category", post.getCategories()[0].getCategoryName())
                            );
                            Answers.getInstance().logCustom(new CustomEvent("Post" + " Category: " + post.getCategories()[0].getCategoryName()));
                        } catch (Exception ex) {
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues values = new ContentValues();
                                values.put("posts_postid", post.getPostId());
                                values.put("posts_createdtimestamp", post.getCreatedTimestamp());
                                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.POSTS_CONTENT_URI, values, "posts_reference= ?", new String[]{post.getCustomArguments()});
                            }
                        }).start();
                        Toast.makeText(ChatFindApplication.getContext(), "Post Saved!!", Toast.LENGTH_SHORT).show();

                        // When posting as yourself, the associate id equals the profile contact
                        // id, so the type becomes "personal"; any other entity counts as
                        // "business".
                        String poster_type = "business";
                        if (mCreatePost.getAssociateAccountId().equals(mCreatePost.getPostedByAccountId())) {
                            poster_type = "personal";
                        }
                        if (facebookShareSwitch.isChecked()) {
                            try {
                                //Generate an image with a watermark
                                Bitmap _image = Utils.generateImageWithWatermark_bitmap(getActivity(), postImage, post);
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(_image)
                                        .build();
                                SharePhotoContent content = new SharePhotoContent.Builder()
                                        .addPhoto(photo)
                                        .build();

                                ShareDialog shareDialog = new ShareDialog(getActivity());
                                mCallbackManager = CallbackManager.Factory.create();
                                final String fposter_type = poster_type;
                                // Success, cancel and error all lead to the invite screen, so the
                                // flow continues whether or not the share went through.
                                shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        try {
                                            showDialog(mCreatePost.getAssociateAccountName(), mCreatePost.getAssociateAccountId(), fposter_type);
                                        } catch (NullPointerException ne) {
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        onSuccess(null);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        onSuccess(null);
                                    }
                                });
                                shareDialog.show(content, ShareDialog.Mode.NATIVE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                try {
                                    showDialog(mCreatePost.getAssociateAccountName(), mCreatePost.getAssociateAccountId(), poster_type);
                                } catch (NullPointerException ne) {
                                }
                            }
                        } else {
                            try {
                                showDialog(mCreatePost.getAssociateAccountName(), mCreatePost.getAssociateAccountId(), poster_type);
                            } catch (NullPointerException ne) {
                            }
                        }
                    } else {
                        // A non-success reply is passed to the shared API error parser; this
                        // branch leaves the screen open.
                        AWSApiErrorUtils.parseError(response);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } else {
            mPostService.postCreate(mCreatePost).enqueue(new retrofit2.Callback<Post>() {
                @Override
                public void onResponse(Call<Post> call, Response<Post> response) {
                    // Create dismisses the progress dialog as soon as any reply arrives, before
                    // checking for success.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    if (response.isSuccessful()) {
                        // The body carries the server-assigned id and created timestamp, plus the
                        // customArguments reference that locates the row inserted by savePostToDB.
                        final Post post = response.body();
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("Post")
                                    .putCustomAttribute("Category", post.getCategories()[0].getCategoryName())
                            );
                            Answers.getInstance().logCustom(new CustomEvent("Post" + " Category: " + post.getCategories()[0].getCategoryName()));
                        } catch (Exception ex) {
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues values = new ContentValues();
                                values.put("posts_postid", post.getPostId());
                                values.put("posts_createdtimestamp", post.getCreatedTimestamp());
                                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.POSTS_CONTENT_URI, values, "posts_reference= ?", new String[]{post.getCustomArguments()});
                            }
                        }).start();
                        Toast.makeText(ChatFindApplication.getContext(), "Post Saved!!", Toast.LENGTH_SHORT).show();

                        String poster_type = "business";
                        if (mCreatePost.getAssociateAccountId().equals(mCreatePost.getPostedByAccountId())) {
                            poster_type = "personal";
                        }
                        if (facebookShareSwitch.isChecked()) {
                            try {
                                //Generate an image with a watermark
                                Bitmap _image = generateImageWithWatermark(getActivity(), selectedImageURI, post);
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(_image)
                                        .build();
                                SharePhotoContent content = new SharePhotoContent.Builder()
                                        .addPhoto(photo)
                                        .build();

                                ShareDialog shareDialog = new ShareDialog(getActivity());
                                mCallbackManager = CallbackManager.Factory.create();
                                final String fposter_type = poster_type;
                                shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        try {
                                            showDialog(mCreatePost.getAssociateAccountName(), mCreatePost.getAssociateAccountId(), fposter_type);
                                        } catch (NullPointerException ne) {
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        onSuccess(null);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        onSuccess(null);
                                    }
                                });
                                shareDialog.show(content, ShareDialog.Mode.NATIVE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                try {
                                    showDialog(mCreatePost.getAssociateAccountName(), mCreatePost.getAssociateAccountId(), poster_type);
                                } catch (NullPointerException ne) {
                                }
                            }
                        } else {
                            try {
                                showDialog(mCreatePost.getAssociateAccountName(), mCreatePost.getAssociateAccountId(), poster_type);
                            } catch (NullPointerException ne) {
                            }
                        }

                    } else {
                        AWSApiErrorUtils.parseError(response);
                    }
                }

                @Override
                public void onFailure(Call<Post> call, Throwable t) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }

    }

    private void checkStoragePermissionsGranted() {
        // Asks for storage and camera access together with request code 121; the result callback
        // opens the photo options once both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            mPictureHelper.showPhotoOptions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both entries must be granted: [GRANTED, DENIED] after a camera refusal shows the denial
        // toast instead of the photo options.
        if (requestCode == CODE_PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults.length > 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            mPictureHelper.showPhotoOptions();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_storage_permission_denied), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Joins the tag names with commas and no trailing comma, for example ["a","b","c"] gives
     * "a,b,c"; no tags give an empty string.
     */
    public String getTagsText() {

        StringBuilder tagsText = new StringBuilder();
        for (int index = 0; index < mTokens.size(); index++) {
            tagsText.append(mTokens.get(index));
            if (index < mTokens.size() - 1) {
                tagsText.append(",");
            }
        }
        return tagsText.toString();
    }

    private void twitterLogIn() {
        // Without a stored login flag, a request token is fetched and the sign-in page opened;
        // with one, initControl reuses the stored access token.
        if (!sharedPreferences.readFromPreferences(TwitterConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false)) {
            new TwitterAuthenticateTask().execute();
        } else {
            initControl();
        }
    }

    /**
     * If the activity was opened by the sign-in callback URL with a verifier, that verifier is
     * exchanged for an access token. A second task then always runs with an empty verifier, which
     * uses the stored token.
     */
    public void initControl() {
        // Get oauth_verifier information in oAuth completion process
        Uri uri = getActivity().getIntent().getData();
        if (uri != null && uri.toString().startsWith(TwitterConstantValues.TWITTER_CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(TwitterConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);

            if (verifier != null) {
                new TwitterGetAccessTokenTask().execute(verifier);
            }
        }

        new TwitterGetAccessTokenTask().execute("");
    }

    private void fillCategories(List<Category> categories) {
        // The reply can arrive after the user has left; without the isAdded check, getActivity()
        // would be null when inflating the rows.
        if (!isAdded()) return;//In case the user leaves this screen and fragment is detached;
        if (categories == null) return;
        mPostCategories = new ArrayList<>();
        // fillindex always equals the current size of mPostCategories, so each kept category is
        // appended in the same order as postCategoryNames.
        for (int index = 0, fillindex = 0; index < categories.size(); index++) {
            final Category c = categories.get(index);
            // These categories can't be posted to
            if (c.getCategoryId().equals("HXQBIja7HtzQ5V") || c.getCategoryId().equals("o5n7H5lwIY2Iur") || c.getCategoryId().equals("8rA47aX9vrT4it")) {
                continue;
            }

            //Tag category item as menu option
            postCategoryNames.add(c.getCategoryName());
            mPostCategories.add(fillindex, c);
            fillindex++;
            LinearLayout categoryLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.post_category_layout, null);
            TextView title = (TextView) categoryLayout.findViewById(R.id.category_post_title);
            title.setText(c.getCategoryName());
            // This category gets a subtitle and is inserted at index 0, putting it at the top,
            // while the others keep server order below it.
            if (c.getCategoryId().equals("5S1Dh0d2CrcPoS")) {
                TextView subtitle = (TextView) categoryLayout.findViewById(R.id.category_post_subtitle);
                subtitle.setText("Share your Social News");
                postCategories.addView(categoryLayout, 0);
            } else {
                postCategories.addView(categoryLayout);
            }
            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LinearLayout _this = (LinearLayout) view;
                    // Resets every row's indicator before marking the tapped one, so at most one
                    // category looks selected.
                    for (int idx = 0; idx < postCategories.getChildCount(); idx++) {
                        LinearLayout _childlayout = (LinearLayout) postCategories.getChildAt(idx);
                        ImageView selection = (ImageView) _childlayout.findViewById(R.id.category_post_selection_img);
                        selection.setImageResource(R.drawable.post_category_unselected);
                    }
                    ((ImageView) _this.findViewById(R.id.category_post_selection_img)).setImageResource(R.drawable.post_category_selected);
                    mSelectedCategory = new SelectedCategory(c.getCategoryName(), c.getCategoryId(), c.getCategoryType().name());
                    ((TextView) mSelectedCategoryContainer.findViewById(R.id.category_selected_title)).setText(c.getCategoryName());
                    ((TextView) mSelectedCategoryContainer.findViewById(R.id.category_selected_subtitle)).setVisibility(View.GONE);

                    // Deals reveal the discount chooser, and products reveal product fields and
                    // the buy-now switch. Any other category hides these and unchecks buy-now,
                    // which also swaps the menu back to the create action.
                    mSelectDiscount.setVisibility(c.getCategoryId().equals(Constants.CATEGORY_DEALS_ID) ? View.VISIBLE : View.GONE);
                    if (c.getCategoryId().equals(Constants.CATEGORY_PRODUCTS_ID)) {
                        productContainer.setVisibility(View.VISIBLE);
                        buyNowContainer.setVisibility(View.VISIBLE);
                        addd_buy_now_switch.setVisibility(View.VISIBLE);
                    } else {
                        if (productContainer.getVisibility() == View.VISIBLE)
                            productContainer.setVisibility(View.GONE);
                        buyNowContainer.setVisibility(View.GONE);
                        addd_buy_now_switch.setChecked(false);
                    }
                    postCategories.setVisibility(View.GONE);
                    mSelectedCategoryContainer.setVisibility(View.VISIBLE);


                }
            });
            //If is editing automatically select the category
            if (mCreatePost != null && isEditing && c.getCategoryId().equals(mSelectedCategory.getCategoryId())) {
                //Simulate click
                categoryLayout.performClick();
            }
        }

        try {
            // Discounts come from the first category in the unfiltered server list, after the
            // placeholder entry. Any exception, such as a missing list, is printed and leaves
            // mDiscountList with only what was added so far.
            int discounts = categories.get(0).getDiscountsList().length;
            mDiscountList.add("Select a Discount");
            for (int i = 0; i < discounts; i++) {
                mDiscountList.add(categories.get(0).getDiscountsList()[i].getDiscountName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void fetchPostCategories() {
        // When editing, preselect the category of the post
        if (mCreatePost != null && isEditing && mCreatePost.getCategories() != null && mCreatePost.getCategories().length > 0) {
            mSelectedCategory = new SelectedCategory(mCreatePost.getCategories()[0].getCategoryName(), mCreatePost.getCategories()[0].getCategoryId(), mCreatePost.getCategories()[0].getCategoryType().name());
            String categoryId = mCreatePost.getCategories()[0].getCategoryId();
        }
        categoriesService.getCategoriesByCategoryType(Category.CategoryType.CATEGORY.name()).enqueue(new retrofit2.Callback<List<Category>>() {
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    try {
                        List<Category> categories = response.body();
                        // kept for a later visit that can't reach the server
                        sharedPreferences.saveToPreferences("POST_CATEGORIES", new Gson().toJson(categories));
                        fillCategories(categories);
                    } catch (Exception ex) {
                        // If filling from fresh data throws, or the reply is not a success, the
                        // cached JSON is used, falling back to Constants.DEFAULT_POST_CATEGORIES
                        // when nothing is cached.
                        String JSON = sharedPreferences.readFromPreferences("POST_CATEGORIES", Constants.DEFAULT_POST_CATEGORIES);

                        if (!TextUtils.isEmpty(JSON)) {
                            Type collectionType = new TypeToken<List<Category>>() {
                            }.getType();
                            List<Category> categories = (new Gson()).fromJson(JSON, collectionType);
                            fillCategories(categories);
                        }
                    }
                } else {
                    String JSON = sharedPreferences.readFromPreferences("POST_CATEGORIES", Constants.DEFAULT_POST_CATEGORIES);

                    if (!TextUtils.isEmpty(JSON)) {
                        Type collectionType = new TypeToken<List<Category>>() {
                        }.getType();
                        List<Category> categories = (new Gson()).fromJson(JSON, collectionType);
                        fillCategories(categories);
                    }
                }
            }

            public void onFailure(Call<List<Category>> call, Throwable t) {
                //Getting local data stored

                String JSON = sharedPreferences.readFromPreferences("POST_CATEGORIES", Constants.DEFAULT_POST_CATEGORIES).trim();

                if (!TextUtils.isEmpty(JSON)) {
                    Type collectionType = new TypeToken<List<Category>>() {
                    }.getType();
                    Gson g = new Gson();
                    JsonReader r = new JsonReader(new StringReader(JSON));
                    r.setLenient(true);
                    List<Category> categories = g.fromJson(r, collectionType);
                    fillCategories(categories);
                }
            }
        });
    }

    /**
     * Opens the invite screen with the poster's name, id and type. NEW_TASK with CLEAR_TASK
     * replaces the whole task, so back does not return to this form.
     */
    private void showDialog(String poster_name, String poster_id, String poster_type) {
        Intent intent = new Intent(getActivity(), PostInviteActivity.class);
        intent.putExtra("posterName", poster_name);
        intent.putExtra("posterID", poster_id);
        intent.putExtra("posterType", poster_type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * With a verifier, exchanges the request token for an access token, stores token, secret and
     * logged-in flag, then checks the switch. With a blank argument, it builds the token from
     * stored values. A TwitterException unchecks the switch, and the user name returned on success
     * is not used by onPostExecute.
     */
    class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // oauth_verifier (params[0]) is only set when twitter redirects back with a verification code.

            Twitter twitter = TwitterShare.getInstance().getTwitter();
            RequestToken requestToken = TwitterShare.getInstance().getRequestToken();
            AccessToken oAuthAccessToken;
            if (!isNullOrWhitespace(params[0])) {
                try {
                    oAuthAccessToken = twitter.getOAuthAccessToken(requestToken, params[0]);

                    sharedPreferences.saveToPreferences(TwitterConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, oAuthAccessToken.getToken());
                    sharedPreferences.saveToPreferences(TwitterConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, oAuthAccessToken.getTokenSecret());
                    sharedPreferences.saveToPreferences(TwitterConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
                    // Switch changes must run on the UI thread. checkTwitterSwitch is set to false
                    // first so the switch listener does not start another login.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkTwitterSwitch = false;
                            twitterShareSwitch.setChecked(true);
                        }
                    });
                    User user = twitter.showUser(oAuthAccessToken.getUserId());
                    String userName = user.getName();
                    return userName;

                } catch (TwitterException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkTwitterSwitch = false;
                            twitterShareSwitch.setChecked(false);
                        }
                    });
                    e.printStackTrace();
                }
            } else {
                //Get access token
                String oauth_token = sharedPreferences.readFromPreferences(TwitterConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
                String oauth_token_secret = sharedPreferences.readFromPreferences(TwitterConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
                oAuthAccessToken = new AccessToken(oauth_token, oauth_token_secret);

                try {
                    TwitterShare.getInstance().setTwitterFactory(oAuthAccessToken);
                    // The fragment may be detached by the time this background work finishes, so
                    // UI updates are posted only while an activity is present.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkTwitterSwitch = false;
                                twitterShareSwitch.setChecked(true);
                            }
                        });
                    }
                    User user = TwitterShare.getInstance().getTwitter().showUser(oAuthAccessToken.getUserId());
                    String userName = user.getName();
                    return userName;

                } catch (TwitterException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkTwitterSwitch = false;
                                twitterShareSwitch.setChecked(false);
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String userName) {

        }
    }

    /**
     * Fetches the request token off the main thread, then opens its authentication URL in a
     * browser; the browser's return to the callback URL is handled by initControl.
     */
    class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {
        @Override
        protected void onPostExecute(RequestToken requestToken) {
            if (requestToken != null) {
                String authorizationURL = requestToken.getAuthenticationURL();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationURL));
                startActivity(intent);
            }
        }

        @Override
        protected RequestToken doInBackground(String... params) {

            return TwitterShare.getInstance().getRequestToken();
        }
    }

    /**
     * Posts the tweet in the background. It needs a stored token and secret that are not blank,
     * and attaches the cropped image file when selectedImageURI is set. It returns false if the
     * tokens are missing or Twitter throws, and onPostExecute turns the result into a toast.
     */
    class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    Toast.makeText(ChatFindApplication.getContext(), "Tweet successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChatFindApplication.getContext(), "Tweet failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
            }

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                String oauth_token = sharedPreferences.readFromPreferences(TwitterConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
                String oauth_token_secret = sharedPreferences.readFromPreferences(TwitterConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");

                if (!isNullOrWhitespace(oauth_token) && !isNullOrWhitespace(oauth_token_secret)) {
                    AccessToken oAuthAccessToken = new AccessToken(oauth_token, oauth_token_secret);

                    StatusUpdate st = new StatusUpdate(strings[0]);

                    if (selectedImageURI != null) {
                        // The image is read by file path, so this works only for a file URI such
                        // as the cropped local image.
                        File twitterImage = new File(selectedImageURI.getPath());
                        st.setMedia(twitterImage);
                    }
                    Twitter twitter = TwitterShare.getInstance().getTwitterFactory().getInstance(oAuthAccessToken);
                    twitter.updateStatus(st);

                    return true;
                }
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Treats null, "" and all-blank text alike, for example "  " counts as missing.
     */
    private static boolean isNullOrWhitespace(String s) {
        return s == null || s.isEmpty() || s.trim().isEmpty();
    }

    /**
     * Used when focus leaves the tag field, for example on a tap elsewhere or before picking a
     * photo, so typed text is not lost.
     */
    private void addTagsOnKeyboardClose() {

        String tagInput = tagsEditText.getText().toString().trim();
        if (tagInput.length() > 0) {

            Tag tag = new Tag(tagInput);
            addUserTag(tag);
            tagsEditText.setText("");
            updateAddTagButton();
        }
    }

    @Override
    public void onFinishDealFragment(String selectedDiscount, String dateFormated, long dateTimeStamp, String voucherCode, String ownDiscountTitle) {

        // Deal results are applied only while the deals category is selected, compared ignoring
        // case.
        if (mSelectedCategory != null && mSelectedCategory.categoryId.equalsIgnoreCase(Constants.CATEGORY_DEALS_ID)) {

            String[] dealDiscounts = new String[1];
            //UPDATE DISCOUNT
            if (selectedDiscount.equalsIgnoreCase(Constants.TYPE_OWN_DISCOUNT)) {
                mDealDiscountTitle = ownDiscountTitle;
                dealDiscounts[0] = ownDiscountTitle;
            } else {
                mDealDiscountTitle = selectedDiscount;
                dealDiscounts[0] = selectedDiscount;
            }


            // The dialog returned no real choice, the placeholder with a 0 timestamp, so the
            // summaries stay hidden and expiry and voucher keep their old values.
            if (selectedDiscount.equalsIgnoreCase("Select a Discount") && dateTimeStamp == 0L) {
                return;
            }
            ArrayAdapter<String> discountAdpater = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, dealDiscounts);
            discountAdpater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mDealDiscountSpinner.setAdapter(discountAdpater);
            mDealDiscountSpinner.setClickable(false);
            mTypedDiscountContainer.setVisibility(View.VISIBLE);
            mDatePickerContainer.setVisibility(View.VISIBLE);
            mDateVoucherContainer.setVisibility(View.VISIBLE);

            // Stored for savePostToDB and for reopening the dialog with the same date via
            // showDealPromoDialog.
            mDealExpiryDateInMillis = dateTimeStamp;
            mVoucherCode = voucherCode;

            String expiryDate = "Expiry date: " + dateFormated;
            mDealExpiryDate.setText(expiryDate);
            mSelectDiscount.setVisibility(View.GONE);
        }

    }

    private void showDealPromoDialog() {

        // Any existing "dialog" fragment is removed in the same transaction, so repeated taps
        // leave one deal dialog, and the back stack entry lets back close it.
        FragmentTransaction fragmentTransactionEvent = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog != null)
            fragmentTransactionEvent.remove(dialog);
        fragmentTransactionEvent.addToBackStack(null);

        PostDealDialogFragment newFragment = new PostDealDialogFragment();
        // Passes the discount list and the current date and title, so a reopened dialog starts
        // from the previous choice.
        newFragment.setDealDiscounts(mDiscountList);
        newFragment.setDate(mDealExpiryDateInMillis);
        newFragment.setDiscountTitle(mDealDiscountTitle);
        // The result comes back through the PostDealDialogListener interface this fragment
        // implements; request code 300 is only passed along.
        newFragment.setTargetFragment(CreatePostFragment.this, 300);
        newFragment.setCancelable(true);
        try {
            // An exception from showing, for example after the state was saved, is swallowed and
            // no dialog appears.
            newFragment.show(fragmentTransactionEvent, "dialog");
        } catch (Exception ex) {
        }

    }

    /**
     * Request code for the wallet-linking screen; onActivityResult continues to the sell screen
     * only when that screen returns result 2213.
     */
    private static final int REQUESTCODE_LINK_SELLER_PAYPAL = 12302;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks below are independent ifs, so each result goes to every handler whose request
        // code it matches; the Facebook manager receives all results once it exists.
        if (requestCode == PictureHelper.CODE_PHOTO_CAMERA_SELECTED || requestCode == PictureHelper.CODE_PHOTO_GALLERY_SELECTED) {
            mPictureHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Crop result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            mPictureHelper.handleCrop(resultCode, data);
        }
        if (requestCode == REQUESTCODE_LINK_SELLER_PAYPAL && resultCode == 2213) {
            Intent intent = new Intent(getActivity(), SellProductsActivity.class);
            intent.putExtra("SellProductsActivityBundleData", mCreatePost);
            getActivity().startActivity(intent);
        }
        // The Facebook share dialog answers through its callback manager
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume; a null location keeps the last known coordinates.
        Location location = mGPSService.getLocation();
        if (location != null) {
            mLatitude = String.valueOf(location.getLatitude());
            mLongitude = String.valueOf(location.getLongitude());
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            if (result.isSuccess()) {
                fillBoostLevels(new TreeMap<>(inventory.getSkuDetails()));
            }
        }
    };

    /**
     * Checkout analytics record the price in micros, the unit billing reports, so 0.99 is logged
     * as 990000. Request code 10001 and an empty payload go to the billing helper; an in-progress
     * exception means no purchase starts.
     */
    public void launchPurchaseFlow() {
        try {
            if (selectedSKU != null) {
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putTotalPrice(BigDecimal.valueOf(selectedSKU.getPriceAmountMicros()))
                        .putCurrency(Currency.getInstance(selectedSKU.getPriceCurrencyCode()))
                        .putItemCount(1));
                mHelper.launchPurchaseFlow(activity, selectedSKU.getSku(), 10001,
                        mPurchaseFinishedListener, "");
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (result.isSuccess()) {
                // consume the boost purchase
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                }
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                myPurchase = purchase;
                savePostToDB();
                createInvoiceOnServer(purchase);
                logPurchase(true);
            } else {
                logPurchase(false);
            }
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    private void inAppSetup(IabHelper mHelper) {
    }

    /**
     * Creates one row per SKU, labelled with description and price. The whole section is shown
     * only when the store returned at least one SKU.
     */
    private void fillBoostLevels(Map<String, SkuDetails> inAppProductList) {
        if (inAppProductList == null) return;
        // the boost levels show when the store offers any
        boostPostContainer.setVisibility(inAppProductList.isEmpty() ? View.GONE : View.VISIBLE);
        postBoostLevels.setVisibility(View.VISIBLE);


        for (Map.Entry<String, SkuDetails> entry : inAppProductList.entrySet()) {
            final SkuDetails skuDetails = entry.getValue();

            LinearLayout categoryLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.post_boost_levels_layout, null);
            TextView title = (TextView) categoryLayout.findViewById(R.id.boost_level_post_title);
            title.setText(skuDetails.getDescription() + " " + skuDetails.getPrice());
            postBoostLevels.addView(categoryLayout);


            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LinearLayout _this = (LinearLayout) view;
                    for (int idx = 0; idx < postBoostLevels.getChildCount(); idx++) {
                        LinearLayout _childlayout = (LinearLayout) postBoostLevels.getChildAt(idx);
                        ImageView selection = (ImageView) _childlayout.findViewById(R.id.boost_level_post_selection_img);
                        selection.setImageResource(R.drawable.post_category_unselected);
                    }
                    // Tapping the selected boost again clears selectedSKU and reopens the list.
                    // Tapping another, or the first tap, selects it, fills the summary, collapses
                    // the list and logs an add-to-cart event.
                    if (selectedSKU != null) {
                        if (!selectedSKU.equals(skuDetails)) {
                            selectedSKU = skuDetails;
                            ((ImageView) _this.findViewById(R.id.boost_level_post_selection_img)).setImageResource(R.drawable.post_category_selected);
                            ((TextView) mSelectedBoostLevelContainer.findViewById(R.id.boost_level_selected_title)).setText(selectedSKU.getDescription() + " " + selectedSKU.getPrice());
                            postBoostLevels.setVisibility(View.GONE);
                            mSelectedBoostLevelContainer.setVisibility(View.VISIBLE);
                            Answers.getInstance().logAddToCart(new AddToCartEvent()
                                    .putItemPrice(BigDecimal.valueOf(selectedSKU.getPriceAmountMicros()))
                                    .putCurrency(Currency.getInstance(selectedSKU.getPriceCurrencyCode()))
                                    .putItemName(selectedSKU.getDescription())
                                    .putItemType(selectedSKU.getTitle())
                                    .putItemId(selectedSKU.getSku()));
                        } else {
                            selectedSKU = null;
                            mSelectedBoostLevelContainer.setVisibility(View.GONE);
                            postBoostLevels.setVisibility(View.VISIBLE);
                        }
                    } else {
                        selectedSKU = skuDetails;
                        ((ImageView) _this.findViewById(R.id.boost_level_post_selection_img)).setImageResource(R.drawable.post_category_selected);
                        ((TextView) mSelectedBoostLevelContainer.findViewById(R.id.boost_level_selected_title)).setText(selectedSKU.getDescription() + " " + selectedSKU.getPrice());
                        postBoostLevels.setVisibility(View.GONE);
                        mSelectedBoostLevelContainer.setVisibility(View.VISIBLE);
                        Answers.getInstance().logAddToCart(new AddToCartEvent()
                                .putItemPrice(BigDecimal.valueOf(selectedSKU.getPriceAmountMicros()))
                                .putCurrency(Currency.getInstance(selectedSKU.getPriceCurrencyCode()))
                                .putItemName(selectedSKU.getDescription())
                                .putItemType(selectedSKU.getTitle())
                                .putItemId(selectedSKU.getSku()));
                    }


                }
            });
        }
    }

    /**
     * Sends a BOOSTPOST invoice with the SKU's formatted price and the post's text. The payee
     * comes from the chosen entity, and the payment fields carry the purchase's string form and
     * state. A reply is ignored; a network failure shows a toast.
     */
    private void createInvoiceOnServer(Purchase p) {
        Map invoice = new HashMap<>();
        invoice.put("amountinusd", selectedSKU.getPrice());
        invoice.put("title", postTitle.getText().toString().trim());
        invoice.put("description", postDescription.getText().toString().trim());
        invoice.put("invoicetype", "BOOSTPOST");
        invoice.put("payeeaccounttype", (mEntityType == 0) ? AccountType.PERSONAL.name() : AccountType.BUSINESS.name());
        invoice.put("payeename", mEntityName);
        invoice.put("payeeuserid", mEntityId);
        invoice.put("paymentresponse", p.toString());
        invoice.put("paymentstatus", p.getPurchaseState());
        invoice.put("payoraccounttype", "PERSONAL");
        invoice.put("payorname", mEntityName);
        mPaymentService.createBoostPostInvoice(invoice).enqueue(new retrofit2.Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                Toast.makeText(getContext(), "Failed to create invoice", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Uses selectedSKU for the price, currency and item details, so it must still be set when the
     * consumption callback runs.
     */
    private void logPurchase(boolean success) {
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(selectedSKU.getPriceAmountMicros()))
                .putCurrency(Currency.getInstance(selectedSKU.getPriceCurrencyCode()))
                .putItemName(selectedSKU.getDescription())
                .putItemType(selectedSKU.getTitle())
                .putItemId(selectedSKU.getSku())
                .putSuccess(success));
    }

    /**
     * Deletion is a status change to DELETED rather than removal on the server. On success the
     * local row is removed off the main thread, a local broadcast carries the post id to
     * listeners, and the activity closes. Any failure shows a toast and keeps the screen.
     */
    private void deletePostFromServer() {
        PostStatus status = new PostStatus();
        status.setPostId(mCreatePost.getPostId());
        status.setAssociateAccountId(mCreatePost.getAssociateAccountId());
        status.setPostStatus(PostStatusType.DELETED.name());
        status.setPostedByAccountId(mCreatePost.getPostedByAccountId());

        mPostService.postChangeStatus(status).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ChatFindApplication.getContext().getContentResolver().delete(ChatFindContentProvider.POSTS_CONTENT_URI, "posts_postid= ?", new String[]{mCreatePost.getPostId()});
                        }
                    }).start();
                    Intent intent = new Intent(BROADCAST_ACTION_DELETE_POST);
                    intent.putExtra(BROADCAST_ACTION_DELETE_POST_ID, mCreatePost.getPostId());
                    LocalBroadcastManager.getInstance(ChatFindApplication.getContext()).sendBroadcast(intent);
                    try {
                        getActivity().finish();
                    } catch (Exception ex) {
                    }
                } else {
                    AWSApiErrorUtils.parseError(response);
                    Toast.makeText(getActivity(), "Post couldn't be deleted, try again later!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getActivity(), "Post couldn't be deleted, try again later!!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Local broadcast action sent after a post is deleted; the post id travels under
     * BROADCAST_ACTION_DELETE_POST_ID.
     */
    public static final String BROADCAST_ACTION_DELETE_POST = "BROADCAST_ACTION_DELETE_POST";

    public static final String BROADCAST_ACTION_DELETE_POST_ID = "BROADCAST_ACTION_DELETE_POST_ID";

    /**
     * Holds the chosen category; the type is kept as the enum's name string, as produced from
     * Category.getCategoryType().name().
     */
    private class SelectedCategory {
        String categoryName, categoryId, categoryType;

        public SelectedCategory(String categoryName, String categoryId, String categoryType) {
            this.categoryName = categoryName;
            this.categoryId = categoryId;
            this.categoryType = categoryType;
        }

        public String getCategoryName() {
            return categoryName;
        }


        public String getCategoryId() {
            return categoryId;
        }


        public String getCategoryType() {
            return categoryType;
        }

    }

    /**
     * Inflates the share layout, writes the poster's name into the watermark text, puts the
     * decoded local image into it, then renders the whole view into a new bitmap.
     */
    public static Bitmap generateImageWithWatermark(Activity context, Uri imageUri, Post session) {
        //Get LayoutInflater instance
        LayoutInflater _this = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate the share layout from XML
        View container = _this.inflate(R.layout.post_share_layout, null);

        ((TextView) container.findViewById(R.id.watermark_text)).setText("from " + session.getPostedByAccountName() + "'s post on");


        Bitmap pictureBitmap = BitmapFactory.decodeFile(imageUri.getPath());
        ((ImageView) container.findViewById(R.id.post_image)).setImageBitmap(pictureBitmap);
        //Prepare the output directory
        File extDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ChatFind");
        // Returns null when the output folder under external storage is missing and cannot be
        // created, so no bitmap is produced.
        if (!extDir.exists() && !extDir.mkdirs()) {
            return null;
        }

        // Build a time-stamped file path for the image and log it
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File outputFile = new File(extDir.getAbsolutePath()
                + File.separator + "IMG_" + timeStamp + ".jpeg");
        Log.d("### Storage", extDir.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        // Measure the view at its natural (unspecified) size
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        // now adjust the height and width here
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());


        // Draw the laid-out view into a bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(container.getMeasuredWidth(),
                container.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // The view is first measured with unspecified size and laid out at that size, so the
        // bitmap matches the layout's natural width and height; drawing then copies the view into
        // it.
        Canvas canvas = new Canvas(croppedBitmap);
        container.draw(canvas);

        return croppedBitmap;
    }
}
