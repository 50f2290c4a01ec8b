package net.taltavo.phoenix.Fragments;

import androidx.fragment.app.Fragment;

public class edit_Profile extends Fragment {

    public edit_Profile() {
    }
}
