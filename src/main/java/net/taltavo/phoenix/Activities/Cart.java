/*
 * Shows the server-side cart for the current temp unique id, and lets the user remove items by
 * swiping, apply a coupon, choose a delivery type and go on to checkout. onCreate sets the locale,
 * binds the views and starts getcart. getcart posts to getTempOrders, refills
 * dataHelper.cart_Array and the totals on the main thread, and then calls the static update() to
 * redraw. Deleting posts removeTempOrder and then runs getcart again. A coupon posts
 * apply_coupon_to_cart and rewrites the displayed totals without fetching the cart again. Views
 * live in static fields that the static getcart and update read, so define_view must run before
 * either of them; the state and area requests fill the spinner lists kept in dataHelper.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Cart_Adapter;
import net.taltavo.phoenix.Data.appHelper;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.SwipeToDeleteCallback;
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

/**
 * Its static view fields are reassigned by each define_view call, so they point at the views of
 * the Cart instance created last. The static getcart and update() draw into whichever views those
 * are.
 */
public class Cart extends AppCompatActivity {

    private RecyclerView cart_recycler;
    /**
     * Built in onCreate after getcart has started. update() reaches it only through a task posted
     * to the main looper, and that task runs after onCreate has returned.
     */
    public static Cart_Adapter cart_adapt;
    /**
     * update() sets its text to back_home when the cart is empty and to checkout otherwise, and
     * the click handler in onCreate makes the same size check.
     */
    public static Button btn_checkout;
    private DisplayMetrics disp;
    private SearchableSpinner edt_state, edt_area;
    private TextView txt_area,txt_state;
    public static TextView check_coupon, lable_total;
    public static EditText coupon;
    public static TextView txt_subtotal, txt_shipping, txt_total;
    private SQLiteDatabase db;
    private String response, OutputCode;
    private JSONObject json;
    public static TextView discount, empty;
    private ArrayAdapter stateAdapter, areaAdapter;
    private SharedPreferences read, preferences;
    int intcount;
    public static LinearLayout layer_discount, cart_details;
    int quantity;
    public static ImageView img_empty;
    /**
     * One loading dialog shared by the whole screen. define_view shows it, and update(), the
     * getcart and coupon responses, the coupon click and the state and area responses each dismiss
     * it.
     */
    public static ProgressDialog pDialog;
    /**
     * Adapter position of the last swiped row, written in onSwiped and read by deleteRequest to
     * find which cart entry to remove.
     */
    private int position;
    private AppBarLayout appbar;
    private TextView tv_standard, tv_express;
    LinearLayout ll_deliveryType;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. It takes the saved LANG value, or keeps the current
        // dataHelper.language when none is stored, and wraps the base context so that resources
        // resolve in that language from the start.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper context = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(context);
    }
    /**
     * Sets the default Locale and the resource configuration to lang, then sets the layout
     * direction from the same locale, so a right-to-left locale also mirrors the layout.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Cart.this, lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // dataHelper.language is reloaded from the stored LANG, falling back to "en", while the
        // locale applied below is the lang argument. onCreate passes dataHelper.language, which
        // attachBaseContext read from the same key.
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The second update reads back the configuration just applied, so the layout direction is
        // added on top of the new locale rather than on top of a blank Configuration.
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }
    /**
     * Binds every view into its field and hides the empty state, discount row, spinners and cart
     * details until the first cart response reaches update(). It then shows the delivery-type
     * toggle only when the vendor of the cart has delivery turned on.
     */
    private void define_view() {
        appbar = (AppBarLayout) (findViewById(R.id.appbar));
        cart_recycler = (RecyclerView) findViewById(R.id.cart_recycler);
        btn_checkout = (Button) findViewById(R.id.btn_cart);

        txt_subtotal = (TextView) findViewById(R.id.subtotal);
        txt_shipping = (TextView) findViewById(R.id.shipping);
        lable_total = (TextView) findViewById(R.id.txt_total);
        txt_total = (TextView) findViewById(R.id.total);
        edt_state = (SearchableSpinner) findViewById(R.id.edt_state);
        edt_area = (SearchableSpinner) findViewById(R.id.edt_area);
        check_coupon = (TextView) findViewById(R.id.coupon);
        coupon = (EditText) findViewById(R.id.edt_coupon);
        discount = (TextView) findViewById(R.id.discount);
        empty = (TextView) findViewById(R.id.empty);
        img_empty = (ImageView) findViewById(R.id.img_empty);
        layer_discount = (LinearLayout) findViewById(R.id.layer_discount);
        txt_area = (TextView) findViewById(R.id.txt_area);
        txt_state = (TextView) findViewById(R.id.txt_state);
        cart_details = (LinearLayout) findViewById(R.id.cart_details);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_express = (TextView) findViewById(R.id.tv_express);
        empty.setVisibility(View.GONE);
        img_empty.setVisibility(View.GONE);
        layer_discount.setVisibility(View.GONE);
        edt_area.setVisibility(View.GONE);
        edt_state.setVisibility(View.GONE);
        // getcart sends this as area_id, so the first fetch on this screen is made with area 0
        // until getAreaRequest sets a selection.
        dataHelper.selected_area_id =0;
        cart_details.setVisibility(View.GONE);
        pDialog = new ProgressDialog(this);
        String progress=String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(progress);
        // Not cancelable, so the back key cannot close it. It stays up until update() or the
        // getcart response dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        pb_progress =  (ProgressBar)findViewById(R.id.pb_progress);
        ll_deliveryType =  findViewById(R.id.ll_deliveryType);

        Log.d("DEBUGAPI", "dataHelper.vendor_id_addToCart  >>> " + dataHelper.vendor_id_addToCart);

        Log.d("DEBUGAPI", "dataHelper.is_delivery_active  >>> " + String.valueOf(dataHelper.hashMap_is_delivery_active.get(dataHelper.vendor_id_addToCart)));

        // containsKey is checked first because get returns null for a vendor with no entry, and
        // comparing that null with 1 would throw while unboxing.
        if ( dataHelper.hashMap_is_delivery_active.containsKey(dataHelper.vendor_id_addToCart) && dataHelper.hashMap_is_delivery_active.get(dataHelper.vendor_id_addToCart) == 1)
        {
            // Appends the fee to the label text from the layout. For example, a label X with a
            // standard fee of 1.5 becomes "X (+ 1.5)". define_view runs once per onCreate, so the
            // fee is appended once per screen.
            tv_standard.setText(tv_standard.getText().toString() + " (+ " +  dataHelper.hashMap_standard_delivery.get(dataHelper.vendor_id_addToCart) + ")");
            tv_express.setText(tv_express.getText().toString() + " (+ " +  dataHelper.hashMap_express_delivery.get(dataHelper.vendor_id_addToCart) + ")");

            tv_standard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getcart sends the static deliveryType, so choosing a type fetches the cart
                    // and its totals again with that type in the request.
                    deliveryType = "standard";

                    // The two labels act as a segmented toggle. The chosen one gets the blue fill
                    // and white text, and the other gets the white fill and blue text.
                    tv_standard.setBackgroundResource(R.drawable.border_blue_fill_right);
                    tv_express.setBackgroundResource(R.drawable.border_white_fill_left);

                    tv_standard.setTextColor(getResources().getColor(R.color.white));
                    tv_express.setTextColor(getResources().getColor(R.color.blue));

                    // Visible until the getcart response sets it back to INVISIBLE.
                    pb_progress.setVisibility(View.VISIBLE);
                    try {
                        getcart();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });

            tv_express.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deliveryType = "express";

                    tv_express.setBackgroundResource(R.drawable.border_blue_fill_left);
                    tv_standard.setBackgroundResource(R.drawable.border_white_fill_right);

                    tv_express.setTextColor(getResources().getColor(R.color.white));
                    tv_standard.setTextColor(getResources().getColor(R.color.blue));

                    pb_progress.setVisibility(View.VISIBLE);
                    try {
                        getcart();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The toggle row is made visible only in this branch, for vendors whose delivery entry
            // equals 1.
            ll_deliveryType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so the static getcart can read it. An empty value means no type has been chosen yet,
     * and the key is then left out of the request.
     */
    static String deliveryType = "";
    /**
     * Static so the getcart callback, which has no activity instance, can hide it.
     */
    static ProgressBar pb_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // Applied before setContentView so the layout is inflated with the chosen language's
        // strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_cart);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        dataHelper.height = disp.heightPixels;
        // The static value outlives the activity, so each new cart screen starts with no delivery
        // type chosen.
        deliveryType = "";

        read = this.getSharedPreferences("Phoenix", Context.MODE_PRIVATE);
        // Keeps the current vendor id when the key is absent. It must be loaded before
        // define_view, which uses it to look up the delivery settings.
        dataHelper.vendor_id_addToCart = read.getInt("vendor_id_addToCart", dataHelper.vendor_id_addToCart);

        define_view();
        // The request is asynchronous. Its response redraws through update(), which needs
        // cart_adapt and the views, and it can only run on the main thread after onCreate finishes
        // assigning them.
        try {
            getcart();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The adapters wrap the shared dataHelper lists themselves. getStateRequest and
        // getAreaRequest refill those lists in place with clear and addAll, then set the adapters
        // again so the spinners show the new entries.
        stateAdapter = new ArrayAdapter<>(this, R.layout.row_spinner, R.id.txt_title, dataHelper.state_show_array);
        edt_state.setAdapter(stateAdapter);
        areaAdapter = new ArrayAdapter<>(this, R.layout.row_spinner, R.id.txt_title, dataHelper.area_show_array);
        edt_area.setAdapter(areaAdapter);
        edt_state.setTitle(getResources().getString(R.string.please_select));
        edt_state.setPositiveButton(getResources().getString(R.string.select));
        edt_area.setTitle(getResources().getString(R.string.please_select));
        edt_area.setPositiveButton(getResources().getString(R.string.select));
        cart_adapt = new Cart_Adapter(this);
        LinearLayoutManager llm=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        cart_recycler.setHasFixedSize(true);
        cart_recycler.setItemViewCacheSize(20);
        cart_recycler.setDrawingCacheEnabled(true);
        cart_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        cart_recycler.setLayoutManager(llm);
        cart_recycler.setAdapter(cart_adapt);

        // Closes any open loading dialog before sending. The coupon request shows no dialog of its
        // own.
        check_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog.dismiss();
                try {
                    check_coupon();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        btn_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty cart turns the button into a way back, matching the back_home text set
                // by update().
                if (dataHelper.cart_Array.size() == 0) {
                    onBackPressed();
                } else {
                    Intent in = new Intent(Cart.this, Checkout.class);
                    startActivity(in);
                }
            }
        });

        enableSwipeToDeleteAndUndo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        dataHelper.from_cart = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // from_cart is true only while this activity is in front.
        dataHelper.from_cart = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.from_cart = false;
    }

    /**
     * Needs define_view and onCreate to have run, since every view here is a static field they
     * assign. It always clears the coupon field and drops the coupon (discount, code and free
     * flag), so a coupon applied before a cart refresh must be applied again.
     */
    public static void update() {
        // Dismissing a dialog that is not showing has no effect, so update() can follow any
        // request path.
        pDialog.dismiss();
        // Empty and non-empty carts swap the details panel for the empty message and image. In
        // both cases the button stays clickable, because its handler decides what a click does.
        if (dataHelper.cart_Array.size() == 0) {
            cart_details.setVisibility(View.GONE);
            btn_checkout.setText(R.string.back_home);
            empty.setVisibility(View.VISIBLE);
            img_empty.setVisibility(View.VISIBLE);
            btn_checkout.setClickable(true);
        } else {
            btn_checkout.setText(R.string.checkout);
            cart_details.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            img_empty.setVisibility(View.GONE);
            btn_checkout.setClickable(true);
        }
        // Rebinds the list from dataHelper.cart_Array, which must already hold the new contents.
        cart_adapt.notifyDataSetChanged();
        // Amounts are printed as plain doubles followed by the unit. For example, a subtotal of
        // 12.5 and a unit u show as "12.5 u".
        txt_subtotal.setText(dataHelper.subtotal + " " + dataHelper.unit);
        txt_shipping.setText(dataHelper.deliveryfee + " " + dataHelper.unit);
        txt_total.setText(dataHelper.total + " " + dataHelper.unit);
        lable_total.setText(R.string.total);
        coupon.setText("");
        coupon.setHint(R.string.coupon);
        dataHelper.discount = 0;
        dataHelper.discount_code = "";
        dataHelper.discount_free = 0;
        layer_discount.setVisibility(View.GONE);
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
     * Static so that deleteRequest's callback and the toggle listeners can call it. It posts
     * temp_uniqueid, area_id and, when one is set, deliveryType. Callbacks come on an OkHttp
     * worker thread, so all state and view changes are posted to the main looper. A failure leaves
     * cart_Array and the totals untouched and only redraws them.
     */
    public static void getcart() throws IOException {


        final MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "getTempOrders";
        Log.d("DEBUGAPI", "getTempOrders API >>> " + url);
        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();
        try {
            // unique_id is always sent as a string, whatever its stored type.
            postdata.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));
            postdata.put("area_id", dataHelper.selected_area_id);

            // The key is left out while appHelper.isEmptyString reports deliveryType as empty, as
            // it is after onCreate resets it.
            if (!appHelper.isEmptyString(deliveryType))
                postdata.put("deliveryType", deliveryType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("DEBUGAPI", "getTempOrders API postdata>>> " + postdata.toString());
        RequestBody body = RequestBody.create(JSON, postdata.toString());

        Request request = new Request.Builder().url(url)
                .post( body)

                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // enqueue returns at once. Nothing after this call can rely on the cart having been
        // fetched.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        update();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the worker thread, before posting, because reading it may
                // block. The resulting string is final so the main-thread task can capture it.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessage != null) {
                            JSONObject json_sub = null;
                            try {
                                json_sub = new JSONObject(mMessage.trim());

                                // The cart and totals are reset before parsing. If "data" or one
                                // of its keys is missing, the JSONException stops parsing with an
                                // empty or partly filled cart and zero totals, and update() then
                                // shows that.
                                dataHelper.cart_Array.clear();
                                dataHelper.subtotal = 0;
                                dataHelper.deliveryfee = 0;
                                dataHelper.total = 0;
                                dataHelper.discount = 0;

                                JSONArray temp_orders = json_sub.getJSONObject("data").getJSONArray("temoOrders");
                                // The server's total, delivery_charges and grandtotal map to
                                // subtotal, deliveryfee and total. update() prints these three
                                // values.
                                dataHelper.subtotal = json_sub.getJSONObject("data").getDouble("total");
                                dataHelper.deliveryfee = json_sub.getJSONObject("data").getDouble("delivery_charges");
                                dataHelper.total = json_sub.getJSONObject("data").getDouble("grandtotal");

                                if (temp_orders.length() > 0) {

                                    for (int i = 0; i < temp_orders.length(); i++) {
                                        dataHelper.cart_model cart_model = new dataHelper.cart_model();
                                        // Each element is copied into its own JSONObject, and
                                        // json_sub is reused for it.
                                        json_sub = new JSONObject(String.valueOf(temp_orders.getJSONObject(i)));
                                        // code holds the row's "id", which deleteRequest sends to
                                        // remove the entry. id holds the product id.
                                        cart_model.code = json_sub.getString("id");
                                        cart_model.id = json_sub.getInt("product_id");
                                        cart_model.title = json_sub.getString("title");
                                        cart_model.count = json_sub.getInt("quantity");
                                        cart_model.price = json_sub.getDouble("unitprice");
                                        cart_model.total_price = json_sub.getInt("subtotal");
                                        cart_model.image = json_sub.getString("imageUrl");


                                        dataHelper.cart_Array.add(cart_model);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The item count is stored in dataHelper.cart, whether parsing succeeded
                        // or not.
                        dataHelper.cart = dataHelper.cart_Array.size();
                        pDialog.dismiss();

                        pb_progress.setVisibility(View.INVISIBLE);
                        // Also clears any coupon that was applied, because update() always resets
                        // the coupon state.
                        update();
                    }
                });
            }
        });
    }

    /**
     * Posts the cart's temp unique id and the typed code, trimmed so that, for example, " ABC " is
     * sent as "ABC". It changes only the discount row and the displayed totals; cart_Array is not
     * fetched again.
     */
    public void check_coupon() throws IOException {


        final MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "apply_coupon_to_cart";
        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();
        try {
            postdata.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));
            postdata.put("coupon_code", coupon.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request request = new Request.Builder().url(url)
                .post( body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // On failure update() redraws the cart and empties the coupon field, so the code has to be
        // typed again.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        update();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessage != null) {
                            JSONObject json_sub = null;
                            try {
                                json_sub = new JSONObject(mMessage.trim());
                                // The row is shown before the fields are read. If parsing then
                                // fails, it stays visible with its previous text.
                                layer_discount.setVisibility(View.VISIBLE);
                                // These three values are kept in dataHelper until the next
                                // update() resets them to zero and empty.
                                dataHelper.discount = json_sub.getJSONObject("data").getDouble("coupon_discount");
                                dataHelper.discount_code = json_sub.getJSONObject("data").getString("coupon_code");
                                dataHelper.discount_free = json_sub.getJSONObject("data").getInt("coupon_free");
                                // The server text loses "KD" and gains a minus sign and the unit.
                                // For example, "2.000 KD" becomes "-2.000" followed by the unit.
                                discount.setText("-" + json_sub.getJSONObject("data").getString("coupon_discount_text").replace("KD","").trim() +" "+dataHelper.unit);

                                // With no discount and no free delivery only the discount row
                                // changes; total and shipping keep the values from the last update().
                                if (dataHelper.discount > 0 || dataHelper.discount_free == 1) {
                                    // Shown without a unit, e.g. total 12.5 and discount 2.0
                                    // display as "10.5"; free delivery takes it off the subtotal.
                                    txt_total.setText((dataHelper.discount_free == 1 ? dataHelper.subtotal : dataHelper.total) - dataHelper.discount+"");
                                    lable_total.setText(getResources().getString(R.string.after_discount));

                                    // discount_free equal to 1 replaces the shipping amount with
                                    // the free delivery label.
                                    if (dataHelper.discount_free==1){
                                        txt_shipping.setText(R.string.free_delivery);
                                    }else {
                                        txt_shipping.setText(dataHelper.deliveryfee + " " + dataHelper.unit);
                                    }
                                }
                            } catch (JSONException e) {

                                // "data" holds the error message when the coupon is rejected
                                if (json_sub != null) {
                                    try {
                                        alert.show(Cart.this,json_sub.getString("data"));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                e.printStackTrace();
                            }
                        }
                        // A coupon leaves cart_Array as it was, so the stored count is unchanged.
                        dataHelper.cart = dataHelper.cart_Array.size();
                        pDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * A swipe sends a delete to the server for the swiped row. The list changes only when the
     * following getcart response redraws it.
     */
    private void enableSwipeToDeleteAndUndo() {

        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Stored in a field rather than passed, and deleteRequest reads it to pick the
                // cart entry.
                position = viewHolder.getAdapterPosition();
                try {
                    // Dismissed by the getcart response that follows the delete, or by update() when
                    // the delete fails.
                    pDialog.show();
                    deleteRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(cart_recycler);
    }




    /**
     * Looks up the swiped entry's code in dataHelper.cart_Array by position, so the array must
     * still hold the rows as drawn when the swipe happened. It posts the code to removeTempOrder.
     * Any response leads to a fresh getcart.
     */
    public void deleteRequest() throws IOException {


        final MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "removeTempOrder";
        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();
        try {
            postdata.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));
            // The code string from getTempOrders's "id" is what identifies the row to the server
            // here.
            postdata.put("id", dataHelper.cart_Array.get(position).code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request request = new Request.Builder().url(url)
                .post( body)

                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                // The cart is redrawn from what it holds, which closes the swipe's loading dialog.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read but not inspected. The success or failure of the removal shows
                // up only in the cart that getcart fetches next.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getcart();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts parent_id 2 to getCSA and expects "data" to be an array whose first element is the
     * list of entries. Parsing runs on the worker thread. The shared state lists, the spinner
     * selection and selected_state_id change only in the posted main-thread task. On failure
     * nothing changes, and the state spinner stays hidden.
     */
    public void getStateRequest() throws IOException {


        final MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "getCSA";
        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();
        try {
            postdata.put("parent_id", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request request = new Request.Builder().url(url)
                .post( body)

                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                String error = String.valueOf(e.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();

                if (mMessage != null) {
                    JSONObject json_sub = null;
                    try {
                        json_sub = new JSONObject(mMessage.trim());
                        JSONArray data_array = json_sub.getJSONArray("data");
                        // Only the first element of "data" is read. A missing or non-array element
                        // throws and ends up in the catch below.
                        final JSONArray SubArr = data_array.getJSONArray(0);
                        if (SubArr.length() > 0) {

                            final ArrayList<dataHelper.area_model> states = new ArrayList<>();
                            final ArrayList<String> shown = new ArrayList<>();

                            // A placeholder with id 0 goes first, so spinner index i and
                            // state_array index i name the same entry, and index 0 means nothing
                            // is chosen.
                            dataHelper.area_model model = new dataHelper.area_model();
                            model.id = 0;
                            model.name_en = getResources().getString(R.string.please_select);
                            model.name_ar = getResources().getString(R.string.please_select);
                            model.parent_id =  0;
                            model.is_active =  0;
                            model.display_order =  0;
                            model.is_state = 0;
                            model.delivery_fee = 0;
                            states.add(model);
                            shown.add(getResources().getString(R.string.please_select));
                            for (int i = 0; i < SubArr.length(); i++) {
                                dataHelper.area_model area_model = new dataHelper.area_model();
                                json_sub = new JSONObject(String.valueOf(SubArr.getJSONObject(i)));
                                area_model.id = json_sub.getInt("id");
                                area_model.name_en = json_sub.getString("name_en");
                                area_model.name_ar = json_sub.getString("name_ar");
                                area_model.parent_id = json_sub.getInt("parent_id");
                                area_model.is_active = json_sub.getInt("is_active");
                                area_model.display_order = json_sub.getInt("display_order");
                                area_model.is_state = json_sub.getInt("is_state");
                                area_model.delivery_fee = json_sub.getDouble("delivery_fee");

                                states.add(area_model);
                                // Only "en" uses name_en. Any other language shows name_ar.
                                if (dataHelper.language.equals("en")) {
                                    shown.add(json_sub.getString("name_en"));
                                } else {
                                    shown.add(json_sub.getString("name_ar"));
                                }
                            }

                            // The lists above are parsed on the worker thread; the shared lists
                            // are replaced with them on the main thread, with the view changes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                            dataHelper.state_array.clear();
                                            dataHelper.state_array.addAll(states);
                                            dataHelper.state_show_array.clear();
                                            dataHelper.state_show_array.addAll(shown);
                                            edt_state.setAdapter(stateAdapter);
                                            // state_index carries the earlier choice into the
                                            // refreshed list. state_array.get throws if that index
                                            // is past the end of the new list.
                                            edt_state.setSelection(dataHelper.state_index);
                                            edt_state.setVisibility(View.VISIBLE);
                                            txt_state.setVisibility(View.GONE);
                                            // The placeholder gives id 0 when no state is chosen.
                                            dataHelper.selected_state_id = dataHelper.state_array.get(dataHelper.state_index).id;
                                            // The area spinner appears only once a real state,
                                            // index 1 or above, is selected.
                                            if (dataHelper.state_index > 0) {
                                                edt_area.setVisibility(View.VISIBLE);
                                                txt_area.setVisibility(View.GONE);
                                            }
                                            pDialog.dismiss();

                                }
                            });

                        }else {
                            // An empty list posts only a task with no body, so the earlier lists
                            // and spinner stay as they were.
                            if (dataHelper.state_array.size()==0){
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        e.printStackTrace();
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Same flow as getStateRequest, but it asks getCSA for the children of selected_state_id and
     * fills the area lists. The chosen area's id becomes selected_area_id, which getcart sends as
     * area_id.
     */
    public void getAreaRequest() throws IOException {


        final MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "getCSA";
        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();
        try {
            postdata.put("parent_id", dataHelper.selected_state_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request request = new Request.Builder().url(url)
                .post( body)

                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                String error = String.valueOf(e.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();

                if (mMessage != null) {
                    JSONObject json_sub = null;
                    try {
                        json_sub = new JSONObject(mMessage.trim());
                        JSONArray data_array = json_sub.getJSONArray("data");
                        final JSONArray SubArr = data_array.getJSONArray(0);
                        if (SubArr.length() > 0) {

                            final ArrayList<dataHelper.area_model> areas = new ArrayList<>();
                            final ArrayList<String> shown = new ArrayList<>();

                            // The placeholder with id 0 sits at index 0, so area_index 0 gives
                            // selected_area_id 0, the same value define_view sets.
                            dataHelper.area_model area_model = new dataHelper.area_model();
                            area_model.id = 0;
                            area_model.name_en = getResources().getString(R.string.please_select);
                            area_model.name_ar = getResources().getString(R.string.please_select);
                            area_model.parent_id =  0;
                            area_model.is_active =  0;
                            area_model.display_order =  0;
                            area_model.is_state = 0;
                            area_model.delivery_fee = 0;
                            areas.add(area_model);
                            shown.add(getResources().getString(R.string.please_select));
                            for (int i = 0; i < SubArr.length(); i++) {
                                dataHelper.area_model model = new dataHelper.area_model();
                                json_sub = new JSONObject(String.valueOf(SubArr.getJSONObject(i)));
                                model.id = json_sub.getInt("id");
                                model.name_en = json_sub.getString("name_en");
                                model.name_ar = json_sub.getString("name_ar");
                                model.parent_id = json_sub.getInt("parent_id");
                                model.is_active = json_sub.getInt("is_active");
                                model.display_order = json_sub.getInt("display_order");
                                model.is_state = json_sub.getInt("is_state");
                                model.delivery_fee = json_sub.getDouble("delivery_fee");

                                areas.add(model);
                                if (dataHelper.language.equals("en")) {
                                    shown.add(json_sub.getString("name_en"));
                                } else {
                                    shown.add(json_sub.getString("name_ar"));
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dataHelper.area_array.clear();
                                    dataHelper.area_array.addAll(areas);
                                    dataHelper.area_show_array.clear();
                                    dataHelper.area_show_array.addAll(shown);
                                    edt_area.setAdapter(areaAdapter);
                                    edt_area.setSelection(dataHelper.area_index);
                                    // area_index must be within the new area_array, or get throws
                                    // on the main thread.
                                    dataHelper.selected_area_id = dataHelper.area_array.get(dataHelper.area_index).id;
                                    // Visibility still depends on the state choice, so areas stay
                                    // hidden while the state placeholder is selected.
                                    if (dataHelper.state_index > 0) {
                                        edt_area.setVisibility(View.VISIBLE);
                                        txt_area.setVisibility(View.GONE);
                                    }
                                    pDialog.dismiss();
                                }
                            });

                        }else {
                            // An empty area list leaves the earlier areas and selection in place.
                            if (dataHelper.area_array.size()==0){
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
