/*
 * Shows the stored user's points and opens ScoreRuleActivity when the rule link is tapped. The
 * number is filled in onResume, not in onCreateView.
 */
package com.intel.yxapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intel.yxapp.R;
import com.intel.yxapp.ScoreRuleActivity;
import com.intel.yxapp.interfaces_base.BaseUmengFragment;
import com.intel.yxapp.utils.SharedPreTool;

/**
 * 我的积分 (drawer position 8): the points of the stored profile, and a way to the score rules.
 */
public class MyScoreFragment extends BaseUmengFragment {
	private TextView tv_score;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_score, container, false);
		// tv_score is set here, and onResume always runs after onCreateView, so the view exists
		// when its text is written.
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		view.findViewById(R.id.tv_score_rule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ScoreRuleActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so points won or spent meanwhile show up.
		String integral = SharedPreTool.getUserInfo(getActivity()).getIntegral();
		// A missing or empty integral shows as 0; any other value is shown as stored.
		tv_score.setText(TextUtils.isEmpty(integral) ? "0" : integral);
	}
}
