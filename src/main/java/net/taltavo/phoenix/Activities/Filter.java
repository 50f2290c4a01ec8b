/*
 * Shows a price-range slider and a two-column grid of categories loaded from the server, and keeps
 * the user's choices in static fields of dataHelper (min, max and each filter_array entry's select
 * flag) rather than returning them. onCreate builds the views, puts the slider at the stored range
 * through show_range, then starts categoryAPI. categoryAPI posts the JSON in OutputCode to
 * getCategories on a worker thread and, back on the main thread, refills filter_array and redraws
 * the grid. Taps on a category toggle its flag, refresh restores 0..300 and clears every flag, and
 * Apply only closes the screen.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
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

import net.taltavo.phoenix.Adapters.Filter_Adapter;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends AppCompatActivity {
    private ImageView refresh;
    private TextView txt_min, txt_max;
    private RangeSeekBar seekbar;
    private RecyclerView filter_list;
    private Filter_Adapter filter_adapter;
    private Button btn_apply;
    private ImageView imgbtn_home;
    private ImageView logo;
    private ImageButton imgbtn_search, imgbtn_profile, imgbtn_cart, imgbtn_menu;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ProgressDialog pDialog;
    private DrawerLayout nav;
    private JSONObject json;
    /**
     * JSON request body that onCreate builds before categoryAPI starts; the worker thread reads it
     * from here.
     */
    private String OutputCode;
    private String outputCode;
    /**
     * Raw server text written by categoryAPI's worker thread; it stays null if the request fails,
     * and onPostExecute then does nothing.
     */
    private String response;
    private SharedPreferences preferences;
    private SharedPreferences.Editor write;
    /**
     * Full slider range, matching the setRangeValues(0, 300) call in onCreate; refresh copies
     * these back into dataHelper.min and max.
     */
    private int min = 0, max = 300;

    /**
     * Reads the saved "LANG" before any resources load, keeping the current dataHelper.language
     * when none is saved, and wraps the base context so strings and fonts come from that language
     * from the start.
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
     * The Locale comes from the argument, while dataHelper.language is reloaded from preferences
     * with "en" as the default, so the two can differ. A second configuration update sets the
     * layout direction from the locale, which needs API 17 and later.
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
     * Must run after setContentView, because findViewById returns null until the layout is
     * inflated. The progress dialog is made not cancellable, so the back key does not dismiss it.
     */
    private void define_view() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        refresh = (ImageView) findViewById(R.id.imagesearch);
        nav = (DrawerLayout) findViewById(R.id.dl);
        txt_min = (TextView) findViewById(R.id.txt_min);
        txt_max = (TextView) findViewById(R.id.txt_max);
        seekbar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        filter_list = (RecyclerView) findViewById(R.id.filter_recycler);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);
        imgbtn_home = (ImageView) findViewById(R.id.imageButtonhome);
        imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);
        pDialog = new ProgressDialog(this);
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        pDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // The locale is applied before setContentView so that the inflated layout uses that
        // language's strings.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        refresh.setImageResource(R.drawable.refresh);
        // The range bounds are set before show_range so the stored values fall inside them; for
        // example dataHelper.min 50 and max 200 from an earlier visit show as "50 KD" and "200
        // KD".
        seekbar.setRangeValues(0, 300);
        show_range();
        filter_adapter = new Filter_Adapter(this);
        GridLayoutManager gmanager = new GridLayoutManager(this, 2);
        filter_list.setHasFixedSize(true);
        filter_list.setItemViewCacheSize(20);
        filter_list.setDrawingCacheEnabled(true);
        filter_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        filter_list.setLayoutManager(gmanager);
        filter_list.setAdapter(filter_adapter);
        // Each change goes straight into dataHelper.min and max, so the range outlives this screen
        // and show_range restores it next time.
        seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                txt_min.setText(minValue + " KD");
                txt_max.setText(maxValue + " KD");
                dataHelper.min = minValue;
                dataHelper.max = maxValue;
            }
        });
        // Makes the listener fire while the thumbs are being dragged, not only when they are
        // released.
        seekbar.setNotifyWhileDragging(true);
        json = new JSONObject();
        try {
            json.put("parent_id", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"parent_id":"0"}, with the id sent as a string.
        OutputCode = String.valueOf(json);
        // Runs on every onCreate, so each visit reloads the category list from the server.
        new categoryAPI().execute();
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh returns the slider and the range in use to the full range and clears
                // every category selection.
                dataHelper.min = min;
                dataHelper.max = max;
                show_range();
                // notifyDataSetChanged runs on every pass of the loop; when the list is empty it
                // is not called at all.
                for (int i = 0; i < dataHelper.filter_array.size(); i++) {
                    dataHelper.filter_array.get(i).select = false;
                    filter_adapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter position is used directly as an index into dataHelper.filter_array, and the
        // tap flips that entry's select flag before the grid is redrawn.
        filter_list.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (dataHelper.filter_array.get(position).select) {
                            dataHelper.filter_array.get(position).select = false;
                        } else {
                            dataHelper.filter_array.get(position).select = true;
                        }
                        filter_adapter.notifyDataSetChanged();
                    }
                })
        );
        // Apply only closes the screen; the range and the selections are already stored in
        // dataHelper.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A logged-in user goes to Home with dataHelper.profile set; anyone else is sent to Login.
        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataHelper.islogin) {
                    dataHelper.profile = true;
                    startActivity(new Intent(Filter.this, Home.class));
                } else {
                    startActivity(new Intent(Filter.this, Login.class));
                }
            }
        });
        // Sets dataHelper.home before opening Home.
        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.home = true;
                startActivity(new Intent(Filter.this, Home.class));
            }
        });
        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Filter.this, Games_Category.class));
            }
        });
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Filter.this, Search.class));
            }
        });
        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Filter.this, Cart.class));
            }
        });
    }

    /**
     * Puts the slider and its labels at the range in use, dataHelper.min..max, which the next
     * search sends.
     */
    private void show_range() {
        seekbar.setSelectedMinValue(dataHelper.min);
        seekbar.setSelectedMaxValue(dataHelper.max);
        txt_min.setText(dataHelper.min + " KD");
        txt_max.setText(dataHelper.max + " KD");
    }

    /**
     * The toolbar's up arrow acts like the back key; returning true marks the event as handled.
     */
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
     * Raw AsyncTask: doInBackground runs on a worker thread and writes the response field, and
     * onPostExecute reads that field on the main thread.
     */
    class categoryAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(dataHelper.base_url + "getCategories");
                URLConnection connection = url.openConnection();
                // Enabling output lets the body be written, and for an HTTP connection it makes
                // the request a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                wr.write(OutputCode);
                wr.flush();
                // Opening the input stream sends the request and waits for the reply. Lines are
                // joined with no separator, so the newlines are dropped.
                InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                BufferedReader in = new BufferedReader(reader);
                StringBuilder result = new StringBuilder();
                do {
                    String line = in.readLine();
                    if (line != null) {
                        result.append(line);
                    } else {
                        break;
                    }
                } while (true);
                in.close();
                reader.close();
                response = result.toString();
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
            if (response != null) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response.trim());
                    try {
                        // Expects {"data":{"categories":[...]}}. getString returns the array's
                        // JSON text, which is parsed again as a JSONArray.
                        JSONArray jsonArray = new JSONArray(object.getJSONObject("data").getString("categories"));
                        // The list is cleared only after the categories array has parsed, so a
                        // malformed reply keeps the old entries. For example, categories
                        // [{"id":3,"title":"A","image":"a.png"}] gives one model with id 3. If an
                        // entry lacks id, title or image, the loop stops at that entry: earlier
                        // entries remain, and the dismiss and notify calls below are skipped.
                        dataHelper.filter_array.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataHelper.filter_model model = new dataHelper.filter_model();
                            // Copies each element by turning it into text and parsing it again.
                            JSONObject json_object = new JSONObject(jsonArray.getJSONObject(i) + "");
                            model.id = json_object.getInt("id");
                            model.title = json_object.getString("title");
                            model.image = json_object.getString("image");
                            dataHelper.filter_array.add(model);
                        }
                        pDialog.dismiss();
                        filter_adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
