/*
 * Lists vendors from dataHelper.vendors_Array with their listing image, name, address and an open
 * or closed status, shown as text and a coloured dot. Binding only reads the shared list, and the
 * adapter sets no click handlers.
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

public class Vendors_List_Adapter extends RecyclerView.Adapter<Vendors_List_Adapter.viewholder> {

    Context context;

    public Vendors_List_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from row_stores without attaching to the parent; RecyclerView adds
        // them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stores, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int i) {
        // Uses listing_image rather than image; an empty or "null" value falls back to the login
        // drawable.
        if (!dataHelper.vendors_Array.get(i).listing_image.equals("") && !dataHelper.vendors_Array.get(i).listing_image.equals("null")) {
            Glide.with(context).load(dataHelper.vendors_Array.get(i).listing_image).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        holder.txt2.setText("");
        // txt1 holds the name and txt2 the address.
        holder.txt1.setText(dataHelper.vendors_Array.get(i).name);
        holder.txt2.setText(dataHelper.vendors_Array.get(i).address);
        // Only is_online equal to 1 counts as open, with a green dot; 0 or any other value shows
        // closed with a red dot.
        if (dataHelper.vendors_Array.get(i).is_online == 1) {
            holder.txt_status.setText(R.string.open);
            holder.img_status.setImageResource(R.drawable.green_dot);
        } else {
            holder.txt_status.setText(R.string.close);
            holder.img_status.setImageResource(R.drawable.red_dot);
        }
    }

    @Override
    public int getItemCount() {
        // One row per vendor; an empty list shows nothing.
        return dataHelper.vendors_Array.size();
    }

    /**
     * Views of one row_stores item, found once per inflated row.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img, img_status;
        TextView txt1, txt2, txt_status;

        public viewholder(View itemView) {
            super(itemView);
            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (ImageView) itemView.findViewById(R.id.img_store);
            img_status = (ImageView) itemView.findViewById(R.id.img_status);
            txt1 = (TextView) itemView.findViewById(R.id.txt_storename);
            txt2 = (TextView) itemView.findViewById(R.id.txt_address);
            txt_status = (TextView) itemView.findViewById(R.id.txt_status);
        }
    }
}
