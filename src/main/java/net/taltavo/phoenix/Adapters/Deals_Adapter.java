/*
 * Shows each entry of dataHelper.deals_array as a product card with image, optional caption tag,
 * retail price, title, vendor name and a like icon. Tapping the image opens Product_Details
 * through dataHelper.selected_product_id, and both cart controls build a write_to_cart with a
 * count of 1. A like tap stores the row in the position field, then wishRequest or
 * deletewishRequest posts to the server. Once the reply or failure arrives back on the main
 * thread, that method sets the row's like flag and rebinds the row, so the icon changes only after
 * the network call ends.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;

import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.write_to_cart;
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

public class Deals_Adapter extends RecyclerView.Adapter<Deals_Adapter.viewholder> {
    Context context;
    /**
     * Row of the most recent like tap. Each request copies it when it starts, so its body and
     * callbacks keep to the row it started from even when another row is tapped before the reply.
     */
    int position;

    public Deals_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_popular_game, parent, false);//attach inflater with item resource
        viewholder holder = new viewholder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {

        // An empty image string or the literal text "null" loads the bundled login drawable; any
        // other value is passed to Glide as the image source.
        if (dataHelper.deals_array.get(position).image.equals("") || dataHelper.deals_array.get(position).image.equals("null")) {
            Glide.with(context).load(R.drawable.login).into(holder.img);
        } else {
            Glide.with(context).load(dataHelper.deals_array.get(position).image).fitCenter().into(holder.img);
        }

        // With no caption the tag is made INVISIBLE, not GONE, so it still takes its space and the
        // card layout stays the same.
        if (dataHelper.deals_array.get(position).caption_title.equals("") || dataHelper.deals_array.get(position).caption_title.equals("null")) {
            holder.tag_layer.setVisibility(View.INVISIBLE);
        } else {
            holder.tag_layer.setVisibility(View.VISIBLE);

            // The colour is applied only when one is given, and it must be a form Color.parseColor
            // accepts, such as "#FF0000"; the text is set whether or not a colour is present.
            if (!dataHelper.deals_array.get(position).caption_color.equals("") && !dataHelper.deals_array.get(position).caption_color.equals("null")) {
                holder.tag.setBackgroundColor(Color.parseColor(dataHelper.deals_array.get(position).caption_color));
            }

            holder.tag.setText(dataHelper.deals_array.get(position).caption_title);
        }
        // Retail price and shared unit joined by a space, e.g. 25 with unit "U" gives "25 U".
        holder.txt_price.setText(String.valueOf(dataHelper.deals_array.get(position).retail_price + " " + dataHelper.unit));
        holder.txt_name.setText(dataHelper.deals_array.get(position).title);
        // This slot of the shared row layout shows the vendor name here.
        holder.txt_shop_name.setText(dataHelper.deals_array.get(position).vendor_name);

        // Only a flag of exactly 1 shows the filled icon; 0 or any other value shows the unlike
        // icon.
        if (dataHelper.deals_array.get(position).like == 1) {
            holder.img_like.setImageResource(R.drawable.like);
        } else {
            holder.img_like.setImageResource(R.drawable.unlike);
        }
        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field because the request methods take no argument and read the
                // row from it.
                Deals_Adapter.this.position = position;
                try {
                    // A flag of 0 starts a save and any other value starts a delete; the flag
                    // itself is not changed here.
                    if (dataHelper.deals_array.get(Deals_Adapter.this.position).like == 0) {
                        wishRequest();
                    } else {
                        deletewishRequest();
                    }
                    // Rebinds the row at once with its flag still unchanged; the icon only flips
                    // when a request callback sets the flag.
                    notifyItemChanged(Deals_Adapter.this.position);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart icon and the add text send the same thing: this deal with a count of 1,
                // its retail price and its vendor id.
                new write_to_cart(
                        context,
                        dataHelper.deals_array.get(position).id,
                        dataHelper.deals_array.get(position).code,
                        dataHelper.deals_array.get(position).title,
                        1,
                        dataHelper.deals_array.get(position).retail_price,
                        dataHelper.deals_array.get(position).image,
                        dataHelper.deals_array.get(position).vendor_id);
            }
        });
        holder.txt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new write_to_cart(
                        context,
                        dataHelper.deals_array.get(position).id,
                        dataHelper.deals_array.get(position).code,
                        dataHelper.deals_array.get(position).title,
                        1,
                        dataHelper.deals_array.get(position).retail_price,
                        dataHelper.deals_array.get(position).image,
                        dataHelper.deals_array.get(position).vendor_id);
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product_Details reads the product id from this shared field, so it is set before
                // the activity starts.
                dataHelper.selected_product_id = dataHelper.deals_array.get(position).id;
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataHelper.deals_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img, img_like, img_cart;
        TextView txt_price, txt_name, txt_shop_name, txt_add_cart, tag;
        CardView tag_layer;

        public viewholder(View view) {
            super(view);
            row = view.findViewById(R.id.rly);
            img = view.findViewById(R.id.img);
            img_like = view.findViewById(R.id.img_like);
            img_cart = view.findViewById(R.id.img_add);
            txt_price = view.findViewById(R.id.txt_price);
            txt_name = view.findViewById(R.id.txt_name);
            txt_shop_name = view.findViewById(R.id.txt_shop_name);
            txt_add_cart = view.findViewById(R.id.txt_add);
            tag = view.findViewById(R.id.tag);
            tag_layer = view.findViewById(R.id.tag_layer);
        }
    }

    /**
     * Posts {"product_id": "<id>"} as JSON to base_url + "saveWishItem" with dataHelper.user_token
     * as a bearer token; e.g. row 2 holding id 57 sends {"product_id":"57"}. The row is copied
     * from the field first, so callbacks still update row 2 even if another row is tapped
     * meanwhile.
     */
    public void wishRequest() throws IOException {
        final int position = this.position;
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "saveWishItem";
        OkHttpClient client = new OkHttpClient();
        JSONObject object = new JSONObject();
        try {
            object.put("product_id", String.valueOf(dataHelper.deals_array.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // enqueue returns at once; OkHttp calls onFailure or onResponse later on one of its own
        // worker threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // adapter updates must run on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed call puts the row back to 0, the state it had when the save
                        // started.
                        dataHelper.deals_array.get(position).like = 0;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, since network reads are not allowed
                // on the main thread; string() also closes the body.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply must be a JSON object with a "data" value. The exact text
                            // "Invalid API token" means the user is not logged in, so an alert
                            // shows and the flag stays 0. A body that is not JSON or lacks "data"
                            // throws JSONException, which is printed and changes nothing.
                            if (new JSONObject(mMessage).getString("data").equals("Invalid API token")) {
                                alert.show(context, R.string.not_login);
                            } else {
                                dataHelper.deals_array.get(position).like = 1;
                                notifyItemChanged(position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts {"id": "<id>"} to base_url + "deleteWishItem" with the same headers as the save; note
     * the key here is "id", not "product_id". The row is copied from the field before the call
     * goes out.
     */
    public void deletewishRequest() throws IOException {
        final int position = this.position;
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "deleteWishItem";
        OkHttpClient client = new OkHttpClient();
        JSONObject object = new JSONObject();
        try {
            object.put("id", String.valueOf(dataHelper.deals_array.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(JSON, object.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // adapter updates must run on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed delete restores the row to 1, as it was before the tap.
                        dataHelper.deals_array.get(position).like = 1;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the body to completion and discards it; any reply, even an error status or
                // the invalid-token text, sets the flag to 0.
                response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.deals_array.get(position).like = 0;
                        notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Shows the connection-error alert in the adapter's context.
     */
    public void connection_error() {
        alert.show(context, R.string.connectionError);
    }
}
