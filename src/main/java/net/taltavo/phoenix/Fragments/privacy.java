/*
 * Shows the privacy-policy page. The fragment builds a JSON body naming the page, sends it to the
 * getSinglePage endpoint on a background thread, and renders the returned HTML in its text view.
 * onCreateView must call define_view first, because that method creates json and pDialog. The
 * request text sits in OutputCode and the raw reply in response; both fields are shared between
 * the UI thread and the privacyAPI task. If there is no reply, or the reply lacks data.details,
 * connection_error closes the loading dialog and shows an alert.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import org.json.JSONException;
import org.json.JSONObject;

public class privacy extends Fragment {

    /**
     * Receives the rendered policy HTML; bound to R.id.txt_about in the layout it shares with the
     * about-us screen.
     */
    private TextView txt;

    /**
     * Created and shown by define_view, then dismissed by onPostExecute or connection_error.
     */
    private ProgressDialog pDialog;
    private SharedPreferences preferences;

    private JSONObject json;
    private String OutputCode;
    /**
     * Raw server reply, written by doInBackground and read by onPostExecute; it stays null if the
     * request threw.
     */
    private String response;

    /**
     * Creates the request JSON and shows a loading dialog the user cannot cancel; must run before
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
        // without a reference to the activity.
        Home.title.setText(R.string.privacy);

        txt = (TextView) view.findViewById(R.id.txt_about);

        define_view();

        try {
            // keyname is the only field in the body; terms sends a different keyname to the same
            // endpoint.
            json.put("keyname", "privacy-policy");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body, e.g. {"keyname":"privacy-policy"}, which privacyAPI sends from its
        // background thread.
        OutputCode = String.valueOf(json);

        // Runs the request off the UI thread; the view is returned at once while the dialog stays
        // up until onPostExecute.
        new privacyAPI().execute();

        return view;
    }

    /**
     * A raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the UI thread,
     * and they pass data through the outer response field because doInBackground always returns
     * null.
     */
    class privacyAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {


            try {
                URL oracle = new URL(dataHelper.base_url + "getSinglePage"); // URL to Parse
                URLConnection yc = oracle.openConnection(); // Open Url Connection
                // Enabling output makes the connection send a body, which for HTTP turns the
                // request into a POST.
                yc.setDoOutput(true);
                yc.setRequestProperty("content-type", "application/json; charset=utf-8");
                // The body is encoded as UTF-8 to match the charset named in the content-type
                // header.
                OutputStreamWriter wr = new OutputStreamWriter(yc.getOutputStream(), "UTF-8");

                wr.write(OutputCode);
                wr.flush();

                InputStreamReader isrd = new InputStreamReader(yc.getInputStream());
                BufferedReader in = new BufferedReader(isrd);
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = in.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                in.close();
                isrd.close();

                // Lines are joined without separators; JSON parsing does not need the newlines.
                response = sb.toString();

            } catch (MalformedURLException e) {
                // On either failure, response keeps its earlier value, null on first load, so
                // onPostExecute shows the connection error.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            JSONObject object = null;
            if (response != null) {
                try {
                    // Expects a body shaped like {"data":{"details":"<p>...</p>"}}; any other
                    // shape throws JSONException and goes to connection_error.
                    object = new JSONObject(response.trim());
                    if (response != null) {
                        // From API 24, Html.fromHtml takes a mode flag; older versions only have
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txt.setText(Html.fromHtml(object.getJSONObject("data").getString("details"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            txt.setText(Html.fromHtml(object.getJSONObject("data").getString("details")));
                        }

                    } else {
                        connection_error();
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }

            pDialog.dismiss();
        }
    }

    /**
     * Closes the loading dialog and shows the connection-error alert; called on the UI thread from
     * onPostExecute.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
