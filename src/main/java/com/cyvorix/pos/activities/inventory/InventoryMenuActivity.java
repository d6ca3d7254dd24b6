/*
 * Shows the inventory menu, whose three tiles open the category, item and inventory screens and
 * whose back tile closes it. After the listeners are wired, the employee flag and role are read
 * from private shared preferences. If the user is an employee whose role is sales, in any letter
 * case, the three tiles are hidden and only the back tile remains.
 */
package com.cyvorix.pos.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

public class InventoryMenuActivity extends BaseActivity {
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.activity_inventory_menu);

        LinearLayout linearLayoutCategory = findViewById(R.id.linear_layout_category);
        linearLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryMenuActivity.this, CategoryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutItems = findViewById(R.id.linear_layout_items);
        linearLayoutItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryMenuActivity.this, ItemActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutInventory = findViewById(R.id.linear_layout_inventory);
        linearLayoutInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryMenuActivity.this, InventoryActivity.class);
                startActivity(intent);
            }
        });


        // Back only finishes this activity, returning to whatever screen started it.
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryMenuActivity.this.finish();
            }
        });


        // A missing is_employee reads as false, so users with no stored flag keep every tile. A
        // missing role reads as a placeholder string that can never equal sales.
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        boolean is_employee = preferences.getBoolean("is_employee", false);
        String employee_role = preferences.getString("employee_role", "employee_role");

        // Sales employees cannot manage categories, items or inventory
        if (is_employee && employee_role.equalsIgnoreCase("sales")) {
            linearLayoutCategory.setVisibility(View.GONE);
            linearLayoutItems.setVisibility(View.GONE);
            linearLayoutInventory.setVisibility(View.GONE);
        }

    }
}
