package com.elvatec.chatfind.helpers;

/**
 * Twitter sign-in: the app's consumer key and secret, the callback address Twitter redirects to
 * after the user signs in, and the preference keys of the stored access token.
 */
public class TwitterConstantValues {

    public static final String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY_PLACEHOLDER";
    public static final String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET_PLACEHOLDER";

    /**
     * Twitter redirects here with the verifier in the oauth_verifier parameter.
     */
    public static final String TWITTER_CALLBACK_URL = "chatfind://twitter-callback";
    public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    /**
     * These keys live in the UserPreferences file. Renaming one loses the stored sign-in.
     */
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
    public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
}
