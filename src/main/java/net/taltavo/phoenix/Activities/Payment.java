/*
 * Loads the invoice page from dataHelper.InvoiceURL in a WebView and watches every navigation and
 * every finished page for the shop's result URL. attachBaseContext and setLocale apply the stored
 * language before the layout is inflated, and define_view opens a non-cancelable loading dialog.
 * The WebViewClient sends both navigation checks and page-finish events through result(). When
 * result() sees the result page, it writes the order id and a status message into the shared
 * dataHelper fields, opens Order_Status and finishes this screen.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

/**
 * Opens dataHelper.InvoiceURL (the KNET gateway page, or for cash the shop's confirmation of the
 * order) and follows it until the shop's result page, /payment/result?order=ID&paid=0|1, whose
 * order and paid values become dataHelper.track_id and confirm_message for Order_Status.
 */
public class Payment extends AppCompatActivity {

    private WebView webView;
    /**
     * Shown from define_view until the first page finishes or the result page is reached; it is
     * not cancelable, so the back key does not close it.
     */
    private ProgressDialog pDialog;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. A stored "LANG" wins; the current dataHelper.language is only the
        // fallback when nothing is stored.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // The wrapped context carries the language's configuration, so resources load in that
        // language from the start.
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // dataHelper.language is reread from preferences with "en" as default, while the locale
        // itself is built from the lang argument; onCreate passes dataHelper.language, so the two
        // agree there.
        dataHelper.language = preferences.getString("LANG", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // Layout direction follows the locale (right-to-left for such languages), set only from
        // API 17 where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void define_view() {
        webView = findViewById(R.id.webview);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setLocale(dataHelper.language);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        // The gateway's pages need JavaScript; every page, redirect included, stays in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true keeps the WebView from loading the result page itself, since this activity
                // is about to leave; any other url returns false and loads normally.
                return result(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading dialog after the first page; later calls on the already
                // closed dialog change nothing.
                pDialog.dismiss();
                // Also checks finished pages, which covers urls that never pass through
                // shouldOverrideUrlLoading, such as the first one given to loadUrl.
                result(url);
            }
        });
        webView.loadUrl(dataHelper.InvoiceURL);
    }

    /**
     * True when the url is the shop's result page: the order's status screen then replaces this
     * one. Any other page (the gateway's own) is left to load.
     */
    private boolean result(String url) {
        Uri uri = Uri.parse(url);
        // String.valueOf turns a null path into the text "null", so a url without a path is simply
        // not the result page; a url with path /payment/result?order=57&paid=1 matches.
        if (!String.valueOf(uri.getPath()).endsWith("/payment/result")) {
            return false;
        }
        // Both a redirect and the page it loads can report the result page: act once.
        if (!isFinishing()) {
            // Null when the query has no order parameter.
            dataHelper.track_id = uri.getQueryParameter("order");
            // Only paid=1 counts as paid; with any other or missing value, method=cod marks a cash
            // order and everything else a failed payment, so paid=0&method=cod gives
            // order_received_cod.
            if ("1".equals(uri.getQueryParameter("paid"))) {
                dataHelper.confirm_message = getString(R.string.payment_success);
            } else if ("cod".equals(uri.getQueryParameter("method"))) {
                dataHelper.confirm_message = getString(R.string.order_received_cod);
            } else {
                dataHelper.confirm_message = getString(R.string.payment_failed);
            }
            pDialog.dismiss();
            startActivity(new Intent(Payment.this, Order_Status.class));
            // After finish() isFinishing() is true, so a second report of the same page skips this
            // block but still returns true.
            finish();
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key and leaves without setting any result
        // fields.
        onBackPressed();
        return true;
    }
}
