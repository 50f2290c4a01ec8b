/*
 * Shows the shared dataHelper.new_products_Array as product cards with an image, an optional
 * caption tag, the price, name and vendor, and a like icon, and wires up each card's taps. Tapping
 * the image stores the product id in dataHelper.selected_product_id and opens Product_Details.
 * Tapping the cart icon or the add text builds a write_to_cart for one unit. Tapping the like icon
 * stores the row in the position field, then calls wishRequest or deletewishRequest according to
 * the item's current like flag. Those send an authenticated JSON POST through OkHttp and, back on
 * the main thread, update the item's like flag and redraw its row.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class New_Products_Adapter extends RecyclerView.Adapter<New_Products_Adapter.viewholder> {
    /**
     * This context is used for Glide, string resources, alerts, write_to_cart and starting
     * Product_Details. It should be an Activity, because startActivity is called on it without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;
// item whose wish-list state is being toggled
int position;
    public New_Products_Adapter(Context context) {
        this.context= context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_popular_game,parent,false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {
        // An image of "" or the text "null" shows the bundled login drawable; any other string is
        // passed to Glide to load.
        if(!dataHelper.new_products_Array.get(position).image.equals("")  && !dataHelper.new_products_Array.get(position).image.equals("null")) {
            Glide.with(context).load(dataHelper.new_products_Array.get(position).image).fitCenter().into(holder.img);
        }
        else{
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);

        }


        // The tag card is shown only when caption_title holds real text. INVISIBLE is used rather
        // than GONE so the card keeps its space, and cards with and without a tag keep the same
        // layout.
        if(!dataHelper.new_products_Array.get(position).caption_title.equals("")  && !dataHelper.new_products_Array.get(position).caption_title.equals("null")) {
            holder.tag_layer.setVisibility(View.VISIBLE);
            // The background color is set only when caption_color is given; otherwise the tag
            // keeps the color left by the layout or by a previous bind of a recycled holder.
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot parse.
            if(!dataHelper.new_products_Array.get(position).caption_color.equals("")  && !dataHelper.new_products_Array.get(position).caption_color.equals("null"))
            {
                holder.tag.setBackgroundColor(Color.parseColor(dataHelper.new_products_Array.get(position).caption_color));
            }
holder.tag.setText(dataHelper.new_products_Array.get(position).caption_title);


        }
        else{
            holder.tag_layer.setVisibility(View.INVISIBLE);
        }

        // Price and unit are joined into one string first, so String.valueOf just passes that
        // string through: a retail_price of 25 with unit "X" shows "25 X".
        holder.txt_price.setText( String.valueOf(dataHelper.new_products_Array.get(position).retail_price+" "+dataHelper.unit));

        holder.txt_name.setText(dataHelper.new_products_Array.get(position).title);

        holder.txt_shop_name.setText(dataHelper.new_products_Array.get(position).vendor_name);

        // Only a like of exactly 1 shows the liked icon; any other value, not just 0, shows the
        // unlike icon.
        if(  dataHelper.new_products_Array.get(position).like==1)
        {
            holder.img_like.setImageResource(R.drawable.like);
        }
        else{
            holder.img_like.setImageResource(R.drawable.unlike);
        }

        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is copied into the field because both request methods read the
                // field, not this parameter. Each copies it when it starts, so a second tap before
                // a response arrives does not move the first request's row.
                New_Products_Adapter.this.position=position;
                try {
                    // A like of 0 sends saveWishItem and any other value sends deleteWishItem. The
                    // flag itself changes only when a callback runs, so the notifyItemChanged
                    // below redraws the row with its old icon, and the new icon appears on the
                    // redraw that the callback posts.
                    if(dataHelper.new_products_Array.get(New_Products_Adapter.this.position).like==0)
                    {
                        wishRequest();
                    }
                    else{
                        deletewishRequest();
                    }
                    notifyItemChanged(New_Products_Adapter.this.position);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
// The cart icon and the add text do the same thing: each adds this product with quantity 1, and
// constructing write_to_cart is the whole action.
holder.img_cart.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    new write_to_cart(context,  dataHelper.new_products_Array.get(position).id,dataHelper.new_products_Array.get(position).code,dataHelper.new_products_Array.get(position).title,1,
            dataHelper.new_products_Array.get(position).retail_price,
            dataHelper.new_products_Array.get(position).image,dataHelper.new_products_Array.get(position).vendor_id);
    }
});
        holder.txt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new write_to_cart(context,  dataHelper.new_products_Array.get(position).id,dataHelper.new_products_Array.get(position).code,dataHelper.new_products_Array.get(position).title,1,
                        dataHelper.new_products_Array.get(position).retail_price,
                        dataHelper.new_products_Array.get(position).image,dataHelper.new_products_Array.get(position).vendor_id);            }
        });
        // The id is passed through the shared dataHelper.selected_product_id rather than an Intent
        // extra. It is set before startActivity so it is already in place when the new screen
        // starts.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.selected_product_id =dataHelper.new_products_Array.get(position).id;
                context.startActivity(new Intent(context,Product_Details.class));
            }
        });


    }
    @Override
    public int getItemCount() {
        return dataHelper.new_products_Array.size();
    }

    /**
     * Holds a card's views, found once when the row is inflated so that each bind only sets values
     * on them.
     */
    public class viewholder extends RecyclerView.ViewHolder{
        ImageView img;
        LinearLayout row;
        ImageView img_like;
        ImageView img_cart;
        TextView txt_price,txt_name;
        TextView txt_shop_name,txt_add_cart;
        TextView tag;
        CardView tag_layer;
        public viewholder(@NonNull View itemView) {
            super(itemView);
            row  =itemView.findViewById(R.id.rly);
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
     * Posts {"product_id": "<id>"} for the item at the position field to base_url +
     * "saveWishItem", with the user's bearer token. It returns as soon as the call is queued and
     * builds a new OkHttpClient on every call.
     */
    public void wishRequest() throws IOException {
        // The copy is made final so the anonymous callbacks below can capture it.
        final int position = this.position;

        final MediaType JSON = MediaType.parse("application/json");

        String url = dataHelper.base_url + "saveWishItem";

        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();

        try {
            // The id is sent as a string: an id of 42 gives {"product_id":"42"}.
            postdata.put("product_id", String.valueOf( dataHelper.new_products_Array.get(position).id));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, postdata.toString());
        // The request is a POST with JSON Accept and Content-Type headers and an Authorization
        // header of "Bearer " followed by dataHelper.user_token.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        // enqueue returns at once. Both callbacks run later, on the row copied above at the time of
        // the tap.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the item is reset to not liked, on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // RecyclerView notify calls have to run on the main thread, which is why
                        // this update is posted through a Handler on the main Looper instead of
                        // running on OkHttp's worker thread.
                        dataHelper.new_products_Array.get(position).like=0;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on the worker thread, so no network read happens on the
                // main thread; it can be consumed only once. A reply with any HTTP status arrives
                // here, and only its JSON decides the outcome.
                final String mMessage = response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply must be an object with a "data" field. If it is not JSON
                            // or has no such field, the JSONException is printed and the like flag
                            // stays as it was.
                            JSONObject jsonObject = new JSONObject(mMessage);
                            String data = jsonObject.getString("data");
                            // Only this exact text is treated as a login failure and shows the
                            // not_login alert. Any other data value counts as success and sets
                            // like to 1.
                            if (data.equals("Invalid API token")) {
                                alert.show(context, R.string.not_login);
                            } else {

                                dataHelper.new_products_Array.get(position).like=1;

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
     * Works like wishRequest but for removal: it posts {"id": "<product id>"} to "deleteWishItem",
     * using the key id rather than product_id, with the same headers. It returns once the call is
     * queued.
     */
    public void deletewishRequest() throws IOException {
        final int position = this.position;

        final MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "deleteWishItem";
        OkHttpClient client = new OkHttpClient();


        JSONObject postdata = new JSONObject();

        try {
           postdata.put("id", String.valueOf( dataHelper.new_products_Array.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the item stays marked as liked, on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.new_products_Array.get(position).like=1;
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The reply is read only to consume it. Once any response arrives, the item is
                // marked not liked without its content being checked.
                response.body().string();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {


                                dataHelper.new_products_Array.get(position).like=0;
notifyItemChanged(position);



                    }
                };
                mainHandler.post(myRunnable);

            }


        });
    }

    /**
     * Shows the connectionError message through the alert helper, using the adapter's context.
     */
    public void connection_error() {
        alert.show(context, R.string.connectionError);
    }
}
