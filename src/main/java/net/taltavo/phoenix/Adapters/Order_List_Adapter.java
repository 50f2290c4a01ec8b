/*
 * Shows one row per order in the shared dataHelper.order_list_array. Each row has labelled id,
 * name and status lines, the creation date as stored, the total with the shared currency unit, and
 * a paid or unpaid marker. Labels come from string resources through the stored context, and every
 * value is read from the list at bind time.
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

import java.util.Calendar;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Order_List_Adapter extends RecyclerView.Adapter<Order_List_Adapter.viewholder> {

    Context context;
    Calendar now;
    int hour;
    int minute;
    int minnow;


    public Order_List_Adapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_list, parent, false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {

        // Example: an order_id of 1042 gives "<order_num label> : 1042". The name and status lines
        // follow the same pattern of label, " : " and value.
        holder.txt_id.setText(context.getResources().getString(R.string.order_num) + " : " + dataHelper.order_list_array.get(position).order_id);
        holder.txt_title.setText(context.getResources().getString(R.string.order_name) + " : " + dataHelper.order_list_array.get(position).name);
        holder.txt_status.setText(context.getResources().getString(R.string.order_status2) + " : " + dataHelper.order_list_array.get(position).order_status);

        holder.txt_date.setText(dataHelper.order_list_array.get(position).created_at);

        holder.txt_price.setText(dataHelper.order_list_array.get(position).total_amount + " : " +dataHelper.unit);
        // Only the exact string "0" counts as unpaid; any other value, including "" or "false", is
        // shown as paid in green. is_paid must not be null, because equals is called on it.
        if (dataHelper.order_list_array.get(position).is_paid.equals("0")) {
            // Both branches set the color and the text, so a recycled row never keeps the previous
            // order's marker.
            holder.txt_paid.setTextColor(context.getResources().getColor(R.color.red2));
            holder.txt_paid.setText(R.string.unpaid);
        } else {
            holder.txt_paid.setTextColor(context.getResources().getColor(R.color.green));
            holder.txt_paid.setText(R.string.paid);

        }
    }

    @Override
    public int getItemCount() {
        return dataHelper.order_list_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView txt_id;
        TextView txt_title;
        TextView txt_status;
        TextView txt_date;
        TextView txt_price;
        TextView txt_paid;
        LinearLayout row;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            txt_id = itemView.findViewById(R.id.txt_id);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_paid = itemView.findViewById(R.id.txt_paid);
        }
    }
}
