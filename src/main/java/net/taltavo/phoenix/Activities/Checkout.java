/*
 * Runs the checkout screen. It shows cart totals from the shared dataHelper state, collects
 * contact and delivery details, and places the order. On create it loads the state list from the
 * server. Choosing a state loads that state's areas, and choosing an area after the first
 * automatic selection reloads the cart so the totals follow that area. A logged-in user gets saved
 * addresses again on every resume, and tapping one fills the form and moves the state and area
 * spinners to it. Every request goes through OkHttp asynchronously and posts its UI and
 * shared-list changes back through a main-looper Handler. Pressing pay validates the form, then
 * enqueues the order confirmation and, for a new address, a separate save request; a successful
 * confirmation opens Payment.
 */
package net.taltavo.phoenix.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.taltavo.phoenix.Data.appHelper;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.read_cart;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.alert;
import net.taltavo.phoenix.SubClass.change_Language;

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
 * Screen-local choices live in the fields below, while lists, chosen ids and stored spinner
 * positions live in static dataHelper fields, so values such as state_index and area_index written
 * here are read back the next time this screen is built.
 */
public class Checkout extends AppCompatActivity {
    // EditText
    private EditText edt_fullname,
            edt_email,
            edt_phone,
            edt_title,
            edt_block,
            edt_street,
            edt_avenue,
            edt_house,
            edt_floor,
            edt_comment;
    // TextView
    private TextView txt_subtotal,
            txt_shipping,
            txt_total,
            lable_total,
            txt_discount,
            txt_area;
    // Button
    private Button btn_pay;
    // Spinner
    private SearchableSpinner edt_state,
            edt_area;
    // public
    public static ImageView cart;
    /**
     * Static so the static set_badge can reach them; define_view points them at the views of the
     * most recently created Checkout, and set_badge needs that to have happened first.
     */
    public static TextView cart_badge;

    // Private
    private String payment = "";
    /**
     * Wraps dataHelper.state_show_array itself, so the state response replaces that list's
     * contents and reattaches this adapter to refresh the spinner; areaAdapter does the same with
     * area_show_array.
     */
    private ArrayAdapter stateAdapter;
    private ArrayAdapter areaAdapter;

    /**
     * Starts true and is cleared by the first state response or by the first area selection made
     * once areas exist, whichever comes first. While true, address rows check the server's default
     * address and that first area selection skips the cart reload.
     */
    boolean first = true;
    /**
     * One non-cancelable loading dialog shared by every request; each response path that ends a
     * wait dismisses it.
     */
    private ProgressDialog pDialog;
    private Animation shake;

    // Layout
    private LinearLayout layer_discount,
            login_ly,
            new_address;

    // ListView
    private ListView address_list;
    /**
     * Adapter over dataHelper.address_array, created in onCreate, which always runs before
     * onResume touches it.
     */
    private address_adapter address_adapt;

    // RadioButton
    private RadioButton radio_new_address;

    /**
     * Checking either radio writes payment: cash gives "COD" and knet gives "MF". payment starts
     * empty, and pay refuses to go on while it is still empty.
     */
    private RadioButton cash, knet;
    private SharedPreferences preferences;
    private SharedPreferences.Editor write;
    private JSONObject json;
    /**
     * -1 while the new-address radio is on; otherwise the index in dataHelper.address_array of the
     * chosen saved address. Once first is false the adapter checks only the row at this index.
     */
    private int pos = -1;
    /**
     * Turned on when a saved address row is picked; the state and area responses then select the
     * state and area of address_array.get(pos) instead of restoring the stored indexes.
     */
    private boolean edit_address = false;
    private String OutputCode;
    /**
     * Id of the address whose delete icon was tapped, read by deleteAddressRequest after the
     * dialog is confirmed.
     */
    private int deleted_id;
    private int defult = 0;

    // request
    private String response, response2;

    private int page = 0;

    private ImageView delete;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the saved LANG preference, falling back to the current
        // dataHelper.language, is in place before any resource is read. The wrapper returned by
        // change_Language becomes this activity's base context.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG",dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(base,dataHelper.language);
        change_Language.change_font(base,dataHelper.language);
        super.attachBaseContext(wrapper);
    }
    /**
     * Sets the default locale and the resource configuration to lang. dataHelper.language is
     * reassigned from LANG with an "en" default, separately from lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG","en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The second update takes the now-localized configuration and adds the layout direction of
        // the same locale, on API 17 and above, so right-to-left languages mirror the layout.
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * Binds every view and builds the loading dialog. It must run after setContentView and before
     * update, set_badge or any request callback, since all of them use these fields.
     */
    private void define_view(){
        cart = (ImageView)findViewById(R.id.img_cart);
        cart_badge = (TextView)findViewById(R.id.cart_badge);
        address_list = (ListView)findViewById(R.id.address_list);
        txt_subtotal = (TextView)findViewById(R.id.subtotal);
        txt_shipping = (TextView)findViewById(R.id.shipping);
        txt_total = (TextView)findViewById(R.id.total);
        lable_total = (TextView)findViewById(R.id.txt_total);
        edt_fullname = (EditText)findViewById(R.id.edt_fullname);
        edt_email = (EditText)findViewById(R.id.edt_email);
        edt_phone = (EditText)findViewById(R.id.edt_phone);
        edt_title = (EditText)findViewById(R.id.edt_title);
        edt_state = (SearchableSpinner) findViewById(R.id.edt_state);
        edt_area = (SearchableSpinner) findViewById(R.id.edt_area);
        edt_block = (EditText)findViewById(R.id.edt_block);
        edt_street = (EditText)findViewById(R.id.edt_street);
        edt_avenue = (EditText)findViewById(R.id.edt_avenue);
        edt_house = (EditText)findViewById(R.id.edt_house);
        edt_floor = (EditText)findViewById(R.id.edt_floor);
        edt_comment = (EditText)findViewById(R.id.edt_comment);
        txt_discount = (TextView)findViewById(R.id.discount);
        layer_discount = (LinearLayout)findViewById(R.id.layer_discount);
        cash = (RadioButton)findViewById(R.id.radio_cash);
        knet = (RadioButton)findViewById(R.id.radio_knet);
        login_ly = (LinearLayout)findViewById(R.id.login_ly);
        radio_new_address = (RadioButton)findViewById(R.id.radio_new_address);
        new_address = (LinearLayout)findViewById(R.id.new_address);
        txt_area = (TextView)findViewById(R.id.txt_area);
        // The area spinner stays hidden until a state with areas is loaded; the state and area
        // responses show it and hide txt_area.
        edt_area.setVisibility(View.GONE);
        btn_pay = (Button)findViewById(R.id.btn_save);
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        pDialog = new ProgressDialog(this);
        String message = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(message);
        // Not cancelable, so back or an outside tap cannot close the wait while a request runs.
        pDialog.setCancelable(false);
    }

    /**
     * Shows the cart count on the static badge, so 3 items show "3". At zero or below the badge is
     * made INVISIBLE, which keeps its space in the layout, instead of GONE.
     */
    public static void set_badge(){
        if(dataHelper.cart>0) {
            Checkout.cart_badge.setVisibility(View.VISIBLE);
            Checkout.cart_badge.setText(String.valueOf(dataHelper.cart));
        }else{
            Checkout.cart_badge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved-address list is emptied and, for a logged-in user, fetched again on every
        // resume.
        dataHelper.address_array.clear();
        // Notifying right after the clear drops the old rows from the screen while the new ones
        // load.
        address_adapt.notifyDataSetChanged();
        Checkout.set_badge();
        // Profile fields and the login row are set again on every resume, so coming back from
        // Login shows the user's details and their saved addresses.
        if(dataHelper.islogin) {
            try {
                getHttpResponse();
            } catch (IOException e) {
                e.printStackTrace();
            }
            edt_fullname.setText(dataHelper.user_name);
            edt_email.setText(dataHelper.user_mail);
            edt_phone.setText(dataHelper.user_phone);
            login_ly.setVisibility(View.GONE);
            address_list.setVisibility(View.VISIBLE);
        }else{
            login_ly.setVisibility(View.VISIBLE);
            address_list.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+this.getClass().getSimpleName());
        // setLocale runs before setContentView so the layout inflates with the chosen locale and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_checkout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        // The screen shows the server grand total minus the coupon, leaving dataHelper.total as it
        // is. For example, a total of 12.5 and a discount of 2 display as 10.5 with the
        // after-discount label.
        if(dataHelper.discount>0){
            layer_discount.setVisibility(View.VISIBLE);
            txt_discount.setText("-"+String.valueOf(dataHelper.discount)+" "+dataHelper.unit);
            lable_total.setText(getResources().getString(R.string.after_discount));
        }else{
            layer_discount.setVisibility(View.GONE);
            lable_total.setText(getResources().getString(R.string.total));
        }
        // update shows the totals already held in dataHelper; getcart replaces them later, when an
        // area is chosen.
        update();
        try {
            // Enqueued before stateAdapter and address_adapt exist. Its callback posts to the main
            // thread, which is still busy running onCreate, so both fields are set before the
            // posted code uses them.
            getStateRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Until the state request answers, the spinners show whatever the shared show lists
        // already held.
        stateAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner, R.id.txt_title, dataHelper.state_show_array);
        edt_state.setAdapter(stateAdapter);
        areaAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner, R.id.txt_title, dataHelper.area_show_array);
        edt_area.setAdapter(areaAdapter);
        edt_state.setTitle(getResources().getString(R.string.please_select));
        edt_state.setPositiveButton(getResources().getString(R.string.select));
        edt_area.setTitle(getResources().getString(R.string.please_select));
        edt_area.setPositiveButton(getResources().getString(R.string.select));
        // Restores the positions stored in dataHelper by an earlier selection.
        edt_state.setSelection(dataHelper.state_index);
        edt_area.setSelection(dataHelper.area_index);

        // address list
        address_adapt = new address_adapter(Checkout.this, android.R.layout.simple_list_item_1, dataHelper.address_array);
        address_list.setAdapter(address_adapt);
        // Sized for the rows present now; getHttpResponse resizes the list once rows arrive.
        setListViewHeight(address_list);
        // Checked before its listener is attached, so this neither clears the form nor changes
        // pos, which keeps its initial -1.
        radio_new_address.setChecked(true);

        // The cart icon leaves checkout, returning to the previous screen.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        cash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payment = "COD";
                }else{
                    payment = "MF";
                }
            }
        });


        // If checking one radio unchecks the other, both listeners write the same value (cash
        // unchecked and knet checked both give "MF"), so their firing order does not change
        // payment.
        knet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payment = "MF";
                }else{
                    payment = "COD";
                }
            }
        });

        // The form stays visible in both branches: it is blank for a new address or holds the
        // chosen saved address.
        radio_new_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    new_address.setVisibility(View.VISIBLE);
                    // pos -1 means a new address: once first is false no row shows checked, and
                    // pay also sends newAddressRequest for a logged-in user.
                    pos = -1;
                    address_adapt.notifyDataSetChanged();
                    setListViewHeight(address_list);
                    edt_title.setText("");
                    // Index 0 is the please-select entry.
                    edt_area.setSelection(0);
                    edt_block.setText("");
                    edt_street.setText("");
                    edt_avenue.setText("");
                    edt_house.setText("");
                    edt_floor.setText("");
                }else{
                    new_address.setVisibility(View.VISIBLE);
                    // A picked saved row unchecks this radio first, which lands here, and then
                    // overwrites pos with its own position.
                    pos = 0;
                    address_adapt.notifyDataSetChanged();
                }
            }
        });


        login_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Checkout.this, Login.class));
            }
        });

        // Fires on each selection, including the one the spinner makes when its adapter is
        // attached. Each time it shows the dialog and requests areas for selected_state_id.
        edt_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Before the states load the list is empty, so the area request goes out with the
                // previous selected_state_id.
                if(dataHelper.state_array.size()>0){
                    dataHelper.selected_state_id = dataHelper.state_array.get(i).id;
                    // Any language other than "en" takes the Arabic name.
                    if(dataHelper.language.equals("en")){
                        dataHelper.selected_state_name = dataHelper.state_array.get(i).name_en;
                    }else{
                        dataHelper.selected_state_name = dataHelper.state_array.get(i).name_ar;
                    }
                }
                try {
                    if(!pDialog.isShowing()){
                        pDialog.show();
                    }
                    getAreaRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Reads index 0, the please-select entry, so this expects the state list to be
                // loaded.
                dataHelper.selected_state_id = dataHelper.state_array.get(0).id;
            }
        });

        // Records the chosen area. After the first selection, each change reloads the cart, whose
        // answer brings delivery charges and totals for the new area.
        edt_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               if(dataHelper.area_array.size()>0){
                    dataHelper.selected_area_id = dataHelper.area_array.get(i).id;
                    if(dataHelper.language.equals("en")){
                        dataHelper.selected_area_name = dataHelper.area_array.get(i).name_en;
                    }else{
                        dataHelper.selected_area_name = dataHelper.area_array.get(i).name_ar;
                    }
                   // first is shared with getStateRequest and the address rows. If the state
                   // response cleared it before this first callback, that first area selection
                   // already reloads the cart.
                   if(!first) {
                       try {
                           if(!pDialog.isShowing()){
                                pDialog.show();
                            }
                           getcart();
                       } catch (IOException e) {
                           e.printStackTrace();
                       }
                   }else{
                        first = false;
                   }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                dataHelper.selected_area_id = dataHelper.area_array.get(0).id;
            }
        });

        // Clickability goes off at once so a second tap cannot send another order. Each path that
        // sends nothing turns it back on, and orderConfirmRequest turns it back on when it
        // answers.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_pay.setClickable(false);
                pDialog.show();
                if(payment.equals("")) {
                    alert.show(Checkout.this, R.string.choose_payment);
                    btn_pay.setClickable(true);
                    pDialog.dismiss();
                }else {
                    // Phone and full name must pass appHelper.check_field. Email is only flagged
                    // when it fails and never blocks the order.
                    if (appHelper.check_field(edt_phone) && appHelper.check_field(edt_fullname)) {
                        // Block, street, avenue and house decide whether the order is sent. Title
                        // and floor are only flagged in the else branch.
                        if (appHelper.check_field(edt_block) &&
                                appHelper.check_field(edt_street) &&
                                appHelper.check_field(edt_avenue) &&
                                appHelper.check_field(edt_house)) {
                            // Both requests are enqueued independently. The order confirmation
                            // does not wait for the address to be saved and carries its own copy
                            // of the address fields. Only a logged-in user's new address is saved.
                            json = new JSONObject();
                            if (dataHelper.islogin && pos == -1) {
                                try {
                                    newAddressRequest();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                orderConfirmRequest();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            btn_pay.setClickable(true);
                            pDialog.dismiss();
                            // Flags every address field that fails check_field, including title
                            // and floor, which the condition above does not require.
                            alert.show(Checkout.this, R.string.pleae_enter_address);
                            if (!appHelper.check_field(edt_title))
                                empty(edt_title);
                            if (!appHelper.check_field(edt_block))
                                empty(edt_block);
                            if (!appHelper.check_field(edt_street))
                                empty(edt_street);
                            if (!appHelper.check_field(edt_avenue))
                                empty(edt_avenue);
                            if (!appHelper.check_field(edt_house))
                                empty(edt_house);
                            if (!appHelper.check_field(edt_floor))
                                empty(edt_floor);
                        }
                    } else {
                        btn_pay.setClickable(true);
                        pDialog.dismiss();
                        // Flags the user fields that fail, email included even though it is not
                        // required above.
                        alert.show(Checkout.this, R.string.pleae_enter_user_details);
                        if (!appHelper.check_field(edt_fullname))
                            empty(edt_fullname);
                        if (!appHelper.check_field(edt_phone))
                            empty(edt_phone);
                        if (!appHelper.check_field(edt_email))
                            empty(edt_email);
                    }
                }
            }
        });
    }

    /**
     * Returns true when a user token is held. With an empty token it shows a dialog whose button
     * opens Login and returns false right away, without waiting for the user.
     */
    private boolean check_token(){
        if(dataHelper.user_token.equals("")) {
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_view);
            LinearLayout head = (LinearLayout) alertDialog.findViewById(R.id.main);
            TextView textView = (TextView) alertDialog.findViewById(R.id.txt);
            Button btn = (Button) alertDialog.findViewById(R.id.btn);
            textView.setText(R.string.not_login);
            btn.setText(R.string.gotit);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startActivity(new Intent(Checkout.this, Login.class));
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return false;
        }else{
            return true;
        }
    }
    /**
     * Writes subtotal, delivery fee and total from dataHelper, and the total shown depends on the
     * coupon. With subtotal 10, delivery 1.5, grand total 11.5 and discount 2 it shows 9.5. With
     * discount_free 1 the shipping line reads free delivery and the total shows 10 - 2.
     */
    public void update() {
        // These values are doubles, so String.valueOf prints at least one decimal: 8 appears as
        // "8.0".
        txt_subtotal.setText(String.valueOf(dataHelper.subtotal)+" "+dataHelper.unit);
        txt_shipping.setText(String.valueOf(dataHelper.deliveryfee)+" "+dataHelper.unit);
        txt_total.setText(String.valueOf(dataHelper.total)+" "+dataHelper.unit);
        // The text set above is replaced by the reduced value when a discount exists;
        // dataHelper.total keeps the server's grand total.
        if(dataHelper.discount>0){
            txt_total.setText(String.valueOf(dataHelper.total-dataHelper.discount)+" "+dataHelper.unit);
        }else{
            txt_total.setText(String.valueOf(dataHelper.total)+" "+dataHelper.unit);
        }
        // Free delivery leaves the fee out of what is charged: the discount comes off the subtotal.
        if(dataHelper.discount_free==1){
            txt_shipping.setText(R.string.free_delivery);
            txt_total.setText(String.valueOf(dataHelper.subtotal-dataHelper.discount)+" "+dataHelper.unit);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Marks a failed field with a red hint asking for a value. A hint only shows while the field's
     * text is empty, and this one stays set after the field is filled.
     */
    public void empty(EditText editText){
        editText.setHintTextColor(getResources().getColor(R.color.red));
        editText.setHint(R.string.enter_value);
    }

    /**
     * Sets the list height to the sum of its rows' measured heights plus the dividers between
     * them, so every row is laid out at once. Three rows of 80 px with a 2 px divider give 240 + 2
     * * 2 = 244 px. With no rows the sum falls back to 100 and the divider term is multiplied by
     * -1, so a 2 px divider gives 98 px.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int size = 0; size < listAdapter.getCount(); size++) {
            View listItem = listAdapter.getView(size, null, listView);
            // Zero for both specs means UNSPECIFIED with no size, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        if (totalHeight <= 0) {
            totalHeight = 100;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Draws each saved address with a radio, its state, area and address text, and a delete icon.
     * Picking a row fills the checkout form and moves the state and area spinners to that address.
     */
    class address_adapter extends ArrayAdapter {

        public address_adapter(Context context, int i, ArrayList<dataHelper.address_model> address_Array) {
            super(context, i, address_Array);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is not reused, so the
            // listeners set below always start on a fresh view.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_address, null);

            LinearLayout rly = (LinearLayout) view.findViewById(R.id.rly);
            RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
            TextView area = (TextView) view.findViewById(R.id.txt_title);
            TextView block = (TextView) view.findViewById(R.id.txt_code);
            TextView state = (TextView) view.findViewById(R.id.txt_price);
            // The delete field ends up pointing at the last row built; the icon is hidden on every
            // row.
            delete = (ImageView)view.findViewById(R.id.delete);
            delete.setVisibility(View.GONE);


            state.setText( dataHelper.address_array.get(position).state_name);
            area.setText( dataHelper.address_array.get(position).area_name);
            // Shown as block-street-avenue-house-floor, for example "3-12-2-15-1".
            block.setText( dataHelper.address_array.get(position).block +
                    "-" +  dataHelper.address_array.get(position).street +
                    "-" +  dataHelper.address_array.get(position).avenue +
                    "-" +  dataHelper.address_array.get(position).house +
                    "-" +  dataHelper.address_array.get(position).floor);

            // Until first is cleared, the server's default address is checked. Afterwards the row
            // whose index equals pos is checked, and none is checked when pos is -1.
            if (first) {
                if (dataHelper.address_array.get(position).is_default == 1) {
                    radio.setChecked(true);
                }else{
                    radio.setChecked(false);
                }
            }else {
                if (Checkout.this.pos == position) {
                    radio.setChecked(true);
                }else{
                    radio.setChecked(false);
                }
            }
            // Tapping the row records the address id and checks its radio. If that radio was
            // already checked, setChecked(true) changes nothing and the radio listener does not
            // run.
            rly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dataHelper.address_id = dataHelper.address_array.get(position).id;
                    radio.setChecked(true);
                }
            });

            // Attached after the setChecked calls above and on a freshly inflated view, so those
            // calls never fire it. Only a user tap on the radio or its row runs this listener.
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Unchecking the new-address radio runs its listener, which sets pos to 0.
                    // This row's position replaces it on the next line, so the order of these two
                    // lines matters.
                    radio_new_address.setChecked(false);
                    Checkout.this.pos = position;
                    edit_address = true;
                    dataHelper.address_id = dataHelper.address_array.get(position).id;
                    edt_title.setText(dataHelper.address_array.get(position).title);
                    edt_block.setText(dataHelper.address_array.get(position).block);
                    edt_street.setText(dataHelper.address_array.get(position).street);
                    edt_avenue.setText(dataHelper.address_array.get(position).avenue);
                    edt_house.setText(dataHelper.address_array.get(position).house);
                    edt_floor.setText(dataHelper.address_array.get(position).floor);
                    // Redraws every row; once first is false only the row at pos shows checked.
                    notifyDataSetChanged();
                    // Finds this address's state among the loaded states and stores its index in
                    // state_index for the state response to reuse.
                    for (int c = 0; c < dataHelper.state_array.size(); c++) {
                        if (dataHelper.state_array.get(c).id == dataHelper.address_array.get(position).state_id) {
                            edt_state.setSelection(c);
                            dataHelper.state_index = c;
                        }
                    }
                    try {
                        // Requests areas with the selected_state_id current at this moment. If the
                        // state spinner's position changed, its own selection callback sets the
                        // new id and requests areas again. With edit_address on, the area response
                        // selects this address's area.
                        getAreaRequest();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Stores the row's id in deleted_id and asks for confirmation; only the confirm button
            // sends deleteAddressRequest.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleted_id = dataHelper.address_array.get(position).id;
                    final Dialog alertDialog = new Dialog(Checkout.this);
                    alertDialog.setContentView(R.layout.dialog_logout);
                    TextView title = (TextView) alertDialog.findViewById(R.id.textView1alert3);
                    Button btn_alert_ok = (Button) alertDialog.findViewById(R.id.button2alert);
                    Button btn_alert_cancle = (Button) alertDialog.findViewById(R.id.button1alert);
                    title.setText(R.string.delete_address);

                    btn_alert_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            try {
                                deleteAddressRequest();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    btn_alert_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    alertDialog.show();
                }
            });
            return view;
        }
    }

    // request
    public void getcart() throws IOException {

        // Posts the cart id and the selected area to getTempOrders, plus Cart.deliveryType unless
        // appHelper.isEmptyString flags it. The cart list and totals are then rebuilt from the
        // answer for that area.
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"getTempOrders";
        OkHttpClient client = new OkHttpClient();

        JSONObject json = new JSONObject();
        try {
            json.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));
            json.put("area_id",dataHelper.selected_area_id);
            if(!appHelper.isEmptyString(Cart.deliveryType)) {
                json.put("deliveryType", Cart.deliveryType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        // On failure the main thread closes the dialog and shows the connection error.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call,final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the OkHttp thread; parsing and every write to dataHelper
                // happen in the posted runnable on the main thread.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(mMessage!=null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(mMessage.trim());
                                // The list and totals are reset before parsing, so any value whose
                                // key read fails stays zero or empty.
                                dataHelper.cart_Array.clear();
                                dataHelper.subtotal = 0;
                                dataHelper.deliveryfee = 0;
                                dataHelper.total = 0;
                                // Items come from data.temoOrders, and data.total,
                                // data.delivery_charges and data.grandtotal become subtotal,
                                // deliveryfee and total.
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("temoOrders");
                                dataHelper.subtotal = jsonObject.getJSONObject("data").getDouble("total");
                                dataHelper.deliveryfee = jsonObject.getJSONObject("data").getDouble("delivery_charges");
                                dataHelper.total = jsonObject.getJSONObject("data").getDouble("grandtotal");

                                if (jsonArray.length() > 0) {
                                    int i;
                                    for (i = 0; i < jsonArray.length(); i++) {
                                        dataHelper.cart_model cart = new dataHelper.cart_model();
                                        // Each element is turned into text and parsed again as its
                                        // own JSONObject before its fields are read.
                                        JSONObject Object = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                        cart.code = Object.getString("id");
                                        cart.id = Object.getInt("product_id");
                                        cart.title = Object.getString("title");
                                        cart.count = Object.getInt("quantity");
                                        cart.price = Object.getDouble("unitprice");
                                        cart.total_price = Object.getInt("subtotal");
                                        cart.image = Object.getString("imageUrl");
                                        dataHelper.cart_Array.add(cart);
                                    }


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }


                        // Runs even when parsing failed: the dialog closes, the cart count becomes
                        // the number of parsed items, and the totals are redrawn.
                        pDialog.dismiss();
                        dataHelper.cart = dataHelper.cart_Array.size();
                        update();
                    }
                });
            }
        });

    }

    // request
    public void getStateRequest() throws IOException {
        // Asks getCSA for states with a fixed parent_id of 2, then rebuilds the state spinner and
        // either restores the stored state or derives it from the chosen saved address.
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"getCSA";
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("parent_id", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            // A failed request changes nothing on this screen.
            @Override
            public void onFailure(final Call call, final IOException e) {
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                if(mMessage!=null){
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    try {
                        jsonObject = new JSONObject(mMessage.trim());
                        // The states are the first element of the data array, which is itself an
                        // array.
                        jsonArray = jsonObject.getJSONArray("data");
                        JSONArray array = jsonArray.getJSONArray(0);
                        // The lists are cleared only when the response has at least one state, so
                        // an empty array keeps whatever state_array already held. The answer is
                        // parsed here into local lists, which replace the shared ones on the main
                        // thread, right before the spinner adapter is reattached.
                        if(array.length()>0){
                            final ArrayList<dataHelper.area_model> states = new ArrayList<>();
                            final ArrayList<String> shown = new ArrayList<>();
                            // Index 0 is a please-select entry with id 0, so spinner position i
                            // maps to state_array.get(i) and a state_index of 0 means no state is
                            // chosen.
                            dataHelper.area_model state = new dataHelper.area_model();
                            state.id = 0;
                            state.name_en = getResources().getString(R.string.please_select);
                            state.name_ar = getResources().getString(R.string.please_select);
                            state.parent_id = 0;
                            state.is_active = 0;
                            state.display_order = 0;
                            state.is_state = 0;
                            state.delivery_fee = 0;
                            states.add(state);
                            shown.add(getResources().getString(R.string.please_select));
                            int i;
                            for (i = 0; i < array.length(); i++) {
                                dataHelper.area_model state1 = new dataHelper.area_model();
                                JSONObject Object = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                state1.id = Object.getInt("id");
                                state1.name_en = Object.getString("name_en");
                                state1.name_ar = Object.getString("name_ar");
                                state1.parent_id = Object.getInt("parent_id");
                                state1.is_active = Object.getInt("is_active");
                                state1.display_order = Object.getInt("display_order");
                                state1.is_state = Object.getInt("is_state");
                                state1.delivery_fee = Object.getDouble("delivery_fee");
                                states.add(state1);
                                // shown is filled in the same order as states, so the two lists
                                // keep matching indexes.
                                if (dataHelper.language.equals("en")) {
                                    shown.add(Object.getString("name_en"));
                                } else {
                                    shown.add(Object.getString("name_ar"));
                                }
                            }
                            // The shared lists are replaced only on the main thread, where the
                            // spinners and the selection listener read them.
                            new Handler(Looper.getMainLooper()).post(new Runnable(){
                                public void run() {
                                    dataHelper.state_array.clear();
                                    dataHelper.state_array.addAll(states);
                                    dataHelper.state_show_array.clear();
                                    dataHelper.state_show_array.addAll(shown);
                                    // Reattaching makes the spinner reread the replaced list.
                                    edt_state.setAdapter(stateAdapter);
                                    if(edit_address){

                                        for (int i = 0; i < dataHelper.state_array.size(); i++) {
                                            // Matches the saved address's state id; if several
                                            // entries match, the last one wins.
                                            if (dataHelper.state_array.get(i).id == dataHelper.address_array.get(pos).state_id) {
                                                dataHelper.state_index = i;
                                                edt_state.setSelection(i);
                                            }
                                        }
                                        // Areas are requested only when a real state matched,
                                        // since index 0 is the placeholder.
                                        if(dataHelper.state_index>0) {
                                            try {
                                                getAreaRequest();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }else{
                                            pDialog.dismiss();
                                        }
                                    }else{
                                        edt_state.setSelection(dataHelper.state_index);
                                    }
                                    // With state_index 3, selected_state_id becomes the id of the
                                    // third state from the server, since the placeholder takes
                                    // index 0.
                                    dataHelper.selected_state_id = dataHelper.state_array.get(dataHelper.state_index).id;
                                    // A real state lets the area spinner appear in place of
                                    // txt_area.
                                    if(dataHelper.state_index>0) {
                                        edt_area.setVisibility(View.VISIBLE);
                                        txt_area.setVisibility(View.GONE);
                                    }

                                    pDialog.dismiss();
                                }
                            });
                        }else if(dataHelper.state_array.size()==0){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });                         }
                    } catch (JSONException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        e.printStackTrace();
                    }
                }
                // Posted after the list update, so on the same main looper it runs after that
                // update, even when the body failed to parse. The first state response clears
                // first and redraws the address rows so they follow pos instead of the server
                // default.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(first) {
                            first = false;
                            address_adapt.notifyDataSetChanged();
                        }

                    }
                });
            }
        });
    }
    /**
     * Asks getCSA for the areas whose parent is selected_state_id and rebuilds the area spinner
     * with a please-select entry at index 0, the same way getStateRequest builds states.
     */
    public void getAreaRequest() throws IOException {
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"getCSA";
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("parent_id",  dataHelper.selected_state_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connection_error();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                if(mMessage!=null){
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    try {
                        jsonObject = new JSONObject(mMessage.trim());

                        jsonArray = jsonObject.getJSONArray("data");
                        // The areas are the first element of the data array, which is itself an
                        // array.
                        JSONArray array = jsonArray.getJSONArray(0);
                        if(array.length()>0){
                            final ArrayList<dataHelper.area_model> areas = new ArrayList<>();
                            final ArrayList<String> shown = new ArrayList<>();
                            dataHelper.area_model area = new dataHelper.area_model();
                            area.id = 0;
                            area.name_en = getResources().getString(R.string.please_select);
                            area.name_ar = getResources().getString(R.string.please_select);
                            area.parent_id = 0;
                            area.is_active = 0;
                            area.display_order = 0;
                            area.is_state = 0;
                            area.delivery_fee = 0;
                            areas.add(area);
                            shown.add(getResources().getString(R.string.please_select));
                            int i;
                            for (i = 0; i < array.length(); i++) {
                                dataHelper.area_model area1 = new dataHelper.area_model();
                                JSONObject Object = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                area1.id = Object.getInt("id");
                                area1.name_en = Object.getString("name_en");
                                area1.name_ar = Object.getString("name_ar");
                                area1.parent_id = Object.getInt("parent_id");
                                area1.is_active = Object.getInt("is_active");
                                area1.display_order = Object.getInt("display_order");
                                area1.is_state = Object.getInt("is_state");
                                area1.delivery_fee = Object.getDouble("delivery_fee");
                                areas.add(area1);
                                if (dataHelper.language.equals("en")) {
                                    shown.add(Object.getString("name_en"));
                                } else {
                                    shown.add(Object.getString("name_ar"));
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable(){
                                public void run() {
                                    dataHelper.area_array.clear();
                                    dataHelper.area_array.addAll(areas);
                                    dataHelper.area_show_array.clear();
                                    dataHelper.area_show_array.addAll(shown);
                                    // Reattaching makes the spinner reread the replaced area list.
                                    edt_area.setAdapter(areaAdapter);
                                    if(edit_address){
                                        for (int i = 0; i < dataHelper.area_array.size(); i++) {
                                            // Selects the saved address's area; without
                                            // edit_address the stored area_index is restored
                                            // instead.
                                            if (dataHelper.area_array.get(i).id == dataHelper.address_array.get(pos).area_id) {
                                                edt_area.setSelection(i);
                                                dataHelper.area_index = i;
                                            }
                                        }
                                    }else {
                                        edt_area.setSelection(dataHelper.area_index);
                                    }
                                    // area_index can come from a state with more areas. For
                                    // example, area_index 7 against a new list of 5 entries leaves
                                    // selected_area_id unchanged.
                                    if(dataHelper.area_array.size()>dataHelper.area_index) {
                                        dataHelper.selected_area_id = dataHelper.area_array.get(dataHelper.area_index).id;
                                    }
                                    edt_area.setVisibility(View.VISIBLE);
                                    txt_area.setVisibility(View.GONE);
                                    pDialog.dismiss();
                                }
                            });
                        }else{
                            // No areas for this state: only the loading dialog closes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.dismiss();
                                }
                            });                         }
                    } catch (JSONException e) {
                        // A body that is not the expected JSON only closes the dialog.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public void newAddressRequest() throws IOException {



        // Saves the form as a new address with is_default 0, a fixed country of 2, and the
        // selected state and area ids. Neither a failure nor the answer changes this screen or the
        // order flow.
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"newAddress";
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("title",  edt_title.getText().toString());
            json.put("country",  2);
            json.put("state",  dataHelper.selected_state_id);
            json.put("area",  dataHelper.selected_area_id);
            json.put("block",  edt_block.getText().toString());
            json.put("street",  edt_street.getText().toString());
            json.put("avenue", edt_avenue.getText().toString());
            json.put("house", edt_house.getText().toString());
            json.put("floor", edt_floor.getText().toString());
            json.put("is_default", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    public void run() {

                    }
                });
            }
        });
    }
    public void orderConfirmRequest() throws IOException {

        // Sends the whole order: cart id, contact fields, country, state and area ids, address
        // text, comment, payment code and coupon data, plus Cart.deliveryType when set.
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"orderConfirm";
        // Read and write timeouts are 50 seconds each, longer than the OkHttp defaults the other
        // requests use.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .writeTimeout(50000, TimeUnit.MILLISECONDS)
                .build();

        JSONObject json = new JSONObject();
        try {
            json.put("temp_uniqueid", String.valueOf(dataHelper.unique_id));
            json.put("name", edt_fullname.getText().toString());
            json.put("email", edt_email.getText().toString());
            json.put("mobile", edt_phone.getText().toString());
            // Unlike newAddressRequest, the country here comes from
            // dataHelper.selected_country_id.
            json.put("country", dataHelper.selected_country_id);
            json.put("state", dataHelper.selected_state_id);
            json.put("area", dataHelper.selected_area_id);
            json.put("block", edt_block.getText().toString());
            json.put("street", edt_street.getText().toString());
            json.put("avenue", edt_avenue.getText().toString());
            json.put("house", edt_house.getText().toString());
            json.put("floor", edt_floor.getText().toString());
            json.put("extra_comment", edt_comment.getText().toString());
            json.put("payment_method", payment);
            json.put("coupon_code", dataHelper.discount_code);
            json.put("coupon_discount", dataHelper.discount);
            json.put("coupon_free", dataHelper.discount_free);
            if(!appHelper.isEmptyString(Cart.deliveryType)) {
                json.put("deliveryType", Cart.deliveryType);
            }
          } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // failing.
                final String mMessage = String.valueOf(e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        btn_pay.setClickable(true);
                        alert.show(Checkout.this,mMessage);
                    }
                });

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    public void run() {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(mMessage.trim());
                            // A data object with InvoiceURL counts as success. With only message,
                            // getString("InvoiceURL") throws and the catch below shows the text of
                            // data instead.
                            if(     jsonObj.getJSONObject("data").has("InvoiceURL") ||
                                    jsonObj.getJSONObject("data").has("message")){
                                dataHelper.InvoiceURL = jsonObj.getJSONObject("data").getString("InvoiceURL");
                                // The order emptied the cart; the badges follow it.
                                new read_cart(Checkout.this);
                                startActivity(new Intent(Checkout.this,Payment.class));
                                finish();
                            }else{
                                // Any other data object shows the raw response body.
                                alert.show(Checkout.this,mMessage);
                            }

                        } catch (JSONException e) {
                            // a body that is not JSON leaves jsonObj unset
                            if (jsonObj != null) {
                                try {
                                    // When data is a plain string, getJSONObject failed above and
                                    // this shows that string. When data is absent this read fails
                                    // too, and only stack traces are printed.
                                    alert.show(Checkout.this,jsonObj.getString("data"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            e.printStackTrace();
                        }
                        // Runs on every response path, success included after finish(), so neither
                        // the dialog nor the button stays locked once an answer arrives.
                        pDialog.dismiss();
                        btn_pay.setClickable(true);
                    }
                });
            }
        });

    }
    public void deleteAddressRequest() throws IOException {
        // Deletes the address stored in deleted_id, shows the server's data text, then calls
        // getHttpResponse to fetch the address list again.
        MediaType JSON = MediaType.parse("application/json");
        String url = dataHelper.base_url+"deleteAddress";
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("id", deleted_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            // A failed request shows nothing.
            @Override
            public void onFailure(final Call call, final IOException e) {
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(mMessage.trim());
                            alert.show(Checkout.this,jsonObject.getString("data"));
                            // refresh data
                            getHttpResponse();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void getHttpResponse() throws IOException {

        // Fetches the user's saved addresses with a GET to userAddress, parses them into a local
        // list on the OkHttp thread, and appends that list to dataHelper.address_array on the main
        // thread.
        String url = dataHelper.base_url+"userAddress";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("Authorization", String.format("Bearer %s",dataHelper.user_token))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On failure the address list is left as it is.
                pDialog.dismiss();
                call.cancel();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response2 = response.body().string();
                final ArrayList<dataHelper.address_model> rows = new ArrayList<>();
                if(response2!=null){
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    try {
                        jsonObject = new JSONObject(response2.trim());
                        jsonArray = jsonObject.getJSONArray("data");
                        // An empty data array adds no rows and leaves the dialog open.
                        if(jsonArray.length()>0){
                            int i;
                            for(i=0;i<jsonArray.length();i++){
                                dataHelper.address_model address = new dataHelper.address_model();
                                JSONObject Object = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                address.id = Object.getInt("id");
                                address.country_id = Object.getInt("country_id");
                                address.state_id = Object.getInt("state_id");
                                address.area_id = Object.getInt("area_id");
                                address.title = Object.getString("title");
                                address.country_name = Object.getString("country_name");
                                address.state_name = Object.getString("state_name");
                                address.area_name = Object.getString("area_name");
                                address.block = Object.getString("block");
                                address.street = Object.getString("street");
                                address.avenue = Object.getString("avenue");
                                address.house = Object.getString("house");
                                address.floor = Object.getString("floor");
                                address.is_default = Object.getInt("is_default");
                                rows.add(address);
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.dismiss();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Rows parsed before a bad entry stay in rows and are still added below.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                            }
                        });
                        e.printStackTrace();
                    }
                }
                // Runs for every response body, so the adapter and the list height are refreshed
                // even when rows is empty.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dataHelper.address_array.addAll(rows);
                        address_adapt.notifyDataSetChanged();
                        setListViewHeight(address_list);
                    }
                });
            }
        });
    }

    /**
     * Shared failure handler for getcart and getAreaRequest, called on the main thread: closes the
     * dialog and shows the connection error text.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show(Checkout.this,R.string.connectionError);
    }

}
