/*
 * Shows the signed-in user's push messages in a vertical list. onCreateView inflates the layout,
 * clears three dataHelper flags, builds a loading dialog through define_view and attaches the
 * adapter. It then calls getHttpResponse, which sends an authorized GET to the getPushMessage
 * endpoint through OkHttp. The reply is parsed on OkHttp's background thread, and every change to
 * dataHelper.notification_array, the adapter, the dialog and the empty-list text is posted to the
 * main looper. A transport failure goes to connection_error, which closes the dialog and shows an
 * alert.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Adapters.Notification_List_Adapter;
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
 * The views, adapter and dialog are fields because the asynchronous callbacks use them after
 * onCreateView has returned, so onCreateView must assign them before the request is enqueued.
 */
public class notification_List extends Fragment {


    public notification_List() {
        // Required empty public constructor
    }

    private AppBarLayout appbar;

    private RecyclerView order_list;
    private Notification_List_Adapter notification_list_adapter;
    private TextView txtnotfound;
    private ProgressDialog pDialog;
    /**
     * Holds the raw body of the latest reply. It is written on OkHttp's callback thread and is a
     * field rather than a local, so each later reply overwrites it.
     */
    private String response2 ;



    /**
     * Resets the fromnotif, notif and order flags in dataHelper, then creates and shows a
     * non-cancelable loading dialog. pDialog is assigned only here, so this must run before any
     * dismiss call.
     */
    private void define_view()
    {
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
        View os = inflater.inflate(R.layout.fragment_notifications_list, container, false);
        order_list = (RecyclerView) os.findViewById(R.id.orders_recycler);
        txtnotfound = (TextView) os.findViewById(R.id.textView105);
        appbar =(AppBarLayout) os.findViewById(R.id.appbar);
        txtnotfound.setText(getResources().getString(R.string.no_notif));
        // The not-found text starts hidden. Only the reply handlers can make it visible.
        txtnotfound.setVisibility(View.GONE);
        define_view();
        Home.title.setText(R.string.notifications);

        // The dialog shown by define_view is closed here, before the request is sent, so the list
        // loads behind no dialog. The dismiss calls in the callbacks then meet a dialog that is no
        // longer showing.
        pDialog.dismiss();
        notification_list_adapter =new Notification_List_Adapter(getActivity()) ;
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        // The cache keeps up to 20 off-screen item views ready for reuse without rebinding.
        order_list.setHasFixedSize(true);
        order_list.setItemViewCacheSize(20);
        order_list.setDrawingCacheEnabled(true);
        order_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        order_list.setLayoutManager(llm1);
        order_list.setAdapter(notification_list_adapter);
        // getHttpResponse returns as soon as the call is enqueued. The view is therefore returned
        // with the list as it stands, and new data appears only when the posted Runnable runs.
        try {
            getHttpResponse();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os;
    }

    /**
     * Builds a GET to base_url plus getPushMessage with dataHelper.user_token as a Bearer header,
     * then enqueues it. Results reach the screen only through the Handler posts in the callback.
     */
    public void getHttpResponse() throws IOException {

        String url = dataHelper.base_url + "getPushMessage";


        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                final String mMessage = String.valueOf(e.getMessage());
                // OkHttp runs callbacks off the main thread, so the error path is posted to the
                // main looper before it touches the dialog or shows the alert.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // string() reads the whole body into memory and closes it, so the body can be read
                // only once.
                response2 = response.body().string();

                if(response2!=null) {
                    JSONObject json = null;
                    try {
                        // trim drops surrounding whitespace before parsing. A body that is not a
                        // JSON object, or has no data array, throws JSONException and goes to the
                        // catch below.
                        json = new JSONObject(response2.trim());

                        JSONArray array = json.getJSONArray("data");
                        // The shared list is replaced only when the server returns at least one
                        // item. An empty "data" array keeps earlier contents, and the "no
                        // notifications" text appears only if the list was already empty. The
                        // items are parsed into a local list here and swapped into the shared
                        // list on the main thread, where the adapter reads it.
                        if(array.length()>0){
                            final ArrayList<dataHelper.notif_model> items = new ArrayList<>();
                            for(int i=0;i<array.length();i++){
                                dataHelper.notif_model notif_model = new dataHelper.notif_model();
                                // Every entry must carry id, title, message, image and created. A
                                // missing key throws JSONException and skips the rest of the loop,
                                // so the shared list keeps its earlier contents.
                                JSONObject j = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                notif_model.id =j.getInt("id");
                                notif_model.title =j.getString("title");
                                notif_model.message =j.getString("message");
                                notif_model.image =j.getString("image");
                                notif_model.created =j.getString("created");

                                items.add(notif_model);
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dataHelper.notification_array.clear();
                                    dataHelper.notification_array.addAll(items);
                                    notification_list_adapter.notifyDataSetChanged();
                                    pDialog.dismiss();
                                    // Hides the not-found text in case an earlier empty reply had
                                    // shown it.
                                    txtnotfound.setVisibility(View.GONE);
                                }
                            });
                        }
                        else{
                            if(dataHelper.notification_array.size()==0)
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notification_list_adapter.notifyDataSetChanged();
                                        pDialog.dismiss();
                                        txtnotfound.setVisibility(View.VISIBLE);
                                    }
                                });
                        }
                    } catch (JSONException e) {
                        // Any parse error, including a missing data key, shows the not-found text
                        // whatever the list holds. The list itself is left untouched.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                notification_list_adapter.notifyDataSetChanged();
                                pDialog.dismiss();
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
     * Closes the loading dialog and shows the connectionError alert. The failure path posts this
     * to the main looper first, since it touches a dialog and an alert.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
