/*
 * Collects a new business's name, description, address, optional tax pin, what it sells and an
 * optional logo, then posts them to the backend and, on success, stores the returned business id
 * and details in the "telepos" preferences before moving on. Form state lives in fields. The
 * switch and spinner listeners write tax_obligation and business_type as code strings, and the
 * gallery flow sets imageFile. At submit, imageFile decides whether createBusiness sends a
 * multipart upload or a plain form post. Whenever the screen resumes, onResume reads the same
 * preferences and leaves the form when the user is an employee or a business is already marked as
 * created.
 */
package com.cyvorix.pos.activities.settings;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.auth.BusinessActivity;
import com.cyvorix.pos.activities.auth.LicenseCodeActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBusinessActivity extends BaseActivity {

    /**
     * Root view that every Snackbar in this screen is anchored to.
     */
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    EditText editTextName,editTextDescription,editTextAddress,editTextTaxPin;
    Switch switchTaxObligation;
    Spinner spinnerBusinessType;

    //attach image
    ImageView imageViewItem;
    LinearLayout linearLayoutImage;
    LinearLayout linearLayoutAddImage;

    /**
     * "1" while the tax switch is on and "0" otherwise; it is sent to the backend as is and also
     * decides whether the tax pin is required.
     */
    String tax_obligation = "0";
    /**
     * Holds the literal "null" until a real category is picked; createBusiness refuses to submit
     * while it still equals "null".
     */
    String business_type = "null";

    /**
     * Matched in onActivityResult to recognise the gallery picker's result.
     */
    static final int REQUEST_GALLERY_IMAGE = 100;
    /**
     * Stays null when no logo was picked; otherwise onActivityResult sets it to the compressed
     * image, which switches createBusiness to the multipart upload.
     */
    File imageFile = null;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // Inflates the form, hides the progress card and the tax pin field until they are needed,
        // and wires the switch, spinner, image picker and submit button to the fields and methods
        // below.
        setContentView(R.layout.activity_create_business);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextName = findViewById(R.id.edit_text_name);
        editTextDescription = findViewById(R.id.edit_text_description);
        editTextAddress = findViewById(R.id.edit_text_address);
        editTextTaxPin = findViewById(R.id.edit_text_tax_pin);
        // Hidden to match the default tax_obligation of "0"; the switch listener shows it again.
        editTextTaxPin.setVisibility(View.GONE);

        spinnerBusinessType = findViewById(R.id.spinner_business_type);

        switchTaxObligation = findViewById(R.id.switch_tax_obligation);
        switchTaxObligation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the flag and the pin field's visibility in step; switching off does not
                // clear any typed pin, but createBusiness ignores it while the flag is "0".
                if (b){
                    tax_obligation = "1";

                    editTextTaxPin.setVisibility(View.VISIBLE);
                }
                else{
                    tax_obligation = "0";

                    editTextTaxPin.setVisibility(View.GONE);
                }
            }
        });

        // Entry 0 is a prompt, not a category, so the selection listener maps only positions 1 to
        // 4.
        List<String> list6 = new ArrayList<>();
        list6.add("What do you sell?");
        list6.add("Physical Products");
        list6.add("Services");
        list6.add("Both Products & Services");
        list6.add("Production");

        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<>(this, R.layout.spinner_item_black, list6);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBusinessType.setAdapter(dataAdapter6);
        spinnerBusinessType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 leaves business_type unchanged, so picking "Services" (position 2,
                // code "1") and then the prompt again still submits "1". Positions 1, 2, 3 and 4
                // map to codes "0", "1", "2" and "3".
                if (position == 0){
                }
                else if (position == 1){
                    business_type = "0";

                }
                else if (position == 2){
                    business_type = "1";

                }
                else if (position == 3){
                    business_type = "2";

                }
                else if (position == 4){
                    business_type = "3";

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //attach image
        imageViewItem = findViewById(R.id.image_view);
        imageViewItem.setVisibility(View.GONE);

        linearLayoutImage = findViewById(R.id.linear_layout_image);

        linearLayoutAddImage = findViewById(R.id.linear_layout_add_image);
        linearLayoutAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The gallery is opened only after Dexter reports the storage-write permission as
                // granted; the picked image comes back through onActivityResult with
                // REQUEST_GALLERY_IMAGE.
                Dexter.withActivity(CreateBusinessActivity.this)
                        .withPermissions(WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()){
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
                                }

                                // Once a permission is permanently denied the system no longer
                                // shows its prompt, so the user is sent toward the app's settings
                                // page instead.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showSettingsDialog();
                                }
                            }
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Skips any rationale UI and lets the permission request go ahead.
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createBusiness();
            }
        });
    }

    /**
     * Validates in a fixed order (name, description, address, business type, then the tax pin only
     * when tax_obligation is "1") and stops at the first failure, marking that field or showing a
     * toast for the spinner. It then sends the same fields by one of two request styles depending
     * on imageFile.
     */
    private void createBusiness(){
        String input_name = editTextName.getText().toString();
        if (TextUtils.isEmpty(input_name)){
            editTextName.setError("Enter name");
            return;
        }

        String desc = editTextDescription.getText().toString();
        if (TextUtils.isEmpty(desc)){
            editTextDescription.setError("Enter description");
            return;
        }

        String address = editTextAddress.getText().toString();
        if (TextUtils.isEmpty(address)){
            editTextAddress.setError("Enter address");
            return;
        }

        if (business_type.equalsIgnoreCase("null")){
            Toast.makeText(CreateBusinessActivity.this,"Select Business Type",Toast.LENGTH_SHORT).show();
            return;
        }

        // When there is no tax obligation, the literal "null" is sent as tax_pin.
        String tax = "null";

        String input_tax = editTextTaxPin.getText().toString();
        if (tax_obligation.equalsIgnoreCase("1")){
            if (TextUtils.isEmpty(input_tax)){
                editTextTaxPin.setError("Enter tax pin");
                return;
            }
            else{
                tax = input_tax;
            }
        }

        SharedPreferences sharedPreferences = (SharedPreferences)
                getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Falls back to the string "user_id" when no user id is stored, and that value is sent as
        // is.
        String user_id = sharedPreferences.getString("user_id","user_id");

        // With a logo the fields travel as multipart parts next to the image file; without one
        // they go as ordinary form body parameters.
        if (imageFile != null) {
            cardViewProgress.setVisibility(View.VISIBLE);

            // The progress card stays visible until onResponse or onError hides it.
            AndroidNetworking.upload("https://pos-backend.example/api/v1/business-create")
                    .addMultipartFile("image", imageFile)
                    .addMultipartParameter("user_id", user_id)
                    .addMultipartParameter("name", input_name)
                    .addMultipartParameter("description", desc)
                    .addMultipartParameter("address", address)
                    .addMultipartParameter("tax_obligation", tax_obligation)
                    .addMultipartParameter("tax_pin", tax)
                    .addMultipartParameter("business_type", business_type)
                    .setTag("create-item")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);

                            try {
                                // Only a success value of 1 counts as created. Any other value
                                // shows a failure toast, and a missing or non-numeric key throws
                                // JSONException, which leads to the Snackbar below.
                                int success = response.getInt("success");
                                if (success == 1) {
                                    String business_id = response.getString("business_id");
                                    String business_logo = response.getString("business_logo");

                                    // Stores the business in the shared preferences; onResume and
                                    // CreditManagementActivity read business_created and
                                    // business_id from there.
                                    SharedPreferences shared_pref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = shared_pref.edit();
                                    editor.putBoolean("business_created", true);
                                    editor.putString("business_id", business_id);
                                    editor.putString("business_name", input_name);
                                    editor.putString("business_type", business_type);
                                    editor.putString("business_logo", business_logo);
                                    if (tax_obligation.equalsIgnoreCase("1")) {
                                        editor.putBoolean("business_logo", true);
                                    } else {
                                        editor.putBoolean("business_logo", false);
                                    }
                                    editor.apply();

                                    Toast.makeText(CreateBusinessActivity.this, "Business details have been created", Toast.LENGTH_LONG).show();

                                    // After this image upload succeeds the flow continues to
                                    // BusinessActivity, and finish() takes the form off the back
                                    // stack.
                                    Intent i = new Intent(CreateBusinessActivity.this, BusinessActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Toast.makeText(CreateBusinessActivity.this, "Failed to created business", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            cardViewProgress.setVisibility(View.GONE);
                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                        }
                });
        }
        else{
            cardViewProgress.setVisibility(View.VISIBLE);

            // Form post without an image, carrying the same fields as the multipart branch.
            AndroidNetworking.post("https://pos-backend.example/api/v1/business-create")
                    .addBodyParameter("user_id", user_id)
                    .addBodyParameter("name", input_name)
                    .addBodyParameter("description", desc)
                    .addBodyParameter("address", address)
                    .addBodyParameter("tax_obligation", tax_obligation)
                    .addBodyParameter("tax_pin", tax)
                    .addBodyParameter("business_type", business_type)
                    .setTag("forgot-password")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("Business Create", "Result " + response.toString());

                            try {
                                int success = response.getInt("success");
                                if (success == 1) {
                                    String business_id = response.getString("business_id");
                                    String business_logo = response.getString("business_logo");

                                    SharedPreferences shared_pref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = shared_pref.edit();
                                    editor.putBoolean("business_created", true);
                                    editor.putString("business_id", business_id);
                                    editor.putString("business_name", input_name);
                                    editor.putString("business_type", business_type);
                                    editor.putString("business_logo", business_logo);
                                    if (tax_obligation.equalsIgnoreCase("1")) {
                                        editor.putBoolean("business_logo", true);
                                    } else {
                                        editor.putBoolean("business_logo", false);
                                    }
                                    editor.apply();

                                    Toast.makeText(CreateBusinessActivity.this, "Business details have been created", Toast.LENGTH_LONG).show();

                                    // After this post succeeds the flow continues to
                                    // LicenseCodeActivity rather than BusinessActivity.
                                    Intent i = new Intent(CreateBusinessActivity.this, LicenseCodeActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Toast.makeText(CreateBusinessActivity.this, "Failed to created business", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("BUSINESS ERROR", anError.toString());
                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                        }
                    });
        }

    }

    /**
     * Decodes the picked image and shows it as a preview in place of the add-image prompt. It then
     * writes the image to a JPEG file and compresses that file into imageFile. Any exception along
     * the way is only logged and leaves the form open. Because convertImageToBitmap assigns
     * imageFile itself, a failure inside Compressor leaves imageFile pointing at the uncompressed
     * JPEG.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Results for request code 101 from the settings dialog are not handled here.
        if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK) {
            try{
                final Uri imageUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                imageViewItem.setImageBitmap(selectedImage);
                linearLayoutImage.setVisibility(View.GONE);
                imageViewItem.setVisibility(View.VISIBLE);

                File bitmap = convertImageToBitmap(selectedImage);

                imageFile = new Compressor(CreateBusinessActivity.this).compressToFile(bitmap);
            }
            catch (Exception e){
                Log.d("Image upload",e.toString());
            }
        }

    }

    /**
     * Offers a shortcut to this app's system details page, where the permanently denied permission
     * can be granted by hand. Cancel simply closes the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Request code 101 has no matching branch in onActivityResult, so the return from
                // the settings screen is ignored.
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into app-private internal storage, naming the file
     * after the current time in milliseconds, for example "1700000000000.jpg". As a side effect it
     * also assigns imageFile. A write error is only logged, and the file is returned anyway.
     */
    private File convertImageToBitmap(Bitmap bitmap){
        long timeStamp = System.currentTimeMillis();

        File container = getFilesDir();

        imageFile = new File(container, String.valueOf(timeStamp)+".jpg");

        try {
            OutputStream outputStream = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();

            outputStream.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return imageFile;
    }

    /**
     * Runs on every resume, including right after creation. Employees always go to
     * LicenseCodeActivity. For anyone else, nothing happens unless business_created is true; then
     * a usable business_id (not "null", not the missing-key default "business_id", and not empty)
     * leads to LicenseCodeActivity, and any other id leads to BusinessActivity. For example,
     * business_created true with id "null" opens BusinessActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = (SharedPreferences)
                getSharedPreferences("telepos", Context.MODE_PRIVATE);
        boolean is_employee = sharedPreferences.getBoolean("is_employee",false);
        boolean business_created = sharedPreferences.getBoolean("business_created",false);
        // The default "business_id" marks a missing key; the checks below treat it like "null" or
        // an empty id.
        String business_id = sharedPreferences.getString("business_id","business_id");

        if (is_employee){
            Intent i = new Intent(CreateBusinessActivity.this, LicenseCodeActivity.class);
            startActivity(i);
            finish();
        }
        else{
            if (business_created){
                if (!business_id.equalsIgnoreCase("null")){
                    if (!business_id.equalsIgnoreCase("business_id")){
                        if(!business_id.isEmpty()){
                            Intent i = new Intent(CreateBusinessActivity.this, LicenseCodeActivity.class);
                            startActivity(i);
                            finish();
                        }
                        else{
                            Intent i = new Intent(CreateBusinessActivity.this, BusinessActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                    else{
                        Intent i = new Intent(CreateBusinessActivity.this, BusinessActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
                else{
                    Intent i = new Intent(CreateBusinessActivity.this, BusinessActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }

    }
}
