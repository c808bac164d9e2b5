/*
 * Stores groups in the GroupInfo table and reads them back as Group objects. BaseDao handles
 * saving and key deletes through the overrides here. The query methods open the database from
 * dbHelper, fill one Group per row, and close the cursor and the database. Loaded groups have an
 * empty device list and start visible.
 */
package welrerio.meshblelight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.meshblelight.database.BaseDao;

public class GroupDao extends BaseDao<Group> {
    public GroupDao(Context ctx) {
        super(ctx);
    }

    protected ContentValues toValues(Group grp)
    {
        ContentValues values = new ContentValues();

        values.put("groupNumber", grp.getGroupNumber());
        values.put("groupName", grp.getGroupName());
        values.put("imageName", grp.getImageName());
        values.put("deviceType",  grp.getDeviceType());
        // The boolean is stored as an integer and read back by getBoolean, which treats only 1 as
        // true.
        values.put("isExpanded", grp.isExpanded());

        return values;
    }

    @Override
    protected String getKeyColumn() {
        return "groupNumber";
    }

    /**
     * Returns the group with this number, or null when there is none; groupNumber is the primary
     * key, so at most one row matches.
     */
    public Group findGroup(int groupNumber) {
        Group grp = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM GroupInfo WHERE groupNumber='" + String.valueOf(groupNumber) + "'", null);

        if (cursor.moveToNext()) {
            grp = new Group();
            grp.setGroupNumber(Integer.valueOf(getString("groupNumber", cursor)));
            grp.setGroupName(getString("groupName", cursor));
            grp.setImageName(getString("imageName", cursor));
            grp.setDeviceType(getInt("deviceType", cursor));
            grp.setExpanded(getBoolean("isExpanded", cursor));
        }

        cursor.close();
        db.close();

        return grp;
    }


    @Override
    protected ContentValues toContentValues(Group obj) {
        return toValues(obj);
    }

    @Override
    protected String getTableName() {
        return "GroupInfo";
    }

    protected String groupKey(Group grp)
    {
        // Decimal text, matching the TEXT key column and the values BaseDao compares against.
        return String.valueOf(grp.getGroupNumber());
    }


    @Override
    protected String getKey(Group obj) {
        return groupKey(obj);
    }

    public ArrayList<Group> listGroups()
    {
        ArrayList<Group> result = new ArrayList<Group>();

        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        Cursor cursor = sdb.rawQuery("SELECT * FROM GroupInfo ", null);

        while (cursor.moveToNext()) {
            Group item = new Group();

            item.setGroupNumber(Integer.valueOf(getString("groupNumber", cursor)));
            item.setGroupName(getString("groupName", cursor));
            item.setImageName(getString("imageName", cursor));
            item.setDeviceType(getInt("deviceType", cursor));
            item.setExpanded(getBoolean("isExpanded", cursor));

            result.add(item);
        }

        cursor.close();
        sdb.close();

        return result;
    }

    /**
     * Scans every row and parses each number in Java so the comparison is numeric; with rows "2",
     * "10" and "9" the result is 10. An empty table gives 0, so GroupManager.createGroup starts
     * numbering at 1.
     */
    public int maxGroupNumber() {
        int maxGroup = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM GroupInfo ",null);
        while (cursor.moveToNext()) {
            int newGroup = Integer.valueOf(getString("groupNumber", cursor));
            if (newGroup > maxGroup) maxGroup = newGroup;
        }
        cursor.close();
        db.close();
        return maxGroup;
    }

    /**
     * Deletes every group row; device rows are left to DeviceDao.clearDevices.
     */
    public void clearGroups() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM GroupInfo");
    }


}
