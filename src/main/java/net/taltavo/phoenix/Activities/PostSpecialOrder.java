/*
 * Collects a name, phone and message and posts them as a special order to the store chosen
 * earlier. The stored language is applied in attachBaseContext and setLocale before the layout is
 * set. onCreate prefills name and phone from dataHelper and wires the send button. A valid tap
 * blocks the button and shows the loading dialog, then postSpecialOrderAPI sends the request
 * asynchronously with OkHttp; both of its callbacks move to the main thread to close the dialog,
 * show an alert and make the button clickable again.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

/**
 * Sends the user's special-order request to the selected store (dataHelper.selected_vendor_id)
 * through postSpecialOrder and shows the server's answer.
 */
public class PostSpecialOrder extends AppCompatActivity {

    private TextView txt_title;
    private EditText edt_fullname, edt_phone, edt_message;
    private Button btn_send;
    /**
     * Unlike the other screens, it is not shown at start: only a valid send tap opens it.
     */
    private ProgressDialog pDialog;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; a stored "LANG" overrides the current dataHelper.language, which
        // is only the fallback.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The language field is reread from preferences with "en" as default, while the locale
        // uses the lang argument; onCreate passes dataHelper.language, so both agree.
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // Layout direction is set only from API 17, where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
    }

    private void define_view() {
        txt_title = findViewById(R.id.txt_title);
        edt_fullname = findViewById(R.id.edt_fullname);
        edt_phone = findViewById(R.id.edt_phone);
        edt_message = findViewById(R.id.edt_message);
        btn_send = findViewById(R.id.btn_send);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setLocale(dataHelper.language);
        setContentView(R.layout.activity_post_special_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        // The title string takes the store name as its format argument.
        txt_title.setText(getResources().getString(R.string.special_order_to, dataHelper.selected_vendor_name));
        // Prefilled from the stored user details, as the contact form is.
        edt_fullname.setText(dataHelper.user_name);
        edt_phone.setText(dataHelper.user_phone);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must pass appHelper.check_field; the && stops at the first that
                // fails, and one shared alert covers any missing value.
                if (appHelper.check_field(edt_fullname) && appHelper.check_field(edt_phone) && appHelper.check_field(edt_message)) {
                    // Made clickable again when the answer or the failure arrives.
                    btn_send.setClickable(false);
                    pDialog.show();
                    try {
                        // Only builds and enqueues the call; the answer arrives later on OkHttp's
                        // thread.
                        postSpecialOrderAPI();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    alert.show(PostSpecialOrder.this, R.string.pleae_enter_values);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** POSTs {"vendor_id","name","mobile","message"}; the answer text is under "data". */
    public void postSpecialOrderAPI() throws IOException {
        // No charset is given, so OkHttp encodes the String body as UTF-8.
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "postSpecialOrder";
        // A new client for each send, with 50-second read and write timeouts; the connect timeout
        // keeps OkHttp's default.
        OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS).build();

        // Built from the field texts at the moment of sending, so edits after the tap are not
        // included.
        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("vendor_id", dataHelper.selected_vendor_id);
            reqObject.put("name", edt_fullname.getText().toString());
            reqObject.put("mobile", edt_phone.getText().toString());
            reqObject.put("message", edt_message.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, reqObject.toString());

        Request request = new Request.Builder().url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread; all view work is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables sending so the user can retry; connection_error closes the
                        // dialog and shows the alert.
                        btn_send.setClickable(true);
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here, off the main thread, because string() does blocking I/O and the body
                // can be read only once.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any reply that parses as JSON with a "data" value is shown as text,
                            // whatever the HTTP status; a reply that is not JSON or has no "data"
                            // gets the generic connection error instead.
                            alert.show(PostSpecialOrder.this, new JSONObject(mMessage.trim()).getString("data"));
                        } catch (JSONException e) {
                            alert.show(PostSpecialOrder.this, R.string.connectionError);
                        }
                        // The dialog and the button are restored on both branches.
                        pDialog.dismiss();
                        btn_send.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Reached only from onFailure, which has already made the button clickable again.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(PostSpecialOrder.this, R.string.connectionError);
    }
}
