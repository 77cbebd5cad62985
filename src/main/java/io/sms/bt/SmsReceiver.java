/*
 * Forwards each message in an incoming SMS broadcast to the Bluetooth screen: the body is appended
 * with a newline to its static message box, then sent over Bluetooth. A failed send is only
 * logged, and the loop moves on.
 */
package io.sms.bt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.io.IOException;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// the Bluetooth screen was never opened: nothing to show or send to yet
		if (Activity2.messageBox == null)
			return;
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String text = sms.getMessageBody();
			try {
				Activity2.updateMessageBox(text + "\n");
				Activity2.sendDataBT(text);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
