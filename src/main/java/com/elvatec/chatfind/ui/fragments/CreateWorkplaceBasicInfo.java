/*
 * Collects the first page of workplace creation data: a cover picture, a name, a phone prefix and
 * number, and a category chosen from a spinner. The host activity reads the form through the
 * public getters and validate. It can push a country abbreviation or an existing Workplace either
 * before or after the view exists, because both are stored and reapplied in onViewCreated. Picking
 * a picture first passes a permission check, then goes through PictureHelper, whose callbacks show
 * the cropped image, start the upload and keep a pending-upload record in shared preferences until
 * the upload succeeds.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.HintAdapter;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.PictureHelper;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds form state in fields so that values set before the view is built, such as initial data or
 * the selected image URL, survive view recreation and are reapplied once the widgets exist.
 */
public class CreateWorkplaceBasicInfo extends Fragment{
	private CreateWorkplaceActivity mActivity;
	private static final String TAG = "CWBasicInfo";

	private ImageView cover_picture;
	private View upload_picture;
	private Spinner category;
	private EditText name;
	private EditText phone_number;
	private EditText phone_number_prefix;
	private ProgressDialog mProgressDialog;

	/**
	 * Remote URL of the current cover picture; validate refuses to pass while it is empty.
	 */
	private String selectedImageUrl;
	/**
	 * Set only when a newly cropped picture replaces a different existing URL, so it holds just
	 * the most recently replaced one.
	 */
	private String previousImageUrl;
	/**
	 * Kept so that setCountryCode can be replayed once the prefix field exists.
	 */
	private String countryAbreviation;
	/**
	 * Kept for the same reason and replayed by onViewCreated.
	 */
	private Workplace initialData;
	private View categorySelectorContainer;
	private PictureHelper pictureHelper;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise this fragment's own
	 * permission request.
	 */
	private int CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 121;

	public CreateWorkplaceBasicInfo(){
	}

	/**
	 * Must be called before a picture is cropped, or the pending-upload record is not written; the
	 * upload-success callback also reads this reference.
	 */
	public void setActivity(CreateWorkplaceActivity activity){
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_create_workplace_basic_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		cover_picture = (ImageView) view.findViewById(R.id.cover_picture);
		upload_picture = view.findViewById(R.id.upload_picture);
		category = (Spinner) view.findViewById(R.id.category);
		name = (EditText) view.findViewById(R.id.name);
		phone_number_prefix = (EditText) view.findViewById(R.id.phone_number_prefix);
		phone_number = (EditText) view.findViewById(R.id.phone_number);
		categorySelectorContainer = view.findViewById(R.id.categorySelectorContainer);

		//set up category spinner
		String[] items = getContext().getResources().getStringArray(R.array.category_array);
		// Copies the array into the List form that HintAdapter is built from.
		List<Object> values = new ArrayList<Object>();
		for(int i = 0; i < items.length; i++){
			values.add(items[i]);
		}
		HintAdapter hintAdapter = new HintAdapter(getContext(), values, android.R.layout.simple_spinner_item);
		hintAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(hintAdapter);
		category.setSelection(hintAdapter.getCount()); //display hint


		//flavours with a fixed business category hide the selector and preselect it
		String businessCategory = Utils.string(R.string.fixed_busines_category);
		// An empty string resource means there is no fixed category, so the spinner stays visible
		// with its hint. If the fixed value is not in the array, indexOf returns -1: the selector
		// is still hidden, but the hint selection is left as is.
		if(!TextUtils.isEmpty(businessCategory)){
			categorySelectorContainer.setVisibility(View.GONE);
			List<String> valuesList = Arrays.asList(items);
			int position = valuesList.indexOf(businessCategory);
			if(position >= 0){
				category.setSelection(position);
			}

		}

		//hide the keyboard on a single tap

		GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent ev){
				Utils.hideKeyboard(getActivity());
				return true;
			}
		};

		ScrollView mContainerView = (ScrollView) view.findViewById(R.id.cw_basic_sv);
		Utils.onSingleTap(mContainerView, tapListener);

		// Replays a country abbreviation that was given before the view existed, when
		// setCountryCode stored it and returned early.
		if(countryAbreviation != null){
			setCountryCode(countryAbreviation);
		}

		// Once a picture is picked the helper is asked to crop it, and the cropped result is
		// uploaded to the workplace cover bucket.
		pictureHelper = new PictureHelper(this, true);
		pictureHelper.setPictureHelperCallback(new PictureHelper.PictureHelperCallback(){
			@Override
			public void onPictureSelected(Uri uri, int resultCode){
				pictureHelper.beginCrop();
			}

			@Override
			public void onPictureCropped(Uri uri){
				upload_picture.setBackgroundColor(Color.parseColor("#ffffff"));
				// Entries zero and one of the returned array are read as the local path and the
				// remote URL; entries two and three are only stored in the pending-upload record.
				String[] results = pictureHelper.uploadToAmazon(AmazonAWSHelper.AMAZON_BUCKET_WORKPLACE_COVER);

				// Remembers the replaced URL only when it differs, so cropping again to the same
				// URL does not mark the current picture as previous.
				if(selectedImageUrl != null && !selectedImageUrl.equals(results[1])){
					previousImageUrl = selectedImageUrl;
				}

				//results[0] is the local image path, results[1] the remote image url
				selectedImageUrl = results[1];

				// Shows the local file right away instead of waiting for the remote copy.
				updateProfileImage(results[0], true);

				// Records the pending upload in a JSON object stored under imagesToUpload, keyed
				// by remote URL, with the value made of the local path and entries two and three
				// joined by semicolons. For example, results {"/a.jpg", u, "p", "q"} add u mapped
				// to "/a.jpg;p;q". A missing preference starts a new object. A parse or write
				// failure is only printed and does not affect the displayed picture.
				if(mActivity != null){
					try{
						SharedPreferences mPrefs = mActivity.getSharedPreferences("CHATFIND_SHAREDPREFERENCES", 0);
						SharedPreferences.Editor editor;
						String imagesToUploadJsonText = mPrefs.getString("imagesToUpload", null);
						JSONObject imagesToUploadJson = null;

						if(imagesToUploadJsonText != null){
							imagesToUploadJson = new JSONObject(imagesToUploadJsonText);
						}

						if(imagesToUploadJson == null){
							imagesToUploadJson = new JSONObject();
						}

						String mTrim = results[0] + ";" + results[2] + ";" + results[3];

						imagesToUploadJson.put(results[1], mTrim);
						editor = mActivity.getSharedPreferences("CHATFIND_SHAREDPREFERENCES", 0).edit();
						editor.putString("imagesToUpload", imagesToUploadJson.toString());
						editor.commit();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPictureUploadFailed(URL mUrl){
				if(mProgressDialog != null && mProgressDialog.isShowing()){
				}

				Toast.makeText(ChatFindApplication.getContext(), R.string.profile_img_upload_failed, Toast.LENGTH_SHORT).show();
			}

			// Removes the entry keyed by the uploaded URL's string form, so the record is cleared
			// only if that string equals the key stored at crop time. If nothing is stored,
			// nothing is written.
			@Override
			public void onPictureUploadSuccess(URL mUrl){
				Log.d("### URL:", mUrl.toString());

				try{
					JSONObject imagesToUploadJson = null;

					SharedPreferences mPrefs = mActivity.getSharedPreferences("CHATFIND_SHAREDPREFERENCES", 0);
					SharedPreferences.Editor editor;
					String imagesToUploadJsonText = mPrefs.getString("imagesToUpload", null);

					if(imagesToUploadJsonText != null){
						imagesToUploadJson = new JSONObject(imagesToUploadJsonText);
					}

					if(imagesToUploadJson != null){
						imagesToUploadJson.remove(mUrl.toString());

						editor = mActivity.getSharedPreferences("CHATFIND_SHAREDPREFERENCES", 0).edit();
						editor.putString("imagesToUpload", imagesToUploadJson.toString());
						editor.commit();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// A touch, not a click, starts the permission check; returning false leaves the event for
		// other handlers.
		upload_picture.setOnTouchListener(uploadPictureClicked);

		// Reshows a previously chosen picture when the view is rebuilt, treating the stored value
		// as a URL rather than a file path.
		if(!TextUtils.isEmpty(selectedImageUrl)){
			updateProfileImage(selectedImageUrl, false);
		}

		// Runs last so that initial data fills the fields after the spinner and image are set up,
		// and its category replaces the hint selection.
		if(initialData != null){
			setInitialData(initialData);
		}

	}

	@Override
	public void onPause(){
		super.onPause();

		// Dismissed here so the dialog does not outlive the visible fragment.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saves the helper's local image URI so that a pending camera or crop result can still be
		// resolved after the fragment is recreated.
		if(pictureHelper != null && pictureHelper.getImageUriLocal() != null){
			outState.putParcelable("file_uri", pictureHelper.getImageUriLocal());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Restore State Here
		if(savedInstanceState != null && savedInstanceState.getParcelable("file_uri") != null){
			Uri _uri = savedInstanceState.getParcelable("file_uri");
			pictureHelper.setImageUriLocal(_uri);
		}
	}

	private void updateProfileImage(String imagePath, boolean file){
		// set profile picture
		String baseUrl;

		if(file){
			File mFile = new File(imagePath);
			Uri pictureUri = Uri.fromFile(mFile);
			baseUrl = pictureUri.toString();
		}else{
			baseUrl = imagePath;
		}

		Picasso.with(getActivity()).load(baseUrl).transform(new CircleTransform()).into(cover_picture, new Callback(){
			@Override
			public void onSuccess(){
				cover_picture.setPadding(0, 0, 0, 0);
			}

			@Override
			public void onError(){
				if(mProgressDialog != null && mProgressDialog.isShowing()){
				}
			}
		});
	}


	private View.OnTouchListener uploadPictureClicked = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){
			checkStoragePermissionsGranted();
			return false;
		}
	};

	/**
	 * Prefixing an empty string turns the Editable into a String.
	 */
	public String getName(){
		return "" + name.getText();
	}

	/**
	 * Joined with a space so that setInitialData can split it back. Trimming drops the space when
	 * either side is empty: prefix "" with number "600" gives "600", and prefix "+34" with number
	 * "" gives "+34".
	 */
	public String getPhoneNumber(){
		return (phone_number_prefix.getText() + " " + phone_number.getText()).trim();
	}

	public String getPhonePrefix(){
		return phone_number_prefix.getText() + "";
	}

	public String getCategory(){
		return "" + category.getSelectedItem();
	}

	/**
	 * Works on the displayed label, which Utils maps to a key.
	 */
	public String getBusinessType(){
		String selectedWorkplace = category.getSelectedItem().toString();
		return Utils.translateCategoryToKey(selectedWorkplace);
	}

	public String getSelectedImageUrl(){
		return selectedImageUrl;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		pictureHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		//crop request code
		if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
			pictureHelper.handleCrop(resultCode, imageReturnedIntent);
		}
	}

	/**
	 * The checks run in order and the first failing one sets the message: image first, then
	 * mandatory fields, then phone format. getPhoneNumber includes the prefix, so its emptiness
	 * check passes whenever the prefix is filled.
	 */
	public boolean validate(){
		String errorMsg = null;

		if(TextUtils.isEmpty(selectedImageUrl)){
			errorMsg = getString(R.string.error_select_profile_image);

		}else if(TextUtils.isEmpty(getName()) || TextUtils.isEmpty(getPhonePrefix()) || TextUtils.isEmpty(getPhoneNumber())){
			errorMsg = getString(R.string.create_biz_mandatory_data_not_filled);
		}else if(!Utils.isPhoneNumberValid(getPhoneNumber())){
			errorMsg = getString(R.string.create_biz_invalid_phone_number);
		}


		// This check runs after the others, and its message replaces any earlier one. The position
		// of the last array entry counts as no category chosen.
		String[] items = getResources().getStringArray(R.array.category_array);
		if(category.getSelectedItemPosition() == items.length - 1){
			errorMsg = "You need to select a category";
		}

		if(errorMsg != null){
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}

	/**
	 * JSON object mapping two-letter country abbreviations to dialing codes without the plus sign,
	 * for example "ES" to "34"; several abbreviations share the same code.
	 */
	private static final String COUNTRY_CODES = "{\"AF\": \"93\", \"AL\": \"355\", \"DZ\": \"213\", \"AD\": \"376\", \"AO\": \"244\", \"AQ\": \"672\", \"AR\": \"54\", \"AM\": \"374\", \"AW\": \"297\", \"AU\": \"61\", \"AT\": \"43\", \"AZ\": \"994\", \"BH\": \"973\", \"BD\": \"880\", \"BY\": \"375\", \"BE\": \"32\", \"BZ\": \"501\", \"BJ\": \"229\", \"BT\": \"975\", \"BO\": \"591\", \"BA\": \"387\", \"BW\": \"267\", \"BR\": \"55\", \"BN\": \"673\", \"BG\": \"359\", \"BF\": \"226\", \"MM\": \"95\", \"BI\": \"257\", \"KH\": \"855\", \"CM\": \"237\", \"CA\": \"1\", \"CV\": \"238\", \"CF\": \"236\", \"TD\": \"235\", \"CL\": \"56\", \"CN\": \"86\", \"CX\": \"61\", \"CC\": \"61\", \"CO\": \"57\", \"KM\": \"269\", \"CG\": \"242\", \"CD\": \"243\", \"CK\": \"682\", \"CR\": \"506\", \"HR\": \"385\", \"CU\": \"53\", \"CY\": \"357\", \"CZ\": \"420\", \"DK\": \"45\", \"DJ\": \"253\", \"TL\": \"670\", \"EC\": \"593\", \"EG\": \"20\", \"SV\": \"503\", \"GQ\": \"240\", \"ER\": \"291\", \"EE\": \"372\", \"ET\": \"251\", \"FK\": \"500\", \"FO\": \"298\", \"FJ\": \"679\", \"FI\": \"358\", \"FR\": \"33\", \"PF\": \"689\", \"GA\": \"241\", \"GM\": \"220\", \"GE\": \"995\", \"DE\": \"49\", \"GH\": \"233\", \"GI\": \"350\", \"GR\": \"30\", \"GL\": \"299\", \"GT\": \"502\", \"GN\": \"224\", \"GW\": \"245\", \"GY\": \"592\", \"HT\": \"509\", \"HN\": \"504\", \"HK\": \"852\", \"HU\": \"36\", \"IN\": \"91\", \"ID\": \"62\", \"IR\": \"98\", \"IQ\": \"964\", \"IE\": \"353\", \"IM\": \"44\", \"IL\": \"972\", \"IT\": \"39\", \"CI\": \"225\", \"JP\": \"81\", \"JO\": \"962\", \"KZ\": \"7\", \"KE\": \"254\", \"KI\": \"686\", \"KW\": \"965\", \"KG\": \"996\", \"LA\": \"856\", \"LV\": \"371\", \"LB\": \"961\", \"LS\": \"266\", \"LR\": \"231\", \"LY\": \"218\", \"LI\": \"423\", \"LT\": \"370\", \"LU\": \"352\", \"MO\": \"853\", \"MK\": \"389\", \"MG\": \"261\", \"MW\": \"265\", \"MY\": \"60\", \"MV\": \"960\", \"ML\": \"223\", \"MT\": \"356\", \"MH\": \"692\", \"MR\": \"222\", \"MU\": \"230\", \"YT\": \"262\", \"MX\": \"52\", \"FM\": \"691\", \"MD\": \"373\", \"MC\": \"377\", \"MN\": \"976\", \"ME\": \"382\", \"MA\": \"212\", \"MZ\": \"258\", \"NA\": \"264\", \"NR\": \"674\", \"NP\": \"977\", \"NL\": \"31\", \"AN\": \"599\", \"NC\": \"687\", \"NZ\": \"64\", \"NI\": \"505\", \"NE\": \"227\", \"NG\": \"234\", \"NU\": \"683\", \"KP\": \"850\", \"NO\": \"47\", \"OM\": \"968\", \"PK\": \"92\", \"PW\": \"680\", \"PA\": \"507\", \"PG\": \"675\", \"PY\": \"595\", \"PE\": \"51\", \"PH\": \"63\", \"PN\": \"870\", \"PL\": \"48\", \"PT\": \"351\", \"PR\": \"1\", \"QA\": \"974\", \"RO\": \"40\", \"RU\": \"7\", \"RW\": \"250\", \"BL\": \"590\", \"WS\": \"685\", \"SM\": \"378\", \"ST\": \"239\", \"SA\": \"966\", \"SN\": \"221\", \"RS\": \"381\", \"SC\": \"248\", \"SL\": \"232\", \"SG\": \"65\", \"SK\": \"421\", \"SI\": \"386\", \"SB\": \"677\", \"SO\": \"252\", \"ZA\": \"27\", \"KR\": \"82\", \"ES\": \"34\", \"LK\": \"94\", \"SH\": \"290\", \"PM\": \"508\", \"SD\": \"249\", \"SR\": \"597\", \"SZ\": \"268\", \"SE\": \"46\", \"CH\": \"41\", \"SY\": \"963\", \"TW\": \"886\", \"TJ\": \"992\", \"TZ\": \"255\", \"TH\": \"66\", \"TG\": \"228\", \"TK\": \"690\", \"TO\": \"676\", \"TN\": \"216\", \"TR\": \"90\", \"TM\": \"993\", \"TV\": \"688\", \"AE\": \"971\", \"UG\": \"256\", \"GB\": \"44\", \"UA\": \"380\", \"UY\": \"598\", \"US\": \"1\", \"UZ\": \"998\", \"VU\": \"678\", \"VA\": \"39\", \"VE\": \"58\", \"VN\": \"84\", \"WF\": \"681\", \"YE\": \"967\", \"ZM\": \"260\", \"ZW\": \"263\"}";

	/**
	 * Fills an empty phone prefix with the dialing code of the given country abbreviation
	 */

	public void setCountryCode(String code){

		// Stored before the null check so that a call made before the view exists is replayed by
		// onViewCreated.
		countryAbreviation = code;
		if(phone_number_prefix == null) return;

		//if phone prefix txt is empty or "" add the country code
		if(!TextUtils.isEmpty(code) && TextUtils.isEmpty(phone_number_prefix.getText() + "")){
			String mPrefix = null;
			try{
				mPrefix = new JSONObject(COUNTRY_CODES).getString(code);

			}catch(JSONException e){
				e.printStackTrace();
			}
			if(mPrefix != null){
				phone_number_prefix.setText("+" + mPrefix);
			}
		}

	}

	public String getCountryAbreviation(){
		return countryAbreviation;
	}

	/**
	 * As with setCountryCode, the data is stored, and the method returns early if it is called
	 * before the view exists.
	 */
	public void setInitialData(Workplace initialData){
		this.initialData = initialData;
		if(name == null) return;
		if(initialData.getName() != null){
			name.setText(initialData.getName());
		}
		int j;
		if(initialData.getNumber() != null){
			// Splits on single spaces. One token fills only the number field and leaves the prefix
			// untouched. Otherwise the first token becomes the prefix and the rest are rejoined,
			// so "+34 600 123 456" gives prefix "+34" and number "600 123 456".
			String[] splitted = initialData.getNumber().split(" ");
			if(splitted.length == 1){
				phone_number.setText(initialData.getNumber());
			}else if(splitted.length > 1){
				phone_number_prefix.setText(splitted[0]);
				String mPhone = splitted[1];
				for(j = 2; j < splitted.length; j++){
					mPhone += " " + splitted[j];
				}
				phone_number.setText(mPhone);
			}

		}

		if(initialData.getProfile_img() != null){
			// A picture the user already chose is kept; the initial image fills selectedImageUrl
			// only when none is set, though it is displayed either way.
			if(TextUtils.isEmpty(selectedImageUrl)){
				selectedImageUrl = initialData.getProfile_img();
			}
			updateProfileImage(initialData.getProfile_img(), false);
		}

		// Matches the stored category without regard to case; if nothing matches, the current
		// selection stays.
		String[] items = getResources().getStringArray(R.array.category_array);
		for(int k = 0; k < items.length; k++){
			if(items[k].toLowerCase().equals(initialData.getCategory().toLowerCase())){
				category.setSelection(k);
				break;
			}
		}

	}

	public String getPreviousImageUrl(){
		return previousImageUrl;
	}

	/**
	 * Shows the photo options if storage and camera permissions are granted, otherwise requests them
	 */
	private void checkStoragePermissionsGranted(){
		// Both permissions are requested together even when only one is missing.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			//Request Permission
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
		}else{
			//Permission is granted
			pictureHelper.showPhotoOptions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		//if request is cancelled the result array is empty
		if(requestCode == CODE_PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
			pictureHelper.showPhotoOptions();
		}else{
			Toast.makeText(getActivity(), getString(R.string.error_storage_permission_denied), Toast.LENGTH_SHORT).show();
		}

	}
}
