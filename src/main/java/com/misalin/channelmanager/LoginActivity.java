/*
 * Runs the login screen. On creation it wipes cached room types, portal domains, properties and
 * every default shared preference, stores a device id and account email, and wires up the inputs.
 * ValidateDetails checks the network and both fields, then runs LoginASync. On success the
 * credentials are saved. In group mode, the property list is fetched into the database and the
 * user picks a hotel; otherwise the flow goes straight to getHotelMapping. At each network step, a
 * response carrying OTA_ErrorRS stops the flow with its ErrorMessage in a dialog. A successful
 * mapping opens FourDigitPinActivity.
 */
package com.misalin.channelmanager;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.http.GetListOfProperties;
import com.misalin.channelmanager.http.HotelMappingRequest;
import com.misalin.channelmanager.http.LoginASync;
import com.misalin.channelmanager.models.Properties;
import com.misalin.channelmanager.utilities.common;

import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult. On a grant, the device id is read again
     * and login is retried.
     */
    private static final int REQUEST_PERMISSION_PHONE_STATE = 101;
    Button btnLogin;
    EditText edtUserName, edtPassword;
    private DatabaseHandler db;
    RelativeLayout mainLayout;
    /**
     * Filled by deviceIDandEmail. possibleEmail stays empty when no account name matches the email
     * pattern.
     */
    String possibleEmail = "", uid = "";
    /**
     * isNotPermission decides whether onPause finishes this activity. isShowPassword holds the
     * current state of the password visibility toggle.
     */
    Boolean isNotPermission = true,isShowPassword = false;
    ImageView ivPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        String versionName = common.displayVersionName(getApplicationContext());
        TextView tvVersionName = (TextView) findViewById(R.id.version);
        ivPassword = (ImageView)findViewById(R.id.ivShowPassword);
        // The eye icon stays hidden until the password field has text. afterTextChanged below
        // switches it on and off.
        ivPassword.setVisibility(View.INVISIBLE);

        tvVersionName.setText(versionName);

        db = new DatabaseHandler(getApplicationContext());
        // Each launch of the login screen clears data cached by an earlier session before anything
        // new is fetched.
        db.deleteRoomTypest();
        db.deletePortalDomains();
        db.deleteProperties();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in the default preferences store. apply writes the change in the
        // background.
        editor.clear();
        editor.apply();

        // Sets uid and possibleEmail now. It runs again after a phone-state permission grant.
        deviceIDandEmail();

        // The support link layout is made visible and clickable only when the app's package name
        // equals this value. The tap opens a browser; any failure, such as no app to handle the
        // intent, is only logged.
        if (getPackageName().equals("com.channelmanager.trafeka")){
            LinearLayout layoutAffSup = (LinearLayout)findViewById(R.id.layoutAffSup);
            layoutAffSup.setVisibility(View.VISIBLE);
            layoutAffSup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.affiliate-support.example"));
                        startActivity(browserIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        btnLogin = (Button) findViewById(R.id.btnLogin);
        edtUserName = (EditText) findViewById(R.id.txtUserName);
        edtPassword = (EditText) findViewById(R.id.txtPassword);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        edtPassword.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // A null event reaches this listener from IME action buttons, so only an
                        // Enter key-down event triggers login. Returning false lets the editor's
                        // default handling continue.
                        if (event != null) {
                            // log in when the Enter key is pressed
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                                ValidateDetails();
                        }
                        return false;
                    }
                });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValidateDetails();
            }
        });

        // Tapping empty space on the screen hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    common.hideKeyboard(LoginActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty password hides the eye icon, and any text shows it.
                if (edtPassword.getText().toString().length() == 0)
                    ivPassword.setVisibility(View.INVISIBLE);
                else
                    ivPassword.setVisibility(View.VISIBLE);
            }
        });

        ivPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon shows the opposite action to the current state. After the
                // transformation method changes, the selection is reset to the end of the text so
                // the cursor stays after the last character.
                if (isShowPassword){
                    ivPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_show));
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edtPassword.setSelection(edtPassword.getText().length());
                    isShowPassword = false;
                }else {
                    ivPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_hide));
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edtPassword.setSelection(edtPassword.getText().length());
                    isShowPassword = true;
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the phone-state code is handled. A grant refreshes the device id and retries login;
        // a denial or an empty result shows a toast and does nothing more.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deviceIDandEmail();
                    ValidateDetails();
                } else {
                    Toast.makeText(getApplicationContext(), "Allow this application to read device information.", Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }

    private void ValidateDetails() {

        try {
            // The checks run in order: network, user name, password. The first one that fails
            // shows a dialog and ends the attempt. The user name check also moves focus to that
            // field.
            isNotPermission =  true;

                // check internet
                if (!common.isNetworkAvailable(this)) {
                    common.ShowDialog(LoginActivity.this, getResources().getString(R.string.nointernet));
                } else if (edtUserName.getText().toString().equals("")) {
                    common.ShowDialog(LoginActivity.this, "Enter User Name");
                    edtUserName.requestFocus();
                } else if (edtPassword.getText().toString().equals("")) {
                    common.ShowDialog(LoginActivity.this, "Enter Password");
                } else {

                    try {
                        common.hideKeyboard(LoginActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user name and password are passed, in that order, as execute parameters.
                    // The listener attached below receives the raw response string.
                    LoginASync asyncLogin = new LoginASync(this);
                    asyncLogin.execute(edtUserName.getText().toString(),
                            edtPassword.getText().toString());

                    asyncLogin.setMyTaskCompleteListener(new LoginASync.OnTaskComplete() {
                        @Override
                        public void setMyTaskComplete(String response) {

                            try {
                                // A non-JSON response such as "wrong" or "error", or a null one,
                                // makes this constructor throw. The exception is logged, and
                                // control falls through to the string checks below.
                                JSONObject jObjErr = new JSONObject(response);
                                if (jObjErr.has("OTA_ErrorRS")) {
                                    common.ShowDialog(LoginActivity.this, jObjErr.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A null or "error" response shows the support message. "wrong" shows
                            // the invalid-details message. Any other response counts as a
                            // successful login.
                            if (response == null) {
                                common.ShowDialog(LoginActivity.this, getString(R.string.appSupport));
                            } else if (response != null && response.equals("wrong")) {
                                common.ShowDialog(LoginActivity.this, "Invalid Details. Please try again with correct details.");
                            } else if (response != null && response.equals("error")) {
                                common.ShowDialog(LoginActivity.this, getString(R.string.appSupport));
                            } else {
                                // "N" is the fallback when the key is absent. Any value other than
                                // "Y" (case ignored) takes the single-hotel path.
                                String groupHotel = common.getPreferenceString(getApplicationContext(), "groupHotel", "N");
                                // The typed credentials are saved under ID_Context and
                                // MessagePassword after a successful login.
                                common.setPreferenceString(getApplicationContext(), "ID_Context", edtUserName.getText().toString());
                                common.setPreferenceString(getApplicationContext(), "MessagePassword", edtPassword.getText().toString());

                                if (groupHotel != null && groupHotel.equalsIgnoreCase("Y")) {

                                    // Old property rows are cleared first, so a repeat fetch does
                                    // not add duplicate entries.
                                    db.deleteProperties();

                                    GetListOfProperties listOfProperties = new GetListOfProperties(LoginActivity.this);
                                    listOfProperties.execute(edtUserName.getText().toString(), edtPassword.getText().toString());
                                    listOfProperties.setMyTaskCompleteListener(new GetListOfProperties.OnTaskComplete() {
                                        @Override
                                        public void setMyTaskComplete(String response) {

                                            try {

                                                JSONObject jObjErr = new JSONObject(response);
                                                if (jObjErr.has("OTA_ErrorRS")) {
                                                    common.ShowDialog(LoginActivity.this, jObjErr.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                                                    return;
                                                }

                                                // OTA_GroupLoginRS.BasicPropertyInfo must be a JSON
                                                // array. Each entry's HotelCode and HotelName become
                                                // one Properties row. A missing key, or a single
                                                // object in place of an array, throws and leads to
                                                // the support dialog.
                                                JSONArray jArray = jObjErr.getJSONObject("OTA_GroupLoginRS").getJSONArray("BasicPropertyInfo");
                                                for (int i = 0; i < jArray.length(); i++) {
                                                    JSONObject jObj = jArray.getJSONObject(i);
                                                    Properties properties = new Properties();
                                                    properties.setHotelCode(jObj.getString("HotelCode"));
                                                    properties.setHotelName(jObj.getString("HotelName"));
                                                    db.addProperties(properties);
                                                }
                                                // The picker below lists common.hotelNames and
                                                // stores common.hotelCodes at the tapped index. The
                                                // two arrays must therefore line up entry for entry;
                                                // for example, tapping row 2 saves hotelCodes[2].
                                                common.setHotelCodes(db.getProperties());

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                common.ShowDialog(LoginActivity.this, getString(R.string.appSupport));
                                                return;
                                            }

                                            try {

                                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                                                // The color resource is inserted into the font tag
                                                // as an integer.
                                                builder.setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.roomListHeader) + "'>Select Property</font>"));
                                                builder.setItems(common.hotelNames, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int position) {

                                                        // The chosen code is saved as hotelcode before the
                                                        // mapping request starts.
                                                        common.setPreferenceString(LoginActivity.this, "hotelcode", common.hotelCodes[position]);
                                                        getHotelMapping();
                                                    }
                                                });

                                                AlertDialog alert = builder.create();
                                                ListView listView = alert.getListView();
                                                // Sets a 1-pixel divider in the roomListDivider
                                                // color between property rows.
                                                ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.roomListDivider));
                                                listView.setDivider(divider);
                                                listView.setDividerHeight(1);
                                                alert.show();


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else {

                                    getHotelMapping();
                                }
                            }
                        }
                    });
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isNotPermission is set to true here and in ValidateDetails. So when the PIN screen
        // opens, or the user leaves the app, this activity finishes and drops out of the back
        // stack.
        if (isNotPermission)
            finish();
    }

    private void getHotelMapping() {

        HotelMappingRequest hotelMappingRequest = new HotelMappingRequest(LoginActivity.this);
        // No parameters are passed to the request.
        hotelMappingRequest.execute();
        hotelMappingRequest.setMyTaskCompleteListener(new HotelMappingRequest.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(String response) {

                try {
                    // A response that fails to parse is only logged. Like any response without
                    // OTA_ErrorRS, it continues to the PIN screen.
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("OTA_ErrorRS")) {
                        common.ShowDialog(LoginActivity.this, jObj.getJSONObject("OTA_ErrorRS").getString("ErrorMessage"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(LoginActivity.this, FourDigitPinActivity.class);
                startActivity(intent);
            }
        });
    }

    private Boolean checkSelfPermission() {
        // Below API 23 permissions are granted at install, so the method returns true. From API 23
        // it returns false if either phone-state or contacts permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void deviceIDandEmail() {

        try {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The hardware id is used only with phone-state permission on API 28 or lower.
            // Otherwise a fresh random UUID is generated, so that value differs on every call.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT<=Build.VERSION_CODES.P) {
                uid = tManager.getDeviceId();
            } else {
                uid = UUID.randomUUID().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            // Scans the accounts of the "com.google" type. If several names match the email
            // pattern, the last one wins.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These values are stored even when a step above threw. In that case the previous value,
        // which may be empty, is written.
        common.setPreferenceString(LoginActivity.this, "deviceId", uid);
        common.setPreferenceString(LoginActivity.this, "email", possibleEmail);
    }
}
