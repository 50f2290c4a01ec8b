/*
 * Shows the category that the previous screen left in dataHelper, with its title and image, and
 * offers two cards. The store card opens Vendors_List. The ads card opens Product_List after
 * setting selected_product_url to "getProducts". define_view copies the category id and name into
 * fields when the screen is created, and select_category writes them back before each launch.
 * StoreAPI is an AsyncTask that posts OutputCode to the Store endpoint and, on a verified reply,
 * copies the user's data into dataHelper; on failure connection_error closes the loading dialog
 * and shows an alert.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Category1 extends AppCompatActivity {
    private AppBarLayout appbar;
    private ImageView img_back;
    private CardView store;
    private CardView ads;
    private ImageView img_store;
    private ImageView img_ads;
    private ImageView arrow_store;
    private ImageView arrow_ads;
    private SharedPreferences preferences;
    private JSONObject json;
    private ProgressDialog pDialog;
    private String response;
    private LinearLayout row;
    private String OutputCode;
    private DisplayMetrics disp;
    TextView tv_cat_title, tv_cat_title_toolbar;
    private int cat_id;
    private String category;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored LANG preference is applied to the base context here, before any resource is
        // resolved for this activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }
    /**
     * Switches the default locale, the resources and, from API 17, the layout direction to lang;
     * dataHelper.language is reread from LANG with "en" as the fallback.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Besides binding views, it creates the non-cancelable loading dialog, so connection_error and
     * StoreAPI need this method to have run before they dismiss it.
     */
    private void define_view() {
        appbar=findViewById(R.id.appbar);
        img_back=findViewById(R.id.imgback);
        row=findViewById(R.id.row);
        store=findViewById(R.id.store);
        ads=findViewById(R.id.ads);
        img_store=findViewById(R.id.img_store1);
        img_ads=findViewById(R.id.img_store2);
        arrow_store=findViewById(R.id.img_f1);
        arrow_ads=findViewById(R.id.img_f2);
        tv_cat_title = findViewById(R.id.tv_cat_title);
        tv_cat_title_toolbar = findViewById(R.id.tv_cat_title_toolbar);

        pDialog = new ProgressDialog(this);
        String text = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(text);
        pDialog.setCancelable(false);

        tv_cat_title.setText(dataHelper.selected_category);
        tv_cat_title_toolbar.setText(dataHelper.selected_category);
        // These copies are taken once, at creation, so later writes to dataHelper by the screens
        // opened from here do not change which category this screen stands for.
        cat_id = dataHelper.cat_id;
        category = dataHelper.selected_category;
        // Glide loads the category image into the header view without blocking this method.
        Glide.with(this)
                .load(dataHelper.cat_image)
                .fitCenter()
                .into(img_back);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_category1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width =disp.widthPixels;
        dataHelper.height =disp.heightPixels;
        define_view();
        // Store card: restores this screen's category in dataHelper, then opens the vendor list.
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_category();
                Intent intent = new Intent(Category1.this, Vendors_List.class);
                startActivity(intent);
            }
        });
        ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the ads card sets selected_product_url; the store card leaves whatever
                // value that field already holds.
                dataHelper.selected_product_url = "getProducts";
                select_category();
                Intent intent = new Intent(Category1.this, Product_List.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Puts this screen's category back in dataHelper for the card's screen: the screens opened
     * from here (Store) overwrite it.
     */
    private void select_category() {
        dataHelper.cat_id = cat_id;
        dataHelper.selected_category = category;
        dataHelper.product_page_title = category;
    }
    /**
     * Makes the toolbar's up arrow act like the back key and reports the event as handled.
     */
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Closes the loading dialog and shows the generic connection error; StoreAPI calls it from
     * onPostExecute, which runs on the UI thread.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }
    /**
     * doInBackground runs on a worker thread and only stores the raw reply in the activity's
     * response field. onPostExecute then parses that reply on the UI thread, where dialogs and
     * alerts may be touched.
     */
    class StoreAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String strURL = dataHelper.base_url + "/api/v1/Store";
            URLConnection connection;
            OutputStreamWriter request = null;
            URL url = null;
            String parameters = OutputCode;
            try {
                url = new URL(strURL);
                connection = url.openConnection();
                // setDoOutput(true) makes an HTTP connection send the written body as a POST
                // request.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // The body is encoded as UTF-8 to match the charset named in the content-type
                // header.
                request = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                request.write(parameters);
                request.flush();
            /*CODE FOR READING RESPONSE FROM SERVER AND STORING IN 'response' variable*/
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line breaks, so a reply spread over several lines is joined into
                // one string, and JSON parsing still works on it.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                isr.close();
                Category1.this.response = sb.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (Category1.this.response != null) {
                    // trim removes surrounding whitespace before parsing; a reply that is not a
                    // JSON object throws JSONException, which the catch below turns into a
                    // connection error.
                    json=new JSONObject(Category1.this.response.trim());
                    /*Reading response in JSON Format*/
                    if(Category1.this.response!=null){
                        // For status 1 the user sits under data.user; that object replaces json,
                        // so every read below comes from the user.
                        if(json.getInt("status")==1){
                            json=new JSONObject(String.valueOf(json.getJSONObject("data").getJSONObject("user")));
                            pDialog.dismiss();
                            // Only sms_verified 1 marks the user as logged in and copies the
                            // fields. A missing key makes getInt or getString throw, which jumps
                            // to the catch after the earlier fields have already been written.
                            if (json.getInt("sms_verified")==1){
                                dataHelper.islogin=true;
                                dataHelper.user_id=json.getInt("id");
                                dataHelper.user_name=json.getString("name");
                                dataHelper.user_mail=json.getString("email");
                                dataHelper.user_phone=json.getString("mobile");
                                dataHelper.user_company_name=json.getString("company_name");
                                dataHelper.user_package_id=json.getString("package_id");
                                dataHelper.user_verified=json.getString("verified");
                                dataHelper.user_verified_office=json.getString("verified_office");
                                dataHelper.user_profile_photo=json.getString("image_profile");
                                dataHelper.user_license_photo=json.getString("licence");
                                dataHelper.user_type=json.getString("type");
                                dataHelper.user_type_usage=json.getString("type_usage");
                                dataHelper.user_is_enable=json.getString("is_enable");
                                dataHelper.user_token=json.getString("api_token");
                                dataHelper.user_device_token=json.getString("device_token");
                                dataHelper.user_package_expire_at=json.getString("package_expire_at");
                            }
                        }else if (json.getInt("status")==-1) {
                            pDialog.dismiss();
                            alert.show(Category1.this, json.getString("message"));
                        }
                    }
                } else {
                    connection_error();
                }
            } catch (JSONException e) {
                connection_error();
                e.printStackTrace();
            }
            // Runs on every path, including after the dismissals above; dismissing a dialog that
            // is already closed has no effect.
            pDialog.dismiss();
        }
    }
}
