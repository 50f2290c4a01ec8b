/*
 * Fetches one page of HTML text from the server and shows it in a TextView. onCreateView shows a
 * non-cancelable loading dialog, stores the request body {"keyname":"about-us"} in OutputCode and
 * starts AboutAPI. Its doInBackground posts that body to base_url + "getSinglePage" off the main
 * thread and leaves the raw reply in response. onPostExecute then runs on the main thread and
 * renders data.details as HTML, or shows the connection error alert when response is null or
 * cannot be parsed.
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

public class about_us extends Fragment{
    //About App
    private TextView txt;
    private String response;
    /**
     * Request body text; doInBackground writes it as it stands, so it has to be assigned before
     * AboutAPI is started.
     */
    private String OutputCode;
    private SharedPreferences preferences;
    private JSONObject json;
    private ProgressDialog pDialog;
    /**
     * Creates the empty json body and shows the loader; it has to run before json.put in
     * onCreateView, which would otherwise hit a null object.
     */
    private void define_view(){

        json=new JSONObject();
        pDialog = new ProgressDialog(getActivity());
        String str = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(str);
        pDialog.setCancelable(false);
        pDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI","Current File  >>> " + getClass().getSimpleName());
       View v= inflater.inflate(R.layout.fragment_about_us, container, false);
        Home.title.setText(R.string.about_us);
        txt=(TextView)v.findViewById(R.id.txt_about);

        //declare object
        define_view();

        try {
            json.put("keyname", "about-us");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //convert json object to string
        OutputCode = String.valueOf(json);

//load API about
        new AboutAPI().execute();

        return v;
    }
    public void connection_error(){
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

    //request API About App
    class AboutAPI extends AsyncTask {

        /**
         * Reply lines are joined without separators, so a body of "{"a":" and "1}" on two lines
         * arrives as "{"a":1}". On an IOException only a stack trace is printed and response stays
         * null.
         */
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url+"getSinglePage");
                URLConnection conn = url.openConnection();
                // For an HTTP URL, asking for output turns the request into a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer.write(OutputCode);
                writer.flush();
                // Opening the input stream is what sends the request; for an error status
                // HttpURLConnection throws here, so response is left null.
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String aux = "";

                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                String text = builder.toString();
                reader.close();
                isr.close();
                response=text;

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
            JSONObject json2;
            if(response!=null) {
                try {
                    json2 = new JSONObject(response.trim());
                    if (response != null) {
                        // The flag-taking fromHtml overload exists from API 24 (N); older versions
                        // use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txt.setText(Html.fromHtml(json2.getJSONObject("data").getString("details"), Html.FROM_HTML_MODE_COMPACT));
                        }else{
                            txt.setText(Html.fromHtml(json2.getJSONObject("data").getString("details")));
                        }

                    } else {
                        connection_error();
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else {
                connection_error();
            }
            // Reached on every path, so the loader is closed whether the text loaded or not.
            pDialog.dismiss();
        }

    }
}
