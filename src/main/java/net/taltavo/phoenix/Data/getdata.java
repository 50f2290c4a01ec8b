/*
 * Copies the saved session and user profile from the private Phoenix preferences file into
 * dataHelper's static fields as soon as it is constructed. Until that happens, read_cart and
 * write_to_cart would send the default unique_id, token and area.
 */
package net.taltavo.phoenix.Data;

import android.content.Context;
import android.content.SharedPreferences;

public class getdata {


    Context context;
    SharedPreferences read;


    /**
     * A missing key falls back to 0, false or an empty string, and that fallback replaces the
     * declared default in dataHelper, such as the user_name TEST.
     */
    public getdata(Context context) {

        this.context = context;

        this.read = context.getSharedPreferences("Phoenix", Context.MODE_PRIVATE);
        dataHelper.unique_id = read.getInt("unique_id", 0);
        dataHelper.islogin =read.getBoolean("islogin",false) ;
        dataHelper.user_name=read.getString("user_name","");
        dataHelper.user_phone=read.getString("user_phone","");
        // Several preference keys differ from the field names ("user_email", "dob", "gender",
        // "area_id"), so writers must use these exact keys.
        dataHelper.user_mail=read.getString("user_email","");
        dataHelper.user_username=read.getString("user_username","");
        dataHelper.user_is_active=read.getInt("user_is_active",0);

        dataHelper.user_token=read.getString("user_token","");
        dataHelper.user_updated_at=read.getString("user_updated_at","");
        dataHelper.user_created_at=read.getString("user_created_at","");

        dataHelper.user_dob=read.getString("dob","");
        dataHelper.user_gender=read.getString("gender","");
        dataHelper.user_image=read.getString("user_image","");

       // Stored as an int, so a value written as any other type under this key makes getInt throw
       // ClassCastException.
       dataHelper.selected_area_id= read.getInt("area_id",0);

        dataHelper.user_device_token = read.getString("Pushy", "");

    }



}
