/*
 * Shows the stored name, e-mail and mobile in three fields and sends edits to the server, updating
 * the shared session with what the server returns. The save tap checks the fields, locks the
 * button, opens the loading dialog and calls updateProfileAPI, which posts asynchronously. Both
 * OkHttp callbacks run off the main thread, so each one posts its work to the main looper before
 * it touches views. On success, the reply is written both to dataHelper's static fields and to the
 * "Phoenix" preferences, so later screens and the next getdata restore see the new values.
 */
package net.taltavo.phoenix.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.Iterator;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.appHelper;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.getdata;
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

/**
 * The account's profile: name, e-mail and mobile, saved through the "updateProfile" endpoint into
 * dataHelper and the "Phoenix" preferences, and a button that opens edit_Password.
 */
public class edit_Profile extends Fragment {

    public edit_Profile() {
        // Required empty public constructor
    }

    /**
     * Built in define_view as non-cancelable, so only connection_error and the response handler
     * can close it.
     */
    private ProgressDialog pDialog;
    private EditText edt_fullname, edt_email, edt_phone;
    private Button btn_save, btn_change_pass;
    /**
     * Assigned only when the server confirms a save, just before it is used.
     */
    private SharedPreferences.Editor write;

    private void define_view(View v) {
        edt_fullname = (EditText) v.findViewById(R.id.edt_fullname);
        edt_email = (EditText) v.findViewById(R.id.edt_email);
        edt_phone = (EditText) v.findViewById(R.id.edt_phone);
        btn_save = (Button) v.findViewById(R.id.btn_save);
        btn_change_pass = (Button) v.findViewById(R.id.btn_change_pass);
        // define_view must run before the setText calls below and before any click, because the
        // listeners and the callbacks use these fields.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        Home.title.setText(R.string.edit_profile);
        // The fields show the stored session, as getdata restores it.
        new getdata(getActivity());
        define_view(v);
        edt_fullname.setText(dataHelper.user_name);
        edt_email.setText(dataHelper.user_mail);
        edt_phone.setText(dataHelper.user_phone);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && short-circuits, so the save goes ahead only when all three fields pass
                // check_field, and checking stops at the first one that fails.
                if (appHelper.check_field(edt_fullname) && appHelper.check_field(edt_email) && appHelper.check_field(edt_phone)) {
                    // Locked until the reply arrives, so one tap sends one request.
                    btn_save.setClickable(false);
                    pDialog.show();
                    try {
                        updateProfileAPI();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    alert.show(getActivity(), R.string.pleae_enter_values);
                }
            }
        });

        // edit_Password takes this fragment's place in relative_home, as menu_click swaps them.
        btn_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                edit_Password password = new edit_Password();
                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, password);
                fragmentTransaction.commit();
                // Kept in step with the replace, so the static record names the fragment now shown
                // in relative_home.
                dataHelper.mCurrentFrag = password;
            }
        });
        return v;
    }

    /**
     * Sends the three fields. A "data" object with an id is the saved user; an object without one
     * holds Laravel-style field errors ({"email":["..."]}); a "data" string is shown as it is.
     */
    public void updateProfileAPI() throws IOException {
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url + "updateProfile";
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("name", edt_fullname.getText().toString());
            json.put("email", edt_email.getText().toString());
            json.put("mobile", edt_phone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // header sets a single value for the name and addHeader appends one. The token comes from
        // the static session, so the request acts as whichever user getdata last restored.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json.toString()))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                        // The dialog is closed inside connection_error, and the button is unlocked
                        // here so the user can retry.
                        btn_save.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, because string() does blocking I/O
                // and can consume the body only once.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply that is not a JSON object, or that has no "data" key, throws
                            // into the catch and shows the connection error.
                            Object data = new JSONObject(mMessage.trim()).get("data");
                            if (data instanceof JSONObject && ((JSONObject) data).has("id")) {
                                JSONObject user = (JSONObject) data;
                                // A user object that lacks any of these keys throws into the
                                // catch; fields assigned before that key keep their new values.
                                dataHelper.user_name = user.getString("name");
                                dataHelper.user_mail = user.getString("email");
                                dataHelper.user_phone = user.getString("mobile");
                                // The keys getdata and Login's remember-me read.
                                write = getActivity().getSharedPreferences("Phoenix", Context.MODE_PRIVATE).edit();
                                write.putString("user_name", dataHelper.user_name);
                                write.putString("user_email", dataHelper.user_mail);
                                write.putString("user_phone", dataHelper.user_phone);
                                // commit writes synchronously, so the preferences hold the new
                                // values before the success alert appears.
                                write.commit();
                                alert.show(getActivity(), R.string.profile_saved);
                            } else if (data instanceof JSONObject) {
                                // For {"email":["taken"],"mobile":["too short"]}, msg becomes
                                // "\ntaken\ntoo short\n", with one line per key in iteration
                                // order; only the first message of each array is used.
                                String msg = "\n";
                                for (Iterator<String> keys = ((JSONObject) data).keys(); keys.hasNext(); ) {
                                    msg += ((JSONObject) data).getJSONArray(keys.next()).getString(0) + "\n";
                                }
                                alert.show(getActivity(), msg);
                            } else {
                                // Covers a string, a number, a boolean or JSON null (shown as
                                // "null"); for example, "Invalid API token" is shown as it is.
                                alert.show(getActivity(), String.valueOf(data));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            alert.show(getActivity(), R.string.connectionError);
                        }
                        // Runs after every branch and after the catch, so any parsed or unparsed
                        // reply closes the dialog and unlocks the button.
                        pDialog.dismiss();
                        btn_save.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Closes the loading dialog and shows the generic connection error alert.
     */
    public void connection_error() {
        // Leaves btn_save as it is; the onFailure caller restores it.
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }
}
