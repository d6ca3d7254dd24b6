/*
 * Shows a customer screen with four tabs that share the content_frame container. Tapping a tab row
 * marks its label as selected, marks the other three as unselected, and calls changeFragment with
 * a tab number from 1 to 4. changeFragment then swaps the matching fragment into the container. On
 * a fresh start the sales fragment is placed there before any tap, and the back row closes the
 * activity.
 */
package com.cyvorix.pos.activities.customer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.fragments.customers.CustomerCreditFragment;
import com.cyvorix.pos.fragments.customers.CustomerEditFragment;
import com.cyvorix.pos.fragments.customers.CustomerInstallmentFragment;
import com.cyvorix.pos.fragments.customers.CustomerSalesFragment;

public class CustomerDetailsActivity extends BaseActivity {

    /**
     * Tappable tab rows; each row's click listener does both the label restyle and the fragment
     * switch.
     */
    LinearLayout linearLayoutsales;
    LinearLayout linearLayoutCredit;
    LinearLayout linearLayoutInstallment;
    LinearLayout linearLayoutDetails;

    /**
     * Tab labels that every tab click restyles; after any click exactly one has the selected
     * background and white text.
     */
    TextView textViewsales;
    TextView textViewCredit;
    TextView textViewInstallment;
    TextView textViewDetails;


    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_details);

        textViewsales = findViewById(R.id.text_view_sales);
        textViewCredit = findViewById(R.id.text_view_credit);
        textViewInstallment = findViewById(R.id.text_view_installment);
        textViewDetails = findViewById(R.id.text_view_details);


        linearLayoutsales = findViewById(R.id.linear_layout_sales);
        linearLayoutsales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected style for the tapped tab, while the other three get the unselected
                // background and muted colour. This resets the previously selected tab, whichever
                // one it was.
                textViewsales.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewsales.setTextColor(Color.parseColor("#ffffff"));

                textViewCredit.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewCredit.setTextColor(Color.parseColor("#808a959e"));

                textViewInstallment.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewInstallment.setTextColor(Color.parseColor("#808a959e"));

                textViewDetails.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewDetails.setTextColor(Color.parseColor("#808a959e"));

                // Tab number 1 maps to CustomerSalesFragment in changeFragment.
                changeFragment(1);

            }
        });
        linearLayoutCredit = findViewById(R.id.linear_layout_credit);
        linearLayoutCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textViewCredit.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewCredit.setTextColor(Color.parseColor("#ffffff"));

                textViewsales.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewsales.setTextColor(Color.parseColor("#808a959e"));

                textViewInstallment.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewInstallment.setTextColor(Color.parseColor("#808a959e"));

                textViewDetails.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewDetails.setTextColor(Color.parseColor("#808a959e"));

                // Tab number 2 maps to CustomerCreditFragment.
                changeFragment(2);

            }
        });
        linearLayoutInstallment = findViewById(R.id.linear_layout_installment);
        linearLayoutInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textViewInstallment.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewInstallment.setTextColor(Color.parseColor("#ffffff"));

                textViewsales.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewsales.setTextColor(Color.parseColor("#808a959e"));

                textViewCredit.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewCredit.setTextColor(Color.parseColor("#808a959e"));

                textViewDetails.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewDetails.setTextColor(Color.parseColor("#808a959e"));

                // Tab number 3 maps to CustomerInstallmentFragment.
                changeFragment(3);
            }
        });
        linearLayoutDetails = findViewById(R.id.linear_layout_details);
        linearLayoutDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textViewDetails.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewDetails.setTextColor(Color.parseColor("#ffffff"));

                textViewsales.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewsales.setTextColor(Color.parseColor("#808a959e"));

                textViewCredit.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewCredit.setTextColor(Color.parseColor("#808a959e"));

                textViewInstallment.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewInstallment.setTextColor(Color.parseColor("#808a959e"));

                // Tab number 4 maps to CustomerEditFragment.
                changeFragment(4);
            }
        });

        // Runs only on a fresh start. On recreation the fragment manager restores the fragment it
        // already held, and placing one here would reset the screen to the sales tab.
        if (savedInstanceState == null){
            Fragment fragment = null;
            try {
                fragment = CustomerSalesFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace rather than add, so any fragment already in content_frame is removed rather
            // than stacked under the new one.
            fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).commit();
        }


        //Back Button
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Maps a tab number to a new fragment and replaces the content of content_frame with it. For
     * example, changeFragment(3) shows a fresh CustomerInstallmentFragment. Each call builds a new
     * instance, so tapping the current tab again reloads it from scratch. The transaction records
     * no back-stack entry.
     */
    public void changeFragment(int position){
        Fragment fragment = null;

        if (position ==1){
            fragment = new CustomerSalesFragment();
        }else if (position == 2){
            fragment = new CustomerCreditFragment();
        }else if (position == 3){
            fragment = new CustomerInstallmentFragment();
        }else if (position == 4){
            fragment = new CustomerEditFragment();
        }

        // Numbers outside 1 to 4 leave fragment null, and the call then does nothing.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        }

    }


}
