/*
 * Lists store categories from dataHelper.store_category_product_array, with each entry's image and
 * its title and details in the current language. Tapping a row only records that category's id in
 * shared state; the adapter does nothing else with it.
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

import java.util.Calendar;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Store_List_Adapter extends RecyclerView.Adapter<Store_List_Adapter.viewholder> {
    Context context;
    Calendar now;
    int hour, minute, minnow;
    public Store_List_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public viewholder onCreateViewHolder(final ViewGroup parent, int i) {
        // Rows use the row_store_game_cat layout and are inflated without attaching to the parent,
        // because RecyclerView adds them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_game_cat,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int i) {
        // An empty image or the literal "null" string loads the bundled login drawable instead.
        if (!dataHelper.store_category_product_array.get(i).image.equals("") && !dataHelper.store_category_product_array.get(i).image.equals("null")) {
            Glide.with(context).load(dataHelper.store_category_product_array.get(i).image).fitCenter().into(holder.img);
        }
        else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        // Only "en" and "ar" set the text; for any other language the title and details keep
        // whatever text the view already holds.
        if (dataHelper.language.equals("en")) {
            holder.txt_title.setText(dataHelper.store_category_product_array.get(i).title_en);
            holder.txt_details.setText(dataHelper.store_category_product_array.get(i).details_en);
        } else if (dataHelper.language.equals("ar")) {
            holder.txt_title.setText(dataHelper.store_category_product_array.get(i).title_ar);
            holder.txt_details.setText(dataHelper.store_category_product_array.get(i).details_ar);
        }
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored as a string, so id 15 becomes "15".
                dataHelper.selected_store_cat_id = String.valueOf(dataHelper.store_category_product_array.get(i).id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry of the shared list.
        return dataHelper.store_category_product_array.size();
    }

    /**
     * Views of one category row, looked up once per inflated row.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img;
        TextView txt_title,txt_details;
        public viewholder(View itemView) {
            super(itemView);
            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (ImageView) itemView.findViewById(R.id.img_logo);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_details = (TextView) itemView.findViewById(R.id.txt_details);
        }
    }

}
