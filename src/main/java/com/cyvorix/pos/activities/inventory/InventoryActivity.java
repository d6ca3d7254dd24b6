/*
 * Hosts three inventory tabs, summary, low stock and reports, in a single content_frame. Each
 * tab's click handler restyles all three labels so that only the tapped one has the blue
 * background and white text. It then calls changeFragment with 1, 2 or 3 to swap in a new fragment
 * instance. On first creation the summary fragment is placed directly, while the labels start with
 * whatever styling the layout declares.
 */
package com.cyvorix.pos.activities.inventory;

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
import com.cyvorix.pos.fragments.inventory.InventoryLowStockFragment;
import com.cyvorix.pos.fragments.inventory.InventoryReportFragment;
import com.cyvorix.pos.fragments.inventory.InventorySummaryFragment;

public class InventoryActivity extends BaseActivity {

    TextView textViewSummary, textViewLowStock, textViewReports;
    LinearLayout linearLayoutSummary, linearLayoutLowStock, linearLayoutReports;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventory);

        textViewSummary = findViewById(R.id.text_view_summary);
        textViewLowStock = findViewById(R.id.text_view_low_stock);
        textViewReports = findViewById(R.id.text_view_reports);

        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        linearLayoutSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler sets all three labels, not just the tapped one, so the previously
                // selected tab is reset whichever it was.
                textViewSummary.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewSummary.setTextColor(Color.parseColor("#ffffff"));

                textViewLowStock.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewLowStock.setTextColor(Color.parseColor("#808a959e"));

                textViewReports.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewReports.setTextColor(Color.parseColor("#808a959e"));
                changeFragment(1);
            }
        });

        linearLayoutLowStock = findViewById(R.id.linear_layout_low_stock);
        linearLayoutLowStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textViewLowStock.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewLowStock.setTextColor(Color.parseColor("#ffffff"));

                textViewSummary.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewSummary.setTextColor(Color.parseColor("#808a959e"));

                textViewReports.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewReports.setTextColor(Color.parseColor("#808a959e"));
                changeFragment(2);
            }
        });

        linearLayoutReports = findViewById(R.id.linear_layout_reports);
        linearLayoutReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textViewReports.setBackgroundResource(R.drawable.rectangle_blue_invite);
                textViewReports.setTextColor(Color.parseColor("#ffffff"));

                textViewSummary.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewSummary.setTextColor(Color.parseColor("#808a959e"));

                textViewLowStock.setBackgroundResource(R.drawable.rectangle_white_month);
                textViewLowStock.setTextColor(Color.parseColor("#808a959e"));
                changeFragment(3);
            }
        });

        // Runs only on first creation. After a configuration change the FragmentManager restores
        // the fragment already in content_frame, and replacing it here would discard that restored
        // one.
        if (savedInstanceState == null) {
            Class fragmentClass;
            Fragment fragment = null;
            try {
                // Built reflectively through newInstance, which needs a public no-argument
                // constructor. Any exception is only printed.
                fragmentClass = InventorySummaryFragment.class;
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Maps 1 to summary, 2 to low stock and 3 to reports. Any other index builds nothing and
     * leaves the current fragment in place. Every valid call, even for the tab already shown,
     * creates a new instance and replaces the old one without adding to the back stack. Pressing
     * back therefore finishes the activity rather than stepping back through tabs.
     */
    public void changeFragment(int index){
        Fragment fragment = null;
        if (index == 1) {
            fragment = new InventorySummaryFragment();
        } else if (index == 2) {
            fragment = new InventoryLowStockFragment();
        } else if (index == 3) {
            fragment = new InventoryReportFragment();
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
    }
}
