/*
 * Keeps the signed-in user's profile, token, wallet and invite data in the SQLite users table,
 * which the code treats as holding the current user: its update calls carry no where clause and so
 * rewrite every row. saveUserInfo chooses between update and insert with hasUserInfo, and both
 * writes build their row through ToValues; getUserInfo and getToken scan the rows and stop at the
 * first usable one. parser and ToValues cover the same column set. A new column therefore needs a
 * key, a CREAT_TABLE_SQL entry, an ALTER string run by the DbHelper upgrade, and a line in each of
 * the two. Each method opens the database through DatabaseManager on its own.
 */
package com.belnenia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import com.belnenia.entity.MUserInfo;
import com.belnenia.util.StringUtil;

public class UserInfoDB {
    private static final String KEY_ID = "_id";
    private static final String KEY_UID = "uid";
    private static final String KEY_GVIP = "gvip";
    private static final String KEY_HEAD_URL = "headurl";
    private static final String KEY_SEX = "sex";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CITY = "city";
    private static final String KEY_USER_NAME = "username";
    /**
     * The user title is kept in a column named title, and the source value further down in one
     * named ufrom.
     */
    private static final String KEY_USER_TYPE = "title";
    private static final String KEY_ALERT_DISCOUNT = "alert_discount";
    private static final String KEY_ALERT_FUNCTION = "alert_function";
    private static final String KEY_ALERT_NEWARRIVAL = "alert_newarrival";
    private static final String KEY_BIRTHDAY = "birthDay";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_PHYSIQUE = "physique";
    private static final String KEY_HAIR_LENGTH = "hair_length";
    private static final String KEY_HAIR_COLOR = "hair_color";
    private static final String KEY_PERSON = "person_keyword";
    private static final String KEY_FREQ_COLOR = "freq_color";
    private static final String KEY_FREQ_ITEM = "freq_item";
    private static final String KEY_FREQ_SHOES = "freq_shoes";
    private static final String KEY_NOT_COLOR = "not_color";
    private static final String KEY_FROM= "ufrom";
    private static final String KEY_FAVORITE= "favorite";
    private static final String KEY_COUPON_LIST= "coupon";
    private static final String KEY_WALLET_ACTIVE= "wallet_active";
    private static final String KEY_WALLET_AVAILABLE_CREDIT= "wallet_available_credit";
    private static final String KEY_WALLET_PENDING_CREDIT= "wallet_pending_credit";
    private static final String KEY_INVITE_CODE_PARENT_UID = "invite_code_parent_uid";
    private static final String KEY_INVITE_CODE_PARENT_NAME = "invite_code_parent_name";

    /**
     * Read once when the static SQL strings below are built, so a later change to this field does
     * not reach them.
     */
    private static String TABLE_NAME = "users";

    /**
     * Fresh installs get every column here at once, while existing databases reach the same shape
     * through the ADD_ strings, so the two must list the same columns and types.
     */
    public static final String CREAT_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_UID + " LONG," +
            KEY_USER_NAME + " TEXT," +
            KEY_HEAD_URL + " TEXT," +
            KEY_SEX + " TEXT, " +
            KEY_TOKEN + " TEXT," +
            KEY_GVIP + " TEXT," +
            KEY_USER_TYPE + " TEXT," +
            KEY_CITY + " TEXT," +
            KEY_ALERT_DISCOUNT + " INTEGER," +
            KEY_ALERT_FUNCTION + " INTEGER," +
            KEY_ALERT_NEWARRIVAL + " INTEGER," +
            KEY_FREQ_COLOR + " TEXT," +
            KEY_NOT_COLOR + " TEXT," +
            KEY_FREQ_ITEM + " TEXT," +
            KEY_FREQ_SHOES + " TEXT," +
            KEY_PERSON + " TEXT," +
            KEY_HAIR_LENGTH + " TEXT," +
            KEY_HAIR_COLOR + " TEXT," +
            KEY_PHYSIQUE + " TEXT," +
            KEY_HEIGHT + " INTEGER," +
            KEY_WEIGHT + " INTEGER," +
            KEY_BIRTHDAY + " TEXT," +
            KEY_FROM + " INTEGER," +
            KEY_FAVORITE + " TEXT," +
            KEY_COUPON_LIST + " TEXT," +
            KEY_WALLET_ACTIVE + " INTEGER," +
            KEY_WALLET_AVAILABLE_CREDIT + " DOUBLE," +
            KEY_WALLET_PENDING_CREDIT + " DOUBLE," +
            KEY_INVITE_CODE_PARENT_UID + " LONG," +
            KEY_INVITE_CODE_PARENT_NAME + " TEXT" +
            ");";
    /**
     * Run only in the version 11 upgrade, which rebuilds the table and so loses any stored user.
     */
    public static final String DROP_USERINFO = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Each ADD_ string adds one column to an existing users table; running one twice on the same
     * database makes SQLite reject the duplicate column name.
     */
    public static String ADD_BIRTHDAY = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_BIRTHDAY + " TEXT";
    public static String ADD_HEIGHT = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_HEIGHT + " INTEGER";
    public static String ADD_WEIGHT = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_WEIGHT + " INTEGER";
    public static String ADD_PHYSIQUE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_PHYSIQUE + " TEXT";
    public static String ADD_PERSON = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_PERSON + " TEXT";
    public static String ADD_FREQ_SHOES = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_FREQ_SHOES + " TEXT";
    public static String ADD_FREQ_ITEM = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_FREQ_ITEM + " TEXT";
    public static String ADD_FREQ_COLOR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_FREQ_COLOR + " TEXT";
    public static String ADD_NOT_COLOR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_NOT_COLOR + " TEXT";
    public static String ADD_HAIR_LENGTH = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_HAIR_LENGTH + " TEXT";
    public static String ADD_HAIR_COLOR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_HAIR_COLOR + " TEXT";
    public static String ADD_FROM = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_FROM + " INTEGER";
    /**
     * Run together in the version 15 step, these two add the coupon and favorite columns between
     * them.
     */
    public static String ADD_FAVORITE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_COUPON_LIST + " TEXT";
    public static String ADD_COUPON_LIST = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_FAVORITE + " TEXT";
    public static String ADD_WALLET_ACTIVE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_WALLET_ACTIVE + " INTEGER";
    public static String ADD_WALLET_AVAILABLE_CREDIT = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_WALLET_AVAILABLE_CREDIT + " DOUBLE";
    public static String ADD_WALLET_PENDING_CREDIT = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_WALLET_PENDING_CREDIT + " DOUBLE";
    public static String ADD_INVITE_CODE_PARENT_UID = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_INVITE_CODE_PARENT_UID + " LONG";
    public static String ADD_INVITE_CODE_PARENT_NAME = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_INVITE_CODE_PARENT_NAME + " TEXT";


    public static int saveUserInfo(MUserInfo userinfo) {
        // Returns 0 when nothing is written because the user is null or has no positive id, -1
        // when the database is locked, the changed row count on update, and the new row id cast to
        // int on insert.
        int error = -1;
        if (userinfo == null || userinfo.userId <= 0)
            return 0;
        else {
            try {
                SQLiteDatabase db = DatabaseManager.open();
                // When a row with this uid exists, the update has no where clause and rewrites
                // every row in the table with this user's values; otherwise a new row is added
                // beside any existing ones.
                if (hasUserInfo(userinfo.userId))
                    error = db.update(TABLE_NAME, ToValues(userinfo), null,
                            null);
                else{
                    error = (int) db.insert(TABLE_NAME, null, ToValues(userinfo));
                }
            } catch (SQLiteDatabaseLockedException e1) {

            }
        }
        return error;
    }

    /**
     * UserInfo获取方法
     */
    public static MUserInfo getUserInfo() {
        Cursor c = null;
        SQLiteDatabase db = null;
        MUserInfo userinfo = null;
        // Opened outside the try, so a failure to open reaches the caller rather than being
        // swallowed like query errors.
        db = DatabaseManager.open();
        try {
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            // Scans rows in query order and stops at the first whose uid is positive; if none is,
            // the last parsed row is returned, and null comes back only for an empty table or a
            // failure before the first row parses.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    userinfo = parser(c);
                    if (userinfo != null && userinfo.userId > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userinfo;
    }

    /**
     * Stores the flag as 1 or 0 on every row; the result is true even when the table is empty and
     * no row changes, since update then returns 0.
     */
    public static boolean setUserWalletActive(boolean isActive){
        SQLiteDatabase db = DatabaseManager.open();
        ContentValues values = new ContentValues();
        values.put(KEY_WALLET_ACTIVE,isActive?1:0);
        return db.update(TABLE_NAME, values, null,null)>=0;
    }
    /**
     * Writes both credit amounts to every row in one update; any non-negative count, including 0,
     * gives true.
     */
    public static boolean saveUserWalletCredit(double availableCredit,double pendingCredit){
        SQLiteDatabase db = DatabaseManager.open();
        ContentValues values = new ContentValues();
        values.put(KEY_WALLET_AVAILABLE_CREDIT,availableCredit);
        values.put(KEY_WALLET_PENDING_CREDIT,pendingCredit);
        return db.update(TABLE_NAME, values, null,null)>=0;
    }
    /**
     * Stores the inviting user's uid and name on every row; a null parentName is put as SQL NULL.
     */
    public static boolean setInviteCodeParent(long parentUid, String parentName){
        SQLiteDatabase db = DatabaseManager.open();
        ContentValues values = new ContentValues();
        values.put(KEY_INVITE_CODE_PARENT_UID,parentUid);
        values.put(KEY_INVITE_CODE_PARENT_NAME,parentName);
        return db.update(TABLE_NAME, values, null,null)>=0;
    }
    /**
     * 获取userToken
     */
    public static String getToken() {
        Cursor c = null;
        SQLiteDatabase db = null;
        // Starts empty, so a table with no rows yields an empty string.
        String token = "";
        db = DatabaseManager.open();
        try {
            c = db.query(TABLE_NAME, new String[]{KEY_TOKEN}, null, null,
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                // Returns the first non-empty token; if every row's token is empty, the last row's
                // value comes back, which can be empty or null.
                while (c.moveToNext()) {
                    token = c.getString(c.getColumnIndex(KEY_TOKEN));
                    if (!TextUtils.isEmpty(token)) {
                        break;
                    }
                }
                return token;
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return token;
    }

    /**
     * 是否拥有userInfo
     */
    public static boolean hasUserInfo(long userId) {
        // Delegates to the uid lookup, so the same rule for non-positive ids applies.
        return hasUserInfoByUid(userId);
    }

    public static boolean hasUserInfoByUid(long uid) {
        boolean hasUserInfo = false;
        Cursor c = null;
        SQLiteDatabase db = DatabaseManager.open();
        String whereCase = null;
        try {
            // The filter is added only for a positive uid, since String.valueOf of a long always
            // has digits; e.g. 42 gives uid = 42, while 0 or below leaves the query unfiltered, so
            // any stored row makes the result true.
            if (!StringUtil.isEmptyString(String.valueOf(uid)) && uid > 0) {
                whereCase = KEY_UID + " = " + uid;
            }
            c = db.query(TABLE_NAME, null, whereCase, null, null, null, null);
            // Any number of matching rows counts as present; a query failure is swallowed and
            // reports false.
            if (c != null && c.getCount() > 0) {
                hasUserInfo = true;
            }

        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hasUserInfo;
    }

    public static void clearUserInfo() {
        SQLiteDatabase db = DatabaseManager.open();
        // A null where clause deletes every row but leaves the table and its columns in place.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * UserInfo解析器
     */
    private static MUserInfo parser(Cursor c) {
        // Reads each column by name, so column order in the table does not matter; KEY_USER_TYPE
        // fills userTitle and KEY_COUPON_LIST fills coupon_list.
        MUserInfo userInfo = new MUserInfo();
        userInfo.setGvip(c.getString(c.getColumnIndex(KEY_GVIP)));
        userInfo.headUrl = c.getString(c.getColumnIndex(KEY_HEAD_URL));
        userInfo.setSex(c.getString(c.getColumnIndex(KEY_SEX)));
        userInfo.userId = c.getLong(c.getColumnIndex(KEY_UID));
        userInfo.userName = c.getString(c.getColumnIndex(KEY_USER_NAME));
        userInfo.setToken(c.getString(c.getColumnIndex(KEY_TOKEN)));
        userInfo.userTitle = c.getString(c.getColumnIndex(KEY_USER_TYPE));
        userInfo.setFrom(c.getInt(c.getColumnIndex(KEY_FROM)));
        userInfo.setAlert_discount(c.getInt(c.getColumnIndex(KEY_ALERT_DISCOUNT)));
        userInfo.setAlert_function(c.getInt(c.getColumnIndex(KEY_ALERT_FUNCTION)));
        userInfo.setAlert_newarrival(c.getInt(c.getColumnIndex(KEY_ALERT_NEWARRIVAL)));
        userInfo.setHeight(c.getInt(c.getColumnIndex(KEY_HEIGHT)));
        userInfo.setWeight(c.getInt(c.getColumnIndex(KEY_WEIGHT)));
        userInfo.setBirthDay(c.getString(c.getColumnIndex(KEY_BIRTHDAY)));
        userInfo.setPhysique(c.getString(c.getColumnIndex(KEY_PHYSIQUE)));
        userInfo.setHair_length(c.getString(c.getColumnIndex(KEY_HAIR_LENGTH)));
        userInfo.setHair_color(c.getString(c.getColumnIndex(KEY_HAIR_COLOR)));
        userInfo.setPerson_keyword(c.getString(c.getColumnIndex(KEY_PERSON)));
        userInfo.setFreq_color(c.getString(c.getColumnIndex(KEY_FREQ_COLOR)));
        userInfo.setFreq_item(c.getString(c.getColumnIndex(KEY_FREQ_ITEM)));
        userInfo.setFreq_shoes(c.getString(c.getColumnIndex(KEY_FREQ_SHOES)));
        userInfo.setNot_color(c.getString(c.getColumnIndex(KEY_NOT_COLOR)));
        userInfo.coupon_list = c.getString(c.getColumnIndex(KEY_COUPON_LIST));
        userInfo.favorite_brand = c.getString(c.getColumnIndex(KEY_FAVORITE));
        userInfo.walletActive = c.getInt(c.getColumnIndex(KEY_WALLET_ACTIVE));
        userInfo.walletAvailableCredit = c.getDouble(c.getColumnIndex(KEY_WALLET_AVAILABLE_CREDIT));
        userInfo.walletPendingCredit = c.getDouble(c.getColumnIndex(KEY_WALLET_PENDING_CREDIT));
        userInfo.inviteParentUid = c.getLong(c.getColumnIndex(KEY_INVITE_CODE_PARENT_UID));
        userInfo.inviteParentName = c.getString(c.getColumnIndex(KEY_INVITE_CODE_PARENT_NAME));
        return userInfo;
    }

    /**
     * ContentValues转化
     */
    private static ContentValues ToValues(MUserInfo user) {
        // Puts every column except _id, which SQLite assigns, matching the set parser reads; any
        // value put as null is stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(KEY_UID, user.userId);
        values.put(KEY_GVIP, user.getGvip());
        values.put(KEY_HEAD_URL, user.headUrl);
        values.put(KEY_SEX, user.getSex());
        values.put(KEY_TOKEN, user.getToken());
        values.put(KEY_USER_NAME, user.userName);
        values.put(KEY_USER_TYPE, user.userTitle);
        values.put(KEY_ALERT_DISCOUNT, user.getAlert_discount());
        values.put(KEY_ALERT_FUNCTION, user.getAlert_function());
        values.put(KEY_ALERT_NEWARRIVAL, user.getAlert_newarrival());
        values.put(KEY_FROM, user.getFrom());
        values.put(KEY_HEIGHT, user.getHeight());
        values.put(KEY_WEIGHT, user.getWeight());
        values.put(KEY_BIRTHDAY, user.getBirthDay());
        values.put(KEY_PHYSIQUE, user.getPhysique());
        values.put(KEY_HAIR_LENGTH, user.getHair_length());
        values.put(KEY_HAIR_COLOR, user.getHair_color());
        values.put(KEY_PERSON, user.getPerson_keyword());
        values.put(KEY_FREQ_COLOR, user.getFreq_color());
        values.put(KEY_FREQ_ITEM, user.getFreq_item());
        values.put(KEY_FREQ_SHOES, user.getFreq_shoes());
        values.put(KEY_NOT_COLOR, user.getNot_color());
        values.put(KEY_FAVORITE, user.favorite_brand);
        values.put(KEY_COUPON_LIST, user.coupon_list);
        values.put(KEY_WALLET_ACTIVE, user.walletActive);
        values.put(KEY_WALLET_AVAILABLE_CREDIT, user.walletAvailableCredit);
        values.put(KEY_WALLET_PENDING_CREDIT, user.walletPendingCredit);
        values.put(KEY_INVITE_CODE_PARENT_UID, user.inviteParentUid);
        values.put(KEY_INVITE_CODE_PARENT_NAME, user.inviteParentName);
        return values;
    }
}
