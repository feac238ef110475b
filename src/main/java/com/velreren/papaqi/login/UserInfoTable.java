/*
 * Stores the passport UserInfo in the user_tbl table behind QiyiContentProvider. The constructor
 * registers this object as that table's handler. The provider then calls onCreate or onUpgrade to
 * shape the schema, and getSelectionForUpdate to match rows by user account. insertUserInfo
 * flattens a UserInfo into one row with toContentValues, and getUserInfo rebuilds the most
 * recently updated row with cursorToUserInfo. Each credential pair is joined with a comma into a
 * single column and split back on reading, and because columns are addressed by position in
 * COLUMNS, that array's order is part of the stored format.
 */
package com.velreren.papaqi.login;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iqiyi.passportsdk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.utils.StringUtils;

public class UserInfoTable extends DebugLog implements QiyiContentProvider.TableHandler {
    protected final static String TAG = UserInfoTable.class.getSimpleName();
    /**
     * Index positions matter, because toContentValues, cursorToUserInfo, onUpgrade and
     * CREATE_TABLE_SQL all refer to columns as COLUMNS[n]; for example, COLUMNS[9] is update_time
     * and COLUMNS[31] is tennisPwd. A new column must be appended at the end. It must also be
     * added to CREATE_TABLE_SQL for fresh databases and added by a new step in onUpgrade for
     * existing ones.
     */
    private final static String[] COLUMNS = new String[]{"id", "userAccount", "userPwd", "currentDayDownloadCount", "uid",
            "uname", "cookie_qencry", "deadline", "is_login", "update_time", "icon", "vip_code", "vip_type", "type",
            "vipstatus", "surplus", "etc1", "etc2", "phone", "area_code", "vip_level", "email", "autoRenew",
            "tennis_vip_type", "tennis_type", "tennis_vip_status", "tennis_surplus", "tennis_vip_level",
            "tennis_vip_autoRenew", "tennis_vip_deadline", "tennis_vip_code", "tennisPwd"};

    /**
     * The table name registered here is the one passed to getUri in getUserInfo and
     * insertUserInfo. The context is kept for the content resolver those methods use.
     */
    public UserInfoTable(Context context) {
        this.context = context;
        QiyiContentProvider.register(this.context, "user_tbl", this);
    }

    /**
     * 获取用户信息，返回数据为有最近登录时间的一条
     *
     * @return 用户信息
     */
    public UserInfo getUserInfo() {
        // The sort clause carries "limit 1" after "update_time desc", so the query returns at most
        // the newest row. update_time is written as zero-padded yyyy-MM-dd HH:mm:ss text, with
        // fields running from year down to second. Comparing that text character by character
        // therefore gives the same order as comparing the times.
        Cursor cursor = null;
        UserInfo userInfo = new UserInfo();
        try {
            cursor =
                    context.getContentResolver().query(QiyiContentProvider.getUri("user_tbl"), COLUMNS, null,
                            null, COLUMNS[9] + " desc limit 1");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // On a failed query, an empty table or an exception while reading, the fresh UserInfo
        // created above is returned, never null. Once a cursor exists, it is closed in every case.
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    userInfo = cursorToUserInfo(cursor);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     * add or update user info
     *
     * @param userInfo 用户信息
     * @return 插入行的id, 出错为-1
     */
    public long insertUserInfo(UserInfo userInfo) {
        // -1 is returned for null input and for any exception, including a null URI from insert,
        // since ContentUris.parseId then throws. Otherwise the id is parsed from the last path
        // segment of the returned URI.
        long ret = -1;
        try {
            if (userInfo != null) {
                ret = ContentUris.parseId(context.getContentResolver().insert(QiyiContentProvider.getUri("user_tbl"),
                        toContentValues(userInfo)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected ContentValues toContentValues(UserInfo item) {
        ContentValues values = new ContentValues();
        if (item != null) {
            // The id column is always put as 1, so every saved user carries the same primary key
            // value.
            values.put(COLUMNS[0], 1);
            values.put(COLUMNS[1], item.getUserAccount());
            // The icon is put first from UserInfo and then overwritten from the login response
            // when one exists. The order of these two puts is what makes the response's icon win.
            values.put(COLUMNS[10], item.getIcon());
            values.put(COLUMNS[19], item.getAreaCode());
            // The credential columns hold "first,second" strings, built by encodeVipCredentials
            // and encodeTennisCredentials and split again by the part helpers when read.
            values.put(COLUMNS[2], encodeVipCredentials(item));
            values.put(COLUMNS[31], encodeTennisCredentials(item));
            values.put(COLUMNS[3], item.getCurrentDayDownloadCount());
            if (item.getLoginResponse() != null) {
                values.put(COLUMNS[4], item.getLoginResponse().getUid());
                values.put(COLUMNS[5], item.getLoginResponse().uname);
                values.put(COLUMNS[6], item.getLoginResponse().authcookie);
                values.put(COLUMNS[10], item.getLoginResponse().icon);
                values.put(COLUMNS[18], item.getLoginResponse().phone);
                values.put(COLUMNS[21], item.getLoginResponse().email); //email

                if (item.getLoginResponse().vip != null) {
                    values.put(COLUMNS[7], item.getLoginResponse().vip.deadline);
                    values.put(COLUMNS[11], item.getLoginResponse().vip.vipCode);
                    values.put(COLUMNS[12], item.getLoginResponse().vip.vipType);
                    values.put(COLUMNS[13], item.getLoginResponse().vip.type);
                    values.put(COLUMNS[20], item.getLoginResponse().vip.vipLevel); //VIP等级
                    values.put(COLUMNS[22], item.getLoginResponse().vip.autoRenew); //自动连续包月状态

                }

                if (item.getLoginResponse().tennisVip != null) {
                    values.put(COLUMNS[23], item.getLoginResponse().tennisVip.tennisVipType); //网球VIP类型
                    values.put(COLUMNS[24], item.getLoginResponse().tennisVip.tennisType); //账号类型
                    values.put(COLUMNS[27], item.getLoginResponse().tennisVip.tennisVipLevel); //网球VIP等级
                    values.put(COLUMNS[28], item.getLoginResponse().tennisVip.tennisVipAutoRenew);//自动续订状态
                    values.put(COLUMNS[29], item.getLoginResponse().tennisVip.tennisVipDeadline);//过期时间
                    values.put(COLUMNS[30], item.getLoginResponse().tennisVip.tennisVipCode);//到期产品包id
                }
            }

            // The login type is stored as its enum ordinal and read back with values()[n].
            // Reordering or inserting UserInfo.LoginType constants therefore changes the meaning
            // of rows already stored. An ordinal beyond the current constants makes
            // cursorToUserInfo throw, which getUserInfo catches and answers with an empty
            // UserInfo.
            values.put(COLUMNS[8], item.getLoginType().ordinal());

            // A new SimpleDateFormat is made for each call, so no formatter instance is shared
            // between threads. This text is what getUserInfo orders by.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            values.put(COLUMNS[9], sdf.format(new Date()));
        }
        return values;
    }

    /**
     * Reads the row the cursor already points at, so the caller must position it first. With a
     * non-null cursor, the LoginResponse, Vip and TennisVip objects are created whether or not
     * their columns hold values, leaving null strings where columns are empty. A null cursor gives
     * an empty UserInfo.
     */
    protected UserInfo cursorToUserInfo(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        if (cursor != null) {
            userInfo.setUserAccount(cursor.getString(cursor.getColumnIndex(COLUMNS[1])));
            userInfo.setIcon(cursor.getString(cursor.getColumnIndex(COLUMNS[10])));
            userInfo.setAreaCode(cursor.getString(cursor.getColumnIndex(COLUMNS[19])));
            userInfo.setCurrentDayDownloadCount(cursor.getInt(cursor.getColumnIndex(COLUMNS[3])));
            userInfo.setLoginType(UserInfo.LoginType.values()[cursor.getInt(cursor.getColumnIndex(COLUMNS[8]))]);

            userInfo.setLoginResponse(new UserInfo.LoginResponse());
            userInfo.getLoginResponse().setUid(cursor.getString(cursor.getColumnIndex(COLUMNS[4])));
            userInfo.getLoginResponse().uname = cursor.getString(cursor.getColumnIndex(COLUMNS[5]));
            userInfo.getLoginResponse().authcookie = cursor.getString(cursor.getColumnIndex(COLUMNS[6]));
            userInfo.getLoginResponse().icon = cursor.getString(cursor.getColumnIndex(COLUMNS[10]));
            userInfo.getLoginResponse().phone = cursor.getString(cursor.getColumnIndex(COLUMNS[18]));
            userInfo.getLoginResponse().email = cursor.getString(cursor.getColumnIndex(COLUMNS[21]));

            userInfo.getLoginResponse().vip = new UserInfo.Vip();
            userInfo.getLoginResponse().vip.deadline = cursor.getString(cursor.getColumnIndex(COLUMNS[7]));
            userInfo.getLoginResponse().vip.vipCode = cursor.getString(cursor.getColumnIndex(COLUMNS[11]));
            userInfo.getLoginResponse().vip.vipType = cursor.getString(cursor.getColumnIndex(COLUMNS[12]));
            userInfo.getLoginResponse().vip.type = cursor.getString(cursor.getColumnIndex(COLUMNS[13]));
            userInfo.getLoginResponse().vip.vipLevel = cursor.getString(cursor.getColumnIndex(COLUMNS[20]));
            userInfo.getLoginResponse().vip.autoRenew = cursor.getString(cursor.getColumnIndex(COLUMNS[22]));
            userInfo.getLoginResponse().vip.pwdFirst = firstPart(cursor.getString(cursor.getColumnIndex(COLUMNS[2])));
            userInfo.getLoginResponse().vip.pwdSecond = secondPart(cursor.getString(cursor.getColumnIndex(COLUMNS[2])));
            userInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
            userInfo.getLoginResponse().tennisVip.tennisVipType = cursor.getString(cursor.getColumnIndex(COLUMNS[23]));
            userInfo.getLoginResponse().tennisVip.tennisType = cursor.getString(cursor.getColumnIndex(COLUMNS[24]));
            userInfo.getLoginResponse().tennisVip.pwdFirst = tennisFirstPart(cursor.getString(cursor.getColumnIndex(COLUMNS[31])));
            userInfo.getLoginResponse().tennisVip.pwdSecond = tennisSecondPart(cursor.getString(cursor.getColumnIndex(COLUMNS[31])));
            userInfo.getLoginResponse().tennisVip.tennisVipLevel = cursor.getString(cursor.getColumnIndex(COLUMNS[27]));
            userInfo.getLoginResponse().tennisVip.tennisVipAutoRenew = cursor.getString(cursor.getColumnIndex(COLUMNS[28]));
            userInfo.getLoginResponse().tennisVip.tennisVipDeadline = cursor.getString(cursor.getColumnIndex(COLUMNS[29]));
            userInfo.getLoginResponse().tennisVip.tennisVipCode = cursor.getString(cursor.getColumnIndex(COLUMNS[30]));
        }
        return userInfo;
    }

    /**
     * Returns the text before the first comma. It returns "" when there is no comma, when the
     * comma is the first character, or on any failure. For example, "ab,cd" gives "ab", "a,b,c"
     * gives "a" and ",cd" gives "".
     */
    private static String firstPart(String password) {
        String firstPart = "";
        try {
            if (StringUtils.isEmpty(password)) {
                return firstPart;
            }
            if (password.indexOf(",") > 0) {
                firstPart = password.substring(0, password.indexOf(","));
            }
        } catch (Exception e) {
        }
        return firstPart;
    }

    /**
     * Returns everything after the first comma, provided the comma is not at index 0. For example,
     * "ab,cd" gives "cd", "a,b,c" gives "b,c" and "ab," gives "". ",cd" also gives "", so a pair
     * whose first half was empty reads back empty on both sides.
     */
    private static String secondPart(String password) {
        String secondPart = "";
        try {
            if (StringUtils.isEmpty(password)) {
                return secondPart;
            }
            if (password.indexOf(",") > 0 && password.indexOf(",") < password.length()) {
                secondPart = password.substring(password.indexOf(",") + 1);
            }
        } catch (Exception e) {
        }
        return secondPart;
    }

    /**
     * Same rule as firstPart, applied to the tennisPwd column.
     */
    private static String tennisFirstPart(String password) {
        String firstPart = "";
        try {
            if (StringUtils.isEmpty(password)) {
                return firstPart;
            }
            if (password.indexOf(",") > 0) {
                firstPart = password.substring(0, password.indexOf(","));
            }
        } catch (Exception e) {
        }
        return firstPart;
    }

    /**
     * Same rule as secondPart, applied to the tennisPwd column.
     */
    private static String tennisSecondPart(String password) {
        String secondPart = "";
        try {
            if (StringUtils.isEmpty(password)) {
                return secondPart;
            }
            if (password.indexOf(",") > 0 && password.indexOf(",") < password.length()) {
                secondPart = password.substring(password.indexOf(",") + 1);
            }
        } catch (Exception e) {
        }
        return secondPart;
    }

    /**
     * Builds the value for userPwd. It is "" when there is no login response, no Vip, or both
     * halves are empty. Otherwise the halves are joined with a comma, and a null half becomes the
     * text "null" through string concatenation. A first half that contains a comma does not split
     * back the same way: "x,y" and "z" join to "x,y,z", which reads back as "x" and "y,z".
     */
    private static String encodeVipCredentials(UserInfo item) {
        String result = "";
        if (item.getLoginResponse() == null || item.getLoginResponse().vip == null) {
            return result;
        }
        String pwdFirst = item.getLoginResponse().vip.pwdFirst;
        String pwdSecond = item.getLoginResponse().vip.pwdSecond;

        if (StringUtils.isEmpty(pwdFirst)
                && StringUtils.isEmpty(pwdSecond)) {
            return result;

        } else {
            result = pwdFirst + "," + pwdSecond;

        }
        return result;
    }

    /**
     * Same encoding as encodeVipCredentials, applied to the TennisVip halves stored in tennisPwd.
     */
    private static String encodeTennisCredentials(UserInfo item) {
        String result = "";
        if (item.getLoginResponse() == null || item.getLoginResponse().tennisVip == null) {
            return result;
        }
        String pwdFirst = item.getLoginResponse().tennisVip.pwdFirst;
        String pwdSecond = item.getLoginResponse().tennisVip.pwdSecond;

        if (StringUtils.isEmpty(pwdFirst)
                && StringUtils.isEmpty(pwdSecond)) {
            return result;

        } else {
            result = pwdFirst + "," + pwdSecond;

        }
        return result;
    }

    /**
     * Rows are matched on userAccount. The argument is String.valueOf of the account in the
     * values, so values without that key match the text "null".
     */
    @Override
    public String getSelectionForUpdate(ContentValues values) {
        return COLUMNS[1] + " = ?";
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values) {
        return new String[]{String.valueOf(values.get(COLUMNS[1]))};
    }

    /**
     * The steps are independent ifs, not else-ifs, so an old database passes through every later
     * step in order; for example, from version 60 the 64, 71 and 73 steps all run. Within one try
     * block, a failing ALTER, such as one for a column that already exists, skips the remaining
     * ALTERs of that block. Later blocks still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        // The version code means the database version.
        if (oldVersion <= 50) {
            try {
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[18] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", "user_tbl", " error!");
            }
        }
        if (oldVersion <= 51) {
            try {
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[19] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", "user_tbl", " error!");
            }
        }
        if(oldVersion <= 64) {
            try {
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[20] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", "user_tbl", " error!");
            }
        }
        if(oldVersion <= 71) {
            try {
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[21] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[22] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", "user_tbl", " error!");
            }
        }
        if(oldVersion <= 73) {
            try {
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[23] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[24] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[25] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[26] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[27] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[28] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[29] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[30] + " text");
                executor.execSql(sqliteDatabase, "alter table user_tbl add column "
                        + COLUMNS[31] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", "user_tbl", " error!");
            }
        }


    }

    /**
     * Built once at class initialization from COLUMNS, which is declared above it. It holds every
     * column, so a fresh database gets the full schema from onCreate without passing through
     * onUpgrade.
     */
    private static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ")
            .append("user_tbl").append("(").append(COLUMNS[0]).append(" integer").append(" primary key, ")
            .append(COLUMNS[1]).append(" text, ").append(COLUMNS[2]).append(" text, ")
            .append(COLUMNS[3]).append(" integer, ")
            // user uid, and uname
            .append(COLUMNS[4]).append(" text, ").append(COLUMNS[5]).append(" text, ")
            .append(COLUMNS[6]).append(" text")
            .append(",").append(COLUMNS[7]).append(" text")
            // log in type flag
            .append(",").append(COLUMNS[8]).append(" integer")
            .append(", ").append(COLUMNS[9]).append(" datetime")
            .append(",").append(COLUMNS[10]).append(" text")
            .append(",").append(COLUMNS[11]).append(" text")
            .append(",").append(COLUMNS[12]).append(" text")
            .append(",").append(COLUMNS[13]).append(" text").append(",").append(COLUMNS[14]).append(" text")
            .append(",").append(COLUMNS[15]).append(" text").append(",").append(COLUMNS[16]).append(" text")
            .append(",").append(COLUMNS[17]).append(" text").append(",").append(COLUMNS[18]).append(" text")
            .append(",").append(COLUMNS[19]).append(" text")
            .append(",").append(COLUMNS[20]).append(" text")
            .append(",").append(COLUMNS[21]).append(" text")
            .append(",").append(COLUMNS[22]).append(" text")
            .append(",").append(COLUMNS[23]).append(" text")
            .append(",").append(COLUMNS[24]).append(" text")
            .append(",").append(COLUMNS[25]).append(" text")
            .append(",").append(COLUMNS[26]).append(" text")
            .append(",").append(COLUMNS[27]).append(" text")
            .append(",").append(COLUMNS[28]).append(" text")
            .append(",").append(COLUMNS[29]).append(" text")
            .append(",").append(COLUMNS[30]).append(" text")
            .append(",").append(COLUMNS[31]).append(" text")
            .append(");").toString();

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        executor.execSql(sqliteDatabase, CREATE_TABLE_SQL);
    }

    @Override
    public boolean endRegister() {
        return true;
    }

    /**
     * Set once in the constructor, and the query and insert calls go through its content resolver.
     */
    private final Context context;
}
