/*
 * Shows the store list screen. onCreateView inflates the layout, sets the header title, fills a
 * vertical RecyclerView from a Vendors_List_Adapter, and wires three kinds of tap to new screens.
 * The search text opens Search, the filter icon opens Filter, and a tap on any row opens Store
 * without passing which row was chosen. No request is made here; the adapter is built from the
 * activity alone.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Filter;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Search;
import net.taltavo.phoenix.Activities.Store;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.Vendors_List_Adapter;
import net.taltavo.phoenix.R;

public class shop_List extends Fragment {

    private RecyclerView store_list;
    private ProgressDialog pDialog;

    private Vendors_List_Adapter vendors_list_adapter;

    private TextView txt_search;
    private ImageView img_filter;

    /**
     * Builds and shows a loading dialog the user cannot cancel; onCreateView dismisses it on the
     * very next line, since nothing is fetched.
     */
    private void define_view() {
        pDialog = new ProgressDialog(getActivity());
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_shop__list, container, false);
        // Home.title is reached through the class; the same stores title is used by vendors_List.
        Home.title.setText(R.string.stores);

        txt_search = (TextView) view.findViewById(R.id.txt_search);
        img_filter = (ImageView) view.findViewById(R.id.img_filter);
        store_list = (RecyclerView) view.findViewById(R.id.store_recycler);

        define_view();
        pDialog.dismiss();

        // The adapter receives only the context, so the rows come from within
        // Vendors_List_Adapter.
        vendors_list_adapter = new Vendors_List_Adapter(getActivity());
        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes skip a full relayout.
        store_list.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views ready for reuse without rebinding them.
        store_list.setItemViewCacheSize(20);
        // Caches each row's drawing at high quality so scrolling redraws less.
        store_list.setDrawingCacheEnabled(true);
        store_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        store_list.setLayoutManager(manager2);

        store_list.setAdapter(vendors_list_adapter);

        img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Filter.class));
            }
        });

        txt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Search.class));
            }
        });


        // RecyclerItemClickListener turns touches into onItemClick with the tapped position; the
        // position is not used, so every row opens the same Store screen.
        store_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(getActivity(), Store.class));
            }
        }));

        return view;
    }

}
