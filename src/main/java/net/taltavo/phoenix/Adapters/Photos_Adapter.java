/*
 * Shows each entry of the shared dataHelper.gallery list as an image in a RecyclerView row, loaded
 * with Glide. The item count is read from that same list, and every row is sized from
 * dataHelper.width when its holder is created.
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

public class Photos_Adapter extends RecyclerView.Adapter<Photos_Adapter.viewholder> {


    Context context;

    Calendar now;
    int hour,minute,minnow;

    public Photos_Adapter(Context context) {
        this.context = context;

    }



    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_similar, parent, false);

        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int index) {


        try {
            // The catch covers only exceptions thrown while this call runs, such as get(index) on
            // a gallery list that has since shrunk. In that case the logo drawable is loaded
            // instead.
            Glide.with(context).load(dataHelper.gallery.get(index)).into(holder.img);

        } catch (Exception e) {

            Glide.with(context).load(R.drawable.logo).into(holder.img);


        }


        // The shared row layout has a text view, but photo rows do not use it, so it is hidden on
        // every bind.
        holder.txt.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return dataHelper.gallery.size();
    }


    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img;
        TextView  txt;



        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.image25);
            txt = itemView.findViewById(R.id.textView46);

            // Integer division gives a 3:4 cell. For example, dataHelper.width 1080 gives a row
            // 270 wide and 360 tall.
            ViewGroup.LayoutParams lp1 = row.getLayoutParams();
            lp1.width = dataHelper.width/4;
            lp1.height = dataHelper.width /3;



        }
    }
}
