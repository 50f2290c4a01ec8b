package net.taltavo.phoenix.Fragments;

import androidx.fragment.app.Fragment;

public class addressBook extends Fragment {

    public addressBook() {
    }
}
