/*
 * Reads every phone row from the contacts provider, sorted by display name, into a multi-choice
 * list. The send button texts the invite words to each checked number. numbers and the visible
 * rows are filled in the same loop, so a checked list position is also the index of its number in
 * numbers. doSend depends on that pairing, splits the text into SMS parts once and sends those
 * parts to each recipient.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.intel.yxapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信邀请: lists the phone numbers of the device's contacts; the checked ones get the
 * "invitewords" text by SMS.
 */
public class SelectContactActivity extends Activity {
	private String inviteWords;
	private ListView lv_contacts;
	/**
	 * Parallel to the list rows: entry i is the number shown in row i.
	 */
	private List<String> numbers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		inviteWords = getIntent().getStringExtra("invitewords");
		List<String> rows = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 1 is Phone.NUMBER and column 0 is Phone.DISPLAY_NAME, following the
				// projection order above.
				String number = cursor.getString(1);
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				// A contact with two numbers gives two rows, one per number.
				numbers.add(number);
				rows.add(cursor.getString(0) + "  " + number);
			}
			cursor.close();
		}
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		lv_contacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_contacts.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, rows));
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});
	}

	private void doSend() {
		// Holds positions that were toggled, each mapped to its current state, so unchecked
		// entries are skipped by valueAt.
		SparseBooleanArray checked = lv_contacts.getCheckedItemPositions();
		List<String> to = new ArrayList<String>();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				to.add(numbers.get(checked.keyAt(i)));
			}
		}
		// Checked before the text, so with no selection the "choose a contact" toast wins even
		// when the invite text is also empty.
		if (to.isEmpty()) {
			Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(inviteWords)) {
			Toast.makeText(this, "邀请内容为空", Toast.LENGTH_SHORT).show();
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS into parts, and each number gets them as
		// one multipart send with no sent or delivery callbacks.
		ArrayList<String> parts = smsManager.divideMessage(inviteWords);
		for (String number : to) {
			smsManager.sendMultipartTextMessage(number, null, parts, null, null);
		}
		Toast.makeText(this, "邀请短信已发送", Toast.LENGTH_SHORT).show();
		// Closes right after queuing the sends; no result is returned to the caller.
		finish();
	}
}
