/*
 * Shows the shared wishlist in dataHelper.wish_array as rows with a round image, a price and a
 * title, and opens the details screen for a tapped row. The adapter keeps no list of its own:
 * every bind and the item count read the static list directly. That list must be filled before the
 * RecyclerView lays out, and any change to it must be followed by a notify call on this adapter.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Data.Database;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Wishlist_Adapter extends RecyclerView.Adapter<Wishlist_Adapter.viewholder> {
    Context context;
    private SQLiteDatabase db;

    public Wishlist_Adapter(Context context) {
        this.context = context;

        //Get database
        Database helberDB = new Database(context, "Cart", null, dataHelper.database_version);
        // This opens the same "Cart" database file that ReadDatabase.ReadCart reads. Nothing here
        // reads or writes it, so the handle is closed again at once.
        db = helberDB.getWritableDatabase();
        db.close();

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wishlist, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {


        // An image value of "" or the literal text "null" counts as missing, and the drawable
        // R.drawable.login is loaded instead. Any other string is passed to Glide as the image
        // source.
        if ((!(dataHelper.wish_array.get(position).image).equals("")) && !(dataHelper.wish_array.get(position).image).equals("null")) {
            Glide.with(context).load(dataHelper.wish_array.get(position).image).fitCenter().into(holder.img);
        } else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        // The price and dataHelper.unit are joined with one space, so a retail_price of 25 shows
        // as "25 " followed by the unit.
        holder.txt_price.setText(dataHelper.wish_array.get(position).retail_price + " " + dataHelper.unit);
        holder.txt_title.setText(dataHelper.wish_array.get(position).title);


        // The click opens the item's details. The position is the one captured at bind time.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remember the id of the selected item
                dataHelper.selected_product_id = dataHelper.wish_array.get(position).id;
                // The id is handed over through shared static state rather than as an Intent
                // extra, and it is set before the activity starts.
                context.startActivity(new Intent(context, Product_Details.class));
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataHelper.wish_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        CircleImageView img;
        TextView txt_title, txt_price;
        LinearLayout row;

        /**
         * Looks up the views of R.layout.row_wishlist once per holder, so each bind only sets
         * values. The casts require those ids to be a LinearLayout, a CircleImageView and
         * TextViews.
         */
        public viewholder(View itemView) {
            super(itemView);

            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (CircleImageView) itemView.findViewById(R.id.img_logo);

            txt_title = (TextView) itemView.findViewById(R.id.txt_title);

            txt_price = (TextView) itemView.findViewById(R.id.txt_price);

        }
    }

}
