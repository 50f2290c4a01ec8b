/*
 * Lists the entries of the shared dataHelper.filter_array as rows, reading the list directly on
 * every bind, so its size and contents at that moment decide what is shown. A selected entry is
 * drawn with its icon visible on the blue_button background, and every other entry with the icon
 * gone on a gray_stroke_box background. No click handling is set here, so the select flags are
 * changed elsewhere and the adapter must then be notified.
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

import java.util.Calendar;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Filter_Adapter extends RecyclerView.Adapter<Filter_Adapter.viewholder> {
    Context context;
    Calendar now;
    int hour;
    int minute;
    int minnow;

    public Filter_Adapter(Context context) {
        this.context= context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter,parent,false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Both branches set visibility and background because a recycled holder keeps whatever the
        // previous row left, so setting only one case would carry a selected look onto unselected
        // rows.
        if (dataHelper.filter_array.get(position).select) {
            holder.img.setVisibility(View.VISIBLE);
            holder.row.setBackgroundResource(R.drawable.blue_button);
        } else {
            holder.img.setVisibility(View.GONE);
            holder.row.setBackgroundResource(R.drawable.gray_stroke_box);
        }
        holder.txt_title.setText(dataHelper.filter_array.get(position).title);

    }

    @Override
    public int getItemCount() {
        return dataHelper.filter_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        ImageView img;
        LinearLayout row;
        TextView txt_title;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.img_logo);
            txt_title = itemView.findViewById(R.id.txt_title);
        }
    }
}
