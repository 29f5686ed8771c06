/*
 * Keeps one writable SQLiteDatabase, opened through DBHelper in the constructor, and offers
 * insert, lookup, update and delete of print mission rows. Inserts take MissionUtil objects or
 * separate strings. Searches turn rows back into MissionUtil lists through ExecSQLForMemberInfo
 * and ExecSQLForCursor, and updates and deletes go through ExecSQL or SQLiteDatabase directly.
 * Every method uses the same db field, so closeDB has to be the last call.
 */
package com.fenbevel.print.printmanager.print.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenbevel.print.printmanager.print.common.Tools;
import com.fenbevel.print.printmanager.print.until.MissionUtil;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private DBHelper helper;
    private SQLiteDatabase db;

    private static String mLogName = "[DBManager]";

    public DBManager(Context context) {
        helper = new DBHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
        // mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
        // Runs CREATE TABLE IF NOT EXISTS again, so the table exists before any other method runs;
        // when it already exists, this does nothing.
        helper.onCreate(db);
    }

    /**
     * add missions
     *
     * @param pid
     * @param missionlist
     */
    public void add(String pid, List<MissionUtil> missionlist) {

        // An empty pid is only logged; the rows are still inserted with that pid.
        if (Tools.isEmpty(pid)) {
            System.out.println(mLogName + "pid is null");
        }

        // All inserts share one transaction. setTransactionSuccessful is reached only after the
        // last row, so an exception on any row, or a null missionlist, leaves endTransaction to
        // roll back the whole batch.
        db.beginTransaction(); // 开始事务
        try {
            for (MissionUtil info : missionlist) {
                Log.i(mLogName, "------add MissionUtil----------");
                Log.i(mLogName, info.getMsgid() + "/" + info.getTime() + "/"
                        + info.getFlag() + "/" + info.getSort());

                db.execSQL("INSERT INTO " + DBHelper.DB_TABLE_NAME
                                + "(pid,msgid,time,flag,sort) VALUES(?,?,?,?,?)",
                        new Object[]{pid, info.getMsgid(), info.getTime(),
                                info.getFlag(), info.getSort()});
            }
            db.setTransactionSuccessful(); // 设置事务成功完成
        } finally {
            db.endTransaction(); // 结束事务
        }

    }

    /**
     * query whether msgid exists
     *
     * @param msgid
     * @return
     */
    public boolean queryDB(String msgid) {

        boolean result = false;
        if (Tools.isEmpty(msgid)) {
            System.out.println(mLogName + "pid is null");
        }

        // msgid has no unique constraint, so several rows may come back; result becomes true as
        // soon as any returned row equals msgid.
        Cursor cursor = db.query(DBHelper.DB_TABLE_NAME, new String[]{"msgid"},
                "msgid = ?", new String[]{msgid}, null, null, null);

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String msgid_result = cursor.getString(0);
                if (msgid_result.equals(msgid)) {
                    result = true;
                }
                System.out.println(mLogName + "msgid_result=" + msgid_result);
            }
        }
        cursor.close();

        return result;

    }

    /**
     * add mission
     *
     * @param pid
     * @param msgid
     * @param time
     * @param flag
     * @param sort
     */
    public void add(String pid, String msgid, String time, String flag,
                    String sort) {
        // ContentValues to map relation between column name and filed value
        Log.i(mLogName, "------add data----------");

        // Unlike the batch add, this runs without an explicit transaction, and db.insert reports a
        // failure by returning -1 instead of throwing.
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("msgid", msgid);
        cv.put("time", time);
        cv.put("flag", flag);
        cv.put("sort", sort);

        db.insert(DBHelper.DB_TABLE_NAME, null, cv);

        Log.i(mLogName, pid + "/" + msgid + "/" + time + "/" + flag + "/" + sort);
    }

    /**
     * delete data by msgid
     *
     * @param msgid
     */
    public void delData(String msgid) {
        String[] args = {msgid};
        // Removes every row with this msgid, since the schema allows duplicates.
        db.delete(DBHelper.DB_TABLE_NAME, "msgid"  + "=?", args);

        Log.i(mLogName, "delete data by " + msgid);

    }

    /**
     * delete all data
     */
    public void clearData() {
        // AUTOINCREMENT keeps its counter after the rows are deleted, so new ids continue past the
        // highest id used before.
        ExecSQL("DELETE FROM " + DBHelper.DB_TABLE_NAME, null);
        Log.i(mLogName, "clear data");
    }

    /**
     * search all data by pid
     *
     * @param pid
     * @return
     */
    public ArrayList<MissionUtil> searchData(String pid) {
        String sql = "SELECT * FROM " + DBHelper.DB_TABLE_NAME + " WHERE "
                + "pid" + " =?";

        return ExecSQLForMemberInfo(sql, new String[]{pid});

    }

    public ArrayList<MissionUtil> searchAllData() {
        String sql = "SELECT * FROM " + DBHelper.DB_TABLE_NAME;

        return ExecSQLForMemberInfo(sql, null);

    }

    public void updateData(String raw, String rawValue, String whereName) {
        // raw goes into the SQL text as a column name, so it must be one of the table's columns;
        // only the value and the msgid are bound. Example: updateData("flag", "1", "m7") runs
        // UPDATE print SET flag = ? WHERE msgid =? with 1 and m7.
        String sql = "UPDATE " + DBHelper.DB_TABLE_NAME + " SET " + raw + " = "
                + "?" + " WHERE " + "msgid" + " =" + "?";
        ExecSQL(sql, new Object[]{rawValue, whereName});
        Log.i(mLogName, sql);

    }

    /**
     * execute some sql function, e.g.:select
     *
     * @param sql
     * @param args
     * @return
     */
    private ArrayList<MissionUtil> ExecSQLForMemberInfo(String sql, String[] args) {
        ArrayList<MissionUtil> list = new ArrayList<MissionUtil>();
        Cursor c = ExecSQLForCursor(sql, args);

        // The id column is not read. msgid is copied through setMiss_id, and flag and sort, stored
        // as text, are read with getInt, which lets SQLite convert them, so a stored "2" becomes
        // 2.
        while (c.moveToNext()) {
            MissionUtil info = new MissionUtil();
            info.setPid(c.getString(c
                    .getColumnIndex("pid")));
            info.setMiss_id(c.getString(c
                    .getColumnIndex("msgid")));
            info.setTime(c.getString(c
                    .getColumnIndex("time")));
            info.setFlag(c.getInt(c
                    .getColumnIndex("flag")));
            info.setSort(c.getInt(c
                    .getColumnIndex("sort")));
            list.add(info);
        }
        c.close();
        return list;
    }

    /**
     * execute some sql function, e.g.:update,insert,delete
     *
     * @param sql
     * @param args
     */
    private void ExecSQL(String sql, Object[] args) {
        // Exceptions are logged and passed on to the caller.
        try {
            /* 执行新增、更新SQL语句，包括INSERT、UPDATE、DELETE */
            if (args == null) {
                // A null args uses the execSQL overload without bind values.
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
            Log.i("execSql: " ,sql);
        } catch (Exception e) {
            Log.e("ExecSQL Exception", e.getMessage());
            e.printStackTrace();
            // The exception is rethrown after logging, so callers such as clearData and updateData
            // still see the failure.
            throw e;
        }
    } // end exec SQL

    /**
     * execute some sql function, e.g.:select
     *
     * @param sql
     * @param args
     * @return
     */
    private Cursor ExecSQLForCursor(String sql, String[] args) {
        return db.rawQuery(sql, args);
    } // end exec SQL

    /**
     * close database
     */
    public void closeDB() {   
        // No method reopens db, so later calls on this manager act on a closed database.
        db.close();
    }
}
