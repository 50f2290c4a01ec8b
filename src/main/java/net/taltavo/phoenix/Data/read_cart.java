/*
 * Fetches the server's temporary cart for the current unique_id and area, then rebuilds
 * dataHelper's cart list, totals and item count from it. The constructor sends the request at once
 * and returns, and OkHttp runs it on its own thread. The response body is read on that thread,
 * then parsed on the main thread through a Handler. There the shared fields are replaced and the
 * badge of the screen named by update_cart is refreshed. Callers therefore see new values only
 * after the callback has run.
 */
package net.taltavo.phoenix.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.taltavo.phoenix.Activities.Get_More_Product;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Activities.Product_List;
import net.taltavo.phoenix.Activities.Search;
import net.taltavo.phoenix.Activities.Vendors_List;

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

public class read_cart {




    String code;
    int id;
    String title;
    int quantity;
    double price;
    String image;


    private SQLiteDatabase db;

    Context context;


    /**
     * The constructor only schedules the request; it returns nothing, and the results appear later
     * in dataHelper.
     */
    public read_cart(Context context) {

        this.context = context;


        try {
            readcart();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void readcart() throws IOException {



        MediaType mediaType = MediaType.parse("application/json");

        String url = dataHelper.base_url + "getTempOrders";

        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();
        try  {
            // unique_id goes out as a string and area_id as a number, for example
            // {"temp_uniqueid":"42","area_id":5}, and the area id lets the server price delivery
            // into delivery_charges.
            jsonObject.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));
            jsonObject.put("area_id", dataHelper.selected_area_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());

        Request request = new Request.Builder()

                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        // enqueue returns at once and runs both callbacks on an OkHttp worker thread, which is why
        // each hands its work to the main looper before touching shared state or views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                // On failure nothing changes: cart_Array, the totals and the count keep their
                // previous values, and no badge is refreshed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {




                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body is read here, off the main thread, because reading it does network I/O
                // and a response body can be consumed only once.
                final String mMessage = response.body().string();


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {


                        if (mMessage != null) {




                            try {
                                JSONObject json =  new JSONObject(mMessage.trim());

                                // Resetting before parsing means a malformed response leaves an
                                // empty cart with zero totals instead of the previous contents.
                                dataHelper.cart_Array.clear();

                                dataHelper.subtotal = 0;
                                dataHelper.deliveryfee = 0;
                                dataHelper.total = 0;


                                // The key names must match the response exactly as written here; a
                                // missing one throws JSONException, which skips the rest of
                                // parsing.
                                JSONArray cart=   json.getJSONObject("data").getJSONArray("temoOrders");

                                dataHelper.subtotal=   json.getJSONObject("data").getDouble("total");
                                dataHelper.deliveryfee=   json.getJSONObject("data").getDouble("delivery_charges");
                                dataHelper.total=  json.getJSONObject("data").getDouble("grandtotal");


                                // An empty array leaves cart_Array empty while the totals read
                                // above are kept.
                                if (cart.length() > 0) {




                                    for (int i = 0; i < cart.length(); i++) {

                                        dataHelper.cart_model cmodel = new dataHelper.cart_model();


                                        JSONObject jsonObject= new JSONObject(String.valueOf(cart.getJSONObject(i)));


                                        // A missing field in any row throws and ends the loop, so
                                        // rows parsed before it stay in the list and later rows
                                        // are dropped.
                                        cmodel.code=jsonObject.getString("id");
                                        cmodel.id=jsonObject.getInt("product_id");
                                        cmodel.title=jsonObject.getString("title");
                                        cmodel.count=jsonObject.getInt("quantity");
                                        cmodel.price=jsonObject.getDouble("unitprice");
                                        cmodel.total_price=jsonObject.getDouble("subtotal");
                                        cmodel.image=jsonObject.getString("imageUrl");



                                        dataHelper.cart_Array.add(cmodel);

                                    }

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        // Runs after success, a parse failure or a null body alike, so the count
                        // always equals the current list size.
                        dataHelper.cart = dataHelper.cart_Array.size();

                        // Only one screen's static set_badge is called, chosen by the name the
                        // caller stored in update_cart.
                        if (dataHelper.update_cart.equals("home")) {
                            Home.set_badge();
                        } else if (dataHelper.update_cart.equals("get_more_products")) {
                            Get_More_Product.set_badge();
                        }else if (dataHelper.update_cart.equals("product_list")) {
                            Product_List.set_badge();
                        }else if (dataHelper.update_cart.equals("vendor_list")) {
                            Vendors_List.set_badge();
                        }else if (dataHelper.update_cart.equals("product_details")) {
                            Product_Details.set_badge();
                        }else if (dataHelper.update_cart.equals("search")) {
                            Search.set_badge();
                        }

                    }

                });
            }
        });
    }

}
