/*
 * Opens the app's SQLite database and defines its two tables: GroupInfo keyed by group number and
 * GroupDevice keyed by device number, with both keys stored as TEXT. A version change drops and
 * recreates both tables, so stored groups and devices are lost.
 */
package welrerio.meshblelight.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  extends SQLiteOpenHelper {
    private static int DB_VERSION = 0x01;
    private static String DB_NAME = "CSRMeshDB";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void dropTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS GroupInfo");
        db.execSQL("DROP TABLE IF EXISTS GroupDevice");
    }

    private void createTables(SQLiteDatabase db)
    {
        // Keys are TEXT, which is why the DAOs write and compare group and device numbers as
        // decimal strings.
        db.execSQL("CREATE TABLE GroupInfo(groupNumber TEXT primary key,deviceType INTEGER,groupName TEXT,imageName TEXT,isExpanded INTEGER);");
        db.execSQL("CREATE TABLE GroupDevice(deviceNumber TEXT primary key,deviceType INTEGER,deviceName TEXT,groupNumber TEXT,ledVersionNum INTEGER);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dropTables(db);
        createTables(db);
    }
}
