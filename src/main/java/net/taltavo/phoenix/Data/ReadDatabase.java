/*
 * Loads the stored cart into shared static state and offers half-up decimal rounding of a float.
 */
package net.taltavo.phoenix.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

public class ReadDatabase {

    public static void ReadCart(Context context) {

        Database helperDB = new Database(context, "Cart", null, dataHelper.database_version);
        SQLiteDatabase db = helperDB.getWritableDatabase();


        // Both values are reset first, so repeated calls replace the data rather than append to
        // it. With an empty table the list stays empty and the subtotal stays 0.
        dataHelper.cart_Array.clear();
        dataHelper.subtotal = 0.00;

        Cursor c = db.rawQuery("select * from Cart", null);
        if (c.moveToFirst()) {
            do {
                dataHelper.cart_model item = new dataHelper.cart_model();
                // Columns are read by their position in the table definition, skipping store_cat
                // at 0 and rowid at 2. price is stored as TEXT and converted by getDouble.
                item.id = c.getInt(1);

                item.code = c.getString(3);
                item.title = c.getString(4);
                item.count = c.getInt(5);
                item.price = c.getDouble(6);
                item.total_price = c.getDouble(7);
                item.image = c.getString(8);

                // Rows with total prices of 10.5 and 4.5 give a subtotal of 15.0.
                dataHelper.subtotal = dataHelper.subtotal + item.total_price;

                dataHelper.cart_Array.add(item);
            } while (c.moveToNext());
        }
        c.close();
    }

    public static BigDecimal round(float d, int decimalPlace) {
        // Float.toString gives the float's short decimal form, so 2.345f becomes 2.345 and rounds
        // to 2.35 at two places.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }
}
