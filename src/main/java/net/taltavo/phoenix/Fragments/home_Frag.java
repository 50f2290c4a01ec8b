/*
 * Builds the home screen: an auto-cycling image slider, a sideways row of vendors and four
 * two-column product sections, all filled from one getHome request. onCreateView wires the views,
 * adapters and click handlers, and onResume either shows lists already loaded or starts the nested
 * homeAPI task. homeAPI reads the body on a background thread into the response field, then
 * onPostExecute parses it on the UI thread into dataHelper's static lists and notifies each
 * adapter. Clicks copy the chosen vendor or section into dataHelper's selected fields before
 * starting another activity, and failures open a dialog whose button repeats the request.
 */
package net.taltavo.phoenix.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.taltavo.phoenix.Activities.Filter;
import net.taltavo.phoenix.Activities.Get_More_Product;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Search;
import net.taltavo.phoenix.Activities.Store;
import net.taltavo.phoenix.Activities.Vendors_List;
import net.taltavo.phoenix.Adapters.Deals_Adapter;
import net.taltavo.phoenix.Adapters.New_Products_Adapter;
import net.taltavo.phoenix.Adapters.Popular_Games_Adapter;
import net.taltavo.phoenix.Adapters.PreOrder_Adapter;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.Slider_Adapter;
import net.taltavo.phoenix.Adapters.Stores_Category_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.read_cart;
import net.taltavo.phoenix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only view references, adapters and the last response body; the loaded lists live in
 * dataHelper's static fields, so they outlive this fragment and are what onResume checks to decide
 * whether to fetch.
 */
public class home_Frag extends Fragment {

    private Slider_Adapter slider_adapter;
    private Stores_Category_Adapter stores_category_adapter;
    private Popular_Games_Adapter popular_games_adapter;
    private Deals_Adapter deals_adapter;
    private New_Products_Adapter new_products_adapter;
    private PreOrder_Adapter preOrder_adapter;
    /**
     * Created in define_view as non-cancelable, so the back key cannot close it; onPostExecute and
     * connection_error both dismiss it.
     */
    private ProgressDialog pDialog;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SliderView sliderView;
    /**
     * Each wraps a whole block of the layout, so that block can be hidden at once when its list
     * comes back empty.
     */
    private LinearLayout section1,section2,section3,section4,section5;
    private RecyclerView store_list,popular_list,deal_list,new_list,pre_order_list;
    private ImageView img_filter,img_more_store,img_popular,img_deals,img_new,img_pre;
    private RelativeLayout rly_more_store,rly_popular,rly_deals,rly_new,rly_pre;
    /**
     * txt_sec1 to txt_sec4 show the four section titles, set from the response or, on a cached
     * resume, from item 0 of each list.
     */
    private TextView txt_sec1,txt_sec2,txt_sec3,txt_sec4,txt_sec5,txt_search;
    AutoCompleteTextView edt_search;
    /**
     * Raw getHome body, written by homeAPI on its background thread and read in onPostExecute on
     * the UI thread; a failed request leaves whatever was stored before, which is null until the
     * first body is read.
     */
    private String response;

    @Override
    public void onResume() {
        super.onResume();
        // Written on every resume, not only on creation, because dataHelper fields are static and
        // keep whatever value was last set anywhere in the app.
        dataHelper.update_cart="home";
        dataHelper.from_cart = false;

        // A non-empty popular_game_Array counts as "already loaded", so returning to this screen
        // reuses the cached lists with no request, under the titles their items carry. If the
        // first section came back empty, every resume fetches again. A home_Frag restored with
        // Home and replaced at once by Home.onResume's own (mCurrentFrag) fetches nothing.
        if (dataHelper.popular_game_Array.size()>0){
            set_title(txt_sec1, dataHelper.popular_game_Array);
            set_title(txt_sec2, dataHelper.deals_array);
            set_title(txt_sec3, dataHelper.new_products_Array);
            set_title(txt_sec4, dataHelper.pre_order_array);
            // No request runs on this branch, so attaching and notifying here shows the slides
            // kept from the earlier load.
            sliderView.setSliderAdapter(slider_adapter);
            slider_adapter.notifyDataSetChanged();
        }else if (dataHelper.mCurrentFrag == this){
            // pDialog and slider_adapter exist here because onCreateView, which the fragment
            // lifecycle runs before onResume, builds them.
            pDialog.show();
            // A new task object each time, since an AsyncTask instance can execute only once;
            // connection_error's retry does the same.
            new homeAPI().execute();
        }
    }

    /**
     * Builds the view, wires every list and click handler, and returns without loading any data;
     * loading starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> "+getClass().getSimpleName());

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        edt_search = (AutoCompleteTextView)view.findViewById(R.id.edt_search);
        img_filter = (ImageView)view.findViewById(R.id.img_filter);
        sliderView = (SliderView)view.findViewById(R.id.imageSlider);
        store_list = (RecyclerView)view.findViewById(R.id.latest_store_recycler);
        img_more_store = (ImageView)view.findViewById(R.id.image_more_store);
        rly_more_store = (RelativeLayout)view.findViewById(R.id.rly_more_store);
        img_popular = (ImageView)view.findViewById(R.id.image_popular_game);
        rly_popular = (RelativeLayout)view.findViewById(R.id.rly_popular_game);
        img_deals = (ImageView)view.findViewById(R.id.image_deals);
        rly_deals = (RelativeLayout)view.findViewById(R.id.rly_deals);
        img_new = (ImageView)view.findViewById(R.id.image_new);
        rly_new = (RelativeLayout)view.findViewById(R.id.rly_new);
        img_pre = (ImageView)view.findViewById(R.id.image_pre);
        rly_pre = (RelativeLayout)view.findViewById(R.id.rly_pre);
        section1 = (LinearLayout)view.findViewById(R.id.section1);
        section2 = (LinearLayout)view.findViewById(R.id.section2);
        section3 = (LinearLayout)view.findViewById(R.id.section3);
        section4 = (LinearLayout)view.findViewById(R.id.section4);
        section5 = (LinearLayout)view.findViewById(R.id.section5);
        popular_list = (RecyclerView)view.findViewById(R.id.popular_game_recycler);
        deal_list = (RecyclerView)view.findViewById(R.id.deals_recycler);
        new_list = (RecyclerView)view.findViewById(R.id.new_recycler);
        pre_order_list = (RecyclerView)view.findViewById(R.id.pre_recycler);
        txt_sec1 = (TextView)view.findViewById(R.id.txt_popular_game);
        txt_sec2 = (TextView)view.findViewById(R.id.txt_deals);
        txt_sec3 = (TextView)view.findViewById(R.id.txt_new);
        txt_sec4 = (TextView)view.findViewById(R.id.txt_pre);
        // Must run before any dialog is shown, since it creates pDialog; it also resets three
        // dataHelper flags each time the view is built.
        define_view();

        // Sets the text of the static title field on Home each time the home view is built.
        Home.title.setText(R.string.home);

        // Built with only the activity; no list is passed in, and homeAPI calls
        // notifyDataSetChanged on it after rebuilding dataHelper.slide_Array.
        slider_adapter = new Slider_Adapter(getActivity());

        sliderView.setIndicatorAnimation(IndicatorAnimationType.SLIDE);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        // The selected indicator dot uses the app's blue color resource; unselected dots are gray.
        sliderView.setIndicatorSelectedColor(getActivity().getResources().getColor(R.color.blue));
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // Each slide stays for 4 seconds once startAutoCycle runs.
        sliderView.setScrollTimeInSec(4);
        sliderView.startAutoCycle();

        stores_category_adapter = new Stores_Category_Adapter(getActivity());
        // The vendor row scrolls sideways; the four product sections below use two-column grids
        // instead.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // setHasFixedSize, a 20-view cache and the drawing cache are repeated for every list; they
        // tune redrawing and do not change which items appear.
        store_list.setHasFixedSize(true);
        store_list.setItemViewCacheSize(20);
        store_list.setDrawingCacheEnabled(true);
        store_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        store_list.setLayoutManager(layoutManager);
        store_list.setAdapter(stores_category_adapter);

        // The four product grids are wired the same way, each to its own adapter; homeAPI notifies
        // each one after rebuilding its dataHelper list.
        popular_games_adapter = new Popular_Games_Adapter(getActivity());
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        popular_list.setHasFixedSize(true);
        popular_list.setItemViewCacheSize(20);
        popular_list.setDrawingCacheEnabled(true);
        popular_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        popular_list.setLayoutManager(mLayoutManager);
        popular_list.setAdapter(popular_games_adapter);

        deals_adapter = new Deals_Adapter(getActivity());
        final GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 2);
        deal_list.setHasFixedSize(true);
        deal_list.setItemViewCacheSize(20);
        deal_list.setDrawingCacheEnabled(true);
        deal_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        deal_list.setLayoutManager(layoutManager1);
        deal_list.setAdapter(deals_adapter);

        new_products_adapter = new New_Products_Adapter(getActivity());
        final GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
        new_list.setHasFixedSize(true);
        new_list.setItemViewCacheSize(20);
        new_list.setDrawingCacheEnabled(true);
        new_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        new_list.setLayoutManager(layoutManager2);
        new_list.setAdapter(new_products_adapter);

        preOrder_adapter = new PreOrder_Adapter(getActivity());
        final GridLayoutManager layoutManager3 = new GridLayoutManager(getActivity(), 2);
        pre_order_list.setHasFixedSize(true);
        pre_order_list.setItemViewCacheSize(20);
        pre_order_list.setDrawingCacheEnabled(true);
        pre_order_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        pre_order_list.setLayoutManager(layoutManager3);
        pre_order_list.setAdapter(preOrder_adapter);


        img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Filter.class));
            }
        });

        // findViewById returns null when the inflated layout has no edt_search, so the listener is
        // attached only when the field exists; a tap opens Search instead of typing here.
        if (edt_search != null){
            edt_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), Search.class));
                }
            });
        }

        // The icon and its row share one action: clear dataHelper.selected_category, then open
        // Vendors_List.
        img_more_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_category = "";
                Intent intent = new Intent(getActivity(), Vendors_List.class);
                startActivity(intent);
            }
        });

        // Same action as img_more_store, so a tap anywhere on the row works.
        rly_more_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_category = "";
                Intent intent = new Intent(getActivity(), Vendors_List.class);
                startActivity(intent);
            }
        });


        // Every section header handler reads item 0 of its list, because each item carries the
        // section's sec_id and sec_title. A section whose list is empty (e.g. getHome gave fewer
        // than four sections) has no item 0, so its header does nothing.
        img_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.popular_game_Array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.popular_game_Array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.popular_game_Array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.popular_game_Array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        // Each section has an icon and a row with the same handler, both opening Get_More_Product
        // with that section's id and title.
        rly_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.popular_game_Array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.popular_game_Array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.popular_game_Array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.popular_game_Array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        img_deals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.deals_array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.deals_array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.deals_array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.deals_array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        rly_deals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.deals_array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.deals_array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.deals_array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.deals_array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        img_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.new_products_Array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.new_products_Array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.new_products_Array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.new_products_Array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        rly_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.new_products_Array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.new_products_Array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.new_products_Array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.new_products_Array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        img_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.pre_order_array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.pre_order_array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.pre_order_array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.pre_order_array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        rly_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int j= 0 ;
                if (dataHelper.pre_order_array.size() <= 0) return;
                dataHelper.selected_sec_id = dataHelper.pre_order_array.get(j).sec_id;
                dataHelper.selected_sec_title = dataHelper.pre_order_array.get(j).sec_title;
                dataHelper.product_page_title = dataHelper.pre_order_array.get(j).sec_title;
                startActivity(new Intent(getActivity(), Get_More_Product.class));
            }
        });

        // position is used straight as an index into dataHelper.vendors_Array, in the order
        // homeAPI added the vendors; every selected_* field is copied before Store starts.
        store_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dataHelper.selected_vendor_position = position;
                dataHelper.selected_vendor_id = dataHelper.vendors_Array.get(position).id;
                dataHelper.selected_vendor_bio = dataHelper.vendors_Array.get(position).is_bio_active;
                dataHelper.selected_vendor_news = dataHelper.vendors_Array.get(position).is_new_active;
                dataHelper.selected_vendor_offer = dataHelper.vendors_Array.get(position).is_offer_active;
                dataHelper.selected_vendor_status = dataHelper.vendors_Array.get(position).is_online;
                dataHelper.selected_vendor_name = dataHelper.vendors_Array.get(position).name;
                dataHelper.selected_vendor_address = dataHelper.vendors_Array.get(position).address;
                dataHelper.selected_vendor_logo = dataHelper.vendors_Array.get(position).image;
                dataHelper.selected_vendor_image = dataHelper.vendors_Array.get(position).listing_image;
                dataHelper.selected_vendor_header = dataHelper.vendors_Array.get(position).header_image;

                startActivity(new Intent(getActivity(), Store.class));
            }
        }));

        return view;
    }

    /**
     * Prepares the fragment manager with a begun transaction, sets the fromnotif, notif and order
     * flags to false, and builds the progress dialog with the loading text and no way to cancel
     * it.
     */
    private void define_view() {
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        dataHelper.fromnotif = false;
        dataHelper.notif = false;
        dataHelper.order = false;

        pDialog = new ProgressDialog(getActivity());
        String s = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(s);
        pDialog.setCancelable(false);
    }

    /** Shows a section's title from its first item, as getHome gave it; an empty section has none. */
    private void set_title(TextView txt, List<dataHelper.popular_game_model> list){
        // An empty list leaves the TextView's current text as it is.
        if (list.size()>0){
            txt.setText(list.get(0).sec_title);
        }
    }

    /**
     * Returns true when every character is an ASCII digit, 0x30 to 0x39; the loop keeps going
     * after a miss, and an empty string returns true because the loop never runs. For example
     * "205" gives true, while "-5" and "2a" give false.
     */
    private boolean check_int(String a){
        boolean f=true;

        for (int i=0; i<a.length(); i++) {
            char c = a.charAt(i);
            if (c < 0x30 || c > 0x39) {
                f=false ;
            }
        }
        return f;
    }

    /**
     * Returns false for text that is empty or only whitespace after trim, e.g. "  " gives false
     * and " 4 " gives true; a null argument throws NullPointerException. The address builder uses
     * it to leave out blank parts.
     */
    private boolean check(String txt){
        boolean f = true;
        if (txt.trim().equals("")){
            f = false;
        }
        return f;
    }

    /**
     * Raw AsyncTask: doInBackground fetches getHome into the outer response field and returns
     * null, and onPostExecute, on the UI thread, parses that field rather than its argument.
     */
    class homeAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // No request method is set, so HttpURLConnection sends a GET.
                URL url = new URL(dataHelper.base_url + "getHome");
                Log.d("DEBUGAPI", "getHome API >>> "+dataHelper.base_url + "getHome");
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                // X-Localization carries dataHelper.language, and the content-type header is sent
                // though the GET has no body.
                client.setRequestProperty("content-type", "application/json; charset=utf-8");
                client.setRequestProperty("X-Localization", dataHelper.language);

                // When user_token is non-empty it is sent as the Bearer value; otherwise
                // user_device_token goes in the same header.
                if (!dataHelper.user_token.equals("")) {
                    client.setRequestProperty("Authorization", String.format("Bearer %s", dataHelper.user_token));
                }else {
                    client.setRequestProperty("Authorization", String.format("Bearer %s", dataHelper.user_device_token));
                }
                // getInputStream throws IOException for status codes of 400 and up, so such
                // responses go to the catch below and store no body.
                InputStream inputStream = client.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader buffer = new BufferedReader(reader);

                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line breaks, so the body is joined without them; JSON text parses
                // the same either way.
                while ((line = buffer.readLine()) != null) {
                    response.append(line);
                }
                buffer.close();
                reader.close();

                // The local StringBuilder shadows the field named response, so the outer instance
                // must be named to store the body.
                home_Frag.this.response = response.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Both failures only print the stack trace; the field keeps its earlier value and
                // onPostExecute still runs.
                e.printStackTrace();
            }
            // Always returns null; the body travels through the response field, not the task
            // result.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                // If no body was ever stored, trim() throws NullPointerException, and the outer
                // catch(Exception) shows the connection error.
                String result = home_Frag.this.response.trim();
                // Stays null when the body is not valid JSON; the next getJSONObject call then
                // throws NullPointerException, which skips the JSONException catch below and
                // reaches the outer catch, showing the connection error.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray;
                JSONObject jsonObject1 = new JSONObject();

                try {
                    jsonObject1 = jsonObject.getJSONObject("data");
                    // getJSONObject throws JSONException when login_reg_screens or either key is
                    // missing, which jumps to the inner catch after discoverItems: it only prints
                    // the trace, leaves every list below unchanged and shows no error dialog.
                    dataHelper.login_back = jsonObject1.getJSONObject("login_reg_screens").getString("login_screen_image");
                    dataHelper.register_back = jsonObject1.getJSONObject("login_reg_screens").getString("register_screen_image");

                    jsonArray = jsonObject1.getJSONArray("userSearchKeys");
                    // Cleared right before refilling, so a repeated call replaces the history
                    // instead of adding to it.
                    dataHelper.search_history.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned into text and parsed again, giving a separate
                        // JSONObject with the same content.
                        JSONObject search_key = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                        dataHelper.search_history.add(search_key.getString("search_words"));
                    }

                    // Slides are rebuilt from scratch on each response; a slide missing a key
                    // throws JSONException, which ends all parsing below with slide_Array only
                    // partly filled.
                    jsonArray = jsonObject1.getJSONArray("slideshow");
                    dataHelper.slide_Array.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        dataHelper.slide_model slide_model = new dataHelper.slide_model();
                        JSONObject slide = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                        slide_model.id = slide.getInt("id");
                        slide_model.image = slide.getString("image");
                        slide_model.title = slide.getString("title");
                        // getString also turns a numeric id into text, so the vendor id is kept as
                        // a String here while slide.id is an int.
                        slide_model.vendor_id = slide.getJSONObject("vendor").getString("id");
                        dataHelper.slide_Array.add(slide_model);
                    }

                    // Attached only after slide_Array is rebuilt, so the slider redraws with this
                    // response's slides.
                    sliderView.setSliderAdapter(slider_adapter);
                    slider_adapter.notifyDataSetChanged();

                    int i=0;
                    // Read outside the vendor try block, so a missing vendors key goes to the
                    // inner catch after discoverItems and skips the sections as well.
                    jsonArray = jsonObject1.getJSONArray("vendors");
                    try {
                        if (home_Frag.this.response == null) {
                        } else {
                            result = home_Frag.this.response.trim();
                            jsonObject = new JSONObject(result);
                            // Cleared only once the vendors array exists; vendors already added
                            // stay in the list if a later vendor fails to parse.
                            dataHelper.vendors_Array.clear();

                            // The outer i serves as the loop index and as each vendor's position.
                            for (i = 0; i < jsonArray.length(); i++) {
                                dataHelper.vendors_model vendors_model = new dataHelper.vendors_model();
                                JSONObject vendor = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                String address = "";
                                // vendor_position equals the vendor's index in vendors_Array, the
                                // same index the vendor row's click handler reads.
                                vendors_model.vendor_position = i;
                                vendors_model.id = vendor.getInt("id");
                                vendors_model.name = vendor.getString("name");
                                vendors_model.image = vendor.getString("image");
                                vendors_model.listing_image = vendor.getString("image_listing");
                                vendors_model.header_image = vendor.getString("image_header");
                                vendors_model.bio = vendor.getString("bio");
                                vendors_model.is_online = vendor.getInt("is_online");
                                vendors_model.is_new_active = vendor.getInt("is_news_active");
                                vendors_model.is_bio_active = vendor.getInt("is_bio_active");
                                vendors_model.is_offer_active = vendor.getInt("is_offer_active");
                                vendors_model.is_special_order = vendor.getInt("is_special_order");
                                vendors_model.is_delivery_active = vendor.getInt("is_delivery_active");
                                vendors_model.standard_delivery = vendor.getString("standard_delivery");
                                vendors_model.express_delivery = vendor.getString("express_delivery");

                                // These maps are keyed by vendor id, so a repeated id keeps the
                                // values of its last occurrence; they are not cleared here, so ids
                                // from earlier responses remain.
                                dataHelper.hashMap_is_special_order.put(vendors_model.id,vendors_model.is_special_order);
                                dataHelper.hashMap_is_delivery_active.put(vendors_model.id,vendors_model.is_delivery_active);
                                dataHelper.hashMap_standard_delivery.put(vendors_model.id,vendors_model.standard_delivery);
                                dataHelper.hashMap_express_delivery.put(vendors_model.id,vendors_model.express_delivery);

                                // Builds the vendor address from its non-empty parts
                                JSONObject address_object = new JSONObject(String.valueOf(vendor.getJSONObject("address")));
                                try {
                                    // state_name leads with no separator and each later part is
                                    // prefixed with ", "; for state "S", a blank area and block
                                    // "4" the address is "S, 4". Each part has its own try, so a
                                    // bad field drops only that part.
                                    if (address_object.has("state_name") && home_Frag.this.check(address_object.getString("state_name"))) {
                                        address += address_object.getString("state_name");

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (address_object.has("area_name") && home_Frag.this.check(address_object.getString("area_name"))) {
                                        address += ", " + address_object.getString("area_name");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (address_object.has("block") && home_Frag.this.check(address_object.getString("block"))) {
                                        address += ", " + address_object.getString("block");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (address_object.has("street") && home_Frag.this.check(address_object.getString("street"))) {
                                        address += ", " + address_object.getString("street");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (address_object.has("avenue") && home_Frag.this.check(address_object.getString("avenue"))) {
                                        address += ", " + address_object.getString("avenue");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (address_object.has("house") && home_Frag.this.check(address_object.getString("house"))) {
                                        address += ", " + address_object.getString("house");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (address_object.has("floor") && home_Frag.this.check(address_object.getString("floor"))) {
                                        address += ", " + address_object.getString("floor");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                vendors_model.address = address;
                                // Categories and latest items are added to lists on the new
                                // vendors_model, which is appended to vendors_Array only after
                                // both loops finish.
                                JSONArray jsonArray1 = new JSONArray(String.valueOf(vendor.getJSONArray("categories")));

                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    dataHelper.product_cat_model product_cat_model = new dataHelper.product_cat_model();
                                    JSONObject category = new JSONObject(String.valueOf(jsonArray1.getJSONObject(j)));
                                    product_cat_model.id = category.getInt("id");
                                    product_cat_model.name = category.getString("name");
                                    product_cat_model.image = category.getString("image");
                                    product_cat_model.header_image = category.getString("header_image");
                                    product_cat_model.item_count = category.getString("items_count");
                                    vendors_model.games_cat.add(product_cat_model);
                                }

                                jsonArray1 = new JSONArray(String.valueOf(vendor.getJSONArray("latest_items")));
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    dataHelper.popular_game_model popular_game_model = new dataHelper.popular_game_model();
                                    JSONObject item = new JSONObject(String.valueOf(jsonArray1.getJSONObject(j)));
                                    // Unlike section items, a latest item reuses its own id and
                                    // title as sec_id and sec_title.
                                    popular_game_model.sec_id = item.getInt("id");
                                    popular_game_model.sec_title = item.getString("title");
                                    popular_game_model.id = item.getInt("id");
                                    popular_game_model.title = item.getString("title");
                                    popular_game_model.vendor_id = item.getInt("vendor_id");
                                    popular_game_model.vendor_name = item.getString("vendor_name");
                                    popular_game_model.image = item.getString("image");
                                    popular_game_model.is_stock = item.getString("is_stock");
                                    popular_game_model.caption_title = item.getString("caption_title");
                                    popular_game_model.caption_color = item.getString("caption_color");
                                    // Prices arrive as strings; Float.parseFloat throws
                                    // NumberFormatException on a non-number, which no
                                    // JSONException catch handles, so it reaches the outer catch
                                    // and shows the connection error.
                                    popular_game_model.retail_price = Float.parseFloat(item.getString("retail_price"));
                                    popular_game_model.old_price = Float.parseFloat(item.getString("old_price"));
                                    vendors_model.latest_item.add(popular_game_model);
                                }

                                // Appended only when every key above was read; a JSONException
                                // anywhere in this vendor drops it and every vendor after it.
                                dataHelper.vendors_Array.add(vendors_model);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException inside the vendor loop shows the connection error at
                        // once but does not end the method: the store row is still notified and
                        // the sections below are still parsed.
                        connection_error();
                        e.printStackTrace();
                    }
                    stores_category_adapter.notifyDataSetChanged();
                    // Dismissed here, before the sections are parsed; the dismiss after the outer
                    // try runs again at the end.
                    pDialog.dismiss();

                    // dataObject keeps the data object because jsonObject1 is reused below for
                    // each section, while discoverItems is read from data at the end.
                    JSONObject dataObject = jsonObject1;
                    // A missing sections key throws here to the inner catch, after the vendor row
                    // has already been updated.
                    jsonArray = jsonObject1.getJSONArray("sections");
                    dataHelper.popular_game_Array.clear();
                    // Sections are taken by fixed index 0 to 3 into the four lists; getJSONObject
                    // throws JSONException when the array is shorter, which the inner catch only
                    // logs, so the missing section's list stays cleared and later sections and
                    // discoverItems are not parsed on that call.
                    jsonObject1 = new JSONObject(String.valueOf(jsonArray.getJSONObject(0)));

                    // The title is set straight from the section object, before its items are
                    // read.
                    txt_sec1.setText(jsonObject1.getString("title"));

                    for (int i1 = 0; i1 < jsonObject1.getJSONArray("items").length(); i1++) {
                        dataHelper.popular_game_model pojo = new dataHelper.popular_game_model();
                        jsonObject = new JSONObject(String.valueOf(jsonObject1.getJSONArray("items").getJSONObject(i1)));

                        // Every item copies its section's id and title, which is what the header
                        // handlers and set_title read from item 0.
                        pojo.sec_id = jsonObject1.getInt("id");
                        pojo.sec_title = jsonObject1.getString("title");
                        pojo.id = jsonObject.getInt("id");
                        pojo.title = jsonObject.getString("title");
                        pojo.vendor_id = jsonObject.getInt("vendor_id");
                        pojo.vendor_name = jsonObject.getString("vendor_name");
                        pojo.image = jsonObject.getString("image");
                        pojo.is_stock = jsonObject.getString("is_stock");
                        pojo.caption_title = jsonObject.getString("caption_title");
                        pojo.caption_color = jsonObject.getString("caption_color");
                        pojo.retail_price = Float.parseFloat(jsonObject.getString("retail_price"));
                        pojo.old_price = Float.parseFloat(jsonObject.getString("old_price"));

                        dataHelper.popular_game_Array.add(pojo);
                    }

                    // A section with no items has its whole block hidden.
                    if (dataHelper.popular_game_Array.size() <= 0) {
                        section1.setVisibility(View.GONE);
                    }

                    // Notified even when the section is empty and hidden.
                    popular_games_adapter.notifyDataSetChanged();

                    dataHelper.deals_array.clear();
                    // Same steps as section 0, filling deals_array from index 1.
                    jsonObject1 = new JSONObject(String.valueOf(jsonArray.getJSONObject(1)));

                    txt_sec2.setText(jsonObject1.getString("title"));

                    for (int i2 = 0; i2 < jsonObject1.getJSONArray("items").length(); i2++) {
                        dataHelper.popular_game_model pojo = new dataHelper.popular_game_model();
                        jsonObject = new JSONObject(String.valueOf(jsonObject1.getJSONArray("items").getJSONObject(i2)));

                        pojo.sec_id = jsonObject1.getInt("id");
                        pojo.sec_title = jsonObject1.getString("title");
                        pojo.id = jsonObject.getInt("id");
                        pojo.title = jsonObject.getString("title");
                        pojo.vendor_id = jsonObject.getInt("vendor_id");
                        pojo.vendor_name = jsonObject.getString("vendor_name");
                        pojo.image = jsonObject.getString("image");
                        pojo.is_stock = jsonObject.getString("is_stock");
                        pojo.caption_title = jsonObject.getString("caption_title");
                        pojo.caption_color = jsonObject.getString("caption_color");
                        pojo.retail_price = Float.parseFloat(jsonObject.getString("retail_price"));
                        pojo.old_price = Float.parseFloat(jsonObject.getString("old_price"));

                        dataHelper.deals_array.add(pojo);
                    }
                    if (dataHelper.deals_array.size() <= 0) {
                        section2.setVisibility(View.GONE);
                    }
                    deals_adapter.notifyDataSetChanged();

                    dataHelper.new_products_Array.clear();
                    // Index 2 fills new_products_Array in the same way.
                    jsonObject1 = new JSONObject(String.valueOf(jsonArray.getJSONObject(2)));

                    txt_sec3.setText(jsonObject1.getString("title"));

                    for (int i3 = 0; i3 < jsonObject1.getJSONArray("items").length(); i3++) {
                        dataHelper.popular_game_model pojo = new dataHelper.popular_game_model();
                        jsonObject = new JSONObject(String.valueOf(jsonObject1.getJSONArray("items").getJSONObject(i3)));

                        pojo.sec_id = jsonObject1.getInt("id");
                        pojo.sec_title = jsonObject1.getString("title");
                        pojo.id = jsonObject.getInt("id");
                        pojo.title = jsonObject.getString("title");
                        pojo.vendor_id = jsonObject.getInt("vendor_id");
                        pojo.vendor_name = jsonObject.getString("vendor_name");
                        pojo.image = jsonObject.getString("image");
                        pojo.is_stock = jsonObject.getString("is_stock");
                        pojo.caption_title = jsonObject.getString("caption_title");
                        pojo.caption_color = jsonObject.getString("caption_color");
                        pojo.retail_price = Float.parseFloat(jsonObject.getString("retail_price"));
                        pojo.old_price = Float.parseFloat(jsonObject.getString("old_price"));

                        dataHelper.new_products_Array.add(pojo);
                    }
                    if (dataHelper.new_products_Array.size() <= 0) {
                        section3.setVisibility(View.GONE);
                    }
                    new_products_adapter.notifyDataSetChanged();


                    dataHelper.pre_order_array.clear();
                    // Index 3 fills pre_order_array; any sections after index 3 are ignored.
                    jsonObject1 = new JSONObject(String.valueOf(jsonArray.getJSONObject(3)));

                    txt_sec4.setText(jsonObject1.getString("title"));

                    for (int i4 = 0; i4 < jsonObject1.getJSONArray("items").length(); i4++) {
                        dataHelper.popular_game_model pojo = new dataHelper.popular_game_model();
                        jsonObject = new JSONObject(String.valueOf(jsonObject1.getJSONArray("items").getJSONObject(i4)));

                        pojo.sec_id = jsonObject1.getInt("id");
                        pojo.sec_title = jsonObject1.getString("title");
                        pojo.id = jsonObject.getInt("id");
                        pojo.title = jsonObject.getString("title");
                        pojo.vendor_id = jsonObject.getInt("vendor_id");
                        pojo.vendor_name = jsonObject.getString("vendor_name");
                        pojo.image = jsonObject.getString("image");
                        pojo.is_stock = jsonObject.getString("is_stock");
                        pojo.caption_title = jsonObject.getString("caption_title");
                        pojo.caption_color = jsonObject.getString("caption_color");
                        pojo.retail_price = Float.parseFloat(jsonObject.getString("retail_price"));
                        pojo.old_price = Float.parseFloat(jsonObject.getString("old_price"));

                        dataHelper.pre_order_array.add(pojo);
                    }
                    if (dataHelper.pre_order_array.size() <= 0) {
                        section4.setVisibility(View.GONE);
                    }
                    preOrder_adapter.notifyDataSetChanged();

                    // discoverItems fills discover_game_Array with product_model objects, which
                    // carry no section id or title; no adapter on this screen is notified for
                    // them.
                    dataHelper.discover_game_Array.clear();

                    jsonArray = dataObject.getJSONArray("discoverItems");

                    for (int i5 = 0; i5 < dataObject.getJSONArray("discoverItems").length(); i5++) {
                        dataHelper.product_model pojo = new dataHelper.product_model();
                        jsonObject = new JSONObject(String.valueOf(dataObject.getJSONArray("discoverItems").getJSONObject(i5)));

                        pojo.id = jsonObject.getInt("id");
                        pojo.vendor_id = jsonObject.getInt("vendor_id");
                        pojo.vendor_name = jsonObject.getString("vendor_name");
                        pojo.image = jsonObject.getString("image");
                        pojo.title = jsonObject.getString("title");
                        pojo.caption_title = jsonObject.getString("caption_title");
                        pojo.caption_color = jsonObject.getString("caption_color");
                        pojo.retail_price = Float.parseFloat(jsonObject.getString("retail_price"));
                        pojo.old_price = Float.parseFloat(jsonObject.getString("old_price"));

                        dataHelper.discover_game_Array.add(pojo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                // Any other exception, including NullPointerException from a missing body or bad
                // JSON and NumberFormatException from a price, lands here.
                connection_error();
            }
            // Runs on every path, including the outer catch, so the non-cancelable dialog
            // never stays open after a request.
            pDialog.dismiss();

            // Constructed with the activity after every response, whether parsing succeeded or
            // not.
            new read_cart(getActivity());

        }
    }

    /**
     * Shows a dismissible error dialog with a retry button; the progress dialog is dismissed
     * first, so the two never show together.
     */
    public void connection_error(){
        pDialog.dismiss();
        final Dialog alertDialog = new Dialog(getActivity());

        // setContentView comes first so the findViewById calls below find views in this layout.
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout main = (LinearLayout)alertDialog.findViewById(R.id.main);
        TextView txt = (TextView)alertDialog.findViewById(R.id.txt);
        Button btn = (Button)alertDialog.findViewById(R.id.btn);

        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry closes the error dialog, shows pDialog again so the non-cancelable spinner
                // covers the request, and starts a new homeAPI.
                alertDialog.dismiss();
                pDialog.show();
                new homeAPI().execute();
            }
        });

        // Touching outside closes the dialog without retrying, leaving the screen with whatever
        // data it already had.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Makes the dialog window background transparent, so only the dialog_view layout is
        // visible.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

}
