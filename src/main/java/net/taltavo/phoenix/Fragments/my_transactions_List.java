/*
 * Lists the user's payment transactions in a RecyclerView, loading them page by page from the
 * getTransactions endpoint. onCreateView resets shared dataHelper flags, empties the shared
 * dataHelper.my_trans_list_array that collects the rows, and requests the first page at offset 0.
 * Reaching the bottom of the list requests the next offset. The callpage flag guards this, so only
 * one page is in flight and paging stops after an empty or failed page. Each reply is parsed on
 * OkHttp's thread into local rows, which the main thread then appends before notifying the adapter
 * and toggling the not-found text.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Adapters.My_Transactions_List_Adapter;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class my_transactions_List extends Fragment {
    private View rootView;
    private My_Transactions_List_Adapter transactions_list_adapter;
    private RecyclerView order_list;
    private TextView txtnotfound;
    private ProgressDialog pDialog;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * page is the offset sent to the server, not a page number. It starts at 0 and grows by 10 per
     * load, so the third request sends offset 20.
     */
    private int page = 0;
    /**
     * callpage is true only while another page may follow. It starts false so scrolling can't fire
     * before the first page arrives, and it is cleared before each further request.
     */
    private boolean callpage = false;
    private String response2;
    /**
     * Finds the views, sets the four shared dataHelper flags to false and shows the non-cancelable
     * loading dialog, which stays up until the first reply.
     */
    private void define_view() {
        txtnotfound = (TextView) rootView.findViewById(R.id.textView105);
        order_list = (RecyclerView) rootView.findViewById(R.id.orders_recycler);
        dataHelper.fromnotif = false;
        dataHelper.notif = false;
        dataHelper.my_ads = false;
        dataHelper.order = false;
        pDialog = new ProgressDialog(getActivity());
        String message = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.show();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        rootView = inflater.inflate(R.layout.fragment_my_transactions, container, false);

        define_view();

        fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();



        Home.title.setText(R.string.my_trans);
        // The list is shared through dataHelper and may hold rows from an earlier visit, so it is
        // cleared before the first load appends to it.
        dataHelper.my_trans_list_array.clear();

        transactions_list_adapter = new My_Transactions_List_Adapter(getActivity());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        order_list.setHasFixedSize(true);
        // Up to 20 off-screen rows keep their views cached.
        order_list.setItemViewCacheSize(20);
        order_list.setDrawingCacheEnabled(true);
        order_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        order_list.setLayoutManager(mLayoutManager);
        order_list.setAdapter(transactions_list_adapter);

        try {
            // getTransactions returns as soon as the call is enqueued; the results arrive later
            // through its callback.
            getTransactions();
        } catch (IOException e) {
            e.printStackTrace();
        }

        order_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when no content lies below, meaning the list is
                // at its bottom. It is also false for a list too short to scroll.
                if (!recyclerView.canScrollVertically(1)) {
                    // Load the next page once the bottom is reached
                    if(callpage){
                        // Clearing callpage before the request stops further scroll events from
                        // sending the same offset twice. It becomes true again only when this page
                        // returns rows.
                        callpage = false;
                        page = page+10;
                        pDialog.show();

                        try {
                            getTransactions();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        });

        return rootView;
    }

    /**
     * Posts {"offset":page,"searchkey":""} with the bearer token from dataHelper.user_token. For
     * example, after two bottom scrolls the body is {"offset":20,"searchkey":""}.
     */
    public void getTransactions() throws IOException {
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "getTransactions";
        // A new OkHttpClient is made for each page request.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offset", page);
            jsonObject.put("searchkey", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());


        Request request = new Request.Builder().url(url).post(body).header("Accept", "application/json").header("Content-Type", "application/json").addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();

        // enqueue calls back on an OkHttp worker thread. Rows are parsed on that thread, and
        // added to the shared list with every view change posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed page closes the loading dialog and shows the connection error.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads the whole body. OkHttp also delivers HTTP error statuses here, so
                // an error reply goes to JSON parsing and, if it isn't the expected object, to the
                // catch below.
                response2 = response.body().string();
                if (response2 != null) {
                    // rows is final so the posted Runnables can capture it. It is filled only here
                    // and read only on the main thread.
                    final ArrayList<dataHelper.my_trans_model> rows = new ArrayList<>();
                    try {
                        JSONObject result = new JSONObject(response2.trim());
                        // The reply must be an object with a "data" array; a missing key or a
                        // non-array value throws JSONException.
                        JSONArray dataobject = result.getJSONArray("data");

                        // An empty page closes the loading dialog; the not-found text appears
                        // only when no rows exist at all.
                        if(dataobject.length() > 0){

                            for(int x = 0;x < dataobject.length(); x++){
                                dataHelper.my_trans_model my_trans_model = new dataHelper.my_trans_model();
                                // Each item needs all eight keys, and created_at is stored as
                                // date. A missing key stops the loop and jumps to the catch: if
                                // item 3 lacks "ref", items 0 to 2 are still shown.
                                JSONObject mobject = new JSONObject(String.valueOf(dataobject.getJSONObject(x)));
                                my_trans_model.payment_id = mobject.getString("payment_id");
                                my_trans_model.presult = mobject.getString("presult");
                                my_trans_model.amount = mobject.getString("amount");
                                my_trans_model.tranid = mobject.getString("tranid");
                                my_trans_model.auth = mobject.getString("auth");
                                my_trans_model.ref = mobject.getString("ref");
                                my_trans_model.trackid = mobject.getString("trackid");
                                my_trans_model.date = mobject.getString("created_at");

                                rows.add(my_trans_model);
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dataHelper.my_trans_list_array.addAll(rows);
                                    transactions_list_adapter.notifyDataSetChanged();
                                    pDialog.dismiss();
                                    // Only a non-empty page re-arms paging, so an empty, failed or
                                    // unparsable page leaves callpage false and ends further
                                    // loading.
                                    callpage = true;
                                    if(dataHelper.my_trans_list_array.size() > 0){
                                        txtnotfound.setVisibility(View.GONE);
                                    }else{
                                        txtnotfound.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }else{

                                // Nothing is appended here. The adapter is still notified, and
                                // callpage stays false, so no further page is requested.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        transactions_list_adapter.notifyDataSetChanged();
                                        pDialog.dismiss();
                                        if(dataHelper.my_trans_list_array.size() > 0){
                                            txtnotfound.setVisibility(View.GONE);
                                        }else{
                                            txtnotfound.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });


                        }


                    } catch (JSONException e) {
                        // Rows parsed before the failure are still appended, but callpage is not
                        // set again.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dataHelper.my_trans_list_array.addAll(rows);
                                transactions_list_adapter.notifyDataSetChanged();
                                pDialog.dismiss();
                                if(dataHelper.my_trans_list_array.size() > 0){
                                    txtnotfound.setVisibility(View.GONE);
                                }else{
                                    txtnotfound.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        e.printStackTrace();
                    }
                } else {
                    connection_error();
                }
            }

        });
    }

    /**
     * Closes the loading dialog and shows the connection error string. The failure callback posts
     * this to the main looper before calling it.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
