/*
 * Password-reset screen: the user enters a code and a new password twice, and the values are
 * POSTed as JSON to the resetPassword endpoint under dataHelper.base_url. Language, font and
 * layout direction are set up the same way as in Register, from the LANG preference before and
 * during onCreate. Two eye icons show a password field in plain text only while held. The reply is
 * read on OkHttp's thread and handled on the main looper: a data object with an id opens a success
 * dialog whose button leads to Login, other replies are shown through alert, and the progress
 * dialog and disabled save button are restored once handling ends.
 */
package net.taltavo.phoenix.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.taltavo.phoenix.Data.appHelper;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Reset_Password extends AppCompatActivity {
    private AppBarLayout appbar;
    private EditText edt_code, edt_newpass, edt_confirmpass;
    private Button btn_save;
    private ImageView img_back, img_show_newpass, img_show_confirmpass;
    private DisplayMetrics disp;
    private JSONObject json;
    private ProgressDialog pDialog;
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private String response, OutputCode;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; the saved LANG value, falling back to dataHelper.language, chooses
        // the language of the base context that resource lookups use, and the matching font is
        // set.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        Context context = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(context);

    }

    /**
     * Updates resources twice: once with a bare locale configuration and once with the layout
     * direction taken from that locale. dataHelper.language comes from the stored LANG value with
     * "en" as default, independent of lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection exists from API 17, so older devices keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());


    }


    /**
     * Needs setContentView and the stored display height first. Binds the code, password and
     * eye-icon views, opens the Phoenix preferences as read, and builds a loading dialog the user
     * cannot dismiss.
     */
    private void define_view() {
        appbar = findViewById(R.id.appbar);
        img_back = findViewById(R.id.imgback);
        img_show_newpass = findViewById(R.id.img_show_newpass);
        img_show_confirmpass = findViewById(R.id.img_show_confirmpass);

        edt_code = findViewById(R.id.edt_code);
        edt_newpass = findViewById(R.id.edt_newpass);
        edt_confirmpass = findViewById(R.id.edt_confirmpass);
        btn_save = findViewById(R.id.btn_save);

        read = getSharedPreferences("Phoenix", MODE_PRIVATE);

        pDialog = new ProgressDialog(this);
        String loadingMsg = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loadingMsg);
        pDialog.setCancelable(false);

        ViewGroup.LayoutParams params = appbar.getLayoutParams();
        // For example, a 2400-pixel display height gives an app bar of 1090 pixels (2400 / 2.2 =
        // 1090.9, truncated).
        params.height = (int) (dataHelper.height / 2.2);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + Reset_Password.this.getClass().getSimpleName());
        // Transparent status bar, with content laid out beneath it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Locale before inflation, so the strings and direction of activity_reset__password follow
        // it.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_reset__password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Any language other than "en" gets the right-pointing back icon.
        if (dataHelper.language.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.back_left);
        } else {
            toolbar.setNavigationIcon(R.drawable.back_right);
        }
        // dataHelper.height must be set before define_view computes the app bar height from it.
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;
        define_view();
        // The header shows dataHelper.login_back through Glide.
        Glide.with(this).load(dataHelper.login_back).fitCenter().into(img_back);
        // Press-and-hold reveal. ACTION_DOWN switches to plain text, and ACTION_UP restores the
        // masked type. Returning true consumes the DOWN, which is what lets the UP reach this
        // listener.
        img_show_newpass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edt_newpass.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                        edt_newpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return true;

            }
        });
        // Same hold-to-reveal behaviour for the confirmation field.
        img_show_confirmpass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edt_confirmpass.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                        edt_confirmpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return true;
            }
        });


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and the dialog shown first; failed validation restores
                // both, while a started request restores them in its callback.
                btn_save.setClickable(false);
                pDialog.show();
                // Each field goes through appHelper.check_field; this screen does not compare the
                // new and confirmation passwords, and both are sent as entered.
                if (!appHelper.check_field(edt_code) || !appHelper.check_field(edt_newpass) || !appHelper.check_field(edt_confirmpass)) {

                    btn_save.setClickable(true);
                    pDialog.dismiss();
                    alert.show(Reset_Password.this, R.string.pleae_enter_values);
                } else {


                    json = new JSONObject();
                    try {
                        // resetPassAPI only queues the request and returns.
                        resetPassAPI();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }


            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back; true reports it handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Creates an OkHttpClient with 50-second read and write timeouts, sends passcode, password and
     * confirm_password as a JSON POST, and handles the outcome asynchronously.
     */
    public void resetPassAPI() throws IOException {
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "resetPassword";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        JSONObject json = new JSONObject();

        try {
            json.put("passcode", edt_code.getText().toString());
            json.put("password", edt_newpass.getText().toString());
            json.put("confirm_password", edt_confirmpass.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();
        // Both callbacks run off the main thread, so each posts its view work through a Handler on
        // the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure or timeout the dialog is closed and the button re-enabled without any
                // message.
                final String mMessage = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        btn_save.setClickable(true);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed here on the callback thread, since reading it is blocking
                // I/O that can happen only once.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessage != null) {


                            JSONObject result = null;

                            try {
                                result = new JSONObject(mMessage.trim());
                                // An id inside data marks success; if data is missing or not an
                                // object, getJSONObject throws into the catch below.
                                if (result.getJSONObject("data").has("id")) {

                                    // The success notice is a custom Dialog built from
                                    // dialog_view.
                                    final Dialog alertDialog = new Dialog(Reset_Password.this);
                                    alertDialog.setContentView(R.layout.dialog_view);
                                    LinearLayout main = alertDialog.findViewById(R.id.main);
                                    TextView txt = alertDialog.findViewById(R.id.txt);
                                    Button btn = alertDialog.findViewById(R.id.btn);
                                    txt.setText(getResources().getString(R.string.password_change_success));
                                    btn.setText(R.string.gotit);
                                    // Only this button leaves the screen: it closes the dialog,
                                    // opens Login and finishes this activity.
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            startActivity(new Intent(Reset_Password.this, Login.class));
                                            finish();

                                        }
                                    });
                                    // Touches outside the dialog do not close it, so the user goes
                                    // on through the button.
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                    // The window background is cleared after show, so only the
                                    // layout's own drawing is visible.
                                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                } else {
                                    // A reply without an id shows its message field; if message is
                                    // absent, getString throws into the catch.
                                    pDialog.dismiss();
                                    alert.show(Reset_Password.this, result.getString("message"));
                                }
                            } catch (JSONException e) {
                                // result stays null when the response was not JSON
                                if (result != null) {
                                    try {
                                        // A parsed reply whose data is text rather than an object
                                        // is shown as that text; a missing data key only prints
                                        // the error.
                                        alert.show(Reset_Password.this, result.getString("data"));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                e.printStackTrace();
                            }

                        } else {
                            // connection_error closes the dialog and shows the generic connection
                            // message.
                            connection_error();
                        }

                        // Runs after every reply, success included, so the loading dialog and save
                        // button are restored on each path; the success dialog stays open on top.
                        pDialog.dismiss();
                        btn_save.setClickable(true);
                    }
                });


            }


        });

    }

    /**
     * Closes the loading dialog and alerts with the connection error string; it does not re-enable
     * the save button itself.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(Reset_Password.this, R.string.connectionError);
    }
}
