/*
 * Lists the saved search strings in dataHelper.search_history as one text row per entry, in list
 * order.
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

public class Search_History_Adapter extends RecyclerView.Adapter<Search_History_Adapter.viewholder> {
    Context context;
    int hour, minnow, minute;
    Calendar now;

    public Search_History_Adapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_history, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int index) {
        // Binding sets only the row text; no listener is attached here.
        holder.txt.setText(dataHelper.search_history.get(index));

    }

    @Override
    public int getItemCount() {
        // Live size of search_history; code that changes that list must notify this adapter so
        // RecyclerView's idea of the rows matches it.
        return dataHelper.search_history.size();
    }

    /**
     * Holds the row layout and its text view, looked up once per holder.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        TextView txt;
        public viewholder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rly);
            txt = itemView.findViewById(R.id.txt);
        }
    }
}
