/*
 * Shows a two-column grid of products loaded page by page from a JSON web API, for a category or a
 * vendor depending on dataHelper.selected_product_url. set_Request writes the request body into
 * OutputCode and starts productsAPI, which appends each parsed page to the shared
 * dataHelper.product_array that Product_List_Adapter displays. After each products reply,
 * searchKeyAPI loads the filter keys into dataHelper.searchkey_array and shows the filter icon
 * when there are any. The page offset, the call_page flag, the search text and the chosen filters
 * are kept in fields and reset together whenever the list is rebuilt: on resume, on search and on
 * saving filters. Scrolling to the bottom asks for the next page only after the previous page has
 * been parsed.
 */
package net.taltavo.phoenix.Activities;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Product_List_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Product_List extends AppCompatActivity {
    private RecyclerView product_list;
    private Product_List_Adapter product_list_adapter;
    private DisplayMetrics disp;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Static so the static set_badge can reach it; it holds whichever instance last ran
     * define_view, and set_badge throws a NullPointerException if no instance has run it yet.
     */
    public static TextView cart_badge;
    private ImageView cart,home,imgbtn_home;
    private TextView txt_title;
    /**
     * Sent to the server as "offset"; it starts at 0 and grows by 10 for each page loaded, so the
     * third page asks for offset 20.
     */
    private int page = 0;
    /**
     * Gate for paging: set true only after a non-empty page has been parsed, and cleared before
     * each next-page request so repeated scroll events at the bottom send no duplicates.
     */
    private boolean call_page = false;
    private String group_name = "";
    private int pos = -1;
    private AppBarLayout appbar;
    private ProgressDialog pDialog;
    private ImageButton imgbtn_search, imgbtn_profile, imgbtn_cart, imgbtn_menu;
    private ImageView img_filter;
    private SQLiteDatabase db;
    private int position;

    /**
     * OutputCode is the JSON body written by set_Request and read by productsAPI on its worker
     * thread; response is that task's raw reply, null after a failed request.
     */
    private String OutputCode, response;
    private productsAPI products_task;
    private JSONObject json;
    private int last_page;

    /**
     * Child ids chosen in the filter dialog; they are sent as search_child_id only when the list
     * is non-empty.
     */
    private ArrayList<String> filter_array;
    /**
     * Readable label of the chosen filters, shown in the filter text view.
     */
    private String filter_name_array = "";
    private String search = "";
    private TextView filter;
    private EditText edt_search;
    private ImageView img_search;
    /**
     * Reply and body of the search-key request; OutputCode2 is filled in productsAPI.onPostExecute
     * just before searchKeyAPI starts.
     */
    private String response2;
    private String OutputCode2;
    private JSONObject json2;

    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // A saved "LANG" value wins over the current dataHelper.language, which is only the
        // fallback when nothing is stored; this runs before onCreate, so the wrapped context
        // carries the language from the start.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language= preferences.getString("LANG",dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(wrapper);
    }



    /**
     * Applies the given language to this activity's resources and makes it the JVM default locale;
     * dataHelper.language is reloaded from preferences with "en" as fallback, independent of lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Product_List.this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The configuration is applied twice: first with the new locale, then re-read and given
        // that locale's layout direction, which exists only from API 17, so right-to-left
        // languages mirror the layout.
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf,getResources().getDisplayMetrics());
    }

    private void define_view() {
        appbar = findViewById(R.id.appbar);
        product_list = findViewById(R.id.products_recycler);
        cart = findViewById(R.id.img_cart);
        cart_badge = findViewById(R.id.cart_badge);
        txt_title = findViewById(R.id.txt_titlep);
        home = findViewById(R.id.img_home);
        imgbtn_home = findViewById(R.id.imageButtonhome);
        imgbtn_search = findViewById(R.id.imageButtonsearch);
        imgbtn_profile = findViewById(R.id.imageButtonprofile);
        imgbtn_cart = findViewById(R.id.imageButtoncart);
        imgbtn_menu = findViewById(R.id.imageButtonmenu);
        filter = findViewById(R.id.txt_search);
        img_filter = findViewById(R.id.img_filter);
        // The filter icon stays hidden until searchKeyAPI reports at least one search key.
        img_filter.setVisibility(View.GONE);
        img_search = findViewById(R.id.img_search);
        edt_search = findViewById(R.id.edt_search);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        filter_array = new ArrayList<>();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(String.format(getResources().getString(R.string.loading)));
        // Not cancelable, so it stays up until a task's onPostExecute or connection_error
        // dismisses it.
        pDialog.setCancelable(false);
        // onCreate sets the title again from product_page_title right after this method returns,
        // so this text is replaced there.
        if (!dataHelper.selected_category.equals("")) {
            txt_title.setText(dataHelper.selected_category);
        }
    }

    /**
     * A positive cart count shows the number, so a count of 3 shows "3"; zero or below hides the
     * badge with INVISIBLE, which keeps its space in the layout.
     */
    public static void set_badge() {
        if (dataHelper.cart > 0) {
            cart_badge.setVisibility(View.VISIBLE);
            cart_badge.setText(String.valueOf(dataHelper.cart));
        } else {
            cart_badge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filter keys are cleared, so the filter dialog is unavailable until searchKeyAPI refills
        // them after the first page arrives.
        dataHelper.searchkey_array.clear();
        // Marks this screen as the one whose cart badge is current; onPause clears the marker.
        dataHelper.update_cart = "product_list";
        set_badge();
        // The list is emptied and requested again from the first page on every resume.
        dataHelper.product_array.clear();
        product_list_adapter.notifyDataSetChanged();
        page = 0;
        call_page = false;
        set_Request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the marker set in onResume while this screen is not in front.
        dataHelper.update_cart = "";
    }

    /**
     * Builds the request body from the current page, search text and filters, then starts
     * productsAPI. The url name picks the shape: "getProducts" sends catid, and
     * "getVendorsProducts" sends vendor_id and cat_id; any other value leaves the body as "{}".
     */
    void set_Request() {
        json = new JSONObject();
        try {
            if (dataHelper.selected_product_url.equals("getProducts")) {
                Log.d("DEBUGAPI", "dataHelper.selected_product_url.equals(\"getProducts\")  >>> "+ dataHelper.selected_product_url.equals("getProducts"));
                json.put("catid", dataHelper.cat_id);
                // For example, page 10 with an empty search and no filters gives a body with
                // offset 10, an empty search_key and no search_child_id key.
                json.put("offset", page);
                json.put("search_key", search);
                if (filter_array.size() > 0) {
                    JSONArray ja_filter = new JSONArray(filter_array);
                    json.put("search_child_id", ja_filter);
                }
            } else if (dataHelper.selected_product_url.equals("getVendorsProducts")) {
                Log.d("DEBUGAPI", "dataHelper.selected_product_url.equals(\"getVendorsProducts\") "+ dataHelper.selected_product_url.equals("getVendorsProducts"));
                json.put("vendor_id", dataHelper.selected_vendor_id);
                json.put("cat_id", dataHelper.cat_id);
                json.put("offset", page);
                json.put("search_key", search);
                if (filter_array.size() > 0) {
                    JSONArray ja_filter = new JSONArray(filter_array);
                    json.put("search_child_id", ja_filter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored in a field because doInBackground reads it on the worker thread.
        OutputCode = String.valueOf(json);
        Log.d("DEBUGAPI", " productsAPI json >>> " + json.toString());
        // A request still in flight was made for the list that was just cleared, so its page is
        // dropped instead of appended.
        if (products_task != null) {
            products_task.cancel(false);
        }
        // execute() runs on AsyncTask's serial executor, so this task starts only after any
        // cancelled one has left doInBackground.
        products_task = new productsAPI();
        products_task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> "+this.getClass().getSimpleName());
        // The locale is set before setContentView, so the layout is inflated with the chosen
        // language's strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_productlist);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Screen size in pixels is stored in the shared dataHelper fields.
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;
        define_view();
        txt_title.setText(dataHelper.product_page_title);
        product_list_adapter = new Product_List_Adapter(Product_List.this);
        // Two products per row.
        GridLayoutManager llm = new GridLayoutManager(Product_List.this, 2);
        product_list.setHasFixedSize(true);
        product_list.setItemViewCacheSize(20);
        product_list.setDrawingCacheEnabled(true);
        product_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        product_list.setLayoutManager(llm);
        product_list.setAdapter(product_list_adapter);
        home.setVisibility(View.GONE);
        img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only after searchKeyAPI has loaded keys; otherwise a toast says
                // there are no filters.
                if (dataHelper.searchkey_array.size() > 0) {

                    final Dialog alertDialog = new Dialog(Product_List.this);
                    alertDialog.setContentView(R.layout.dialog_filter);
                    ListView list_filter = (ListView) alertDialog.findViewById(R.id.listview);
                    Button btn_yes = (Button) alertDialog.findViewById(R.id.btn);
                    ImageView close = (ImageView) alertDialog.findViewById(R.id.close);
                    btn_yes.setText(R.string.save);

                    list_filter.setAdapter(new keys_adapter(Product_List.this, android.R.layout.simple_list_item_1, dataHelper.searchkey_array));
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Save rebuilds both filter fields from scratch. A key counts only if
                            // its spinner holds a real child, not "" and not the "-1" placeholder.
                            // For example, key "Size" set to child id "7" named "XL" adds "7" and
                            // the label "Size XL , ".
                            filter_array = new ArrayList<>();
                            filter_name_array = "";
                            for (int i = 0; i < dataHelper.searchkey_array.size(); i++) {
                                if (!dataHelper.searchkey_array.get(i).selected_id.equals("") && !dataHelper.searchkey_array.get(i).selected_id.equals("-1")) {
                                    filter_array.add(dataHelper.searchkey_array.get(i).selected_id.trim());
                                    filter_name_array = filter_name_array + dataHelper.searchkey_array.get(i).search_name.trim() + " " + dataHelper.searchkey_array.get(i).selected_name.trim() + " , ";
                                }
                            }
                            // Same reset as a new search: back to offset 0, list emptied, and
                            // paging closed until the first page arrives. The search box text is
                            // read too, so filters and search combine in one request.
                            page = 0;
                            call_page = false;
                            dataHelper.product_array.clear();
                            product_list_adapter.notifyDataSetChanged();
                            response = "";
                            search = edt_search.getText().toString();
                            alertDialog.dismiss();
                            if (filter_array.size() > 0) {
                                filter.setVisibility(View.VISIBLE);
                                filter.setText(filter_name_array);
                            } else {
                                filter.setVisibility(View.GONE);
                            }
                            set_Request();
                        }
                    });
                    // Closing doesn't undo spinner changes, because keys_adapter writes each
                    // choice into searchkey_array at once; the choices reach the request only when
                    // Save is pressed.
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } else {
                    Toast.makeText(Product_List.this, R.string.no_filter, Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike paging, a new search shows no progress dialog, and filter_array keeps the
                // filters last saved.
                search = edt_search.getText().toString();
                page = 0;
                call_page = false;
                dataHelper.product_array.clear();
                product_list_adapter.notifyDataSetChanged();
                response = "";
                set_Request();
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.home = true;
                startActivity(new Intent(Product_List.this, Home.class));
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Product_List.this, Cart.class));
            }
        });
        product_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(1)) {
                    // call_page is cleared before the request, so further scroll-idle events at
                    // the bottom do nothing until productsAPI parses a non-empty page. An empty
                    // page leaves paging off until the next reset.
                    if (call_page) {
                        call_page = false;
                        // Offsets step 0, 10, 20, and so on.
                        page += 10;
                        pDialog.show();
                        set_Request();
                    }
                }
            }
        });
        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go to Home with the profile flag set; everyone else goes to
                // Login.
                if (dataHelper.islogin) {
                    dataHelper.profile = true;
                    startActivity(new Intent(Product_List.this, Home.class));
                } else {
                    startActivity(new Intent(Product_List.this, Login.class));
                }
            }
        });
        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.home = true;
                startActivity(new Intent(Product_List.this, Home.class));
            }
        });
        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Product_List.this, Games_Category.class));
            }
        });
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Product_List.this, Search.class));
            }
        });
        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Product_List.this, Cart.class));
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
     * Called when productsAPI got no reply; it dismisses the progress dialog and shows the
     * connection error.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }

    /**
     * One row per search key, each with a spinner of that key's child names; the spinner's choice
     * is written back into the key's selected_id and selected_name.
     */
    class keys_adapter extends ArrayAdapter {
        public keys_adapter(Context context, int textViewResourceId, ArrayList<dataHelper.searchkey_model> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so each row gets
            // a fresh spinner that starts at the key's current choice, or else at index 0, the
            // placeholder.
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.row_check, null);
            final Spinner checkBox;
            TextView txt_title;
            checkBox = v.findViewById(R.id.checkbox);
            txt_title = v.findViewById(R.id.txt_title);
            txt_title.setText(dataHelper.searchkey_array.get(position).search_name);
            checkBox.setAdapter(new ArrayAdapter(Product_List.this, android.R.layout.simple_spinner_dropdown_item, dataHelper.searchkey_array.get(position).search_child_name));
            // indexOf gives -1 when selected_id is not among the ids, and max turns that into 0,
            // the placeholder. For example, ids ["-1","7","9"] with selected "9" selects 2, and an
            // unknown id selects 0.
            checkBox.setSelection(Math.max(dataHelper.searchkey_array.get(position).search_child_id.indexOf(dataHelper.searchkey_array.get(position).selected_id), 0));
            checkBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Choosing index 0 stores "-1", which the Save handler skips, so picking the
                    // placeholder drops that key's filter.
                    dataHelper.searchkey_array.get(position).selected_id = dataHelper.searchkey_array.get(position).search_child_id.get(pos).trim();
                    dataHelper.searchkey_array.get(position).selected_name = dataHelper.searchkey_array.get(position).search_child_name.get(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return v;
        }

    }
    /**
     * Posts OutputCode2 to the search-key endpoint and turns the reply into
     * dataHelper.searchkey_array; the ImageView passed in is the filter icon it shows or hides.
     */
    class searchKeyAPI extends AsyncTask {
        private ImageView img_filter;
        public searchKeyAPI(ImageView v){
            img_filter=v;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + "getSerachKeyOptions");
                URLConnection connection = url.openConnection();
                connection.setDoOutput(true);
                // Same headers as productsAPI: a JSON body, and the app language in
                // X-Localization.
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                connection.setRequestProperty("X-Localization",dataHelper.language);

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                wr.write(OutputCode2);
                wr.flush();
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader br;

                br = new BufferedReader(in);
                StringBuilder response_builder = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response_builder.append(line);
                }
                br.close();
                in.close();
                // response2 is assigned only on success; after an exception the field keeps what
                // it held before.
                response2 = response_builder.toString();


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
            if (response2 != null) {
                // Any reply shows the filter icon first; an empty data array hides it again below.
                img_filter.setVisibility(View.VISIBLE);

                try {
                    if (response2 != null) {
                        Log.d("DEBUGAPI", "response2  >>> " + response2);
                        JSONObject json = new JSONObject(response2.trim());
                        // Here "data" must be an array, unlike productsAPI, where "data" is an
                        // object holding productLists.
                        JSONArray ja_data = new JSONArray(String.valueOf(json.getJSONArray("data")));
                        JSONObject json_data;
                        // Old keys are replaced, together with any choices made in them.
                        dataHelper.searchkey_array.clear();
                        if (ja_data.length() > 0) {
                            for (int i = 0; i < ja_data.length(); i++) {
                                dataHelper.searchkey_model md = new dataHelper.searchkey_model();

                                json_data = new JSONObject(String.valueOf(ja_data.getJSONObject(i)));
                                md.search_id = json_data.getString("search_id");
                                md.search_name = json_data.getString("search_name");
                                md.product_id = json_data.getString("product_id");
                                md.category_id = json_data.getString("category_id");
                                JSONArray ja_child;
                                ja_child = new JSONArray();
                                ja_child = json_data.getJSONArray("search_childs");
                                // Index 0 of each key's lists is the placeholder, id "-1" with the
                                // localized select text, so real children start at index 1 and
                                // line up with the spinner positions.
                                md.search_child_id.add("-1");
                                md.search_child_name.add(getResources().getString(R.string.select));

                                for (int k = 0; k < ja_child.length(); k++) {
                                    JSONObject json_child;
                                    json_child = new JSONObject(String.valueOf(ja_child.getJSONObject(k)));
                                    md.search_child_id.add(json_child.getString("search_child_id"));
                                    md.search_child_name.add(json_child.getString("search_child_name"));
                                }
                                dataHelper.searchkey_array.add(md);
                                Log.d("DEBUGAPI", "dataHelper.searchkey_array.size()  >>> " + dataHelper.searchkey_array.size());
                                Log.d("DEBUGAPI", "ja_child.length()  >>> " + ja_child.length());
                            }
                        } else {
                            img_filter.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("DEBUGAPI", "NO SEARCH KEYS  >>> ");
                img_filter.setVisibility(View.GONE);
            }
            pDialog.dismiss();
        }
    }

    /**
     * Posts OutputCode to base_url plus selected_product_url and appends the parsed page to
     * dataHelper.product_array.
     */
    class productsAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // a failed request must not leave the previous page's response behind
            response = null;
            try {

                URL url = new URL(dataHelper.base_url + dataHelper.selected_product_url);
                Log.d("DEBUGAPI", "productsAPI  >>> " +dataHelper.base_url + dataHelper.selected_product_url );
                URLConnection connection = url.openConnection();
                // setDoOutput lets the connection send a body; writing to getOutputStream turns
                // the request into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                connection.setRequestProperty("X-Localization",dataHelper.language);

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                wr.write(OutputCode);
                wr.flush();
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader br;

                br = new BufferedReader(in);
                StringBuilder response_builder = new StringBuilder();
                String line;
                // Lines are joined without separators, which does not affect JSON parsing.
                while ((line = br.readLine()) != null) {
                    response_builder.append(line);
                }
                br.close();
                in.close();
                response = response_builder.toString();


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

            // Null means the request failed, which connection_error handles; a reply that fails to
            // parse shows the empty-list alert instead.
            if (response != null) {
                try {
                    if (response != null) {
                        JSONObject json = new JSONObject(response.trim());
                        JSONObject json_data = json.getJSONObject("data");

                        JSONArray ja_data = new JSONArray(String.valueOf(json_data.getJSONArray("productLists")));
                        JSONObject jo_data;
                        // A page with no products leaves call_page false, which ends paging for
                        // this list.
                        if (ja_data.length() > 0) {
                            for (int i = 0; i < ja_data.length(); i++) {
                                dataHelper.product_model md = new dataHelper.product_model();
                                jo_data = new JSONObject(String.valueOf(ja_data.getJSONObject(i)));
                                // A missing or mistyped field throws JSONException and leaves the
                                // loop; products already added from this page stay in
                                // product_array, but the adapter is not notified and call_page
                                // stays false.
                                md.id = jo_data.getInt("id");
                                md.title = jo_data.getString("title");
                                md.vendor_name = jo_data.getString("vendorName");
                                md.vendor_id = jo_data.getInt("vendor_id");
                                md.sku_no = jo_data.getString("sku_no");
                                md.item_code = jo_data.getString("item_code");
                                // Prices arrive as doubles and are narrowed to float.
                                md.retail_price = (float) jo_data.getDouble("retail_price");
                                md.old_price = (float) jo_data.getDouble("old_price");

                                md.image = jo_data.getString("image");
                                md.caption_title = jo_data.getString("caption_title");
                                md.caption_color = jo_data.getString("caption_color");
                                dataHelper.product_array.add(md);
                            }
                            product_list_adapter.notifyDataSetChanged();
                            call_page = true;
                        }
                    }
                } catch (JSONException e) {
                    // Covers a missing data or productLists key as well; the progress dialog is
                    // still dismissed below.
                    alert.show(Product_List.this, R.string.list_is_empty);
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            pDialog.dismiss();
            // The search-key request sends only the category id, so it does not depend on page,
            // search text or filters.
            json2 = new JSONObject();
            try {
                json2.put("cat_id", dataHelper.cat_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputCode2 = String.valueOf(json2);
            // The search key options are fetched again after every products response, including
            // failed ones, but not after a request cancelled by a newer one. That call dismisses
            // pDialog a second time.
            new searchKeyAPI(((ImageView) findViewById(R.id.img_filter))).execute();
        }
    }

}
