// Small working replacement for the SliderAnimations enum of the "autoimageslider" library
// (com.smarteist), which no registry here serves. Only the value the app uses.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
