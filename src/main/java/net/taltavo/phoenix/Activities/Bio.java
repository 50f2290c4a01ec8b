/*
 * Shows the profile of the vendor chosen on an earlier screen, reading every value from static
 * fields of dataHelper rather than from intent extras. attachBaseContext applies the language
 * saved under LANG before any resource is resolved, and onCreate applies it again before inflating
 * the layout. onCreate binds the views and fills the bio once, from vendors_Array at
 * selected_vendor_position. onResume refills the header, logo, name, address and open status each
 * time the screen comes back to the front, and it relies on the views that onCreate bound.
 */
package net.taltavo.phoenix.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

public class Bio extends AppCompatActivity{
    private ImageView img_back;
    private AppBarLayout appbar;
    private DisplayMetrics disp;
    private CircleImageView img_logo;
    private TextView txt_bio;
    private TextView txt_latest_store;
    private TextView txt_title;
    private TextView txt_address;
    private TextView txt_status;
    private TextView txt_viewall;
    private SharedPreferences preferences;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the wrapped context's resources already use the stored
        // language; if LANG was never saved, the current dataHelper.language is kept.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }
    /**
     * Sets the process default locale and this activity's resources to lang. dataHelper.language
     * is refreshed from LANG, with "en" as the default, while lang alone decides the locale
     * applied here.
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
        // setLayoutDirection exists only from API 17, and it is what mirrors the layout for
        // right-to-left languages; on older versions the direction is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is
     * inflated; onResume writes into these fields.
     */
    private void define_view() {
        appbar=findViewById(R.id.appbar);
        img_back=findViewById(R.id.imgback);
        img_logo=findViewById(R.id.image_store_logo);
        txt_bio=findViewById(R.id.bio);
        txt_latest_store=findViewById(R.id.txt_latest_store);
        txt_title=findViewById(R.id.txt_title);
        txt_address=findViewById(R.id.txt_address);
        txt_status=findViewById(R.id.txt_status);
        txt_viewall=findViewById(R.id.txt_view_all);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this)
                .load(dataHelper.selected_vendor_header)
                .fitCenter()
                .into(img_back);
        Glide.with(this)
                .load(dataHelper.selected_vendor_logo)
                .fitCenter()
                .into(img_logo);
        txt_title.setText(dataHelper.selected_vendor_name);
        txt_address.setText(dataHelper.selected_vendor_address);
        // A status of 1 shows the open text in green; any other value, such as 0 or 2, shows the
        // closed text in red.
        if(dataHelper.selected_vendor_status==1){
            txt_status.setText(R.string.open);
            txt_status.setTextColor(getResources().getColor(R.color.green));
        }else{
            txt_status.setText(R.string.close);
            txt_status.setTextColor(getResources().getColor(R.color.red));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // A transparent status bar together with the fullscreen and stable layout flags lets the
        // layout draw behind the status bar, while the insets stay fixed when system bars change.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Applied before setContentView so the inflated views pick up the localized strings and
        // the layout direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_bio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here instead of null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Stores the default display's size in pixels in shared dataHelper fields, overwriting
        // them each time this screen is created.
        dataHelper.width =disp.widthPixels;
        dataHelper.height =disp.heightPixels;
        define_view();
        // FROM_HTML_MODE_COMPACT needs API 24; older versions use the one-argument form. get
        // throws IndexOutOfBoundsException if selected_vendor_position lies outside vendors_Array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_bio.setText(Html.fromHtml(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).bio, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txt_bio.setText(Html.fromHtml(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).bio));
        }
    }
    /**
     * Makes the toolbar's up arrow act like the back key; returning true marks the event as
     * handled.
     */
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
