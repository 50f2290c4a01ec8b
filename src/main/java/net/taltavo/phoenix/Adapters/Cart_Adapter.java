/*
 * Shows each entry of the shared dataHelper.cart_Array as a cart row with image, price, quantity,
 * code and title, and lets the user open the product or change its quantity. A quantity tap reads
 * the current number from the row's quantity text and writes the new value back into that text. It
 * then shows Cart.pDialog and builds a write_to_cart with the item's fields and the new count. The
 * adapter holds no list of its own, so row count and contents follow whatever
 * dataHelper.cart_Array holds when the list binds.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import net.taltavo.phoenix.Activities.Cart;
import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.write_to_cart;
import net.taltavo.phoenix.R;

public class Cart_Adapter extends RecyclerView.Adapter<Cart_Adapter.viewholder> {
    Context context;
    /**
     * Scratch values for the latest quantity tap, shared by all rows; each click sets both before
     * reading them, so nothing carries over between taps.
     */
    int intcount, quantity;

    public Cart_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false);//attach inflater with item resource
        viewholder holder = new viewholder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {

        // An empty image string and the literal text "null" both fall back to the bundled login
        // drawable; any other value is handed to Glide as the image source.
        if (dataHelper.cart_Array.get(position).image.equals("") || dataHelper.cart_Array.get(position).image.equals("null")) {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(dataHelper.cart_Array.get(position).image).fitCenter().into(holder.img);
        }

        // Price and the shared unit joined by one space, e.g. price 12 with unit "U" shows "12 U".
        holder.txt_price.setText(String.valueOf(dataHelper.cart_Array.get(position).price) + " " + dataHelper.unit);
        holder.txt_quantity.setText(String.valueOf(dataHelper.cart_Array.get(position).count));
        holder.txt_code.setText(String.valueOf(dataHelper.cart_Array.get(position).code));
        holder.txt_title.setText(dataHelper.cart_Array.get(position).title);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product_Details is given the id through this shared dataHelper field rather than
                // through the Intent, so it has to be set before startActivity.
                dataHelper.selected_product_id = dataHelper.cart_Array.get(position).id;
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });
        holder.img_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cart.pDialog.show();
                // The row's own text is the source of the current count, so an earlier tap on this
                // row is seen even before the list rebinds; e.g. text "3" becomes 4, shown and
                // sent.
                intcount = Integer.parseInt(holder.txt_quantity.getText().toString().trim());
                quantity = intcount + 1;
                holder.txt_quantity.setText("" + quantity);
                // Sends the whole item again with the new count and -1 as the last argument,
                // instead of only the change.
                new write_to_cart(
                        context,
                        dataHelper.cart_Array.get(position).id,
                        dataHelper.cart_Array.get(position).code,
                        dataHelper.cart_Array.get(position).title,
                        quantity,
                        dataHelper.cart_Array.get(position).price,
                        dataHelper.cart_Array.get(position).image,
                        -1
                );
            }
        });
        holder.img_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intcount = Integer.parseInt(holder.txt_quantity.getText().toString().trim());
                // At a count of 1 the tap does nothing and no dialog shows, so this button never
                // takes a row below 1; e.g. "2" becomes 1, while "1" stays 1.
                if (intcount > 1) {
                    Cart.pDialog.show();
                    quantity = intcount - 1;
                    holder.txt_quantity.setText("" + quantity);
                    new write_to_cart(
                            context,
                            dataHelper.cart_Array.get(position).id,
                            dataHelper.cart_Array.get(position).code,
                            dataHelper.cart_Array.get(position).title,
                            quantity,
                            dataHelper.cart_Array.get(position).price,
                            dataHelper.cart_Array.get(position).image,
                            -1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size straight from the shared list, so changes to that list must be followed
        // by a notify call for the rows to match.
        return dataHelper.cart_Array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        CircleImageView img;
        ImageView img_increase, img_decrease;
        TextView txt_title, txt_code, txt_price, txt_quantity;

        /**
         * Finds every child view once per holder so each bind reuses them; row is the container
         * whose click opens the product.
         */
        public viewholder(View view) {
            super(view);
            row = view.findViewById(R.id.rly);
            img = view.findViewById(R.id.img_logo);
            img_increase = view.findViewById(R.id.img_increase);
            img_decrease = view.findViewById(R.id.img_decrease);
            txt_title = view.findViewById(R.id.txt_title);
            txt_code = view.findViewById(R.id.txt_code);
            txt_price = view.findViewById(R.id.txt_price);
            txt_quantity = view.findViewById(R.id.txt_quantity);
        }
    }
}
