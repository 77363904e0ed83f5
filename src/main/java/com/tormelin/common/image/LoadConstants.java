/*
 * Shared numeric codes and string keys for the loaders and their requests; several hold the same
 * number under two names, such as TYPE_2001 and TYPE_2001_ALT.
 */
package com.tormelin.common.image;

public interface LoadConstants {
    int TYPE_2001 = 2001;
    int TYPE_2002 = 2002;
    int TYPE_2003 = 2003;
    int TYPE_2004 = 2004;
    int TYPE_2005 = 2005;
    int TYPE_2006 = 2006;
    int TYPE_2011 = 2011;
    int MSG_LOAD_2100 = 2100;
    /**
     * Posted by CacheLoadTask with a LoadResult to report a cache hit, or a miss or unforced
     * expiry.
     */
    int MSG_LOAD_SUCCESS = 2101;
    int MSG_LOAD_FAILED = 2102;
    /**
     * What ImageLoader.handleMessage acts on and cancelMessages removes.
     */
    int MSG_PULL_DRAWABLE = 2220;
    int STATUS_3002 = 3002;
    int STATUS_7001 = 7001;
    int STATUS_3003 = 3003;
    int STATUS_3004 = 3004;
    int STATUS_3005 = 3005;
    int STATUS_10011 = 10011;
    int STATUS_5001 = 5001;
    int STATUS_5002 = 5002;
    int STATUS_5003 = 5003;
    int STATUS_5011 = 5011;
    int CODE_40002 = 40002;
    String IMAGES_DIR_PREFIX = "Images/";
    /**
     * %1$s takes the encoded key from ImageLoader.buildCacheKey; PathUtils then makes the result
     * absolute.
     */
    String IMAGES_DIR_FORMAT = "Images/%1$s";

    int SIZE_11 = 11;
    int SIZE_5 = 5;
    int SIZE_6 = 6;
    int CODE_NEG_100 = -100;
    String TOKEN_1000000 = "1000000";
    int CODE_NEG_101 = -101;
    String TOKEN_99999 = "99999";
    int CODE_NEG_102 = -102;
    String TOKEN_1000001 = "1000001";
    int CODE_NEG_103 = -103;
    int CODE_NEG_104 = -104;
    int CODE_NEG_108 = -108;
    int CODE_NEG_109 = -109;
    String KEY_PS = "ps";
    String KEY_PI = "pi";
    String KEY_RES_TYPE = "resType";
    String KEY_AUTO_ID = "autoid";
    String KEY_SEND_ID = "sendid";
    String KEY_NICKNAME = "nickname";
    String KEY_ID = "id";
    String KEY_ACT_TYPE = "actType";
    String KEY_CONTENT = "content";
    String KEY_SCORE = "score";
    String KEY_TITLE = "title";
    String KEY_REWARD_NUM = "RewardNum";
    String KEY_TICKET_NUM = "TicketNum";
    String KEY_MSG = "Msg";
    String KEY_TICKET_COUNT = "ticketCount";
    String KEY_URGE_TYPE = "urgeType";
    String KEY_MESSAGE = "Message";
    String KEY_MY_COMMENT = "MyComment";
    String AVATAR_DIR_NAME = "sms_avatar";
    /**
     * 12 h is 43,200,000 ms; the product is computed in int and fits, since the largest int is
     * about 2.1 billion.
     */
    long CACHE_HALF_DAY_MILLIS = 12 * 60 * 60 * 1000;
    /**
     * 600,000 ms, the same window CacheLoadTask uses for QT entries.
     */
    long CACHE_TEN_MINUTES_MILLIS = 10 * 60 * 1000;
    int SIZE_8 = 8;
    int SIZE_20 = 20;
    int CODE_NEG_1 = -1;
    int CODE_1001 = 1001;
    int CODE_1005 = 1005;
    int CODE_4002 = 4002;
    int CODE_1002 = 1002;
    int CODE_40017 = 40017;
    int CODE_1003 = 1003;
    int CODE_40016 = 40016;
    int CODE_1004 = 1004;
    int CODE_40015 = 40015;
    int CODE_10005 = 10005;
    int CODE_1008 = 1008;
    int CODE_1009 = 1009;
    int CODE_1010 = 1010;
    int CODE_1011 = 1011;
    int CODE_1012 = 1012;
    int CODE_1013 = 1013;
    int CODE_1014 = 1014;
    int CODE_1015 = 1015;
    /**
     * Equal to TYPE_2001, TYPE_2003 and TYPE_2004, so code comparing against either name behaves
     * alike.
     */
    int TYPE_2001_ALT = 2001;
    int TYPE_2003_ALT = 2003;
    int TYPE_2004_ALT = 2004;
    int CODE_3001 = 3001;
}
