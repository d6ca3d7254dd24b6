/*
 * Supplies the third welcome screen by inflating its layout, unattached, as the fragment's view.
 * It holds no state and wires no listeners.
 */
package com.cyvorix.pos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvorix.pos.R;

public class WelcomeThreeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.fragment_welcome_three, container, false);
    }
}
