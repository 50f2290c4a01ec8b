/*
 * Shows a photo viewer with a swipeable pager of page fragments, one per entry in
 * dataHelper.gallery, above a horizontal thumbnail strip; tapping strip item n moves the pager to
 * page n. The language is applied twice. attachBaseContext wraps the base context with the
 * language saved under "LANG", and onCreate calls setLocale before inflating the layout so strings
 * and layout direction follow it. define_view must run after setContentView because it looks up
 * the pager and strip. The strip setup in onCreate must run after define_view because it uses the
 * strip found there.
 */
package net.taltavo.phoenix.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import net.taltavo.phoenix.Adapters.Photos_Adapter;
import net.taltavo.phoenix.Adapters.RecyclerItemClickListener;
import net.taltavo.phoenix.Adapters.ScreenSlidePageFragment;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.R;
import net.taltavo.phoenix.SubClass.change_Language;

public class Show_Photos extends AppCompatActivity {
    private RecyclerView photos;
    private Photos_Adapter photos_adapter;
    private ViewPager mPager;
    private static final int NUM_PAGES = 5;
    private PagerAdapter pagerAdapter;
    ProgressDialog pDialog;

    /***********************************************************************************/
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the saved "LANG" value is read here first. If
        // nothing is saved, dataHelper.language keeps its current value.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // The wrapped context is handed to super, so the resources this activity loads resolve in
        // the chosen language.
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }
    private SharedPreferences preferences;
    /**
     * The Locale is built from the code argument, while dataHelper.language is refreshed
     * separately from the saved "LANG" preference, which defaults to "en".
     */
    public void setLocale(String code) {
        change_Language.change_font(this, code);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");

        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The first update sets the locale. The configuration is then fetched again so the layout
        // direction can follow it, which is right-to-left for a code such as "ar".
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep the
        // locale without the direction change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /***********************************************************************************/
    private void define_view() {
        mPager = (ViewPager) findViewById(R.id.pager);
        photos = (RecyclerView) findViewById(R.id.photos);
        // Page count and content come from dataHelper.gallery, so the gallery must be filled
        // before this screen opens. It opens at the tapped photo, dataHelper.selected_image.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(dataHelper.selected_image);

        pDialog = new ProgressDialog(this);
        String s = String.format(getResources().getString(R.string.loading));
        pDialog.setMessage(s);
        pDialog.setCancelable(false);
    }
    /***********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // This must come before setContentView, or the inflated views would pick up strings for
        // the previous locale.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_show__photos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        photos_adapter = new Photos_Adapter(this);

        RecyclerView.LayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        photos.setHasFixedSize(true);
        // The strip keeps up to 20 off-screen item views ready instead of rebinding them while
        // scrolling.
        photos.setItemViewCacheSize(20);
        photos.setDrawingCacheEnabled(true);
        photos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        photos.setLayoutManager(llm);
        photos.setAdapter(photos_adapter);

        ViewGroup.LayoutParams params = photos.getLayoutParams();
        // The strip height is screen height / 3.5. dataHelper.height is filled by Splash from the
        // display metrics. For example, 1920 px gives 548 px after the int cast drops 548.57's
        // fraction.
        params.height = (int) (dataHelper.height / 3.5);

        photos.addOnItemTouchListener(new RecyclerItemClickListener(Show_Photos.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The strip position is used directly as the pager index, so both lists must hold
                // the photos in the same order.
                mPager.setCurrentItem(position);
            }
        }));
    }
    /***********************************************************************************/
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back. Returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }
    /***********************************************************************************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /***********************************************************************************/
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to gallery.size() - 1, as bounded by getCount.
            return ScreenSlidePageFragment.newInstance(dataHelper.gallery.get(position));
        }

        @Override
        public int getCount() {
            return dataHelper.gallery.size();
        }
    }
    /***********************************************************************************/
}
