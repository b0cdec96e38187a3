/*
 * Builds one row per category of mClassify into the ll_down container, each row followed by a
 * divider. It colours the row whose id equals the father id that SharedPreToolForPublish returns
 * for the fixed key isCurrent_timeStamp. fillCategories runs once from onCreate after the layout
 * is set. A row tap starts the next screen and finishes this one, so it is not left on the back
 * stack.
 */
package com.intel.yxapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.Classify_bean;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.utils.SharedPreToolForPublish;

/**
 * First step of re-editing a product: the top categories (AirbnbAPP.mClassify), the one of the
 * product being edited in blue. A tap opens PublishProductActivity_levelTwo_Edit with its "id"
 * and "name".
 */
public class PublishProductActivity_Edit extends BaseImageLoaderAndUmengActivity {
	/**
	 * Fixed key for the stored father id. Whatever stores that id must use the same key for the
	 * highlight to find it.
	 */
	private static final String isCurrent_timeStamp = "1422767876";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_leveltwo);
		((TextView) findViewById(R.id.tv_title)).setText("产品类型");
		((TextView) findViewById(R.id.tv_big)).setText("您想编辑什么类型的产品?");
		// INVISIBLE hides the search icon but keeps its space, so the title bar does not shift.
		findViewById(R.id.iv_search).setVisibility(View.INVISIBLE);
		fillCategories();
	}

	// 点击退出
	public void dofinish(View v) {
		finish();
	}

	private void fillCategories() {
		LinearLayout ll_down = (LinearLayout) findViewById(R.id.ll_down);
		// With a null category list the container stays empty and no row can be tapped.
		if (AirbnbAPP.mClassify == null) {
			return;
		}
		// Read once per build, before the loop, and compared with every category id.
		String fatherId = SharedPreToolForPublish.getCFatherId(isCurrent_timeStamp, this);
		for (int i = 0; i < AirbnbAPP.mClassify.size(); i++) {
			Classify_bean classify = AirbnbAPP.mClassify.get(i);
			// Copied into final locals so each row's listener keeps its own category after the
			// loop moves on.
			final String id = classify.getId();
			final String name = classify.getName();
			View view = getLayoutInflater().inflate(R.layout.item_publishproduct_first_edit, ll_down, false);
			((TextView) view.findViewById(R.id.tv_filter)).setText(name);
			view.findViewById(R.id.iv_indicator).setVisibility(View.VISIBLE);
			// A null stored id matches no row, so nothing is coloured.
			if (fatherId != null && fatherId.equals(id)) {
				((TextView) view.findViewById(R.id.tv_filter)).setTextColor(getResources().getColor(R.color.blue_bottom));
			}
			ll_down.addView(view);
			// A divider is added after every row, the last one included.
			ll_down.addView(getLayoutInflater().inflate(R.layout.item_line, ll_down, false));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublishProductActivity_Edit.this, PublishProductActivity_levelTwo_Edit.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					startActivity(intent);
					finish();
				}
			});
		}
	}
}
