/*
 * Supplies the first welcome screen by inflating its layout into the container without attaching
 * it and returning it, with no further setup.
 */
package com.cyvorix.pos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvorix.pos.R;

public class WelcomeOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_welcome_one, container, false);

        return view;
    }

}
