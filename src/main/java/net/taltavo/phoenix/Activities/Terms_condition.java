/*
 * Shows the terms and conditions page. On create it applies the saved language, inflates the
 * layout and shows a blocking loading dialog. It then posts {"keyname":"terms-conditions"} to the
 * getSinglePage endpoint with OkHttp. OkHttp invokes the callbacks off the main thread, so each
 * posts a Runnable to the main looper before touching views. A good response renders data.details
 * as HTML into terms_text; otherwise the server's message or the connection error is shown.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

public class Terms_condition extends AppCompatActivity {

    private TextView terms_text;
    private JSONObject json;
    private String OutputCode;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate: the "LANG" preference, falling back to the current
        // dataHelper.language, decides the language of this screen's base context.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies lang as the default locale and resource configuration, with the layout direction set
     * from API 17. dataHelper.language is reloaded from "LANG" with an "en" fallback, apart from
     * the argument.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
    }


    /**
     * Must follow setContentView so that terms_text resolves.
     */
    private void define_view() {
        terms_text = findViewById(R.id.terms_text);

        pDialog = new ProgressDialog(this);
        String pmessage = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(pmessage);
        pDialog.setCancelable(false);
        // The dialog opens at once and can't be cancelled by the user. Only the network callbacks
        // and onDestroy close it.
        pDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());


        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The locale is set before inflation so the layout's strings and direction match it.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_terms_condition);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        // Network errors arrive through the callbacks; this catch covers only the exception
        // termsAPI declares.
        try {
            termsAPI();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A request still loading would otherwise leave the dialog's window behind this screen.
        pDialog.dismiss();
        super.onDestroy();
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

    private boolean first = true;
    private String Response="";
    private JSONObject output =null;
    private SQLiteDatabase db;
    private boolean result;
    /**
     * Sends the page request asynchronously and returns at once; the result reaches the screen
     * only through the callbacks below.
     */
    public void termsAPI() throws IOException {
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "getSinglePage";
        // A new client is built per call, with 50-second read and write timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS).build();


        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("keyname", "terms-conditions");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The media type has no charset, so OkHttp encodes the body as UTF-8.
        RequestBody body = RequestBody.create(JSON, reqObject.toString());

        Request request = new Request.Builder().url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // enqueue runs the call on OkHttp's own thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog closes and the connection error is shown; the
                        // text stays empty.
                        connection_error();

                    }
                };
                mainHandler.post(myRunnable);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on this background thread, because it blocks on
                // I/O; it must not run on the main thread.
                final String mMessage = response.body().string();

                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        JSONObject jsonObj = null;
                        try {
                            // Expects {"data":{"details":"<html>"}}. API 24 and later use the
                            // flagged fromHtml overload; older devices use the one-argument form.
                            jsonObj = new JSONObject(mMessage.trim());

                            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                terms_text.setText(Html.fromHtml(jsonObj.getJSONObject("data").getString("details"),Html.FROM_HTML_MODE_COMPACT));
                            }else{
                                terms_text.setText(Html.fromHtml(jsonObj.getJSONObject("data").getString("details")));
                            }




                        } catch (Exception e) {
                            try {
                                if (jsonObj != null) {
                                    alert.show(Terms_condition.this, jsonObj.getString("data"));
                                }
                            } catch (JSONException ee) {
                                ee.printStackTrace();
                            }
                        }
                        // The dialog closes after both success and failure of the parse.
                        pDialog.dismiss();
                    }
                };
                mainHandler.post(myRunnable);


            }
        });
    }

    /**
     * Closes the loading dialog and shows the generic connection error alert.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(Terms_condition.this, R.string.connectionError);
    }
}
