/*
 * Shows the app's FAQ as an expandable list: each header is an entry's title, and its single child
 * is that entry's answer. onCreateView shows the loading dialog, attaches MyAdapter and starts
 * faqAPI, which fetches getFAQ in the background into the response field. onPostExecute, on the
 * main thread, refills the shared dataHelper.faq_array and notifies the adapter, which reads that
 * list directly for its counts and text. A network or parse failure shows the connection error,
 * and the dialog is dismissed at the end either way.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class faq extends Fragment {
    private ExpandableListView list;
    private MyAdapter adapter;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private String response,OutputCode;
    private JSONObject json;

    /**
     * Creates and shows the non-cancelable loading dialog, which stays up until faqAPI's
     * onPostExecute dismisses it.
     */
    private void define_view() {

        json = new JSONObject();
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
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        Home.title.setText(R.string.faq);


        list = (ExpandableListView) view.findViewById(R.id.recycler);



        define_view();

        adapter = new MyAdapter();
        list.setAdapter(adapter);

        new faqAPI().execute();

        return view;
    }

    /**
     * Sends a plain GET with no body or token, reads the reply line by line and joins the lines
     * without separators.
     */
    class faqAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(dataHelper.base_url + "getFAQ");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = con.getInputStream();
                InputStreamReader reader = new InputStreamReader(stream);
                BufferedReader buffer = new BufferedReader(reader);
                StringBuilder builder = new StringBuilder();
                String line = null;
                while (true) {
                    line = buffer.readLine();
                    if (line == null) break;
                    builder.append(line);
                }
                buffer.close();
                reader.close();
                response = builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (response != null) {

                try {
                    JSONObject result = new JSONObject(response.trim());

                    // getString returns the "data" value as text whether the server sends an array
                    // or a string holding one, and the JSONArray constructor parses either form.
                    JSONArray array = new JSONArray(result.getString("data"));

                    // The list lives in dataHelper and outlives this fragment, so it is emptied
                    // first; otherwise reopening the page would repeat every entry.
                    dataHelper.faq_array.clear();
                    for (int i = 0; i < array.length(); i++) {
                        // Each item needs "title" and "details". A missing key throws, which skips
                        // notifyDataSetChanged and shows the connection error.
                        JSONObject object = new JSONObject(String.valueOf(array.getJSONObject(i)));
                         dataHelper.faq_model model = new dataHelper.faq_model();
                            model.title = object.getString("title");
                            model.description = object.getString("details");
                        dataHelper.faq_array.add(model);
                    }

                    // The adapter reads faq_array directly, so notifying it is all that is needed
                    // for the new entries to appear.
                    adapter.notifyDataSetChanged();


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
     * Group a shows entry a's title and its only child shows entry a's description, both rendered
     * from HTML. getGroup and getChild return null and every id is 0, paired with hasStableIds
     * returning false. Row views are inflated new each time instead of reusing the view passed in.
     */
    class MyAdapter extends BaseExpandableListAdapter {
        public Object getChild(int arg0, int arg1) {
            return null;
        }

        public long getChildId(int arg0, int arg1) {
            return 0;
        }

        public View getChildView(int a, int b, boolean arg2, View view, ViewGroup arg4) {

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_faq_child, null);
            TextView txt_message = (TextView) view.findViewById(R.id.txt_message);
            // Html.FROM_HTML_MODE_COMPACT exists from API 24 (N), so older devices use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_message.setText(Html.fromHtml(dataHelper.faq_array.get(a).description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt_message.setText(Html.fromHtml(dataHelper.faq_array.get(a).description));
            }
            return view;
        }

        /**
         * There is exactly one child per group, so expanding entry 2 shows only
         * faq_array.get(2).description.
         */
        public int getChildrenCount(int arg0) {
            return 1;
        }

        public Object getGroup(int arg0) {
            return null;
        }

        public int getGroupCount() {
            return dataHelper.faq_array.size();
        }

        public long getGroupId(int arg0) {
            return 0;
        }

        public View getGroupView(int a, boolean arg1, View view, ViewGroup arg3) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_faq_group, null);
            TextView txt_title = (TextView) view.findViewById(R.id.txt_title);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_title.setText(Html.fromHtml(dataHelper.faq_array.get(a).title, Html.FROM_HTML_MODE_COMPACT));

            } else {
                txt_title.setText(Html.fromHtml(dataHelper.faq_array.get(a).title));
            }
            return view;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return false;
        }
    }

    /**
     * Closes the loading dialog and shows the connection error string. It runs on the main thread
     * from onPostExecute.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
