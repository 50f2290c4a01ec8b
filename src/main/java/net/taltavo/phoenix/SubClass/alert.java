package net.taltavo.phoenix.SubClass;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.taltavo.phoenix.R;

/**
 * One-button message dialog (dialog_view) with a "got it" button that closes it. Must be called
 * on the main thread with a Context that can show a dialog (an Activity).
 */
public class alert {

    public static void show(Context context, String message) {
        final Dialog alertDialog = new Dialog(context);
        alertDialog.setContentView(R.layout.dialog_view);
        TextView txt = (TextView) alertDialog.findViewById(R.id.txt);
        Button btn = (Button) alertDialog.findViewById(R.id.btn);

        txt.setText(message);
        btn.setText(R.string.gotit);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Set after show(), so only the layout's own background is visible.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void show(Context context, int stringRes) {
        show(context, context.getResources().getString(stringRes));
    }
}
