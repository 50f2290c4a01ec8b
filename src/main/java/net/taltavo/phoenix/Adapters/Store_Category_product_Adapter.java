/*
 * Lists the game categories of the vendor at dataHelper.selected_vendor_position, each row showing
 * an image, a name and an item count. Tapping a row stores that category's id as a string in
 * dataHelper.selected_store_cat_id and does nothing else. Every value is read from vendors_Array
 * on each call, so the selected position must be set before the list is shown.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Calendar;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Store_Category_product_Adapter extends RecyclerView.Adapter<Store_Category_product_Adapter.viewholder> {
    Context context;
    int hour, minnow, minute;
    Calendar now;

    public Store_Category_product_Adapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_store_game_cat, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int index) {
        // An image of "" or "null" loads the bundled login drawable instead of a remote image.
        if (dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(index).image.equals("") || dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(index).image.equals("null")) {
            Glide.with(context).load(R.drawable.login).fitCenter()
                    .fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(index).image)
                    .fitCenter()
                    .into(holder.img);
        }

        holder.txt_title.setText(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(index).name);
        // Shows the count followed by the localized item word, e.g. item_count 5 gives "5 " plus
        // the R.string.item text.
        holder.txt_details.setText(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(index).item_count + " " + context.getResources().getString(R.string.item));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored as a string, e.g. id 12 becomes "12".
                dataHelper.selected_store_cat_id = String.valueOf(dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.get(index).id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards a selected position past the end of vendors_Array: with 3 vendors and position 3
        // the list is empty instead of throwing. A negative position is not caught here and makes
        // get throw.
        if (dataHelper.vendors_Array.size() > dataHelper.selected_vendor_position) {
            return dataHelper.vendors_Array.get(dataHelper.selected_vendor_position).games_cat.size();
        } else {
            return 0;
        }
    }

    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        TextView txt_title, txt_details;
        ImageView img;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.img_logo);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_details = itemView.findViewById(R.id.txt_details);
        }
    }
}
