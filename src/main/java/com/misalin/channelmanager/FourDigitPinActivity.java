/*
 * Creates a PIN from four single-character fields. Each field's watcher moves focus to the next
 * field once it has text, and the last one hides the keyboard. The button checks the fields in
 * order and marks the first empty one. When all are filled, it joins them, saves the result as the
 * FourDigitPin preference and opens DashboardActivity. The activity finishes whenever it pauses.
 */
package com.misalin.channelmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misalin.channelmanager.utilities.common;

public class FourDigitPinActivity extends Activity {

	EditText edtPin1,edtPin2,edtPin3,edtPin4;
	Button btnCreatePin;
	TextView lblVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_four_digit_pin);
		
		
		edtPin1=(EditText) findViewById(R.id.txtFourDigitPin);
		edtPin2=(EditText) findViewById(R.id.txtFourDigitPin2);
		edtPin3=(EditText) findViewById(R.id.txtFourDigitPin3);
		edtPin4=(EditText) findViewById(R.id.txtFourDigitPin4);
		btnCreatePin=(Button) findViewById(R.id.btnCreatePin);
		lblVersionName	= (TextView) findViewById(R.id.version);
		
		String version = common.displayVersionName(getApplicationContext());
		lblVersionName.setText(version);
		// Shown for one package name only: a support row that opens a web page in the browser. A
		// failure to start the browser is printed and otherwise ignored.
		if(getPackageName().equals("com.channelmanager.trafeka")){
			LinearLayout layoutAffSup = (LinearLayout) findViewById(R.id.layoutAffSup);
			layoutAffSup.setVisibility(View.VISIBLE);
			layoutAffSup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.affiliate-support.example"));
									startActivity(browserIntent);
							}catch(Exception e){
								e.printStackTrace();
							}
				}
			});
			}
		// Only afterTextChanged does any work; TextWatcher requires the other two callbacks.
		edtPin1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Focus moves on as soon as the field is non-empty. Clearing a field leaves focus
				// where it is, so backspacing does not step back.
				if(edtPin1.length()!=0)  {
					edtPin2.requestFocus();  }
			}
		});
		
		edtPin2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(edtPin2.length()!=0)  {
					edtPin3.requestFocus();  }
			}
		});
		
		edtPin3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(edtPin3.length()!=0)  {
					edtPin4.requestFocus();  }
			}
		});
		edtPin4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The last field has no next field, so focus stays here and the keyboard is
				// hidden.
				if(edtPin4.length()!=0)  {
					edtPin4.requestFocus();  
					common.hideKeyboard(FourDigitPinActivity.this);
					}
			}
		});
		btnCreatePin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				common.hideKeyboard(FourDigitPinActivity.this);
				// Fields are checked from first to last, and only the first empty one gets an
				// error; for example, with fields 1 and 3 empty, only field 1 is marked.
				if(edtPin1.getText().toString().equals("")){
					edtPin1.setError("Enter pin");
				}else if (edtPin2.getText().toString().equals("")) {
					edtPin2.setError("Enter pin");
				}else if (edtPin3.getText().toString().equals("")) {
					edtPin3.setError("Enter pin");
				}else if (edtPin4.getText().toString().equals("")){
					edtPin4.setError("Enter pin");
				}else{
					// The PIN is the fields joined in order; for example, 1, 9, 0 and 4 give
					// "1904".
					String pin = edtPin1.getText().toString() +
							 	 edtPin2.getText().toString() +
							 	 edtPin3.getText().toString() +
							 	 edtPin4.getText().toString();
					// A later save under the FourDigitPin key replaces this value.
					common.setPreferenceString(FourDigitPinActivity.this, "FourDigitPin", pin);
					Toast.makeText(FourDigitPinActivity.this, "4 Digit Pin Created", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getApplicationContext(),DashboardActivity.class);
					// Starting the dashboard pauses this activity, and onPause then finishes it,
					// so the PIN screen is not left behind.
					startActivity(intent);
				}
			}
		});

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because it finishes on every pause, leaving the screen by any route closes it and
		// discards the typed digits, even briefly through the browser link.
		finish();
	}
	
}
