/*
 * Sale menu that routes the user onward: one tile opens SaleActivity to start a new sale, another
 * opens SearchSaleActivity to find an existing one, and the back tile closes this screen. Each
 * target is started on top of this activity, so leaving it returns here.
 */
package com.cyvorix.pos.activities.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

public class SaleMenuActivity extends BaseActivity {


    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sale_menu);

        LinearLayout linearLayoutAddSale = findViewById(R.id.linear_layout_add_sale);
        linearLayoutAddSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SaleMenuActivity.this, SaleActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutExistingSale = findViewById(R.id.linear_layout_existing_sale);
        linearLayoutExistingSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SaleMenuActivity.this, SearchSaleActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whatever screen launched this menu.
                finish();
            }
        });
    }
}
