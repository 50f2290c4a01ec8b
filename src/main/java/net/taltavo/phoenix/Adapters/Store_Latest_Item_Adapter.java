/*
 * Shows the latest items of the vendor at dataHelper.selected_vendor_position as cards. It reads
 * every value straight from the shared dataHelper lists on each bind and keeps no copy of its own.
 * Each card shows an image, an optional coloured caption tag, the price, title and vendor name.
 * The heart toggles the wish state through wishRequest or deletewishRequest, the cart icon and the
 * add text both write the item to the cart, and the image opens Product_Details. The wish requests
 * run on OkHttp worker threads and post their result back to the main thread, where they set the
 * item's like flag and redraw that one card.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

public class Store_Latest_Item_Adapter  extends RecyclerView.Adapter<Store_Latest_Item_Adapter.viewholder> {
    /**
     * Index of the item whose heart was last tapped; the click handler sets it and each wish
     * request reads it once when it starts.
     */
    int position;
    /**
     * Used for Glide loads, starting activities, cart writes and alerts.
     */
    Context context;

    public Store_Latest_Item_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(final ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_item,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int i) {
        // An empty image string or the literal text "null" falls back to the bundled login
        // drawable, so a card never shows an empty image area.
        if (!dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).image
                .equals("") && !dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).image
                .equals("null")) {
            Glide.with(context).load(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).image).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        // The tag is shown only when caption_title has real text, and the same empty-or-"null"
        // test guards the colour below.
        if (!dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).caption_title
                .equals("") && !dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).caption_title
                .equals("null")) {
            holder.tag_layer.setVisibility(View.VISIBLE);
            if (!dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).caption_color
                    .equals("") && !dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).caption_color
                    .equals("null")) {
                // The colour string must be in a form Color.parseColor accepts, such as "#FF0000".
                holder.tag.setBackgroundColor(Color.parseColor(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).caption_color));
            }
            holder.tag.setText(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).caption_title);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so cards keep the same layout with
            // or without a caption.
            holder.tag_layer.setVisibility(View.INVISIBLE);
        }
        // The label is retail_price followed by one space and the shared unit text; a price of
        // 12.5 with unit "U" reads "12.5 U".
        holder.txt_price.setText(String.valueOf(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).retail_price) + " " + dataHelper.unit);
        holder.txt_name.setText(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).title);
        holder.txt_shop_name.setText(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_name);
        // Only a like value of exactly 1 shows the filled heart; 0 or any other value shows the
        // empty one.
        if (dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).like == 1) {
            holder.img_like.setImageResource(R.drawable.like);
        } else {
            holder.img_like.setImageResource(R.drawable.unlike);
        }
        holder.img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wishRequest and deletewishRequest find the item through the position field, so
                // it must be set before either is called. Each copies it when it starts.
                position = i;
                try {
                    // A like value of 0 sends the save request, and any other value sends the
                    // delete request.
                    if (dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).like == 0) {
                        wishRequest();
                    } else {
                        deletewishRequest();
                    }
                    // This redraw runs before the request returns, so the card still shows the old
                    // heart; the icon flips only when the request's callback changes like and
                    // notifies again.
                    notifyItemChanged(i);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart entry uses the item's own vendor_id when it is positive, otherwise the
                // selected vendor's id; an item with vendor_id 0 while vendor 7 is selected is
                // added under 7.
                int vendor_id = 0;
                if(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id > 0){
                    vendor_id = dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id;
                }
                else{
                    vendor_id = dataHelper.selected_vendor_id;
                }
                // Logs the item's vendor_id, the selected vendor id and the chosen id under the
                // DEBUGAPI tag.
                Log.d("DEBUGAPI", "dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id  >>> " + dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id);
                Log.d("DEBUGAPI", "dataHelper.selected_vendor_id  >>> " + dataHelper.selected_vendor_id);
                Log.d("DEBUGAPI", "vendor_id  >>> " + vendor_id);
                // Creating write_to_cart hands it the item id, code, title, a fixed 1, retail
                // price, image and the chosen vendor id; no reference to the object is kept.
                new write_to_cart(context, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).id, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).code, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).title, 1, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).retail_price, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).image, vendor_id);
            }
        });
        // Same cart action as the icon above, so tapping the text or the icon behaves alike.
        holder.txt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vendor_id = 0;
                if(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id > 0){
                    vendor_id = dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id;
                }
                else{
                    vendor_id = dataHelper.selected_vendor_id;
                }
                Log.d("DEBUGAPI", "dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id  >>> " + dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).vendor_id);
                Log.d("DEBUGAPI", "dataHelper.selected_vendor_id  >>> " + dataHelper.selected_vendor_id);
                Log.d("DEBUGAPI", "vendor_id  >>> " + vendor_id);
                new write_to_cart(context, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).id, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).code, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).title, 1, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).retail_price, dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).image, vendor_id);
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id goes into shared state before Product_Details starts, because the
                // Intent carries no extras.
                dataHelper.selected_product_id = dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(i).id;
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no vendors loaded the list is empty; otherwise selected_vendor_position must be a
        // valid index into vendors_Array.
        if(dataHelper.vendors_Array.size() > 0){
            return dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.size();
        }
        return 0;
    }

    /**
     * Holds the views of one latest_item card, found once when the card is inflated and reused on
     * every later bind.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img,img_like,img_cart;
        TextView txt_price,txt_name,txt_shop_name,txt_add_cart,tag;
        CardView tag_layer;
        public viewholder(View itemView) {
            super(itemView);
            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (ImageView) itemView.findViewById(R.id.img);
            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            img_cart = (ImageView) itemView.findViewById(R.id.img_add);
            txt_price = (TextView) itemView.findViewById(R.id.txt_price);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            txt_shop_name = (TextView) itemView.findViewById(R.id.txt_shop_name);
            txt_add_cart = (TextView) itemView.findViewById(R.id.txt_add);
            tag = (TextView) itemView.findViewById(R.id.tag);
            tag_layer = (CardView) itemView.findViewById(R.id.tag_layer);
            // Each card is half of dataHelper.width wide, using integer division, so a width of
            // 1081 gives 540.
            row.getLayoutParams().width = (dataHelper.width/2);
        }
    }

    /**
     * Posts {"product_id": "<id>"} to base_url + "saveWishItem" with the user's bearer token and
     * records the outcome in the item's like flag.
     */
    public void wishRequest() throws IOException {
        // Copying the field fixes which item this request updates, even if another heart is tapped
        // before the reply arrives.
        final int position = this.position;
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"saveWishItem";
        OkHttpClient client = new OkHttpClient();
        RequestBody body;
        JSONObject postdata = new JSONObject();
        try {
            // The id is sent as a JSON string, not a number.
            postdata.put("product_id", String.valueOf(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = RequestBody.create(JSON, postdata.toString());
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization",String.format("Bearer %s", dataHelper.user_token)).build();
        // enqueue runs the call on an OkHttp worker thread and returns at once, so the callbacks
        // below run later and off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Adapter data and notifyItemChanged are touched on the main thread, so both
                // callbacks post their work there through a Handler on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure leaves the item unliked; the item is looked up again
                        // here using whichever vendor is selected when this runs.
                        dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(position).like = 0;
                        notifyItemChanged(position);
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Reading the whole body consumes and closes the response. A reply whose "data" is
                // "Invalid API token" shows the not-logged-in alert and leaves the item unliked;
                // any other response, whatever its HTTP status, marks the item liked.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not JSON, or has no "data" string, throws a
                            // JSONException; it is caught, and the item is then marked liked.
                            if (new JSONObject(mMessage).getString("data").equals("Invalid API token")) {
                                alert.show(context, R.string.not_login);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(position).like = 1;
                        notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Posts {"id": "<id>"} to base_url + "deleteWishItem" with the same headers and token as
     * wishRequest, and updates the like flag from the outcome.
     */
    public void deletewishRequest() throws IOException {
        // Copied for the same reason as in wishRequest.
        final int position = this.position;
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"deleteWishItem";
        OkHttpClient client = new OkHttpClient();
        RequestBody body;
        JSONObject postdata = new JSONObject();
        try {
            // The id goes under the key "id" here, not "product_id".
            postdata.put("id", String.valueOf(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(position).id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = RequestBody.create(JSON, postdata.toString());
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization",String.format("Bearer %s", dataHelper.user_token)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure puts the item back to liked.
                        dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(position).like = 1;
                        notifyItemChanged(position);
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read only to consume and close the response; its content is not
                // checked, so any reply, whatever its status, marks the item unliked.
                response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).latest_item.get(position).like = 0;
                        notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Shows the connection error alert in this adapter's context.
     */
    public void connection_error(){
        alert.show(context,R.string.connectionError);
    }
}
