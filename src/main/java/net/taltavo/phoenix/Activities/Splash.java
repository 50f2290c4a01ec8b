/*
 * Startup screen. It records the screen size in dataHelper, applies the saved language, obtains a
 * push device token through the Pushy SDK, and creates or restores a random install id. It also
 * constructs getdata and read_cart and stores the app version name. On the first run it shows
 * English and Arabic buttons; either one saves the choice and opens Home. Later runs hide the
 * buttons and run the wait task, which pauses one second. If the user is logged in, it then chains
 * the user-details request into the address request before opening Home; otherwise it opens Home
 * directly. State is shared through dataHelper statics, the "Phoenix" preferences and the default
 * preferences.
 */
package net.taltavo.phoenix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.getdata;
import net.taltavo.phoenix.Data.read_cart;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    private Button btn_en, btn_ar;
    private String Response;

    /***********************************************************************************/
    private ImageView logo;
    private LinearLayout linearlogo;
    /**
     * One editor for the "Phoenix" preferences. It is used by onCreate, the language buttons, the
     * background registration thread and the push registration task, and each of them commits its
     * own changes.
     */
    private SharedPreferences.Editor write;
    private SQLiteDatabase db;
    private boolean ad = false;
    private DisplayMetrics disp;
    private JSONObject json;

    /***********************************************************************************/
    private boolean send_pushy = false;

    /***********************************************************************************/
    private ProgressDialog pDialog;

    /***********************************************************************************/
    class wait extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The one-second sleep runs off the main thread, so the splash stays visible
                // without blocking the UI.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // read is assigned in onCreate before this task is started, so it is set by the time
            // this runs on the main thread.
            if (read.getBoolean("islogin",false))
            {
                try {
                    // This branch does not finish the activity itself. The request chain opens
                    // Home and finishes once the address step or a failure completes.
                    get_User_Details();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Intent intent = new Intent(Splash.this, Home.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /***********************************************************************************/
    private SharedPreferences preferences;
    /**
     * Same locale handling as the photo viewer. The Locale comes from code, and
     * dataHelper.language is re-read from "LANG", defaulting to "en".
     */
    public void setLocale(String code) {
        change_Language.change_font(this, code);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");

        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private Handler myHandler;
    private SharedPreferences read;
    LinearLayout ll_lang;
    /***********************************************************************************/
    private void define_view() {
        ll_lang = (LinearLayout) findViewById(R.id.ll_lang);
        btn_en = (Button) findViewById(R.id.btn_english);
        btn_ar = (Button) findViewById(R.id.btn_arabic);
        logo = (ImageView) findViewById(R.id.logo);

        Typeface typeface_ar = Typeface.createFromAsset(getAssets(), "elegant_bold.ttf");
        Typeface typeface_en = Typeface.createFromAsset(getAssets(), "helvetica.ttf");
        btn_ar.setTypeface(typeface_ar);
        btn_en.setTypeface(typeface_en);

        pDialog = new ProgressDialog(this);
        String s = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(s);
        pDialog.setCancelable(false);
        pDialog.dismiss();
    }
    /***********************************************************************************/
    private void size() {
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        // The logo is square, with both sides set to screen width / 1.8. For example, 1080 px
        // gives 600 px.
        params.width = (int) (dataHelper.width / 1.8);
        params.height = (int) (dataHelper.width / 1.8);
    }
    /***********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no language chosen yet, the screen starts in English.
        dataHelper.language = preferences.getString("LANG", "en");

        setLocale(dataHelper.language);
        setContentView(R.layout.activity_splash);

        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        // Width and height are raw pixels stored for other screens. For example, the photo viewer
        // sizes its thumbnail strip from dataHelper.height.
        dataHelper.height = disp.heightPixels;

        define_view();
        new getdata(Splash.this);
        write = getSharedPreferences("Phoenix", MODE_PRIVATE).edit();
        // "Phoenix" holds login, cart and token data, while the language used by attachBaseContext
        // lives under "LANG" in the default preferences.
        read = getSharedPreferences("Phoenix", MODE_PRIVATE);

        // An unregistered device gets a token from the async task. A registered one takes it from
        // the stored credentials. Concatenating with "" turns a null token into the text "null".
        if (!Pushy.isRegistered(this)) {
            new RegisterForPushNotificationsAsync(this).execute();
        }else{
            dataHelper.user_device_token = Pushy.getDeviceCredentials(Splash.this).token+"";
            write.putString("Pushy",dataHelper.user_device_token+"");
            write.commit();
        }

        // Registration blocks on the network, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whichever branch ran above, this thread calls register again and overwrites
                    // "Pushy" with the returned token, leaving dataHelper.user_device_token as it
                    // was.
                    String deviceToken = Pushy.register(getApplicationContext());
                    write.putString("Pushy",deviceToken);
                    write.commit();
                } catch (PushyException exc) {
                    exc.printStackTrace();
                }
            }
        }).start();

        // A stored 0 counts as no id yet. A fresh random int is made non-negative before saving,
        // so -12345 becomes 12345; later launches reuse the saved value.
        if (read.getInt("unique_id", 0) == 0) {
            int rand = new Random().nextInt();
            if (rand <0) { rand = rand*-1; }
            dataHelper.unique_id = rand;
            write.putInt("unique_id",rand);
            write.commit();
        } else {
            dataHelper.unique_id = read.getInt("unique_id",0);
        }

        new read_cart(Splash.this);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            dataHelper.version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // select_language is set only by the language buttons. Once it is true, the buttons are
        // hidden and disabled and the one-second wait starts the login check.
        if (read.getBoolean("select_language",false))
        {
            ll_lang.setVisibility(View.GONE);
            btn_en.setVisibility(View.INVISIBLE);
            btn_ar.setVisibility(View.INVISIBLE);
            btn_en.setClickable(false);
            btn_ar.setClickable(false);
            new wait().execute();
        }
        else
        {
            btn_en.setVisibility(View.VISIBLE);
            btn_ar.setVisibility(View.VISIBLE);
            btn_en.setClickable(true);
            btn_ar.setClickable(true);
        }
        /***********************************************************************************/

        btn_ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps a second tap from starting Home twice.
                btn_ar.setClickable(false);
                dataHelper.language = "ar";
                // The choice is written to two places: "language" in "Phoenix", and "LANG" in the
                // default preferences, which attachBaseContext and onCreate read on later
                // launches.
                write.putString("language","ar");
                write.putBoolean("select_language",true);
                write.commit();

                preferences.edit().putString("LANG", dataHelper.language).apply();
                Intent intent = new Intent(Splash.this, Home.class);
                startActivity(intent);
                finish();
            }
        });
        /***********************************************************************************/
        btn_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_en.setClickable(false);
                dataHelper.language = "en";
                write.putString("language","en");
                write.putBoolean("select_language",true);
                write.commit();

                preferences.edit().putString("LANG", dataHelper.language).apply();

                Intent intent = new Intent(Splash.this, Home.class);
                startActivity(intent);
                finish();

            }
        });
        /***********************************************************************************/
    }


    /**
     * Sends a GET to userDetails with the stored bearer token and 50-second read and write
     * timeouts. OkHttp calls the callback on a background thread, so activity changes are posted
     * to the main looper. Success continues to getHttpResponse. Failure opens Home without loading
     * addresses.
     */
    public void get_User_Details() throws IOException {
        final String url = dataHelper.base_url + "userDetails";
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Splash.this, Home.class);
                        startActivity(intent);
                        finish();
                    }
                });
                call.cancel();
            }
            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be consumed only
                // once.
                final String body = response.body().string();
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(body.trim());
                                // The reply must be an object with a "data" object. A missing key
                                // throws at that field, so fields assigned before it keep their
                                // new values and nothing is committed to preferences.
                                JSONObject jsonobject = json.getJSONObject("data");

                                dataHelper.islogin = true;
                                dataHelper.user_name = jsonobject.getString("name");
                                dataHelper.user_mail = jsonobject.getString("email");
                                dataHelper.user_phone = jsonobject.getString("mobile");
                                dataHelper.user_username = jsonobject.getString("username");
                                dataHelper.user_is_active = jsonobject.getInt("is_active");
                                // The token from the reply replaces the one sent, so the address
                                // request that follows uses the refreshed token.
                                dataHelper.user_token = jsonobject.getString("api_token");
                                dataHelper.user_updated_at = jsonobject.getString("updated_at");
                                dataHelper.user_created_at = jsonobject.getString("created_at");

                                write = getSharedPreferences("Phoenix", MODE_PRIVATE).edit();
                                write.putBoolean("islogin", true);
                                write.putString("user_name",jsonobject.getString("name"));
                                write.putString("user_email",jsonobject.getString("email"));
                                write.putString("user_phone",jsonobject.getString("mobile"));
                                write.putString("user_username",jsonobject.getString("username"));
                                write.putInt("user_is_active",jsonobject.getInt("is_active"));
                                write.putString("user_token",jsonobject.getString("api_token"));
                                write.putString("user_updated_at",jsonobject.getString("updated_at"));
                                write.putString("user_created_at",jsonobject.getString("created_at"));
                                // commit writes synchronously, which is acceptable here because
                                // this runs on OkHttp's background thread.
                                write.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }



                // This runs even when parsing failed, because the address step is what opens Home.
                getHttpResponse();
            }
        });

    }
    /*******************************************************************************************/

    private String response2;
    /**
     * Sends a GET to userAddress with default client settings and the current bearer token. The
     * address list is refreshed from the reply, then Home is opened whether the reply parsed or
     * not.
     */
    public void getHttpResponse() throws IOException {
        final String url = dataHelper.base_url + "userAddress";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                pDialog.dismiss();
                // A failed address request still goes on to Home.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Splash.this, Home.class);
                        startActivity(intent);
                        finish();
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                response2 = response.body().string();
                if (response2 != null) {
                    try {
                        JSONObject json = new JSONObject(response2.trim());
                        JSONArray jsonarray = json.getJSONArray("data");
                        // An empty "data" array leaves the previous address_array unchanged. A
                        // list of 3 entries clears it and adds 3 new models in server order.
                        if (jsonarray.length() > 0) {
                            dataHelper.address_array.clear();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                dataHelper.address_model model = new dataHelper.address_model();
                                // Each element is rebuilt from its string form into a separate
                                // JSONObject before its fields are read.
                                JSONObject jsonobject = new JSONObject(jsonarray.getJSONObject(i) + "");

                                model.id = jsonobject.getInt("id");
                                model.country_id = jsonobject.getInt("country_id");
                                model.state_id = jsonobject.getInt("state_id");
                                model.area_id = jsonobject.getInt("area_id");
                                model.title = jsonobject.getString("title");
                                model.country_name = jsonobject.getString("country_name");
                                model.state_name = jsonobject.getString("state_name");
                                model.area_name = jsonobject.getString("area_name");
                                model.block = jsonobject.getString("block");
                                model.street = jsonobject.getString("street");
                                model.avenue = jsonobject.getString("avenue");
                                model.house = jsonobject.getString("house");
                                model.floor = jsonobject.getString("floor");
                                // is_default is stored as the raw int from the server.
                                model.is_default = jsonobject.getInt("is_default");
                                dataHelper.address_array.add(model);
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

                // Home is opened after any response, including one that failed to parse.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Splash.this, Home.class);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });

    }
    private String response_setting;
    private String response_package;
    private String response_cities;
    private String response_areas;
    private String response;
    private String response_staticPackage;
    private String OutputCode = "";

    /**
     * doInBackground returns either the token string or the Exception it caught. onPostExecute
     * runs on the main thread and tells the two apart with instanceof.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {
        Activity mActivity;
        public RegisterForPushNotificationsAsync(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String deviceToken = Pushy.register(getApplicationContext());
                URL api = new URL("https://{YOUR_API_HOSTNAME}/register/device?token=" + deviceToken);
                api.openConnection();
                return deviceToken;
            } catch (Exception exc) {
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // On failure, nothing is stored, so dataHelper.user_device_token keeps its previous
            // value.
            if (result instanceof Exception) {
                Exception exc = (Exception) result;
                exc.getMessage();
            }
            else {
                result.toString();
                // On success, the token goes into dataHelper for this session and into "Phoenix"
                // under "Pushy" for later launches.
                dataHelper.user_device_token = result.toString();
                write.putString("Pushy",result.toString());
                write.commit();
            }
        }
    }
}
