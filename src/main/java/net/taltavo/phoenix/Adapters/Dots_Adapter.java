/*
 * Draws one dot per entry of the gallery list as a page indicator, reading only the list's size
 * and never its strings. The row whose position equals the shared dataHelper.selected_image gets
 * the dot2 drawable and every other row gets dot1, so the highlight moves only when the caller
 * changes selected_image and has the rows rebound.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Dots_Adapter extends RecyclerView.Adapter<Dots_Adapter.viewholder> {
    Context context;
    List<String> gallery;

    public Dots_Adapter(Context context, List<String> gallery) {
        this.context= context;
        this.gallery = gallery;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dots,parent,false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {
        // Example: with four images and selected_image 2, the third dot shows dot2 and the other
        // three show dot1; a selected_image outside 0 to 3 leaves every dot as dot1.
        if(dataHelper.selected_image == position){
        Glide.with(context).load(R.drawable.dot2).fitCenter().into(holder.img);}
        else{
            Glide.with(context).load(R.drawable.dot1).fitCenter().into(holder.img);
        }

    }
    @Override
    public int getItemCount() {
        return gallery.size();
    }

    public class viewholder extends RecyclerView.ViewHolder{
        ImageView img;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_cat);


        }
    }
}
