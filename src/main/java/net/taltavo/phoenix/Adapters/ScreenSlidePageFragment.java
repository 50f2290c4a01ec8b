/*
 * Displays one zoomable image page, loaded from an address string given when the page is created.
 */
package net.taltavo.phoenix.Adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import net.taltavo.phoenix.R;

public class ScreenSlidePageFragment extends Fragment {
    private String address;
    PhotoView view;

    /**
     * Pages are built through this factory so the address lives in the arguments Bundle, which the
     * framework restores when it recreates the fragment; onCreate reads it back.
     */
    public static ScreenSlidePageFragment newInstance(String address) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getArguments().getString("address");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        view = rootView.findViewById(R.id.main);
        // Glide shows the logo drawable until the image arrives, and caches both the original and
        // the resized image on disk.
        Glide.with(getActivity()).load(address)
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
        return rootView;
    }
}
