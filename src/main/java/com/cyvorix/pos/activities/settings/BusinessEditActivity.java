/*
 * Loads the signed-in business's details from the server into an edit form, lets the user change
 * them and optionally pick a new logo, then sends the changes back. myCustomOnCreate wires the
 * views and listeners and calls getDetails last. getDetails fills the form and seeds the shared
 * fields tax_obligation and business_type, which the switch and spinner listeners then keep
 * current. A gallery pick goes through onActivityResult and convertImageToBitmap, which set
 * imageFile. The Submit button shows a confirmation, then editBusiness validates the form and
 * sends a multipart upload when imageFile is set or a plain form post when it is not. On success,
 * editBusiness caches the business fields in shared preferences.
 */
package com.cyvorix.pos.activities.settings;

import android.Manifest;
import android.app.Activity;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.auth.BusinessActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessEditActivity extends BaseActivity {

    EditText editTextName, editTextDescription, editTextAddress, editTextTaxPin;
    Switch switchTaxObligation;
    Spinner spinnerBusinessType;
    RelativeLayout relativeLayout;
    LinearLayout linearLayoutImage, linearLayoutAddImage, linearLayoutChangeBusiness;
    CardView cardViewProgress;
    ImageView imageViewItem;

    /**
     * A null value means no new logo was picked. In that case editBusiness sends a form post
     * without an image; otherwise it uploads this file as a multipart part.
     */
    File imageFile = null;
    /**
     * The request code for the gallery picker. onActivityResult acts only on results carrying this
     * code.
     */
    static final int REQUEST_GALLERY_IMAGE = 100;

    /**
     * Holds "1" when the business is tax-obliged and "0" otherwise. The switch listener and
     * getDetails both write it, and it is sent to the server unchanged.
     */
    String tax_obligation = "0";
    /**
     * The literal string "null" means no business type has been chosen yet, and editBusiness
     * refuses to submit while it holds that value. Valid values are "0" to "3".
     */
    String business_type = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_business_edit);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Every request shows this card when it starts, and both its success and error callbacks
        // hide it again.
        cardViewProgress.setVisibility(View.GONE);

        editTextName = findViewById(R.id.edit_text_name);
        editTextDescription = findViewById(R.id.edit_text_description);
        editTextAddress = findViewById(R.id.edit_text_address);
        editTextTaxPin = findViewById(R.id.edit_text_tax_pin);
        // The PIN field starts hidden and appears only while the tax switch is on.
        editTextTaxPin.setVisibility(View.GONE);

        spinnerBusinessType = findViewById(R.id.spinner_business_type);

        switchTaxObligation = findViewById(R.id.switch_tax_obligation);
        // This listener also fires when getDetails calls setChecked(true). A loaded tax-obliged
        // business therefore shows its PIN field and sets tax_obligation to "1" without any user
        // action.
        switchTaxObligation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    tax_obligation = "1";
                    editTextTaxPin.setVisibility(View.VISIBLE);
                } else {
                    tax_obligation = "0";
                    editTextTaxPin.setVisibility(View.GONE);
                }
            }
        });

        //BUSINESS TYPE
        List<String> names = new ArrayList<String>();
        // Index 0 is a prompt rather than a type. Positions 1 to 4 map to type codes "0" to "3",
        // so this order must match both the selection listener and the reverse mapping in
        // getDetails.
        names.add("What do you sell?");
        names.add("Physical Products");
        names.add("Services");
        names.add("Both Products & Services");
        names.add("Production");

        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_item_black, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBusinessType.setAdapter(dataAdapter);

        spinnerBusinessType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code is the position minus one; for example, "Services" at position 2 gives
                // "1". Choosing the prompt at position 0 leaves business_type as it was, so an
                // earlier choice stays in effect.
                if (position == 0) {

                } else if (position == 1) {
                    business_type = "0";
                } else if (position == 2) {
                    business_type = "1";
                } else if (position == 3) {
                    business_type = "2";
                } else if (position == 4) {
                    business_type = "3";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imageViewItem = findViewById(R.id.image_view);
        imageViewItem.setVisibility(View.GONE);

        linearLayoutImage = findViewById(R.id.linear_layout_image);

        linearLayoutAddImage = findViewById(R.id.linear_layout_add_image);
        linearLayoutAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for external storage write permission and opens the gallery picker only
                // when that permission is granted.
                Dexter.withActivity(BusinessEditActivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(galleryIntent, REQUEST_GALLERY_IMAGE);
                                }

                                // Once a permission is permanently denied, the system will not
                                // prompt again, so the user is sent toward the app's settings
                                // screen instead.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues straight to the system prompt without showing an
                                // explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        linearLayoutChangeBusiness = findViewById(R.id.linear_layout_change_business);
        linearLayoutChangeBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens BusinessActivity on top of this screen, which stays in the back stack.
                Intent intent = new Intent(BusinessEditActivity.this, BusinessActivity.class);
                startActivity(intent);
            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Confirm button goes on to editBusiness; Exit just closes the dialog and
                // leaves the form as it is.
                new SweetAlertDialog(BusinessEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are update business details")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                editBusiness();
                            }
                        })
                        .setCancelButton("Exit", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                            }
                        })
                        .show();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing "is_employee" key counts as false. For employees, the Submit button is hidden,
        // so the form can still be edited but never sent.
        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        boolean is_employee = prefs.getBoolean("is_employee", false);

        if (is_employee) {
            buttonSubmit.setVisibility(View.GONE);
        }

        // The fetch starts only after all listeners are attached, so the setChecked and
        // setSelection calls in getDetails pass through them.
        getDetails();
    }

    /**
     * Checks name, description, address, business type and, when required, the tax PIN, in that
     * order. It stops at the first failure, marking the offending field or showing a toast. It
     * then picks the request type based on imageFile.
     */
    private void editBusiness() {

        String input_name = editTextName.getText().toString();
        if (TextUtils.isEmpty(input_name)) {
            editTextName.setError("Enter name");
            return;
        }

        String description = editTextDescription.getText().toString();
        if (TextUtils.isEmpty(description)) {
            editTextDescription.setError("Enter description");
            return;
        }

        String address = editTextAddress.getText().toString();
        if (TextUtils.isEmpty(address)) {
            editTextAddress.setError("Enter address");
            return;
        }

        if (business_type.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Business Type", Toast.LENGTH_SHORT).show();
            return;
        }

        // When the business is not tax-obliged, the literal "null" is sent as the PIN, and any
        // text left in the hidden PIN field is ignored.
        String tax_pin = "null";
        String tax_pin_ = editTextTaxPin.getText().toString();
        if (tax_obligation.equalsIgnoreCase("1")) {
            if (TextUtils.isEmpty(tax_pin_)) {
                editTextTaxPin.setError("Enter tax pin");
                return;
            }
            tax_pin = tax_pin_;
        }

        // If either key is missing, the fallback is the key's own name, and that string is what
        // gets sent as the id.
        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        String user_id = prefs.getString("user_id", "user_id");
        String business_id = prefs.getString("business_id", "business_id");

        if (imageFile != null) {

            Log.d("business_id", business_id);
            Log.d("user_id", user_id);
            Log.d("name", input_name);
            Log.d("description", description);
            Log.d("address", address);
            Log.d("tax_obligation", tax_obligation);
            Log.d("tax_pin", tax_pin);
            Log.d("business_type", business_type);

            cardViewProgress.setVisibility(View.VISIBLE);
            // Sends the same fields as the form-post branch, plus the compressed logo under the
            // part name "image".
            AndroidNetworking.upload("https://pos-api.example/api/v1/business-edit")
                    .addMultipartFile("image", imageFile)
                    .addMultipartParameter("id", business_id)
                    .addMultipartParameter("user_id", user_id)
                    .addMultipartParameter("name", input_name)
                    .addMultipartParameter("description", description)
                    .addMultipartParameter("address", address)
                    .addMultipartParameter("tax_obligation", tax_obligation)
                    .addMultipartParameter("tax_pin", tax_pin)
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
                        public void onResponse(JSONObject result) {
                            cardViewProgress.setVisibility(View.GONE);

                            try {
                                int success = result.getInt("success");
                                if (success == 1) {

                                    // In this branch, the business id returned by the server
                                    // replaces the stored one. The form-post branch re-saves the
                                    // id it already had.
                                    String business_id = result.getString("business_id");
                                    String business_logo = result.getString("business_logo");

                                    // Caches the submitted name and type and the server's logo
                                    // value in preferences. apply() writes them in the background.
                                    SharedPreferences.Editor editor = getSharedPreferences("telepos", MODE_PRIVATE).edit();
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

                                    Toast.makeText(BusinessEditActivity.this, "Business details have been updated", Toast.LENGTH_LONG).show();

                                } else {
                                    // Any success code other than 1 ends here, and the preferences
                                    // stay untouched.
                                    Toast.makeText(BusinessEditActivity.this, "Failed to update business", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Reached when "success" is missing or not an int, or when a
                                // success reply lacks "business_id" or "business_logo". The
                                // progress card is already hidden by this point.
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        })
                                        .show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A network or HTTP failure hides the progress card and shows a bar
                            // that stays until its action is tapped.
                            cardViewProgress.setVisibility(View.GONE);
                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Dismiss", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .show();
                        }
                    });
        } else {

            Log.d("business_id", business_id);
            Log.d("user_id", user_id);
            Log.d("name", input_name);
            Log.d("description", description);
            Log.d("address", address);
            Log.d("tax_obligation", tax_obligation);
            Log.d("tax_pin", tax_pin);
            Log.d("business_type", business_type);

            cardViewProgress.setVisibility(View.VISIBLE);
            // Used when no new logo has been picked, so the server receives only the text fields.
            AndroidNetworking.post("https://pos-api.example/api/v1/business-edit")
                    .addBodyParameter("id", business_id)
                    .addBodyParameter("user_id", user_id)
                    .addBodyParameter("name", input_name)
                    .addBodyParameter("description", description)
                    .addBodyParameter("address", address)
                    .addBodyParameter("tax_obligation", tax_obligation)
                    .addBodyParameter("tax_pin", tax_pin)
                    .addBodyParameter("business_type", business_type)
                    .setTag("forgot-password")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject result) {
                            cardViewProgress.setVisibility(View.GONE);

                            Log.d("Business Create", "Result " + result.toString());

                            try {
                                int success = result.getInt("success");
                                if (success == 1) {

                                    // This reply is only read for the logo value; the id saved
                                    // below is the one taken from preferences before the request.
                                    String business_logo = result.getString("business_logo");

                                    SharedPreferences.Editor editor = getSharedPreferences("telepos", MODE_PRIVATE).edit();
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

                                    Toast.makeText(BusinessEditActivity.this, "Business details have been edited", Toast.LENGTH_LONG).show();

                                } else {
                                    // The fallback message for any success code other than 1.
                                    Toast.makeText(BusinessEditActivity.this, "Failed to created business", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A missing or non-integer "success" key, or a missing
                                // "business_logo" on success, leads here.
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        })
                                        .show();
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
                                    })
                                    .show();
                        }
                    });
        }
    }

    /**
     * Posts the stored business id and copies the reply into the form. All keys are read before
     * any view is touched, so a missing key throws first and leaves the form blank, with the error
     * only logged.
     */
    private void getDetails() {

        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = prefs.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/business-details")
                .addBodyParameter("id", business_id)
                .setTag("category-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", result.toString());
                        try {
                            String name = result.getString("name");
                            String address = result.getString("address");
                            String description = result.getString("description");
                            String tax_pin = result.getString("tax_pin");
                            String logo = result.getString("logo");
                            // Overwrites the shared fields, so a user who submits without touching
                            // the switch or spinner resends the server's own values.
                            tax_obligation = result.getString("tax_obligation");
                            business_type = result.getString("business_type");

                            // The logo replaces the placeholder layout only when the value is
                            // neither empty nor the string "null".
                            if (!logo.equalsIgnoreCase("") && !logo.equalsIgnoreCase("null")) {
                                linearLayoutImage.setVisibility(View.GONE);
                                imageViewItem.setVisibility(View.VISIBLE);
                                Glide.with(BusinessEditActivity.this).load(logo).into(imageViewItem);
                            }

                            editTextName.setText(name);
                            editTextAddress.setText(address);
                            editTextDescription.setText(description);

                            // Only "1" turns the switch on. The switch starts off, so any other
                            // value leaves it off and the PIN hidden.
                            if (tax_obligation.equalsIgnoreCase("1")) {
                                tax_obligation = "1";
                                switchTaxObligation.setChecked(true);
                                editTextTaxPin.setText(tax_pin);
                            }

                            // Reverses the spinner mapping; for example, code "2" selects position
                            // 3. Any other value leaves the spinner on its prompt, while
                            // business_type keeps the server's string.
                            if (business_type.equalsIgnoreCase("0")) {
                                spinnerBusinessType.setSelection(1);
                            } else if (business_type.equalsIgnoreCase("1")) {
                                spinnerBusinessType.setSelection(2);
                            } else if (business_type.equalsIgnoreCase("2")) {
                                spinnerBusinessType.setSelection(3);
                            } else if (business_type.equalsIgnoreCase("3")) {
                                spinnerBusinessType.setSelection(4);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed fetch is only logged, and the form stays empty.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("BUSINESS ERROR", anError.toString());
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code leaves imageFile unchanged.
        if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == Activity.RESULT_OK) {

            try {
                // A missing intent or URI, an unreadable stream, or a compression failure is
                // caught below and only logged.
                final Uri imageUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);

                // The full-size decoded bitmap is previewed right away, before any file is
                // written.
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageViewItem.setImageBitmap(selectedImage);

                linearLayoutImage.setVisibility(View.GONE);
                imageViewItem.setVisibility(View.VISIBLE);

                // Re-encodes the bitmap as a JPEG in internal storage, then replaces imageFile
                // with a smaller copy made by Compressor. If compression throws, imageFile keeps
                // the uncompressed JPEG that convertImageToBitmap already assigned.
                File file = convertImageToBitmap(selectedImage);

                imageFile = new Compressor(this).compressToFile(file);

            } catch (Exception e) {
                Log.d("Image upload", e.toString());
            }
        }
    }

    // navigating user to app settings
    private void showSettingsDialog() {
        // Explains why the permission is needed and offers to open this app's system details page,
        // where permissions can be re-enabled.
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
                // onActivityResult acts only on REQUEST_GALLERY_IMAGE, so returning from settings
                // changes nothing here. The user has to tap the image area again.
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

    //CONVERT COMPRESSED FORMAT BITMAP TO FILE
    private File convertImageToBitmap(Bitmap bitmap) {
        // The millisecond clock value gives each pick its own file name in the app's private files
        // directory.
        long timeStamp = System.currentTimeMillis();
        OutputStream fOut = null;

        File path = getFilesDir();

        // Sets the field directly as well as returning it, so imageFile already points at this
        // file before compression runs.
        imageFile = new File(path, String.valueOf(timeStamp) + ".jpg");
        try {
            fOut = new FileOutputStream(imageFile);
            // Maximum JPEG quality is used here, and all size reduction is left to Compressor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            // A write failure is only logged, and the file is still returned, possibly empty or
            // incomplete.
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return imageFile;
    }

}
