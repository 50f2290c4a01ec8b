/*
 * Binds the shared dataHelper.pre_order_array list to product cards, reusing the row_popular_game
 * layout. Each card shows an image, an optional caption tag, the price with dataHelper.unit,
 * title, vendor and a like icon. The cart icon and the add text both pass the product to
 * write_to_cart with quantity 1. The image stores its id in dataHelper.selected_product_id and
 * opens Product_Details. The like icon records its row in position and calls wishRequest or
 * deletewishRequest, whose OkHttp callbacks post to the main looper to set like and rebind the
 * row.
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

public class PreOrder_Adapter extends RecyclerView.Adapter<PreOrder_Adapter.viewholder> {

    Context context;
    /**
     * Row of the latest like click. The wish requests copy it when they start, so their callbacks
     * update the row that was clicked.
     */
    int position;

    public PreOrder_Adapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Pre-order items use the same card layout as popular games, so the holder finds the same
        // view ids.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_popular_game, parent, false);

        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int index) {

        // An empty string or the text "null" means there is no image, and the login drawable is
        // shown instead.
        if (dataHelper.pre_order_array.get(index).image.equals("") ||
                dataHelper.pre_order_array.get(index).image.equals("null")) {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(dataHelper.pre_order_array.get(index).image).fitCenter().into(holder.img);
        }

        // The tag is made INVISIBLE, not GONE, so its space is kept and card layouts stay aligned.
        if (dataHelper.pre_order_array.get(index).caption_title.equals("") ||
                dataHelper.pre_order_array.get(index).caption_title.equals("null")) {
            holder.tag_layer.setVisibility(View.INVISIBLE);
        } else {
            holder.tag_layer.setVisibility(View.VISIBLE);
            // The colour is applied only when caption_color has text. Color.parseColor takes
            // values such as "#00AA00" and throws IllegalArgumentException on text it cannot
            // parse.
            if (!(dataHelper.pre_order_array.get(index).caption_color.equals("") ||
                    dataHelper.pre_order_array.get(index).caption_color.equals("null"))) {
                holder.tag.setBackgroundColor(Color.parseColor(dataHelper.pre_order_array.get(index).caption_color));
            }
            holder.tag.setText(dataHelper.pre_order_array.get(index).caption_title);
        }

        // Price and unit are joined with a space, so retail_price 99 shows as "99 " followed by
        // the unit.
        holder.txt_price.setText(dataHelper.pre_order_array.get(index).retail_price+" "+dataHelper.unit);
        holder.txt_name.setText(dataHelper.pre_order_array.get(index).title);
        holder.txt_shop_name.setText(dataHelper.pre_order_array.get(index).vendor_name);

        // Only like == 1 shows the filled icon; any other value shows unlike.
        if (dataHelper.pre_order_array.get(index).like == 1) {
            holder.img_like.setImageResource(R.drawable.like);
        } else {
            holder.img_like.setImageResource(R.drawable.unlike);
        }

        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field must be set before the request methods run, because they read the row
                // from it, not from a parameter.
                position = index;

                try {
                    // Reads through the position field, which was just set to index. A like value
                    // of 0 saves the item, and any other value deletes it.
                    if (dataHelper.pre_order_array.get(position).like == 0) {

                        wishRequest();

                    } else {

                        deletewishRequest();

                    }
                    // Rebinds at once with the like value unchanged. The icon only switches when a
                    // callback updates like and notifies again.
                    notifyItemChanged(position);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the product fields with quantity 1 to write_to_cart. The new instance is
                // not stored.
                new write_to_cart(context, dataHelper.pre_order_array.get(index).id, dataHelper.pre_order_array.get(index).code,
                        dataHelper.pre_order_array.get(index).title, 1, dataHelper.pre_order_array.get(index).retail_price,
                        dataHelper.pre_order_array.get(index).image, dataHelper.pre_order_array.get(index).vendor_id);


            }
        });

        holder.txt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same call as the cart icon, so both controls add the product the same way.
                new write_to_cart(context, dataHelper.pre_order_array.get(index).id, dataHelper.pre_order_array.get(index).code,
                        dataHelper.pre_order_array.get(index).title, 1, dataHelper.pre_order_array.get(index).retail_price,
                        dataHelper.pre_order_array.get(index).image, dataHelper.pre_order_array.get(index).vendor_id);


            }
        });

        // The id travels through the shared selected_product_id field, which is written before the
        // activity is started.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dataHelper.selected_product_id = dataHelper.pre_order_array.get(index).id;
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });



    }

    @Override
    public int getItemCount() {
        // The size comes from the shared list, so changes to pre_order_array need a notify call to
        // reach the view.
        return dataHelper.pre_order_array.size();
    }

    /**
     * Posts {"product_id":"<id>"} to dataHelper.base_url + "saveWishItem". For example, id 7 gives
     * {"product_id":"7"}. The call is enqueued and returns right away.
     */
    public void wishRequest() throws IOException {
        final int position = this.position;

        MediaType JSON = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "saveWishItem";

        // Each call builds its own OkHttpClient.
        OkHttpClient client = new OkHttpClient();
        JSONObject paramsquery = new JSONObject();
        try {
            paramsquery.put("product_id", String.valueOf(dataHelper.pre_order_array.get(position).id));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, paramsquery.toString());

        // The Authorization header carries "Bearer " followed by dataHelper.user_token.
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

                // Runs on OkHttp's background thread. like returns to 0, its value before the
                // save, on the main thread.
                String mMessage = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.pre_order_array.get(position).like=0;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                // The body is read on OkHttp's thread, and only the string is passed on to the
                // main thread.
                final String mMessage = response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(mMessage);
                            String data = jsonObject.getString("data");
                            // The reply's "data" field decides the result. "Invalid API token"
                            // shows the not-logged-in alert and leaves like at 0. Any other value
                            // sets like to 1. A missing field or a non-JSON reply throws a
                            // JSONException, which is caught, and the row is left unchanged.
                            if (data.equals("Invalid API token")){
                                alert.show(context,R.string.not_login);
                            }else{
                                dataHelper.pre_order_array.get(position).like=1;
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
     * Same shape as wishRequest, but the target is "deleteWishItem" and the id goes under the key
     * "id".
     */
    public void deletewishRequest() throws IOException {
        final int position = this.position;

        MediaType JSON = MediaType.parse("application/json");
        final String url = dataHelper.base_url + "deleteWishItem";

        OkHttpClient client = new OkHttpClient();
        JSONObject paramsquery = new JSONObject();
        try {
            paramsquery.put("id", String.valueOf(dataHelper.pre_order_array.get(position).id));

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
                // Resets like to 1, its value before the delete, on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.pre_order_array.get(position).like=1;
                        notifyItemChanged(position);
                    }
                });

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                // The body is read but never inspected, so any response sets like back to 0.
                final String mMessage = response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        dataHelper.pre_order_array.get(position).like=0;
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
     * View lookups happen once per inflated row and are reused on every bind.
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
