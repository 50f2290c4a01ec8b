/*
 * Shows a paged list of news or offer items for the selected vendor, fetched from a server
 * endpoint and collected in the shared dataHelper.news_Array, after which the adapter is notified.
 * Every load goes through set_Request, which serializes type, vendor, offset and chosen filter ids
 * into OutputCode and starts the newsAPI background task. That task posts the body, and on the UI
 * thread appends the parsed items and re-enables paging. onResume and the filter dialog's save
 * button both clear the list and reset the offset to 0 before requesting. Scrolling to the bottom
 * advances the offset by 10, but only after the previous page has arrived.
 */
package net.taltavo.phoenix.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.ArrayList;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Store_News_Item_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_List extends AppCompatActivity {
    private TextView filter;

    private ImageView home;
    private RecyclerView product_list;
    private TextView txt_title;


    private ArrayList<String>filter_array;


    private Store_News_Item_Adapter store_news_item_adapter;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SQLiteDatabase db;
    private JSONObject json;
    private String response;
    private JSONObject json2;
    private String response2;
    private DisplayMetrics disp;
    private ProgressDialog pDialog;
    /**
     * Record offset sent to the server, not a page number: it goes 0, 10, 20 as the scroll
     * listener adds 10 per load.
     */
    private int page=0;
    private AppBarLayout appbar;

    /**
     * Set true only after a page with at least one item is parsed. The scroll listener clears it
     * before requesting, so repeated bottom-of-list events send no second request while one is
     * pending, and an empty or failed page stops paging.
     */
    private boolean call_page = false;
    private String group_name = "";
    private int position, last_page;
    private ImageView imgbtn_home;
    private ImageButton imgbtn_search, imgbtn_profile, imgbtn_menu, imgbtn_cart;

    /**
     * Static so the static set_badge can reach it without an instance; it stays null until
     * define_view has run.
     */
    public static TextView cart_badge;
    private ImageView cart;

    private SharedPreferences preferences;

    /**
     * Runs before onCreate. It reads the saved "LANG" preference, falling back to the current
     * dataHelper.language, and wraps the base context so resources resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        Context context = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);

        super.attachBaseContext(context);
    }

    /**
     * Applies lang to the resources and, on API 17 and up, to the layout direction.
     * dataHelper.language is reloaded from the "LANG" preference (default "en") rather than taken
     * from lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Must run after setContentView, since every lookup here needs the inflated layout. The
     * progress dialog cannot be cancelled by the user and is shown only by the scroll listener.
     */
    private void define_view(){
        appbar = findViewById(R.id.appbar);
        product_list = findViewById(R.id.products_recycler);
        cart = (ImageView)findViewById(R.id.img_cart);
        cart_badge = (TextView)findViewById(R.id.cart_badge);
        txt_title = (TextView)findViewById(R.id.txt_titlep);
        home = findViewById(R.id.img_home);
        imgbtn_home = (ImageView)findViewById(R.id.imageButtonhome);
        imgbtn_search = (ImageButton)findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton)findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton)findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton)findViewById(R.id.imageButtonmenu);
        filter = (TextView)findViewById(R.id.txt_search);
        fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        filter_array = new ArrayList<>();

        pDialog = new ProgressDialog(News_List.this);
        pDialog.setMessage(String.format(getResources().getString(R.string.loading)));
        pDialog.setCancelable(false);

        if (!dataHelper.selected_category.equals("")){
            txt_title.setText(dataHelper.selected_category);
        }

    }
    /**
     * Any count of zero or less hides the badge with INVISIBLE, so it keeps its space in the
     * layout. Example: cart 3 shows "3", and cart 0 hides it.
     */
    public static void set_badge(){
        if (dataHelper.cart > 0){
            cart_badge.setVisibility(View.VISIBLE);
            cart_badge.setText(String.valueOf(dataHelper.cart));
        }else{
            cart_badge.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marker kept while this screen is in the foreground and cleared again in onPause.
        dataHelper.update_cart = "product_list";
        set_badge();
        // Clearing the shared list and resetting the offset make the reload start fresh. Without
        // this, page 0 would be appended after the items already shown.
        dataHelper.news_Array.clear();
        store_news_item_adapter.notifyDataSetChanged();
        page = 0;
        call_page = false;
        // A new request is sent on every resume, including the first one after onCreate, from the
        // first page.
        set_Request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.update_cart = "";
    }

    /**
     * Request body written by set_Request on the UI thread and read by doInBackground on the
     * worker thread.
     */
    private String OutputCode;
    /**
     * The task started most recently, kept so that a newer request can cancel it.
     */
    private News_List.newsAPI newsAPI;

    /**
     * Builds the body once into OutputCode, which the background task reads. Example: type "news",
     * vendor 5, page 0 gives {"news_type":"news","vendor_id":5,"offset":0}; chosen filters are
     * added as "search_child_id".
     */
    void set_Request() {
        json = new JSONObject();
        try {
            json.put("news_type",Store.type);
            json.put("vendor_id",dataHelper.selected_vendor_id);
            json.put("offset",page);
            // With no filter chosen, the key is left out entirely rather than sent as an empty
            // array.
            if (filter_array.size() > 0) {
                json.put("search_child_id", new JSONArray(filter_array));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = String.valueOf(json);
        // A request still in flight was made for the list that was just cleared, so its page is
        // dropped instead of appended.
        if (newsAPI != null) {
            // cancel(false) does not interrupt the network call; AsyncTask then runs onCancelled
            // instead of onPostExecute, so the old task appends nothing.
            newsAPI.cancel(false);
        }
        newsAPI = new News_List.newsAPI();
        // execute() uses AsyncTask's serial executor, so the new task waits for a cancelled one to
        // finish and the two never write the shared response field at the same time.
        newsAPI.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // Must come before setContentView so the inflated layout uses the chosen language.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_news_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Screen size in pixels is stored in shared dataHelper fields.
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;

        define_view();
        // Any type other than "news" gets the offers title. This overwrites a category title that
        // define_view may have set, and the same Store.type is sent as news_type.
        if (Store.type.equals("news")){
            txt_title.setText(R.string.news_item);
        }else
            txt_title.setText(R.string.offers_item);

        // The adapter must exist before onResume, which notifies it.
        store_news_item_adapter = new Store_News_Item_Adapter(News_List.this);

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        product_list.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready instead of rebinding them while scrolling.
        product_list.setItemViewCacheSize(20);
        product_list.setDrawingCacheEnabled(true);
        product_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        product_list.setLayoutManager(llm);
        product_list.setAdapter(store_news_item_adapter);

        home.setVisibility(View.GONE);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only opens when search keys exist; otherwise a toast says there is no
                // filter.
                if (dataHelper.searchkey_array.size()>0){

                    final Dialog dialog = new Dialog(News_List.this);
                    dialog.setContentView(R.layout.dialog_filter);
                    ListView listView = dialog.findViewById(R.id.listview);
                    final Button btn = dialog.findViewById(R.id.btn);
                    ImageView close = dialog.findViewById(R.id.close);
                    btn.setText(R.string.save);

                    // Each row shows one search key with a spinner of its child names; see
                    // keys_adapter.
                    listView.setAdapter(new News_List.keys_adapter(News_List.this, android.R.layout.simple_list_item_1, dataHelper.searchkey_array));

                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rebuilds the filter from scratch. Keys with an empty selected_id or
                            // the "-1" placeholder are skipped, and the kept ids are trimmed.
                            filter_array = new ArrayList<>();
                            for (int i=0;i<dataHelper.searchkey_array.size();i++){
                                if (!dataHelper.searchkey_array.get(i).selected_id.equals("") && !dataHelper.searchkey_array.get(i).selected_id.equals("-1")){
                                    filter_array.add(dataHelper.searchkey_array.get(i).selected_id.trim());
                                }
                            }
                            page = 0;
                            call_page = false;
                            dataHelper.news_Array.clear();
                            store_news_item_adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            set_Request();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Spinner choices are written into searchkey_array as soon as they are made,
                    // so closing without saving keeps them for the next save but does not apply
                    // them now.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The window background is made transparent after show so only the dialog
                    // layout's own background is visible.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }else{
                    Toast.makeText(News_List.this, R.string.no_filter, Toast.LENGTH_SHORT).show();
                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before starting Home.
                dataHelper.home = true;
                startActivity(new Intent(News_List.this, Home.class));
            }
        });

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(News_List.this, Cart.class));
            }
        });



        // Load the next page once the list is scrolled to the bottom
        product_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once no content remains below. Example: page 0
                // arrives and sets call_page; reaching the bottom clears it, sets the offset to 10
                // and requests again. If that page comes back empty, the flag stays false and no
                // further page is requested.
                if(!recyclerView.canScrollVertically(1) && call_page){
                    call_page = false;
                    page = page + 10;
                    // The loading dialog appears only for later pages; the first load from
                    // onResume shows none.
                    pDialog.show();
                    set_Request();
                }

            }
        });

        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Logged-in users go to Home with the profile flag set; others are sent to Login.
                if (dataHelper.islogin){
                    dataHelper.profile = true;
                    startActivity(new Intent(News_List.this, Home.class));
                }else {
                    startActivity(new Intent(News_List.this, Login.class));
                }
            }
        });

        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataHelper.home = true;
                startActivity(new Intent(News_List.this, Home.class));
            }
        });

        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(News_List.this, Games_Category.class));
            }
        });

        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(News_List.this, Search.class));
            }
        });

        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(News_List.this, Cart.class));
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
     * Raw AsyncTask that passes no params or result. It reads OutputCode and writes the outer
     * response field, which onPostExecute then reads.
     */
    class newsAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // a failed request must not leave the previous page's response behind
            response = null;

            URL url = null;
            try {
                url = new URL(dataHelper.base_url+"getNewsOffer");
                URLConnection connection = null;
                connection = url.openConnection();

                connection.setDoOutput(true);
                // Sends the body as UTF-8 JSON, with the current language in the X-Localization
                // header.
                connection.setRequestProperty("content-type","application/json; charset=utf-8");
                connection.setRequestProperty("X-Localization",dataHelper.language);
                OutputStreamWriter out2 = new OutputStreamWriter(
                        connection.getOutputStream(),"UTF-8");
                out2.write(OutputCode);
                out2.flush();
                // Opening the input stream sends the request and blocks until the server replies.
                InputStreamReader isr2 = new InputStreamReader(connection.getInputStream());
                BufferedReader br2 = new BufferedReader(isr2);
                StringBuilder sb2 = new StringBuilder();
                String line2 = null;
                // readLine drops line breaks, so the lines are joined without separators, which
                // does not matter for JSON.
                while ((line2 = br2.readLine()) != null) {
                    sb2.append(line2);
                }
                br2.close();
                isr2.close();
                response = sb2.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }  catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null response means the request failed, not that the page was empty.
            if (response != null){

                JSONObject jsonObject = null;
                try {
                    if (response != null) {
                        jsonObject = new JSONObject(response.trim());

                        // "data" must be an array. When it is something else, such as a message
                        // string, getJSONArray throws, and the catch shows that string through
                        // alert.
                        JSONArray post_data = new JSONArray(String.valueOf(jsonObject.getJSONArray("data")));
                        // An empty page leaves call_page false, which ends paging.
                        if (post_data.length() > 0) {
                            for (int i = 0; i < post_data.length(); i++) {
                                dataHelper.news_model news_item = new dataHelper.news_model();
                                JSONObject object = new JSONObject(String.valueOf(post_data.getJSONObject(i)));
                                // Each item needs id, title, image and details. A missing key
                                // throws after earlier items were already added; the adapter is
                                // then not notified and call_page stays false.
                                news_item.id = object.getInt("id");
                                news_item.title = object.getString("title");
                                news_item.image = object.getString("image");
                                news_item.comment = object.getString("details");

                                dataHelper.news_Array.add(news_item);
                            }
                            store_news_item_adapter.notifyDataSetChanged();
                            call_page = true;
                        }
                    }
                } catch (JSONException e) {
                    if (jsonObject != null) {
                        try {
                            alert.show(News_List.this, jsonObject.getString("data"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
            }else {
                connection_error();
            }
            // Runs for every outcome except cancellation, including when the task had no dialog
            // shown.
            pDialog.dismiss();
        }
    }

    /**
     * Dismisses the loading dialog first so that the error alert is not left behind it.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }

    /**
     * getView reads dataHelper.searchkey_array by position directly, not the list passed to super.
     * Only that list's size decides how many rows exist.
     */
    class keys_adapter extends ArrayAdapter {
        public keys_adapter(@NonNull Context context, int resource, @NonNull ArrayList<dataHelper.searchkey_model> data) {
            super(context, resource,data);
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, ignoring the recycled view, so each rebuilt row
            // gets a fresh spinner and listener.
            view = layoutInflater.inflate(R.layout.row_check, null);
            Spinner check = view.findViewById(R.id.checkbox);
            TextView title = view.findViewById(R.id.txt_title);

            title.setText(dataHelper.searchkey_array.get(position).search_name);
            // Spinner entries are child names, and their positions line up with search_child_id,
            // which onItemSelected relies on.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(News_List.this, android.R.layout.simple_spinner_dropdown_item, dataHelper.searchkey_array.get(position).search_child_name);
            check.setAdapter(adapter);
            // indexOf gives -1 when selected_id is not among the child ids, and Math.max turns
            // that into 0. Example: ids ["3","7"] with "7" selects 1, while "" gives -1, so
            // position 0 is selected.
            check.setSelection(Math.max(dataHelper.searchkey_array.get(position).search_child_id.indexOf(dataHelper.searchkey_array.get(position).selected_id), 0));
            check.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Spinner also reports its initial selection, the key's current choice or
                    // else the first child id, so a rebuilt row keeps what was chosen.
                    dataHelper.searchkey_array.get(position).selected_id = dataHelper.searchkey_array.get(position).search_child_id.get(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return view;
        }

    }
}
