/*
 * Shows sale records as a scrolling list, one row per ReportSale. onCreateViewHolder inflates the
 * sale row and caches its eight text views in a ViewHolder. onBindViewHolder fills one holder from
 * the entry at a position: money fields go through formatNumber, payment codes become words, and
 * the rest is shown as stored. The list from the constructor is the only state, and getItemCount
 * reads its size.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.ReportSale;

import java.util.List;

public class ReportSaleAdapter extends RecyclerView.Adapter<ReportSaleAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference as passed in. Callers that change it must notify the adapter for the list
     * on screen to follow.
     */
    private List<ReportSale> reportSaleList;

    public ReportSaleAdapter(Context context, List<ReportSale> reportSaleList) {
        this.context = context;
        this.reportSaleList = reportSaleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_report_sale, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewReceiptNo.setText(reportSaleList.get(position).getReceipt_no());
        // VAT and amount both go through formatNumber: "1500" shows as "1,500.00" in an English
        // locale, while a non-numeric value appears unchanged.
        holder.textViewVatTax.setText("" + formatNumber(reportSaleList.get(position).getVat_tax()));
        holder.textViewAmount.setText("" + formatNumber(reportSaleList.get(position).getAmount()));
        holder.texViewUser.setText(reportSaleList.get(position).getUser_name());
        holder.textViewCustomer.setText(reportSaleList.get(position).getCustomer_name());
        holder.textViewDate.setText(reportSaleList.get(position).getCreated_at());

        // Must not be null, since equalsIgnoreCase is called on it.
        String payment_method = reportSaleList.get(position).getPayment_method();
        // Only "0" to "3" set a label. Any other code sets no text, so the view keeps whatever it
        // showed before, which can be text from an earlier row when the holder is reused.
        if (payment_method.equalsIgnoreCase("0")) {
            holder.textViewPaymentMethod.setText("Cash");
        }else if (payment_method.equalsIgnoreCase("1")) {
            holder.textViewPaymentMethod.setText("Credit");
        }else if (payment_method.equalsIgnoreCase("2")) {
            holder.textViewPaymentMethod.setText("Mpesa");
        }else if (payment_method.equalsIgnoreCase("3")) {
            holder.textViewPaymentMethod.setText("Card");
        }

        // Same rule as the payment method: only "0" and "1" set text, and any other status leaves
        // the previous text in place.
        String payment_status = reportSaleList.get(position).getPayment_status();
        if (payment_status.equalsIgnoreCase("0")) {
            holder.textViewPaymentStatus.setText("Pending");
        }else if (payment_status.equalsIgnoreCase("1")) {
            holder.textViewPaymentStatus.setText("Paid");
        }
    }

    @Override
    public int getItemCount() {
        return reportSaleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewReceiptNo;
        TextView textViewVatTax;
        TextView textViewAmount;
        TextView textViewPaymentMethod;
        TextView textViewPaymentStatus;
        TextView texViewUser;
        TextView textViewCustomer;
        TextView textViewDate;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewReceiptNo = itemView.findViewById(R.id.text_view_receipt_no);
            textViewVatTax = itemView.findViewById(R.id.text_view_vat_tax);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewPaymentMethod = itemView.findViewById(R.id.text_view_payment_method);
            textViewPaymentStatus = itemView.findViewById(R.id.text_view_payment_status);
            texViewUser = itemView.findViewById(R.id.text_view_user);
            textViewCustomer = itemView.findViewById(R.id.text_view_customer);
            textViewDate = itemView.findViewById(R.id.text_view_date);

        }
    }

    // Formats a numeric string with grouping and two decimals; non-numeric input is returned unchanged.
    public String formatNumber(String value) {
        // This starting value is always replaced, either by the formatted number or by the input
        // itself.
        String valueFormatted = "";

        try{
            // Uses the default locale: "1234.5" becomes "1,234.50" in an English locale, and
            // "0.005" rounds to "0.01".
            valueFormatted = String.format("%,.2f", Double.parseDouble(value));
        }catch (Exception ex){
            // Also reached for null input. null is returned and turned into the text "null" by the
            // caller's "" + prefix.
            valueFormatted = value;
        }

        return valueFormatted;
    }
}
