/*
 * Binds the shared dataHelper.popular_game_Array list to product cards, each showing an image, an
 * optional caption tag, the price, title, vendor and a like icon. Tapping the cart icon or the add
 * text hands the product, with quantity 1, to write_to_cart. Tapping the image puts its id in
 * dataHelper.selected_product_id and opens Product_Details. Tapping the like icon stores the row
 * in position and calls wishRequest or deletewishRequest, which send JSON POSTs through OkHttp
 * with a bearer token. Their callbacks post to the main looper, where they change the item's like
 * value and rebind that row.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;

import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.write_to_cart;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Popular_Games_Adapter extends RecyclerView.Adapter<Popular_Games_Adapter.viewholder> {


    Context context;
    /**
     * Row of the latest like click. wishRequest and deletewishRequest copy it when they start,
     * so their callbacks update the row that was clicked.
     */
    int position;
    String outputCode, response;


    public Popular_Games_Adapter(Context context) {
        this.context = context;

    }

    JSONObject json;

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_popular_game, parent, false);

        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int index) {

        // Both an empty string and the text "null" count as no image, and the login drawable is
        // shown in its place.
        if (dataHelper.popular_game_Array.get(index).image.equals("") ||
                dataHelper.popular_game_Array.get(index).image.equals("null")) {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(dataHelper.popular_game_Array.get(index).image).fitCenter().into(holder.img);
        }

        // INVISIBLE hides the tag but keeps its space in the card, so rows with and without a
        // caption line up the same.
        if (dataHelper.popular_game_Array.get(index).caption_title.equals("") ||
                dataHelper.popular_game_Array.get(index).caption_title.equals("null")) {
            holder.tag_layer.setVisibility(View.INVISIBLE);
        } else {
            holder.tag_layer.setVisibility(View.VISIBLE);
            // The background colour is set only when caption_color has text. Color.parseColor
            // accepts forms such as "#FF0000" and throws IllegalArgumentException on text it
            // cannot parse.
            if (!(dataHelper.popular_game_Array.get(index).caption_color.equals("") ||
                    dataHelper.popular_game_Array.get(index).caption_color.equals("null"))) {
                holder.tag.setBackgroundColor(Color.parseColor(dataHelper.popular_game_Array.get(index).caption_color));
            }
            holder.tag.setText(dataHelper.popular_game_Array.get(index).caption_title);
        }

        // The price and the unit are joined with one space. For example, retail_price 120 becomes
        // "120 " followed by dataHelper.unit.
        holder.txt_price.setText(dataHelper.popular_game_Array.get(index).retail_price+" "+dataHelper.unit);

        holder.txt_name.setText(dataHelper.popular_game_Array.get(index).title);

        holder.txt_shop_name.setText(dataHelper.popular_game_Array.get(index).vendor_name);

        // Only like == 1 shows the filled icon; every other value shows the unlike icon.
        if (dataHelper.popular_game_Array.get(index).like == 1) {
            holder.img_like.setImageResource(R.drawable.like);
        } else {
            holder.img_like.setImageResource(R.drawable.unlike);
        }

        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request methods take no arguments and read the row from this field, so it
                // must be set before either one is called.
                position = index;

                try {
                    // A like value of 0 saves the item to the wish list, and any other value
                    // deletes it.
                    if (dataHelper.popular_game_Array.get(index).like == 0) {

                        wishRequest();

                    } else {

                        deletewishRequest();

                    }

                    // like changes only later, in the request callbacks, so this immediate rebind
                    // still shows the old icon. The icon switches when a callback calls
                    // notifyItemChanged again.
                    notifyItemChanged(index);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        // The product's id, code, title, price, image and vendor_id go to write_to_cart with
        // quantity 1. Creating the object is the whole action, and the instance is not kept.
        holder.img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new write_to_cart(context, dataHelper.popular_game_Array.get(index).id, dataHelper.popular_game_Array.get(index).code,
                        dataHelper.popular_game_Array.get(index).title, 1, dataHelper.popular_game_Array.get(index).retail_price,
                        dataHelper.popular_game_Array.get(index).image, dataHelper.popular_game_Array.get(index).vendor_id);


            }
        });

        // Same call as the cart icon, so both controls add the product in the same way.
        holder.txt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                new write_to_cart(context, dataHelper.popular_game_Array.get(index).id, dataHelper.popular_game_Array.get(index).code,
                        dataHelper.popular_game_Array.get(index).title, 1, dataHelper.popular_game_Array.get(index).retail_price,
                        dataHelper.popular_game_Array.get(index).image, dataHelper.popular_game_Array.get(index).vendor_id);


            }
        });





        // The product id is passed through the shared field selected_product_id, not the Intent,
        // and it is set before startActivity is called.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_product_id = dataHelper.popular_game_Array.get(index).id;
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so a change to that list needs a notify
        // call before the RecyclerView sees it.
        return dataHelper.popular_game_Array.size();
    }


    /**
     * Posts {"product_id":"<id>"} to dataHelper.base_url + "saveWishItem", with the id sent as a
     * string. For example, id 42 gives {"product_id":"42"}. enqueue returns at once, and the
     * result arrives in the callback below.
     */
    public void wishRequest() throws IOException {
        final int position = this.position;

        MediaType JSON = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "saveWishItem";

        // A new OkHttpClient is built for every request.
        OkHttpClient client = new OkHttpClient();
        JSONObject paramsquery = new JSONObject();
        try {
            paramsquery.put("product_id", String.valueOf(dataHelper.popular_game_Array.get(position).id));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, paramsquery.toString());

        // The Authorization header is "Bearer " followed by dataHelper.user_token.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        okhttp3.Call call = client.newCall(request);

        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {

                // OkHttp calls this on a background thread. like is reset to 0, the value it had
                // before the save, on the main thread.
                String mMessage = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.popular_game_Array.get(position).like=0;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                // The body is read here on the background thread, and only the resulting string is
                // handed to the main thread.
                final String mMessage = response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(mMessage);
                            String data = jsonObject.getString("data");
                            // The reply must be a JSON object with a "data" field. If that field
                            // is "Invalid API token", a not-logged-in alert is shown and like
                            // stays 0. Any other value sets like to 1. If the field is missing or
                            // the reply is not JSON, a JSONException is caught and like is left
                            // unchanged.
                            if (data.equals("Invalid API token")){
                                alert.show(context,R.string.not_login);
                            }else{
                                dataHelper.popular_game_Array.get(position).like=1;
                                notifyItemChanged(position);
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }
                    }

                };
                mainHandler.post(myRunnable);
            }

        });
    }

    /**
     * Like wishRequest, but posts to "deleteWishItem", and the product id is sent under the key
     * "id" instead of "product_id".
     */
    public void deletewishRequest() throws IOException {
        final int position = this.position;

        MediaType JSON = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "deleteWishItem";

        OkHttpClient client = new OkHttpClient();
        JSONObject paramsquery = new JSONObject();
        try {
            paramsquery.put("id", String.valueOf(dataHelper.popular_game_Array.get(position).id));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, paramsquery.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        okhttp3.Call call = client.newCall(request);

        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {

                String mMessage = String.valueOf(e.getMessage());
                // Resets like to 1, the value it had before the delete, on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.popular_game_Array.get(position).like=1;
                        notifyItemChanged(position);
                    }
                });

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                // The body is read but not checked, so any response, whatever its content or
                // status code, sets like to 0.
                final String mMessage = response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        dataHelper.popular_game_Array.get(position).like=0;
                        notifyItemChanged(position);

                    }

                };
                mainHandler.post(myRunnable);
            }

        });
    }



    /**
     * Shows the connection-error string through alert.
     */
    public void connection_error() {
        alert.show(context, R.string.connectionError);
    }

    /**
     * Looks up each view once when a row is inflated, so later binds can reuse the references.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img, img_like,img_cart;
        TextView txt_price, txt_name, txt_shop_name,txt_add_cart,tag;
        androidx.cardview.widget.CardView tag_layer;



        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.img);
            img_like = itemView.findViewById(R.id.img_like);
            img_cart = itemView.findViewById(R.id.img_add);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_shop_name = itemView.findViewById(R.id.txt_shop_name);
            txt_add_cart = itemView.findViewById(R.id.txt_add);
            tag = itemView.findViewById(R.id.tag);
            tag_layer = itemView.findViewById(R.id.tag_layer);



        }
    }
}
