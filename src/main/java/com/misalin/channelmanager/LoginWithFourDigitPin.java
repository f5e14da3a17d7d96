/*
 * Unlocks the app with a four-digit PIN kept in preferences, then logs in to the server with the
 * saved credentials and opens the dashboard. onCreate wires four digit boxes so that each filled
 * box moves focus to the next one, and the login button calls validateDetails. That method checks
 * connectivity and the digits, compares them with the saved PIN and runs HotelMappingRequest. For
 * a group account, whose groupHotel preference is Y, a second request, GetListOfProperties,
 * refreshes the local property table and then either opens the dashboard or first asks the user to
 * pick a property. The forgot-PIN button empties the saved PIN and opens the full login screen.
 */
package com.misalin.channelmanager;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.http.GetListOfProperties;
import com.misalin.channelmanager.http.HotelMappingRequest;
import com.misalin.channelmanager.models.Properties;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.misalin.channelmanager.utilities.common.*;

/**This activity is used to get users details*
 * and display screen with four digit
 * pin login screen.
 * **/
public class LoginWithFourDigitPin extends Activity {

    Button btnLoginWithPin, btnForgotPin;
    EditText edtPin1, edtPin2, edtPin3, edtPin4;
    /**
     * Server credentials and the saved PIN, read from preferences once in onCreate;
     * validateDetails compares the typed digits with fourdigitpin and sends ID_Context and
     * MessagePassword with the login request.
     */
    String ID_Context, MessagePassword, fourdigitpin;
    TextView lblVersion;
    private DatabaseHandler db;
    /**
     * Read by onPause to decide whether to finish this screen; validateDetails sets it to true
     * before each attempt.
     */
    Boolean isNotPermission = true;
    RelativeLayout mainLayout;
    /**
     * fromIntentService is non-null only when the launching intent carried that extra.
     * possibleEmail starts empty, so an empty string is stored when no account name matches.
     */
    String fromIntentService, possibleEmail = "";

    /**
     * Request code that onRequestPermissionsResult matches before it reads the account e-mail and
     * retries the login.
     */
    private static final int REQUEST_PERMISSION_PHONE_STATE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_with_four_digit_pin);
        // When opened with the fromIntentService extra, the stored Notification and numMessages
        // values are reset to empty strings, and the extra is kept so that showDashBoard can mark
        // the dashboard launch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromIntentService = bundle.getString("fromIntentService");
            if (fromIntentService != null) {
                setPreferenceString(LoginWithFourDigitPin.this, "Notification", "");
                setPreferenceString(LoginWithFourDigitPin.this, "numMessages", "");
            }
        }
        edtPin1 = (EditText) findViewById(R.id.txtFourDigitPin);
        edtPin2 = (EditText) findViewById(R.id.txtFourDigitPin2);
        edtPin3 = (EditText) findViewById(R.id.txtFourDigitPin3);
        edtPin4 = (EditText) findViewById(R.id.txtFourDigitPin4);

        btnForgotPin = (Button) findViewById(R.id.btnForgotPin);
        lblVersion = (TextView) findViewById(R.id.version);
        btnLoginWithPin = (Button) findViewById(R.id.btnLoginWithPin);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        lblVersion.setText(displayVersionName(getApplicationContext()));
        db = new DatabaseHandler(getApplicationContext());

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LoginWithFourDigitPin.this);
            }
        });

        // Read only at creation, so a PIN or credentials stored elsewhere while this screen is
        // alive are not picked up until it is created again.
        ID_Context = getPreferenceString(LoginWithFourDigitPin.this, "ID_Context", "");
        MessagePassword = getPreferenceString(LoginWithFourDigitPin.this, "MessagePassword", "");
        fourdigitpin = getPreferenceString(getApplicationContext(), "FourDigitPin", "");

        // The extra layout is shown only under this exact application package, and tapping it
        // opens the web page in a browser; failing to start the activity, for example when no app
        // handles ACTION_VIEW, is caught and printed.
        if (getPackageName().equals("com.channelmanager.trafeka")) {
            LinearLayout layoutAffSup = (LinearLayout) findViewById(R.id.layoutAffSup);
            layoutAffSup.setVisibility(View.VISIBLE);
            layoutAffSup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse("https://www.affiliate-support.example"));
                        startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Each digit box moves focus forward once it holds text, so typing four digits fills the
        // boxes in order; only afterTextChanged acts, and clearing a box leaves its length at 0,
        // so focus does not move back.
        edtPin1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPin1.length() != 0) {
                    edtPin2.requestFocus();
                }
            }
        });

        edtPin2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPin2.length() != 0) {
                    edtPin3.requestFocus();
                }
            }
        });

        edtPin3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPin3.length() != 0) {
                    edtPin4.requestFocus();
                }
            }
        });

        edtPin4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last box has no next box, so it keeps focus and closes the keyboard once a
                // digit is in.
                if (edtPin4.length() != 0) {
                    edtPin4.requestFocus();
                    hideKeyboard(LoginWithFourDigitPin.this);
                }
            }
        });
        // clears the stored pin and returns to the login screen
        btnForgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Yes button acts; No closes the dialog through its null listener and
                // keeps the saved PIN.
                new AlertDialog.Builder(LoginWithFourDigitPin.this)
                        .setTitle(getResources().getString(R.string.forgotPinTitle))
                        .setMessage("This will clear pin, You will have to login again. Do you want to continue?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The stored PIN is emptied before LoginActivity starts, so a
                                // later instance of this screen reads an empty FourDigitPin.
                                setPreferenceString(getApplicationContext(), "FourDigitPin", "");
                                Intent in = new Intent(LoginWithFourDigitPin.this, LoginActivity.class);
                                startActivity(in);

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });

        btnLoginWithPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateDetails();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the phone-state request code is handled. A granted result (0 is
        // PackageManager.PERMISSION_GRANTED) reads the account e-mail and then retries the login,
        // while an empty or denied result shows a toast only.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    deviceIDandEmail();
                    validateDetails();
                } else {
                    Toast.makeText(getApplicationContext(), "Allow this application to read device information.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Close this screen when it goes to the background.
        if (isNotPermission) {
            // With isNotPermission true, starting the dashboard or LoginActivity pauses and
            // finishes this activity, so Back from there does not return to the PIN prompt.
            finish();
        }
    }

    private void showDashBoard() {
        // Adds FromBooking=Yes only when this screen was launched with the fromIntentService
        // extra.
        Intent intent = new Intent(LoginWithFourDigitPin.this, DashboardActivity.class);
        if (fromIntentService != null) {
            intent.putExtra("FromBooking", "Yes");
        }
        startActivity(intent);
    }

    /**
     * Stores the e-mail address of the device's Google account in preferences.
     **/
    public void deviceIDandEmail() {
        // Scans the com.google accounts and keeps the last name that matches the e-mail pattern,
        // so with several matches the later one in the array wins. With no match, possibleEmail
        // keeps its earlier value, empty at first, and that value is stored. An exception anywhere
        // in the lookup is printed and skips storing.
        try {

            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(LoginWithFourDigitPin.this).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                }
            }
            setPreferenceString(LoginWithFourDigitPin.this, "email", possibleEmail);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateDetails() {
        // Checks run in order and stop at the first failure: with no internet only a dialog shows,
        // and otherwise the first empty box gets an error mark. For example, with boxes 1 and 2
        // filled and 3 empty, only box 3 is marked, even when box 4 is also empty.
        hideKeyboard(LoginWithFourDigitPin.this);
        isNotPermission = true;
        if (!isInternetAvailable(LoginWithFourDigitPin.this)) {
            ShowDialog(LoginWithFourDigitPin.this, getResources().getString(R.string.nointernet));
        } else if (edtPin1.getText().toString().equals("")) {
            edtPin1.setError("Enter pin");
        } else if (edtPin2.getText().toString().equals("")) {
            edtPin2.setError("Enter pin");
        } else if (edtPin3.getText().toString().equals("")) {
            edtPin3.setError("Enter pin");
        } else if (edtPin4.getText().toString().equals("")) {
            edtPin4.setError("Enter pin");
        } else {

            // The box texts are joined in order, so 1, 2, 3 and 4 give 1234, which must equal the
            // saved PIN exactly; an empty saved PIN never matches, because every box is non-empty
            // at this point.
            String tempPin = edtPin1.getText().toString() + edtPin2.getText().toString() + edtPin3.getText().toString()
                    + edtPin4.getText().toString();
            if (!fourdigitpin.equals(tempPin)) {
                ShowDialog(LoginWithFourDigitPin.this, "Invalid PIN");
            } else {

                // log in request
                HotelMappingRequest hotelMappingRequest = new HotelMappingRequest(LoginWithFourDigitPin.this);
                // Sends the credentials that onCreate loaded; the listener below receives the raw
                // result string.
                hotelMappingRequest.execute(ID_Context, MessagePassword);
                hotelMappingRequest
                        .setMyTaskCompleteListener(new HotelMappingRequest.OnTaskComplete() {
                            @Override
                            public void setMyTaskComplete(String result) {
                                // check JSONObject
                                try {
                                    // A JSON reply with OTA_ErrorRS shows its ErrorMessage and
                                    // stops here. A result that is not JSON, such as the plain
                                    // strings wrong or error, makes the JSONObject constructor
                                    // throw; that is printed and control falls through to the
                                    // string checks below.
                                    JSONObject jsonObjectValidate = new JSONObject(
                                            result);

                                    if (jsonObjectValidate.has("OTA_ErrorRS")) {
                                        ShowDialog(LoginWithFourDigitPin.this,
                                                jsonObjectValidate.getJSONObject(
                                                        "OTA_ErrorRS").getString(
                                                        "ErrorMessage"));

                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // wrong only shows the invalid-details dialog. error shows the
                                // support message and also resets ID_Context, MessagePassword and
                                // hotelcode to empty and groupHotel to N. Any other result,
                                // including null, goes to the success branch.
                                if (null != result && result.equals("wrong")) {
                                    ShowDialog(
                                            LoginWithFourDigitPin.this,
                                            "Invalid Details. Please try again with correct details.");
                                } else if (null != result
                                        && result.equals("error")) {
                                    ShowDialog(
                                            LoginWithFourDigitPin.this,
                                            getString(R.string.appSupport));

                                    // erase existing credentials
                                    setPreferenceString(getApplicationContext(), "ID_Context", "");
                                    setPreferenceString(getApplicationContext(), "MessagePassword", "");
                                    setPreferenceString(getApplicationContext(), "hotelcode", "");
                                    setPreferenceString(getApplicationContext(), "groupHotel", "N");
                                } else {
                                    // Validate the user and get hotel names
                                    String group = getPreferenceString(getApplicationContext(), "groupHotel", "N");
                                    final String ID_Context = getPreferenceString(getApplicationContext(), "ID_Context", "");
                                    final String MessagePassword = getPreferenceString(getApplicationContext(), "MessagePassword", "");
                                    final String DefaultProperty = getPreferenceString(getApplicationContext(), "hotelcode", "");
                                    if (group != null && group.equalsIgnoreCase("Y")) {
                                        GetListOfProperties getListOfProperties = new GetListOfProperties(LoginWithFourDigitPin.this);
                                        getListOfProperties.execute(ID_Context, MessagePassword);
                                        getListOfProperties
                                                .setMyTaskCompleteListener(new GetListOfProperties.OnTaskComplete() {
                                                    @Override
                                                    public void setMyTaskComplete(String result) {
                                                        // Stays false unless the saved hotelcode is among
                                                        // the returned properties; an empty saved code
                                                        // matches only a property whose HotelCode is empty.
                                                        boolean isDefaultHotelCodePresent = false;
                                                        // Insert it into sqllite
                                                        try {
                                                            // The property table is emptied before parsing, so a
                                                            // malformed reply can leave it empty or partly
                                                            // filled when the catch shows the support message
                                                            // and returns.
                                                            db.deleteProperties();
                                                            JSONObject jsonObjectValidate = new JSONObject(result);
                                                            // Expects OTA_GroupLoginRS.BasicPropertyInfo to be
                                                            // an array of objects that each have HotelCode and
                                                            // HotelName; a missing key throws and ends in the
                                                            // support dialog.
                                                            JSONArray jsonArray = jsonObjectValidate.getJSONObject("OTA_GroupLoginRS").getJSONArray("BasicPropertyInfo");
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                JSONObject json = jsonArray.getJSONObject(i);
                                                                Properties prop = new Properties();
                                                                prop.setHotelCode(json.getString("HotelCode"));
                                                                prop.setHotelName(json.getString("HotelName"));
                                                                // Inserting property
                                                                db.addProperties(prop);
                                                                if (DefaultProperty.equals(json.getString("HotelCode")))
                                                                    isDefaultHotelCodePresent = true;
                                                            }
                                                            // setHotelCodes receives the stored properties. The
                                                            // hotelNames and hotelCodes arrays read by the
                                                            // picker below are not declared in this class and
                                                            // are indexed together, so picking row n selects
                                                            // code n.
                                                            setHotelCodes(db.getProperties());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ShowDialog(LoginWithFourDigitPin.this, getString(R.string.appSupport));
                                                            return;
                                                        }

                                                        // If the saved default property is still in the
                                                        // group, the dashboard opens at once; otherwise a
                                                        // list dialog asks for one. Dismissing that dialog
                                                        // without a choice leaves the user on this screen.
                                                        if (isDefaultHotelCodePresent) {
                                                            showDashBoard();
                                                        } else {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginWithFourDigitPin.this);
                                                            builder.setTitle(Html.fromHtml("<font color='#de7108'>Select Property</font>"));
                                                            builder.setItems(hotelNames, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int item) {
                                                                    // The chosen code becomes the new default hotelcode
                                                                    // before the dashboard opens.
                                                                    setPreferenceString(LoginWithFourDigitPin.this, "hotelcode", hotelCodes[item]);
                                                                    showDashBoard();
                                                                }
                                                            });

                                                            // A failure while building or showing the dialog is
                                                            // only printed; the list gets a one-pixel tinted
                                                            // divider.
                                                            try {
                                                                AlertDialog alert = builder.create();
                                                                ListView list = alert.getListView();
                                                                ColorDrawable cd = new ColorDrawable(Color.parseColor("#de7108"));
                                                                list.setDivider(cd);
                                                                list.setDividerHeight(1);
                                                                alert.show();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {
                                        // A single-property account goes straight to the
                                        // dashboard.
                                        showDashBoard();
                                    }

                                }

                            }
                        });
            }
        }

    }

    /**
     * Returns whether the phone state permission is granted;
     * always true below Marshmallow.
     **/
    private Boolean checkSelfPermission() {
        // Comparing with 0 is the same as comparing with PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == 0) {
            return true;
        } else {
            return false;
        }
    }
}
