// Small working replacement for SearchableSpinner of the "searchablespinnerlibrary" library
// (com.toptoche), which no registry here serves: the members the app calls, own code.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A Spinner whose tap opens a dialog with a search box over its items. Typing keeps only the items
 * whose text contains the search text, ignoring case; tapping one selects it in the spinner.
 */
public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton;

    // Dialog mode, so no touch on the spinner opens the platform's own drop-down list.
    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter items = getAdapter();
        if (items == null) {
            return true;
        }
        Context context = getContext();
        final ArrayList<Integer> positions = new ArrayList<>();
        final ArrayAdapter<String> shown = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        final EditText search = new EditText(context);
        search.setSingleLine(true);
        ListView list = new ListView(context);
        list.setAdapter(shown);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(search);
        box.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(box);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, null);
        }
        final AlertDialog dialog = builder.create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(items, s.toString(), shown, positions);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setSelection(positions.get(i));
                dialog.dismiss();
            }
        });
        filter(items, "", shown, positions);
        dialog.show();
        return true;
    }

    /** Fills shown with the items containing query, and positions with their places in items. */
    private static void filter(SpinnerAdapter items, String query, ArrayAdapter<String> shown, ArrayList<Integer> positions) {
        String key = query.toLowerCase(Locale.ROOT);
        shown.clear();
        positions.clear();
        for (int i = 0; i < items.getCount(); i++) {
            String text = String.valueOf(items.getItem(i));
            if (text.toLowerCase(Locale.ROOT).contains(key)) {
                shown.add(text);
                positions.add(i);
            }
        }
        shown.notifyDataSetChanged();
    }
}
