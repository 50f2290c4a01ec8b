/*
 * Searches the product list. Each edit of the search box asks a quick-search endpoint for titles
 * that fill the box's drop-down. Confirming a search empties the shared result list, resets the
 * page offset to 0 and posts a full search; its products are appended to
 * dataHelper.discover_game_Array for the two-column grid. Reaching the bottom of that grid
 * requests the next block of 10 results. A navigation drawer and a bottom bar open other screens,
 * switch between English and Arabic, and sign out. Every request runs on OkHttp's background
 * threads and posts its result to the main looper before touching views or the shared dataHelper
 * lists.
 */
package net.taltavo.phoenix.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Discover_Adapter;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.Search_History_Adapter;
import net.taltavo.phoenix.Adapters.menu_click;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.getdata;
import net.taltavo.phoenix.Fragments.edit_Profile;
import net.taltavo.phoenix.Fragments.home_Frag;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity implements View.OnClickListener {

    private ArrayAdapter myAdapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView imgbtn_home;
    private ImageButton imgbtn_search;
    private ImageButton imgbtn_menu;
    private Animation shake;
    /**
     * Replaced by a new ArrayAdapter over dataHelper.quick_search_array each time a quick-search
     * response brings at least one title.
     */
    ArrayAdapter<String> adapter;
    private DrawerLayout nav;
    private LinearLayout home;
    private LinearLayout search;
    private LinearLayout shopping_cart;
    private LinearLayout my_orders;
    private LinearLayout my_favorites;
    private LinearLayout my_account;
    private LinearLayout my_trans;
    private LinearLayout editprofile;
    private LinearLayout addressbook;
    private LinearLayout about;
    private LinearLayout contact;
    private LinearLayout language;
    private LinearLayout notifications;
    private LinearLayout signout;
    private LinearLayout faq;
    private Search_History_Adapter search_history_adapter;
    private RecyclerView history_list;
    private TextView txt_refresh;
    private TextView txt_clear;
    private ImageView img_search;
    private Discover_Adapter discover_adapter;
    private RecyclerView discover_list;
    AutoCompleteTextView edt_search;
    private LinearLayout category;
    /**
     * read and write both point at the private "Phoenix" preferences file. Values put on write are
     * saved only when commit is called, which the language and sign-out handlers do.
     */
    private SharedPreferences read;
    private SharedPreferences.Editor write;
    private ProgressDialog pDialog;
    private int offset = 0;
    /**
     * Sent as "offset" by searchAPI. Every new search sets it to 0 and each bottom reach adds 10,
     * so successive requests ask for offsets 0, 10, 20 and so on.
     */
    private int page = 0;
    private String OutputCode;
    private JSONObject json;
    /**
     * Gate for the next page. It becomes true only after a response adds at least one product, and
     * it is cleared before the next page is requested. A bottom reach while a page is loading, or
     * after an empty page, therefore sends nothing.
     */
    private boolean call_page = false;
    private String response;
    /**
     * Static so the static set_badge can reach it. It holds the badge view of whichever Search
     * instance most recently ran define_view.
     */
    public static TextView cart_badge;
    public static ImageView cart;
    private android.widget.Button btn_save;
    NestedScrollView NestedScrollView;
    private ImageView menu;
    private LinearLayout ll_loginSignup;
    private ImageButton imgbtn_profile;
    private ImageButton imgbtn_cart;
    /**
     * Default shared preferences, first assigned in attachBaseContext before onCreate runs. The
     * language toggle and sign-out write "LANG" here so the next attachBaseContext reads it.
     */
    private SharedPreferences preferences;

    /**
     * Runs before onCreate and before any resource is loaded. A stored "LANG" value overrides
     * dataHelper.language, which is only the fallback when nothing is stored. The base context is
     * then replaced by the one change_Language returns for that language, so this activity's
     * resources and font follow it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * Applies lang as the default Locale and as the resource configuration. On API 17 and later it
     * also sets the layout direction, so a right-to-left language mirrors the layout.
     * dataHelper.language is re-read from preferences with "en" as the default, separately from
     * the lang argument. onCreate passes the value attachBaseContext just loaded, so the two
     * normally agree.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        android.content.res.Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Looks up every view this screen uses. It must run after setContentView, because findViewById
     * only finds views in the inflated layout. onCreate calls it before wiring the lists, and
     * set_badge depends on the cart_badge assigned here.
     */
    private void define_view() {
        NestedScrollView = (NestedScrollView) findViewById(R.id.nsv);
        nav = (DrawerLayout) findViewById(R.id.dl);
        cart = (ImageView) findViewById(R.id.img_cart);
        cart_badge = (TextView) findViewById(R.id.cart_badge);
        txt_refresh = (TextView) findViewById(R.id.txt_refresh);
        txt_clear = (TextView) findViewById(R.id.txt_clear);
        history_list = (RecyclerView) findViewById(R.id.search_history);
        discover_list = (RecyclerView) findViewById(R.id.discover);
        img_search = (ImageView) findViewById(R.id.img_search);
        imgbtn_home = (ImageView) findViewById(R.id.imageButtonhome);
        imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        nav = (DrawerLayout) findViewById(R.id.dl);
        home = (LinearLayout) findViewById(R.id.ly_home);
        search = (LinearLayout) findViewById(R.id.ly_search);
        shopping_cart = (LinearLayout) findViewById(R.id.ly_cart);
        my_orders = (LinearLayout) findViewById(R.id.ly_orders);
        my_trans = (LinearLayout) findViewById(R.id.ly_trans);
        my_favorites = (LinearLayout) findViewById(R.id.ly_favorites);
        shopping_cart = (LinearLayout) findViewById(R.id.ly_cart);
        my_account = (LinearLayout) findViewById(R.id.ly_myaccount);
        ll_loginSignup = (LinearLayout) findViewById(R.id.ll_loginSignup);
        editprofile = (LinearLayout) findViewById(R.id.ly_editprofile);
        addressbook = (LinearLayout) findViewById(R.id.ly_address);
        about = (LinearLayout) findViewById(R.id.ly_about);
        contact = (LinearLayout) findViewById(R.id.ly_contact);
        language = (LinearLayout) findViewById(R.id.ly_language);
        notifications = (LinearLayout) findViewById(R.id.ly_notifications);
        signout = (LinearLayout) findViewById(R.id.ly_signout);
        faq = (LinearLayout) findViewById(R.id.ly_faq);
        category = (LinearLayout) findViewById(R.id.ly_cat);
        imgbtn_home = (ImageView) findViewById(R.id.imageButtonhome);
        imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);
        // Every drawer row uses this activity's onClick, which tells the rows apart by view id.
        for (View row : new View[]{home, search, shopping_cart, my_orders, my_trans, my_favorites, my_account, ll_loginSignup,
                editprofile, addressbook, about, contact, language, notifications, signout, faq, category}) {
            row.setOnClickListener(this);
        }

        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHelper.islogin) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    edit_Profile profile = new edit_Profile();

                    fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                    fragmentTransaction.replace(R.id.relative_home, profile);
                    fragmentTransaction.commit();

                    dataHelper.mCurrentFrag = profile;

                } else {
                    startActivity(new Intent(Search.this, Login.class));
                }
            }
        });

        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentTransaction = fragmentManager.beginTransaction();
                home_Frag home = new home_Frag();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, home);
                fragmentTransaction.commit();

                dataHelper.mCurrentFrag = home;
            }
        });

        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Games_Category.class));
            }
        });

        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Search.class));
            }
        });

        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Cart.class));
            }
        });

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Cart.class));
            }
        });
        write = getSharedPreferences("Phoenix", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Phoenix", Context.MODE_PRIVATE);

        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        // The dialog is not cancelable, so it closes only through the dismiss calls in the network
        // callbacks or in connection_error.
        pDialog = new ProgressDialog(Search.this);
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        pDialog.setCancelable(false);
    }

    /**
     * update_cart holds "search" only while this screen is in the foreground, because onPause
     * resets it to an empty string. set_badge refreshes the cart count each time the screen
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        write = getSharedPreferences("Phoenix", Context.MODE_PRIVATE).edit();
        new getdata(this);
        dataHelper.update_cart = "search";
        set_badge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.update_cart = "";
    }

    /**
     * The locale is applied before setContentView so the layout inflates with the chosen language
     * and direction. define_view must run before the two grids are configured, because it assigns
     * history_list and discover_list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        setLocale(dataHelper.language);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        search_history_adapter = new Search_History_Adapter(this);
        // History entries are laid out in four columns; the result grid below uses two.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        history_list.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views bound, so scrolling back does not rebind them.
        history_list.setItemViewCacheSize(20);
        history_list.setDrawingCacheEnabled(true);
        history_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        history_list.setLayoutManager(layoutManager);
        history_list.setAdapter(search_history_adapter);

        discover_adapter = new Discover_Adapter(this);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 2);
        discover_list.setHasFixedSize(true);
        discover_list.setItemViewCacheSize(20);
        discover_list.setDrawingCacheEnabled(true);
        discover_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        discover_list.setLayoutManager(layoutManager2);
        discover_list.setAdapter(discover_adapter);

        edt_search = (AutoCompleteTextView) findViewById(R.id.edt_search);
        // Tapping a history entry copies its text into the box, which also fires the TextWatcher
        // below and so sends a quick search. It then empties the results and starts a full search
        // from offset 0.
        history_list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                edt_search.setText(dataHelper.search_history.get(position));
                dataHelper.discover_game_Array.clear();
                discover_adapter.notifyDataSetChanged();
                page = 0;
                set_Request();
            }
        }));
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Blank or whitespace-only text greys the search icon and makes it unclickable.
                // Any other text turns the icon orange and sends a quick search, so every edit,
                // including each keystroke, issues its own request.
                if (edt_search.getText().toString().trim().equals("")) {
                    img_search.setImageResource(R.drawable.search);
                    img_search.setClickable(false);
                } else {
                    img_search.setImageResource(R.drawable.search_orange);
                    img_search.setClickable(true);
                    try {
                        quick_Search();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // AutoCompleteTextView writes the chosen suggestion into the box before calling this
        // listener, so the full search uses the suggestion's text.
        edt_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                dataHelper.discover_game_Array.clear();
                discover_adapter.notifyDataSetChanged();
                page = 0;
                set_Request();
            }
        });

        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events act, so one press sends one search rather than two. Enter
                // and the search key both start a fresh search and return true to consume the key.
                // Every other key returns false, so normal typing goes on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            dataHelper.discover_game_Array.clear();
                            discover_adapter.notifyDataSetChanged();
                            page = 0;
                            set_Request();
                            return true;
                        case KeyEvent.KEYCODE_SEARCH:
                            dataHelper.discover_game_Array.clear();
                            discover_adapter.notifyDataSetChanged();
                            page = 0;
                            set_Request();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.discover_game_Array.clear();
                discover_adapter.notifyDataSetChanged();
                page = 0;
                set_Request();
            }
        });

        txt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reruns the current box text from offset 0 after emptying the results,
                // the same reset every new-search entry point does before set_Request.
                page = 0;
                dataHelper.discover_game_Array.clear();
                discover_adapter.notifyDataSetChanged();
                set_Request();
            }
        });

        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is called only when history has entries. The local list is emptied
                // later, once the server responds.
                if (dataHelper.search_history.size() > 0) {
                    try {
                        clear_Search_History();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        discover_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1)) {
                    // With page at 10, a bottom reach sends offset 20 exactly once. Further bottom
                    // reaches do nothing until that response brings products and sets call_page
                    // again.
                    if (call_page) {
                        call_page = false;
                        page = page + 10;
                        set_Request();
                    }
                }
            }
        });
        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHelper.islogin) {
                    dataHelper.profile = true;
                    startActivity(new Intent(Search.this, Home.class));
                } else {
                    startActivity(new Intent(Search.this, Login.class));
                }
            }
        });

        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.home = true;
                startActivity(new Intent(Search.this, Home.class));
            }
        });

        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Search.this, Games_Category.class));
            }
        });

        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Search.this, Cart.class));
            }
        });
    }


    /**
     * Shows the blocking dialog, then starts the search. The dialog is closed from the response
     * or failure handler on the main thread.
     */
    void set_Request() {
        pDialog.show();
        try {
            searchAPI();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, behaves exactly like the back button.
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
     * Posts the device token to clearSearchHistory with the user's bearer token. OkHttp calls
     * onResponse for any HTTP reply, including error statuses. In that case the local history list
     * and its grid are emptied on the main thread; a network failure leaves them as they were.
     */
    public void clear_Search_History() throws IOException {

        final MediaType mediaType = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "clearSearchHistory";
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("device_token", dataHelper.user_device_token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonParam.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String mMessage = String.valueOf(e.getMessage());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's background thread; only the list and view
                // updates are posted to the main looper.
                final String mMessage = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.search_history.clear();
                        search_history_adapter.notifyDataSetChanged();
                        pDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the current box text as "sq". The response's "data" must be an array of objects with a
     * "title"; those titles replace dataHelper.quick_search_array. A new adapter is installed and
     * the drop-down opened only when at least one title came back.
     */
    public void quick_Search() throws IOException {

        final MediaType mediaType = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "QuickSearchResults";
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("sq", edt_search.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonParam.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String mMessage = String.valueOf(e.getMessage());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessage != null) {
                            JSONObject result = null;
                            try {
                                result = new JSONObject(mMessage.trim());
                                if (mMessage != null) {
                                    // If "data" is missing or not an array, a JSONException is
                                    // thrown before the clear below, so the previous suggestions
                                    // stay in the list.
                                    JSONArray array = new JSONArray(String.valueOf(result.getJSONArray("data")));
                                    dataHelper.quick_search_array.clear();
                                    if (array.length() > 0) {
                                        // For example, data [{"title":"A"},{"title":"B"}] leaves
                                        // the list as ["A","B"] and opens a two-row drop-down.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject result2 = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                            dataHelper.quick_search_array.add(result2.getString("title"));
                                        }
                                        adapter = new ArrayAdapter<String>(Search.this, android.R.layout.simple_list_item_1, dataHelper.quick_search_array);
                                        edt_search.setAdapter(adapter);
                                        edt_search.showDropDown();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        pDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds the full search body from shared state: the box text, the price range as min and max
     * joined by "-", the page offset, and the ids of the selected filter categories. For example,
     * with min and max printing as 10 and 50, page 20 and selected ids 3 and 7, the body holds
     * "10-50", offset 20 and categories [3,7].
     */
    public void searchAPI() throws IOException {

        final MediaType mediaType = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "searchResults";
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("sq", edt_search.getText().toString());
            jsonParam.put("search_rangeprice", dataHelper.min + "-" + dataHelper.max);
            jsonParam.put("offset", page);
            JSONArray categories = new JSONArray();
            // Only categories whose select flag is set are sent; with none selected the array is
            // empty.
            for (dataHelper.filter_model category : dataHelper.filter_array) {
                if (category.select) categories.put(category.id);
            }
            jsonParam.put("categories", categories);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonParam.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String mMessage = String.valueOf(e.getMessage());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessage != null) {
                            JSONObject result = null;
                            try {
                                result = new JSONObject(mMessage.trim());
                                if (mMessage != null) {
                                    // Products are read from data.productLists and appended, never
                                    // replaced, which is why every new-search path clears
                                    // discover_game_Array first.
                                    JSONArray array = new JSONArray(String.valueOf(result.getJSONObject("data").getJSONArray("productLists")));
                                    // An empty page adds nothing and leaves call_page false, which
                                    // stops paging until a new search resets it.
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            dataHelper.product_model product = new dataHelper.product_model();
                                            JSONObject result2 = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                            product.id = result2.getInt("id");
                                            product.title = result2.getString("title");
                                            product.sku_no = result2.getString("sku_no");
                                            product.quantity = result2.getInt("quantity");
                                            product.item_code = result2.getString("item_code");
                                            // Each product needs every field listed here. The
                                            // prices arrive as strings and go through
                                            // Float.parseFloat, so a missing field or a
                                            // non-numeric price jumps to the catch below. Products
                                            // already added from that page stay in the list.
                                            product.retail_price = Float.parseFloat(result2.getString("retail_price"));
                                            product.old_price = Float.parseFloat(result2.getString("old_price"));
                                            product.image = result2.getString("image");
                                            product.caption_title = result2.getString("caption_title");
                                            product.caption_color = result2.getString("caption_color");
                                            dataHelper.discover_game_Array.add(product);
                                        }
                                        discover_adapter.notifyDataSetChanged();
                                        call_page = true;
                                    }
                                } else {
                                    pDialog.dismiss();
                                    alert.show(Search.this, result.getString("message"));
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // A response without data.productLists, or with a price that is
                                // not a number, ends up here; if the body parsed, its "data"
                                // field is shown to the user as the message.
                                pDialog.dismiss();
                                if (result != null) {
                                    try {
                                        alert.show(Search.this, result.getString("data"));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                e.printStackTrace();
                            }
                        } else {
                            connection_error();
                        }
                        // Dismissed at the end of this runnable whatever path ran, so the
                        // non-cancelable dialog shown by set_Request does not stay up after a
                        // response.
                        pDialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Called when the full search cannot reach the server. It closes the loading dialog and shows
     * the localized connection-error message.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }


    /**
     * Handles the drawer rows registered in define_view. The language and sign-out rows get their
     * own handling. Any other row closes the drawer, plays the shake animation on the tapped row
     * and passes the row's id to menu_click.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home) {
            if (nav.isDrawerOpen(Gravity.START)) {
                nav.closeDrawer(Gravity.START);
            } else {
                nav.openDrawer(Gravity.START);
            }
        } else if (view.getId() == R.id.ly_language) {
            // Toggles between two languages: "en" becomes "ar", and any other value becomes "en".
            // The choice is written both to the default preferences, which attachBaseContext
            // reads, and to the "Phoenix" file. recreate() then rebuilds the activity so
            // attachBaseContext applies the new language.
            if (dataHelper.language.equals("en")) {
                preferences.edit().putString("LANG", "ar").apply();
                write.putString("LANG", "ar");
                write.commit();

            } else {
                preferences.edit().putString("LANG", "en").apply();
                write.putString("LANG", "en");
                write.commit();

            }
            recreate();
        } else if (view.getId() == R.id.ly_signout) {
            // Sign-out confirmation. Touching outside it does not close it, so only the yes or no
            // button dismisses it.
            final Dialog alertDialog = new Dialog(Search.this);
            alertDialog.setContentView(R.layout.dialog_logout);
            TextView txt_message = (TextView) alertDialog.findViewById(R.id.textView1alert3);
            Button btn_yes = (Button) alertDialog.findViewById(R.id.button2alert);
            Button btn_no = (Button) alertDialog.findViewById(R.id.button1alert);
            txt_message.setText(R.string.logout);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The logout request is built here, before the fields below are cleared,
                        // so its Authorization header still carries the current user_token; moving
                        // this call after the clearing below would send an empty bearer token.
                        logoutRequest();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The current language is kept across sign-out, and "select_language" is set
                    // true. The stored login fields are blanked and islogin set false, both in the
                    // "Phoenix" file and in dataHelper's in-memory copy.
                    preferences.edit().putString("LANG", dataHelper.language).apply();
                    write.putString("LANG", dataHelper.language);
                    write.putBoolean("select_language", true);
                    write.putBoolean("islogin", false);
                    write.putString("user_name", "");
                    write.putString("user_phone", "");
                    write.putString("user_username", "");
                    write.putInt("user_is_active", 0);
                    write.putString("user_token", "");
                    write.putString("user_updated_at", "");
                    write.putString("user_created_at", "");
                    write.commit();
                    dataHelper.islogin = false;
                    dataHelper.user_name = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_username = "";
                    dataHelper.user_is_active = 0;
                    dataHelper.user_token = "";
                    dataHelper.user_updated_at = "";
                    dataHelper.user_created_at = "";
                    alertDialog.dismiss();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        } else {
            nav.closeDrawer(Gravity.START);
            view.startAnimation(shake);
            new menu_click(this, view.getId());
        }
    }

    /**
     * Posts an empty JSON object to logout, authorized with whatever dataHelper.user_token holds
     * when the request is built. When any HTTP response arrives, the activity is recreated on the
     * main thread so the screen shows the signed-out state.
     */
    public void logoutRequest() throws IOException {
        final MediaType mediaType = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "logout";
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonParam = new JSONObject();
        RequestBody body = RequestBody.create(mediaType, jsonParam.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String mMessage = String.valueOf(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                });
            }
        });
    }

    /**
     * Static so other code can refresh the count, but cart_badge must already have been assigned
     * by define_view. A positive dataHelper.cart shows the number, so 3 shows "3". Zero or less
     * hides the badge with INVISIBLE, which keeps its space in the layout so the cart icon does
     * not shift.
     */
    public static void set_badge() {
        if (dataHelper.cart > 0) {
            cart_badge.setVisibility(View.VISIBLE);
            cart_badge.setText(String.valueOf(dataHelper.cart));
        } else {
            cart_badge.setVisibility(View.INVISIBLE);
        }
    }
}
