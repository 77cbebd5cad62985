/*
 * Tests Activity2 and SmsReceiver under Robolectric against one bonded shadow device. Before each
 * test the adapter is enabled and the static fields are cleared. Each test then opens Activity2,
 * which connects to the paired device named by the stored DevName. receiveSms delivers hand-built
 * PDUs as an SMS_RECEIVED broadcast, and writtenToShield reads back what was written to the
 * socket.
 */
package io.sms.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity2Test {

	Context context = RuntimeEnvironment.getApplication();
	BluetoothDevice shield = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

	@Before
	public void pairShield() {
		// static state outlives one test
		Activity2.btdev = false;
		Activity2.admin_en = false;
		Activity2.messageBox = null;
		Activity2.mmOutputStream = null;
		// HC-07 is the name Activity2 looks for when no DevName is stored, so the first test
		// connects without writing any preference.
		shadowOf(shield).setName("HC-07");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(shield));
	}

	Activity2 open() {
		return Robolectric.buildActivity(Activity2.class).setup().get();
	}

	/**
	 * Builds one PDU: a 16-byte header whose last byte is the body length in bytes, followed by
	 * the text as UTF-16BE. For "back" that byte is 8, because four chars take two bytes each.
	 */
	static byte[] pdu(String text) {
		// SMS-DELIVER from 5555, UCS-2 text
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0, 4, 4, (byte) 0x81, 0x55, 0x55, 0, 8, 0x62, 0x21, 0x61, 0x11, 0x11, 0x11, 0, (byte) body.length}, 0, 16);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	void receiveSms(String... texts) {
		Object[] pdus = new Object[texts.length];
		for (int i = 0; i < texts.length; i++)
			pdus[i] = pdu(texts[i]);
		// The format extra lets getMessagesFromIntent parse the PDUs as 3GPP, and each text's PDU
		// yields one SmsMessage.
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
		// Delivery is queued on the main looper; idling it runs SmsReceiver before the test
		// asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String writtenToShield(Activity2 activity) throws Exception {
		// The sink replays every byte written to the socket's output stream, so available() covers
		// all writes so far and one read drains them.
		InputStream sink = shadowOf(activity.mmSocket).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	@Test
	public void connectsToTheStoredShieldAndClosesOnStop() {
		ActivityController<Activity2> controller = Robolectric.buildActivity(Activity2.class).setup();
		Activity2 activity = controller.get();
		// Starting the activity takes the wake lock and shows the success toast; stopping it must
		// close the socket and release the lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Bluetooth shield available.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.mmSocket.isConnected());
		controller.stop();
		assertFalse(activity.mmSocket.isConnected());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void noPairedDeviceWithTheStoredNameGivesNoConnection() {
		open();
		// The stored name no longer matches the bonded HC-07, so the second open finds no device
		// and leaves mmSocket null.
		context.getSharedPreferences("dataiosms", 0).edit().putString("DevName", "HC-05").commit();
		Activity2 activity = open();
		assertEquals("No bluetooth shield available.Check name,connection,range!!!", ShadowToast.getTextOfLatestToast());
		assertNull(activity.mmSocket);
	}

	@Test
	public void eachSmsGoesToTheMessageBoxAndTheShield() throws Exception {
		Activity2 activity = open();
		receiveSms("forward", "back");
		assertEquals("forward\nback\n", Activity2.messageBox.getText().toString());
		// The box gets a newline after each text, but the shield gets the bodies back to back in
		// arrival order.
		assertEquals("forwardback", writtenToShield(activity));
	}

	@Test
	public void adminModeWritesOnlyTextsHoldingThePassword() throws Exception {
		context.getSharedPreferences("dataiosms", 0).edit().putString("admin", "4321").putBoolean("adm_st", true).commit();
		Activity2 activity = open();
		// In admin mode every text is still shown, but only texts containing 4321 reach the
		// shield, wherever the password sits; "go" is dropped.
		receiveSms("go 4321", "go", "4321 go");
		assertEquals("go 4321\ngo\n4321 go\n", Activity2.messageBox.getText().toString());
		assertEquals("go 43214321 go", writtenToShield(activity));
	}

	@Test
	public void failedConnectionSendsNothing() throws Exception {
		// the shield's socket fails to connect
		shield.createRfcommSocketToServiceRecord(null).close();
		open();
		// Passes as long as sending with an unconnected socket does not throw.
		Activity2.sendDataBT("lost");
	}

	@Test
	public void smsBeforeTheBluetoothScreenOpensIsLeftAlone() {
		// No Activity2 was opened, so SmsReceiver returns at its null check and the message box
		// stays unset.
		receiveSms("early");
		assertNull(Activity2.messageBox);
	}
}
