/*
 * Shows the store page of the vendor chosen elsewhere, reading its name, address, images, flags
 * and status from static dataHelper fields. attachBaseContext and setLocale apply the saved
 * language before the layout is inflated in onCreate. onCreate then binds views, sets up both
 * lists and wires taps that write shared dataHelper fields, or the static type, before starting
 * another screen. onResume refreshes the header every time the screen returns. set_Request must
 * fill OutputCode before newsAPI runs; newsAPI posts it to getNewsOffer, appends the results to
 * dataHelper.news_Array and switches recycler1 to the news list.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.Store_Category_product_Adapter;
import net.taltavo.phoenix.Adapters.Store_Latest_Item_Adapter;
import net.taltavo.phoenix.Adapters.Store_News_Item_Adapter;
import net.taltavo.phoenix.Data.appHelper;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends AppCompatActivity {

    private TextView txt_title, txt_address, txt_status, txt_viewall, txt_bio, txt_news, txt_offers, txt_latest_store;
    private ImageView img_back;
    private CircleImageView img_logo;
    CardView cv_post_special_order;
    private LinearLayout view_ly;
    private RecyclerView recycler1, recycler2;
    private AppBarLayout appbar;
    private DisplayMetrics disp;

    private CardView bio, news, offer;
    private Store_Latest_Item_Adapter store_latest_item_adapter;
    private Store_News_Item_Adapter store_news_item_adapter;
    private Store_Category_product_Adapter store_category_product_adapter;
    private JSONObject json;
    /**
     * OutputCode is the request body written by set_Request and read by newsAPI on its worker
     * thread; response is filled by doInBackground and parsed in onPostExecute.
     */
    private String OutputCode, response;
    private SharedPreferences preferences;
    private RelativeLayout rly_viewall;
    private ProgressDialog pDialog;
    private ProgressBar prg;
    /**
     * Sent as the "offset" field of the news request.
     */
    private int page = 0;
    /**
     * Set to "news" or "offer" by the tab taps and sent as "news_type" by set_Request; because it
     * is static, its value outlives this activity instance.
     */
    public static String type = "news";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the "LANG" preference is read here, falling back to the current
        // dataHelper.language, and the wrapped context carries that language into this screen's
        // resources.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies lang as the default locale and resource configuration, then sets the layout
     * direction from it. dataHelper.language is reloaded from "LANG" with "en" as the fallback,
     * apart from the lang argument; onCreate passes dataHelper.language, which attachBaseContext
     * already read from the same key.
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
        // setLayoutDirection exists only from API 17, so older devices keep their current
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is
     * inflated. The dialog is built and made non-cancellable here but not shown; newsAPI and
     * connection_error dismiss it.
     */
    private void define_view() {
        appbar = findViewById(R.id.appbar);
        img_back = findViewById(R.id.imgback);
        img_logo = findViewById(R.id.image_store_logo);
        view_ly = findViewById(R.id.view_ly);
        txt_latest_store = findViewById(R.id.txt_latest_store);
        txt_title = findViewById(R.id.txt_title);
        txt_address = findViewById(R.id.txt_address);
        txt_status = findViewById(R.id.txt_status);
        txt_viewall = findViewById(R.id.txt_view_all);
        rly_viewall = findViewById(R.id.rly_viewall);
        recycler1 = findViewById(R.id.recycler1);
        recycler2 = findViewById(R.id.recycler2);
        txt_bio = findViewById(R.id.txt_latest);
        txt_news = findViewById(R.id.txt_news);
        txt_offers = findViewById(R.id.txt_offers);
        bio = findViewById(R.id.bio);
        news = findViewById(R.id.news);
        offer = findViewById(R.id.offer);
        prg = findViewById(R.id.prg);
        cv_post_special_order = findViewById(R.id.cv_post_special_order);
        pDialog = new ProgressDialog(this);
        String pmessage = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(pmessage);
        pDialog.setCancelable(false);

        // The visibility of this card is decided in onResume from the special-order map.
        cv_post_special_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Store.this, PostSpecialOrder.class));
            }
        });
    }


    /**
     * Runs on every return to this screen, so the header follows whatever vendor dataHelper holds
     * at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Glide.with(this).load(dataHelper.selected_vendor_header).fitCenter().into(img_back);
        Glide.with(this).load(dataHelper.selected_vendor_logo).fitCenter().into(img_logo);

//        0 -->> false
//        1 -->> true

        txt_title.setText(dataHelper.selected_vendor_name);
        txt_address.setText(dataHelper.selected_vendor_address);

        // Each flag is an int: only 1 shows its card, and any other value uses GONE, which also
        // removes the card's space from the layout.
        if (dataHelper.selected_vendor_bio == 1) {
            bio.setVisibility(View.VISIBLE);
        } else {
            bio.setVisibility(View.GONE);
        }

        if (dataHelper.selected_vendor_news == 1) {
            news.setVisibility(View.VISIBLE);
        } else {
            news.setVisibility(View.GONE);
        }

        if (dataHelper.selected_vendor_offer == 1) {
            offer.setVisibility(View.VISIBLE);
        } else {
            offer.setVisibility(View.GONE);
        }

        // Status 1 shows the open text in green; any other value shows the closed text in red.
        if (dataHelper.selected_vendor_status == 1) {
            txt_status.setText(R.string.open);
            txt_status.setTextColor(getResources().getColor(R.color.green));
        } else {
            txt_status.setText(R.string.close);
            txt_status.setTextColor(getResources().getColor(R.color.red));
        }

        Log.d("DEBUGAPI", "dataHelper.selected_vendor_id  >>> " + dataHelper.selected_vendor_id);
        // The special-order card is updated only when the vendor id's string form is non-empty per
        // appHelper. containsKey is checked first, so a vendor absent from the map hides the card
        // instead of comparing a missing value with 1.
        if (!appHelper.isEmptyString(String.valueOf(dataHelper.selected_vendor_id))) {
            if (dataHelper.hashMap_is_special_order.containsKey(dataHelper.selected_vendor_id) && dataHelper.hashMap_is_special_order.get(dataHelper.selected_vendor_id) == 1) {
                cv_post_special_order.setVisibility(View.VISIBLE);
            } else {
                cv_post_special_order.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());


        // A transparent status bar with LAYOUT_FULLSCREEN lets the content draw beneath the status
        // bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Called before setContentView so the inflated layout uses the chosen locale's strings and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_store);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The screen size in pixels is stored in shared static fields of dataHelper.
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;

        define_view();
        // recycler1 starts as a horizontal list of latest items; a successful newsAPI result swaps
        // it for a vertical news list.
        store_latest_item_adapter = new Store_Latest_Item_Adapter(Store.this);
        store_news_item_adapter = new Store_News_Item_Adapter(Store.this);

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(Store.this, LinearLayoutManager.HORIZONTAL, false);
        recycler1.setLayoutManager(mLayoutManager1);
        recycler1.setAdapter(store_latest_item_adapter);

        store_category_product_adapter = new Store_Category_product_Adapter(Store.this);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(Store.this, LinearLayoutManager.VERTICAL, false);
        // recycler2 keeps up to 20 off-screen item views and a high-quality drawing cache to make
        // scrolling the category list cheaper.
        recycler2.setHasFixedSize(true);
        recycler2.setItemViewCacheSize(20);
        recycler2.setDrawingCacheEnabled(true);
        recycler2.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recycler2.setLayoutManager(mLayoutManager2);
        recycler2.setAdapter(store_category_product_adapter);

        // Each tab colours itself blue and the other two black, and changes the section heading
        // before opening its screen.
        txt_bio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_latest_store.setText(R.string.latests_item);
                txt_bio.setTextColor(getResources().getColor(R.color.blue));
                txt_news.setTextColor(getResources().getColor(R.color.black));
                txt_offers.setTextColor(getResources().getColor(R.color.black));
                Intent intent = new Intent(Store.this, Bio.class);
                startActivity(intent);
            }
        });

        // news_Array is cleared first so News_List starts from an empty list instead of appending
        // to the previous results; type tells the request which kind to load.
        txt_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_latest_store.setText(R.string.news_item);
                txt_bio.setTextColor(getResources().getColor(R.color.black));
                txt_news.setTextColor(getResources().getColor(R.color.blue));
                txt_offers.setTextColor(getResources().getColor(R.color.black));
                type = "news";
                dataHelper.news_Array.clear();
                Intent intent = new Intent(Store.this, News_List.class);
                startActivity(intent);
            }
        });

        // Same as the news tab, but with type "offer".
        txt_offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_latest_store.setText(R.string.offers_item);
                txt_bio.setTextColor(getResources().getColor(R.color.black));
                txt_news.setTextColor(getResources().getColor(R.color.black));
                txt_offers.setTextColor(getResources().getColor(R.color.blue));
                type = "offer";
                dataHelper.news_Array.clear();
                Intent intent = new Intent(Store.this, News_List.class);
                startActivity(intent);
            }
        });

        // The text and its surrounding row both open the full product list: cat_id 0 with the
        // getVendorsProducts endpoint name, titled with the vendor's name.
        txt_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_product_url = "getVendorsProducts";
                dataHelper.cat_id = 0;
                dataHelper.product_page_title = dataHelper.selected_vendor_name;
                Intent intent = new Intent(Store.this, Product_List.class);
                startActivity(intent);
            }
        });

        rly_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_product_url = "getVendorsProducts";
                dataHelper.cat_id = 0;
                dataHelper.product_page_title = dataHelper.selected_vendor_name;
                Intent intent = new Intent(Store.this, Product_List.class);
                startActivity(intent);
            }
        });

        // The tapped position indexes games_cat of the vendor at selected_vendor_position, so the
        // adapter must list those categories in the same order; tapping row 2 uses
        // games_cat.get(2) for the category name, title and cat_id.
        recycler2.addOnItemTouchListener(new RecyclerItemClickListener(Store.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dataHelper.selected_product_url = "getVendorsProducts";
                dataHelper.selected_category = dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(position).name;
                dataHelper.product_page_title = dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(position).name;
                dataHelper.cat_id = dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(position).id;
                Intent intent = new Intent(Store.this, Product_List.class);
                startActivity(intent);
            }
        }));
    }


    /**
     * The toolbar's up arrow takes the same path as the back key.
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
     * Builds {"news_type": type, "vendor_id": ..., "offset": page} into OutputCode before starting
     * the task, because doInBackground sends whatever OutputCode holds.
     */
    void set_Request() {
        json = new JSONObject();
        try {
            json.put("news_type", type);
            json.put("vendor_id", dataHelper.selected_vendor_id);
            json.put("offset", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = json + "";
        new newsAPI().execute();
    }

    /**
     * Raw AsyncTask: doInBackground does the network work off the main thread, and onPostExecute
     * updates the views on the main thread.
     */
    class newsAPI extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // For an HTTP URL, setDoOutput(true) turns the request into a POST carrying the
                // JSON body.
                URL url = new URL(dataHelper.base_url + "getNewsOffer");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                // X-Localization passes the current language to the server.
                conn.setRequestProperty("X-Localization", dataHelper.language);

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer.write(OutputCode);
                writer.flush();
                String line;
                // readLine drops the line breaks, so the response is the body's lines joined
                // together. If an IOException is thrown, response keeps its earlier value, which
                // is null on a first call, and onPostExecute shows the connection error.
                InputStreamReader is = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(is);
                StringBuilder sb = new StringBuilder();


                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                is.close();
                response = sb.toString();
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
            JSONObject jsonObj = null;
            // A null response means no body was read and goes to the connection error.
            if (response != null) {
                try {
                    if (response != null) {
                        jsonObj = new JSONObject(response.trim());
                        // Each item needs id, title, image and details. A missing key throws and
                        // stops the loop, while the items already added stay in news_Array: if the
                        // third item lacks "image", the first two remain.
                        JSONArray Jarray = new JSONArray(jsonObj.getJSONArray("data") + "");
                        if (Jarray.length() > 0) {
                            for (int i = 0; i < Jarray.length(); i++) {
                                dataHelper.news_model model = new dataHelper.news_model();
                                JSONObject c = new JSONObject(Jarray.getJSONObject(i) + "");
                                model.id = c.getInt("id");
                                model.title = c.getString("title");
                                model.image = c.getString("image");
                                model.comment = c.getString("details");
                                dataHelper.news_Array.add(model);
                            }
                            // Only a non-empty array replaces recycler1's horizontal latest list
                            // with the vertical news list; an empty one leaves it as it was.
                            LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(Store.this, LinearLayoutManager.VERTICAL, false);
                            recycler1.setLayoutManager(mLayoutManager1);
                            recycler1.setAdapter(store_news_item_adapter);
                        }
                    }
                } catch (JSONException e) {
                    // If the top-level object parsed but "data" was not the expected array, its
                    // text is shown as the error message.
                    try {
                        if (jsonObj != null) {
                            alert.show(Store.this, jsonObj.getString("data"));
                        }
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Reached on every path, so the dialog and the progress bar are always hidden after a
            // response.
            pDialog.dismiss();
            prg.setVisibility(View.GONE);

        }
    }

    /**
     * Dismisses the dialog and shows the generic connection error alert.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(Store.this, R.string.connectionError);
    }
}
