/*
 * Lists a section's products in a two-column grid and loads them from the server in pages, with
 * the offset stepped by 10. Each onResume empties dataHelper.product_array and asks for offset 0
 * through set_Request. set_Request stores the JSON body in OutputCode for productsAPI to post.
 * productsAPI appends each page to the shared array and enables the next page, which the scroll
 * listener requests once the list can scroll no further. A static cart_badge view lets the static
 * set_badge refresh the cart count. dataHelper.update_cart holds this screen's tag only while it
 * is resumed.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Product_List_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Get_More_Product extends AppCompatActivity {
    private ImageButton imgbtn_cart;
    private ImageButton imgbtn_search;
    private ImageButton imgbtn_profile;
    private ImageView cart, home;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private AppBarLayout appbar;
    private RecyclerView product_list;
    /**
     * This is static so that the static set_badge can reach it. It points at the badge of
     * whichever instance last ran define_view, and it is null until one has.
     */
    public static TextView cart_badge;
    public TextView txt_title;
    private ImageView imgbtn_home;
    private ImageButton imgbtn_menu;
    private JSONObject json;
    private String OutputCode, response;
    /**
     * page is the value sent as "offset". It starts at 0, returns to 0 on each onResume, and rises
     * by 10 for each further page, whatever the size of the last page.
     */
    private int last_page, position, page = 0;
    private SQLiteDatabase db;
    /**
     * Gates the next-page request. It turns true only after a non-empty page is shown and turns
     * false as soon as another page is asked for. Repeated scroll events at the bottom therefore
     * send only one request, and an empty page stops paging.
     */
    private boolean call_page = false;
    private Product_List_Adapter product_list_adapter;
    private DisplayMetrics disp;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so resources and fonts follow the stored "LANG" value, or the
        // current dataHelper.language if none is stored. The base context is wrapped before super
        // because the activity keeps using the wrapped context.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        Context context = change_Language.changeLanguage(base,dataHelper.language );
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(context);
    }


    /**
     * Sets lang as the default locale and applies it to this activity's resources. The second
     * update also sets the layout direction on API 17 and up, so right-to-left languages mirror
     * the screen. dataHelper.language is reread from "LANG", with "en" as the fallback.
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
     * Must follow setContentView. The loading dialog opened here cannot be cancelled, so it covers
     * the screen until productsAPI or connection_error closes it.
     */
    private void define_view() {
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        product_list = (RecyclerView) findViewById(R.id.products_recycler);
        cart = (ImageView) findViewById(R.id.img_cart);
        cart_badge = (TextView) findViewById(R.id.cart_badge);
        txt_title =(TextView) findViewById(R.id.txt_titlep);
        imgbtn_home = (ImageView) findViewById(R.id.imageButtonhome);
        home = (ImageView) findViewById(R.id.img_home);
        imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        pDialog =new ProgressDialog(this);
        String Str_loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(Str_loading);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /*
       shows the cart badge with the item count, hides it when the cart is empty
   */
    public static void set_badge() {
        // With dataHelper.cart at 3 the badge shows "3". At 0 or below it is hidden with
        // INVISIBLE, which keeps its space in the layout. Calling this before any instance has run
        // define_view fails, because cart_badge is still null.
        if (dataHelper.cart > 0) {
            cart_badge.setVisibility(View.VISIBLE);
            cart_badge.setText(String.valueOf(dataHelper.cart));
        } else {
            cart_badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after onCreate on first start and again on every return to the screen, and each time it
     * reloads from scratch. onCreate sends no request itself, so this call makes the first load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The tag is set here and cleared in onPause, so it names this screen only while the
        // screen is in front.
        dataHelper.update_cart = "get_more_products";
        set_badge();
        dataHelper.product_array.clear();
        // The adapter is told about the clear at once, so the grid does not keep showing rows that
        // have left the shared array while the new page loads.
        product_list_adapter.notifyDataSetChanged();
        page = 0;
        set_Request();
        }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.update_cart = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());

        // A transparent status bar with LAYOUT_FULLSCREEN lets content draw beneath the status
        // bar. LAYOUT_STABLE keeps the insets steady when the system bars change.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setLocale(dataHelper.language);
        setContentView(R.layout.activity_productlist);

        //to add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //to set width and hight
        disp = new DisplayMetrics();
        // The screen size in pixels is stored globally in dataHelper.width and dataHelper.height.
        getWindowManager().getDefaultDisplay().getMetrics(disp);

        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;

        define_view();

        txt_title.setText(dataHelper.product_page_title);

        product_list_adapter = new Product_List_Adapter(this);
        GridLayoutManager manager1 = new GridLayoutManager(this, 2);
        product_list.setHasFixedSize(true);
        product_list.setItemViewCacheSize(20);
        product_list.setDrawingCacheEnabled(true);
        product_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        product_list.setLayoutManager(manager1);
        product_list.setAdapter(product_list_adapter);


        home.setVisibility(View.GONE);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.home = true;
                Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Home.class));
            }
        });
        /*
            this method do perform cart click event
        */
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Cart.class));
            }
        });


        // loads the next page once the list is scrolled to the bottom
        product_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returns false once the list cannot move further down.
                // Example: after offsets 0 and 10 have loaded, reaching the bottom sets page to 20
                // and requests it. call_page is cleared first, so further scroll events cannot ask
                // for 30 before 20 has arrived.
                if (!recyclerView.canScrollVertically(1) && call_page) {
                    call_page = false;
                    page = page + 10;
                    pDialog.show();
                    set_Request();
                }
            }
        });

        /*
            this method do perform profile click event
        */
        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataHelper.islogin) {
                    dataHelper.profile = true;
                    Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Home.class));
                } else {
                    Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Login.class));
                }
            }
        });
        /*
            this method do perform home click event
        */
        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.home = true;
                Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Home.class));
            }
        });
        /*
            this method do perform category click event
        */
        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Games_Category.class));
            }
        });
        /*
            this method do perform search click event
        */
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Search.class));
            }
        });
        /*
            this method do perform cart click event
        */
        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Get_More_Product.this.startActivity(new Intent(Get_More_Product.this, Cart.class));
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
     * Builds {"secid": dataHelper.selected_sec_id, "offset": page} and starts a fresh productsAPI,
     * because an AsyncTask instance can execute only once. The body travels in OutputCode, which
     * the task reads on its background thread.
     */
    void set_Request() {
        json = new JSONObject();
        try {
            json.put("secid", dataHelper.selected_sec_id);
            json.put("offset", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = String.valueOf(json);
        new productsAPI().execute();
    }

    /**
     * loads one page of the section's products and appends it to the list
     */


    class productsAPI extends AsyncTask {

        /**
         * Posts OutputCode to getSectionsProducts with the current language in the X-Localization
         * header and joins the reply lines into response. setDoOutput(true) makes it a POST.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            // a failed request must not leave the previous page's response behind
            response = null;
            try {
                URL url = new URL(dataHelper.base_url + "getSectionsProducts");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("X-Localization", dataHelper.language);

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
            // A null response means the request failed, and it goes straight to the connection
            // alert.
            if (response != null) {
                try {
                    if (response != null) {
                        JSONObject mainObject = new JSONObject(response.trim());
                        // Expects {"data":{"productLists":[...]}}. The array is turned into text
                        // and parsed again, which yields an equal array.
                        JSONArray jsonArray = new JSONArray(String.valueOf(mainObject.getJSONObject("data").getJSONArray("productLists")));
                        // An empty page adds nothing and leaves call_page false, so scrolling
                        // stops asking for more. No alert is shown in that case.
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                dataHelper.product_model dm = new dataHelper.product_model();
                                JSONObject jo = new JSONObject(String.valueOf(jsonArray.getJSONObject(j)));
                                dm.id = jo.getInt("id");
                                dm.title = jo.getString("title");
                                dm.vendor_name = jo.getString("vendorName");
                                dm.vendor_id = jo.getInt("vendor_id");
                                dm.sku_no = jo.getString("sku_no");
                                dm.item_code = jo.getString("item_code");
                                // Prices are read as text and parsed to float, so "12.50" becomes
                                // 12.5. A price that is not a number throws NumberFormatException,
                                // which is caught below.
                                dm.retail_price = Float.parseFloat(jo.getString("retail_price"));
                                dm.old_price = Float.parseFloat(jo.getString("old_price"));
                                dm.image = jo.getString("image");
                                dm.caption_title = jo.getString("caption_title");
                                dm.caption_color = jo.getString("caption_color");
                                // Items are appended, so each page extends the shared array. Only
                                // the clear in onResume resets it.
                                dataHelper.product_array.add(dm);
                            }
                            product_list_adapter.notifyDataSetChanged();
                            // From here on the scroll listener may request the following page.
                            call_page = true;


                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A malformed body, or a price that is not a number, is reported the same way
                    // as a failed connection.
                    connection_error();
                    // Items parsed before the failing one stay in product_array, but the adapter
                    // is not notified of them here.
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Closes the dialog on every outcome, including an empty page. After connection_error
            // has run, the dialog is already closed when this second dismiss is reached.
            pDialog.dismiss();
        }
    }

    /**
     * Shows the connection error alert
     */

    public void connection_error() {
        // The non-cancelable loading dialog is closed before the alert appears, so the alert is
        // not left waiting behind it.
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }
}
