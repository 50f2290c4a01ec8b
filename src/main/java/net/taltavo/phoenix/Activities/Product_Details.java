/*
 * Loads one product, dataHelper.selected_product_id, from the server and shows it with a swipeable
 * image gallery, cart access and a wish-list toggle. onCreate sets up the pager and the dots over
 * the photos list before any data arrives. getProductDetails then fills product, details and
 * photos, and show_product refreshes the views. Both network calls build their POST with request()
 * and receive the reply through Answer, which moves it to the main thread.
 * dataHelper.selected_image is shared with Dots_Adapter and Show_Photos to mark the current image,
 * and dataHelper.update_cart names this screen while it is resumed.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.taltavo.phoenix.Adapters.Dots_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.write_to_cart;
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

/**
 * Shows the product dataHelper.selected_product_id, loaded from "getProductDetails": its images in
 * a pager with page dots (photos, dataHelper.selected_image), title, vendor, prices, caption and
 * details, with add to cart and the wish heart. An image tap opens Show_Photos on these photos.
 */
public class Product_Details extends AppCompatActivity {
    private TextView txt_title, txt_shop_name, txt_price, txt_old_price, tag, txt_details;
    private ImageView cart, img_like;
    private ViewPager pager;
    private RecyclerView dots;
    private Dots_Adapter dots_adapter;
    private PagerAdapter gallery_adapter;
    /**
     * Static so set_badge can be called from read_cart without an instance.
     */
    public static TextView cart_badge;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    /**
     * Filled field by field in getProductDetails; the add and wish taps read it as it stands at
     * tap time.
     */
    private dataHelper.product_model product = new dataHelper.product_model();
    /**
     * HTML text from the reply's "details", rendered with Html.fromHtml.
     */
    private String details = "";
    /** This page's images; another product page opened from this one has its own. */
    private final ArrayList<String> photos = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; a stored "LANG" overrides the current dataHelper.language, which
        // is only the fallback.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The language field comes from preferences with "en" as default, while the locale uses
        // lang; onCreate passes dataHelper.language, so both agree.
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // Layout direction is set only from API 17, where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void define_view() {
        cart = findViewById(R.id.img_cart);
        // The static badge is pointed at this screen's view; set_badge then always works on the
        // screen that ran define_view last.
        cart_badge = findViewById(R.id.cart_badge);
        pager = findViewById(R.id.pager);
        dots = findViewById(R.id.dots_recycler);
        txt_title = findViewById(R.id.txt_title);
        img_like = findViewById(R.id.img_like);
        txt_shop_name = findViewById(R.id.txt_shop_name);
        txt_price = findViewById(R.id.txt_price);
        txt_old_price = findViewById(R.id.txt_old_price);
        tag = findViewById(R.id.tag);
        txt_details = findViewById(R.id.txt_details);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        // Shown at once; the details reply or a connection error closes it.
        pDialog.show();
    }

    /*
       shows the cart badge with the item count, hides it when the cart is empty
   */
    public static void set_badge() {
        // The count comes from the shared dataHelper.cart, and 0 or less hides the badge;
        // INVISIBLE keeps the badge's space in the layout.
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
        // Set on each resume and cleared on pause, so it names this screen only while it is in
        // front.
        dataHelper.update_cart = "product_details";
        // Refreshes the count when the user comes back, for example from Cart.
        set_badge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.update_cart = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_product_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        // Reset before the pager is built, so the dots start on the first image.
        dataHelper.selected_image = 0;
        gallery_adapter = new Gallery_Adapter();
        pager.setAdapter(gallery_adapter);
        // Dots_Adapter gets the same photos list object, so filling it and calling
        // notifyDataSetChanged updates both the pager and the dots.
        dots_adapter = new Dots_Adapter(this, photos);
        dots.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dots.setAdapter(dots_adapter);

        // Each page change stores the index in dataHelper.selected_image and redraws all dots with
        // the new index.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dataHelper.selected_image = position;
                dots_adapter.notifyDataSetChanged();
            }
        });

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Product_Details.this, Cart.class));
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.from_cart = false;
                // Adds quantity 1 at retail_price with this product's id, code, title, image and
                // vendor; the new object is not kept.
                new write_to_cart(Product_Details.this, product.id, product.code, product.title, 1,
                        product.retail_price, product.image, product.vendor_id);
            }
        });

        img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The choice between save and delete is made from product.like at the moment
                    // of the tap.
                    wishRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Enqueues the load; the views are filled later by show_product.
            getProductDetails();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void show_product() {
        txt_title.setText(product.title);
        txt_shop_name.setText(product.vendor_name);
        // Prices print with Float's default text, so a retail_price of 3.5 with unit U shows "3.5
        // U".
        txt_price.setText(product.retail_price + " " + dataHelper.unit);
        // An old price of 0 means there is none.
        if (product.old_price > 0) {
            txt_old_price.setText(product.old_price + " " + dataHelper.unit);
            // Keeps the existing paint flags and adds strike-through.
            txt_old_price.setPaintFlags(txt_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            txt_old_price.setVisibility(View.GONE);
        }
        // getString turns a JSON null into the text "null", so both it and an empty caption hide
        // the tag.
        if (product.caption_title.equals("") || product.caption_title.equals("null")) {
            tag.setVisibility(View.GONE);
        } else {
            tag.setText(product.caption_title);
            if (!(product.caption_color.equals("") || product.caption_color.equals("null"))) {
                // Color.parseColor accepts forms like #RRGGBB or a known color name; any other
                // text throws IllegalArgumentException.
                tag.setBackgroundColor(Color.parseColor(product.caption_color));
            }
        }
        txt_details.setText(Html.fromHtml(details));
        set_like();
        // The pager and dots pick up the photos added in getProductDetails.
        gallery_adapter.notifyDataSetChanged();
        dots_adapter.notifyDataSetChanged();
    }

    private void set_like() {
        // Only like == 1 shows the filled heart; any other value shows the empty one.
        img_like.setImageResource(product.like == 1 ? R.drawable.like : R.drawable.unlike);
    }

    /**
     * Posts {"product_id": id} to getProductDetails and fills product, details and the gallery.
     */
    public void getProductDetails() throws IOException {
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("product_id", dataHelper.selected_product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call uses a fresh OkHttpClient with default timeouts, unlike the 50-second ones in
        // PostSpecialOrder.
        new OkHttpClient().newCall(request("getProductDetails", postdata)).enqueue(new Answer() {
            @Override
            void answer(String mMessage) {
                // Closed before parsing, so a malformed reply still ends the loading state;
                // connection_error then dismisses it again with no effect.
                pDialog.dismiss();
                try {
                    JSONObject data = new JSONObject(mMessage.trim()).getJSONObject("data");
                    product.id = data.getInt("id");
                    product.title = data.getString("title");
                    product.vendor_name = data.getString("vendor_name");
                    product.vendor_id = data.getInt("vendor_id");
                    // Prices arrive as strings and are parsed to float, so "3.500" becomes 3.5.
                    product.retail_price = Float.parseFloat(data.getString("retail_price"));
                    product.old_price = Float.parseFloat(data.getString("old_price"));
                    product.image = data.getString("image");
                    product.caption_title = data.getString("caption_title");
                    product.caption_color = data.getString("caption_color");
                    // A missing key throws JSONException and sends the load to connection_error,
                    // leaving product filled only up to that key.
                    product.like = data.getInt("like");
                    details = data.getString("details");
                    JSONArray images = data.getJSONArray("images");
                    // Appended to photos, which starts empty for each screen and is filled only
                    // here.
                    for (int i = 0; i < images.length(); i++) {
                        photos.add(images.getString(i));
                    }
                    show_product();
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the product to the wish list when the heart is empty and removes it when it is filled.
     * "Invalid API token" shows the not-logged-in alert and leaves the heart as it was.
     */
    public void wishRequest() throws IOException {
        // like 0 saves; any other value deletes.
        final boolean save = product.like == 0;
        JSONObject paramsquery = new JSONObject();
        try {
            // saveWishItem takes the product id as "product_id", deleteWishItem as "id".
            paramsquery.put(save ? "product_id" : "id", String.valueOf(product.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OkHttpClient().newCall(request(save ? "saveWishItem" : "deleteWishItem", paramsquery)).enqueue(new Answer() {
            @Override
            void answer(String mMessage) {
                try {
                    // Parsed without trim, unlike the details reply. Only the exact text "Invalid
                    // API token" counts as not logged in, and any other "data" counts as success;
                    // a reply that is not JSON or lacks "data" is only logged, and the heart
                    // stays.
                    if (new JSONObject(mMessage).getString("data").equals("Invalid API token")) {
                        alert.show(Product_Details.this, R.string.not_login);
                    } else {
                        // Set from the tap-time decision, not from the reply, so a save gives 1
                        // and a delete gives 0.
                        product.like = save ? 1 : 0;
                        set_like();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A JSON POST to base_url + name with the language and the bearer token.
     */
    private Request request(String name, JSONObject postdata) {
        return new Request.Builder()
                .url(dataHelper.base_url + name)
                .post(RequestBody.create(MediaType.parse("application/json"), postdata.toString()))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("X-Localization", dataHelper.language)
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
    }

    /**
     * Hands the body of an answer to answer() on the main thread; a failed call shows the
     * connection error there.
     */
    private abstract class Answer implements Callback {
        /**
         * Called on the main thread with the raw body text; replies with an error HTTP status also
         * arrive here.
         */
        abstract void answer(String mMessage);

        @Override
        public void onFailure(Call call, IOException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection_error();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Read on OkHttp's thread because string() blocks on I/O and can be called only once.
            final String mMessage = response.body().string();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answer(mMessage);
                }
            });
        }
    }

    /**
     * Shared by the load and the wish call; dismissing a dialog that is already closed has no
     * effect.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(this, R.string.connectionError);
    }

    /**
     * One page per photo; a tap opens Show_Photos on the same photos (dataHelper.gallery).
     */
    private class Gallery_Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Follows photos: 0 until the details arrive, so the pager starts empty.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new ImageView for each page; Glide shows the logo until the photo loads and fits
            // the photo inside the view.
            ImageView img = new ImageView(Product_Details.this);
            Glide.with(Product_Details.this).load(photos.get(position))
                    .placeholder(R.drawable.logo).fitCenter().into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped index and the elements of photos go into the shared dataHelper
                    // fields before Show_Photos opens; clearing gallery first drops the entries of
                    // any earlier screen.
                    dataHelper.selected_image = position;
                    dataHelper.gallery.clear();
                    dataHelper.gallery.addAll(photos);
                    startActivity(new Intent(Product_Details.this, Show_Photos.class));
                }
            });
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
