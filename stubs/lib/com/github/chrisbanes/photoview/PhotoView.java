// Small working replacement for PhotoView of the "PhotoView" library (com.github.chrisbanes),
// which no registry here serves: the app only shows an image in it, so a plain ImageView.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
