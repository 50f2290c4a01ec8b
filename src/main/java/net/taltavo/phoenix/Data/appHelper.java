/*
 * Static helpers for images and forms: JPEG encoding of a bitmap, hiding the soft keyboard, and
 * text checks on input fields.
 */
package net.taltavo.phoenix.Data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

public class appHelper {

    public static byte[] getFileDataFromBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 gives the highest JPEG quality. The whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    public static void hideKeyboard(Activity context) {
        if (context != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus. The resulting exception is
                // caught, so the call then does nothing.
                inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {}
        }
    }

    public static boolean isEmptyString(String text) {
        // Null, whitespace-only text and the word "null" all count as empty, so " null " returns
        // true.
        return (text == null || text.trim().equals("null") || text.trim().length() <= 0);
    }

    public static boolean check_phone(EditText editText) {
        // Accepts exactly 8 characters after trimming, without checking that they are digits.
        return editText.getText().toString().trim().length() == 8;
    }

    public static boolean check_pass(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    public static boolean check_field(EditText editText) {
        // This check doesn't trim, so a field that holds only spaces passes.
        return !editText.getText().toString().equals("") && editText.getText() != null;
    }

}
