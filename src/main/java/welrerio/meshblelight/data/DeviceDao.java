/*
 * Stores device records in the GroupDevice table and reads them back. BaseDao does inserts,
 * updates and key deletes through the four overrides here, which name the table, the key column,
 * the key string and the column values. The query methods build a DeviceRecord from each cursor
 * row, column by column. Each read method opens the database from dbHelper and closes its cursor
 * and the database before returning.
 */
package welrerio.meshblelight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.meshblelight.database.BaseDao;

public class DeviceDao extends BaseDao<DeviceRecord> {
    public DeviceDao(Context ctx) {
        super(ctx);
    }

    protected ContentValues toValues(DeviceRecord device)
    {
        ContentValues result = new ContentValues();

        // Written as decimal text to match the TEXT primary key and the string from deviceKey; for
        // example 32769 is stored as "32769".
        result.put("deviceNumber",   Integer.toString(device.getDeviceNumber()));
        result.put("deviceName",    device.getDeviceName());
        result.put("groupNumber",           device.getGroupNumber());
        result.put("deviceType",            device.getDeviceType());
        result.put("ledVersionNum",         device.getLedVersionNum());

        return result;
    }

    @Override
    protected String getKeyColumn() {
        return "deviceNumber";
    }

    /**
     * Returns every row whose groupNumber equals the argument, in the order SQLite returns them,
     * or an empty list when none match; the number is compared as quoted text because the column
     * is TEXT.
     */
    public ArrayList<DeviceRecord> listGroupDevices(int groupNumber) {
        ArrayList<DeviceRecord> result = new ArrayList<DeviceRecord>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM GroupDevice WHERE groupNumber='" + groupNumber + "'", null);

        while (cursor.moveToNext()) {
            DeviceRecord item = new DeviceRecord();
            // Key and group are read as text and parsed back, so a null or non-numeric value here
            // throws NumberFormatException.
            item.setDeviceNumber(Integer.valueOf(getString("deviceNumber", cursor)));
            item.setDeviceName(getString("deviceName", cursor));
            item.setGroupNumber(Integer.valueOf(getString("groupNumber", cursor)));
            item.setDeviceType(getInt("deviceType", cursor));
            item.setLedVersionNum(getInt("ledVersionNum", cursor));

            result.add(item);
        }

        cursor.close();
        db.close();

        return result;
    }

    @Override
    protected ContentValues toContentValues(DeviceRecord obj) {
        return toValues(obj);
    }

    @Override
    protected String getTableName() {
        return "GroupDevice";
    }

    protected String deviceKey(DeviceRecord device)
    {
        // Same decimal form that toValues writes, so exists, update and deleteByKey in BaseDao
        // match the stored key.
        return Integer.toString(device.getDeviceNumber());
    }

    /**
     * Removes the row with this device number; nothing happens when none matches.
     */
    public void deleteDevice(int deviceNumber) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM GroupDevice WHERE deviceNumber='" + deviceNumber + "';");
    }


    @Override
    protected String getKey(DeviceRecord obj) {
        return deviceKey(obj);
    }

    public ArrayList<DeviceRecord> listDevices()
    {
        ArrayList<DeviceRecord> result = new ArrayList<DeviceRecord>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM GroupDevice", null);

        while (cursor.moveToNext()) {
            DeviceRecord item = new DeviceRecord();
            item.setDeviceNumber(Integer.valueOf(getString("deviceNumber", cursor)));
            item.setDeviceName(getString("deviceName", cursor));
            item.setGroupNumber(Integer.valueOf(getString("groupNumber", cursor)));
            item.setDeviceType(getInt("deviceType", cursor));
            item.setLedVersionNum(getInt("ledVersionNum", cursor));

            result.add(item);
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns the matching record, or null when no row has this number; the key is the primary
     * key, so at most one row can match.
     */
    public DeviceRecord findDevice(int deviceNumber) {
        DeviceRecord result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM GroupDevice WHERE deviceNumber='" + String.valueOf(deviceNumber) + "'", null);

        if (cursor.moveToNext()) {
            result = new DeviceRecord();
            result.setDeviceNumber(Integer.valueOf(getString("deviceNumber", cursor)));
            result.setDeviceName(getString("deviceName", cursor));
            result.setGroupNumber(Integer.valueOf(getString("groupNumber", cursor)));
            result.setDeviceType(getInt("deviceType", cursor));
            result.setLedVersionNum(getInt("ledVersionNum", cursor));
        }

        cursor.close();
        db.close();

        return result;
    }

    public void clearDevices() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM GroupDevice");
    }

}
