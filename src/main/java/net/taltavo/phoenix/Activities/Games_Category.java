/*
 * Shows the top-level game categories in a two-column grid and passes the tapped one on to
 * Category1. When the activity attaches, the saved "LANG" preference picks the language for
 * resources and fonts, and onCreate applies it again before inflating the layout. onCreate then
 * wires the grid and the bottom-bar buttons and starts categoryAPI with a body asking for
 * parent_id "0". categoryAPI posts that body on a background thread and, back on the main thread,
 * refills the shared dataHelper.game_category_array, which the grid's click handler reads by
 * position. A progress dialog opened in define_view stays up until a reply has been parsed in
 * full.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Games_Category_Adapter;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.Search_History_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Games_Category extends AppCompatActivity {
    private ImageButton imgbtn_cart;
    private ImageButton imgbtn_search;
    private ImageButton imgbtn_profile;
    private ImageView imgbtn_home;
    private ImageButton imgbtn_menu;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    /**
     * onCreate builds json and serialises it into OutputCode, the request body that categoryAPI
     * posts. response holds the raw reply text for onPostExecute to read.
     */
    private JSONObject json;
    private String OutputCode;
    private String response;
    private Games_Category_Adapter games_category_adapter;
    private Animation shake;
    private TextView login_signup;
    private ImageView logo, cart, menu;
    private LinearLayout home, category, shopping_cart, contact, search, about, my_orders, addressbook, my_account, signout, notifications, editprofile, my_favorites;
    private DrawerLayout nav;
    private ProgressDialog pDialog;
    private RecyclerView list;
    private Search_History_Adapter search_history_adapter;

    private SharedPreferences preferences;
    private SharedPreferences.Editor write;
    private EditText edt_fullname, edt_email, edt_phone;
    private Button btn_save;

    @Override
    protected void attachBaseContext(Context base) {
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        Context context = change_Language.changeLanguage(base,dataHelper.language );
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(context);
    }
    /**
     * Makes lang the JVM default locale and pushes it into this activity's resources twice. The
     * first pass uses a fresh Configuration. The second uses the resources' current configuration,
     * with the layout direction taken from the locale on API 17 and up, so right-to-left languages
     * mirror the layout. dataHelper.language is refreshed from the "LANG" preference, which
     * defaults to "en", apart from lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        Configuration configuration = this.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(myLocale);
        this.getResources().updateConfiguration(configuration, this.getResources().getDisplayMetrics());
    }
    /**
     * Must run after setContentView, because every lookup searches the inflated layout. The
     * loading dialog opened here is cancelable, so the back key can close it while categories
     * load; otherwise categoryAPI dismisses it.
     */
    private void define_view() {

        imgbtn_home = (ImageView) findViewById(R.id.imageButtonhome);
        imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        logo =(ImageView)findViewById(R.id.logo);
        list =(RecyclerView) findViewById(R.id.games_category);
        edt_fullname =findViewById(R.id.edt_fullname);
        edt_email =findViewById(R.id.edt_email);
        edt_phone =findViewById(R.id.edt_phone);
        btn_save =findViewById(R.id.btn_save);
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);

        pDialog = new ProgressDialog(this);
        String Str_loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(Str_loading);
        pDialog.setCancelable(true);
        pDialog.show();

    }

    /*
        sets up the views, the category grid and the bottom bar, and loads the categories
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_games__category);

        //to add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        define_view();
        games_category_adapter = new Games_Category_Adapter(this);
        // Two cells per row, so the sixth category, at position 5, sits in the second cell of the
        // third row.
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        list.setHasFixedSize(true);
        list.setItemViewCacheSize(20);
        list.setDrawingCacheEnabled(true);
        list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        list.setLayoutManager(manager);
        list.setAdapter(games_category_adapter);

        list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes dataHelper.game_category_array directly, so the
                // adapter must show that array in the same order. The chosen category's id, image
                // and title are left in dataHelper statics, where they are already set when
                // Category1 starts.
                dataHelper.cat_id = dataHelper.game_category_array.get(position).id;
                dataHelper.cat_image = dataHelper.game_category_array.get(position).image;
                dataHelper.selected_category = dataHelper.game_category_array.get(position).title1;
                dataHelper.product_page_title = dataHelper.game_category_array.get(position).title1;
                Games_Category.this.startActivity(new Intent(Games_Category.this, Category1.class));
            }
        }));

        // parent_id "0" selects the top level. OutputCode must be set before categoryAPI runs,
        // because doInBackground posts whatever it holds at that moment.
        json = new JSONObject();
        try {
            json.put("parent_id", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = String.valueOf(json);
        new categoryAPI().execute();
        /*
            this method do perform event on profile click
        */
        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes to Home with dataHelper.profile raised; anyone else is
                // sent to Login.
                if (dataHelper.islogin) {
                    dataHelper.profile = true;
                    Games_Category.this.startActivity(new Intent(Games_Category.this, Home.class));
                } else {
                    Games_Category.this.startActivity(new Intent(Games_Category.this, Login.class));
                }
            }
        });
        /*
            this method do perform home click event
        */
        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before startActivity, so it is already in place when Home
                // starts.
                dataHelper.home = true;
                Games_Category.this.startActivity(new Intent(Games_Category.this, Home.class));
            }
        });

        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        /*
            this method do perform search click
        */
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Games_Category.this.startActivity(new Intent(Games_Category.this, Search.class));
            }
        });
        /*
            this method do perform cart click
        */
        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Games_Category.this.startActivity(new Intent(Games_Category.this, Cart.class));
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
     * loads the top level categories and fills the grid
     */

    class categoryAPI extends AsyncTask {

        /**
         * Posts OutputCode as UTF-8 JSON to dataHelper.base_url + "getCategories" and reads the
         * reply line by line. The lines are joined without separators, which JSON parsing
         * tolerates. setDoOutput(true) makes the connection send a body, which for HTTP means a
         * POST. On a malformed URL or an I/O error the trace is printed and response keeps its
         * earlier value, which is null on the first run.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(dataHelper.base_url + "getCategories");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                writer.write(OutputCode);
                writer.flush();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();
                response = stringBuilder.toString();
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
            // With no reply nothing changes: the grid keeps its data and the dialog stays open.
            if (response != null)
                try {
                    JSONObject mainObject = new JSONObject(response.trim());
                    try {
                        // The reply must look like {"data":{"categories":...}}. categories is read
                        // as text and then parsed again, so when the value is an array, getString
                        // returns its JSON text and that text becomes the array.
                        JSONArray jsonArray = new JSONArray(mainObject.getJSONObject("data").getString("categories"));
                        // Cleared only after the array parsed, so a malformed envelope keeps the
                        // old list. A bad item part-way through leaves a partial list, shown as
                        // far as it got, and the dialog still showing.
                        dataHelper.game_category_array.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataHelper.cat_model obj = new dataHelper.cat_model();
                            JSONObject getObject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                            obj.id = getObject.getInt("id");
                            obj.title1 = getObject.getString("title");
                            obj.image = getObject.getString("image");
                            // subcats is kept as text. If the server sends an array or object,
                            // getString stores its JSON form.
                            obj.subcat = getObject.getString("subcats");



                            dataHelper.game_category_array.add(obj);
                        }
                        // On this path the dialog closes first, and then the grid is told to
                        // redraw from the refilled array.
                        pDialog.dismiss();

                        games_category_adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        games_category_adapter.notifyDataSetChanged();
                        e.printStackTrace();
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object leaves the array, the grid and the dialog
                    // untouched.
                    e.printStackTrace();
                }
        }
    }



}
