/*
 * Settings screen that shows the saved admin text and device name, saves them with the admin
 * checkbox state into the "dataiosms" preferences, and launches Activity2. On creation it asks the
 * user to turn Bluetooth on if it is off, and it closes itself if the user refuses. Save and Start
 * take a View so they can be used as click handlers.
 */
package io.sms.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class IOsmsbt extends Activity {
	
	BluetoothAdapter myBTadapter;
	 EditText edittxtAdmin;
	 EditText edittxtDevName;
	 CheckBox adminbox;
	public String strAdmind="0123456789";
	public String strDevNamed="HC-07";

	
/**
 * Request code checked in onActivityResult to tell the enable request apart from Activity2
 * launches.
 */
Integer REQ_BT_ENABLE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iosmsbt);
		SharedPreferences prefs = getSharedPreferences("dataiosms", MODE_PRIVATE);
		String strAdmin=prefs.getString("admin",strAdmind);
		String strDevName=prefs.getString("DevName",strDevNamed);
		
		edittxtAdmin=(EditText)findViewById(R.id.editText1);
		edittxtAdmin.setText(strAdmin);
		edittxtDevName=(EditText)findViewById(R.id.editText2);
		edittxtDevName.setText(strDevName);
		myBTadapter=BluetoothAdapter.getDefaultAdapter();
		
		 // A null adapter means the device has no Bluetooth, so no enable request is made.
		 if (myBTadapter==null){
				Toast.makeText(getApplicationContext(), "Device doesn't support Bluetooth",Toast.LENGTH_LONG).show();
			       }
		 else {
			 
			 if (!myBTadapter.isEnabled()){
				 Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				 startActivityForResult(enableBtIntent,REQ_BT_ENABLE);
				 Toast.makeText(getApplicationContext(), "Enabling Bluetooth!!",Toast.LENGTH_LONG).show();
			 }
			 
         }
	}
	
	
	public void Save(View view)
	{
		// commit writes the values before Activity2 starts, so its onCreate reads the new values.
		SharedPreferences prefs = getSharedPreferences("dataiosms", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		edittxtAdmin=(EditText)findViewById(R.id.editText1);
		String strAdmin =edittxtAdmin.getText().toString();
		edittxtDevName=(EditText)findViewById(R.id.editText2);
		String strDevName=edittxtDevName.getText().toString();
		adminbox=(CheckBox)findViewById(R.id.adminst);
		boolean admin_en=adminbox.isChecked();

		editor.putString("admin", strAdmin);
		editor.putString("DevName",strDevName);
		editor.putBoolean("adm_st", admin_en);
		editor.commit();
		
		Intent myIntent = new Intent(view.getContext(),Activity2.class);  
		// Request code 0 is not handled in onActivityResult, so Activity2's result is ignored.
		startActivityForResult(myIntent, 0);
	}
	
	public void Start(View view)
	{
		// Launches without saving, so Activity2 uses the values last committed.
		Intent myIntent = new Intent(view.getContext(),Activity2.class);  
		startActivityForResult(myIntent, 0);
	}

	
    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	 if (requestCode == REQ_BT_ENABLE) {
    	        if (resultCode == RESULT_OK) {
    	           
    	            Toast.makeText(getApplicationContext(), "BlueTooth is now Enabled",Toast.LENGTH_LONG).show();
    	        }
    	        // Refusing to enable Bluetooth closes this screen.
    	        if (resultCode == RESULT_CANCELED) { 
    	            Toast.makeText(getApplicationContext(), "Error occured while enabling.Leaving the application..",Toast.LENGTH_LONG).show();
    				   finish();
    	        }
    	 }
    }
         

}
