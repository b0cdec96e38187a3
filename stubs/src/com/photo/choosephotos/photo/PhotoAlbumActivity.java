/*
 * Stand-in for the album picker module (com.photo.choosephotos.photo.PhotoAlbumActivity): lists
 * the pictures (.jpg, .jpeg, .png) under the device's DCIM and Pictures folders, searched
 * recursively, newest first, in a list built in code. The user ticks up to MAX_PICK of them (the
 * callers keep at most ten pictures) and confirms; the result is RESULT_OK with an
 * ArrayList<Item> under "fileNames". Back leaves with RESULT_CANCELED.
 */
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoAlbumActivity extends Activity {

	public static final int MAX_PICK = 10;

	private final List<File> mPictures = new ArrayList<File>();
	private ListView mListView;
	private Button mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");

		findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(mPictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		List<String> names = new ArrayList<String>();
		for (File picture : mPictures) {
			names.add(picture.getName());
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		mListView = new ListView(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListView.isItemChecked(position) && mListView.getCheckedItemCount() > MAX_PICK) {
					mListView.setItemChecked(position, false);
					Toast.makeText(PhotoAlbumActivity.this, "最多选择" + MAX_PICK + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateConfirm();
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setPadding(32, 32, 32, 32);

		mConfirm = new Button(this);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		updateConfirm();

		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.setEmptyView(empty);
		setContentView(root);
	}

	private void findPictures(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findPictures(file);
			} else {
				String name = file.getName().toLowerCase(Locale.ROOT);
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					mPictures.add(file);
				}
			}
		}
	}

	private void updateConfirm() {
		mConfirm.setText("确定(" + mListView.getCheckedItemCount() + "/" + MAX_PICK + ")");
	}

	private void confirm() {
		ArrayList<Item> chosen = new ArrayList<Item>();
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		for (int i = 0; i < mPictures.size(); i++) {
			if (checked.get(i)) {
				Item item = new Item();
				item.setPhotoPath(mPictures.get(i).getAbsolutePath());
				chosen.add(item);
			}
		}
		Intent data = new Intent();
		data.putParcelableArrayListExtra("fileNames", chosen);
		setResult(RESULT_OK, data);
		finish();
	}
}
