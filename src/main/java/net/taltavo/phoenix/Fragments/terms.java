/*
 * Shows the terms-and-conditions page. termsAPI posts {"keyname":"terms-conditions"} to
 * getSinglePage with OkHttp and renders data.details from the reply as HTML in the text view.
 * OkHttp callbacks run on a worker thread, so each one posts its work to the main looper before
 * touching the dialog or the views. define_view must run first in onCreateView because it creates
 * json and pDialog. A network failure closes the dialog and shows a connection error. A JSON reply
 * without data.details shows the reply's data text as an alert, and a reply that is not JSON only
 * closes the dialog.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.taltavo.phoenix.Activities.Home;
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

import org.json.JSONException;
import org.json.JSONObject;

public class terms extends Fragment {

    /**
     * Receives the rendered terms HTML; bound to R.id.txt_about in the layout it shares with the
     * about-us screen.
     */
    private TextView txt;

    /**
     * Created and shown by define_view, then dismissed by the response callback or by
     * connection_error.
     */
    private ProgressDialog pDialog;
    private SharedPreferences preferences;

    private JSONObject json;
    private String OutputCode;
    private String response;

    /**
     * Creates the json field and shows a loading dialog the user cannot cancel; must run before
     * json.put in onCreateView, which would otherwise hit a null json.
     */
    private void define_view() {
        json = new JSONObject();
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
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Home.title is reached through the class, so the header text is set on the host screen
        // directly.
        Home.title.setText(R.string.term);

        txt = (TextView) view.findViewById(R.id.txt_about);

        define_view();

        try {
            json.put("keyname", "about-us");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = String.valueOf(json);


        // termsAPI only queues the call, so network errors arrive later in onFailure rather than
        // in this catch.
        try {
            termsAPI();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Builds one POST and queues it, then returns at once; the result is applied later on the main
     * thread by the callback.
     */
    public void termsAPI() throws IOException {
        final MediaType JSON = MediaType.parse("application/json");
        String urlType = "getSinglePage";

        String API_url = dataHelper.base_url + urlType;

        // Uses a new client for each call, with 50-second read and write timeouts; exceeding
        // either one ends in onFailure.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        JSONObject json = new JSONObject();
        try {

            json.put("keyname", "terms-conditions");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text, for example {"keyname":"terms-conditions"}.
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(API_url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // enqueue runs the call on OkHttp's dispatcher thread and reports to exactly one of
        // onFailure or onResponse.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Dialogs may only be touched on the main thread, so the dismissal and the
                // connection error are posted to the main looper.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {// if connected
                // The whole body is read here on the worker thread, before posting, so the main
                // thread does no I/O; any HTTP status reaches this point, so an error page also
                // arrives as text.
                final String mMessage = response.body().string();
                // go back to first thread
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try { // if api result is a valid json
                            jsonObject = new JSONObject(mMessage.trim());
                        } catch (Exception e) {
                            // if api result is NOT valid json , case : server error or result is html page with error 404 ...
                        }
                        // A null object means the reply was not JSON; then only the dialog is
                        // closed, with no alert.
                        if (jsonObject != null) {
                            try {// if api succeeded
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // From API 24, Html.fromHtml takes a mode flag; older versions
                                    // only have the one-argument form.
                                    txt.setText(Html.fromHtml(jsonObject.getJSONObject("data").getString("details"), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    txt.setText(Html.fromHtml(jsonObject.getJSONObject("data").getString("details")));
                                }
                            } catch (Exception e) {// if api not succeeded
                                try {
                                    // Reached when data is not an object holding details; for
                                    // example {"data":"Page not found"} shows that text, and if
                                    // data is missing too, the exception is only logged.
                                    alert.show(getActivity(), jsonObject.getString("data"));
                                    // show the alert with received api error message
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Closes the dialog after each reply, whether it parsed or not.
                        pDialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Shared failure path that closes the loading dialog and shows the connection-error alert;
     * onFailure calls it on the main thread.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
