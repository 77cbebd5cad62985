/*
 * Tests the launcher screen IOsmsbt under Robolectric. It covers the values the screen shows, its
 * request to turn Bluetooth on and how it handles the answer, and how its buttons save settings to
 * the dataiosms preferences and open Activity2. launch sets the adapter state first, because that
 * decides whether an enable request is started. opened reads the next started activity from the
 * shadow's queue.
 */
package io.sms.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IOsmsbtTest {

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same file and keys that Activity2 reads: admin, DevName and adm_st.
	 */
	SharedPreferences prefs = context.getSharedPreferences("dataiosms", 0);

	IOsmsbt launch(boolean bluetoothOn) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the package's launcher entry is not IOsmsbt.
		assertEquals(IOsmsbt.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(IOsmsbt.class, launcher).setup().get();
	}

	EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	String opened(Activity activity) {
		// Each call takes one intent off the queue, so with Bluetooth off the enable request comes
		// out before any later screen.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherShowsDefaultsAndEnablesBluetooth() {
		IOsmsbt activity = launch(false);
		// With nothing stored, the fields show defaults; HC-07 matches the shadow shield's name in
		// Activity2Test.
		assertEquals("0123456789", field(activity, R.id.editText1).getText().toString());
		assertEquals("HC-07", field(activity, R.id.editText2).getText().toString());
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Feeding the result back runs the activity's result handling, as the system dialog would.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("BlueTooth is now Enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusingBluetoothClosesTheScreen() {
		IOsmsbt activity = launch(false);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noBluetoothIsToldByAToast() {
		// Marks Bluetooth as unsupported before the activity is built, so its startup check sees
		// no adapter support.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(IOsmsbt.class).setup();
		assertEquals("Device doesn't support Bluetooth", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveStoresTheSettingsAndOpensTheBluetoothScreen() {
		// Bluetooth starts on, so no enable request is queued and opened() sees Activity2
		// directly.
		IOsmsbt activity = launch(true);
		field(activity, R.id.editText1).setText("4321");
		field(activity, R.id.editText2).setText("HC-05");
		((CheckBox) activity.findViewById(R.id.adminst)).setChecked(true);
		activity.findViewById(R.id.button1).performClick();
		assertEquals("4321", prefs.getString("admin", null));
		assertEquals("HC-05", prefs.getString("DevName", null));
		// The checkbox is saved as adm_st, the flag that puts Activity2 into admin mode.
		assertTrue(prefs.getBoolean("adm_st", false));
		assertEquals(Activity2.class.getName(), opened(activity));
	}

	@Test
	public void startShowsTheStoredSettingsAndOpensTheBluetoothScreen() {
		// Written before launch so the fields are filled from storage when the screen is created.
		prefs.edit().putString("admin", "4321").putString("DevName", "HC-05").commit();
		IOsmsbt activity = launch(true);
		assertEquals("4321", field(activity, R.id.editText1).getText().toString());
		assertEquals("HC-05", field(activity, R.id.editText2).getText().toString());
		ArrayList<View> start = new ArrayList<>();
		// The Start button is found by its text, and the first match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(start, "Start", View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		assertEquals(Activity2.class.getName(), opened(activity));
	}
}
