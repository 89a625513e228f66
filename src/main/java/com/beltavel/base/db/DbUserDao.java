/*
 * Reads and writes the db_user table, which caches each user's nickname and avatar by user id,
 * through the shared DbUserOpenHelper instance. Both save methods clear the whole table before
 * writing, so afterwards the table holds just what was passed in. The read builds a map keyed by
 * user id.
 */
package com.beltavel.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存取用户所需资料的数据库存取表
 * 手动编写sql语句
 */
public class DbUserDao {
    public static final String TABLE_NAME = "db_user";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_NICK = "nickname";
    public static final String COLUMN_NAME_AVATAR = "avatar";

    private DbUserOpenHelper openHelper;

    public DbUserDao(Context mContext) {
        openHelper = DbUserOpenHelper.getInstance(mContext);
    }

    public void saveDbUsersList(List<DbUser> dbUserList) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Clearing first means a saved list replaces all earlier rows; with an empty list the
        // table ends up empty.
        if (db.isOpen()) {
            db.delete(TABLE_NAME, null, null);
            for (DbUser dbUser : dbUserList) {
                ContentValues value = new ContentValues();
                value.put(COLUMN_NAME_AVATAR, dbUser.avatar);
                value.put(COLUMN_NAME_NICK, dbUser.nickName);
                value.put(COLUMN_NAME_USER_ID, dbUser.user_id);
                // user_id has no unique constraint and id is auto-assigned, so replace acts as a
                // plain insert here, and duplicate ids in the list produce duplicate rows.
                db.replace(TABLE_NAME, null, value);
            }
        }
    }

    public void saveDbUsersList(DbUser user) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The single-user overload also wipes the table, leaving this one user as its only
            // row.
            db.delete(TABLE_NAME, null, null);
            ContentValues value = new ContentValues();
            value.put(COLUMN_NAME_AVATAR, user.avatar);
            value.put(COLUMN_NAME_NICK, user.nickName);
            value.put(COLUMN_NAME_USER_ID, user.user_id);
            db.replace(TABLE_NAME, null, value);
        }
    }

    public Map<String, DbUser> getDbUserList() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Map<String, DbUser> map = new HashMap<>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from "+TABLE_NAME, null);
            while (cursor.moveToNext()) {
                String user_id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_USER_ID));
                String nickname = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_NICK));
                String avatar = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVATAR));
                DbUser dbUser = new DbUser();
                dbUser.setAvatar(avatar);
                dbUser.setNickName(nickname);
                dbUser.setUser_id(user_id);
                // If two rows share a user_id, the row read later overwrites the earlier one in
                // the map.
                map.put(user_id, dbUser);
            }
            cursor.close();
            db.close();
        }
        return map;
    }
}
