/*
 * Adds a product to the server-side temporary cart, then reloads the cart state. The constructor
 * stores its arguments, shows a progress dialog the user cannot cancel and sends the addtocart
 * request, and both callbacks dismiss that dialog on the main thread. On success it saves the
 * vendor id to dataHelper and to the preferences, shows a dialog offering to keep shopping or open
 * Cart unless the add came from the cart screen, and then reloads through Cart.getcart() or a new
 * read_cart. An error text in data, or a body that cannot be parsed, is shown through alert
 * instead.
 */
package net.taltavo.phoenix.Data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import net.taltavo.phoenix.Activities.Cart;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class write_to_cart {

    private SQLiteDatabase db;


    Context context;
    ProgressDialog dialog;


    String code;
    int id;
    String title;
    int quantity;
    double price;
    String image;
    private SharedPreferences.Editor write;
    int vendor_id;


    /**
     * The Context must be an Activity context, because a ProgressDialog is shown with it right
     * away and a Dialog later.
     */
    public write_to_cart(Context context, int id, String code, String title, int quantity, double price, String image, int vendor_id) {

        SharedPreferences read;
        read = context.getSharedPreferences("Phoenix", Context.MODE_PRIVATE);
        // The editor is kept in a field so the success callback can save the vendor id after the
        // request finishes.
        write = read.edit();

        this.context = context;

        this.id = id;
        this.quantity = quantity;
        this.price = price;
        this.vendor_id = vendor_id;

        dialog = new ProgressDialog(context);

        Resources resources = context.getResources();
        dialog.setIcon(R.drawable.cart);

        String loadingString = String.format(resources.getString(R.string.adding_to_cart));
        dialog.setMessage(loadingString);
        // Because the dialog cannot be cancelled, only the callbacks close it, so each path
        // through them must call dismiss.
        dialog.setCancelable(false);
        dialog.show();


        try {
            // The request starts only after the dialog is showing, so the dialog is visible before
            // any callback can dismiss it.
            addtocart();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public void addtocart() throws IOException {





        MediaType mediaType = MediaType.parse("application/json");

        String url = dataHelper.base_url + "addtocart";

        Log.d("DEBUGAPI", "addtocart API >>> " + url);

        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();


        try  {
            // The body carries only the cart key, product, quantity and price, for example
            // {"temp_uniqueid":"42","product_id":7,"quantity":2,"price":3.5}; vendor_id is not
            // sent and is used only after success.
            jsonObject.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));

            jsonObject.put("product_id", id);

            jsonObject.put("quantity", quantity);
            jsonObject.put("price", price);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("DEBUGAPI", "addtocart API postdata >>> " + jsonObject.toString());

        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());


        Request request = new Request.Builder()

                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        // The callbacks run on an OkHttp worker thread, so the dialog and views are touched only
        // inside runnables posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                final String mMessage = e.getMessage().toString();


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();


                        Toast toast = Toast.makeText(context, mMessage, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();


                        // Even after a failed add the cart is reloaded, so the screen shows what
                        // the server currently holds.
                        if (dataHelper.from_cart) {
                            try {
                                Cart.getcart();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            new read_cart(context);
                        }

                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body can be read only once, so it is read here on the worker thread and the
                // string is handed to the main thread.
                final String mMessage = response.body().string();


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            // The outer try catches a body that is not valid JSON and shows the
                            // connection error instead.
                            JSONObject json = new JSONObject(mMessage.toString());

                            String message = "";

                            // Any exception in this block, not only a data value that is not an
                            // object, goes to the catch below, which shows data as text.
                            try {


                                // throws when "data" is an error message instead of an object
                                JSONObject data = json.getJSONObject("data");


                                Log.d("DEBUGAPI","dataHelper.from_cart  >>> "+dataHelper.from_cart);
                                // Adds made from the cart screen skip saving the vendor id and the
                                // confirmation dialog and only refresh the cart.
                                if (!dataHelper.from_cart) {

                                    Log.d("DEBUGAPI","dataHelper.vendor_id_addToCart  >>> "+vendor_id);

                                 dataHelper.vendor_id_addToCart = vendor_id;

                                 // commit writes to disk synchronously, so the vendor id is saved
                                 // before the dialog appears.
                                 write.putInt("vendor_id_addToCart", vendor_id);

                                 write.commit();



                                    final Dialog d = new Dialog(context);

                                    d.setContentView(R.layout.dialog_view_add);

                                    LinearLayout main = (LinearLayout) d.findViewById(R.id.main);
                                    final TextView txt = (TextView) d.findViewById(R.id.txt);
                                    Button continue_shopping = (Button) d.findViewById(R.id.btn_continue);
                                    Button view_cart = (Button) d.findViewById(R.id.btn_cart);

                                    txt.setText(R.string.success_add);

                                    continue_shopping.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                        }
                                    });

                                    view_cart.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                            context.startActivity(new Intent(context, Cart.class));
                                        }
                                    });
                                    // Touches outside the dialog do not close it, so only its two
                                    // buttons or the back key do.
                                    d.setCanceledOnTouchOutside(false);
                                    d.show();


                                    // The window background is set after show so the layout's own
                                    // background shows with nothing behind it.
                                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                                }


                                // Runs after the optional dialog, so the badge or cart screen
                                // refreshes while the dialog is open.
                                if (dataHelper.from_cart) {
                                    try {
                                        Cart.getcart();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    new read_cart(context);
                                }

                            } catch (Exception e) {
                                // When data is a plain string, such as a server error text, that
                                // string is what the alert shows.
                                message = json.getString("data").toString();

                                alert.show(context, message);

                            }

                        } catch (JSONException e) {
                            // This path means the body could not be parsed at all, so the cart is
                            // not reloaded.
                            alert.show(context, R.string.connectionError);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
