/*
 * Shows each vendor in dataHelper.vendors_Array as a tile with its image and name. The tile's
 * first text view is hidden on every bind, so only the name shows, and no click handling is set.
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

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Stores_Category_Adapter extends RecyclerView.Adapter<Stores_Category_Adapter.viewholder> {

    Context context;

    public Stores_Category_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tiles use the row_stores_cat layout and are inflated without attaching to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stores_cat, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int i) {
        // Hidden on every bind, so a recycled tile never shows it.
        holder.txt1.setVisibility(View.GONE);
        // Empty or "null" image strings load the login drawable instead.
        if (!dataHelper.vendors_Array.get(i).image.equals("") && !dataHelper.vendors_Array.get(i).image.equals("null")) {
            Glide.with(context).load(dataHelper.vendors_Array.get(i).image).fitCenter().into(holder.img);

        }
        else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        // The vendor's name goes in the second text view.
        holder.txt2.setText(String.valueOf(dataHelper.vendors_Array.get(i).name));
    }

    @Override
    public int getItemCount() {
        // One tile per vendor.
        return dataHelper.vendors_Array.size();
    }

    /**
     * Views of one row_stores_cat tile, found once per inflated tile.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img;
        TextView txt1, txt2;

        public viewholder(View itemView) {
            super(itemView);
            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (ImageView) itemView.findViewById(R.id.img_cat);
            txt1 = (TextView) itemView.findViewById(R.id.txt_cat);
            txt2 = (TextView) itemView.findViewById(R.id.txt_store_cat);
        }
    }
}
