/*
 * Stores pingbacks as serialized blobs in one content-provider table, and reads, counts and
 * deletes them through the ContentResolver; it is also the table's handler for creation, upgrade
 * and update selection. Saving turns each Pingback into ContentValues and inserts them all in one
 * batch. Reading builds a selection from send-policy type, target time and excluded ids, then
 * deserializes each row and purges rows whose blob yields nothing. A Pingback's id is set from its
 * row on read, and -1 marks one never stored, which both the save and delete paths check. Resolver
 * failures are rethrown unchecked only when debug logging is on; otherwise they surface as 0, an
 * empty list or nothing.
 */
package org.velreren.android.corejar.pingback;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.SerializeUtils;
import org.velreren.basecore.utils.StringUtils;

/**
 * Handle operations related to Pingbacks database.
 */
public class PingbackOperator implements QiyiContentProvider.TableHandler {
    private static final String TABLE_NAME = "pingback_tbl";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_PINGBACK_OBJ = "pingback";
    private static final String COLUMN_EVENT_ID = "eventId";
    private static final String COLUMN_TARGET_TIME = "sendtargetTime";
    /**
     * The target time column is declared text, so pingbackToValues and saveRawData store
     * millisecond values as decimal strings.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME +
            "(" +
            COLUMN_ID + " integer primary key, " +
            COLUMN_TYPE + " integer, " +
            COLUMN_PINGBACK_OBJ + " blob, " +
            COLUMN_EVENT_ID + " text, "+
            COLUMN_TARGET_TIME+" text "+
            ");";

    /**
     * Sentinel meaning "any type"; stored types are PbSendPolicy ordinals, which are zero or more,
     * so this negative value never matches a real row.
     */
    static final int PINGBACK_TYPE_ALL = -1987;
    private static final String TAG = "PingbackManager.PingbackOperator";

    /**
     * Projection for every query; cursor2Pingback looks columns up by name, so the order here does
     * not matter.
     */
    private static final String[] TABLE_COLUMNS = {
            COLUMN_ID, COLUMN_TYPE, COLUMN_PINGBACK_OBJ, COLUMN_EVENT_ID,COLUMN_TARGET_TIME
    };

    private Context mContext;
    private final Uri mProviderURI;

    /**
     * Registers this handler under the table name first, then resolves the table URI that every
     * other method passes to the resolver.
     */
    public PingbackOperator(Context context) {
        mContext = context;
        QiyiContentProvider.registerTable(context, TABLE_NAME, this);
        mProviderURI = QiyiContentProvider.getTableUri(TABLE_NAME);
    }

    /**
     * Inserts every pingback in a single batch and returns how many insert results carried a row
     * id; a null or empty list returns 0 without touching the provider.
     */
    public int saveOrUpdatePingbacks(List<Pingback> pingbackList) {
        int affectedRows = 0;

        if (!StringUtils.isEmptyList(pingbackList)) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (Pingback pingback : pingbackList) {
                operations.add(ContentProviderOperation.newInsert(mProviderURI).withValues(pingbackToValues(pingback)).build());
            }
            ContentProviderResult[] results = null;
            try {
                results = mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, operations);
            } catch (Exception e) {
                if (PingbackManagerLog.isDebug()) {
                    ExceptionUtils.printStackTrace(e);
                    throw new RuntimeException(e);
                }
            }

            if (results != null) {
                for (ContentProviderResult result : results) {
                    // A result URI with no id segment parses to -1 and is not counted, so the
                    // return value can be lower than the list size.
                    long id = ContentUris.parseId(result.uri);
                    if (id != -1) {
                        ++affectedRows;
                    }
                }
            }

            PingbackManagerLog.i(TAG, "saveOrUpdatePingbacks, affected: ", affectedRows);
        }

        return affectedRows;
    }

    /**
     * Delete Pingbacks from database by their IDs
     * @param ids IDs of Pingbacks
     * @return the number of deleted records. <code>0</code> otherwise
     */
    int deletePingbacksById(List<Integer> ids) {
        int deleteAffectedRows = 0;
        if (ids != null && !ids.isEmpty()) {
            String[] idFilter = new String[ids.size()];
            int i = 0;
            for (Integer id : ids) {
                // Each id is quoted, so ids [3, 5] produce the clause "id IN ('3', '5');".
                idFilter[i++] = "'" + id + "'";
            }

            final String whereClause = String.format("id IN (%s);", TextUtils.join(", ", idFilter));
            try {
                deleteAffectedRows = mContext.getContentResolver().delete(mProviderURI, whereClause, null);
            } catch (Exception e) {
                if (PingbackManagerLog.isDebug()) {
                    ExceptionUtils.printStackTrace(e);
                    throw new RuntimeException(e);
                }
            }

            PingbackManagerLog.d(TAG, "deletePingbacksById, affected: ", String.valueOf(deleteAffectedRows));
        }

        return deleteAffectedRows;
    }

    /**
     * Delete Pingbacks from database.
     *
     * @param pingbackList pingbacks.
     * @return the number of deleted records. <code>0</code> otherwise
     */
    int deletePingbacks(List<Pingback> pingbackList) {
        int deleteAffectedRows = 0;

        // The caller's list is modified in place: pingbacks with id -1 are removed before the
        // delete, so they are gone from that list after the call even if nothing is deleted.
        if (pingbackList != null) {
            // If the Pingback just got from pool, DO NOT try to delete it from database, as it has no ID in database.
            Iterator<Pingback> pingbackIterator = pingbackList.iterator();
            while (pingbackIterator.hasNext()) {
                Pingback pingback = pingbackIterator.next();
                if (pingback.id == -1) {
                    pingbackIterator.remove();
                }
            }

            // If every entry had id -1, the list is now empty and no delete is issued, giving 0.
            if (!pingbackList.isEmpty()) {
                String[] idFilter = new String[pingbackList.size()];
                int i = 0;
                for (Pingback pb : pingbackList) {
                    idFilter[i++] = "'" + pb.id + "'";
                }

                final String whereClause = String.format("id IN (%s);", TextUtils.join(", ", idFilter));
                try {
                    deleteAffectedRows = mContext.getContentResolver().delete(mProviderURI, whereClause, null);
                } catch (Exception e) {
                    if (PingbackManagerLog.isDebug()) {
                        ExceptionUtils.printStackTrace(e);
                        throw new RuntimeException(e);
                    }
                }

                PingbackManagerLog.i(TAG, "deletePingbacks, affected: ", deleteAffectedRows);
            }
        }

        return deleteAffectedRows;
    }

    /**
     * Returns every stored pingback, newest id first, with no exclusions and no target-time
     * filter.
     */
    List<Pingback> getPingbacks() {
        return getPingbacks(PINGBACK_TYPE_ALL, Integer.MAX_VALUE, null,0);
    }

    /**
     * Get Pingbacks from database.
     *
     * @param type           specify the Pingbacks type. if pass {@link #PINGBACK_TYPE_ALL} means no limit
     * @param limit          limit the size of the query result.
     * @param excludeIdList  the specified Pingback id list.
     * @param targetTime     only Pingbacks whose send target time is not later than this; <code>0</code> orders by id
     * @return all Pingbacks if pass {@link #PINGBACK_TYPE_ALL} as {@code type}, otherwise return {@code type} Pingbacks.
     */
    List<Pingback> getPingbacks(int type, int limit, List<String> excludeIdList,long targetTime) {
        Cursor cursor = null;
        List<Pingback> pingbackList = new ArrayList<>();
        String selection;
        String orderBy;
        try {
            // For the all-types case targetTime does not filter rows; it only picks the sort
            // column below.
            if (type == PINGBACK_TYPE_ALL) {
                selection = "";
                if (excludeIdList != null && !excludeIdList.isEmpty()) {
                    selection = String.format("%s not IN (%s);", COLUMN_ID, TextUtils.join(", ", excludeIdList));
                }
            } else {
                // Example: type 2, targetTime 5000 and exclusions ["7", "9"] give "type='2' and
                // sendtargetTime<=5000 and id not IN (7, 9);".
                selection = COLUMN_TYPE + "='" + type + "'"+ " and " + COLUMN_TARGET_TIME+"<="+targetTime;
                selection = selection + ((excludeIdList != null && !excludeIdList.isEmpty()) ? " and " + String.format("%s not IN (%s);", COLUMN_ID, TextUtils.join(", ", excludeIdList)) : "");
            }
            // The limit is appended to the sort string, so the provider's query must pass the
            // order-by text into SQL unchanged for it to apply; targetTime 0 with limit 10 gives
            // "id desc limit 10".
            orderBy = (targetTime == 0 ? COLUMN_ID + " desc" : COLUMN_TARGET_TIME+ " desc") + " limit " + limit;
            cursor = mContext.getContentResolver().query(mProviderURI, TABLE_COLUMNS, selection, null, orderBy);
        } catch (Exception e) {
            if (PingbackManagerLog.isDebug()) {
                ExceptionUtils.printStackTrace(e);
                throw new RuntimeException(e);
            }
        }

        // Stays null when the query failed, which skips the purge below.
        List<Integer> wrongBlobIds = null;
        if (cursor != null) {
            wrongBlobIds = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    Pingback p = cursor2Pingback(cursor, wrongBlobIds);
                    if (p != null) {
                        // Rows read back are marked as not coming from the pool, unlike fresh
                        // pingbacks, whose id of -1 keeps deletePingbacks from targeting them.
                        p.isFromPool = false;
                        pingbackList.add(p);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        PingbackManagerLog.i(TAG, "getPingbacks: ", pingbackList);

        // Rows whose blob deserialized to null are deleted only after the cursor is closed, so the
        // delete never runs while the read is still open.
        if (wrongBlobIds != null && !wrongBlobIds.isEmpty()) {
            int deleteAffectedRows = deletePingbacksById(wrongBlobIds);
            PingbackManagerLog.i(TAG, "Failed to convert persistent Pingback: ",
                    String.valueOf(wrongBlobIds.size()), "; Deleted ",
                    String.valueOf(deleteAffectedRows));
        }

        return pingbackList;
    }

    /**
     * Returns the deserialized Pingback with its row id, or null; a null result is queued in
     * wrongBlobIds, but if deserialization throws outside debug mode the row is skipped without
     * being queued.
     */
    private Pingback cursor2Pingback(Cursor cursor, List<Integer> wrongBlobIds) {
        byte[] pbBytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_PINGBACK_OBJ));
        Pingback pingback = null;
        try {
            pingback = (Pingback) (pbBytes == null ? null : SerializeUtils.deserialize(pbBytes));
            if (pingback != null) {
                pingback.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            } else if (wrongBlobIds != null) {
                wrongBlobIds.add(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            }
        } catch (Exception e) {
            if (PingbackManagerLog.isDebug()) {
                ExceptionUtils.printStackTrace(e);
                throw new RuntimeException(e);
            }
        }

        return pingback;
    }

    /**
     * Builds one row: the id only when already assigned, so new pingbacks get a provider-chosen
     * id; the type is the send policy's ordinal, matching the type filters in the queries.
     */
    private ContentValues pingbackToValues(Pingback pingback) {
        ContentValues contentValues = new ContentValues();

        if (pingback.id != -1) {
            contentValues.put(COLUMN_ID, pingback.id);
        }
        contentValues.put(COLUMN_TYPE, pingback.mSendPolicy.ordinal());
        contentValues.put(COLUMN_PINGBACK_OBJ, SerializeUtils.serialize(pingback));
        // The event id column is always written empty here; only saveRawData fills it.
        contentValues.put(COLUMN_EVENT_ID, "");
        contentValues.put(COLUMN_TARGET_TIME, String.valueOf(pingback.mSendTargetTimeMillis));

        return contentValues;
    }

    int getPingbackCount() {
        return getPingbackCount(PINGBACK_TYPE_ALL);
    }

    /**
     * Counts by loading a cursor over matching rows and reading its size; a failed or null query
     * gives 0.
     */
    int getPingbackCount(int type) {
        int pingbackCount = 0;
        Cursor cursor = null;
        try {
            String selection = null;
            if (type != PINGBACK_TYPE_ALL) {
                selection = COLUMN_TYPE + "='" + type + "'";
            }
            cursor = mContext.getContentResolver().query(mProviderURI, TABLE_COLUMNS, selection, null, null);
            if (cursor != null) {
                pingbackCount = cursor.getCount();
            }
        } catch (Exception e) {
            if (PingbackManagerLog.isDebug()) {
                ExceptionUtils.printStackTrace(e);
                throw new RuntimeException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pingbackCount;
    }

    @Override
    public String getSelectionForUpdate(ContentValues values) {
        // The id is inlined into the selection, which is why getSelectionArgsForUpdate returns no
        // arguments.
        return COLUMN_ID + " = " + values.get(COLUMN_ID);
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values) {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor cb) {
        // Databases from version 42 or below get the table created with the current schema,
        // including the target time column.
        if (oldVersion <= 42) {
            try {
                cb.execSql(db, CREATE_TABLE_SQL);
            } catch (Exception e) {
                PingbackManagerLog.i(TAG, "pingback_tbl create failed when onUpgrade");
                ExceptionUtils.printStackTrace(e);
            }
        }
        // For those same old databases the table just created already has the column, so this
        // alter throws and only the failure log runs; tables from versions 43 to 65 gain the
        // column here.
        if (oldVersion <66){
            try {
                String sql = "alter table " + TABLE_NAME + " add " + COLUMN_TARGET_TIME + " text ";
                cb.execSql(db,sql);
                PingbackManagerLog.e(TAG, "pingback_tbl upgrade success");
            }catch (Exception e){
                PingbackManagerLog.e(TAG, "pingback_tbl alter failed");
                ExceptionUtils.printStackTrace(e);
            }

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.SqlExecutor cb) {
        cb.execSql(db, CREATE_TABLE_SQL);
    }

    @Override
    public boolean endRegister() {
        return false;
    }

    @VisibleForTesting
    void saveRawData(int pbType, PbSendPolicy sendPolicy, byte[] pbBytes, String eventId) {
        ContentValues contentValues = new ContentValues();

        if (pbType != -1) {
            contentValues.put(COLUMN_ID, pbType);
        }
        contentValues.put(COLUMN_TYPE, sendPolicy.ordinal());
        contentValues.put(COLUMN_PINGBACK_OBJ, pbBytes);
        contentValues.put(COLUMN_EVENT_ID, eventId);
        contentValues.put(COLUMN_TARGET_TIME, String.valueOf(0));
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(mProviderURI).withValues(contentValues).build());
        try {
            mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, operations);
        } catch (Exception e) {
            if (PingbackManagerLog.isDebug()) {
                ExceptionUtils.printStackTrace(e);
                throw new RuntimeException(e);
            }
        }
    }
}
