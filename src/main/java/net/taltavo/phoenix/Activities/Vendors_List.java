/*
 * Shows a scrollable, paged list of vendors fetched from the server's getVendors endpoint, and
 * lets the user open a vendor's store or go to the search, filter, cart, profile, home or category
 * screens. Each load builds a JSON body holding an offset and runs a new vendorsAPI background
 * task. When the task returns, its onPostExecute parses the response into vendor models with their
 * categories and latest items, appends them to the shared dataHelper.vendors_Array and refreshes
 * the adapter. onResume empties that list and starts again from offset 0. After that, reaching the
 * bottom of the list asks for the next ten vendors, but only once the previous page has parsed.
 * The saved language is applied in attachBaseContext and setLocale before the layout is inflated,
 * and tapping a vendor copies its fields into dataHelper for the store screen.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.Vendors_List_Adapter;
import net.taltavo.phoenix.Data.Database;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vendors_List extends AppCompatActivity {
    private AppBarLayout appbar;
    private RecyclerView product_list;
    private ImageView cart;
    /**
     * Static so that set_badge can be called without an instance; define_view reassigns it, so it
     * holds the badge view of the most recently created instance of this screen.
     */
    public static TextView cart_badge;
    private TextView txt_search;
    private ImageView img_filter;
    private RecyclerView store_list;
    private TextView txt_title;
    private ImageView imgbtn_home;
    private ImageButton imgbtn_search;
    private ImageButton imgbtn_profile;
    private ImageButton imgbtn_cart;
    private ImageButton imgbtn_menu;
    private SQLiteDatabase db;
    private Vendors_List_Adapter vendors_list_adapter;
    private DisplayMetrics disp;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    /**
     * An item offset sent to the server, not a page number: it starts at 0 and grows by 10 for
     * each scroll load, so after two extra loads it is 20.
     */
    private int page = 0;
    /**
     * The request body, built by set_Request on the UI thread and read by vendorsAPI on its
     * background thread, so it has to be set before the task is executed.
     */
    private String OutputCode;
    /**
     * Raw response text, written by the background task and read in onPostExecute, where null
     * means the request produced no response.
     */
    private String response;
    private JSONObject json;
    private int position;
    /**
     * Gates scroll loading: it becomes true only after a page has parsed and is cleared before
     * each new request, so repeated scroll events at the bottom send one request per page.
     */
    private boolean call_page = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate: the saved "LANG" preference, falling back to the current
        // dataHelper.language, picks the language, and the base context is wrapped before super so
        // that this activity's resources resolve in that language.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies the given locale to this activity's resources by setting the JVM default and
     * updating the configuration; onCreate calls it before setContentView so that the inflated
     * layout uses the new language.
     */
    public void setLocale(String local) {
        change_Language.change_font(this, local);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(local);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Configuration config = getResources().getConfiguration();
        // Layout direction follows the locale only on API 17 and up, so a right-to-left language
        // mirrors the layout there, while older versions keep left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void define_view(){
        this.appbar = (AppBarLayout) findViewById(R.id.appbar);
        this.product_list = (RecyclerView) findViewById(R.id.products_recycler);
        this.cart = (ImageView) findViewById(R.id.img_cart);
        this.cart_badge = (TextView)findViewById(R.id.cart_badge);
        this.txt_search = (TextView) findViewById(R.id.txt_search);
        this.img_filter = (ImageView) findViewById(R.id.img_filter);
        this.store_list = (RecyclerView) findViewById(R.id.store_recycler);
        this.txt_title = (TextView) findViewById(R.id.txt_title);
        this.imgbtn_home = (ImageView) findViewById(R.id.imageButtonhome);
        this.imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        this.imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        this.imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        this.imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The user cannot cancel the dialog; it is shown before each scroll load and closed in
        // onPostExecute or connection_error.
        this.pDialog = new ProgressDialog(this);
        String ss = String.format(getResources().getString(R.string.loading));
        this.pDialog.setMessage(ss);
        this.pDialog.setCancelable(false);
        // The title is replaced only when a category has been selected elsewhere; with an empty
        // selection the layout's own title stays.
        if(!dataHelper.selected_category.equals("")){
            txt_title.setText(dataHelper.selected_category);
        }
        // Opens the "Cart" database at the version kept in dataHelper, so a version change there
        // triggers the helper's upgrade path when this screen opens.
        Database database =new Database(this, "Cart", null, dataHelper.database_version);
        db = database.getWritableDatabase();

    }
    /**
     * Shows the shared cart count on the badge when it is above zero and hides it otherwise.
     * INVISIBLE keeps the badge's space in the layout, so the cart icon does not shift when the
     * count drops to 0.
     */
    public static void set_badge(){
        if(dataHelper.cart > 0){
            cart_badge.setVisibility(View.VISIBLE);
            cart_badge.setText(String.valueOf(dataHelper.cart));
        }else{
            cart_badge.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Names this screen in dataHelper.update_cart while it is in the foreground; onPause
        // clears it.
        dataHelper.update_cart="vendor_list";
        set_badge();
        // The list is shared through dataHelper and each response appends to it, so it is emptied
        // first to keep a reload from duplicating vendors, and reloaded from the first page.
        dataHelper.vendors_Array.clear();
        vendors_list_adapter.notifyDataSetChanged();
        page = 0;
        call_page = false;
        // Because onResume also runs right after onCreate, this call makes the first request. The
        // progress dialog is not shown for it, since only the scroll listener calls pDialog.show.
        set_Request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.update_cart = "";
    }
    /**
     * Serializes the current offset, for example {"offset":10} after one scroll load, and starts a
     * request with it.
     */
    void set_Request() {
        json = new JSONObject();
        try {
            json.put("offset", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = String.valueOf(json);
        // A new task instance is created for each request because an AsyncTask can be executed
        // only once.
        new vendorsAPI().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_vendors_list);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Stores the screen size in pixels in dataHelper so that other screens and adapters can
        // size views from it.
        dataHelper.width = this.disp.widthPixels;
        dataHelper.height = this.disp.heightPixels;
        define_view();
        vendors_list_adapter = new Vendors_List_Adapter(this);
        LinearLayoutManager list_manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Item views are cached (up to 20 off-screen) to make scrolling back through loaded
        // vendors cheaper; setHasFixedSize tells the RecyclerView that its own size does not
        // depend on the adapter's contents.
        this.store_list.setHasFixedSize(true);
        this.store_list.setItemViewCacheSize(20);
        this.store_list.setDrawingCacheEnabled(true);
        this.store_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.store_list.setLayoutManager(list_manager);
        this.store_list.setAdapter(vendors_list_adapter);
        this.img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vendors_List.this , Filter.class);
                startActivity(intent);
            }
        });
        this.txt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vendors_List.this , Search.class);
                startActivity(intent);
            }
        });
        this.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vendors_List.this , Cart.class);
                startActivity(intent);
            }
        });
        this.store_list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The bound check keeps a tap on a row that is no longer in the list from
                // throwing. In that case the selected_vendor fields keep their earlier values, and
                // the store screen still opens.
                if (postion < dataHelper.vendors_Array.size()) {
                    Log.d("DEBUGAPI", "dataHelper.selected_vendor_position  >>> " + postion);
                    dataHelper.selected_vendor_position = postion;
                    dataHelper.selected_vendor_id = dataHelper.vendors_Array.get(postion).id;
                    dataHelper.selected_vendor_bio = dataHelper.vendors_Array.get(postion).is_bio_active;
                    dataHelper.selected_vendor_news = dataHelper.vendors_Array.get(postion).is_new_active;
                    dataHelper.selected_vendor_offer = dataHelper.vendors_Array.get(postion).is_offer_active;
                    dataHelper.selected_vendor_status = dataHelper.vendors_Array.get(postion).is_online;
                    dataHelper.selected_vendor_name = dataHelper.vendors_Array.get(postion).name;
                    dataHelper.selected_vendor_address = dataHelper.vendors_Array.get(postion).address;
                    dataHelper.selected_vendor_logo = dataHelper.vendors_Array.get(postion).image;
                    dataHelper.selected_vendor_image = dataHelper.vendors_Array.get(postion).listing_image;
                    dataHelper.selected_vendor_header = dataHelper.vendors_Array.get(postion).header_image;
                }
                Intent intent = new Intent(Vendors_List.this, Store.class);
                startActivity(intent);
            }
        }));
        this.store_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down. Example:
                // with vendors 0–9 loaded and call_page true, reaching the bottom sets page to 10
                // and sends {"offset":10}.
                if (!recyclerView.canScrollVertically(1) && call_page) {
                    call_page = false;
                    page = page + 10;
                    pDialog.show();
                    set_Request();
                }
            }
        });
        this.imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user is sent to Home with the profile flag set; otherwise the login
                // screen opens instead.
                if(dataHelper.islogin){
                    dataHelper.profile = true;
                    Intent intent = new Intent(Vendors_List.this, Home.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(Vendors_List.this, Login.class);
                    startActivity(intent);
                }
            }
        });
        this.imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag tells Home which view to show when it starts from this button.
                dataHelper.home = true;
                Intent intent = new Intent(Vendors_List.this, Home.class);
                startActivity(intent);
            }
        });
        this.imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vendors_List.this, Games_Category.class);
                startActivity(intent);
            }
        });
        this.imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vendors_List.this, Search.class);
                startActivity(intent);
            }
        });
        this.imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Vendors_List.this, Cart.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back key; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /******* methodes  *******/

    private boolean check(String data){
        // Returns false only when the text is empty after trimming. For example, "  " gives false
        // and " Main St " gives true.
        boolean normal = true;
        String s = new StringBuilder().append(data).toString().trim();
        if(s.equals("")){
            normal = false;
        }
        return normal;
    }
    /*****************************************************************************************************************************/
    /****************************************************** Connection ****************************************************/
    /*****************************************************************************************************************************/

    public void connection_error(){
        // Closes the progress dialog before the alert so that the alert is not left behind a
        // dialog the user cannot cancel.
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }
    /**
     * Sends the request on a background thread and handles the result on the UI thread. Results
     * pass through the response field rather than the return value, so doInBackground always
     * returns null.
     */
    class vendorsAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url;
                url = new URL(dataHelper.base_url+"getVendors");
                URLConnection connection = url.openConnection();
                // Enabling output makes the HTTP connection send the body as a POST. The body is
                // JSON, with the user's bearer token and the current language in the headers.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                connection.setRequestProperty("Authorization", String.format("Bearer %s", dataHelper.user_token));
                connection.setRequestProperty("X-Localization", dataHelper.language);
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                out.write(OutputCode);
                out.flush();
                // Reading the input stream completes the exchange. Lines are joined without
                // newlines, which is harmless for JSON.
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(in);
                StringBuilder responseOutput = new StringBuilder();
                String line = "";
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                br.close();
                in.close();
                response = responseOutput.toString();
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
            // A response is expected to be an object whose "data" key holds the array of vendors;
            // anything else throws a JSONException, which is caught below.
            if(response != null) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        JSONArray array = new JSONArray(String.valueOf(jsonObject.getJSONArray("data")));
                        for (int i = 0; i < array.length(); i++) {
                            /******************************************************************************************/
                            /*********************************** Vendors Info ****************************************/
                            /*****************************************************************************************/
                            dataHelper.vendors_model vendor = new dataHelper.vendors_model();
                            JSONObject vendors = new JSONObject(String.valueOf(array.getJSONObject(i)));
                            // Each of these keys is required: getInt and getString throw when a
                            // key is missing, which ends parsing of the rest of the page.
                            vendor.id = vendors.getInt("id");
                            vendor.name = vendors.getString("name");
                            vendor.image = vendors.getString("image");
                            vendor.listing_image = vendors.getString("image_listing");
                            vendor.header_image = vendors.getString("image_header");
                            vendor.bio = vendors.getString("bio");
                            vendor.is_online = vendors.getInt("is_online");
                            vendor.is_new_active =vendors.getInt("is_news_active");
                            vendor.is_bio_active =vendors.getInt("is_bio_active");
                            vendor.is_offer_active =vendors.getInt("is_offer_active");
                            // The address is built from the non-blank state, area and street, in
                            // that order. For example, "A", "B" and "C" give "A, B, C", and a
                            // blank state with area "B" gives ", B".
                            String address ="";
                            JSONObject object = new JSONObject(String.valueOf(vendors.getJSONObject("address")));
                            try {
                                // A JSONException here, for example from a null value, skips only
                                // this part of the address, because each part has its own try
                                // block.
                                if(object.has("state_name") && check(object.getString("state_name"))){
                                    address = address +object.getString("state_name");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if(object.has("area_name") && check(object.getString("area_name"))){
                                    address = address +", "+object.getString("area_name");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // block, avenue, house and floor are read but not part of the shown address
                            try {
                                if(object.has("block")){
                                    check(object.getString("block"));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if(object.has("street") && check(object.getString("street"))){
                                    address = address +", "+object.getString("street");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if(object.has("avenue")){
                                    check(object.getString("avenue"));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if(object.has("house")){
                                    check(object.getString("house"));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if(object.has("floor")){
                                    check(object.getString("floor"));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            vendor.address = address;
                            /*****************************************************************************************/
                            /*********************************** categories *******************************************/
                            /*****************************************************************************************/
                            JSONArray cat_array = new JSONArray(String.valueOf(vendors.getJSONArray("categories")));
                            for (int j = 0; j < cat_array.length(); j++) {
                                dataHelper.product_cat_model category = new dataHelper.product_cat_model();
                                JSONObject cat_object = new JSONObject(String.valueOf(cat_array.getJSONObject(j)));
                                category.id = cat_object.getInt("id");
                                category.name = cat_object.getString("name");
                                category.image = cat_object.getString("image");
                                category.header_image = cat_object.getString("header_image");
                                // The item count is kept as text, exactly as the server sends it,
                                // and is not parsed as a number.
                                category.item_count = cat_object.getString("items_count");
                                vendor.games_cat.add(category);
                            }
                            /*****************************************************************************************/
                            /*********************************** latest items ****************************************/
                            /*****************************************************************************************/
                            JSONArray pop_array = new JSONArray(String.valueOf(vendors.getJSONArray("latest_items")));
                            for (int j = 0; j < pop_array.length(); j++) {
                                dataHelper.popular_game_model pop_game = new dataHelper.popular_game_model();
                                JSONObject item_object = new JSONObject(String.valueOf(pop_array.getJSONObject(j)));
                                // The section id and title are filled from the item's own id and
                                // title, so sec_id always equals id here.
                                pop_game.sec_id = item_object.getInt("id");
                                pop_game.sec_title = item_object.getString("title");
                                pop_game.id = item_object.getInt("id");
                                pop_game.title = item_object.getString("title");
                                pop_game.vendor_name = item_object.getString("vendor_name");
                                pop_game.image = item_object.getString("image");
                                pop_game.is_stock = item_object.getString("is_stock");
                                pop_game.caption_title = item_object.getString("caption_title");
                                pop_game.caption_color = item_object.getString("caption_color");
                                // getString also returns numeric JSON values as text, so the price
                                // may arrive as 12.5 or "12.5"; any other value ends the page's
                                // parse like a missing key.
                                pop_game.retail_price = Float.parseFloat(item_object.getString("retail_price"));
                                pop_game.old_price = Float.parseFloat(item_object.getString("old_price"));
                                vendor.latest_item.add(pop_game);
                            }
                            // The vendor's position is the list size just before it is added,
                            // which is its index. For example, with 10 vendors already loaded, the
                            // next one gets 10.
                            vendor.vendor_position = dataHelper.vendors_Array.size();
                            dataHelper.vendors_Array.add(vendor);
                        }
                        // The adapter is refreshed once per page, after every vendor in it has
                        // been appended.
                        vendors_list_adapter.notifyDataSetChanged();
                        // Scroll loading is allowed again only at this point, after a page has
                        // fully parsed.
                        call_page =true;
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }else{
                connection_error();
            }
            // The dialog is dismissed on every path, including after a parse failure, so the user
            // is never left on the dialog they cannot cancel.
            pDialog.dismiss();
            // Set back to null, so a later request whose connection fails leaves it null and
            // connection_error is shown instead of an old page.
            response = null;
        }
    }
}
