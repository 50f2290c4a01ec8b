/*
 * Registration screen: it collects email, phone and password, requires the terms checkbox, then
 * POSTs them as JSON to the createAccount endpoint under dataHelper.base_url through OkHttp. The
 * language comes from the LANG preference in attachBaseContext and is applied again in onCreate
 * before the layout is inflated, so text, font and layout direction follow the saved language. The
 * reply arrives on a background thread and is handed to the main looper. A reply whose data object
 * holds api_token logs the user in by filling dataHelper and the Phoenix preferences and opening
 * Home, while field errors and other replies are shown with alert. The progress dialog and the
 * disabled register button mark one request in flight, and every path that ends a request restores
 * both.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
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

public class Register extends AppCompatActivity {
    private AppBarLayout appbar;
    private EditText edt_pass, edt_email, edt_phone;
    private TextView txt_forgot, txt_login, txt_remember, terms;
    private Button btn_register;
    private Switch swt_remember;
    private CheckBox check_terms;
    private ImageView img_back;
    private DisplayMetrics disp;
    private JSONObject json;
    private ProgressDialog pDialog;
    /**
     * write is filled only on a successful registration, from the Phoenix preferences file that
     * holds the login state.
     */
    private SharedPreferences.Editor write;
    private String response, OutputCode;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the saved LANG value, falling back to whatever
        // dataHelper.language already holds, picks the language of the wrapped context that this
        // activity's resource lookups go through; the font is switched for the same language.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        Context context = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(context);

    }

    /**
     * Applies lang to this activity's resources in two passes: first a fresh Configuration
     * carrying only the locale, then the resulting configuration with its layout direction taken
     * from the same locale, so a right-to-left language mirrors the layout. dataHelper.language is
     * set from the stored LANG value (default "en"), not from lang, so the two can differ when
     * lang was not saved.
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
        // setLayoutDirection needs API 17 (JELLY_BEAN_MR1); on older versions only the locale
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());


    }

    /**
     * Must run after setContentView and after onCreate has stored the display size in
     * dataHelper.height, because the app bar height is derived from it. The loading dialog built
     * here cannot be dismissed by the user.
     */
    private void define_view() {
        appbar = findViewById(R.id.appbar);
        img_back = findViewById(R.id.imgback);

        edt_email = findViewById(R.id.edt_email);
        edt_phone = findViewById(R.id.edt_phone);
        edt_pass = findViewById(R.id.edt_pass);
        txt_remember = findViewById(R.id.txt_remember);
        swt_remember = findViewById(R.id.sw_remember);
        txt_forgot = findViewById(R.id.txt_forgot);

        btn_register = findViewById(R.id.btn_register);
        txt_login = findViewById(R.id.txt_login);
        check_terms = findViewById(R.id.check_terms);
        terms = findViewById(R.id.terms);
        pDialog = new ProgressDialog(this);
        String loadingMsg = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loadingMsg);
        pDialog.setCancelable(false);

        ViewGroup.LayoutParams params = appbar.getLayoutParams();
        // App bar height is the display height divided by 2.2, truncated: a 1920-pixel display
        // gives 872 pixels.
        params.height = (int) (dataHelper.height / 2.2);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + Register.this.getClass().getSimpleName());
        // Status bar is made transparent and the layout is allowed to draw beneath it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The locale is applied before setContentView so the inflated layout picks up its strings
        // and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // English gets the left-pointing back arrow; every other language gets the right-pointing
        // one, matching a right-to-left layout.
        if (dataHelper.language.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.back_left);
        } else {
            toolbar.setNavigationIcon(R.drawable.back_right);
        }
        // Display size goes into dataHelper before define_view, which reads dataHelper.height.
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;
        define_view();
        // Glide loads dataHelper.register_back into the header image, scaled to fit.
        Glide.with(this).load(dataHelper.register_back).fitCenter().into(img_back);

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register.this, Register.class));


            }
        });


        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and the dialog shown before validation, so a second tap
                // cannot start another request; each branch that does not reach registerAPI undoes
                // both before alerting.
                btn_register.setClickable(false);
                pDialog.show();
                // Any of the three fields failing appHelper.check_field stops here with one
                // generic message.
                if (!appHelper.check_field(edt_email) || !appHelper.check_field(edt_phone) || !appHelper.check_field(edt_pass)) {
                    btn_register.setClickable(true);
                    pDialog.dismiss();
                    alert.show(Register.this, R.string.pleae_enter_values);
                } else {
                    // This reads this screen's own checkbox.
                    if (check_terms.isChecked()) {
                        json = new JSONObject();
                        try {
                            // registerAPI returns right after queuing the call; the dialog and
                            // button are restored later in its callbacks.
                            registerAPI();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        btn_register.setClickable(true);
                        pDialog.dismiss();
                        alert.show(Register.this, R.string.pleae_confirm_terms);
                    }

                }


            }
        });
        // A view keeps one click listener, so this one, which opens Login and closes this screen,
        // replaces the listener set on txt_login above.
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register.this, Login.class));
                finish();
            }
        });
        // Mirrors the checkbox into dataHelper.terms_status.
        check_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataHelper.terms_status = true;
                } else {
                    dataHelper.terms_status = false;
                }
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms screen on top of this one, leaving the form and its checkbox
                // state in place.
                startActivity(new Intent(Register.this, Terms_condition.class));
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key; returning true tells the framework the
        // navigation was handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Builds a new OkHttpClient for each call with 50-second read and write timeouts and posts the
     * form as a JSON body asynchronously.
     */
    public void registerAPI() throws IOException {
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "createAccount";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        JSONObject json = new JSONObject();

        try {
            // name and username are sent as empty strings; only email, mobile, password and the
            // stored device token carry values.
            json.put("name", "");
            json.put("username", "");
            json.put("email", edt_email.getText().toString());
            json.put("mobile", edt_phone.getText().toString());
            json.put("password", edt_pass.getText().toString());
            json.put("device_token", dataHelper.user_device_token);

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
        // enqueue runs the request off the main thread and calls back there too, so every view or
        // dialog change inside the callbacks is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure or timeout only closes the dialog and re-enables the button;
                // no message is shown.
                final String mMessage = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        btn_register.setClickable(true);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, because reading it is network I/O
                // and can happen only once; the string is then handed to the UI thread.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject result = new JSONObject(mMessage.trim());
                            try {
                                // A token in data marks success. getJSONObject throws when data is
                                // absent or not an object, which sends control to the catch below
                                // that shows data as text.
                                if (result.getJSONObject("data").has("api_token")) {
                                    JSONObject userObj = new JSONObject(String.valueOf(result.getJSONObject("data")));
                                    pDialog.dismiss();
                                    dataHelper.islogin = true;
                                    // Any missing key among id, name, email, mobile, api_token,
                                    // dob, gender or image throws, skipping the rest of the login
                                    // and landing in the catch below.
                                    dataHelper.user_id = userObj.getInt("id");
                                    dataHelper.user_name = userObj.getString("name");
                                    dataHelper.user_mail = userObj.getString("email");
                                    dataHelper.user_phone = userObj.getString("mobile");
                                    dataHelper.user_token = userObj.getString("api_token");
                                    dataHelper.user_dob = userObj.getString("dob");
                                    dataHelper.user_gender = userObj.getString("gender");
                                    dataHelper.user_image = userObj.getString("image");
                                    // The address is optional: if it or its area_id is missing,
                                    // the exception is swallowed and dataHelper.selected_area_id
                                    // keeps its previous value.
                                    try {
                                        JSONObject addres = userObj.getJSONObject("address");
                                        dataHelper.selected_area_id = addres.getInt("area_id");
                                    } catch (Exception c) {
                                    }
                                    // Login state is persisted in the Phoenix preferences file;
                                    // commit writes synchronously, so the values are stored before
                                    // Home starts.
                                    write = getSharedPreferences("Phoenix", MODE_PRIVATE).edit();
                                    write.putBoolean("islogin", true);
                                    write.putInt("user_id", userObj.getInt("id"));
                                    write.putString("user_name", userObj.getString("name"));
                                    write.putString("user_email", userObj.getString("email"));
                                    write.putString("user_phone", userObj.getString("mobile"));
                                    write.putString("user_token", userObj.getString("api_token"));
                                    write.putString("dob", userObj.getString("dob"));
                                    write.putString("gender", userObj.getString("gender"));
                                    write.putString("user_image", userObj.getString("image"));

                                    write.commit();
                                    // Home is opened and this screen finished, so back from Home
                                    // does not return to the form.
                                    startActivity(new Intent(Register.this, Home.class));
                                    finish();

                                } else if (result.getJSONObject("data").has("mobile") || result.getJSONObject("data").has("email")) {
                                    // With data {"mobile":["A"],"email":["B"]} the message becomes
                                    // "\nA\n\nB\n"; a reply matching neither branch shows nothing.
                                    String msg = "\n";
                                    if (result.getJSONObject("data").has("mobile")) {
                                        msg += result.getJSONObject("data").getJSONArray("mobile").getString(0) + "\n\n";
                                    }
                                    if (result.getJSONObject("data").has("email")) {
                                        msg += result.getJSONObject("data").getJSONArray("email").getString(0) + "\n";
                                    }

                                    alert.show(Register.this, msg);
                                }

                            } catch (Exception w) {
                                // Falls back to showing data as a plain string, for replies whose
                                // data is text rather than an object; if data is missing too, the
                                // error is only printed.
                                try {
                                    alert.show(Register.this, result.getString("data"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after every parsed reply, success included, so the dialog
                            // and button are restored on each path.
                            pDialog.dismiss();
                            btn_register.setClickable(true);


                        } catch (JSONException v) {
                            // Response was not JSON
                            pDialog.dismiss();
                            btn_register.setClickable(true);
                        }
                    }
                });


            }


        });

    }

    /**
     * Closes the loading dialog and shows the generic connection error; the button's clickable
     * state is left as it is.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(Register.this, R.string.connectionError);
    }
}
