/*
 * Holds shared constants: database names, integer codes for markets, sort order and direction,
 * gender, home buttons, tags, content and detail types, user states, feature flags and payment
 * types, preference keys, a product SKU, game labels and language choices. Each group is a
 * separate set of plain ints or strings, and the same number often means different things in
 * different groups. Code compares values with these names, so a value means something only
 * together with the group it belongs to.
 */
package com.ixbeza.nikipoo;

public class Const {


    /**
     * These four names must stay distinct, or two databases would open the same file.
     */
    public static final String CLOUD_MESSAGES_DATABASE_NAME = "cloud_messages_database";
    public static final String CLOUD_MESSAGE_IDS_DATABASE_NAME = "cloud_message_ids_database";
    public static final String PURCHASED_CONTENTS_DATABASE_NAME = "purchased_content_database";
    public static final String OFFLINE_VIDEOS_DATABASE_NAME = "offline_videos_database";

    // ###################################################################################################
    // ##   Market ID
    // ###################################################################################################
    public static final int MARKET_ID_BANK = 0;
    /**
     * Market codes run from 0 to 4, with the bank at 0, so an unset int field reads as that entry.
     */
    public static final int MARKET_ID_BAZAAR = 1;
    public static final int MARKET_ID_MYKET = 2;
    public static final int MARKET_ID_IRANAPPS = 3;
    public static final int MARKET_ID_CHARKHONEH = 4;


    /**
     * These reuse 1 and 2 in another order from PAYMENT_TYPE_*: a value of 2 means subscription
     * here but the Nikipool payment there, so check which group a field holds.
     */
    public static final int BUY_CONTENT_BY_NIKIPOOL = 1;
    public static final int BUY_SUBSCRIPTION_BY_NIKIPOOL = 2;

    // ###################################################################################################
    // ##    Order By Type
    // ###################################################################################################
    public static final int ORDER_BY_NEWEST = 0;
    /**
     * Newest is 0, so an int field left at its default asks for newest-first order.
     */
    public static final int ORDER_BY_POPULAR = 1;
    public static final int ORDER_BY_FEATURED = 2;
    public static final int ORDER_BY_CHAMPION = 3;
    public static final int ORDER_BY_RANDOM = 4;

    // ###################################################################################################
    // ##    Order Direction Type
    // ###################################################################################################
    public static final int ORDER_DIRECTION_ASCENDING = 0;
    /**
     * Ascending is 0, so an unset direction means ascending.
     */
    public static final int ORDER_DIRECTION_DESCENDING = 1;

    // ###################################################################################################
    // ##    User Gender
    // ###################################################################################################
    public static final int GENDER_INDETERMINATE = 0;
    /**
     * Indeterminate is 0, so a gender that was never set reads as indeterminate and not as boy or
     * girl.
     */
    public static final int GENDER_BOY = 1;
    public static final int GENDER_GIRL = 2;


    // ###################################################################################################
    // ##   Main Buttons ID
    // ###################################################################################################
    public static final int BUTTON_CHAMPION = 0;
    /**
     * The button IDs run from 0 to 6 with no gaps, so they can index an array of seven buttons.
     */
    public static final int BUTTON_VIDEO = 1;
    public static final int BUTTON_GAME = 2;
    public static final int BUTTON_MUSIC = 3;
    public static final int BUTTON_GALLERY = 4;
    public static final int BUTTON_LEARNING = 5;
    public static final int BUTTON_APP = 6;


    // ###################################################################################################
    // ##   Champion Id
    // ###################################################################################################
    public static final int CHAMPION_ID_ALL = -1;


    // ###################################################################################################
    // ##   Tag's Id
    // ###################################################################################################
    public static final int TAG_GALLERY = 11271;
    /**
     * The tag IDs run in order from 11271 to 11285, far from the small type codes, so a tag cannot
     * be taken for a content or detail type.
     */
    public static final int TAG_LEARNING = 11272;
    public static final int TAG_BIRTHDAY_THEME = 11273;
    public static final int TAG_BIRTHDAY_CAKE = 11274;
    public static final int TAG_INVITATION_CARD = 11275;
    public static final int TAG_CAFE_BAZAAR = 11276;
    public static final int TAG_PLAY_STORE = 11277;
    public static final int TAG_MANUAL_WORK = 11278;
    public static final int TAG_PAPER_WORK = 11279;
    public static final int TAG_ACTION = 11280;
    public static final int TAG_SPORTS = 11281;
    public static final int TAG_ENTERTAINMENT = 11282;
    public static final int TAG_MINI_APP = 11283;
    public static final int TAG_PAINTING = 11284;
    public static final int TAG_ENGLISH_LANGUAGE_LEARNING = 11285;


    // ###################################################################################################
    // ##   Content's Type
    // ###################################################################################################
    public static final int CONTENT_TYPE_DEFAULT = 0;
    /**
     * Content types run from 0 to 6, with default at 0.
     */
    public static final int CONTENT_TYPE_VIDEO = 1;
    public static final int CONTENT_TYPE_GAME = 2;
    public static final int CONTENT_TYPE_BOOK = 3;
    public static final int CONTENT_TYPE_MUSIC = 4;
    public static final int CONTENT_TYPE_IMAGE = 5;
    public static final int CONTENT_TYPE_DOCUMENT = 6;


    // ###################################################################################################
    // ##   Content's Details Type
    // ###################################################################################################
    public static final int DETAIL_CONTENT_DEFAULT = 0;
    /**
     * Detail codes are numbered across all content types rather than from 0 within each one, and
     * the numbers jump from 21 to 23.
     */
    public static final int DETAIL_VIDEO_MOVIE = 1;
    public static final int DETAIL_VIDEO_TV_SHOW = 2;
    public static final int DETAIL_GAME_HTML5 = 3;
    public static final int DETAIL_GAME_FLASH = 4;
    public static final int DETAIL_GAME_APK = 5;
    public static final int DETAIL_GAME_MARKET = 6;
    public static final int DETAIL_BOOK_TEXT = 7;
    public static final int DETAIL_BOOK_AUDIO = 8;
    public static final int DETAIL_BOOK_VIDEO = 9;
    public static final int DETAIL_MUSIC_AUDIO = 10;
    public static final int DETAIL_MUSIC_VIDEO = 11;
    public static final int DETAIL_IMAGE_POSTER = 12;
    public static final int DETAIL_IMAGE_BACKGROUND = 13;
    public static final int DETAIL_IMAGE_COLORING = 14;
    public static final int DETAIL_DOC_PDF = 15;
    public static final int DETAIL_DOC_WORD = 16;
    public static final int DETAIL_DOC_EXCEL = 17;
    public static final int DETAIL_DOC_TEXT = 18;
    public static final int DETAIL_VIDEO_CLIP = 19;
    public static final int DETAIL_IMAGE_BIRTHDAY_THEME = 20;
    public static final int DETAIL_IMAGE_MANUAL_WORK = 21;
    public static final int DETAIL_IMAGE_LEARN_PAINT = 23;


    // ###################################################################################################
    // ##   User's type
    // ###################################################################################################
    public static final int NOT_REGISTERED = 1;
    /**
     * User states start at 1, so 0 matches none of them and an unset int can be told apart from
     * every real state.
     */
    public static final int REGISTERED_NOT_SUBSCRIBED = 2;
    public static final int REGISTERED_SUBSCRIBED_NO_PHONE = 3;
    public static final int REGISTERED_SUBSCRIBED_HAS_PHONE = 4;
    public static final int REGISTERED_SUBSCRIPTION_EXPIRED_HAS_PHONE = 5;


    public static final String NOTIFICATION_TYPE_PRESENT_CONTENT = "present_content";
    /**
     * The present and delete item types are 0 and 1.
     */
    public static final int ITEM_CONTENT_TYPE_PRESENT = 0;
    public static final int ITEM_CONTENT_TYPE_DELETE = 1;


    /**
     * A three-state flag: -1 means not set, apart from 0 (false) and 1 (true), which a boolean
     * could not show.
     */
    public static final int FEATURE_DEFAULT = -1;
    public static final int FEATURE_FALSE = 0;
    public static final int FEATURE_TRUE = 1;

    /**
     * Payment types are 1 for subscription and 2 for Nikipool, and 0 is not assigned.
     */
    public static final int PAYMENT_TYPE_SUBSCRIPTION = 1;
    public static final int PAYMENT_TYPE_NIKIPOOL = 2;


    /**
     * Each key string must stay unique; two constants with the same text would read and write the
     * same stored entry.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_LAST_NAME = "key_user_last_name";
    public static final String KEY_USER_NAME = "key_user_name";
    public static final String KEY_USER_BIRTHDAY = "key_user_birthday";
    public static final String KEY_USER_PIC = "key_user_pic";
    public static final String KEY_USER_PHONE_NO = "key_user_phone_no";
    public static final String KEY_USER_GENDER = "key_user_gender";
    public static final String KEY_USER_CITY_ID = "key_user_city_id";
    public static final String KEY_USER_SUBSCRIPTION_STATE = "key_user_subscription_state";
    public static final String KEY_USER_SUBSCRIBED_IN_BAZAAR = "key_user_subscribed_in_bazaar";
    public static final String KEY_USER_SUBSCRIPTION_REMAINING_DAYS = "key_user_subscription_remaining_days";
    public static final String KEY_USER_NIKIPOOL = "key_user_nikipool";
    public static final String KEY_USER_PLUS = "key_user_plus";

    public static final String FULL_VERSION_SKU = "full_version";

    /**
     * Persian text constants, one for each game kind; anything checked against them has to match
     * the exact characters.
     */
    public static final String GAME_CONNECTING_IMAGES = "تصاویر مرتبط";
    public static final String GAME_MEMORY = "حافظه";
    public static final String GAME_PUZZLE = "پازل";

    public static final int LANGUAGE_DEFAULT = 0;
    /**
     * Language codes run from 0 to 3, with default at 0, so an unset value picks the default
     * language.
     */
    public static final int LANGUAGE_ENGLISH = 1;
    public static final int LANGUAGE_PERSIAN = 2;
    public static final int LANGUAGE_NO_VOICE = 3;

}
