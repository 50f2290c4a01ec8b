/*
 * Confirms a placed order by showing the confirmation message and track id held in dataHelper. The
 * button, the toolbar up arrow and the back key all start Home and finish this screen, so going
 * back from Home does not return here. Language and font come from the saved "LANG" preference
 * before the layout is inflated.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

public class Order_Status extends AppCompatActivity {
    private TextView txt1, txt2;
    private ImageView img;
    private Button btn_back_home;

    private ProgressDialog pDialog;
    private SharedPreferences.Editor write;
    private SharedPreferences preferences;

    private Animation shake;

    /**
     * Runs before onCreate and wraps the base context in the saved language, falling back to the
     * current dataHelper.language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        Context context = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);

        super.attachBaseContext(context);
    }

    /**
     * Updates resources and layout direction for lang; dataHelper.language is reloaded from the
     * "LANG" preference with "en" as the default.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Must run after setContentView, since every lookup here needs the inflated layout.
     */
    private void define_view(){

        txt1 = (TextView)findViewById(R.id.txt1);
        txt2 = (TextView)findViewById(R.id.txt2);
        img = (ImageView)findViewById(R.id.img);
        btn_back_home = (Button)findViewById(R.id.btn_backhome);

        shake = AnimationUtils.loadAnimation(this,R.anim.menu_shake);

        pDialog = new ProgressDialog(Order_Status.this);
        pDialog.setMessage(String.format(getResources().getString(R.string.loading)));
        pDialog.setCancelable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // A transparent status bar combined with these flags lets the layout draw behind the
        // status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Must come before setContentView so the inflated strings use the chosen language.
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_order_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        txt1.setText(dataHelper.confirm_message);
        // The localized label is followed by a colon and a line break, with the track id on the
        // next line.
        txt2.setText(getString(R.string.your_order_num) + ":\n"+dataHelper.track_id);

        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Order_Status.this, Home.class));
                finish();
            }
        });

    }


    /**
     * Routes the up arrow through onBackPressed, so it also goes to Home.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * super is not called; the default back behaviour is replaced by starting Home and finishing
     * this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Order_Status.this, Home.class));
        finish();
    }


}
