/*
 * Shows the server's contact details and social links and lets the user send a ticket.
 * onCreateView binds the views, wires click handlers and starts two AsyncTasks: contactDetailsAPI
 * fills the four contact TextViews and the parallel subjects/subjects_id lists, and contactAPI
 * stores insta_url and whatsapp_num for the icon handlers. The ticket button opens a form Dialog
 * whose spinner is backed by subjects. Its send button checks the fields and the chosen subject,
 * then postContactFormAPI posts them through OkHttp with the user's bearer token. The result is
 * handled back on the main thread.
 */
package net.taltavo.phoenix.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.appHelper;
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

public class contact_us extends Fragment {
    private TextView address;
    private TextView email;
    private TextView phone;
    private TextView mobile;
    private TextView terms;
    private TextView privacy;
    /**
     * Click handlers on these icons read insta_url and whatsapp_num, which are only filled once
     * contactAPI has finished.
     */
    private ImageView insta, whats, web;
    // send_ticket alert dialog
    private EditText edt_fullname;
    private EditText edt_email;
    private EditText edt_phone;
    private EditText edt_message;
    private Spinner edt_subject;
    private Button btn_send;
    private Animation shake;
    private Button send_ticket;
    //fragment manager
    FragmentManager fragmentManager;
    /**
     * Each navigation handler begins a fresh transaction here, because a committed
     * FragmentTransaction cannot be committed a second time.
     */
    FragmentTransaction fragmentTransaction;

    /**
     * Taken from data.instagram_url in contactAPI.onPostExecute.
     */
    private String insta_url;
    /**
     * Taken from data.whatsapp_url and passed to openWhatsAppConversation as the phone number.
     */
    private String whatsapp_num;
    private SharedPreferences preferences;
    private JSONObject json;
    private String outputCode;
    private ProgressDialog pDialog;
    /**
     * Raw reply bodies: response for social links, response1 for contact details, response2 for
     * the form post; each stays null when its request fails.
     */
    private String response, response1, response2;
    /**
     * Ticket form; a new one is built on every ticket click and dismissed after a successful post.
     */
    Dialog alertDialog;
    /**
     * Id of the chosen subject as a string; "0" means the placeholder is selected, and send
     * refuses to post in that case.
     */
    String subject = "0";
    /**
     * subjects and subjects_id are parallel: index i holds a title and its id, with a placeholder
     * at index 0. A server list [{"id":"7","title":"Billing"}] gives ["<placeholder>","Billing"]
     * and ["0","7"], so picking position 1 sets subject to "7".
     */
    ArrayList<String> subjects;
    ArrayList<String> subjects_id;


    /**
     * Casts the host to AppCompatActivity to reach the support fragment manager, so hosting this
     * fragment in any other activity type throws ClassCastException.
     */
    private void define_view() {
        fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        pDialog = new ProgressDialog(getActivity());
        String str = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(str);
        pDialog.setCancelable(false);
        pDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI","Current File  >>> " + getClass().getSimpleName());
        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);

        Home.title.setText(R.string.contact_us);
        //contact details
        address = (TextView) v.findViewById(R.id.txt_address);
        email = (TextView) v.findViewById(R.id.txt_email);
        phone = (TextView) v.findViewById(R.id.txt_phone);
        mobile = (TextView) v.findViewById(R.id.txt_mobile);
        insta = (ImageView) v.findViewById(R.id.imginsta);
        whats = (ImageView) v.findViewById(R.id.imgwhats);
        web = (ImageView) v.findViewById(R.id.imgweb);
        send_ticket = (Button) v.findViewById(R.id.btn_ticket);
        privacy = (TextView) v.findViewById(R.id.txt_privacy);
        terms = (TextView) v.findViewById(R.id.txt_terms);
        subjects = new ArrayList<>();
        subjects_id = new ArrayList<>();

        //declare object
        define_view();

        // The loader is hidden again at once; the same dialog object is shown again when a ticket
        // is sent and closed by connection_error or the post callbacks.
        pDialog.dismiss();

        send_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog per click, so the edt_* and btn_send fields below always point at
                // the most recently opened form.
                alertDialog = new Dialog(getActivity());
                alertDialog.setContentView(R.layout.dialog_contact_form);
                edt_fullname = (EditText) alertDialog.findViewById(R.id.edt_fullname);
                edt_email = (EditText) alertDialog.findViewById(R.id.edt_email);
                edt_phone = (EditText) alertDialog.findViewById(R.id.edt_phone);
                edt_subject = (Spinner) alertDialog.findViewById(R.id.edt_subject);
                edt_message = (EditText) alertDialog.findViewById(R.id.edt_message);
                btn_send = (Button) alertDialog.findViewById(R.id.btn_edit);

                // Prefills the form from the signed-in user's details kept statically in
                // dataHelper.
                edt_fullname.setText(dataHelper.user_name);
                edt_email.setText(dataHelper.user_mail);
                edt_phone.setText(dataHelper.user_phone);

                // The adapter wraps the subjects list itself; if the form opens before
                // contactDetailsAPI has filled it, the spinner shows no entries.
                ArrayAdapter<String> list = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, subjects);
                edt_subject.setAdapter(list);
                edt_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder, so it maps back to "0" rather than to an
                        // id.
                        if (position > 0) {
                            subject = subjects_id.get(position);
                        } else {
                            subject = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send is disabled and the loader shown before validation so repeated taps
                        // cannot start a second post; both are restored in the else branch or by
                        // the request callbacks.
                        btn_send.setClickable(false);
                        pDialog.show();
                        // Posting requires every text field to pass appHelper.check_field and a
                        // real subject to be chosen.
                        if (appHelper.check_field(edt_fullname) && appHelper.check_field(edt_phone)
                                && appHelper.check_field(edt_email) && !subject.equals("0") && appHelper.check_field(edt_message)) {
                            //json data contact form
                            try {
                                json = new JSONObject();
                                json.put("name", edt_fullname.getText().toString());
                                json.put("email", edt_email.getText().toString());
                                json.put("mobile", edt_phone.getText().toString());
                                json.put("subject", subject);
                                json.put("message", edt_message.getText().toString());
                                try {
                                    // postContactFormAPI only enqueues the call and returns; the
                                    // result arrives later through its Callback.
                                    postContactFormAPI();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            btn_send.setClickable(true);
                            pDialog.dismiss();
                            alert.show(getActivity(), R.string.pleae_enter_values);
                        }

                    }
                });
                // Touches outside the form do not close it, so a half-filled ticket is kept.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Clears the window's default background so only the layout's own drawing is
                // visible.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }});

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTransaction = fragmentManager.beginTransaction();
                Fragment privacyFragment = new privacy();
                fragmentTransaction.setCustomAnimations(R.anim.translate_left,R.anim.translate_right);
                // Swaps the fragment in the relative_home container and records it in the shared
                // dataHelper.mCurrentFrag field.
                fragmentTransaction.replace(R.id.relative_home, privacyFragment);
                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = privacyFragment;
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTransaction = fragmentManager.beginTransaction();
                Fragment TermsFrag = new terms();
                fragmentTransaction.setCustomAnimations(R.anim.translate_left,R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, TermsFrag);
                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = TermsFrag;
            }});

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tries a view intent limited to the social app's package; if that app is
                // not installed, ActivityNotFoundException falls back to the same URI without a
                // package, which any matching app such as a browser may open.
                Uri uri = Uri.parse(insta_url);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(insta_url)));
                }
            }
        });
        whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat with no prefilled text.
                openWhatsAppConversation(getActivity(),whatsapp_num,"");
            }
        });
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio-site.example"));
                startActivity(browserIntent);
            }
        });


//load API contact details
        new contactDetailsAPI().execute();
        // Default AsyncTask.execute runs tasks one at a time on a shared background thread, so
        // contactDetailsAPI is fetched before contactAPI.
        new contactAPI().execute();
        return v;
    }
    public static void openWhatsAppConversation(Context context, String number, String message) {
        number = number.replace(" ", "").replace("+", "");

        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number)+"@s.whatsapp.net");
        context.startActivity(sendIntent);
    }

    /**
     * Touches the loader and shows an alert, so it has to run on the main thread; the OkHttp
     * failure callback posts it there through a Handler.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }

    //request API social links
    class contactAPI extends AsyncTask {

        /**
         * Plain GET, since no output is requested; the reply is joined line by line into response,
         * and an IOException leaves it null.
         */
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + "getSocialLinks");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(i);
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
            JSONObject json;
            // With no reply nothing is changed, so the social links stay as they were.
            if (response != null) {
                try {
                    json = new JSONObject(response.trim());


                    if (response != null) {
                        try {
                            // Expects {"data":{"instagram_url":...,"whatsapp_url":...}}; if the
                            // first key is missing, neither field is set.
                            insta_url = json.getJSONObject("data").getString("instagram_url");
                            whatsapp_num = json.getJSONObject("data").getString("whatsapp_url");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    //request API contact details
    class contactDetailsAPI extends AsyncTask {


        /**
         * Same GET-and-read steps as contactAPI, but for the contact details, stored in response1.
         */
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + "getContactDetails");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(i);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String aux = "";
                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                String text = builder.toString();
                reader.close();
                isr.close();
                response1=text;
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
            JSONObject json;
            if (response1 != null) {
                try {
                    json = new JSONObject(response1.trim());


                    if (response1 != null) {
                        try {
                            // Expects data.contactDetails with four string keys; a missing key
                            // stops at that line, leaving the later views and the subject lists
                            // untouched.
                            address.setText(json.getJSONObject("data").getJSONObject("contactDetails").getString("address"));
                            email.setText(json.getJSONObject("data").getJSONObject("contactDetails").getString("email"));
                            phone.setText(json.getJSONObject("data").getJSONObject("contactDetails").getString("phone"));
                            mobile.setText(json.getJSONObject("data").getJSONObject("contactDetails").getString("mobile"));
                            // getString returns the array's JSON text, which is parsed again here
                            // into a JSONArray.
                            JSONArray jsons = new JSONArray(json.getJSONObject("data").getString("subjects"));
                            // Both lists are cleared and the placeholder re-added together so that
                            // indices keep lining up with ids on a repeated load.
                            subjects.clear();
                            subjects_id.clear();
                            subjects.add(getResources().getString(R.string.subject));
                            subjects_id.add("0");
                            for (int i = 0; i < jsons.length(); i++) {
                                // Each array element has to be an object carrying both "title" and
                                // "id"; one missing key ends the loop with the lists only partly
                                // filled.
                                JSONObject json2 = new JSONObject(String.valueOf(jsons.getJSONObject(i)));
                                subjects.add(json2.getString("title"));
                                subjects_id.add(json2.getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Posts outputCode as JSON with the user's bearer token through URLConnection; onPostExecute
     * shows the server's "data" text, closes the form and re-enables send.
     */
    class contactFormAPI extends AsyncTask {

        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + "postContactForm");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                // Sends "Bearer <token>" with the token held in dataHelper.user_token.
                conn.setRequestProperty("Authorization", String.format("Bearer %s", dataHelper.user_token));
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(outputCode);
                writer.flush();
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
                response2=text;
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
            if(response2!=null) {
                try {
                    json2 = new JSONObject(response2.trim());
                    if (response2 != null) {
                        // On a parsed reply the form is closed and only the message field is
                        // cleared, so name, email and phone stay filled for the next ticket.
                        alertDialog.dismiss();
                        pDialog.dismiss();
                        alert.show(getActivity(), json2.getString("data"));
                        edt_message.setText("");

                    } else {
                        pDialog.dismiss();
                        alert.show(getActivity(), json2.getString("message"));
                    }
                } catch (JSONException e) {
                    alert.show(getActivity(), R.string.connectionError);
                    e.printStackTrace();
                }
            }
            else {
                alert.show(getActivity(), R.string.connectionError);
            }
            pDialog.dismiss();
            btn_send.setClickable(true);
        }

    }
    /**
     * Builds a client with 50-second read and write timeouts, turns the current form values into a
     * JSON body and enqueues a POST to base_url + "postContactForm". enqueue returns at once and
     * OkHttp calls back on its own thread, so the UI work in both callbacks is posted to the main
     * looper.
     */
    public void postContactFormAPI() throws IOException {
        OkHttpClient client;
        MediaType JSON = MediaType.parse("application/json");
        String path = dataHelper.base_url + "postContactForm";
        Log.d("DEBUGAPI"," postContactForm API >>> " +path);
        // set time out
        client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        // get json object data
        JSONObject object = new JSONObject();
        try {
            object.put("name", edt_fullname.getText().toString());
            object.put("email", edt_email.getText().toString());
            object.put("mobile", edt_phone.getText().toString());
            object.put("subject", subject);
            object.put("message", edt_message.getText().toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("DEBUGAPI"," postContactForm API postdata >>> " + object.toString());
        // With no charset in the media type, OkHttp encodes the string as UTF-8 and adds that
        // charset to the content type.
        RequestBody bodys = RequestBody.create(JSON, object.toString());

        // request post url with request body
        Request request = new Request.Builder()
                .url(path)
                .post(bodys)
                .header("Accept","application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))

                .build();
        // show result
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String result = String.valueOf(e.getMessage());
                // The loader belongs to the main thread, so closing it with the connection error
                // must be posted there; the ticket can then be sent again.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                        btn_send.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                btn_send.setClickable(true);
                // string() reads the whole body and closes it, and may be called only once; doing
                // it here keeps the network read off the main thread.
                final String body = response.body().string();
                // update the UI on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            JSONObject json = null;
                            try {
                                // A JSON reply with a "data" string shows that text, closes the
                                // form and clears the message field.
                                json = new JSONObject(body.trim());
                                alert.show(getContext(), json.getString("data"));
                                alertDialog.dismiss();
                                edt_message.setText("");
                            } catch (JSONException e) {
                                // A body that is not JSON shows the connection error.
                                try {
                                    // json is null when the body was not valid JSON at all;
                                    // otherwise the object parsed but reading "data" failed.
                                    if (json == null)
                                        connection_error();
                                    else
                                        alert.show(getContext(), json.getString("data"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }

                        } else {
                            connection_error();
                        }
                        // Reached after either branch, so the loader is closed whatever the reply
                        // held.
                        pDialog.dismiss();
                    }
                });
            }
        });

    }
}
