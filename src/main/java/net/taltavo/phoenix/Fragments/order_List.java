/*
 * Shows the user's orders as a list loaded in pages, and opens the detail screen for a tapped row.
 * onCreateView resets dataHelper.order_list_array, attaches the adapter and fetches the first page
 * through getOrders, which POSTs an offset to userOrders with the Bearer token. Reaching the
 * bottom while callpage is true raises the offset by 10 and fetches the next page. callpage turns
 * true again only after a page with rows arrives, so scrolling has at most one page request in
 * flight. A failed, empty or unparsable page leaves callpage false and ends paging. Parsed rows
 * are appended to the shared list on the main looper.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Adapters.Order_List_Adapter;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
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

public class order_List extends Fragment {

    public order_List() {
        // Required empty public constructor
    }

    /**
     * This is the root of the inflated layout. define_view looks its children up from it, so it
     * must be assigned before define_view runs.
     */
    private View or;
    private RecyclerView order_list;
    private Order_List_Adapter order_list_adapter;
    /**
     * The activity's support FragmentManager, used by the row click to replace relative_home with
     * the detail screen.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private TextView txtnotfound;
    private ProgressDialog pDialog;
    private String response2;
    /**
     * The offset sent with each request: 0 for the first page, then 10, 20 and so on, one step of
     * 10 for each page fetched by scrolling.
     */
    private int page = 0;
    /**
     * True only between a page with rows arriving and the next scroll-triggered request. It gates
     * the scroll listener so that each page is asked for once.
     */
    private boolean callpage = false ;


    /**
     * Looks up the text and list views from or, clears the fromnotif, notif and order flags, and
     * shows a non-cancelable loading dialog that stays until a reply or an error closes it.
     */
    private void define_view()
    {
        txtnotfound = (TextView) or.findViewById(R.id.textView105);
        order_list = (RecyclerView) or.findViewById(R.id.orders_recycler);
        dataHelper.fromnotif = false;
        dataHelper.notif = false;
        dataHelper.order = false;
        pDialog = new ProgressDialog(getActivity());
        String loading = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(loading);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI","Current File  >>> "+this.getClass().getSimpleName());
        or = inflater.inflate(R.layout.fragment_order_list, container, false);

        define_view();
        // The cast requires the host activity to be an AppCompatActivity. Any other activity type
        // throws ClassCastException here.
        fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Home.title.setText(R.string.order_list);
        // The shared list is emptied each time the view is created, before the first request
        // appends to it.
        dataHelper.order_list_array.clear();
        order_list_adapter =new Order_List_Adapter(getActivity()) ;
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
        order_list.setHasFixedSize(true);
        order_list.setItemViewCacheSize(20);
        order_list.setDrawingCacheEnabled(true);
        order_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        order_list.setLayoutManager(llm1);
        order_list.setAdapter(order_list_adapter);

        // getOrders only enqueues the call. Rows arrive later through a posted Runnable.
        try {
            getOrders();
        } catch (IOException e) {
            e.printStackTrace();
        }

        order_list.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    // Tapping a row stores its order_id in dataHelper.track_id, which
                    // order_Details sends as orderid. It then replaces relative_home with a new
                    // order_Details, adds it to the back stack under order_details and records it
                    // as mCurrentFrag.
                    @Override public void onItemClick(View view, int positon) {

                        dataHelper.track_id = dataHelper.order_list_array.get(positon).order_id;
                        fragmentTransaction = fragmentManager.beginTransaction();
                        order_Details track_Order = new order_Details();
                        // setCustomAnimations applies only to operations added after it, so it has
                        // to come before replace.
                        fragmentTransaction.setCustomAnimations(R.anim.translate_left,R.anim.translate_right);
                        fragmentTransaction.replace(R.id.relative_home, track_Order).addToBackStack("order_details");
                        fragmentTransaction.commit();
                        dataHelper.mCurrentFrag = track_Order;
                    }

                })
        );
        order_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot scroll further down.
                // callpage is cleared before the request so that further scroll events do nothing
                // until the page arrives. For example, after the first page, page goes from 0 to
                // 10 and the dialog shows again.
                if (!recyclerView.canScrollVertically(1) && callpage) {
                    callpage = false;
                    page = page + 10;
                    pDialog.show();
                    try {
                        getOrders();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        return or;
    }

    /**
     * Sends the current page as offset, for example {"offset":20} for the third page, to base_url
     * plus userOrders, and enqueues the call. Nothing is cleared here, so every parsed row is
     * appended after what the list already holds.
     */
    public void getOrders() throws IOException {
        final MediaType MEDIA_TYPE = MediaType.parse("application/json");
        String url = dataHelper.base_url + "userOrders";


        final OkHttpClient client = new OkHttpClient();
        JSONObject postdata = new JSONObject();

        try {
            postdata.put("offset", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBody.create(MEDIA_TYPE, postdata.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                final String mMessage = String.valueOf(e.getMessage());
                // A failed page closes the loading dialog and shows the connection error.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // string() reads and closes the body, so it can be read only once.
                response2 = response.body().string();

                if(response2!=null) {
                    JSONObject json = null;
                    // Rows are parsed into this list and added to the shared list on the main
                    // thread, where the adapter reads it.
                    final ArrayList<dataHelper.orderlis_model> rows = new ArrayList<>();
                    try {
                        // A body that is not a JSON object, or has no data array, throws
                        // JSONException and goes to the catch below.
                        json = new JSONObject(response2.trim());

                        JSONArray array = json.getJSONArray("data");
                        if(array.length()>0){
                            for(int i=0;i<array.length();i++){
                                dataHelper.orderlis_model orderlis_model = new dataHelper.orderlis_model();
                                JSONObject j = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                // Every row needs all nine keys. A missing key jumps to the catch,
                                // which still appends the rows parsed before it, so a page can be
                                // added in part.
                                orderlis_model.id =j.getInt("id");
                                orderlis_model.order_id =j.getString("order_id");
                                orderlis_model.name =j.getString("name");
                                orderlis_model.mobile =j.getString("mobile");
                                orderlis_model.order_status =j.getString("order_status");
                                orderlis_model.total_amount =j.getString("total_amount");
                                orderlis_model.is_paid =j.getString("is_paid");
                                orderlis_model.pay_mode =j.getString("pay_mode");
                                orderlis_model.created_at =j.getString("created_at");
                                rows.add(orderlis_model);
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dataHelper.order_list_array.addAll(rows);
                                    order_list_adapter.notifyDataSetChanged();
                                    pDialog.dismiss();
                                    // Paging is turned back on only after a page with rows, so the
                                    // next time the bottom is reached it fetches offset page plus
                                    // 10.
                                    callpage = true;
                                    if(dataHelper.order_list_array.size()>0)
                                        txtnotfound.setVisibility(View.GONE);
                                    else
                                        txtnotfound.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        else{
                            // An empty page closes the loading dialog. Only when the list is
                            // still empty is the not-found text shown.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        order_list_adapter.notifyDataSetChanged();
                                        pDialog.dismiss();
                                        if(dataHelper.order_list_array.size()>0)
                                            txtnotfound.setVisibility(View.GONE);
                                        else
                                            txtnotfound.setVisibility(View.VISIBLE);
                                    }
                                });
                        }
                    } catch (JSONException e) {
                        // callpage is not set here, so a parse error also stops further paging.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dataHelper.order_list_array.addAll(rows);
                                order_list_adapter.notifyDataSetChanged();
                                pDialog.dismiss();
                                if(dataHelper.order_list_array.size()>0)
                                    txtnotfound.setVisibility(View.GONE);
                                else
                                    txtnotfound.setVisibility(View.VISIBLE);
                            }
                        });
                        e.printStackTrace();
                    }
                }
                else {
                    connection_error();

                }


            }
        });
    }

    /**
     * Closes the loading dialog and shows the connectionError alert. callpage stays false, so
     * scrolling does not retry the failed page.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
