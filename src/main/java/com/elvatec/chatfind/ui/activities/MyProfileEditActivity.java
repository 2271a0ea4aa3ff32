/*
 * Lets the signed-in user edit their own profile. It shows the current photo and opens the
 * personal-details, tags and location-pin editors for results. It also replaces the profile photo
 * through a camera or gallery pick, a crop, an upload and a server update. Profile values arrive
 * as launch extras, and onActivityResult matches each returning editor by its request code, stores
 * changed details and flashes a short confirmation overlay. The photo path runs showPhotoOptions,
 * a permission check, the picker, beginCrop, handleCrop, the upload helper and finally the
 * accounts service, with the shared progress dialog shown from the finished crop until the server
 * call ends.
 */
package com.elvatec.chatfind.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.aws.AmazonAWSListener;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.ImageHelper;
import com.elvatec.chatfind.helpers.PictureHelper;
import com.elvatec.chatfind.helpers.ResizeImageTransformation;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileEditActivity extends AppCompatActivity {

    private ScrollView mScrollView;
    /**
     * Banner shown for three seconds after an editor reports a change; onCreate makes it INVISIBLE
     * at start.
     */
    private RelativeLayout mInfoOverlay;
    /**
     * Holds the generated pin rows and their separators; getExtraPinsInformation looks it up
     * itself if initView has not run.
     */
    private LinearLayout mPinsContainer;
    private Toolbar mToolbar;
    private ImageView mProfileImage;

    private String mFirstName;
    private String mLastName;
    private String mEmail;
    /**
     * Photo URL from the launch extras; Picasso loads it in initView and openEditInfoScreen passes
     * it on to the details editor.
     */
    private String mProfileImg;
    /**
     * Read from preferences only when launch extras exist; it is the path id for the account
     * update and the row key for the local image update.
     */
    private String mLoggedInUserId;
    private String[] mTags;
    /**
     * Falls back to UNHIDE_PROFILE, the string "0", when the launch extras have no "hidden" entry.
     */
    private String mHidden;
    private String UNHIDE_PROFILE = "0";
    private String mCompany;
    private String mPosition;
    private String mLocationToShow;
    private ProgressDialog mProgressDialog;

    /**
     * Request codes for editors started with startActivityForResult; onActivityResult tells the
     * results apart only by these numbers.
     */
    private final static int CODE_TAGS_UPDATED = 1001;
    private final static int CODE_INFO_UPDATED = 1003;
    /**
     * The pin codes are consecutive, and openUserLocationScreen maps pin ids 0 to 3 onto 1004 to
     * 1007.
     */
    private final static int CODE_PIN_0_UPDATED = 1004;
    private final static int CODE_PIN_1_UPDATED = 1005;
    private final static int CODE_PIN_2_UPDATED = 1006;
    private final static int CODE_PIN_3_UPDATED = 1007;

    /**
     * Codes for the two photo pickers; crop results come back under the cropper library's own
     * request code instead.
     */
    private final static int CODE_PHOTO_GALLERY_SELECTED = 1;
    private final static int CODE_PHOTO_CAMERA_SELECTED = 2;

    /**
     * File the camera app writes into. It is saved in onSaveInstanceState because this activity
     * can be recreated while the camera app is in front.
     */
    private Uri capturedImageUri;
    private AccountsService mAccountsService;
    /**
     * Filesystem path resolved from the crop output, handed to the upload helper.
     */
    private String mCroppedImageFilePath;

    /**
     * Index of the tapped photo option. It is compared with CAMERA_OPTION and GALLERY_OPTION,
     * which match the order of the items built in showPhotoOptions.
     */
    private int SELECTED_OPTION;
    private int CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 121;
    private final int CAMERA_OPTION = 0;
    private final int GALLERY_OPTION = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_my_profile);

        // Profile values and views are set up only when the activity was launched with extras.
        if (getIntent().getExtras() != null) {
            Bundle mBundle = getIntent().getExtras();
            mFirstName = mBundle.getString("first_name");
            mLastName = mBundle.getString("last_name");
            mEmail = mBundle.getString("email");
            mProfileImg = mBundle.getString("profile_img");
            mTags = mBundle.getStringArray("tags");
            mHidden = mBundle.getString("hidden", UNHIDE_PROFILE);
            // The user id comes from stored preferences, not from the extras; the empty default is
            // used when no id is stored.
            mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
            mCompany =  mBundle.getString("company");
            mPosition = mBundle.getString("position");
            mLocationToShow = mBundle.getString("locationToShow");
            mInfoOverlay = (RelativeLayout) findViewById(R.id.info_overlay);
            // Hidden until a returning editor reports an update.
            mInfoOverlay.setVisibility(View.INVISIBLE);
            initView();
        }

        // Built even without extras; the photo update calls updateAccountBasic through it.
        mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        // Fills the pins container with the default pin row.
        getExtraPinsInformation();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the non-cancellable dialog when the activity leaves the foreground; the upload
        // and server callbacks check isShowing before dismissing, so they skip a dialog that is
        // already gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save file url in bundle
        outState.putParcelable("file_uri", capturedImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        if (savedInstanceState.getParcelable("file_uri") != null) {
            // Restores the camera target so onActivityResult can still find the photo file after
            // recreation.
            capturedImageUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    private void returnToEditProfile() {
        // The keyboard is hidden before finishing so it does not stay open over the returning
        // screen.
        Utils.hideKeyboard(getParent());
        Utils.hideKeyboard(getCurrentFocus());

        // Reuses the launch intent, so the caller gets back its own extras plus "updated" set to
        // false.
        Intent mReturnIntent = getIntent();
        mReturnIntent.putExtra("updated", false);
        setResult(RESULT_OK,mReturnIntent);

        MyProfileEditActivity.this.finish();
        MyProfileEditActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right );

    }

    /**
     * Same steps as returnToEditProfile, except that the caller receives "updated" set to true.
     */
    private void returnToEditProfileWithUpdate() {
        Utils.hideKeyboard(getParent());
        Utils.hideKeyboard(getCurrentFocus());

        Intent mReturnIntent = getIntent();
        mReturnIntent.putExtra("updated", true);
        setResult(RESULT_OK,mReturnIntent);

        MyProfileEditActivity.this.finish();
        MyProfileEditActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right );

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Sets the result with "updated" false and plays the slide-out animation.
        returnToEditProfile();
    }


    public void initView() {
        // Cancelling by back key or outside touch is off, so the dialog closes only through the
        // upload and server callbacks or onPause.
        mProgressDialog = new ProgressDialog(MyProfileEditActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_myprofile_updating_profile));
        mScrollView = (ScrollView) findViewById(R.id.content_scrollview);


        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_myprofile));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED with
                // no data, unlike the back key path.
                Utils.hideKeyboard(getParent());
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        mProfileImage = (ImageView) findViewById(R.id.profileImageView);


        // Exceptions while building the Picasso request, such as one for an empty path, are
        // ignored so the screen still opens with no photo.
        try {
            Picasso.with(MyProfileEditActivity.this)
                    .load(mProfileImg)
                    .transform(new ResizeImageTransformation(300))
                    .into(mProfileImage);
        } catch (Exception ex) {

        }


        // Each row below opens its editor for a result, and the request code it uses decides the
        // handling in onActivityResult.
        LinearLayout mEditInfoView = (LinearLayout) findViewById(R.id.personal_details_view);
        mEditInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditInfoScreen();

            }
        });

        LinearLayout mUploadPhoto = (LinearLayout) findViewById(R.id.photo_upload);
        mUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();

            }
        });

        LinearLayout mOpenTagsView = (LinearLayout) findViewById(R.id.tags_view);
        mOpenTagsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagsScreen();
            }
        });

        mPinsContainer = (LinearLayout) findViewById(R.id.pins_container);

        // The layout may lack this row, hence the null check; when present, it opens the editor
        // for pin 0 with the coordinates stored on the device.
        LinearLayout mOpenPin0View = (LinearLayout) findViewById(R.id.pin_1_location_view);
        if(mOpenPin0View != null) {
            mOpenPin0View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create a query to get the user profile of currently logged in user from the device DB
                    final Cursor mUserProfileQuery = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                            new String[]{"myprofile_latitude",
                                    "myprofile_longitude"}, null, null, null);

                    // Check if the logged in user profile has latitude and longitude and fetch that, otherwise open the location screen at 0, 0
                    if (mUserProfileQuery != null && mUserProfileQuery.moveToFirst()) {
                        String latitudeString = mUserProfileQuery.getString(mUserProfileQuery.getColumnIndexOrThrow("myprofile_latitude"));
                        String longitudeString = mUserProfileQuery.getString(mUserProfileQuery.getColumnIndexOrThrow("myprofile_longitude"));

                        // Only latitude is checked: an empty value or the text "null" opens the
                        // screen at 0, 0. Otherwise both strings are parsed, e.g. "45.5" and
                        // "-73.6" open it at those values, and a non-numeric string makes
                        // parseDouble throw.
                        if (TextUtils.isEmpty(latitudeString) || latitudeString.equals("null")) {
                            openUserLocationScreen(0, 0, 0);
                        }
                        else {
                            openUserLocationScreen(0, Double.parseDouble(latitudeString), Double.parseDouble(longitudeString));
                        }
                        // When the query returns no row, nothing opens.
                        mUserProfileQuery.close();
                    }
                }
            });
        }
    }

    /**
     * Builds the first pin row, with id 0, and a 1 dp separator under it; the row opens the editor
     * for pin 0 with coordinates from the local profile.
     */
    private void addDefaultPinView() {
        LinearLayout mPinsContainer = (LinearLayout) findViewById(R.id.pins_container);
        // Inflated with the application context and no parent, so its layout params are set by
        // hand below.
        final LinearLayout mPinView = (LinearLayout) View.inflate(ChatFindApplication.getContext(),
                R.layout.user_pin_view, null);

        //Set the layout params for the pin
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Utils.pxFromDp(ChatFindApplication.getContext(), 40)
        );

        //Set the margins necessary for allowing the pin to be added correctly to the layout
        layoutParams.topMargin = 0;
        mPinView.setLayoutParams(layoutParams);
        mPinView.setId(0);
        //Set the pin to be clickable
        mPinView.setClickable(true);

        TextView pinLocationTextView = (TextView) mPinView.findViewById(R.id.pin_location_text);
        String defaultPinText = getString(R.string.pin_location_title);
        pinLocationTextView.setText(defaultPinText);

        mPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create a query to get the user profile of currently logged in user from the device DB
                final Cursor mUserProfileQuery = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                        new String[]{"myprofile_latitude",
                                "myprofile_longitude"}, null, null, null);

                // Check if the logged in user profile has latitude and longitude and fetch that, otherwise open the location screen at 0, 0
                if (mUserProfileQuery != null && mUserProfileQuery.moveToFirst()) {
                    String latitudeString = mUserProfileQuery.getString(mUserProfileQuery.getColumnIndexOrThrow("myprofile_latitude"));
                    String longitudeString = mUserProfileQuery.getString(mUserProfileQuery.getColumnIndexOrThrow("myprofile_longitude"));

                    if (TextUtils.isEmpty(latitudeString) || latitudeString.equals("null")) {
                        openUserLocationScreen(0, 0, 0);
                    }
                    else {
                        openUserLocationScreen(0, Double.parseDouble(latitudeString), Double.parseDouble(longitudeString));
                    }
                    mUserProfileQuery.close();
                }
            }
        });

        // Added before its separator, so every pin row has a line under it.
        mPinsContainer.addView(mPinView);

        //Create the View to divide the pins in order to maintain the design
        View mLineSeparator = View.inflate(ChatFindApplication.getContext(), R.layout.business_pins_view_line_separator, null);

        // Separator height is 1 dp converted to pixels for the screen's density.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Utils.pxFromDp(ChatFindApplication.getContext(), 1)
        );
        mLineSeparator.setLayoutParams(marginLayoutParams);
        mPinsContainer.addView(mLineSeparator);
    }

    /**
     * Appends numberOfPins rows. Row i opens the editor for pin i + 1 with locations[i][0] as
     * latitude and locations[i][1] as longitude, so locations needs at least numberOfPins pairs.
     * For example numberOfPins 2 adds "2nd Pin Location" for pin 1 under code 1005 and "3rd Pin
     * Location" for pin 2 under code 1006.
     */
    private void addDynamicPinViews(int numberOfPins, final double[][] locations) {
        LinearLayout mPinsContainer = (LinearLayout) findViewById(R.id.pins_container);
        for (int i = 0; i < numberOfPins; ++i) {
            final LinearLayout mPinView = (LinearLayout) View.inflate(ChatFindApplication.getContext(),
                    R.layout.user_pin_view, null);

            //Set the layout params for the pin
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.pxFromDp(ChatFindApplication.getContext(), 40));

            //Set the margins necessary for allowing the pin to be added correctly to the layout
            layoutParams.topMargin = 0;
            mPinView.setLayoutParams(layoutParams);
            mPinView.setId(i);
            //Set the pin to be clickable
            mPinView.setClickable(true);
            TextView pinLocationTextView = (TextView) mPinView.findViewById(R.id.pin_location_text);
            String secondPinText = "";

            switch (i) {
                case 0:
                    secondPinText = "2nd Pin Location";
                    break;
                case 1:
                    secondPinText = "3rd Pin Location";
                    break;
                default:
                    // From i = 2 on, the label is computed: i = 2 gives ordinal(4), so "4th Pin
                    // Location".
                    secondPinText = ordinal(i + 2) + " Pin Location";
                    break;
            }

            pinLocationTextView.setText(secondPinText);

            // Copied into a final local so each listener keeps its own iteration's index.
            final int pinNumber = i;

            mPinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserLocationScreen(pinNumber + 1, locations[pinNumber][0], locations[pinNumber][1]);
                }
            });

            mPinsContainer.addView(mPinView);

            //Create the View to divide the pins in order to maintain the design
            View mLineSeparator = View.inflate(ChatFindApplication.getContext(), R.layout.business_pins_view_line_separator, null);

            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) Utils.pxFromDp(ChatFindApplication.getContext(), 1)
            );
            mLineSeparator.setLayoutParams(marginLayoutParams);
            mPinsContainer.addView(mLineSeparator);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Camera results carry no data; the photo is read from the file at capturedImageUri,
        // turned back into a file Uri and sent to the cropper.
        if (requestCode == CODE_PHOTO_CAMERA_SELECTED && resultCode == RESULT_OK) {
            File filePath = new File(capturedImageUri.getPath());
            Uri canonicalPath = Uri.fromFile(filePath);
            beginCrop(canonicalPath);
        }

        else if (requestCode == CODE_PHOTO_GALLERY_SELECTED && resultCode == RESULT_OK) {
            // Gallery results carry the picked image as the intent's data Uri.
            beginCrop(result.getData());
        }

        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Handled for any result code; only a successful crop returns a Uri, which is then
            // sent for media scanning.
            Uri croppedfile = handleCrop(resultCode, result);
            if (croppedfile != null) {
                galleryAddPic(croppedfile);
            }
        }

        else if (requestCode == CODE_TAGS_UPDATED) {
            // Any exception while showing the banner is swallowed, so a returning editor cannot
            // crash this screen.
            try {
                if (result != null && result.getBooleanExtra("updated", false)) {
                    mInfoOverlay.setVisibility(View.VISIBLE);
                    // Moving the overlay's top to the scroll offset puts it over the part of the
                    // content now on screen.
                    mInfoOverlay.setTop(mScrollView.getScrollY());
                    TextView t = (TextView) findViewById(R.id.info_overlay_text);
                    t.setText(R.string.my_profile_edit_activity_tags_updated);

                    // The Handler hides the banner after 3000 ms; a second update within that time
                    // queues another hide without cancelling the first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mInfoOverlay.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            } catch (Exception e) {

            }
        }

        else if (requestCode == CODE_PIN_0_UPDATED) {
            try {
                if (result != null && result.getBooleanExtra("updated", false)) {
                    // Pin results rebuild the pin rows before showing the banner; the branches for
                    // the other pins do the same with their own text.
                    getExtraPinsInformation();
                    mInfoOverlay.setVisibility(View.VISIBLE);
                    mInfoOverlay.setTop(mScrollView.getScrollY());
                    TextView t = (TextView) findViewById(R.id.info_overlay_text);
                    t.setText(R.string.my_profile_edit_activity__main_pin_updated);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mInfoOverlay.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            } catch (Exception e) {

            }
        }

        else if (requestCode == CODE_PIN_1_UPDATED) {
            try {
                if (result != null && result.getBooleanExtra("updated", false)) {
                    getExtraPinsInformation();
                    mInfoOverlay.setVisibility(View.VISIBLE);
                    mInfoOverlay.setTop(mScrollView.getScrollY());
                    TextView t = (TextView) findViewById(R.id.info_overlay_text);
                    t.setText(R.string.my_profile_edit_activity_second_pin_updated);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mInfoOverlay.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            } catch (Exception e) {

            }
        }

        else if (requestCode == CODE_PIN_2_UPDATED) {
            try {
                if (result != null && result.getBooleanExtra("updated", false)) {
                    getExtraPinsInformation();
                    mInfoOverlay.setVisibility(View.VISIBLE);
                    mInfoOverlay.setTop(mScrollView.getScrollY());
                    TextView t = (TextView) findViewById(R.id.info_overlay_text);
                    t.setText(R.string.my_profile_edit_activity_third_pin_updated);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mInfoOverlay.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            } catch (Exception e) {

            }
        }

        else if (requestCode == CODE_PIN_3_UPDATED) {
            try {
                if (result != null && result.getBooleanExtra("updated", false)) {
                    getExtraPinsInformation();
                    mInfoOverlay.setVisibility(View.VISIBLE);
                    mInfoOverlay.setTop(mScrollView.getScrollY());
                    TextView t = (TextView) findViewById(R.id.info_overlay_text);
                    t.setText(R.string.my_edit_activity_fourth_pin_updated);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mInfoOverlay.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            } catch (Exception e) {

            }
        }

        else if (requestCode == CODE_INFO_UPDATED) {
            try {
                if (result != null && result.getBooleanExtra("updated", false)) {
                    // The received details replace the fields, so the next openEditInfoScreen
                    // sends the edited name and email; company and position are stored but not
                    // sent there.
                    final String mFirstNameReceived = result.getStringExtra("first_name");
                    final String mLastNameReceived = result.getStringExtra("last_name");
                    final String mEmailReceived = result.getStringExtra("email");
                    final String mCompanyReceived =result.getStringExtra("company");
                    final String mPositionReceived =result.getStringExtra("position");

                    this.mFirstName = mFirstNameReceived;
                    this.mLastName = mLastNameReceived;
                    this.mEmail = mEmailReceived;
                    this.mCompany =mCompanyReceived;
                    this.mPosition = mPositionReceived;

                    mInfoOverlay.setVisibility(View.VISIBLE);
                    mInfoOverlay.setTop(mScrollView.getScrollY());
                    TextView t = (TextView) findViewById(R.id.info_overlay_text);
                    t.setText(R.string.my_edit_activity_info_updated);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mInfoOverlay.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends photo, name and email to the details editor; its reply comes back under
     * CODE_INFO_UPDATED with "updated" and the new values.
     */
    public void openEditInfoScreen() {
        Intent mIntent = new Intent(
                this.getApplicationContext(),
                MyProfileEditPersonalDetailsActivity.class
        );


        Bundle mBundle = new Bundle();
        mBundle.putString("profile_img", mProfileImg);
        mBundle.putString("first_name", mFirstName);
        mBundle.putString("last_name", mLastName);
        mBundle.putString("email", mEmail);
        mIntent.putExtras(mBundle);

        startActivityForResult(mIntent, CODE_INFO_UPDATED);
        // The forward slide is the mirror of the one played when this screen finishes.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openTagsScreen() {
        Intent mIntent = new Intent(
                this.getApplicationContext(),
                EditTagsActivity.class
        );

        // The tags editor gets no extras; only its "updated" flag is read back.
        startActivityForResult(mIntent, CODE_TAGS_UPDATED);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Pin ids 0 to 3 each get their own request code, so onActivityResult can show the matching
     * message. Any other id falls back to CODE_PIN_0_UPDATED; pinId 5, for example, is reported as
     * the main pin.
     */
    public void openUserLocationScreen(int pinId, double latitude, double longitude) {
        Intent mIntent = new Intent(
                this.getApplicationContext(),
                EditUserLocationActivity.class
        );
        Bundle mBundle = new Bundle();
        // The editor receives the pin number and its starting coordinates in one bundle.
        mBundle.putInt("pin_number", pinId);
        mBundle.putDouble("latitude", latitude);
        mBundle.putDouble("longitude", longitude);
        mIntent.putExtras(mBundle);

        switch (pinId) {
            case 0:
                startActivityForResult(mIntent, CODE_PIN_0_UPDATED);
                break;
            case 1:
                startActivityForResult(mIntent, CODE_PIN_1_UPDATED);
                break;
            case 2:
                startActivityForResult(mIntent, CODE_PIN_2_UPDATED);
                break;
            case 3:
                startActivityForResult(mIntent, CODE_PIN_3_UPDATED);
                break;
            default:
                startActivityForResult(mIntent, CODE_PIN_0_UPDATED);
                break;
        }

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showPhotoOptions() {
        // Built in this order on purpose: index 0 is the camera and 1 the gallery, matching
        // CAMERA_OPTION and GALLERY_OPTION.
        final CharSequence[] items = {
                ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_camera),
                ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_gallery)
        };

        // The theme wrapper gives the dialog the app's base style.
        Context mContext = new ContextThemeWrapper(this, R.style.AppTheme_Base);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.alertdialog_photo_upload_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Both branches store the tapped index, then check permissions before anything
                // opens.
                if (items[item].equals(ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_camera))) {
                    SELECTED_OPTION = item;
                    checkStoragePermissionsGranted();
                }

                else if (items[item].equals(ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_gallery))) {
                    SELECTED_OPTION = item;
                    checkStoragePermissionsGranted();
                }
            }

        });

        // The negative button only closes the dialog, leaving SELECTED_OPTION unchanged.
        builder.setNegativeButton(
                R.string.alertdialog_photo_upload_negative_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        builder.show();
    }

    private void showPhotoCamera() {
        // Installs an empty VM policy, which turns off StrictMode checks, among them the one that
        // rejects file Uris sent in intents on newer Android, so a file-based output Uri can go in
        // the camera intent.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no output file Uri can be made, the camera is not started and the user sees nothing.
        capturedImageUri = PictureHelper.getOutputMediaFileUri();
        if (capturedImageUri == null) {
            return;
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
        // Starts only if some app handles image capture; otherwise the tap does nothing.
        if(cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, CODE_PHOTO_CAMERA_SELECTED);
        }
    }

    @SuppressLint("NewApi")
    private void checkStoragePermissionsGranted() {
        // When a permission is missing, storage and camera are requested together; the reply
        // arrives in onRequestPermissionsResult, which repeats the launch choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        }

        else {
            // With permissions already held, SELECTED_OPTION picks the launcher directly.
            if (SELECTED_OPTION == CAMERA_OPTION) {
                showPhotoCamera();
            } else if (SELECTED_OPTION == GALLERY_OPTION) {
                showPhotoGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both results must be granted, in the requested order of storage then camera. An empty
        // array, as when the request is interrupted, or any denial shows the denied toast.
        if (requestCode == CODE_PERMISSION_WRITE_EXTERNAL_STORAGE &&
                grantResults.length > 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (SELECTED_OPTION == CAMERA_OPTION) {
                showPhotoCamera();
            } else if (SELECTED_OPTION == GALLERY_OPTION) {
                showPhotoGallery();
            }
        } else {
            Toast.makeText(this, R.string.error_storage_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    private void showPhotoGallery() {
        Intent mIntent = new Intent();
        mIntent.setType("image/*");
        mIntent.setAction(Intent.ACTION_GET_CONTENT);
        if (mIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(
                    Intent.createChooser(mIntent, "Select Picture"),
                    CODE_PHOTO_GALLERY_SELECTED
            );
        }
        else {
            // Shown when no installed app can pick an image.
            Toast.makeText(this, R.string.error_failed_to_open_photo_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    private void beginCrop(Uri source) {
        // Crop output goes to a fresh media file; the crop box keeps a fixed aspect ratio and can
        // be rotated, and the result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        Uri outputUri = PictureHelper.getOutputMediaFileUri();
        CropImage
                .activity(source)
                .setOutputUri(outputUri)
                .setFixAspectRatio(true)
                .setActivityMenuIconColor(Color.WHITE)
                .setAllowRotation(true)
                .start(this);
    }

    private Uri handleCrop(int resultCode, Intent result) {
        // Returns the cropped Uri only on RESULT_OK, after showing the progress dialog and
        // starting the upload; a cancelled or failed crop returns null and nothing is uploaded.
        CropImage.ActivityResult activityResult = CropImage.getActivityResult(result);

        if (resultCode == RESULT_OK) {
            Uri resultUri = activityResult.getUri();
            // The upload helper takes a file path, so the crop Uri is resolved to one first.
            mCroppedImageFilePath = ImageHelper.getRealPathFromURI(MyProfileEditActivity.this, resultUri);
            mProgressDialog.show();
            updateProfilePicToAmazon(mCroppedImageFilePath);
            return resultUri;
        }

        else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Exception error = activityResult.getError();
        }

        return null;
    }

    private void updateProfilePicToAmazon(String originalFilePath) {
        String profileImgUrl;

        // Reads the current photo URL from the local profile; with no row or a null value it
        // becomes an empty string before going to the upload helper.
        Cursor profileUrlCursor = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{"myprofile_profile_img"},
                null,
                null,
                null
        );

        if (profileUrlCursor != null && profileUrlCursor.moveToFirst()) {
            profileImgUrl = profileUrlCursor.getString(profileUrlCursor.getColumnIndexOrThrow("myprofile_profile_img"));
            profileUrlCursor.close();
        }

        else {
            profileImgUrl = null;
        }

        profileImgUrl = profileImgUrl == null ? "" : profileImgUrl;

        // Besides the new file and the stored URL, the helper gets a fresh unique string from
        // ImageHelper.
        AmazonAWSHelper mHelper = new AmazonAWSHelper(
                0,
                profileImgUrl,
                originalFilePath,
                ImageHelper.getUniqueString(),
                false
        );

        mHelper.setListener(new AmazonAWSListener() {
            @Override
            public void uploadComplete(Integer uploadId, URL url, boolean success, String resizedFileThumbnailName, String resizedFullImageName) {
                // Run a separate thread to delete generated images
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The generated resized files are deleted on a background thread, whether
                        // or not the upload succeeded.
                        PictureHelper.deleteGeneratedImagesInGallery(resizedFileThumbnailName);
                        PictureHelper.deleteGeneratedImagesInGallery(resizedFullImageName);
                    }
                }).start();

                // Only a successful upload goes on to the server update; a failure ends the flow
                // with the dialog closed and a toast.
                if (success) {
                    updateProfileImageToServer(url.toString());
                }

                else {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.profile_img_upload_failed, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Runs with this activity as context; the progress dialog stays up until the listener or
        // the server callbacks close it.
        mHelper.uploadProfileImage(MyProfileEditActivity.this);
    }

    private void updateProfileImageToServer(final String profileImageURL) {
        // The payload carries only the avatar field, set to the uploaded URL, for the signed-in
        // user id.
        UserUpdatePayload payload = new UserUpdatePayload();
        payload.setAvatar(profileImageURL);


        // Retrofit's enqueue runs the request off the main thread and, on Android, calls back on
        // the main thread, so views and the dialog can be touched here.
        mAccountsService.updateAccountBasic(mLoggedInUserId, payload).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                // A null body, as with a non-success HTTP response, counts as a failure.
                if (response.body() != null) {
                    Picasso.with(getApplicationContext())
                            .load(profileImageURL)
                            .into(mProfileImage);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    //Update the user profile image within device
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a worker thread so the provider write stays off the main
                            // thread; only the row whose myprofile_contact_id equals the signed-in
                            // user id changes.
                            ContentValues contentValuesMyProfileImage = new ContentValues();
                            contentValuesMyProfileImage.put("myprofile_profile_img", profileImageURL);

                            getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                                    contentValuesMyProfileImage,
                                    "myprofile_contact_id= ?",
                                    new String[]{mLoggedInUserId});
                        }
                    }).start();
                } else {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.profile_img_upload_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                // Network or conversion errors end the same way as a failed upload: dialog closed
                // and a toast.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.profile_img_upload_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the pin list from scratch: existing rows and separators are removed and only the
     * default pin row goes back in, so repeated calls never pile up rows.
     */
    private void getExtraPinsInformation() {
        try {
            // Looked up here because onCreate calls this method even when initView did not run.
            if(mPinsContainer == null) {
                mPinsContainer = (LinearLayout) findViewById(R.id.pins_container);
            }
        }
        catch(Exception ex){
        }

        // If the layout has no pins container, nothing is built.
        if(mPinsContainer != null) {
            if (mPinsContainer.getChildCount() > 0) {
                mPinsContainer.removeAllViews();
            }
            //Add default pin view
            addDefaultPinView();
        }
    }

    private void galleryAddPic(Uri croppedFileUri) {
        // Asks the media scanner to index the cropped file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(croppedFileUri);
        ChatFindApplication.getContext().sendBroadcast(mediaScanIntent);
    }

    private void addPinView(final int pinIndex, final double lat, final double lng) {
        // Uses the pin_view layout and adds no separator, unlike the other pin builders.
        LinearLayout mPinView = (LinearLayout) View.inflate(this,
                R.layout.pin_view, null);

        TextView pinViewText = (TextView) mPinView.findViewById(R.id.pin_view_text);
        // pinIndex counts from 1 here, e.g. 2 gives "2nd Pin Location", while the click opens
        // editor pin pinIndex - 1.
        String textViewString = ordinal(pinIndex) + " Pin Location";
        pinViewText.setText(textViewString);

        mPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserLocationScreen(pinIndex - 1, lat, lng);
            }
        });

        mPinsContainer.addView(mPinView);
    }

    // Number with its English ordinal suffix, e.g. 1st, 2nd, 11th, 23rd
    private String ordinal(int number) {
        // Remainders 11 to 13 take "th"; otherwise the last digit picks the suffix: 22 gives 22 %
        // 10 = 2 and "22nd", and 111 gives 111 % 100 = 11 and "111th". Expects number >= 0, since
        // a negative remainder would index outside the array.
        String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                return number + "th";
            default:
                return number + suffixes[number % 10];
        }
    }
}
