/*
 * Renders news entries from dataHelper.news_Array, each with an image and a title and comment that
 * may contain HTML markup. The HTML is turned into styled text with the fromHtml form that the
 * running Android version provides.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Store_News_Item_Adapter extends RecyclerView.Adapter<Store_News_Item_Adapter.viewholder> {
    int position;
    Context context;

    public Store_News_Item_Adapter(Context context) {
        this.context = context;
    }
    @Override
    public viewholder onCreateViewHolder(final ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int i) {
        // Empty or "null" image strings fall back to the login drawable.
        if (!dataHelper.news_Array.get(i).image.equals("") && !dataHelper.news_Array.get(i).image.equals("null")) {
            Glide.with(context).load(dataHelper.news_Array.get(i).image).fitCenter().into(holder.img);
        }
        else {
            Glide.with(context).load(R.drawable.login).fitCenter().into(holder.img);
        }
        // An empty or "null" title is skipped, so the view keeps the text it had before.
        if(!dataHelper.news_Array.get(i).title.equals("") && !dataHelper.news_Array.get(i).title.equals("null")){
            // From API 24 (N) fromHtml takes a mode flag, and compact mode separates block
            // elements with single line breaks; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txt_title.setText(Html.fromHtml(dataHelper.news_Array.get(i).title, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.txt_title.setText(Html.fromHtml(dataHelper.news_Array.get(i).title));
            }
        }
        // The comment uses the same empty-or-"null" test and the same version split as the title.
        if(!dataHelper.news_Array.get(i).comment.equals("") && !dataHelper.news_Array.get(i).comment.equals("null")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txt_comment.setText(Html.fromHtml(dataHelper.news_Array.get(i).comment, Html.FROM_HTML_MODE_COMPACT));
            }
            else {
                holder.txt_comment.setText(Html.fromHtml(dataHelper.news_Array.get(i).comment));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per news entry.
        return dataHelper.news_Array.size();
    }

    /**
     * Holds the image, title and comment views of one row_news item.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView img;
        TextView txt_title,txt_comment;
        public viewholder(View itemView) {
            super(itemView);
            row = (LinearLayout) itemView.findViewById(R.id.rly);
            img = (ImageView) itemView.findViewById(R.id.img);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_comment = (TextView) itemView.findViewById(R.id.txt_comment);
        }
    }
}
