package com.elvatec.chatfind.helpers;

import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the app's Twitter client (twitter4j) for sharing posts: the request token of the sign-in
 * in progress, and once the user is signed in, a client that acts for them.
 */
public class TwitterShare {

    private static TwitterShare mInstance;

    private TwitterFactory mTwitterFactory;
    private Twitter mTwitter;
    private RequestToken mRequestToken;

    /**
     * Synchronized so that concurrent callers never get separate clients with separate request
     * tokens.
     */
    public static synchronized TwitterShare getInstance() {
        if (mInstance == null) {
            mInstance = new TwitterShare();
        }
        return mInstance;
    }

    private TwitterShare() {
        // Until setTwitterFactory runs, the client carries only the app's consumer key and secret.
        mTwitterFactory = new TwitterFactory(configuration().build());
        mTwitter = mTwitterFactory.getInstance();
    }

    private static ConfigurationBuilder configuration() {
        return new ConfigurationBuilder()
                .setOAuthConsumerKey(TwitterConstantValues.TWITTER_CONSUMER_KEY)
                .setOAuthConsumerSecret(TwitterConstantValues.TWITTER_CONSUMER_SECRET);
    }

    public Twitter getTwitter() {
        return mTwitter;
    }

    /**
     * The request token of the current sign-in, asked for once with the app's callback address;
     * the same token is then used to trade the verifier for an access token. Null when Twitter
     * cannot be reached.
     */
    public synchronized RequestToken getRequestToken() {
        // Only a successful request is kept, and a failure leaves the token null so the next call
        // asks again. Nothing here clears the token, so later calls return the same one.
        if (mRequestToken == null) {
            try {
                mRequestToken = mTwitter.getOAuthRequestToken(TwitterConstantValues.TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                Log.e("TwitterShare", "request token failed: " + e.getMessage());
            }
        }
        return mRequestToken;
    }

    /**
     * Rebuilds the client to act for the signed-in user of the given access token.
     */
    public synchronized void setTwitterFactory(AccessToken accessToken) {
        // A new factory and client replace the old ones. A Twitter taken earlier from getTwitter
        // keeps its previous credentials.
        mTwitterFactory = new TwitterFactory(configuration()
                .setOAuthAccessToken(accessToken.getToken())
                .setOAuthAccessTokenSecret(accessToken.getTokenSecret())
                .build());
        mTwitter = mTwitterFactory.getInstance();
    }

    public TwitterFactory getTwitterFactory() {
        return mTwitterFactory;
    }
}
