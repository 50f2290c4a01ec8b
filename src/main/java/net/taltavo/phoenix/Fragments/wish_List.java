package net.taltavo.phoenix.Fragments;

import androidx.fragment.app.Fragment;

public class wish_List extends Fragment {

    public wish_List() {
    }
}
