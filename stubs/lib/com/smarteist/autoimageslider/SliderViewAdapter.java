// Small working replacement for SliderViewAdapter of the "autoimageslider" library
// (com.smarteist), which no registry here serves: the members the app calls, own code.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a SliderView. notifyDataSetChanged makes the SliderView the adapter was
 * last given to show its current page again with the adapter's new data.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    private SliderView sliderView;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    public void notifyDataSetChanged() {
        if (sliderView != null) {
            sliderView.refresh();
        }
    }

    void attach(SliderView sliderView) {
        this.sliderView = sliderView;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
