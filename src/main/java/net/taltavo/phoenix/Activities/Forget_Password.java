/*
 * Takes the text of edt_email, posts it as {"mobile": ...} to sendPassCode with OkHttp, and shows
 * the server's "data" message in a dialog whose button opens Reset_Password and finishes this
 * screen. The click handler disables the button and shows a progress dialog. The empty-field path,
 * onFailure and onResponse each dismiss the progress dialog and enable the button again. OkHttp
 * calls back on its own thread, so every UI change is posted to the main looper. The header
 * image's app bar is sized from the screen height measured in onCreate.
 */
package net.taltavo.phoenix.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class Forget_Password extends AppCompatActivity {
    private AppBarLayout appbar;
    private ImageView img_back;
    private EditText edt_email;
    private Button btn_code;
    private ProgressDialog pDialog;
    private JSONObject json;
    private DisplayMetrics disp;
    private String OutputCode;
    private String response;
    private SharedPreferences preferences;
    private SharedPreferences read;
    private SharedPreferences.Editor write;

    /**
     * Same language setup as the other screens: the saved "LANG" is applied to the base context
     * before any resources load.
     */
    @Override
    protected void attachBaseContext(Context base) {
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies the locale from the argument, then sets the layout direction from it on API 17 and
     * later. dataHelper.language is reloaded from preferences with "en" as the default.
     */
    public void setLocale(String language) {
        change_Language.change_font(this, language);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration config1 = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config1.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    /**
     * Must run after onCreate stores dataHelper.height. The app bar height is set on its existing
     * LayoutParams object; for example, a 1920 px screen gives (int)(1920 / 2.2) = 872 px.
     */
    private void define_view() {
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        img_back = (ImageView) findViewById(R.id.imgback);
        edt_email = (EditText) findViewById(R.id.edt_email);
        btn_code = (Button) findViewById(R.id.btn_login);
        read = getSharedPreferences("Phoenix", MODE_PRIVATE);
        pDialog = new ProgressDialog(this);
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        pDialog.setCancelable(false);
        ViewGroup.LayoutParams params = appbar.getLayoutParams();
        params.height = (int) (dataHelper.height / 2.2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // A transparent status bar together with the layout-fullscreen flags lets the content draw
        // behind the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_forget__password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Only "en" gets back_left; every other language gets back_right.
        if (dataHelper.language.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.back_left);
        } else {
            toolbar.setNavigationIcon(R.drawable.back_right);
        }
        // Screen size is stored in dataHelper before define_view, which reads the height.
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;
        define_view();
        Glide.with(this)
                .load(dataHelper.login_back)
                .fitCenter()
                .into(img_back);

        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeated taps while a request is running; each outcome below enables the
                // button again.
                btn_code.setClickable(false);
                pDialog.show();
                // Sends the request only when appHelper.check_field accepts the field; otherwise
                // the UI is restored at once and an alert is shown.
                if (appHelper.check_field(edt_email)) {
                    json = new JSONObject();
                    try {
                        sendPassCodeAPI();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    btn_code.setClickable(true);
                    pDialog.dismiss();
                    alert.show(Forget_Password.this, R.string.pleae_enter_values);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a new client on each call, with 50-second read and write timeouts. enqueue returns at
     * once, and the result arrives on an OkHttp worker thread through the callback.
     */
    public void sendPassCodeAPI() throws IOException {
        MediaType MEDIA_TYPE = MediaType.parse("application/json");

        String url = dataHelper.base_url + "sendPassCode";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();

        JSONObject postdata = new JSONObject();
        try {
            postdata.put("mobile", edt_email.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MEDIA_TYPE, postdata.toString());

        client.newCall(new Request.Builder().url(url).post(body).header("Accept", "application/json").header("Content-Type", "application/json").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                btn_code.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on the worker thread, since string() blocks until the
                        // whole body has arrived.
                        final String mMessage = response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMessage != null) {
                                    JSONObject object = null;
                                    try {
                                        // Any JSON object with a string "data" opens the dialog
                                        // with that text; for example, {"data":"Code sent"} shows
                                        // "Code sent".
                                        object = new JSONObject(mMessage.trim());
                                        final Dialog alertDialog = new Dialog(Forget_Password.this);
                                        alertDialog.setContentView(R.layout.dialog_view);
                                        LinearLayout main = (LinearLayout) alertDialog.findViewById(R.id.main);
                                        TextView txt = (TextView) alertDialog.findViewById(R.id.txt);
                                        Button btn = (Button) alertDialog.findViewById(R.id.btn);
                                        txt.setText(object.getString("data"));
                                        btn.setText(R.string.gotit);
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // Finishing this screen keeps it from reappearing
                                                // when the user goes back from Reset_Password.
                                                startActivity(new Intent(Forget_Password.this, Reset_Password.class));
                                                finish();
                                            }
                                        });
                                        // A touch outside does not close the dialog; the button
                                        // leads on to Reset_Password.
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.show();
                                        // Clears the window background after show so that only
                                        // dialog_view's own background is drawn.
                                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (JSONException e) {
                                        // Reached when the body is not JSON or "data" is not
                                        // present; object stays null when the body is not JSON.
                                        try {
                                            if (object != null) alert.show(Forget_Password.this, object.getString("data"));
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }

                                        e.printStackTrace();
                                    }
                                } else {
                                    connection_error();
                                }
                                // Runs after every branch of the posted block, so the button is
                                // enabled again even while the dialog is still open.
                                pDialog.dismiss();
                                btn_code.setClickable(true);
                            }
                        });
                    }
                });
    }

    /**
     * Dismisses the progress dialog and shows the connection-error alert on this screen.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }
}
