/*
 * Shows one order's number, date, customer, address, payment, totals and item lines, for the order
 * whose id is in dataHelper.track_id. onCreateView binds the text views into static fields, sets
 * dataHelper.order, shows a non-cancelable loading dialog and calls orderdetails. orderdetails
 * POSTs the id to userOrdersDetails with the Bearer token. The whole reply is handled in one
 * Runnable on the main looper: it refills dataHelper.cart_Array with the items, writes the order
 * fields into the views and the coupon values into dataHelper, then notifies
 * order_details_adapter. onDestroyView closes the dialog if the screen goes away first.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;

import net.taltavo.phoenix.Adapters.order_Details_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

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

public class order_Details extends Fragment {

    private RecyclerView cart_recycler;
    private AppBarLayout appbar;
    /**
     * The adapter, dialog and text views are static, so every instance shares them. They point at
     * the views of the most recently created instance.
     */
    public static order_Details_Adapter order_details_adapter;
    public static ProgressDialog pDialog;
    int quantity;
    int intcount;

    private SQLiteDatabase db;
    private SharedPreferences preferences;
    private int position;
    private DisplayMetrics disp;
    private JSONObject json;

    private String response;
    private String OutputCode;
    /**
     * These are set in onCreateView and written by the reply Runnable. txt_shipping, txt_discount
     * and lable_total also change with the coupon fields.
     */
    public static TextView txt_subtotal, txt_shipping, txt_discount, txt_total, empty,lable_total, txt_payment, txt_date, txt_id, txt_payment_details, txt_address, txt_name;
    public static Button btn_checkout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI","Current File  >>> "+this.getClass().getSimpleName());
        View order = inflater.inflate(R.layout.fragment_order__details, container, false);
        cart_recycler = (RecyclerView) order.findViewById(R.id.cart_recycler);
        txt_name = (TextView) order.findViewById(R.id.name);
        txt_id = (TextView) order.findViewById(R.id.orderno);
        txt_date = (TextView) order.findViewById(R.id.date);
        txt_payment = (TextView) order.findViewById(R.id.payment);
        txt_payment_details = (TextView) order.findViewById(R.id.payment_details);
        txt_address = (TextView) order.findViewById(R.id.address);
        txt_subtotal = (TextView) order.findViewById(R.id.subtotal);
        txt_shipping = (TextView) order.findViewById(R.id.shipping);
        txt_discount = (TextView) order.findViewById(R.id.discount);
        txt_total = (TextView) order.findViewById(R.id.total);
        lable_total = (TextView) order.findViewById(R.id.txt_total);

        // Sets dataHelper.order to true for this screen. The list fragments' define_view set it
        // back to false.
        dataHelper.order = true;
        pDialog = new ProgressDialog(getActivity()) ;
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        pDialog.setCancelable(false);

        // The dialog stays up until the reply Runnable, onFailure or onDestroyView dismisses it.
        pDialog.show();

        // orderdetails is called before the adapter below is created. The reply handler needs
        // order_details_adapter, but it runs from a Runnable posted to the main looper. That
        // Runnable can run only after this method, which is itself on the main thread, has
        // returned and the adapter is set.
        try {
            orderdetails();
        } catch (IOException e) {
            e.printStackTrace();
        }

        order_details_adapter = new order_Details_Adapter(getActivity());
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size. Up
        // to 20 off-screen item views are cached for reuse.
        cart_recycler.setHasFixedSize(true);
        cart_recycler.setItemViewCacheSize(20);
        cart_recycler.setDrawingCacheEnabled(true);
        cart_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        cart_recycler.setLayoutManager(llm1);
        cart_recycler.setAdapter(order_details_adapter);

        return order;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Left before the reply came: the loading dialog goes with the screen.
        pDialog.dismiss();
    }

    /**
     * Sends a JSON body with orderid set to track_id as text. It POSTs this to base_url plus
     * userOrdersDetails with Accept, Content-Type and Bearer headers, enqueues the call and
     * returns before the reply arrives.
     */
    public void orderdetails() throws IOException {

        final MediaType MEDIA_TYPE = MediaType.parse("application/json");
        String url = dataHelper.base_url + "userOrdersDetails";


        final OkHttpClient client = new OkHttpClient();
        JSONObject postdata = new JSONObject();

        try {
            postdata.put("orderid", String.valueOf(dataHelper.track_id));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBody.create(MEDIA_TYPE, postdata.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                final String mMessage = String.valueOf(e.getMessage());
                // A transport failure only closes the dialog. No message is shown, and the views
                // keep the text they had from the layout.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the callback thread, since string() does blocking I/O.
                // Only parsing and view updates move to the main looper.
                final String mMessage = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the screen was left has nothing to show (its
                        // dialog closed with its view). Any other reply closes the dialog, also an
                        // empty or failed parse.
                        if (!isAdded()) return;
                        pDialog.dismiss();

                        if(mMessage!=null) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(mMessage.trim());

                                // cart_Array is emptied before data is read, so a reply that then
                                // fails to parse leaves the item list empty.
                                dataHelper.cart_Array.clear();
                                JSONArray array = json.getJSONArray("data");


                                // Each element of data is one order. With one element the views
                                // show that order. With several, the item lines from all of them
                                // are appended, and each setText below overwrites the last, so the
                                // views end with the final order's fields.
                                if(array.length()>0){


                                    for(int i=0;i<array.length();i++) {

                                        // The item lines sit at data[i].ordersLists.orders.
                                        // Re-parsing them from their string form builds a new
                                        // JSONArray for the inner loop.
                                        JSONArray items = new JSONArray(String.valueOf(array.getJSONObject(i).getJSONObject("ordersLists").getJSONArray("orders")));


                                        for(int y=0;y<items.length();y++) {
                                            dataHelper.cart_model cart_model = new dataHelper.cart_model();
                                            JSONObject m = new JSONObject(String.valueOf(items.getJSONObject(y)));

                                            cart_model.title = m.getString("item_name");
                                            cart_model.count = m.getInt("quantity");
                                            cart_model.price = m.getDouble("unit_price");
                                            // sub_total is read with getInt, so a value such as
                                            // 12.5 becomes 12. unit_price is read with getDouble
                                            // and keeps its decimals.
                                            cart_model.total_price =m.getInt("sub_total");
                                            cart_model.image = m.getString("image");
                                            dataHelper.cart_Array.add(cart_model);
                                        }


                                            pDialog.dismiss();
                                            txt_id.setText(array.getJSONObject(i).getString("order_id"));
                                            txt_date.setText(array.getJSONObject(i).getString("created_at"));
                                            // The coupon amount, code and free-delivery flag are
                                            // stored in dataHelper's static fields as well as
                                            // shown in the views.
                                            dataHelper.discount = array.getJSONObject(i).getDouble("coupon_amount");
                                            dataHelper.discount_code = array.getJSONObject(i).getString("coupon_code");
                                            dataHelper.discount_free = array.getJSONObject(i).getInt("is_coupon_free");

                                            txt_shipping.setText(array.getJSONObject(i).getJSONObject("ordersLists").getString("delivery_charges") + " " + dataHelper.unit);
                                            // discount is a double, so a coupon_amount of 0 shows
                                            // as 0.0 followed by the unit, and the total keeps the
                                            // layout's label. Any positive amount relabels the
                                            // total as after-discount.
                                            txt_discount.setText(dataHelper.discount + " " + dataHelper.unit);
                                            if (dataHelper.discount > 0) {
                                                lable_total.setText(getResources().getString(R.string.after_discount));
                                            }
                                            // An is_coupon_free of 1 replaces the delivery charge
                                            // text set just above with the free-delivery string.
                                            // This setText must therefore come after that one.
                                            if (dataHelper.discount_free == 1)
                                                txt_shipping.setText(R.string.free_delivery);
                                            // Only the exact text Not Paid turns the status red.
                                            // Any other is_paid value shows green.
                                            if (array.getJSONObject(i).getString("is_paid").equals("Not Paid"))
                                                txt_payment.setTextColor(getActivity().getResources().getColor(R.color.red2));
                                            else
                                                txt_payment.setTextColor(getActivity().getResources().getColor(R.color.green));
                                            txt_payment.setText(array.getJSONObject(i).getString("is_paid"));

                                            // COD shows the cash-on-delivery string. Any other
                                            // pay_mode needs a payments object with payment_id and
                                            // presult, which are shown on two lines.
                                            if (array.getJSONObject(i).getString("pay_mode").equals("COD")) {
                                                txt_payment_details.setText(R.string.cashon_delivery);
                                        }
                                        else {
                                            txt_payment_details.setText(array.getJSONObject(i).getJSONObject("payments").getString("payment_id") + "\n" + array.getJSONObject(i).getJSONObject("payments").getString("presult"));
                                        }

                                        txt_name.setText(array.getJSONObject(i).getString("name"));
                                        // Joins seven address fields with " , " in a fixed order,
                                        // from state to floor. A missing field throws, which
                                        // leaves the address and the totals below it unset.
                                        txt_address.setText(array.getJSONObject(i).getString("state") + " , " + array.getJSONObject(i).getString("area") + " , " + array.getJSONObject(i).getString("block") + " , " + array.getJSONObject(i).getString("street") + " , " + array.getJSONObject(i).getString("avenue") + " , " + array.getJSONObject(i).getString("house") + " , " + array.getJSONObject(i).getString("floor"));
                                        txt_subtotal.setText(array.getJSONObject(i).getJSONObject("ordersLists").getString("totalprice") + " " + dataHelper.unit);
                                        txt_total.setText(array.getJSONObject(i).getJSONObject("ordersLists").getString("grandtotal") + " " + dataHelper.unit);
                                    }
                                    // Runs once after all orders are read, so the adapter redraws
                                    // from the refilled cart_Array. It does not run when data is
                                    // empty or parsing fails.
                                    order_details_adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                // A JSON error is only logged, the loading dialog being closed
                                // above. Views already set before the failing key keep their new
                                // values.
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        });
    }

}
