/*
 * Shows a menu of report rows, each opening its own report screen, plus a back row that closes
 * this screen. All the work happens once in myCustomOnCreate. It inflates the layout and attaches
 * one click listener per row. It then reads the stored session flags from the "telepos"
 * preferences to decide which rows stay visible. Visibility is decided only here, so a later
 * change to those preferences shows only after the screen is created again.
 */
package com.cyvorix.pos.activities.reports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

public class ReportActivity extends BaseActivity {

    /**
     * Builds the whole screen in one pass and keeps no fields, so each row is reached only through
     * the local variables declared below.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // The layout must be set before any lookup, because each findViewById below searches it.
        // An id missing from activity_report would return null and fail at the next
        // setOnClickListener call.
        setContentView(R.layout.activity_report);

        // Each row gets an anonymous listener that starts one report activity with a bare Intent
        // carrying no extras. Listeners are attached before visibility is known; a row later set
        // to GONE takes no space and gets no taps, so what a user can open depends only on the
        // visibility rules at the end.
        LinearLayout SalesReportLayout = findViewById(R.id.linear_layout_sales_report);
        SalesReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportSalesActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout SalesProductReportLayout = findViewById(R.id.linear_layout_sales_product_report);
        SalesProductReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportSalesProductActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout CustomerReportLayout = findViewById(R.id.linear_layout_customer_report);
        CustomerReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportCustomerActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout CreditLayout = findViewById(R.id.linear_layout_credit);
        CreditLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportCreditActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout CreditSalesLayout = findViewById(R.id.linear_layout_credit_sales);
        CreditSalesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportCreditSalesActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout InventoryReportLayout = findViewById(R.id.linear_layout_inventory_report);
        InventoryReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportInventoryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout StockReportLayout = findViewById(R.id.linear_layout_stock_report);
        StockReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportStockActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout FinancialReportLayout = findViewById(R.id.linear_layout_financial_report);
        FinancialReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportFinancialStatementActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ExpensesReportLayout = findViewById(R.id.linear_layout_expenses_report);
        ExpensesReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportExpenseActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout InputReportLayout = findViewById(R.id.linear_layout_input_report);
        InputReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportInputsActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout PurchasesReportLayout = findViewById(R.id.linear_layout_purchases_report);
        PurchasesReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportPurchasesActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout StockSheetLayout = findViewById(R.id.linear_layout_stock_sheet);
        StockSheetLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportStockSheetActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout BestSellerReportLayout = findViewById(R.id.linear_layout_best_seller_report);
        BestSellerReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportBestSellerActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout RestockReportLayout = findViewById(R.id.linear_layout_restock_report);
        RestockReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportRestockActivity.class);
                startActivity(intent);
            }
        });

        // finish() only closes this activity, so the screen below it on the back stack shows
        // again; nothing new is started.
        LinearLayout BackLayout = findViewById(R.id.linear_layout_back);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The fallbacks matter here. With no stored is_employee the user counts as a non-employee
        // and sees the full menu. A missing role or business type yields the literal placeholder
        // strings, which match none of the cases tested below.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        boolean is_employee = sharedPreferences.getBoolean("is_employee", false);
        // An unknown role, including the placeholder "employee_role", matches no branch, so every
        // row keeps whatever visibility activity_report gives it.
        String employee_role = sharedPreferences.getString("employee_role", "employee_role");
        // business_type is kept and compared as text, not parsed as a number. Only the exact
        // string "3" turns on the Input report.
        String business_type = sharedPreferences.getString("business_type","business_type");

        // Role names are compared with equalsIgnoreCase, so "Manager" and "MANAGER" both take the
        // manager branch.
        if(is_employee){
            // Managers get the same menu as a non-employee: all thirteen fixed rows, plus the
            // Input report only when business_type is "3".
            if(employee_role.equalsIgnoreCase("manager")){
                SalesReportLayout.setVisibility(View.VISIBLE);
                CreditLayout.setVisibility(View.VISIBLE);
                SalesProductReportLayout.setVisibility(View.VISIBLE);
                CustomerReportLayout.setVisibility(View.VISIBLE);
                InventoryReportLayout.setVisibility(View.VISIBLE);
                StockReportLayout.setVisibility(View.VISIBLE);
                FinancialReportLayout.setVisibility(View.VISIBLE);
                ExpensesReportLayout.setVisibility(View.VISIBLE);
                StockSheetLayout.setVisibility(View.VISIBLE);
                BestSellerReportLayout.setVisibility(View.VISIBLE);
                RestockReportLayout.setVisibility(View.VISIBLE);
                CreditSalesLayout.setVisibility(View.VISIBLE);
                PurchasesReportLayout.setVisibility(View.VISIBLE);
                if (business_type.equalsIgnoreCase("3")){
                    InputReportLayout.setVisibility(View.VISIBLE);
                } else {
                    InputReportLayout.setVisibility(View.GONE);
                }
            } else if(employee_role.equalsIgnoreCase("sales")){
                SalesReportLayout.setVisibility(View.VISIBLE);
                CreditSalesLayout.setVisibility(View.VISIBLE);
                CreditLayout.setVisibility(View.GONE);
                SalesProductReportLayout.setVisibility(View.VISIBLE);
                CustomerReportLayout.setVisibility(View.GONE);
                InventoryReportLayout.setVisibility(View.GONE);
                StockReportLayout.setVisibility(View.GONE);
                FinancialReportLayout.setVisibility(View.GONE);
                ExpensesReportLayout.setVisibility(View.GONE);
                StockSheetLayout.setVisibility(View.GONE);
                BestSellerReportLayout.setVisibility(View.GONE);
                RestockReportLayout.setVisibility(View.GONE);
                InputReportLayout.setVisibility(View.GONE);
                PurchasesReportLayout.setVisibility(View.GONE);
            }else if(employee_role.equalsIgnoreCase("inventory")){
                CreditSalesLayout.setVisibility(View.GONE);
                SalesReportLayout.setVisibility(View.GONE);
                SalesProductReportLayout.setVisibility(View.GONE);
                CreditLayout.setVisibility(View.GONE);
                CustomerReportLayout.setVisibility(View.GONE);
                InventoryReportLayout.setVisibility(View.VISIBLE);
                StockReportLayout.setVisibility(View.VISIBLE);
                FinancialReportLayout.setVisibility(View.GONE);
                ExpensesReportLayout.setVisibility(View.GONE);
                StockSheetLayout.setVisibility(View.GONE);
                BestSellerReportLayout.setVisibility(View.GONE);
                RestockReportLayout.setVisibility(View.GONE);
                InputReportLayout.setVisibility(View.GONE);
                PurchasesReportLayout.setVisibility(View.VISIBLE);
            }
        }else {
            CreditSalesLayout.setVisibility(View.VISIBLE);
            SalesProductReportLayout.setVisibility(View.VISIBLE);
            CreditLayout.setVisibility(View.VISIBLE);
            SalesReportLayout.setVisibility(View.VISIBLE);
            CustomerReportLayout.setVisibility(View.VISIBLE);
            InventoryReportLayout.setVisibility(View.VISIBLE);
            StockReportLayout.setVisibility(View.VISIBLE);
            FinancialReportLayout.setVisibility(View.VISIBLE);
            ExpensesReportLayout.setVisibility(View.VISIBLE);
            StockSheetLayout.setVisibility(View.VISIBLE);
            BestSellerReportLayout.setVisibility(View.VISIBLE);
            RestockReportLayout.setVisibility(View.VISIBLE);
            PurchasesReportLayout.setVisibility(View.VISIBLE);
            // Only exact text equality is tested. For example, "3" shows the Input row, while
            // "03", " 3" or the placeholder "business_type" hide it.
            if (business_type.equalsIgnoreCase("3")){
                InputReportLayout.setVisibility(View.VISIBLE);
            } else {
                InputReportLayout.setVisibility(View.GONE);
            }
        }
    }
}
