/*
 * Creates one page of an image pager, showing one of three drawables chosen by index. The index is
 * also stored in the fragment arguments, so a fragment that the framework recreates through the
 * empty constructor still shows the same image.
 */
package com.intel.yxapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseUmengFragment;
import com.intel.yxapp.interfaces_base.UpdateableFragment;

/**
 * pager类
 */
@SuppressLint("ValidFragment")
public class PagerFragment extends BaseUmengFragment implements UpdateableFragment {
	/**
	 * -1 means no page was chosen. With -1 or any index outside 0 to 2, onCreateView returns an
	 * ImageView with no image.
	 */
	private int index = -1;

	public PagerFragment() {
		super();
	}

	public PagerFragment(int index) {
		super();
		this.index = index;
		// The arguments come back when the framework recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The value from the arguments overrides the field, since the field is back to -1 after
		// the no-argument constructor is used.
		if (getArguments() != null) {
			index = getArguments().getInt("index", -1);
		}
		ImageView imageView = new ImageView(getActivity());
		if (index == 0) {
			imageView.setImageResource(R.drawable.images02);
		}
		if (index == 1) {
			imageView.setImageResource(R.drawable.images03);
		}
		if (index == 2) {
			imageView.setImageResource(R.drawable.images08);
		}
		return imageView;
	}

	/**
	 * Page content never changes, so updates are ignored.
	 */
	@Override
	public void update(String data) {
	}
}
