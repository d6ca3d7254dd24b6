/*
 * Supplies the advertisement screen by inflating its layout, unattached, as the fragment's view.
 * It holds no state, listeners or data loading.
 */
package com.cyvorix.pos.fragments.advertisement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvorix.pos.R;

public class AdvertisementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.fragment_advertisement, container, false);
    }

    
}
