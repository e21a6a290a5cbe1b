/*
 * Keeps a SQLite table of exhibit ids in which a unique index allows each exhibit id only once.
 * Every method opens the database, runs one statement or query, then closes it again, so callers
 * need no setup step beyond construction.
 */
package com.calvonex.smart.sxbwg.m.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Stores exhibit ids, one row per unique exhibit id.
 */
class ExhibitStatusDB(context: Context, name: String, factory: (SQLiteDatabase.CursorFactory?), version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        val DB_VERSION = 1
        val DB_NAME = "ExhibitStatus_db"
        val TABLE_NAME = "ExhibitStatus"
        val CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (id integer primary key autoincrement,exhibitid text)"
        val CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX unique_index_exhibitid ON " + TABLE_NAME + " (exhibitid)"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
        // Runs after the table exists; with this unique index, a repeated exhibitid conflicts
        // instead of adding a second row.
        db.execSQL(CREATE_UNIQUE_INDEX)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun queryAllExhibitId(): List<Int> {
        val list = ArrayList<Int>()
        val db = readableDatabase
        val cursor = db.query(TABLE_NAME, null, null, null, null, null, "id desc")
        while (cursor.moveToNext()) {
            // With no projection, column 1 is exhibitid; a stored value that is not an integer
            // makes toInt throw.
            list.add(( cursor.getString(1)).toInt())
        }
        cursor.close()
        db.close()
        return list
    }

    fun insertExhibitId(exhibitId: String){
        val db = writableDatabase
        val values = ContentValues()
        values.put("exhibitid", exhibitId)
        // replace deletes the conflicting row and inserts a new one, so re-adding an existing id
        // gives it a higher id and moves it to the front of queryAllExhibitId.
        db.replace(TABLE_NAME, null, values)
        db.close()
    }

    fun queryExhibitId(exhibitId: String): String {
        val db = writableDatabase
        val cursor =
                db.query(TABLE_NAME, null, "exhibitid=?", arrayOf(exhibitId), null, null, null)
        // Stays empty when no row matches; the unique index allows at most one match.
        var storedId = ""
        while (cursor.moveToNext()) {
            storedId = cursor.getString(1)
        }
        cursor.close()
        db.close()
        return storedId
    }

    fun deleteExhibitId(exhibitId: String){
        val db = writableDatabase
        db.delete(TABLE_NAME, "exhibitid=?",  arrayOf(exhibitId))
        db.close()
    }

    fun deleteAllExhibitId(){
        val db = writableDatabase
        db.execSQL("delete from $TABLE_NAME")
        db.close()
    }
}
