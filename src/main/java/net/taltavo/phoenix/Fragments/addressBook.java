/*
 * Lists the user's saved addresses and lets them add or delete one through the server calls below.
 * onCreateView draws whatever dataHelper.address_array already holds, then starts getAddress and
 * the state list from getCSA together behind one loading dialog. Choosing a state fetches its
 * areas into the second spinner, and the save button posts the form through newAddressRequest.
 * Every reply passes through a reply subclass, which closes the dialog, re-enables save and hands
 * the body to done() on the main thread. A successful add and a delete both end in getAddress,
 * which refreshes the shared array and redraws the list.
 */
package net.taltavo.phoenix.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.util.ArrayList;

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

/**
 * The user's address book: the saved addresses ("userAddress", kept in dataHelper.address_array),
 * each with a delete icon ("deleteAddress"), and a form that adds one ("newAddress") with a state
 * and an area picked from "getCSA".
 */
public class addressBook extends Fragment {

    public addressBook() {
        // Required empty public constructor
    }

    private LinearLayout address_list;
    private TextView txtnotfound;
    private EditText edt_title, edt_block, edt_street, edt_avenue, edt_house, edt_floor;
    private SearchableSpinner edt_state, edt_area;
    private Button btn_save;
    private ProgressDialog pDialog;
    // The spinners' entries; index 0 is the "please select" placeholder with id 0, as in Checkout.
    private final ArrayList<dataHelper.area_model> state_array = new ArrayList<>(), area_array = new ArrayList<>();
    /**
     * Display names, one for each entry of state_array or area_array at the same index, so a
     * spinner position indexes the list directly.
     */
    private ArrayAdapter<String> stateAdapter, areaAdapter;
    /**
     * 0 means nothing chosen; save needs selected_area_id above 0.
     */
    private int selected_state_id = 0, selected_area_id = 0;

    private void define_view(View v) {
        address_list = (LinearLayout) v.findViewById(R.id.address_list);
        txtnotfound = (TextView) v.findViewById(R.id.textView105);
        edt_title = (EditText) v.findViewById(R.id.edt_title);
        edt_state = (SearchableSpinner) v.findViewById(R.id.edt_state);
        edt_area = (SearchableSpinner) v.findViewById(R.id.edt_area);
        edt_block = (EditText) v.findViewById(R.id.edt_block);
        edt_street = (EditText) v.findViewById(R.id.edt_street);
        edt_avenue = (EditText) v.findViewById(R.id.edt_avenue);
        edt_house = (EditText) v.findViewById(R.id.edt_house);
        edt_floor = (EditText) v.findViewById(R.id.edt_floor);
        btn_save = (Button) v.findViewById(R.id.btn_save);
        // Built hidden; shown by onCreateView and before each request.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        View v = inflater.inflate(R.layout.fragment_address_book, container, false);
        // Home.title is a static view on Home; this fragment sets it to the address book title.
        Home.title.setText(R.string.address_book);
        define_view(v);
        // Both start empty; getCSA refills these same adapter objects in place.
        stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, R.id.txt_title, new ArrayList<String>());
        areaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, R.id.txt_title, new ArrayList<String>());
        edt_state.setAdapter(stateAdapter);
        edt_area.setAdapter(areaAdapter);
        edt_state.setTitle(getResources().getString(R.string.please_select));
        edt_state.setPositiveButton(getResources().getString(R.string.select));
        edt_area.setTitle(getResources().getString(R.string.please_select));
        edt_area.setPositiveButton(getResources().getString(R.string.select));
        // Draws the cached addresses at once, before the reload answers.
        show_address();

        // Both requests below share one dialog; the first reply to arrive closes it.
        pDialog.show();
        try {
            getAddress();
            // Country 2 is the only one, as in Checkout.
            getCSA(2, state_array, stateAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }

        edt_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new state empties the area choice; the placeholder (id 0) fetches nothing.
                selected_state_id = state_array.get(i).id;
                selected_area_id = 0;
                areaAdapter.clear();
                if (selected_state_id > 0) {
                    try {
                        // area_array keeps the previous state's entries until this answer replaces
                        // them; meanwhile the emptied adapter offers nothing to choose.
                        getCSA(selected_state_id, area_array, areaAdapter);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        edt_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes area_array because both were filled in the same order,
                // placeholder first; picking the placeholder gives 0 and blocks saving.
                selected_area_id = area_array.get(i).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selected_area_id = 0;
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout's address rule (block, street, avenue and house), and a chosen area.
                if (selected_area_id > 0 && appHelper.check_field(edt_block) && appHelper.check_field(edt_street)
                        && appHelper.check_field(edt_avenue) && appHelper.check_field(edt_house)) {
                    // Made clickable again by reply on any answer or failure.
                    btn_save.setClickable(false);
                    pDialog.show();
                    try {
                        newAddressRequest();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    alert.show(getActivity(), R.string.pleae_enter_address);
                }
            }
        });
        return v;
    }

    /**
     * One row_address per saved address: title, area and state, then block-street-avenue-house-floor.
     * The radio marks the default address; the icon asks before deleting.
     */
    private void show_address() {
        // Rebuilt from scratch on each call, so repeated reloads never duplicate rows.
        address_list.removeAllViews();
        // The not-found text shows only when the array is empty.
        txtnotfound.setVisibility(dataHelper.address_array.size() > 0 ? View.GONE : View.VISIBLE);
        for (final dataHelper.address_model address : dataHelper.address_array) {
            View row = getLayoutInflater().inflate(R.layout.row_address, address_list, false);
            RadioButton radio = (RadioButton) row.findViewById(R.id.radio);
            radio.setChecked(address.is_default == 1);
            // The radio only displays is_default; taps on it do nothing.
            radio.setClickable(false);
            ((TextView) row.findViewById(R.id.txt_title)).setText(address.title);
            ((TextView) row.findViewById(R.id.txt_code)).setText(address.area_name + ", " + address.state_name);
            ((TextView) row.findViewById(R.id.txt_price)).setText(address.block + "-" + address.street + "-"
                    + address.avenue + "-" + address.house + "-" + address.floor);
            row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A confirmation dialog that reuses the logout layout with the delete text:
                    // button2alert starts the delete, button1alert only closes.
                    final Dialog alertDialog = new Dialog(getActivity());
                    alertDialog.setContentView(R.layout.dialog_logout);
                    ((TextView) alertDialog.findViewById(R.id.textView1alert3)).setText(R.string.delete_address);
                    alertDialog.findViewById(R.id.button2alert).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            pDialog.show();
                            try {
                                // address is the loop's final variable, so each row's handler
                                // deletes its own id.
                                deleteAddressRequest(address.id);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialog.findViewById(R.id.button1alert).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setCanceledOnTouchOutside(false);
                    // A transparent window background, so only the layout's own shape shows.
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    alertDialog.show();
                }
            });
            address_list.addView(row);
        }
    }

    /** A POST with the bearer token; the reply text comes back on the main thread. */
    private void post(String name, JSONObject json, final Callback callback) {
        // Each POST carries JSON Accept and Content-Type headers and the bearer token; no language
        // header is sent, unlike in Product_Details.
        Request request = new Request.Builder()
                .url(dataHelper.base_url + name)
                .post(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        // A new client for each request; OkHttp runs the callback on its own thread.
        new OkHttpClient().newCall(request).enqueue(callback);
    }

    /** Base of this screen's callbacks: reply text to done() on the main thread, failures alerted. */
    abstract class reply implements Callback {
        /**
         * Runs on the main thread; a JSONException thrown here is only logged, and the screen
         * stays as it was.
         */
        abstract void done(String mMessage) throws JSONException;

        @Override
        public void onFailure(Call call, IOException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Restored on every failure, also for getCSA and getAddress, where it was
                    // never blocked.
                    btn_save.setClickable(true);
                    connection_error();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Read on OkHttp's thread; the body can be read only once.
            final String mMessage = response.body().string();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Closed first: done() may show it again for a reload.
                    pDialog.dismiss();
                    btn_save.setClickable(true);
                    try {
                        done(mMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** States (parent 2) or a state's areas: data[0] is the list, put after a placeholder. */
    public void getCSA(int parent_id, final ArrayList<dataHelper.area_model> list, final ArrayAdapter<String> adapter) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("parent_id", parent_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("getCSA", json, new reply() {
            @Override
            void done(String mMessage) throws JSONException {
                // The list sits as the first element of "data", as in {"data":[[{...},...]]}; an
                // empty outer array throws and leaves list and adapter unchanged.
                JSONArray array = new JSONObject(mMessage.trim()).getJSONArray("data").getJSONArray(0);
                list.clear();
                adapter.clear();
                // The placeholder goes first in both list and adapter, so spinner position i is
                // always list.get(i).
                dataHelper.area_model placeholder = new dataHelper.area_model();
                placeholder.name_en = placeholder.name_ar = getResources().getString(R.string.please_select);
                list.add(placeholder);
                adapter.add(placeholder.name_en);
                for (int i = 0; i < array.length(); i++) {
                    dataHelper.area_model item = new dataHelper.area_model();
                    item.id = array.getJSONObject(i).getInt("id");
                    item.parent_id = array.getJSONObject(i).getInt("parent_id");
                    item.name_en = array.getJSONObject(i).getString("name_en");
                    item.name_ar = array.getJSONObject(i).getString("name_ar");
                    list.add(item);
                    // The display name follows the language: "en" shows name_en, any other
                    // language name_ar. The placeholder carries the same translated text in both.
                    adapter.add(dataHelper.language.equals("en") ? item.name_en : item.name_ar);
                }
            }
        });
    }

    /** The address list from "userAddress" (GET); it replaces dataHelper.address_array. */
    public void getAddress() throws IOException {
        // A plain GET with no body and no Accept header.
        Request request = new Request.Builder()
                .url(dataHelper.base_url + "userAddress")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))
                .build();
        new OkHttpClient().newCall(request).enqueue(new reply() {
            @Override
            void done(String mMessage) throws JSONException {
                JSONArray data = new JSONObject(mMessage.trim()).getJSONArray("data");
                // Cleared only after the reply has a "data" array, so a bad reply keeps the old
                // list; a missing key inside the loop leaves it partly filled and not redrawn.
                dataHelper.address_array.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    dataHelper.address_model address = new dataHelper.address_model();
                    address.id = object.getInt("id");
                    address.country_id = object.getInt("country_id");
                    address.state_id = object.getInt("state_id");
                    address.area_id = object.getInt("area_id");
                    address.title = object.getString("title");
                    address.country_name = object.getString("country_name");
                    address.state_name = object.getString("state_name");
                    address.area_name = object.getString("area_name");
                    address.block = object.getString("block");
                    address.street = object.getString("street");
                    address.avenue = object.getString("avenue");
                    address.house = object.getString("house");
                    address.floor = object.getString("floor");
                    address.is_default = object.getInt("is_default");
                    dataHelper.address_array.add(address);
                }
                show_address();
            }
        });
    }

    /** Saves the form as a new, non-default address; on success the form empties and the list reloads. */
    public void newAddressRequest() throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("title", edt_title.getText().toString());
            // The country is fixed at 2, the same parent id the state list is fetched with.
            json.put("country", 2);
            json.put("state", selected_state_id);
            json.put("area", selected_area_id);
            json.put("block", edt_block.getText().toString());
            json.put("street", edt_street.getText().toString());
            json.put("avenue", edt_avenue.getText().toString());
            json.put("house", edt_house.getText().toString());
            json.put("floor", edt_floor.getText().toString());
            json.put("is_default", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("newAddress", json, new reply() {
            @Override
            void done(String mMessage) throws JSONException {
                JSONObject result = new JSONObject(mMessage.trim());
                // The type of "data" tells the cases apart: an object is taken as the saved
                // address, and any other value is shown as a message.
                if (result.get("data") instanceof JSONObject) {
                    for (EditText field : new EditText[]{edt_title, edt_block, edt_street, edt_avenue, edt_house, edt_floor}) {
                        field.setText("");
                    }
                    // If the state was not already at position 0, the listener then empties the
                    // area list and resets selected_area_id.
                    edt_state.setSelection(0);
                    // Reopened for getAddress, whose reply closes it again.
                    pDialog.show();
                    try {
                        getAddress();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    alert.show(getActivity(), result.getString("data"));
                }
            }
        });
    }

    /** Shows the server's "data" text, then reloads the list. */
    public void deleteAddressRequest(int id) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("deleteAddress", json, new reply() {
            @Override
            void done(String mMessage) throws JSONException {
                // Shown whatever the outcome; a reply without "data" throws here and skips the
                // reload.
                alert.show(getActivity(), new JSONObject(mMessage.trim()).getString("data"));
                try {
                    // Reloaded without reopening the dialog, which the delete's own reply has
                    // already closed.
                    getAddress();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the loading dialog and shows the generic connection error alert.
     */
    public void connection_error() {
        // Called only from reply.onFailure, after the save button is made clickable again.
        pDialog.dismiss();
        alert.show(getActivity(), R.string.connectionError);
    }
}
