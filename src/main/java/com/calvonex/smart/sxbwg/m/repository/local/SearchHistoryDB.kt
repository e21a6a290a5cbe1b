/*
 * Keeps search keywords in a SQLite table whose unique index lets each keyword appear only once.
 * insertHistory uses replace, so a repeated keyword loses its old row and gets a new, higher id,
 * which moves it to the front of queryAllHistory's id-descending list. Each method opens the
 * database and closes it before returning.
 */
package com.calvonex.smart.sxbwg.m.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Stores search keywords, one row per unique keyword, newest first.
 */
class SearchHistoryDB(context: Context, name: String, factory: (SQLiteDatabase.CursorFactory?), version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        val DB_NAME = "SearchHistory_db"
        val TABLE_NAME = "SearchHistory"
        val CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (id integer primary key autoincrement,keyword text)"
        /**
         * This index is what makes replace() move a repeated keyword to the front instead of
         * adding a second row.
         */
        val CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX unique_index_keyword ON " + TABLE_NAME + " (keyword)"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
        db.execSQL(CREATE_UNIQUE_INDEX)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun queryAllHistory(): List<String> {
        val list = ArrayList<String>()
        val db = readableDatabase
        val cursor = db.query(TABLE_NAME, null, null, null, null, null, "id desc")
        while (cursor.moveToNext()) {
            // Column 1 is keyword, because the query selects all columns in their created order:
            // id, then keyword.
            list.add(cursor.getString(1))
        }
        cursor.close()
        db.close()
        return list
    }

    fun insertHistory(keyword: String) {
        val db = writableDatabase
        val values = ContentValues()
        values.put("keyword", keyword)
        db.replace(TABLE_NAME, null, values)
        db.close()
    }

    fun deleteAllHistory() {
        val db = writableDatabase
        db.delete(TABLE_NAME, null, null)
        db.close()
    }
}
