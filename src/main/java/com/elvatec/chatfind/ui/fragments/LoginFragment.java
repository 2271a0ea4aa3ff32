/*
 * Sign-in start screen offering email sign-up, email login and Facebook login. The two email
 * choices replace this fragment with their own fragments on the back stack. Facebook login runs
 * through a CallbackManager created in onCreate and fed from onActivityResult. On success, a Graph
 * request fetches the user's basic fields and passes them as arguments to the email confirmation
 * fragment. The three buttons are hidden while Facebook login runs and shown again on cancel, on
 * error or when the fragment switch fails.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.FragmentUtils;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment
{
	private Button signupButton, emailLogin;
	private LoginButton loginButton;
	private CallbackManager callbackManager;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.chatfind_signup_background);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the drawable's dimensions; no pixels are decoded here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(ChatFindApplication.getApplicationResources(), R.drawable.buildersapp_login_bg, options);
		float width = options.outWidth;
		float height = options.outHeight;
		// Loads the background at half its size; for example, 1080 by 1920 becomes 540 by 960.
		Picasso.with(getActivity()).load(R.drawable.buildersapp_login_bg).resize(Math.round(width * 0.5f), Math.round(height * 0.5f)).into(imageView);

		signupButton = (Button) rootView.findViewById(R.id.signup_button);
		signupButton.setTransformationMethod(null);// Keep the button text's original casing
		signupButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentUtils.replaceFragmentAndAddToBackStack((AppCompatActivity) getActivity(),
						R.id.fragment,
						new EmailSignupFragment(),
						EmailSignupFragment.class.getSimpleName());
			}
		});

		emailLogin = (Button) rootView.findViewById(R.id.email_login);
		emailLogin.setTransformationMethod(null);// Keep the button text's original casing
		emailLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentUtils.replaceFragmentAndAddToBackStack((AppCompatActivity) getActivity(),
						R.id.fragment,
						new EmailLoginFragment(),
						EmailLoginFragment.class.getSimpleName());
			}
		});

		loginButton = (LoginButton) rootView.findViewById(R.id.facebookLogin);
		// 15 dp converted to pixels for the current screen density.
		final int padding = (int) Utils.pxFromDp(getActivity(), 15.0f);
		loginButton.setPadding(padding, padding, padding, padding);
		loginButton.setTextSize(14.0f);
		// Asks Facebook for the public profile and email permissions.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		// Lets the login flow deliver its result to this fragment's onActivityResult.
		loginButton.setFragment(this);
		// callbackManager is created in onCreate, which runs before onCreateView, so it is already
		// set here.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				queryFacebookUserDetails(loginResult.getAccessToken());
			}

			@Override
			public void onCancel()
			{
				signupButton.setVisibility(View.VISIBLE);
				emailLogin.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(FacebookException error)
			{
				signupButton.setVisibility(View.VISIBLE);
				emailLogin.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "Error logging into Facebook, try again", Toast.LENGTH_SHORT).show();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The buttons are hidden only when a network is available; otherwise only a toast
				// is shown.
				if (Utils.isNetworkAvailable(getActivity()))
				{
					signupButton.setVisibility(View.INVISIBLE);
					emailLogin.setVisibility(View.INVISIBLE);
					loginButton.setVisibility(View.INVISIBLE);
				}
				else
					Toast.makeText(getActivity(), "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// This forwarding is how the callback registered on loginButton receives the login result;
		// without it, that callback never runs.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void queryFacebookUserDetails(AccessToken currentAccessToken)
	{
		// A NullPointerException while building or sending the request is ignored, and no screen
		// change follows.
		try
		{
			GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback()
			{
				@Override
				public void onCompleted(JSONObject object, GraphResponse response)
				{
					Bundle bundle = new Bundle();
					try
					{
						// Missing names fall back to fixed default strings, and a missing email
						// falls back to an empty string.
						bundle.putString("first_name", object.has("first_name") ? object.getString("first_name") : "tempFirstName");
						bundle.putString("last_name", object.has("last_name") ? object.getString("last_name") : "tempLastName");
						bundle.putString("email", object.has("email") ? object.getString("email") : "");

						// The id is read without a has check; if it is absent, a JSONException is
						// printed and no screen change happens.
						String user_facebook_id = object.getString("id");
						bundle.putString("facebook_id", user_facebook_id);

						// Picture address built from the id, asking for a 600 by 600 image.
						bundle.putString("url", "http://graph.facebook.com/" + user_facebook_id + "/picture?height=600&width=600");

						proceedToEmailConfirmation(bundle);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
			Bundle parameters = new Bundle();
			// Limits the Graph request to these four fields, matching the keys read in the
			// callback.
			parameters.putCharSequence("fields", "id, email, first_name, last_name");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (NullPointerException ignored)
		{
		}
	}

	private void proceedToEmailConfirmation(Bundle bundle)
	{
		EmailConfirmationFragment emailConfirmationFragment = new EmailConfirmationFragment();
		emailConfirmationFragment.setArguments(bundle);

		try
		{
			// Replaces the login screen and adds the transaction to the back stack under the
			// confirmation fragment's class name.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, emailConfirmationFragment).addToBackStack(emailConfirmationFragment.getClass().getSimpleName()).commit();
		} catch (Exception e)
		{
			// If the transaction throws, the Facebook session is logged out when a token exists,
			// and the buttons are shown again so login can be retried.
			if (AccessToken.getCurrentAccessToken() != null)
				LoginManager.getInstance().logOut();

			signupButton.setVisibility(View.VISIBLE);
			emailLogin.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
		}
	}
}
