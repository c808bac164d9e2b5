/*
 * Gives each table access class an insert-or-update by key, a delete by key and typed column
 * readers. Subclasses supply the table name, key column, key string and column values. save opens
 * a writable database, checks with a COUNT query whether the key exists, then updates or inserts,
 * and closes the database.
 */
package welrerio.meshblelight.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welrerio.meshblelight.Common.Logger;

public abstract class BaseDao<T>
{
    protected abstract ContentValues toContentValues(T object);

    protected abstract String           getTableName();

    protected abstract String getKey(T obj);

    protected abstract String getKeyColumn();

    protected DatabaseHelper dbHelper;

    /**
     * Opens and closes the database on every call, so each save stands alone.
     */
    public void save(T obj)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertOrUpdate(obj, db);
        db.close();
    }

    protected void insertOrUpdate(T obj, SQLiteDatabase db)
    {
        // The existence check must come first: inserting a key that is already stored breaks the
        // primary key, and db.insert then returns -1.
        if(exists(obj, db))
        {
            update(obj, db);
        }
        else
        {
            insert(obj, db);
        }
    }

    public void deleteByKey(String key)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(getTableName(), getKeyColumn() + "=?", new String[]{key});
        db.close();
    }

    /**
     * Only a stored 1 reads as true; every other integer gives false.
     */
    public boolean getBoolean(String column, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(column)) == 1;
    }

    public String getString(String column, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public int getInt(String column, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public BaseDao(Context ctx)
    {
        dbHelper   = new DatabaseHelper(ctx);
    }

    protected void update(T obj, SQLiteDatabase db){
        ContentValues values = toContentValues(obj);
        long updatedRows = db.update(getTableName(), values, getKeyColumn() + "=?", new String[]{getKey(obj)});
        if (updatedRows == -1) {
            Logger.error("InsertPromoItem Error");
        }
    }

    protected void insert(T obj, SQLiteDatabase db){
        ContentValues values = toContentValues(obj);
        // The key column is added here, so a row gets its key even when toContentValues leaves it
        // out.
        values.put(getKeyColumn(), getKey(obj));
        long rowId = db.insert(getTableName(), null, values);
        if (rowId == -1) {
            Logger.error("InsertPromoItem Error");
        }
    }

    protected boolean exists(T obj, SQLiteDatabase db){
        boolean result = false;
        // COUNT always returns one row, so moveToFirst and getInt(0) are valid even when no row
        // matches.
        Cursor itemCursor = db.rawQuery("SELECT COUNT(*) FROM " + getTableName() + " WHERE " + getKeyColumn() + "=" + "'" + getKey(obj) + "'", null);
        itemCursor.moveToFirst();
        int count = itemCursor.getInt(0);
        if(count > 0) {
            result = true;
            itemCursor.close();
        } else {
            itemCursor.close();
        }

        return result;
    }

}
