/*
 * Feeds an auto image slider with slides that each show a title over an image. Tapping a slide
 * finds the vendor whose id matches the slide's vendor_id, copies that vendor's details into the
 * selected_vendor fields of dataHelper and opens the Store screen. Binding, the slide count and
 * the vendor lookup all read the static slide_Array and vendors_Array. The renew, add and delete
 * methods change the adapter's own mSliderItems and call notifyDataSetChanged.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.taltavo.phoenix.Activities.Store;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;

public class Slider_Adapter extends SliderViewAdapter<Slider_Adapter.SliderAdapterVH> {
    /**
     * Starts empty so addItem works before renewItems; renewItems stores the caller's list object
     * itself, so later addItem and deleteItem calls change that same list.
     */
    private List<dataHelper.slide_model> mSliderItems = new ArrayList<>();
    private Context context;

    public Slider_Adapter(Context context) {
        this.context = context;
    }

    public void renewItems(List<dataHelper.slide_model> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index into mSliderItems, or remove throws
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(dataHelper.slide_model sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the layout_* attributes on the XML root are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        viewHolder.textViewDescription.setText(dataHelper.slide_Array.get(position).title);
        // Size 16 is in sp, the unit setTextSize uses by default; size and white colour are set on
        // every bind.
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        Glide.with(viewHolder.itemView)
                .load(dataHelper.slide_Array.get(position).image)
                .fitCenter()
                .into(viewHolder.imageViewBackground);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each vendor's id is turned into a string and compared ignoring case, e.g. a
                // slide vendor_id of "7" matches a vendor with id 7. The loop does not stop at the
                // first match, and with no match the tap does nothing.
                String vendor_id=dataHelper.slide_Array.get(position).vendor_id;
                for (dataHelper.vendors_model vendor : dataHelper.vendors_Array){
                    if(String.valueOf(vendor.id).equalsIgnoreCase(vendor_id)){
                        Log.d("DEBUGAPI","vendor_id  >>> "+vendor.id);
                        Log.d("DEBUGAPI","vendor.vendor_position  >>> "+vendor.vendor_position);
                        // These shared fields carry the chosen vendor into Store, so all of them
                        // are set before startActivity.
                        dataHelper.selected_vendor_position = vendor.vendor_position;
                        dataHelper.selected_vendor_id = vendor.id;
                        dataHelper.selected_vendor_bio = vendor.is_bio_active;
                        dataHelper.selected_vendor_news = vendor.is_new_active;
                        dataHelper.selected_vendor_offer = vendor.is_offer_active;
                        dataHelper.selected_vendor_status = vendor.is_online;
                        dataHelper.selected_vendor_name = vendor.name;
                        dataHelper.selected_vendor_address = vendor.address;
                        dataHelper.selected_vendor_logo = vendor.image;
                        dataHelper.selected_vendor_image = vendor.listing_image;
                        dataHelper.selected_vendor_header = vendor.header_image;
                        context.startActivity(new Intent(context, Store.class));

                    }

                }
            }
        });

    }

    @Override
    public int getCount() {
        return dataHelper.slide_Array.size();
    }

    /**
     * Keeps its own itemView reference next to the base holder's, and looks up the image and
     * caption views once.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        View itemView;
        ImageView imageViewBackground;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.imageslide);
            textViewDescription = itemView.findViewById(R.id.txt_slide);
            this.itemView = itemView;
        }
    }

}
