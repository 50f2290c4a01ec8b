/*
 * Shows one row per entry of the shared dataHelper.notification_array, reading the list on every
 * bind so its current size and contents decide the rows. Each row shows the entry's title, its
 * message in the description view, and its created value in the view with id txt_price. All three
 * are plain text, with no labels or formatting.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Notification_List_Adapter extends RecyclerView.Adapter<Notification_List_Adapter.viewholder> {

    Context context;
    public Notification_List_Adapter(Context context) {
        this.context= context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_list,parent,false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {
        // Each field does its own list lookup. If notification_array changes size without a
        // matching notify call, a bound position can fall outside the list, and get then throws
        // IndexOutOfBoundsException.
        holder.txt_title.setText(dataHelper.notification_array.get(position).title);

        holder.txt_description.setText(dataHelper.notification_array.get(position).message);

        holder.txt_price.setText(dataHelper.notification_array.get(position).created);
    }

    @Override
    public int getItemCount() {
        return dataHelper.notification_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder{
        TextView txt_title,txt_description,txt_price;
        LinearLayout row;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            txt_title   =itemView.findViewById(R.id.txt_title);
            txt_description   =itemView.findViewById(R.id.txt_description);
            txt_price   =itemView.findViewById(R.id.txt_price);
        }
    }
}
