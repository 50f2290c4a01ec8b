/*
 * Loads the signed-in user's wish list into a vertical RecyclerView. onCreateView shows a
 * non-cancelable loading dialog, empties the shared static list, attaches an adapter built over it
 * and starts getWishList. The reply is read on OkHttp's thread and then parsed on the main looper.
 * Each array element is appended to dataHelper.wish_array as a product_model, and the adapter is
 * then notified once. The dialog is closed by the reply handler or by connection_error.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Adapters.Wishlist_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's wish list. The rows live in dataHelper.wish_array, which the adapter reads and
 * the response handler refills.
 */
public class wish_List extends Fragment {

    public wish_List() {
        // Required empty public constructor
    }

    private RecyclerView wish_list;
    private Wishlist_Adapter wishlist_adapter;
    private ProgressDialog pDialog;
    /**
     * Written on the OkHttp worker thread and read in the Runnable it posts, which runs after the
     * write.
     */
    private String response2;

    private void define_view() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        // Shown before the request starts and closed only by a reply or a failure, which keeps the
        // screen blocked until one of them arrives.
        pDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        View os = inflater.inflate(R.layout.fragment_wish_list, container, false);
        wish_list = (RecyclerView) os.findViewById(R.id.wish_recycler);
        define_view();
        Home.title.setText(R.string.favorites);

        // The list is static and outlives this fragment, so clearing it first stops a reopened
        // screen from showing old rows alongside the new ones.
        dataHelper.wish_array.clear();
        wishlist_adapter = new Wishlist_Adapter(getActivity());
        wish_list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        wish_list.setAdapter(wishlist_adapter);
        try {
            getWishList();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os;
    }

    /**
     * Sends a GET to base_url + "getWishList" with the bearer token. A guest's token gets "Invalid
     * API token", which shows the not-logged-in alert.
     */
    public void getWishList() throws IOException {
        String url = dataHelper.base_url + "getWishList";
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // A new client is made for each load, and the call runs asynchronously.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response2 = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before parsing, so it closes on every reply path.
                        pDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response2.trim());
                            // When "data" is an array, getString returns its JSON text, which does
                            // not match, so parsing continues; a missing "data" key throws into
                            // the catch.
                            if (json.getString("data").equals("Invalid API token")) {
                                alert.show(getActivity(), R.string.not_login);
                                return;
                            }
                            // Any "data" string other than the token message makes this throw, and
                            // the user sees the connection error.
                            JSONArray array = json.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                dataHelper.product_model product_model = new dataHelper.product_model();
                                JSONObject j = array.getJSONObject(i);
                                product_model.id = j.getInt("id");
                                product_model.title = j.getString("title");
                                // getString also accepts a JSON number, so both "12.50" and 12.5
                                // become 12.5f.
                                product_model.retail_price = Float.parseFloat(j.getString("retail_price"));
                                product_model.image = j.getString("image");
                                // Rows are appended in the order the server sent them.
                                dataHelper.wish_array.add(product_model);
                            }
                            // A single notify after the loop redraws the whole list; an empty
                            // array leaves the list empty.
                            wishlist_adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            connection_error();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Dismisses the loading dialog and shows the connection-error alert against the current
     * activity.
     */
    public void connection_error() {
        // Called from onFailure and from the parse error path, so the dialog closes whichever way
        // the load fails.
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }
}
