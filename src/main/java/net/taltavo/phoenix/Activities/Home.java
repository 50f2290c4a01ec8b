/*
 * Hosts the main screen: a toolbar, a start-side navigation drawer and a container, relative_home,
 * whose fragment is swapped between home, profile, order and notification views. The language is
 * applied twice. attachBaseContext wraps the base context using the stored "LANG" preference, and
 * setLocale in onCreate updates resources and layout direction. onCreate calls define_view and
 * then wires the listeners; define_view must run first, because the listeners and onResume all use
 * the view fields it fills. onResume shows or hides the account rows according to
 * dataHelper.islogin, refreshes the cart badge and picks a fragment from shared dataHelper flags.
 * dataHelper.mCurrentFrag records the fragment on screen so back presses can choose between
 * exiting and swapping fragments.
 */
package net.taltavo.phoenix.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.Locale;

import me.pushy.sdk.Pushy;

import net.taltavo.phoenix.Adapters.menu_click;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Data.getdata;
import net.taltavo.phoenix.Fragments.edit_Profile;
import net.taltavo.phoenix.Fragments.home_Frag;
import net.taltavo.phoenix.Fragments.notification_List;
import net.taltavo.phoenix.Fragments.order_List;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that all drawer rows share one handler, onClick, which
 * dispatches on the clicked view's id.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drawer rows. onResume shows or hides the account-only ones (edit profile, address book,
     * favorites, orders, transactions, sign out) against the login/signup row.
     */
    private LinearLayout home, search,
            my_orders,my_trans,my_favorites,shopping_cart, my_account, ll_loginSignup,
            editprofile, addressbook, about, contact, language, notifications,faq,signout,category;
    private TabLayout tab;
    private TabItem tab_individual, tab_company;
    private RelativeLayout relative;
    private String response ;
    /**
     * Public static, so other classes can reach the toolbar title without a reference to this
     * activity. It points at the view found by the most recent define_view call.
     */
    public static TextView title;
    private ImageButton imgbtn_home, imgbtn_profile, imgbtn_cart, imgbtn_search, imgbtn_menu;
    /**
     * Read by the static set_badge; it stays null until define_view has run.
     */
    public static TextView cart_badge ;
    private Animation shake;
    /**
     * Editor on the private "Phoenix" preference file, created in onResume. The language toggle
     * and sign-out write through it, so both rely on onResume having run first.
     */
    private SharedPreferences.Editor write;
    /**
     * Default shared preferences, first set in attachBaseContext and set again in setLocale. Its
     * "LANG" key decides the language at attach time.
     */
    private SharedPreferences preferences;
    private DrawerLayout nav;
    public static ImageView cart;
    private ImageView logo ,menu;

    private FragmentManager fragmentManager;
    /**
     * Reassigned through beginTransaction before every fragment swap, because a committed
     * transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Set by the first back press while home_Frag is shown and cleared by a delayed task 2000 ms
     * later.
     */
    private boolean doubleBackToExitPressedOnce ;


    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so preferences are read through base rather than
        // through this activity. If no "LANG" is saved, the current dataHelper.language is kept.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // The wrapper replaces the base context, so resources for this activity resolve in the
        // chosen language from the start.
        ContextWrapper wrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base ,dataHelper.language);
        super.attachBaseContext(wrapper);
    }


    /**
     * Called from onCreate with dataHelper.language. It sets the JVM default locale and the
     * resource configuration for lang. dataHelper.language itself is reloaded from the stored
     * "LANG", falling back to "en", separately from the lang argument.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this ,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // First update applies the locale. The second update below adds the matching layout
        // direction; "ar", for example, gives right-to-left.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Configuration configuration = getResources().getConfiguration();
        // Configuration.setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older
        // devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());

    }



    /**
     * Looks up every view that the listeners, onResume and set_badge use. It must run after
     * setContentView, or findViewById returns null and later calls fail.
     */
    private void define_view() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        menu = (ImageView) findViewById(R.id.imagemenu);
        cart = (ImageView) findViewById(R.id.img_cart);
        cart_badge = (TextView) findViewById(R.id.cart_badge);
        title = (TextView) findViewById(R.id.title);
        nav = (DrawerLayout) findViewById(R.id.dl);

        home = (LinearLayout) findViewById(R.id.ly_home);
        search = (LinearLayout) findViewById(R.id.ly_search);
        shopping_cart = (LinearLayout) findViewById(R.id.ly_cart);
        my_orders = (LinearLayout) findViewById(R.id.ly_orders);
        my_trans = (LinearLayout) findViewById(R.id.ly_trans);
        my_favorites= (LinearLayout) findViewById(R.id.ly_favorites);
        shopping_cart = (LinearLayout) findViewById(R.id.ly_cart);
        my_account = (LinearLayout) findViewById(R.id.ly_myaccount);
        ll_loginSignup = (LinearLayout) findViewById(R.id.ll_loginSignup);

        editprofile=(LinearLayout) findViewById(R.id.ly_editprofile);
        addressbook=(LinearLayout) findViewById(R.id.ly_address);
        about=(LinearLayout) findViewById(R.id.ly_about);
        contact=(LinearLayout) findViewById(R.id.ly_contact);
        language=(LinearLayout) findViewById(R.id.ly_language);
        notifications=(LinearLayout) findViewById(R.id.ly_notifications);
        signout=(LinearLayout) findViewById(R.id.ly_signout);
        faq=(LinearLayout) findViewById(R.id.ly_faq);
        category=(LinearLayout) findViewById(R.id.ly_cat);

        logo=(ImageView) findViewById(R.id.logo);
        imgbtn_home = (ImageButton) findViewById(R.id.imageButtonhome);
        imgbtn_search = (ImageButton) findViewById(R.id.imageButtonsearch);
        imgbtn_profile = (ImageButton) findViewById(R.id.imageButtonprofile);
        imgbtn_cart = (ImageButton) findViewById(R.id.imageButtoncart);
        imgbtn_menu = (ImageButton) findViewById(R.id.imageButtonmenu);
        // Animation played on a drawer row before it is handed to menu_click in onClick.
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);

    }

    /**
     * Static, so it can be called from elsewhere once define_view has set cart_badge. For example,
     * dataHelper.cart = 3 shows "3"; 0 or any negative count hides the badge but keeps its space
     * (INVISIBLE, not GONE).
     */
    public static void set_badge(){
        if(dataHelper.cart>0) {
            cart_badge.setVisibility(View.VISIBLE);
            cart_badge.setText(String.valueOf(dataHelper.cart));
        }  else {
            cart_badge.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


        // The editor is created again on every resume; onClick uses whichever instance was made
        // last.
        write = getSharedPreferences("Phoenix", MODE_PRIVATE).edit(); // 0 - for private mode
        new getdata(this);

        // Account rows appear only for a logged-in user, and the login/signup row only for a
        // guest. Checking on each resume picks up a login or logout made in another activity.
        if(dataHelper.islogin==true){
            ll_loginSignup.setVisibility(View.GONE);
            editprofile.setVisibility(View.VISIBLE);
            addressbook.setVisibility(View.VISIBLE);
            my_favorites.setVisibility(View.VISIBLE);
            my_orders.setVisibility(View.VISIBLE);
            my_trans.setVisibility(View.VISIBLE);
            signout.setVisibility(View.VISIBLE);

        }
        else{
            ll_loginSignup.setVisibility(View.VISIBLE);
            editprofile.setVisibility(View.GONE);
            addressbook.setVisibility(View.GONE);
            my_favorites.setVisibility(View.GONE);
            my_orders.setVisibility(View.GONE);
            my_trans.setVisibility(View.GONE);
            signout.setVisibility(View.GONE);

        }



        // Refreshed on every resume, so cart changes made in other screens show when the user
        // returns.
        set_badge();

        // This method never resets fromnotif, order or notif, so later resumes take the same
        // branch while those flags stay set. order wins over notif, and any other case falls back
        // to notification_List.
        if(dataHelper.fromnotif){


            if(dataHelper.order){
                // load order

                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = new order_List();

                fragmentTransaction.replace(R.id.relative_home, fragment);
                fragmentTransaction.commit();

                // mCurrentFrag lets onBackPressed tell which fragment is showing.
                dataHelper.mCurrentFrag= fragment;


            }else if (dataHelper.notif){
                // notif page

                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = new notification_List();

                fragmentTransaction.replace(R.id.relative_home, fragment);
                fragmentTransaction.commit();

                dataHelper.mCurrentFrag= fragment;


            }
            else {
                // Reached when fromnotif is set but neither order nor notif is; it shows the same
                // list as the notif case.
                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = new notification_List();

                fragmentTransaction.replace(R.id.relative_home, fragment);
                fragmentTransaction.commit();

                dataHelper.mCurrentFrag= fragment;

            }



        }else {



            // Each resume replaces the contents of relative_home. Coming back from another
            // activity therefore shows home_Frag again, not the fragment that was open before,
            // unless another screen's profile button set dataHelper.profile.
            fragmentTransaction = fragmentManager.beginTransaction();

            // profile is a one-shot request: it is reset right away, so only this resume opens
            // edit_Profile.
            Fragment fragment = dataHelper.profile ? new edit_Profile() : new home_Frag();
            dataHelper.profile = false;

            fragmentTransaction.replace(R.id.relative_home, fragment);
            fragmentTransaction.commit();

            dataHelper.mCurrentFrag= fragment;

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared each time the activity leaves the foreground.
        dataHelper.update_cart = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> " + this.getClass().getSimpleName());
        // Runs before setContentView so that the inflated layout picks up the chosen locale and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_home);
        // Starts the Pushy SDK's push-notification listener for this app.
        Pushy.listen(this);

        // Only the write permission is checked, but both read and write are requested together,
        // with request code 0.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }




        // The toolbar becomes the action bar with its title and home/up icons hidden; the layout
        // supplies its own title TextView and menu icon.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run before any listener below is attached, since each one dereferences a field
        // filled here.
        define_view();


        menu.setImageResource((R.drawable.menu));



        // The menu icon toggles the start-side drawer.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nav.isDrawerOpen(Gravity.START))
                    nav.closeDrawer(Gravity.START);
                else
                    nav.openDrawer(Gravity.START);

            }
        });

        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A logged-in user gets edit_Profile in place, with slide animations; a guest is
                // sent to the Login activity instead.
                if (dataHelper.islogin == true) {

                    fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment fragment = new edit_Profile();

                    fragmentTransaction.setCustomAnimations(R.anim.translate_left,R.anim.translate_right);
                    fragmentTransaction.replace(R.id.relative_home, fragment);
                    fragmentTransaction.commit();

                    dataHelper.mCurrentFrag= fragment;



                } else {

                    startActivity(new Intent(Home.this,Login.class));

                }
            }
        });

        // Always replaces the container with a new home_Frag rather than reusing an existing one.
        imgbtn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = new home_Frag();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left,R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, fragment);
                fragmentTransaction.commit();

                dataHelper.mCurrentFrag= fragment;


            }
        });


        // This bottom-bar button opens the Games_Category activity; it does not open the drawer.
        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                startActivity(new Intent(Home.this,Games_Category.class));

            }
        });



        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                startActivity(new Intent(Home.this,Search.class));


            }
        });

        // Both the bottom-bar cart button and the toolbar cart image open the Cart activity.
        imgbtn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this,Cart.class));
            }
        });

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this,Cart.class));
            }
        });


        // All drawer rows share this activity's onClick, which dispatches on view id.
        home.setOnClickListener(this);
        search.setOnClickListener(this);
        shopping_cart.setOnClickListener(this);
        my_account.setOnClickListener(this);
        ll_loginSignup.setOnClickListener(this);
        search.setOnClickListener(this);
        my_favorites.setOnClickListener(this);
        my_orders.setOnClickListener(this);
        my_trans.setOnClickListener(this);

        editprofile.setOnClickListener(this);
        addressbook.setOnClickListener(this);
        category.setOnClickListener(this);

        about.setOnClickListener(this);
        contact.setOnClickListener(this);
        language.setOnClickListener(this);
        notifications.setOnClickListener(this);
        signout.setOnClickListener(this);
        faq.setOnClickListener(this);

    }


    /**
     * An open drawer is closed first. On home_Frag, a second back press within 2000 ms exits: a
     * press at t=0 shows a toast, a press at t=1500 exits, but a press at t=2500 only shows the
     * toast again. On any other fragment, back shows order_List if dataHelper.order is set, else
     * home_Frag.
     */
    @Override
    public void onBackPressed() {

        if (nav.isDrawerOpen(Gravity.START))
            nav.closeDrawer(Gravity.START);

        else if (dataHelper.mCurrentFrag instanceof home_Frag) {

            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).show();

            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }else {


            if(dataHelper.order){
                // load order

                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = new order_List();

                fragmentTransaction.replace(R.id.relative_home, fragment);
                fragmentTransaction.commit();

                dataHelper.mCurrentFrag= fragment;


            }else {
                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = new home_Frag();

                fragmentTransaction.replace(R.id.relative_home, fragment);
                fragmentTransaction.commit();

                dataHelper.mCurrentFrag= fragment;

            }



        }



    }

    @Override
    public void onClick(View v) {

        // Compared against R.id.home, while the home row was looked up as R.id.ly_home in
        // define_view.
        if (v.getId() == R.id.home) {
            if (nav.isDrawerOpen(Gravity.START))
                nav.closeDrawer(Gravity.START);
            else
                nav.openDrawer(Gravity.START);
        } else

            if (v.getId() == R.id.ly_language) {
                // Toggles between two values: "en" becomes "ar", and any other value becomes "en".
                // The value goes both to the default preferences read by attachBaseContext and to
                // the "Phoenix" file.
                if (dataHelper.language.equals("en")) {
                    preferences.edit().putString("LANG", "ar").apply();
                    write.putString("LANG", "ar");
                    write.commit();

                } else {

                    preferences.edit().putString("LANG", "en").apply();
                    write.putString("LANG", "en");
                    write.commit();

                }
                // recreate() runs attachBaseContext() again, so the new language takes effect
                // without restarting the app. With the home lists cleared, home_Frag loads them
                // again in that language.
                dataHelper.popular_game_Array.clear();
                recreate();
            } else

            if (v.getId() == R.id.ly_signout) {

                // Sign-out first asks for confirmation in a custom dialog; nothing is cleared
                // unless ok is pressed.
                final Dialog alert = new Dialog(Home.this);
                alert.setContentView(R.layout.dialog_logout);
                TextView text = (TextView) alert.findViewById(R.id.textView1alert3);
                Button ok = (Button) alert.findViewById(R.id.button2alert);
                Button cancel = (Button) alert.findViewById(R.id.button1alert);
                text.setText(R.string.logout);



                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // logoutRequest only enqueues the call, so the local session below is
                        // cleared without waiting for the server. The Bearer header has already
                        // been built from the old user_token by then.
                        try {
                            logoutRequest();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The language choice survives logout, and select_language is marked true
                        // in the "Phoenix" file.
                        preferences.edit().putString("LANG", dataHelper.language).apply();
                        write.putString("LANG", dataHelper.language);
                        write.putBoolean("select_language", true);

                        // Saved session fields are blanked. user_mail is cleared only in memory
                        // below, since no key for it is written here.
                        write.putBoolean("islogin",false);
                        write.putString("user_name", "");
                        write.putString("user_phone", "");
                        write.putString("user_username", "");
                        write.putInt("user_is_active", 0);
                        write.putString("user_token", "");
                        write.putString("user_updated_at", "");
                        write.putString("user_created_at", "");
                        write.commit();

                        dataHelper.islogin=false;
                        dataHelper.user_name = "";
                        dataHelper.user_mail = "";
                        dataHelper.user_phone = "";
                        dataHelper.user_username = "";
                        dataHelper.user_is_active = 0;
                        dataHelper.user_token = "";
                        dataHelper.user_updated_at = "";
                        dataHelper.user_created_at = "";

                        // The screen itself reloads later, when the logout response arrives and
                        // onResponse calls recreate.
                        alert.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dismiss();

                    }
                });


                // The dialog cannot be dismissed by touching outside it. A transparent window
                // background lets the layout's own shape show, at content width and full height.
                alert.setCanceledOnTouchOutside(false);
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
                alert.show();

            }

            else

            {
                // Every other row closes the drawer, shakes the tapped row and hands its id to
                // menu_click.
                nav.closeDrawer(Gravity.START);
                v.startAnimation(shake);
                    new menu_click(this, v.getId());


            }


    }

    /// logout
    public void logoutRequest() throws IOException {
        // Sends an empty JSON object ("{}") as a POST to dataHelper.base_url + "logout",
        // authorised with the current user_token. OkHttp runs the call on its own thread and calls
        // back off the main thread.
        MediaType JSON = MediaType.parse("application/json");

        JSONObject postdata = new JSONObject();


        String url = dataHelper.base_url + "logout";

        final OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, postdata
                .toString());

        Request request = new Request.Builder().url(url)
                .post(body).header("Accept", "application/json")
                .header("Content-Type", "application/json")

                .addHeader("Authorization", String.format("Bearer %s", dataHelper.user_token))

                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The failure message goes only into a local variable, and the screen is not
                // recreated on failure.
                String error = String.valueOf(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                // OkHttp's string() reads the whole body and closes it; the text is discarded.
                response.body().string();

                // recreate must run on the main thread, so it is posted to a handler on the main
                // looper rather than called from OkHttp's thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        recreate();
                    }
                });

            }

        });

    }





}
