/*
 * Binds each entry of the shared dataHelper.game_category_array to a row with a round image and a
 * caption, reading the list on every bind. The image comes from the entry's image string and is
 * loaded by Glide. When that string is empty or the literal text "null", the bundled login
 * drawable is shown in its place.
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

import de.hdodenhof.circleimageview.CircleImageView;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Games_Category_Adapter extends RecyclerView.Adapter<Games_Category_Adapter.viewholder> {
    Context context;

    public Games_Category_Adapter(Context context) {
        this.context= context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_games_cat,parent,false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {
        // Example: an image of "" or "null" takes the else branch and shows R.drawable.login,
        // while any other string, such as a URL, is handed to Glide as it is. The image must not
        // be a Java null, because equals is called on it.
        if(!dataHelper.game_category_array.get(position).image.equals("") && !dataHelper.game_category_array.get(position).image.equals("null") ) {
            Glide.with(context).load(dataHelper.game_category_array.get(position).image).fitCenter().into(holder.img);
        }
        else{
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        holder.txt1.setText(dataHelper.game_category_array.get(position).title1);
holder.row.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

    }
});
    }
    @Override
    public int getItemCount() {
        return dataHelper.game_category_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder{
        /**
         * The view with id img_cat in row_games_cat must really be a CircleImageView, or the
         * assignment in the constructor fails with a ClassCastException.
         */
        CircleImageView img;
        TextView txt1,txt2;
        LinearLayout row;

        ImageView ad;
        public viewholder(@NonNull View itemView) {
            super(itemView);
            row  =itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.img_cat);
            ad = itemView.findViewById(R.id.img_ad);
            txt1 = itemView.findViewById(R.id.txt_cat);

        }
    }
}
