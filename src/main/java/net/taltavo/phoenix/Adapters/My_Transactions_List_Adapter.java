/*
 * Shows one row per entry of the shared dataHelper.my_trans_list_array and turns each transaction
 * into labelled text lines. Labels come from string resources through the stored context, so they
 * follow the app's locale. Each value is appended after its label, and the whole list is read
 * fresh at bind time.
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

public class My_Transactions_List_Adapter extends RecyclerView.Adapter<My_Transactions_List_Adapter.viewholder> {

    Context context;
    Calendar now;
    int hour;
    int minute;
    int minnow;


    public My_Transactions_List_Adapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_sub_list, parent, false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {

        // Example: a payment_id of 5821 with label text L gives "L : 5821". The value is joined
        // through string concatenation, so it prints the same way whatever type it holds.
        holder.txt_id.setText(context.getResources().getString(R.string.payment_id) + " : " + dataHelper.my_trans_list_array.get(position).payment_id);
        holder.txt_type.setText(context.getResources().getString(R.string.track_id) + " : " + dataHelper.my_trans_list_array.get(position).trackid);

        // The date is shown as stored, with no label and no formatting.
        holder.txt_date.setText(dataHelper.my_trans_list_array.get(position).date);

        // Unlike the other lines, this one puts the result on its own line under the label, using
        // a newline instead of the " : " separator.
        holder.txt_days.setText(context.getResources().getString(R.string.result)+"\n"+dataHelper.my_trans_list_array.get(position).presult);
        // Example: an amount of 150 and a unit of "X" gives "<total label> : 150 X". The unit
        // comes from the shared dataHelper.unit, so every row shows the same one.
        holder.txt_total_price.setText(context.getResources().getString(R.string.total) + " : " + dataHelper.my_trans_list_array.get(position).amount + " " + dataHelper.unit);
    }

    @Override
    public int getItemCount() {
        return dataHelper.my_trans_list_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView txt_id;
        TextView txt_type;
        TextView txt_regular, txt_regular_price;
        TextView txt_premium, txt_premium_price;
        TextView txt_date;
        TextView txt_days;
        TextView txt_paid;
        TextView txt_total_price;
        LinearLayout row;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            txt_id = itemView.findViewById(R.id.txt_id);
            txt_type = itemView.findViewById(R.id.txt_type);
           txt_regular = itemView.findViewById(R.id.txt_regular);
            txt_premium = itemView.findViewById(R.id.txt_premium);
            txt_date = itemView.findViewById(R.id.txt_date);
           txt_days = itemView.findViewById(R.id.txt_days);
           txt_paid = itemView.findViewById(R.id.txt_paid);
            txt_total_price = itemView.findViewById(R.id.txt_total_price);

            txt_premium_price = itemView.findViewById(R.id.txt_premium_price);
            txt_regular_price = itemView.findViewById(R.id.txt_normal_price);

        }
    }
}
