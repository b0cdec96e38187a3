package com.intel.yxapp.utils;

import android.support.v4.app.Fragment;

/**
 * A fragment that is offered the back key first: when started it tells its activity (a
 * BackHandledInterface) that it is the selected one.
 */
public abstract class BackHandledFragment extends Fragment {

	/** @return true when the fragment consumed the back key */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

}
