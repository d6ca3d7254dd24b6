/*
 * Exercises the inventory screens end to end under Robolectric, with native graphics so that
 * generated bitmaps hold real pixels. Each test builds activities, fills their views and clicks,
 * then checks toasts, list rows and the records the server returns. Setup registers a fresh owner
 * and business and writes them into shared preferences before any screen starts, so every screen
 * and every server helper works on the same empty business. Helpers create categories and items
 * directly through server calls, read lists back the same way, and hand the code scanner and the
 * gallery pick PNG files from the cache directory. Navigation is followed by taking the next
 * started intent from one activity and building the target activity from it, so extras pass across
 * as the app set them.
 */
package com.cyvorix.pos;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.inventory.CategoryActivity;
import com.cyvorix.pos.activities.inventory.CategoryCreateActivity;
import com.cyvorix.pos.activities.inventory.CategoryEditActivity;
import com.cyvorix.pos.activities.inventory.InventoryActivity;
import com.cyvorix.pos.activities.inventory.InventoryMenuActivity;
import com.cyvorix.pos.activities.inventory.InventoryReportActivity;
import com.cyvorix.pos.activities.inventory.ItemActivity;
import com.cyvorix.pos.activities.inventory.ItemCreateActivity;
import com.cyvorix.pos.activities.inventory.ItemEditActivity;
import com.cyvorix.pos.activities.inventory.ItemStockActivity;
import com.cyvorix.pos.activities.inventory.ItemStockSerialActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories, items, stock and the inventory screens, driven through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InventoryTest {

    /**
     * Ids of the owner and business made in signIn; every server helper and stock call in the
     * tests is scoped to these two.
     */
    private String owner;
    private String business;

    @Before
    public void signIn() throws Exception {
        TestSupport.awaitBackend();
        // A nanoTime suffix gives each test its own address, so registering in a later test does
        // not collide with an earlier account.
        String email = "stock" + System.nanoTime() + "@shop.example";
        owner = TestSupport.post("register-user", "first_name", "Ida", "last_name", "Keeper", "email", email,
                "phone_number", "0711000000", "password", "secret12").getString("user_id");
        business = TestSupport.post("business-create", "user_id", owner, "name", "Ida Store", "business_type", "1",
                "tax_obligation", "0").getString("business_id");
        // Cleared first so nothing from a previous test survives; the screens then start signed in
        // as this owner, not as an employee, on this business. commit() writes synchronously, so
        // the values are in place before the first activity reads them.
        TestSupport.prefs().edit().clear().putString("user_id", owner).putString("business_id", business)
                .putBoolean("logged_in", true).putBoolean("is_employee", false).commit();
        // Granting camera and storage up front keeps the scanner and the image pick from stopping
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noCamera() {
        // Removes the image path that camera() set, so a later test's scanner does not start with
        // a leftover picture.
        System.clearProperty("codescanner.image");
    }

    // ---- categories ----

    @Test
    public void addCategoryFromTheMenuAndFindItBySearch() throws Exception {
        // Starts from an empty business, so the list must first show its no-results layout. It
        // then gains one category through the create form and one straight through the server.
        InventoryMenuActivity menu = Robolectric.buildActivity(InventoryMenuActivity.class).setup().get();
        menu.findViewById(R.id.linear_layout_category).performClick();
        // The controller is kept so the list screen can be paused and resumed later to make it
        // load again.
        ActivityController<CategoryActivity> listScreen = Robolectric.buildActivity(CategoryActivity.class, next(menu, CategoryActivity.class)).setup();
        CategoryActivity list = listScreen.get();
        TestSupport.waitUntil(() -> list.findViewById(R.id.linear_layout_no_results).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.linear_layout_add).performClick();
        CategoryCreateActivity create = Robolectric.buildActivity(CategoryCreateActivity.class, next(list, CategoryCreateActivity.class)).setup().get();
        type(create, R.id.edit_text_name, "Drinks");
        type(create, R.id.edit_text_description, "Cold drinks");
        create.findViewById(R.id.button_submit).performClick();
        // The create form finishes itself on success, so waiting for isFinishing is waiting for
        // the server's reply.
        TestSupport.waitUntil(create::isFinishing);
        assertEquals("Category has been created", ShadowToast.getTextOfLatestToast());

        createCategory("Snacks");
        // Pausing and resuming makes the list fetch again, picking up both new categories.
        listScreen.pause().resume();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // setText fires the search field's text watchers, so the list filters at once; "dri" keeps
        // only "Drinks", matching part of the name regardless of case.
        type(list, R.id.edit_text_search, "dri");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Drinks", text(row(rv, 0), R.id.text_view_name));
        // The row counts the items in its category, and none were added here.
        assertEquals("ITEMS : 0", text(row(rv, 0), R.id.text_view_items));
    }

    /**
     * The category holds one item, so its row counts 1. After the category is deleted, the item
     * stays in the item list with no category.
     */
    @Test
    public void editAndDeleteCategoryFromItsRow() throws Exception {
        String categoryId = createCategory("Tools");
        String itemId = createItem("Hammer", categoryId, "1", "4", "1", "0");
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals("ITEMS : 1", text(row(rv, 0), R.id.text_view_items));
        row(rv, 0).findViewById(R.id.linear_layout).performClick();
        Intent open = next(list, CategoryEditActivity.class);
        // The row passes the category id to the edit screen as the "id" extra.
        assertEquals(categoryId, open.getStringExtra("id"));

        CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class, open).setup().get();
        EditText name = edit.findViewById(R.id.edit_text_name);
        // The edit screen fills its fields asynchronously, and text typed before the name arrives
        // would be overwritten.
        TestSupport.waitUntil(() -> name.getText().toString().equals("Tools"));
        name.setText("Hand tools");
        edit.findViewById(R.id.button_submit).performClick();
        // Saving asks for confirmation first; confirm() presses the dialog's confirm button.
        confirm();
        TestSupport.waitUntil(() -> "Details have been created".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hand tools", categories().getJSONObject(0).getString("name"));

        edit.findViewById(R.id.text_view_delete).performClick();
        confirm();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals("Details have been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, categories().length());
        // The item is kept, and its category_id reads "null" once its category is gone.
        assertEquals("null", item(itemId).getString("category_id"));
    }

    /**
     * The category spinner exists before any category does. After the sheet saves, its count rises
     * to 2 with the new category at position 1, so position 0 is an entry that is not a category.
     */
    @Test
    public void addCategoryFromTheItemFormSheet() throws Exception {
        ItemCreateActivity form = Robolectric.buildActivity(ItemCreateActivity.class).setup().get();
        Spinner category = form.findViewById(R.id.spinner_category);
        TestSupport.waitUntil(() -> category.getAdapter() != null);
        form.findViewById(R.id.linear_layout_add_category).performClick();
        // The add row opens the sheet as a dialog, and its fields are filled directly on that
        // dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edit_text_name)).setText("Bakery");
        ((EditText) sheet.findViewById(R.id.edit_text_description)).setText("Bread and cakes");
        sheet.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(() -> category.getAdapter().getCount() == 2);
        assertEquals("Bakery", category.getAdapter().getItem(1));
        assertEquals("Category has been created", ShadowToast.getTextOfLatestToast());
        // A successful save also closes the sheet.
        assertFalse(sheet.isShowing());
        assertEquals("Bakery", categories().getJSONObject(0).getString("name"));
    }

    // ---- items ----

    @Test
    public void addItemWithAScannedBarcode() throws Exception {
        // One category plus the spinner's first entry gives the count of 2 waited for below.
        String categoryId = createCategory("Dairy");
        ActivityController<ItemActivity> listScreen = Robolectric.buildActivity(ItemActivity.class).setup();
        ItemActivity list = listScreen.get();
        TestSupport.waitUntil(() -> list.findViewById(R.id.linear_layout_no_results).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.linear_layout_add).performClick();
        ItemCreateActivity form = Robolectric.buildActivity(ItemCreateActivity.class, next(list, ItemCreateActivity.class)).setup().get();
        Spinner category = form.findViewById(R.id.spinner_category);
        TestSupport.waitUntil(() -> category.getAdapter() != null && category.getAdapter().getCount() == 2);

        type(form, R.id.edit_text_name, "Milk 1L");
        // select() idles the looper, so the form's listener reacts to the item type before the
        // next field is set.
        select(form.findViewById(R.id.spinner_item_type), 1);
        select(category, 1);
        type(form, R.id.edit_text_purchase_price, "80");
        type(form, R.id.edit_text_selling_price, "100");
        ((Switch) form.findViewById(R.id.switch_track_inventory)).setChecked(true);
        type(form, R.id.edit_text_quantity, "12");
        type(form, R.id.edit_text_low_stock_count, "3");

        form.findViewById(R.id.linear_layout_add_barcode).performClick();
        // Tapping the barcode row opens the scanner panel, and the picture is handed over only
        // once that panel is visible.
        TestSupport.waitUntil(() -> form.findViewById(R.id.linear_layout_scanner).getVisibility() == View.VISIBLE);
        // An EAN-13 picture of the code is handed to the scanner; the tap on the scanner view then
        // has it read, and the decoded text lands in text_view_barcode.
        camera(code("5901234123457", BarcodeFormat.EAN_13, 400, 160));
        form.findViewById(R.id.scanner_view).performClick();
        TextView barcode = form.findViewById(R.id.text_view_barcode);
        TestSupport.waitUntil(() -> barcode.getText().toString().equals("5901234123457"));

        form.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(form::isFinishing);
        assertEquals("Item has been created", ShadowToast.getTextOfLatestToast());
        JSONObject saved = items().getJSONObject(0);
        assertEquals("Milk 1L", saved.getString("name"));
        assertEquals("5901234123457", saved.getString("barcode"));
        assertEquals(categoryId, saved.getString("category_id"));
        assertEquals("12", saved.getString("quantity"));
        assertEquals("3", saved.getString("low_stock_count"));
        // No image was picked, so image reads "null"; enabled comes back as "1".
        assertEquals("null", saved.getString("image"));
        assertEquals("1", saved.getString("enabled"));

        listScreen.pause().resume();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // The row shows the stored quantity with the "QTY - " prefix.
        assertEquals("QTY - 12", text(row(rv, 0), R.id.text_view_quantity));
    }

    /** The image is uploaded, stored and served back, and the serialized flag survives the multipart form. */
    @Test
    public void itemSavedWithAnImageKeepsItsSerializedFlag() throws Exception {
        // The picked file is a PNG, yet the stored image must begin with the JPEG marker in both
        // the create and the edit.
        ItemCreateActivity form = Robolectric.buildActivity(ItemCreateActivity.class).setup().get();
        TestSupport.waitUntil(() -> ((Spinner) form.findViewById(R.id.spinner_category)).getAdapter() != null);
        type(form, R.id.edit_text_name, "Phone X");
        select(form.findViewById(R.id.spinner_item_type), 1);
        type(form, R.id.edit_text_purchase_price, "300");
        type(form, R.id.edit_text_selling_price, "400");
        ((Switch) form.findViewById(R.id.switch_track_inventory)).setChecked(true);
        ((Switch) form.findViewById(R.id.switch_serialized_inventory)).setChecked(true);
        type(form, R.id.edit_text_low_stock_count, "1");
        // Red here and blue in the edit give two different pictures, so the second upload cannot
        // match the first.
        pickImage(form, Color.RED);
        form.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(form::isFinishing);
        assertEquals("Item has been created", ShadowToast.getTextOfLatestToast());
        JSONObject saved = items().getJSONObject(0);
        assertEquals("1", saved.getString("serialized_inventory"));
        String firstImage = saved.getString("image");
        assertTrue(isJpeg(firstImage));

        // edit it with a new image, turning the flag off
        ItemEditActivity edit = openEdit(saved.getString("id"));
        // The edit screen reloads the flag from the server, so it must still be on after the
        // multipart create.
        Switch serialized = edit.findViewById(R.id.switch_serialized_inventory);
        assertTrue(serialized.isChecked());
        serialized.setChecked(false);
        ((Switch) edit.findViewById(R.id.switch_enabled)).setChecked(false);
        pickImage(edit, Color.BLUE);
        edit.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(() -> "Item has been updated".equals(ShadowToast.getTextOfLatestToast()));
        saved = items().getJSONObject(0);
        assertEquals("0", saved.getString("serialized_inventory"));
        // A new upload must change the stored image URL.
        assertNotEquals(firstImage, saved.getString("image"));
        assertTrue(isJpeg(saved.getString("image")));
        assertEquals("0", saved.getString("enabled"));
        // Reopening the edit screen shows that enabled "0" is read back into the switch.
        assertFalse(((Switch) openEdit(saved.getString("id")).findViewById(R.id.switch_enabled)).isChecked());
    }

    /**
     * Two categories exist. The item starts in Dairy with quantity 5, and the edit moves it to
     * Cheese while the quantity must stay untouched.
     */
    @Test
    public void editItemFromTheItemList() throws Exception {
        String dairy = createCategory("Dairy");
        String cheese = createCategory("Cheese");
        String id = createItem("Gouda", dairy, "1", "5", "2", "0");
        ItemActivity list = Robolectric.buildActivity(ItemActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.linear_layout).performClick();
        ItemEditActivity edit = Robolectric.buildActivity(ItemEditActivity.class, next(list, ItemEditActivity.class)).setup().get();
        Spinner category = edit.findViewById(R.id.spinner_category);
        // A selection above 0 means the item's own category has been applied to the spinner.
        TestSupport.waitUntil(() -> category.getSelectedItemPosition() > 0);
        assertEquals("Dairy", category.getSelectedItem());
        assertEquals("5", ((EditText) edit.findViewById(R.id.edit_text_quantity)).getText().toString());

        type(edit, R.id.edit_text_name, "Aged Gouda");
        type(edit, R.id.edit_text_selling_price, "250");
        // The order of the two categories in the spinner is not fixed. If Dairy sits at 1, Cheese
        // is at 2, and the other way round, so this always picks the one not selected.
        select(category, category.getSelectedItemPosition() == 1 ? 2 : 1);
        edit.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals("Item has been updated", ShadowToast.getTextOfLatestToast());
        JSONObject saved = item(id);
        assertEquals("Aged Gouda", saved.getString("name"));
        assertEquals("250", saved.getString("selling_price"));
        assertEquals(cheese, saved.getString("category_id"));
        assertEquals("5", saved.getString("quantity"));
    }

    /**
     * The item has no category ("null"). After the delete it is gone from the list, and
     * item-details answers with success 0.
     */
    @Test
    public void deleteItem() throws Exception {
        String id = createItem("Old stock", "null", "1", "2", "1", "0");
        ItemEditActivity edit = openEdit(id);
        edit.findViewById(R.id.text_view_delete).performClick();
        confirm();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals("Details have been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, items().length());
        assertEquals(0, TestSupport.post("item-details", "id", id).getInt("success"));
    }

    // ---- stock ----

    @Test
    public void addAndRemoveStockRefusedPastTheCurrentStock() throws Exception {
        // Stock starts at 5, and three taps on add bought as a Purchase take it to 8. A damage of
        // 9 is then refused because it exceeds 8, and a damage of 6 leaves 2.
        String id = createItem("Rice 5kg", "null", "1", "5", "2", "0");
        ItemStockActivity stock = openStock(id, ItemStockActivity.class);
        // The field shows the count loaded from the server behind its label.
        assertEquals("Current Stock: 5", ((EditText) stock.findViewById(R.id.edit_text_current_stock)).getText().toString());
        for (int i = 0; i < 3; i++) {
            stock.findViewById(R.id.button_add).performClick();
        }
        select(stock.findViewById(R.id.spinner_type), 1); // Purchase
        stock.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(stock::isFinishing);
        assertEquals("Stock has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("8", item(id).getString("quantity"));

        ItemStockActivity out = openStock(id, ItemStockActivity.class);
        select(out.findViewById(R.id.spinner_type), 3); // Damage
        type(out, R.id.edit_text_quantity, "9");
        out.findViewById(R.id.button_submit).performClick();
        // The refusal is immediate: the toast is read without waiting, and the screen stays open.
        assertEquals("Quantity larger than available stock", ShadowToast.getTextOfLatestToast());
        assertFalse(out.isFinishing());
        type(out, R.id.edit_text_quantity, "6");
        out.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(out::isFinishing);
        assertEquals("2", item(id).getString("quantity"));
        // Row 0 of the history must be this damage. It is stored as transaction_type "4" and
        // carries the registered owner's first and last name.
        JSONObject last = history().getJSONObject(0);
        assertEquals("4", last.getString("transaction_type"));
        assertEquals("6", last.getString("quantity"));
        assertEquals("Ida Keeper", last.getString("user_name"));
    }

    /** The server holds the stock rule too: a screen showing a stale count cannot take out more than is left. */
    @Test
    public void serverRefusesRemovingMoreThanItHolds() throws Exception {
        // The screen loads a stock of 5, then a direct server call takes 4 away, leaving 1. The
        // screen still shows 5, so its own check lets 3 pass, and only the server can refuse.
        String id = createItem("Sugar", "null", "1", "5", "1", "0");
        ItemStockActivity stale = openStock(id, ItemStockActivity.class);
        TestSupport.post("item-stock-update", "item_id", id, "business_id", business, "user_id", owner,
                "quantity", "4", "type", "3");
        select(stale.findViewById(R.id.spinner_type), 2); // Issue
        type(stale, R.id.edit_text_quantity, "3");
        stale.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(() -> "Failed to update stock".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        // The failed request leaves the stock at 1.
        assertEquals("1", item(id).getString("quantity"));
    }

    /**
     * The item is serialized and starts at quantity 0, so one scanned serial bought in makes the
     * count 1.
     */
    @Test
    public void addSerializedStockByScanningSerials() throws Exception {
        String id = createItem("Phone Z", "null", "1", "0", "1", "1");
        ItemStockSerialActivity stock = openStock(id, ItemStockSerialActivity.class);
        scanSerial(stock, 1, "SN-1001"); // Purchase
        TestSupport.waitUntil(stock::isFinishing);
        assertEquals("Stock has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("1", item(id).getString("quantity"));

        // a serial in stock cannot come in twice, and one not in stock cannot go out
        ItemStockSerialActivity again = openStock(id, ItemStockSerialActivity.class);
        scanSerial(again, 1, "SN-1001");
        TestSupport.waitUntil(() -> "Failed: Serial number already in stock".equals(ShadowToast.getTextOfLatestToast()));
        scanSerial(again, 2, "SN-2002"); // Issue
        TestSupport.waitUntil(() -> "Failed: Serial number not in stock".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // Neither refused scan changed the count left by the first purchase.
        assertEquals("1", item(id).getString("quantity"));
    }

    // ---- inventory screens ----

    @Test
    public void inventorySummaryHistoryAndLowStock() throws Exception {
        // Rice (10, threshold 3) and Salt (2, threshold 5) are tracked and Delivery is not; only
        // Salt is under its threshold, so the low-stock count is 1. Rice then gets a type "9" move
        // of 4, which the history lists as "STOCK LOAN".
        String rice = createItem("Rice", "null", "1", "10", "3", "0");
        createItem("Salt", "null", "1", "2", "5", "0");
        createItem("Delivery", "null", "0", "0", "0", "0");
        TestSupport.post("item-stock-update", "item_id", rice, "business_id", business, "user_id", owner,
                "quantity", "4", "type", "9");
        InventoryMenuActivity menu = Robolectric.buildActivity(InventoryMenuActivity.class).setup().get();
        menu.findViewById(R.id.linear_layout_inventory).performClick();
        InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class, next(menu, InventoryActivity.class)).setup().get();

        // The summary fragment loads asynchronously. Waiting for the inventory count of "3" makes
        // sure its data has arrived, not just its view.
        TestSupport.waitUntil(() -> fragmentView(screen) != null
                && text(fragmentView(screen), R.id.text_view_inventory_count).equals("3"));
        View summary = fragmentView(screen);
        assertEquals("1", text(summary, R.id.text_view_low_stock));
        assertEquals("3", text(summary, R.id.text_view_item_total));
        RecyclerView history = summary.findViewById(R.id.recycler_view);
        RecyclerView items = summary.findViewById(R.id.recycler_view_item);
        TestSupport.waitUntil(() -> history.getAdapter() != null && items.getAdapter() != null);
        // Three history rows are expected, with the loan on top.
        assertEquals(3, history.getAdapter().getItemCount());
        assertEquals("Rice (STOCK LOAN)", text(row(history, 0), R.id.text_view_item_name));
        assertEquals("QTY - 4", text(row(history, 0), R.id.text_view_quantity));
        assertEquals(3, items.getAdapter().getItemCount());

        // The low-stock tab swaps the fragment in content_frame. The wait therefore requires a
        // view other than the summary's and a bound adapter.
        screen.findViewById(R.id.linear_layout_low_stock).performClick();
        TestSupport.waitUntil(() -> fragmentView(screen) != summary && fragmentView(screen) != null
                && ((RecyclerView) fragmentView(screen).findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView low = fragmentView(screen).findViewById(R.id.recycler_view);
        assertEquals(1, low.getAdapter().getItemCount());
        assertEquals("Salt", text(row(low, 0), R.id.text_view_name));
        assertEquals("QTY - 2", text(row(low, 0), R.id.text_view_quantity));
        // The row shows quantity 2 against the threshold of 5.
        assertEquals("LOW STOCK - 5", text(row(low, 0), R.id.text_view_low_stock));
    }

    @Test
    public void filteredMovementReport() throws Exception {
        // Rice gets a type "5" move of 2, which the report labels "STOLEN". Beans exists only to
        // be filtered out.
        String rice = createItem("Rice", "null", "1", "10", "3", "0");
        createItem("Beans", "null", "1", "7", "3", "0");
        TestSupport.post("item-stock-update", "item_id", rice, "business_id", business, "user_id", owner,
                "quantity", "2", "type", "5");
        InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        screen.findViewById(R.id.linear_layout_reports).performClick();
        TestSupport.waitUntil(() -> fragmentView(screen) != null && fragmentView(screen).findViewById(R.id.spinner_item) != null
                && ((Spinner) fragmentView(screen).findViewById(R.id.spinner_item)).getAdapter() != null);
        View form = fragmentView(screen);
        Spinner item = form.findViewById(R.id.spinner_item);
        select(form.findViewById(R.id.spinner_date), 7); // Custom Range
        // Pressing OK without touching the picker keeps its preset date, which the intent below
        // must carry as today.
        pickDate(form.findViewById(R.id.edit_text_start_date));
        pickDate(form.findViewById(R.id.edit_text_end_date));
        // The item order in the spinner is not fixed, so Rice is found at 1 or 2 by its label.
        select(item, item.getAdapter().getItem(1).equals("Rice") ? 1 : 2);
        form.findViewById(R.id.button_submit).performClick();
        Intent open = next(screen, InventoryReportActivity.class);
        LocalDate today = LocalDate.now();
        // The expected start date has a two-digit month and an unpadded day, so month 3 and day 7
        // give "-03-7" after the year.
        assertEquals(today.getYear() + "-" + String.format("%02d", today.getMonthValue()) + "-" + today.getDayOfMonth(),
                open.getStringExtra("custom_start_date"));

        InventoryReportActivity report = Robolectric.buildActivity(InventoryReportActivity.class, open).setup().get();
        RecyclerView rv = report.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        // Only Rice's rows remain: the STOLEN move first, then the row read as EDIT.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Rice (STOLEN)", text(row(rv, 0), R.id.text_view_item_name));
        assertEquals("Rice (EDIT)", text(row(rv, 1), R.id.text_view_item_name));
    }

    /** Each report filter narrows the rows: the user who moved the stock, a single day, a past week. */
    @Test
    public void reportFiltersByUserAndPeriod() throws Exception {
        // A clerk employee records a type "8" move on Rice, listed as "EXPIRY". Filtering today's
        // date by that clerk must keep only this row.
        String rice = createItem("Rice", "null", "1", "10", "3", "0");
        String clerk = TestSupport.post("employee-create", "business_id", business, "first_name", "Cal", "last_name", "Clerk",
                "phone_number", "0722000000", "email", "clerk" + System.nanoTime() + "@shop.example",
                "employee_role", "inventory").getString("employee_id");
        TestSupport.post("item-stock-update", "item_id", rice, "business_id", business, "user_id", clerk,
                "quantity", "1", "type", "8");
        LocalDate today = LocalDate.now();
        // Built in the same unpadded-day form as the report's custom dates.
        String day = today.getYear() + "-" + String.format("%02d", today.getMonthValue()) + "-" + today.getDayOfMonth();

        RecyclerView byClerk = report("custom_date", day, "null", "null", clerk);
        assertEquals(1, byClerk.getAdapter().getItemCount());
        assertEquals("Rice (EXPIRY)", text(row(byClerk, 0), R.id.text_view_item_name));

        // Every movement happened today, so a last-week filter returns nothing, and the no-results
        // layout beside the list shows.
        RecyclerView lastWeek = report("last_week", "null", "null", "null", "null");
        assertEquals(0, lastWeek.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) lastWeek.getParent()).findViewById(R.id.linear_layout_no_results).getVisibility());
    }

    // ---- helpers ----

    private RecyclerView report(String date, String customDate, String start, String end, String user) throws Exception {
        // Opens the report screen straight from an intent. The string "null" is passed for each
        // filter left unset, and item_id is always unset here.
        Intent i = new Intent().putExtra("date", date).putExtra("custom_date", customDate)
                .putExtra("custom_start_date", start).putExtra("custom_end_date", end)
                .putExtra("item_id", "null").putExtra("user_id", user);
        InventoryReportActivity a = Robolectric.buildActivity(InventoryReportActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Returns once the adapter is set, so callers can count rows at once.
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Creates the category through the server, then looks it up by name and returns the id of the
     * first matching row. A duplicate name returns whichever match the list gives first.
     */
    private String createCategory(String name) throws Exception {
        TestSupport.post("category-create", "user_id", owner, "business_id", business, "name", name, "description", name + " shelf");
        for (int i = 0; i < categories().length(); i++) {
            if (categories().getJSONObject(i).getString("name").equals(name)) {
                return categories().getJSONObject(i).getString("id");
            }
        }
        // Reached only if no stored category carries the name.
        throw new AssertionError("category not stored");
    }

    /** A physical item (tracked "1" or not "0") made straight on the server; answers its id. */
    private String createItem(String name, String categoryId, String tracked, String quantity, String low, String serialized) throws Exception {
        // Every item gets purchase price 50 and selling price 70, no tax, barcode and SKU "null",
        // enabled "1" and user_id "all".
        TestSupport.post("item-create", "business_id", business, "item_type", "0", "enable_tax", "0", "name", name,
                "purchase_price", "50", "selling_price", "70", "track_inventory", tracked, "barcode", "null", "sku", "null",
                "quantity", quantity, "low_stock_count", low, "category_id", categoryId, "user_id", "all", "enabled", "1",
                "serialized_inventory", serialized);
        // The id comes from row 0 of the item list, so it names the new item only while that list
        // puts the latest item first or holds just this one.
        return items().getJSONObject(0).getString("id");
    }

    /**
     * Each call asks the server again, and nothing is cached between calls.
     */
    private JSONArray categories() throws Exception {
        return TestSupport.postArray("category-list", "business_id", business);
    }

    private JSONArray items() throws Exception {
        return TestSupport.postArray("item-list", "business_id", business);
    }

    private JSONArray history() throws Exception {
        return TestSupport.postArray("inventory-history", "business_id", business);
    }

    /**
     * Linear search by id through a freshly fetched item list; an unknown id fails the test.
     */
    private JSONObject item(String id) throws Exception {
        JSONArray all = items();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no item " + id);
    }

    /**
     * Builds the edit screen from an id alone and returns only once loading finishes, so callers
     * can read or change fields directly.
     */
    private ItemEditActivity openEdit(String id) throws Exception {
        ItemEditActivity edit = Robolectric.buildActivity(ItemEditActivity.class, new Intent().putExtra("id", id)).setup().get();
        EditText name = edit.findViewById(R.id.edit_text_name);
        Spinner user = edit.findViewById(R.id.spinner_user);
        // details arrive after both lists: categories, then employees, then the item
        TestSupport.waitUntil(() -> user.getAdapter() != null && name.getText().length() > 0);
        // The progress card hides when loading ends; waiting for it keeps a later click from
        // landing while a request is still running.
        TestSupport.waitUntil(() -> edit.findViewById(R.id.card_view_progress).getVisibility() == View.GONE);
        return edit;
    }

    /** Opens the item's edit screen and its Manage Stock button, which picks the plain or serial stock screen. */
    private <T extends Activity> T openStock(String id, Class<T> expected) throws Exception {
        // next() checks that Manage Stock started exactly the expected screen, so asking for the
        // wrong one fails here.
        ItemEditActivity edit = openEdit(id);
        edit.findViewById(R.id.button_manage_stock).performClick();
        return Robolectric.buildActivity(expected, next(edit, expected)).setup().get();
    }

    /**
     * Picks the movement type, submits to open the scanner, hands it a QR picture of the serial
     * and taps to have it read.
     */
    private void scanSerial(ItemStockSerialActivity screen, int typePosition, String serial) throws Exception {
        select(screen.findViewById(R.id.spinner_type), typePosition);
        screen.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(() -> screen.findViewById(R.id.linear_layout_scanner).getVisibility() == View.VISIBLE);
        camera(code(serial, BarcodeFormat.QR_CODE, 240, 240));
        screen.findViewById(R.id.scanner_view).performClick();
        // The scan counts as done when a toast naming the serial has shown. The stock request's
        // own result comes later, so callers wait for their own toast.
        TestSupport.waitUntil(() -> ShadowToast.showedToast(serial));
    }

    /** Taps the image row and answers the gallery pick with a small PNG file. */
    private void pickImage(Activity screen, int colour) throws Exception {
        screen.findViewById(R.id.linear_layout_add_image).performClick();
        // Runs the click's posted work, so the pick request has been started before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 16 by 16 bitmap of one colour keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = png("photo" + System.nanoTime() + ".png", bitmap);
        // Delivers the file's URI back as a successful pick result for the recorded request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen shows the preview as soon as the result is delivered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_view).getVisibility());
    }

    /**
     * Downloads the served image and reads its first two bytes; 0xFF followed by 0xD8 is the start
     * marker every JPEG file begins with. A reply shorter than two bytes counts as not JPEG.
     */
    private static boolean isJpeg(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = in.readNBytes(2);
            return head.length == 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
        }
    }

    /** A PNG picture of the code, as the camera would see it. */
    private static File code(String text, BarcodeFormat format, int width, int height) throws Exception {
        // Encodes the text in the chosen format into a bit matrix of the requested width and
        // height.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        // Each set module becomes a black pixel and each clear one a white pixel, giving a plain
        // two-tone picture.
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The nanoTime suffix keeps each picture's name unique within the cache directory.
        return png("code" + System.nanoTime() + ".png", bitmap);
    }

    private static File png(String name, Bitmap bitmap) throws Exception {
        // Files go into the app's cache directory. PNG is lossless, so the quality value of 100
        // has no effect.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void camera(File image) {
        // Stores the picture's absolute path in the system property that noCamera() clears after
        // each test.
        System.setProperty("codescanner.image", image.getAbsolutePath());
    }

    private static void pickDate(EditText field) {
        // Clicking the field opens the date picker, and its positive button accepts the preset
        // date.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses Confirm on the latest SweetAlert dialog. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** Picks a spinner row as a tap on it would; the listener runs on the next pass of the looper. */
    private static void select(Spinner spinner, int position) {
        // false sets the position without animation.
        spinner.setSelection(position, false);
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // A layout pass is forced first so a holder exists for the position; a position with no
        // bound holder would give null and fail here.
        TestSupport.layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View fragmentView(InventoryActivity screen) {
        // The tab screens place one fragment in content_frame. Null comes back until both the
        // fragment and its view exist, which the callers poll for.
        Fragment f = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f == null ? null : f.getView();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Takes the next started intent off the shadow's queue, so each call consumes one launch;
        // a launch of another class fails the assertion.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }
}
