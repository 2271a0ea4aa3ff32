/*
 * Runs the email sign-up screen: it collects name, email and password, has the user take or pick a
 * profile photo, crops it, uploads it to Amazon storage, then registers the account with the
 * accounts API. The flow is a chain of callbacks: the photo dialog leads to a permission check,
 * then a camera or gallery intent, then the cropper, and onActivityResult stores the cropped file
 * path. The Done button starts the upload, whose listener builds a ChatContact and passes it to
 * postDataToServer. On success the account is saved to preferences and the profile content
 * provider, GCM registration and the XMPP connection start, and the next activity opens.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.aws.AmazonAWSListener;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.GCMTokenUpdateEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.ImageHelper;
import com.elvatec.chatfind.helpers.PictureHelper;
import com.elvatec.chatfind.helpers.ResizeImageTransformation;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.GCMInstanceIDService;
import com.elvatec.chatfind.ui.activities.CompleteProfileTagsActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.elvatec.chatfind.xmpp.XmppConnectionService;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// * This fragment is used when user signs up with e-mail and password
//		Also shows the background image and lets the user pick a profile picture
public class EmailSignupFragment extends Fragment implements XmppConnectionService.LoginListener {
	// Intent codes
	private static final int CODE_PHOTO_CAMERA_SELECTED = 2;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the cropper
	 * uses its own library request code.
	 */
	private static final int CODE_PHOTO_GALLERY_SELECTED = 1;
	/**
	 * Folder under external storage where getOutputMediaFile creates both camera captures and crop
	 * outputs.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "ChatFind";
	/**
	 * Passed as the hidden field of the ChatContact built after a successful upload.
	 */
	private final String PROFILE_HIDDEN = "0";
	/**
	 * Request code for the combined storage and camera permission request, matched in
	 * onRequestPermissionsResult.
	 */
	private int CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 121;

	// Views and controllers
	private Button mDone;
	/**
	 * Tapping this image opens the camera or gallery dialog; it also shows the cropped preview, or
	 * the default camera icon after a failed upload.
	 */
	private CircleImageView profileImageView;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmail;
	private EditText mPassword;
	/**
	 * Non-cancelable spinner shown from the start of the upload until registration fails, the
	 * fragment pauses, or a GCM token event arrives.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Retrofit service for the accounts endpoint, created in onCreateView.
	 */
	private AccountsService accountsService;

	/**
	 * File the camera app writes to; it is saved in onSaveInstanceState and restored in
	 * onActivityCreated so the path survives the activity being recreated while the camera is
	 * open.
	 */
	private Uri capturedImageUri;
	/**
	 * Keeps the last successful crop, so it is reused for the preview after a failed registration
	 * and for the media scan.
	 */
	private Uri returnedCroppedImageUri;
	/**
	 * Filesystem path of the cropped image; Done refuses to register while it is empty, and it is
	 * cleared again after a failed upload.
	 */
	private String mCroppedImageFilePath;
	/**
	 * Generated per upload attempt and reused in the listener to build the public profile image
	 * URL.
	 */
	private String mUniqueName;
	/**
	 * These values equal the item indexes in showPhotoOptions, camera at 0 and gallery at 1, so
	 * SELECTED_OPTION can be set straight from the clicked index.
	 */
	private final int CAMERA_OPTION = 0;
	private final int GALLERY_OPTION = 1;
	private int SELECTED_OPTION;

	/**
	 * Login results from the XMPP service are ignored; this fragment only registers as listener in
	 * initializeXmppConnection.
	 */
	@Override
	public void failed() {
	}

	@Override
	public void successful() {
	}

	@Override
	public void onStop() {
		// Unregistering in onStop pairs with register in onStart, so GCM token events reach this
		// fragment only while it is started and it is never registered twice.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Find view and apply image to ImageView (Background)
		final View layout = inflater.inflate(R.layout.fragment_email_signup, container, false);
		// Only the bounds are decoded first, without pixel data, so the background can be loaded
		// at half size; a 1080x1920 drawable is resized by Picasso to 540x960.
		ImageView backgroundView = (ImageView) layout.findViewById(R.id.chatfind_signup_background);
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(ChatFindApplication.getApplicationResources(), R.drawable.buildersapp_login_bg, bmpFactoryOptions);
		float imageWidthInPX = bmpFactoryOptions.outWidth;
		float imageHeightInPX = bmpFactoryOptions.outHeight;

		Picasso.with(getActivity())
				.load(R.drawable.buildersapp_login_bg)
				.resize(Math.round(imageWidthInPX * 0.5f), Math.round(imageHeightInPX * 0.5f))
				.into(backgroundView);

		// Service and dialog are built once per view creation and reused by every Done press.
		accountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
		mProgressDialog = new ProgressDialog(getContext());
		// Both cancel flags are off so the user cannot dismiss the spinner and press Done again
		// while a request is in flight.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.progress_dialog_registering));

		profileImageView = (CircleImageView) layout.findViewById(R.id.profileImageView);
		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.hideKeyboard(getActivity());
				showPhotoOptions();
			}
		});
		mDone = (Button) layout.findViewById(R.id.done_button);
		mDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button blocks double submission; every failure path (validation,
				// missing photo, failed upload, failed registration) sets it clickable again.
				mDone.setClickable(false);
				Utils.hideKeyboard(getActivity().getCurrentFocus());
				// Fields are looked up on each press, and the upload listener and
				// validLoginCredentials read them later, so both rely on Done having been pressed
				// first.
				mFirstName = (EditText) layout.findViewById(R.id.first_name);
				mLastName = (EditText) layout.findViewById(R.id.last_name);
				mEmail = (EditText) layout.findViewById(R.id.email);
				mPassword = (EditText) layout.findViewById(R.id.password);
				if (validLoginCredentials()) {
					// Upload image here
					if (!TextUtils.isEmpty(mCroppedImageFilePath)) {
						// Checking isShowing is a second guard: a new upload only starts when no
						// other request is showing the spinner.
						if (mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog.show();
							// The name is stored in a field because the upload listener needs the
							// same value to build the image URL.
							mUniqueName = ImageHelper.getUniqueString();
							updateProfilePicToAmazon(mCroppedImageFilePath, mUniqueName);
						}
					} else {

						// A profile photo is mandatory; without a cropped image no network request
						// is made.
						Toast.makeText(getActivity(), R.string.error_select_profile_image, Toast.LENGTH_SHORT).show();
						mDone.setClickable(true);
					}
				} else {
					mDone.setClickable(true);
				}
			}
		});
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", capturedImageUri);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// get the file url
		if (savedInstanceState != null && savedInstanceState.getParcelable("file_uri") != null) {
			capturedImageUri = savedInstanceState.getParcelable("file_uri");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CODE_PHOTO_CAMERA_SELECTED && resultCode == Activity.RESULT_OK) {
			// Do something with the file here
			beginCrop(Uri.fromFile(new File(capturedImageUri.getPath())));
		} else if (requestCode == CODE_PHOTO_GALLERY_SELECTED && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			beginCrop(selectedImage);
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == Activity.RESULT_OK) {
				returnedCroppedImageUri = result.getUri();
				mCroppedImageFilePath = ImageHelper.getRealPathFromURI(getActivity(), returnedCroppedImageUri);

				if (profileImageView != null) {
					Picasso.with(getActivity()).load(returnedCroppedImageUri)
							.transform(new ResizeImageTransformation(100)).into(profileImageView);
				}
			} else if (resultCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				result.getError();
			}
			if (returnedCroppedImageUri != null) {
				galleryAddPic(returnedCroppedImageUri);
			}
		}
	}

	/**
	 * This method verifies whether user has entered correct input or not
	 *
	 * @return true if valid user credentials, false if not
	 **/
	private boolean validLoginCredentials() {
		// Checks run in order and stop at the first failure, so only one toast appears per press.
		if (mFirstName.getText().toString().length() == 0) {
			Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_firstname,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mLastName.getText().toString().length() == 0) {
			Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_lastname,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Utils.isValidEmail decides the email format; the text is not trimmed first.
		if (!Utils.isValidEmail(mEmail.getText().toString())) {
			Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_signup_email,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Password needs at least six characters: "abcde" fails with five, "abcdef" passes.
		if (mPassword.getText().toString().length() < 6) {
			Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_signup_password,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void updateProfilePicToAmazon(String filePath, String uniqueName) {
		uploadToAmazon(filePath, uniqueName);
	}

	/**
	 * This method is used to upload the file to Amazon. The url is generated by
	 * appending the name to already existing baseurl.
	 */
	private void uploadToAmazon(String fileUrl, String uniqueName) {
		// The helper gets the cropped file path and the unique name; the outcome arrives later in
		// the listener set below.
		AmazonAWSHelper amazonAWSHelper = new AmazonAWSHelper(0, "", fileUrl, uniqueName, false);
		amazonAWSHelper.setListener(new AmazonAWSListener() {
			@Override
			public void uploadComplete(Integer imageId, URL imageUrl, boolean success, String thumbPath, String normalPath) {// Delete cached images
				// Generated thumbnail and full-size files are removed on a background thread in
				// both the success and failure cases.
				new Thread(new Runnable() {
					@Override
					public void run() {
						PictureHelper.deleteGeneratedImagesInGallery(thumbPath);
						PictureHelper.deleteGeneratedImagesInGallery(normalPath);
					}
				}).start();
				if (success) {
					// Builds the public URL from the configured prefix, the unique name and
					// "-large.jpg"; for the name "abc" the suffix is "abc-large.jpg".
					String profileImageUrl = Utils.string(R.string.aws_profiles_url_prefix) + mUniqueName + "-large.jpg";
					ChatContact newUser = new ChatContact(
							//String id
							null,
							//String name
							null,
							//String image
							null,
							//String profile_img
							profileImageUrl,
							//String first_name
							mFirstName.getText().toString(),
							//String last_name
							mLastName.getText().toString(),
							//String email
							mEmail.getText().toString(),
							//String position
							null,
							//String tags
							null,
							//String hidden
							PROFILE_HIDDEN,
							//String company
							null,
							//String password
							mPassword.getText().toString(),
							//String match_rating
							null);
					postDataToServer(newUser);
				} else {
					// Upload failure resets the screen: button back on, spinner closed, preview
					// back to the default icon.
					mDone.setClickable(true);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Intimate user about errors in uploading picture and set default image
					Picasso.with(getActivity())
							.load(R.drawable.ic_signup_camera)
							.into(profileImageView);
					Toast.makeText(ChatFindApplication.getContext(), "Image uploading failed, try later!!", Toast.LENGTH_SHORT).show();
					// Clearing the path makes the next Done press ask for a new photo instead of
					// uploading the same file again.
					if (!TextUtils.isEmpty(mCroppedImageFilePath)) {
						mCroppedImageFilePath = null;
					}
				}
			}
		});
		// Upload starts only after the listener is set, so the callback always has somewhere to
		// go.
		amazonAWSHelper.uploadProfileImage(getActivity());
	}

	/**
	 * This method is used to perform the register request to the server.
	 * On successful registration user object is returned else a error message is displayed
	 */
	private void postDataToServer(ChatContact contact) {
		// Only avatar, email, names and the fixed sign-up type "EMAIL" go into the payload; the
		// password is added separately.
		UserRegisterPayload user = new UserRegisterPayload(
				//String avatar
				contact.getProfile_img(),
				//String email
				contact.getEmail(),
				//String firstname
				contact.getFirst_name(),
				//String surname
				contact.getLast_name(),
				//String social_media
				"EMAIL"
		);
		user.setPassword(contact.getPassword());

		// enqueue runs the request asynchronously and calls onResponse or onFailure when it ends.
		Call<UserAccount> registerCall = accountsService.registerAccount(user);
		registerCall.enqueue(new Callback<UserAccount>() {
			@Override
			public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
				// Retrofit gives a null body for non-2xx responses, so a missing body is treated
				// as a failed sign-up.
				if (response.body() != null) {
					final UserAccount newUser = response.body();
					// Insert details in SharedPreferences
					UserPreferences.getInstance().saveToPreferences("user_id", newUser.getDocumentid());
					UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", true);
					// The username is the server document id with Constants.DOMAIN appended.
					UserPreferences.getInstance().saveToPreferences("username", newUser.getDocumentid() + Constants.DOMAIN);
					UserPreferences.getInstance().saveToPreferences("password", contact.getPassword());
					// The blocked list is stored as one JSON string column; tags and pins below
					// use Arrays.toString, so ["a","b"] becomes "[a, b]".
					final String blockedContacts = new Gson().toJson(newUser.getBlocked());
					// MyProfile Table
					new Thread(new Runnable() {
						// Position, hidden and company are stored as empty strings because the
						// register response does not supply them here.
						@Override
						public void run() {
							ContentValues values = new ContentValues();
							values.put("myprofile_contact_id", newUser.getDocumentid());

							values.put("myprofile_email", newUser.getEmail());
							values.put("myprofile_first_name", newUser.getFirstname());
							values.put("myprofile_last_name", newUser.getSurname());
							values.put("myprofile_profile_img", newUser.getAvatar());
							values.put("myprofile_position", "");
							values.put("myprofile_tags", Arrays.toString(newUser.getPersonaltags()));
							values.put("myprofile_hidden", "");
							values.put("myprofile_company", "");
							values.put("myprofile_latitude", newUser.getLatitude());
							values.put("myprofile_longitude", newUser.getLongitude());
							values.put("myprofile_city_name", newUser.getCity());
							values.put("myprofile_country_name", newUser.getCountry());
							values.put("myprofile_allowed_pins", newUser.getAllowedpins());
							values.put("myprofile_pins", Arrays.toString(newUser.getPins()));
							values.put("myprofile_blocked_users", blockedContacts);

							ChatFindApplication.getContext().getContentResolver()
									.insert(ChatFindContentProvider.MYPROFILE_CONTENT_URI, values);
						}
					}).run();

					// The Runnable above is invoked with run(), so the profile row is already
					// inserted on this thread when the query below reads it back.
					final boolean userLocationAvailable = newUser.getCity() != null && newUser.getCountry() != null;
					// Location counts as available only when both city and country are non-null;
					// either being null stores false.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatFindApplication.getContext());
					SharedPreferences.Editor preferencesEditor = preferences.edit();
					preferencesEditor.putBoolean("IS_USER_LOCATION_AVAILABLE", userLocationAvailable);
					preferencesEditor.apply();

					// Asks the GCM service to register for notifications; a resulting
					// GCMTokenUpdateEvent closes the spinner in onEventMainThread.
					Intent gcmIntent = new Intent(ChatFindApplication.getContext(), GCMInstanceIDService.class);
					gcmIntent.setAction(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION);
					ChatFindApplication.getContext().startService(gcmIntent);
					initializeXmppConnection();

					// Query profile database for tags
					Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(
							ChatFindContentProvider.MYPROFILE_CONTENT_URI,
							new String[]{"myprofile_tags",
									"myprofile_company",
									"myprofile_position"
							}, null, null, null);

					// MainActivity is the default; the tags screen is chosen only when a profile
					// row exists and shouldSkipAddTagsScreen returns false, so a null or empty
					// cursor also leads to MainActivity.
					Class goToActivity = MainActivity.class;
					if (cursor != null && cursor.moveToFirst()) {
						boolean skipAddTags = CompleteProfileTagsActivity.shouldSkipAddTagsScreen(cursor);
						if (!skipAddTags) {
							goToActivity = CompleteProfileTagsActivity.class;
						}
						cursor.close();
					}

					Intent i = new Intent(ChatFindApplication.getContext(), goToActivity);
					// Analytics errors are swallowed so they cannot stop navigation to the next
					// screen.
					try {
						Answers.getInstance().logSignUp(new SignUpEvent());
					} catch (Exception e) {
					}
					// The response can arrive after the fragment has been detached; then
					// getActivity is null and no navigation happens.
					if (getActivity() != null) {
						startActivity(i);
						getActivity().finish();
					}
				} else {
					mDone.setClickable(true);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						// This toast only shows when the spinner was still open, so after onPause
						// closed it the failure is silent.
						Toast.makeText(getActivity(), "Sign-up failed, try again!!",
								Toast.LENGTH_SHORT).show();
					}
					// Reloads the cropped preview so the chosen photo stays visible for a retry.
					Picasso.with(getActivity()).load(returnedCroppedImageUri)
							.transform(new ResizeImageTransformation(100)).into(profileImageView);
				}
			}

			@Override
			public void onFailure(Call<UserAccount> call, Throwable t) {
				mDone.setClickable(true);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					// Transport failures such as no network show the throwable's own message.
					Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				Picasso.with(getActivity()).load(returnedCroppedImageUri)
						.transform(new ResizeImageTransformation(100)).into(profileImageView);
			}
		});
	}

	/**
	 * This method provides alert dialog with photo taking options like Camera,
	 * Gallery
	 */
	private void showPhotoOptions() {
		// The option labels are compared by string in the click handler, and their positions 0 and
		// 1 line up with CAMERA_OPTION and GALLERY_OPTION.
		final CharSequence[] items = {ChatFindApplication.getApplicationResources()
				.getString(R.string.alertdialog_photo_upload_option_camera),
				ChatFindApplication.getApplicationResources()
						.getString(R.string.alertdialog_photo_upload_option_gallery)};

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Base);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(R.string.alertdialog_photo_upload_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(ChatFindApplication.getApplicationResources()
						.getString(R.string.alertdialog_photo_upload_option_camera))) {
					// Remembered so the permission callback knows which picker to open once access
					// is granted.
					SELECTED_OPTION = item;
					checkStoragePermissionsGranted();
				} else if (items[item].equals(ChatFindApplication.getApplicationResources()
						.getString(R.string.alertdialog_photo_upload_option_gallery))) {
					SELECTED_OPTION = item;
					checkStoragePermissionsGranted();
				}
			}
		});

		builder.setNegativeButton(R.string.alertdialog_photo_upload_negative_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * This method is used to show camera view The Uri of image clicked is also
	 * stored in capturedImageUri
	 */
	private void showPhotoCamera() {
		// Allow passing a file Uri to the camera app
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Save the file url
		try {
			// A null file from getOutputMediaFile makes Uri.fromFile throw, which is caught here
			// and ends the action quietly.
			capturedImageUri = EmailSignupFragment.getOutputMediaFileUri();
		} catch (NullPointerException e) {
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

		// Launch camera with result
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Nothing happens when no camera app can handle the intent.
			startActivityForResult(intent, CODE_PHOTO_CAMERA_SELECTED);
		}
	}

	private void checkStoragePermissionsGranted() {
		// WRITE_EXTERNAL_STORAGE is checked only on Marshmallow and later, CAMERA on every
		// version; if either is missing both are requested together.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
				(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			requestPermissions(
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
					CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
		} else {
			// Permissions already granted, continue app flow
			if (SELECTED_OPTION == CAMERA_OPTION) {
				showPhotoCamera();
			} else if (SELECTED_OPTION == GALLERY_OPTION) {
				showPhotoGallery();
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == CODE_PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults.length > 1
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			// permission granted, continue
			if (SELECTED_OPTION == CAMERA_OPTION) {
				showPhotoCamera();
			} else if (SELECTED_OPTION == GALLERY_OPTION) {
				showPhotoGallery();
			}
		} else {
			// permission denied, Inform user that functionality cannot be used until permission is granted
			Toast.makeText(getActivity(), getString(R.string.error_storage_permission_denied), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This method is used to inflate the photo gallery on the device
	 */
	private void showPhotoGallery() {
		Intent photoGallery = new Intent();
		photoGallery.setType("image/*");
		photoGallery.setAction(Intent.ACTION_GET_CONTENT);

		if (photoGallery.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(Intent.createChooser(photoGallery, "Select Picture"), CODE_PHOTO_GALLERY_SELECTED);
		} else {
			// Shown when no app on the device can return an image.
			Toast.makeText(getActivity(), "Failed to open photo gallery, use camera instead", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This method is used to crop the image received from gallery or camera.
	 *
	 * @param uri Uri of the image
	 */
	private void beginCrop(Uri uri) {
		try {
			// The crop writes to a new file in the ChatFind folder; start with this fragment
			// routes the result to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
			Uri outputUri = getOutputMediaFileUri();
			CropImage.activity(uri).setOutputUri(outputUri).setFixAspectRatio(true).setActivityMenuIconColor(Color.WHITE)
					.setAllowRotation(true).start(getActivity(), this);
		} catch (NullPointerException e) {
			// When no output file can be made, the original picker is opened again.
			if (SELECTED_OPTION == CAMERA_OPTION) {
				showPhotoCamera();
			} else if (SELECTED_OPTION == GALLERY_OPTION) {
				showPhotoGallery();
			}
		}
	}

	/**
	 * This method is broadcasted to notify that media is available after
	 * cropping or saving the image in the phone gallery
	 *
	 * @param uri Uri of the image
	 */
	private void galleryAddPic(Uri uri) {
		// The media scanner broadcast makes the cropped file visible to gallery apps.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(uri);
		ChatFindApplication.getContext().sendBroadcast(mediaScanIntent);
	}

	/**
	 * This method is used to login with the current credentials
	 */
	private void initializeXmppConnection() {
		// login to xmpp server and add to listener
		XmppConnectionService.setLoginListener(this);
		// Starts the XMPP service with the credentials already written to UserPreferences in
		// onResponse.
		XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
	}


	/**
	 * This method creates the Uri of a new image file
	 *
	 * @return Uri of the image file
	 */
	public static Uri getOutputMediaFileUri() throws NullPointerException {
		// Uri.fromFile throws NullPointerException on null, and callers catch that to handle a
		// folder that cannot be created.
		return Uri.fromFile(EmailSignupFragment.getOutputMediaFile());
	}

	/**
	 * Creating file to store image
	 */
	private static File getOutputMediaFile() {
		// External sdcard location
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory().getPath(),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null when the folder cannot be created, which callers see as the
			// NullPointerException above.
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		// Names have one-second resolution in the form IMG_yyyyMMdd_HHmmss.jpg, using the device
		// locale for the digits.
		return new File(mediaStorageDir.getAbsolutePath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GCMTokenUpdateEvent event) {
		// A GCM token update is taken as the end of the sign-up work, so any open spinner is
		// closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
