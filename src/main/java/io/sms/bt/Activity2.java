/*
 * Connects to a paired Bluetooth device whose name matches a saved setting and offers static
 * helpers so other code can send text to it and add text to an on-screen box. onCreate reads the
 * saved settings and looks up the device, onStart opens an RFCOMM socket to it, and onStop and
 * onDestroy close it. The static btdev flag gates each of these steps. A screen-dim wake lock is
 * held while the screen is shown.
 */
package io.sms.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class Activity2 extends Activity {

	TextView myLabel;

	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;

	/**
	 * Static so the static sendDataBT can write without an instance; only openBT assigns it.
	 */
	static OutputStream mmOutputStream;
	InputStream mmInputStream;

	private PowerManager.WakeLock wl;

	static TextView messageBox;
	public static String strAdmin;
	public String strDevName,strDevNamed="HC-07";
	public String strAdmind="1234567890";

	public static boolean admin_en=false;
	public static boolean btdev=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act2);
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		this.wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"Auto Camera");
		// Not reference-counted, so the acquires in onCreate and onResume are both undone by the
		// single release in onStop.
		this.wl.setReferenceCounted(false);
		this.wl.acquire();

		// Same file and keys that IOsmsbt.Save writes; the defaults apply until something has been
		// saved.
		SharedPreferences prefs = getSharedPreferences("dataiosms", MODE_PRIVATE);
		strAdmin = prefs.getString("admin", strAdmind);
		strDevName=prefs.getString("DevName", strDevNamed);
		admin_en=prefs.getBoolean("adm_st", admin_en);

		// Must run before onStart so that mmDevice and btdev are ready when openBT runs.
		findBT();

		myLabel = (TextView) findViewById(R.id.textView1);
		messageBox = (TextView) findViewById(R.id.messageBox);

	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			openBT();
		} catch (IOException ex) {
			// A failed connect clears btdev, so later sendDataBT and closeBT calls do nothing.
			btdev=false;
		}
	}

	void findBT() {
		btdev=false;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The enable request runs asynchronously; the bonded-device scan below goes ahead at once.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBluetooth = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBluetooth,1);
		}

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Exact, case-sensitive match, and the first match wins; a saved name of "HC-07"
				// matches only a device named exactly that.
				if (device.getName().equals(strDevName)) {
					mmDevice = device;
					btdev=true;
					Toast.makeText(this,"Bluetooth shield available.",Toast.LENGTH_LONG).show();
					break;
				}
			}
			if (!btdev)
				Toast.makeText(this,"No bluetooth shield available.Check name,connection,range!!!",Toast.LENGTH_LONG).show();
		}
	}

	void openBT() throws IOException {
		if (btdev==true) {

			// Serial Port Profile UUID
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			// Blocks until connected or throws IOException, which onStart catches.
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();
		}

	}

	public static void sendDataBT(String outgoing) throws IOException {
        if(btdev==true)
        {
		   // In admin mode, text is written only if it contains strAdmin anywhere: with strAdmin
		   // "1234567890", "x1234567890 on" is sent and "x99 on" is dropped without notice.
		   if (admin_en==false)
		   {  mmOutputStream.write(outgoing.getBytes());}
		    else
		    {if (outgoing.indexOf(strAdmin)>=0)
		    	mmOutputStream.write(outgoing.getBytes());
	   		  }
        }
	}

	public void closeBT() {
		if(btdev)
		{
			try {
				if (mmOutputStream != null)
					mmOutputStream.close();
				if (mmInputStream != null)
					mmInputStream.close();
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateMessageBox(String string) throws IOException {
		// Appends without clearing, so the text builds up over calls.
		messageBox.append(string);
	}

	public void onResume() {
		super.onResume();
		this.wl.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeBT();
		this.wl.release();
		// Ends the activity once it is no longer visible, so reopening it means launching it
		// again.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeBT();
		finish();
	}

}
