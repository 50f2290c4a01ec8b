package net.taltavo.phoenix.SubClass;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Language and font of the whole app. changeLanguage is used from attachBaseContext, change_font
 * with the raw base Context or the Activity.
 */
public class change_Language {

    /** A context over base whose configuration has the locale of lang and its layout direction. */
    public static ContextWrapper changeLanguage(Context base, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new ContextWrapper(base.createConfigurationContext(config));
    }

    /**
     * Makes the font of lang ("ar": elegant_bold.ttf, else helvetica.ttf, from assets) the default
     * font of every view that does not set its own, by replacing Typeface's defaults. Where the
     * platform does not allow it, the system font stays.
     */
    public static void change_font(Context context, String lang) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "ar".equals(lang) ? "elegant_bold.ttf" : "helvetica.ttf");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (String name : new String[]{"DEFAULT", "SANS_SERIF"}) {
            try {
                Field field = Typeface.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, typeface);
            } catch (Exception e) {
                // Refused where final fields cannot be set; the other defaults still apply.
            }
        }
        // Theme text appearances name the "sans-serif" family, which is looked up in this map.
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> fonts = (Map<String, Typeface>) field.get(null);
            fonts.put("sans-serif", typeface);
        } catch (Exception e) {
            // Not present or not writable on this platform.
        }
    }
}
