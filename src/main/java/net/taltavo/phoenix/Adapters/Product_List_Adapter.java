/*
 * Shows the shared dataHelper.product_array as product cards, reading each row from that static
 * list by index on every bind. Tapping the image stores the product id in dataHelper and opens
 * Product_Details, and either cart control hands the row to write_to_cart with quantity 1. The
 * like icon calls wishRequest or deletewishRequest, which POST JSON with the user's bearer token
 * and then, on the main thread, set that row's like flag and redraw it. The click listener sets
 * the position field first, because both requests read it to know which row they serve.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;

import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.write_to_cart;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Product_List_Adapter extends RecyclerView.Adapter<Product_List_Adapter.viewholder> {
    /**
     * Supplied by the caller and used for Glide loads, starting activities, the alert dialogs and
     * write_to_cart.
     */
    Context context;
    /**
     * Index of the row whose like icon was tapped last. wishRequest and deletewishRequest copy it
     * when they start, so their callbacks keep to the tapped row.
     */
    int position;
    public Product_List_Adapter(Context context) {
        this.context=context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_product_item, parent, false);
        return new viewholder(view);

    }


    /**
     * Each bind reads every value again from product_array.get(index), and the listeners capture
     * index as it is now, so the list must not change order or size without a matching notify
     * call.
     */
    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int index) {

        // An image of "" or the literal text "null" falls back to the bundled login drawable; any
        // other value goes to Glide as the image source.
        if (dataHelper.product_array.get(index).image.equals("") || dataHelper.product_array.get(index).image.equals("null")) {
            Glide.with(context).load(R.drawable.login).fitCenter()
                    .into(holder.img);
        } else {
            Glide.with(context).load(dataHelper.product_array.get(index).image)
                    .into(holder.img);
        }

        if (dataHelper.product_array.get(index).caption_title.equals("") || dataHelper.product_array.get(index).caption_title.equals("null")) {
            // INVISIBLE rather than GONE, so the empty tag card still takes its space in the row.
            holder.tag_layer.setVisibility(View.INVISIBLE);
        } else {
            holder.tag_layer.setVisibility(View.VISIBLE);
            // The colour is applied only when present, and must be text Color.parseColor accepts,
            // such as "#FF5722"; other text makes parseColor throw IllegalArgumentException during
            // the bind.
            if (!(dataHelper.product_array.get(index).caption_color.equals("") || dataHelper.product_array.get(index).caption_color.equals("null"))) {
                holder.tag.setBackgroundColor(Color.parseColor(dataHelper.product_array.get(index).caption_color));
            }
            holder.tag.setText(dataHelper.product_array.get(index).caption_title);
        }
        // Joins price and the shared unit with one space, e.g. a price of 250 with unit "EUR"
        // shows "250 EUR".
        holder.txt_price.setText(String.valueOf(dataHelper.product_array.get(index).retail_price + " " + dataHelper.unit));
        holder.txt_shop_name.setText(dataHelper.product_array.get(index).vendor_name);
        holder.txt_name.setText(dataHelper.product_array.get(index).title);
        // Only a like value of exactly 1 shows the filled icon; 0 or any other value shows the
        // unlike icon.
        if(dataHelper.product_array.get(index).like==1){    holder.img_like.setImageResource(R.drawable.like);}else {holder.img_like.setImageResource(R.drawable.unlike);}

        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A liked row is removed from the wish list. Otherwise the row is marked liked and
                // redrawn before the server answers; the request's callbacks then keep or revert
                // this flag for the tapped row.
                position=index;
                try {
                    if (dataHelper.product_array.get(position).like==1) {
                        deletewishRequest();
                        return;
                    }
                    dataHelper.product_array.get(position).like=1;
                    notifyItemChanged(position);
                    wishRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears dataHelper.from_cart first, then builds a write_to_cart from this row with
        // quantity 1. The new object is not stored, so its work happens in its constructor.
        holder.img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.from_cart = false;
                new write_to_cart(context, dataHelper.product_array.get(index).id,
                        dataHelper.product_array.get(index).code,
                        dataHelper.product_array.get(index).title,
                        1, dataHelper.product_array.get(index).retail_price,
                        dataHelper.product_array.get(index).image,
                        dataHelper.product_array.get(index).vendor_id);
            }});

        // Same action as the cart icon, so a change to one of these two listeners belongs in both.
        holder.txt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.from_cart = false;
                new write_to_cart(context, dataHelper.product_array.get(index).id,
                        dataHelper.product_array.get(index).code,
                        dataHelper.product_array.get(index).title,
                        1, dataHelper.product_array.get(index).retail_price,
                        dataHelper.product_array.get(index).image,
                        dataHelper.product_array.get(index).vendor_id);
            }
        });

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product reaches Product_Details through the static selected_product_id, not
                // an Intent extra, so it is set before startActivity.
                dataHelper.selected_product_id = dataHelper.product_array.get(index).id;
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });
    }


    @Override
    public int getItemCount() {
        // The count is the live size of the shared list, so it changes as soon as product_array
        // does, whether or not the adapter was notified.
        return dataHelper.product_array.size();
    }

    /**
     * Looks up the row's views once per holder, so each bind only sets their content.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img,img_like,img_cart;
        TextView txt_price,txt_name,tag,txt_shop_name,txt_add_cart;
        CardView tag_layer;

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

    /**
     * Sends {"product_id": "<id>"} to base_url + "saveWishItem" with JSON headers and the token as
     * a Bearer header, using a new OkHttpClient. The call is asynchronous, so this returns before
     * the flag is kept or reverted.
     */
    public void wishRequest() throws IOException {
        // This local shadows the field, so every later use of position in this method and its
        // callbacks means the copy.
        final int position = this.position;


        final MediaType JSON = MediaType.parse("application/json");


        String url = dataHelper.base_url + "saveWishItem";
        OkHttpClient client = new OkHttpClient();

        final JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as a JSON string, e.g. product 42 gives {"product_id":"42"}. A
            // JSONException is only printed and the request still goes out.
            jsonObject.put("product_id", String.valueOf(dataHelper.product_array.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // enqueue runs these callbacks on an OkHttp background thread. That is why their list
        // and adapter work is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                // Reverts the optimistic like when the request could not be sent or completed, on
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.product_array.get(position).like=0;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                // string() reads the whole body here on the background thread and closes it; a
                // body can be read only once, so the text is captured before posting.
                final String mMessage = response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject reader = new JSONObject(mMessage);
                            // Only the exact text "Invalid API token" in "data" counts as a login
                            // failure, which reverts the flag; any other value is treated as
                            // success. A missing "data" field throws JSONException, which leaves
                            // the flag as the click set it.
                            String status = reader.getString("data");
                            if(status.equals("Invalid API token")){
                                dataHelper.product_array.get(position).like=0;
                                notifyItemChanged(position);
                                alert.show(context, R.string.not_login);
                            }else {dataHelper.product_array.get(position).like=1;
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
     * Posts the product at position to deleteWishItem as {"id": "<id>"}. Any reply clears the
     * flag.
     */
    public void deletewishRequest() throws IOException {
        final int position = this.position;
        JSONObject jsonObject = new JSONObject();
        try {
            // The key here is "id", while saveWishItem uses "product_id"; both carry the product
            // id as a string.
            jsonObject.put("id", String.valueOf(dataHelper.product_array.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(dataHelper.base_url + "deleteWishItem")
                .post(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            // On failure nothing changes, so the row keeps like = 1 and the liked icon.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                // Reading the body to its end also closes it; its text is not used.
                response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.product_array.get(position).like=0;
                        notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Shows the connection-error string through the same alert helper used for the login message.
     */
    public void connection_error(){   alert.show(context, R.string.connectionError);  }
}
