/*
 * Signs a user in. The screen applies the saved language and layout direction, restores remembered
 * credentials, and when the login button is pressed it posts the email and password as JSON to the
 * loginAccount endpoint through OkHttp. Network callbacks arrive on an OkHttp worker thread, so UI
 * steps after a reply are posted to the main looper. A successful reply copies the account into
 * static fields of dataHelper and into the "Phoenix" preferences, then opens Home; validation
 * errors or a server message are shown in an alert. After any login reply, the address list is
 * fetched from userAddress with the current bearer token and stored in dataHelper.address_array.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    private AppBarLayout appbar;
    private ImageView img_back, img_show_pass;
    private EditText edt_email, edt_pass;
    private TextView txt_remember, txt_forgot, txt_signup;
    private Switch swt_remember;
    private Button btn_login;
    /**
     * Shared by both requests: it is shown when login starts and dismissed by whichever callback
     * finishes, so dismissals can repeat.
     */
    private ProgressDialog pDialog;
    private DisplayMetrics disp;
    private JSONObject json;
    private String response, response2, OutputCode;
    /**
     * read is opened on the "Phoenix" file in define_view and must be set before onCreate checks
     * the remember flag; preferences holds the default preferences used for the language.
     */
    private SharedPreferences preferences, read;
    /**
     * Filled only on a successful login and committed once all keys have been put.
     */
    private SharedPreferences.Editor write;


    @Override
    protected void attachBaseContext(Context base) {

        //settings language app
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        // This runs before onCreate, so the language saved under LANG is in dataHelper.language
        // before setLocale reads it; when nothing is saved, the current static value is kept.
        dataHelper.language = preferences.getString("LANG", dataHelper.language);

        //change language
        Context context = change_Language.changeLanguage(base, dataHelper.language);

        //change standard font
        change_Language.change_font(base, dataHelper.language);
        // The context returned by changeLanguage becomes the base, so this activity's resources
        // resolve through it.
        super.attachBaseContext(context);
    }

    /**
     * Applies languageToLoad to the default locale and resources in two passes: first the locale,
     * then the layout direction on the updated configuration. onCreate calls it before
     * setContentView, so the layout is inflated with these resources.
     */
    public void setLocale(String languageToLoad) {

        //change standard font
        change_Language.change_font(Login.this, languageToLoad);

        //settings language app
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reloads the stored language with "en" as the default; the locale applied below still
        // comes from the argument, not from this value.
        dataHelper.language = preferences.getString("LANG", "en");

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);

        //set config for locale
        Configuration config = new Configuration();
        config.locale = locale;

        //change contents
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Configuration configuration = getResources().getConfiguration();

        // setLayoutDirection exists only from API 17, so older devices keep their current
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        //change layout direction
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * Needs dataHelper.height to be set first; onCreate fills it from the display metrics just
     * before calling this.
     */
    private void define_view() {

        appbar = (AppBarLayout) findViewById(R.id.appbar);

        img_back = (ImageView) findViewById(R.id.imgback);
        img_show_pass = (ImageView) findViewById(R.id.img_show_pass);

        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_pass = (EditText) findViewById(R.id.edt_pass);

        txt_remember = (TextView) findViewById(R.id.txt_remember);
        swt_remember = (Switch) findViewById(R.id.sw_remember);

        txt_forgot = (TextView) findViewById(R.id.txt_forgot);

        btn_login = (Button) findViewById(R.id.btn_login);

        txt_signup = (TextView) findViewById(R.id.txt_signup);

        read = getSharedPreferences("Phoenix", MODE_PRIVATE);

        pDialog = new ProgressDialog(this);
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        // Not cancelable, so the user cannot close it while a request runs; only the callbacks and
        // the invalid-input branch close it.
        pDialog.setCancelable(false);

        ViewGroup.LayoutParams params = appbar.getLayoutParams();
        // The app bar takes a fraction of the screen height. On a 1920 px tall display, 1920 / 2.2
        // = 872.7, which the cast truncates to 872 px. The params object held by the view is
        // changed in place.
        params.height = (int) (dataHelper.height / 2.2);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Together with the transparent status bar, these flags let the layout draw behind the
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        //set locale
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_login);

        //settings toolbar new
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //set icons for back button
        if (dataHelper.language.equals("en")) {
            // English uses the left-pointing arrow; any other language gets the right-pointing
            // one.
            toolbar.setNavigationIcon(R.drawable.back_left);
        } else {
            toolbar.setNavigationIcon(R.drawable.back_right);
        }

        //declare height and width screen
        disp = new DisplayMetrics();
        // Screen size is stored statically before define_view runs, because define_view sizes the
        // app bar from it.
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;

        define_view();

        // The remember flag and the saved password are written only by a successful login with the
        // switch on.
        if (read.getBoolean("remember", false)) {

            edt_email.setText(read.getString("user_email", ""));
            edt_pass.setText(read.getString("password", ""));

            swt_remember.setChecked(true);

        } else {

            swt_remember.setChecked(false);
        }


        img_show_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Holding the eye icon shows the password as plain text; releasing it restores the
                // masked password input type.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edt_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;

                    case MotionEvent.ACTION_UP:
                        edt_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                // Returning true consumes the touch, so the later ACTION_UP is also delivered to
                // this listener.
                return true;
            }
        });

        txt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //go to register activity
                Intent i = new Intent(Login.this, Register.class);
                startActivity(i);

            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled and the dialog shown before validation, so each exit path
                // must undo both. The invalid-input branch does it here, and the response
                // callbacks do it once a request is sent.
                btn_login.setClickable(false);
                pDialog.show();

                if (appHelper.check_field(edt_email) && appHelper.check_field(edt_pass)) {

                    json = new JSONObject();
                    try {
                        loginAPI();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {

                    btn_login.setClickable(true);
                    pDialog.dismiss();

                    alert.show(Login.this, R.string.pleae_enter_values);
                }
            }
        });

        txt_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Login.this, Forget_Password.class);
                startActivity(i);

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
     * Builds the JSON body from the two fields plus the device type and token, then enqueues a
     * POST. enqueue returns at once, and the callback runs later on an OkHttp worker thread.
     */
    public void loginAPI() throws IOException {

        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "loginAccount";

        // Read and write timeouts are 50 000 ms each; the connect timeout keeps the client
        // default.
        OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(50000, TimeUnit.MILLISECONDS).writeTimeout(50000, TimeUnit.MILLISECONDS).build();

        JSONObject postdata = new JSONObject();
        try {
            postdata.put("login_username", edt_email.getText().toString());
            postdata.put("login_password", edt_pass.getText().toString());
            postdata.put("device_type", "Android");
            postdata.put("device_token", dataHelper.user_device_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, postdata.toString());
        // The Authorization header carries whatever token dataHelper holds at this moment, before
        // the login reply sets a new one.
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String mMessage = String.valueOf(e.getMessage());

                // On a network failure no alert is shown; the main-thread post only closes the
                // dialog and re-enables the button.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        btn_login.setClickable(true);

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read here on the worker thread because string() blocks and the body
                // can be consumed only once; the text is then handed to the main thread.
                final String mMessage = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (mMessage != null) {

                            JSONObject json = null;

                            try {

                                json = new JSONObject(mMessage.trim());

                                // A data object holding login_username or login_password is
                                // treated as field validation errors. Otherwise the api_token key
                                // marks success, and any other shape falls through to the
                                // top-level message.
                                if (json.getJSONObject("data").has("login_username") || json.getJSONObject("data").has("login_password")) {

                                    // Each error array contributes its first entry. With both
                                    // present, the alert text is "\n" + user error + "\n\n" +
                                    // password error + "\n".
                                    String str = "\n";

                                    if (json.getJSONObject("data").has("login_username")) {
                                        str += json.getJSONObject("data").getJSONArray("login_username").getString(0) + "\n\n";
                                    }

                                    if (json.getJSONObject("data").has("login_password")) {
                                        str += json.getJSONObject("data").getJSONArray("login_password").getString(0) + "\n";
                                    }

                                    alert.show(Login.this, str);

                                } else if (json.getJSONObject("data").has("api_token")) {

                                    JSONObject data = new JSONObject(String.valueOf(json.getJSONObject("data")));

                                    pDialog.dismiss();

                                    // A missing key among these makes getInt or getString throw
                                    // JSONException and jump to the catch below, leaving the
                                    // static fields set before it already changed.
                                    dataHelper.islogin = true;
                                    dataHelper.user_id = data.getInt("id");
                                    dataHelper.user_name = data.getString("name");
                                    dataHelper.user_mail = data.getString("email");
                                    dataHelper.user_phone = data.getString("mobile");
                                    dataHelper.user_token = data.getString("api_token");
                                    dataHelper.user_dob = data.getString("dob");
                                    dataHelper.user_gender = data.getString("gender");
                                    dataHelper.user_image = data.getString("image");

                                    try {
                                        // The address object is optional; if it or area_id is
                                        // missing, selected_area_id keeps its previous value.
                                        dataHelper.selected_area_id = data.getJSONObject("address").getInt("area_id");
                                    } catch (Exception e) {
                                    }

                                    // This local read shadows the field of the same name; both
                                    // open the same "Phoenix" file.
                                    SharedPreferences read = getSharedPreferences("Phoenix", MODE_PRIVATE);
                                    write = read.edit();
                                    write.putBoolean("islogin", true);
                                    write.putInt("user_id", data.getInt("id"));
                                    write.putString("user_name", data.getString("name"));
                                    write.putString("user_email", data.getString("email"));
                                    write.putString("user_phone", data.getString("mobile"));
                                    write.putString("user_token", data.getString("api_token"));
                                    write.putString("dob", data.getString("dob"));
                                    write.putString("gender", data.getString("gender"));
                                    write.putString("user_image", data.getString("image"));

                                    try {
                                        write.putInt("area_id", data.getJSONObject("address").getInt("area_id"));
                                    } catch (Exception e) {
                                    }

                                    // With the switch off, only the flag is cleared. A password
                                    // saved earlier stays in the file but is no longer loaded on
                                    // start, because onCreate checks the flag first.
                                    if (swt_remember.isChecked()) {

                                        write.putString("password", edt_pass.getText().toString());
                                        write.putBoolean("remember", true);

                                    } else {

                                        write.putBoolean("remember", false);
                                    }

                                    if (data.getJSONArray("searchkeys").length() > 0) {

                                        // The raw array is stored as a string, and each entry's
                                        // search_words is appended to search_history without
                                        // clearing it first.
                                        write.putString("searchkeys", String.valueOf(data.getJSONArray("searchkeys")));

                                        for (int i = 0; i < data.getJSONArray("searchkeys").length(); i++) {
                                            dataHelper.search_history.add(data.getJSONArray("searchkeys").getJSONObject(i).getString("search_words"));
                                        }
                                    }

                                    // commit writes synchronously, so every key is stored before
                                    // Home starts and this activity finishes.
                                    write.commit();

                                    Intent i = new Intent(Login.this, Home.class);
                                    startActivity(i);
                                    finish();

                                } else {

                                    pDialog.dismiss();
                                    // Any other reply is expected to carry a top-level message; if
                                    // it is missing, getString throws and the catch shows data
                                    // instead.
                                    String msg = json.getString("message");
                                    alert.show(Login.this, msg);
                                }


                            } catch (JSONException e) {

                                // json stays null when the response body is not valid JSON
                                if (json != null) {
                                    try {
                                        // Reached when the text parsed but a lookup failed, for
                                        // instance when data is not an object; the data value is
                                        // shown as text.
                                        alert.show(Login.this, json.getString("data"));

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                e.printStackTrace();
                            }

                        } else {
                            // Reached only when the body text is null.
                            connection_error();
                        }

                        try {
                            // The address request is sent after every login reply, whatever its
                            // outcome; after a successful login it uses the token set above.
                            getHttpResponse();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Final cleanup for all branches; on success this still runs after
                        // finish() has been requested.
                        pDialog.dismiss();
                        btn_login.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Fetches the user's addresses with a GET, since no body is set, and rebuilds
     * dataHelper.address_array from the reply. Parsing and list updates happen on the OkHttp
     * worker thread; in onResponse, only the dialog dismissals are posted to the main looper.
     */
    public void getHttpResponse() throws IOException {

        String url = dataHelper.base_url + "userAddress";

        // A default client, so this call uses OkHttp's standard timeouts rather than the 50 s used
        // for login.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancel the post on failure.
                String mMessage = String.valueOf(e.getMessage());

                pDialog.dismiss();

                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String mMessage = response.body().string();

                // The body text is also kept in the response2 field.
                response2 = mMessage;

                if (response2 != null) {

                    try {

                        JSONObject jsonObject1 = new JSONObject(response2.trim());

                        JSONArray data = jsonObject1.getJSONArray("data");

                        // An empty data array leaves the existing address list untouched; only a
                        // non-empty reply clears and refills it.
                        if (data.length() > 0) {

                            dataHelper.address_array.clear();

                            for (int i = 0; i < data.length(); i++) {

                                dataHelper.address_model item = new dataHelper.address_model();

                                // Every listed field is required: a missing key throws, stops the
                                // loop and leaves the list partly filled.
                                JSONObject jsonObject = new JSONObject(String.valueOf(data.getJSONObject(i)));

                                item.id = jsonObject.getInt("id");
                                item.country_id = jsonObject.getInt("country_id");
                                item.state_id = jsonObject.getInt("state_id");
                                item.area_id = jsonObject.getInt("area_id");
                                item.title = jsonObject.getString("title");
                                item.country_name = jsonObject.getString("country_name");
                                item.state_name = jsonObject.getString("state_name");
                                item.area_name = jsonObject.getString("area_name");
                                item.block = jsonObject.getString("block");
                                item.street = jsonObject.getString("street");
                                item.avenue = jsonObject.getString("avenue");
                                item.house = jsonObject.getString("house");
                                item.floor = jsonObject.getString("floor");

                                dataHelper.address_array.add(item);
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    pDialog.dismiss();
                                }
                            });
                        }

                    } catch (JSONException e) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                pDialog.dismiss();
                            }
                        });

                        e.printStackTrace();
                    }

                }

                // Posted on every reply, so the dialog closes even when the data was empty or
                // could not be parsed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        pDialog.dismiss();
                    }
                });

            }
        });

    }

    /**
     * Called from the main-thread runnable in loginAPI; it closes the dialog and shows the
     * connection error message.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }

}
