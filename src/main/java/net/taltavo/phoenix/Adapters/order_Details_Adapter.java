/*
 * Lists the items of dataHelper.cart_Array in read-only rows that reuse the cart row layout,
 * showing each item's image, price, count, code and title. Every bind hides the layout's increase
 * and decrease buttons, so quantities can't be changed from this list. The data lives in shared
 * static state. ReadDatabase.ReadCart fills cart_Array from the Cart table, so the rows show
 * whatever that call last loaded.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class order_Details_Adapter extends RecyclerView.Adapter<order_Details_Adapter.viewholder> {
    Context context;
    int quantity;
    int intcount;

    public order_Details_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        // INVISIBLE keeps the buttons' space, so the row keeps the cart layout's spacing. The
        // buttons are hidden on every bind because holders are reused.
        holder.img_increase.setVisibility(View.INVISIBLE);
        holder.img_decrease.setVisibility(View.INVISIBLE);
        // Empty or literal "null" image strings fall back to R.drawable.login.
        if ((!(dataHelper.cart_Array.get(position).image).equals("")) && !(dataHelper.cart_Array.get(position).image).equals("null")) {
            Glide.with(context).load(dataHelper.cart_Array.get(position).image).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }

        // price is filled from a double, so 12.5 shows as "12.5 " plus the unit, and a whole 12
        // shows as "12.0 " plus the unit.
        holder.txt_price.setText(dataHelper.cart_Array.get(position).price + " " + dataHelper.unit);
        // Converted with String.valueOf because an int passed to setText is read as a string
        // resource id.
        holder.txt_quantity.setText(String.valueOf(dataHelper.cart_Array.get(position).count));
        holder.txt_code.setText(String.valueOf(dataHelper.cart_Array.get(position).code));


        holder.txt_title.setText(dataHelper.cart_Array.get(position).title);


    }

    @Override
    public int getItemCount() {
        return dataHelper.cart_Array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        CircleImageView img;
        TextView txt_title, txt_price, txt_quantity, txt_code;
        LinearLayout row;
        ImageView img_increase, img_decrease;

        /**
         * Looks up the views of R.layout.row_cart once per holder, including the two quantity
         * buttons that binding hides.
         */
        public viewholder(View itemView) {
            super(itemView);

            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (CircleImageView) itemView.findViewById(R.id.img_logo);

            img_increase = (ImageView) itemView.findViewById(R.id.img_increase);
            img_decrease = (ImageView) itemView.findViewById(R.id.img_decrease);

            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_code = (TextView) itemView.findViewById(R.id.txt_code);
            txt_price = (TextView) itemView.findViewById(R.id.txt_price);
            txt_quantity = (TextView) itemView.findViewById(R.id.txt_quantity);

        }
    }


}
