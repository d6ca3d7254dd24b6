/*
 * Shows sales history as two tabs, summary and reports, that share one content frame. Tapping a
 * tab highlights its label, dims the other, and swaps in a new fragment through changeFragment.
 * The summary is inserted only on a fresh start; when state is restored, the fragment that the
 * fragment manager brings back stays in place.
 */
package com.cyvorix.pos.activities.sales;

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
import com.cyvorix.pos.fragments.sales.SaleReportFragment;
import com.cyvorix.pos.fragments.sales.SaleSummaryFragment;

public class SaleHistoryActivity extends BaseActivity {


    LinearLayout linearLayoutSummary, linearLayoutReport;
    /**
     * textViewCredit holds the reports tab label.
     */
    TextView textViewSummary, textViewCredit;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_sale_history);

        textViewSummary = findViewById(R.id.text_view_summary);
        textViewCredit = findViewById(R.id.text_view_reports);
        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        linearLayoutSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewSummary.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewSummary.setTextColor(Color.parseColor("#ffffff"));

                textViewCredit.setBackgroundResource(R.drawable.rectangle_white_month);
                // The eight-digit colour is read as ARGB with alpha 0x80, so the inactive label is
                // drawn about half transparent.
                textViewCredit.setTextColor(Color.parseColor("#808a959e"));

                changeFragment(1);
            }
        });

        linearLayoutReport = findViewById(R.id.linear_layout_reports);
        linearLayoutReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewCredit.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewCredit.setTextColor(Color.parseColor("#ffffff"));

                textViewSummary.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewSummary.setTextColor(Color.parseColor("#808a959e"));

                changeFragment(2);
            }
        });

        // A restored state already has a fragment in content_frame, so the default summary is
        // added only on a first creation.
        if (savedInstanceState == null) {
            Class<?> fragmentClass;
            Fragment fragment = null;

            // Load Summary Items by default
            fragmentClass = SaleSummaryFragment.class;

            try {
                // The fragment is built reflectively from fragmentClass, and any exception is only
                // printed.
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }

        LinearLayout linearLayout = findViewById(R.id.linear_layout_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Position 1 shows the summary and position 2 the reports; other values do nothing. A new
     * fragment is made on every tap, so tapping the current tab reloads it.
     */
    public void changeFragment(int position){

        Fragment fragment = null;

        if (position == 1) {
            fragment = new SaleSummaryFragment();
        } else if (position == 2) {
            fragment = new SaleReportFragment();
        }

        // Insert the fragment by replacing any existing fragment
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
    }



}
