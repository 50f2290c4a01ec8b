/*
 * Lets the signed-in user change their password through three masked fields, a hold-to-reveal icon
 * for each, and a save button. onCreateView wires the views and listeners. A save click checks the
 * fields, builds a JSON body into outputCode and starts changePassAPI, which posts that body with
 * the bearer token and keeps the raw reply in the response field. onPostExecute then runs on the
 * main thread, shows the server's text or an error message, and dismisses the shared pDialog. The
 * button stays unclickable for the whole round trip, is re-enabled on each validation failure and
 * at the end of onPostExecute, and so allows one request at a time.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.appHelper;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.getdata;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;

import org.json.JSONException;
import org.json.JSONObject;

public class edit_Password extends Fragment {
    private ProgressDialog pDialog;
    private ImageView show_old_pass, show_new_pass, show_confirm_pass;
    private Button btn_save_pass;
    private EditText edt_old_pass,edt_new_pass,edt_confirm_pass;
    private String response;
    private Animation shake;
    private SharedPreferences.Editor write;
    private JSONObject json;
    private String outputCode;

    /**
     * Builds the non-cancelable loading dialog from the loading string and shows it. The fragment
     * keeps this one instance in pDialog and shows it again on each save.
     */
    private void define_view() {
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
        View v = inflater.inflate(R.layout.fragment_edit__password, container, false);
        Home.title.setText(R.string.change_password);
        new getdata(getActivity());
        edt_old_pass = (EditText)v.findViewById(R.id.edt_oldpass);
        edt_new_pass = (EditText)v.findViewById(R.id.edt_pass);
        edt_confirm_pass = (EditText)v.findViewById(R.id.edt_confirmnewpass);
        show_old_pass = (ImageView) v.findViewById(R.id.show_old_pass);
        show_new_pass = (ImageView) v.findViewById(R.id.show_new_pass);
        show_confirm_pass = (ImageView) v.findViewById(R.id.show_confirm_pass);
        btn_save_pass = (Button) v.findViewById(R.id.btn_save);



        // The dialog is needed only later by the save button, so it is created here and closed
        // straight away.
        define_view();
        pDialog.dismiss();

        // Holding the icon shows the old password as plain text, and releasing it masks the text
        // again. Returning true consumes ACTION_DOWN, which is what lets this listener receive the
        // matching ACTION_UP. Other actions, such as moves, change nothing.
        show_old_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edt_old_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                        edt_old_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                return true;
            }
        });

        // Same hold-to-reveal behavior, applied to the new password field.
        show_new_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edt_new_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                        edt_new_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                return true;
            }
        });

        // Same hold-to-reveal behavior, applied to the confirm field.
        show_confirm_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edt_confirm_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                        edt_confirm_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                return true;
            }
        });

        btn_save_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking the button first stops a double tap from starting a second request while
                // the dialog is up.
                btn_save_pass.setClickable(false);
                pDialog.show();
                // An empty old or new password only resets the button and dialog, with no message.
                // An empty confirm field passes this test and is left to the checks below.
                if(edt_old_pass.getText().toString().equals("") || edt_new_pass.getText().toString().equals("")){
                    btn_save_pass.setClickable(true);
                    pDialog.dismiss();
                }else if(!appHelper.check_field(edt_new_pass) || !appHelper.check_field(edt_confirm_pass) || !appHelper.check_field(edt_old_pass) ){
                    btn_save_pass.setClickable(true);
                    pDialog.dismiss();
                    alert.show(getActivity(), R.string.pleae_enter_passwords);
                }
                else if(!edt_new_pass.getText().toString().equals(edt_confirm_pass.getText().toString())){
                    btn_save_pass.setClickable(true);
                    pDialog.dismiss();
                    alert.show(getActivity(), R.string.incorrect_confirm);
                }
                else{
                    // The body sent looks like
                    // {"oldpassword":"a1","newpassword":"b2","confirmpassword":"b2"}. It is stored
                    // in outputCode because changePassAPI reads that field instead of taking
                    // parameters.
                    json = new JSONObject();
                    try {
                        json.put("oldpassword", edt_old_pass.getText().toString());
                        json.put("newpassword", edt_new_pass.getText().toString());
                        json.put("confirmpassword", edt_confirm_pass.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    outputCode = String.valueOf(json);
                    // The button stays unclickable and the dialog stays open until onPostExecute.
                    new changePassAPI().execute();
                }

            }
        });

        return v;
    }


    class changePassAPI extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            // A reply from an earlier change must not stand for this one if this one fails.
            response = null;
            try {
                // set up url connection
                URL url = new URL(dataHelper.base_url+"changepass");
                URLConnection connection = url.openConnection();
                // Requesting output makes the HTTP connection send outputCode as a POST body, with
                // the JSON content type and the bearer token from dataHelper.user_token.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                connection.setRequestProperty("Authorization", String.format("Bearer %s", dataHelper.user_token));

                //write the data through out stream
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(outputCode);
                out.flush();

                //reading the response
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String output;
                // Lines are joined without separators, so a multi-line reply becomes one string,
                // which JSON parsing does not need anyway.
                while ((output = reader.readLine()) != null) {
                    sb.append(output);
                }

                reader.close();
                isr.close();
                response =  sb.toString();

            }catch (MalformedURLException e) {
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
                    // The reply must be a JSON object whose "data" string is shown to the user. A
                    // reply without "data" also throws JSONException and ends in the catch below.
                    JSONObject result = new JSONObject(response.trim());

                    if(response != null){
                        pDialog.dismiss();
                        alert.show(getActivity(), result.getString("data"));
                    }else{
                        pDialog.dismiss();
                        alert.show(getActivity(), result.getString("message"));
                    }


                } catch (JSONException e) {
                    // Parse failures get the incorrect-password message.
                    alert.show(getActivity(), R.string.incorrect_password);
                    e.printStackTrace();
                }
            } else {
                // No reply: the network failed or the server answered an error status.
                connection_error();
            }
            // Whatever the outcome, the dialog closes here and the button is unlocked for another
            // attempt.
            pDialog.dismiss();
            btn_save_pass.setClickable(true);
        }
    }



    /**
     * Shared error path that closes the loading dialog and shows the connection error string.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

}
