/*
 * Holds app-wide constant keys and values: shared-preference keys, notification event names
 * compared against incoming notifications, tab and mode indices, search limits kept as strings,
 * and enums for message routes, notification content and stanza namespaces. Several fields are
 * filled while the class loads, from string resources through Utils.string and
 * ChatFindApplication, so the first use of this class triggers those resource reads. A few fields
 * are non-final, so code elsewhere can reassign them at run time.
 */
package com.elvatec.chatfind.helpers;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;

public class Constants {

    /* Shared preferences keys */
    public static String RESOURCE = "resource";
    /**
     * Keys under which session values are stored in shared preferences; changing a value leaves
     * data saved under the old key unreachable.
     */
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String USER_ID = "user_id";
    public static final String ACCOUNTS = "accounts";
    public static final String FOLLOWING_LIST = "FOLLOWING";
    public static final String USER_FACEBOOK_LOGGED_IN = "user_facebook_logged_in";
    public static final String USER_LOGGED_IN = "user_logged_in";
    public static final String NOTIFICATION_NOTIFY_CANCEL_ID = "notification_notify_cancel_id";
    public static final String PREF_NOTIFICATION_TOKEN = "pref_notification_token";
    public static final String PREF_FCM_TOKEN = "pref_fcm_token";

    /* Country and city of the current session */
    public static final String COUNTRY_LOCALE = "country_locale";
    public static final String CITY_LOCALE = "city_locale";

    /* Address locale: It's pattern is: [city], <state acronym>, <country> */
    public static final String ADDRESS_LOCALE = "address_locale";

    public static final String AUTO_DOWNLOAD = "autodownload";
    public static final String FCM_SETUP = "fcm_notifications";
    public static final String AZURE_SETUP = "azure_notifications";

    public static final String IS_USER_FOLLOWING_CHATFIND_POSTS = "IS_USER_FOLLOWING_CHATFIND_POSTS";

    /* Dev and Prod environments */
    public static String DEV_DOMAIN_POSTFIX = "@elastic.dev.service.example";
    public static String PROD_DOMAIN_POSTFIX = "@elastic.service.example";
    /**
     * DOMAIN starts as the production postfix; since it and both postfixes are non-final, the
     * environment can be switched by reassigning it.
     */
    public static String DOMAIN = Constants.PROD_DOMAIN_POSTFIX;

    public static final String POSTS = "posts";

    public static final String FORWARD_EMAIL = "forwardemail";

    /* Number of posts retrieved per request */
    public static final String POSTS_NUM_RESULTS = "20";

    /* Radius value to retrieve the nearby posts within */
    public static final String BRANDS_SEARCH_RADIUS = "2000";
    /**
     * Kept as a string, like the brand radius above; this general radius is ten times the brand
     * one.
     */
    public static final String SEARCH_RADIUS = "20000";

    public static final String USA = "united states of america";

    /* Chat Find Notifications */
    public static final String NOTIFICATIONS = "notifications";

    /**
     * Event names as they arrive in notifications; most values are the field name with the
     * NOTIFICATION_EVENT_ prefix and underscores removed, so compare incoming events with the
     * values, not by rebuilding them from field names.
     */
    public static final String NOTIFICATION_EVENT_FOLLOWEDYOU = "FOLLOWEDYOU";
    public static final String NOTIFICATION_EVENT_IMPRESSIONSREACHED = "IMPRESSIONSREACHED";
    public static final String NOTIFICATION_EVENT_LIKEDYOURPOST = "LIKEDYOURPOST";
    public static final String NOTIFICATION_EVENT_COMMENTEDYOURPOST = "COMMENTEDYOURPOST";
    public static final String NOTIFICATION_EVENT_SHAREDYOURPOST = "SHAREDYOURPOST";
    public static final String NOTIFICATION_EVENT_REPOSTEDYOURPOST = "REPOSTEDYOURPOST";
    public static final String NOTIFICATION_EVENT_COMMENTTHREAD = "COMMENTTHREAD";
    public static final String NOTIFICATION_EVENT_ENDORSEDYOU = "ENDORSEDYOU";
    public static final String NOTIFICATION_EVENT_FOLLOWINGPOSTEDDEAL = "FOLLOWINGPOSTEDDEAL";
    public static final String NOTIFICATION_EVENT_WEEKLYSTATS = "WEEKLYSTATS";
    public static final String NOTIFICATION_EVENT_PAYMENTREQUEST = "PAYMENTREQUEST";
    public static final String NOTIFICATION_EVENT_PAYMENTREQUESTUPDATE = "PAYMENTREQUESTUPDATE";
    public static final String NOTIFICATION_EVENT_PAYMENT = "PAYMENT";
    public static final String NOTIFICATION_EVENT_NORMAL = "NORMAL";
    public static final String NOTIFICATION_EVENT_PENDINGNOTIFICATIONS = "PENDINGNOTIFICATIONS";

    public static final String NOTIFICATION_EVENT_DEALEXPIRED = "DEALEXPIRED";
    public static final String NOTIFICATION_EVENT_DEALALMOSTEXPIRED = "DEALALMOSTEXPIRED";

    /**
     * The payor and payee variants differ only in their last word, so a check for one side must
     * match the whole string.
     */
    public static final String NOTIFICATION_EVENT_PAYMENT_INCOMPLETE_PAYOR = "PAYMENTINCOMPLETEPAYOR";
    public static final String NOTIFICATION_EVENT_PAYMENT_INCOMPLETE_PAYEE = "PAYMENTINCOMPLETEPAYEE";
    public static final String NOTIFICATION_EVENT_PAYMENT_CONFIRMATION_PAYOR = "PAYMENTCONFIRMATIONPAYOR";
    public static final String NOTIFICATION_EVENT_PAYMENT_CONFIRMATION_PAYEE = "PAYMENTCONFIRMATIONPAYEE";

    /**
     * These two values contain SALE, which their field names lack; they do not follow the naming
     * pattern above.
     */
    public static final String NOTIFICATION_EVENT_POST_PAYMENT_CONFIRMATION_PAYOR = "POSTSALEPAYMENTCONFIRMATIONPAYOR";
    public static final String NOTIFICATION_EVENT_POST_PAYMENT_CONFIRMATION_PAYEE = "POSTSALEPAYMENTCONFIRMATIONPAYEE";
    /**
     * Unlike the pair above, these values have no PAYMENT part, so the two pairs are distinct
     * events.
     */
    public static final String NOTIFICATION_EVENT_POSTSALECONFIRMATIONPAYEE = "POSTSALECONFIRMATIONPAYEE";
    public static final String NOTIFICATION_EVENT_POSTSALECONFIRMATIONPAYOR = "POSTSALECONFIRMATIONPAYOR";

    public static final String NOTIFICATION_EVENT_SHIPPINGSTATUSUPDATE = "SHIPPINGSTATUSUPDATE";

    public static final String NOTIFICATION_EVENT_FRIENDJOINED = "FRIENDJOINED";
    public static final String NOTIFICATION_EVENT_READRECEIPT = "READRECEIPT";
    public static final String NOTIFICATION_EVENT_DELIVERYRECEIPT = "DELIVERYRECEIPT";

    /**
     * CHAT, like NORMAL and DELIVERYRECEIPT, is also listed in NOTIFICATION_NOT_DISPLAYED below.
     */
    public static final String NOTIFICATION_EVENT_CHAT = "CHAT";
    public static final String NOTIFICATION_EVENT_INTERESTPOST = "INTERESTPOST";
    /**
     * Delivery status is a string, while read status below is an int, 1 for read and 0 for unread.
     */
    public static final String NOTIFICATION_STATUS_DELIVERED = "DELIVERED";
    public static final String NOTIFICATION_STATUS_PENDING = "PENDING";

    public static final int NOTIFICATION_STATUS_READ = 1;
    public static final int NOTIFICATION_STATUS_UNREAD = 0;

    /**
     * Text of an empty array with a space inside; code that compares against it must use this
     * exact string.
     */
    public static final String DEFAULT_POST_CATEGORIES = "[ ]";

    /**
     * Read from string resources while the class loads, so these IDs change with the resources,
     * not with this code.
     */
    public static final String CATEGORY_DEALS_ID = Utils.string(R.string.categoryid_deals);
    public static final String CATEGORY_STORIES_ID = Utils.string(R.string.categoryid_stories);
    public static final String CATEGORY_OFFERS_ID = Utils.string(R.string.categoryid_offers);
    public static final String CATEGORY_PRODUCTS_ID = Utils.string(R.string.categoryid_products);
    /**
     * The following category ID is a literal here, unlike the resource-backed category IDs above.
     */
    public static final String CATEGORY_FOLLOWING_ID = "0x1bc12";

    /**
     * Both are taken from string resources at class load, like the category IDs.
     */
    public static final String TEAM_CHATFIND_ACCOUNT_ID_PROD = Utils.string(R.string.chatfind_account_id);
    public static final String NOTIFICATIONS_APP_ID = Utils.string(R.string.gcm_appid);

    /**
     * Built from the event constants above, so changing one of their values changes what this list
     * holds.
     */
    public static final String[] NOTIFICATION_NOT_DISPLAYED = {NOTIFICATION_EVENT_DELIVERYRECEIPT, NOTIFICATION_EVENT_NORMAL, NOTIFICATION_EVENT_CHAT};
    public static final String[] PRODUCTS = {"boost002", "boost003", "boost004"};

    /**
     * Keys of the notification sound, vibration and light settings in shared preferences.
     */
    public static final String KEY_PREFS_NOTIFICATION_SOUND = "pref_notification_sound";
    public static final String KEY_PREFS_NOTIFICATION_VIBRATE = "pref_notification_vibrate";
    public static final String KEY_PREFS_NOTIFICATION_LIGHT = "pref_notification_light";
    /**
     * The stored flag covers downloading images over cellular data, as the key text shows.
     */
    public static final String KEY_PREFS_IMAGES_DOWNLOAD = "pref_download_images_via_cellular_data";
    public static final String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";
    public static final String DEVICE_OS = "ANDROID";
    public static final String CONTROLLER_ACCOUNT_PEOPLE = "peopleaccount";

    /* Constants used to define which option in the spinner was selected by the user */
    public static String TYPE_OWN_DISCOUNT = "Type own Discount";
    public static String placeholder_contact_img = "http://www.service.example/ui/assets/images/person-profile.png";
    public static String placeholder_biz_img = "http://www.service.example/ui/assets/images/biz-avatar.png";
    public static String placeholder_biz_cover_img = "http://www.service.example/ui/assets/images/biz-cover.png";

    // SMS Invitation Body which will be sent to recipient
    public static String SMS_BODY = ChatFindApplication.getApplicationResources().getString(R.string.chatfind_invitation_part_one) + " " + ChatFindApplication.getApplicationResources().getString(R.string.chatfind_invitation_part_two) + " " + Utils.string(R.string.app_download_link);

    /* Account kinds: person or business */
    public static final int PERSON = 0;
    public static final int BUSINESS = 1;

    public static final String IMAGE_DIRECTORY_NAME = "ChatFind";
    public static final String POST_NOTIFICATION_TOKEN_CHANNEL = "FCM";

    /* Constants used to get the posts from the Following or deals tabs */
    public static final String FILTER_TYPE = "FILTER_TYPE";
    public static final String TIME_INTERVAL = "timeInterval";

    /* Connection states */
    public static final int CONNECTED = 1;
    public static final int WAITING_FOR_NETWORK = 0;

    /* Used to define which custom message route is being used to send the message*/
    public enum MESSAGE_TYPE {IM, EMAIL, INVOICE}

    /* Kind of content carried by a notification */
    public enum NOTIFICATION_TYPE {IM, IMAGE}

    /* Used to create or edit a post. */
    public static final int CREATE_POST = 1;
    public static final int EDIT_POST = 0;

    /**
     * Indices of the following and deals tabs of the posts screen, 0 and 1.
     */
    public static final int POSTS_FOLLOWING_TAB = 0;
    public static final int POSTS_DEALS_TAB = 1;

    public static final String POST_CATEGORY_ID = "POST_CATEGORY_ID";

    public static final String CHATFIND_FILETRANSFER_EXTENSION = "cf:xmpp:filetransfer";
    public static final String CHATFIND_XMPP_ELEMENT_IMAGE = "image";

    // Used to identify the position of the post notification tab
    public static final int POSTS_NOTIFICATION_YOU = 0;
    /**
     * Indices 0 to 2 of the post notification tabs, in the order you, following, followers.
     */
    public static final int POSTS_NOTIFICATION_FOLLOWING = 1;
    public static final int POSTS_NOTIFICATION_FOLLOWERS = 2;

    public enum POSTS_STANZA_NAMESPACE {SYSTEM, POST, ACCOUNT, CHAT}

}
