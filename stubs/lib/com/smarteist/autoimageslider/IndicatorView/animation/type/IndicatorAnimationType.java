// Small working replacement for the IndicatorAnimationType enum of the "autoimageslider" library
// (com.smarteist), which no registry here serves. Only the value the app uses.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    SLIDE
}
