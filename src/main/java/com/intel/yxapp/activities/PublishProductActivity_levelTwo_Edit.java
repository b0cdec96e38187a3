/*
 * Runs the same second-level category picker as the publish flow, but for editing an existing
 * product. It reads the product's current category id from SharedPreTool_ForCurrent_Edit_Product
 * and colours the matching row, whether the match is the row's own category or one of its direct
 * children. A tap records the chosen id through the same helper, then opens the third-level edit
 * picker or the re-edit detail screen with request code 200. It then finishes. doInitView holds
 * the whole setup sequence, so onCreate and onActivityResult both rebuild the screen through it.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.SlidingUpPanelActivity;
import com.intel.yxapp.beans.Classify_Child;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.SharedPreTool_ForCurrent_Edit_Product;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishProductActivity_levelTwo_Edit extends BaseImageLoaderAndUmengActivity {
    private String id;
    /**
     * Refreshed from SharedPreTool on every doInitView call and may be null. Each comparison
     * against it checks for null first.
     */
    private String pid;//当前编辑产品的分类id
    /**
     * Holds the tree parsed from "responseData". It is null until the first successful response
     * and is replaced on each refetch.
     */
    private ArrayList<Classify_Child> childForSlideUp;
    private LinearLayout eplv;
    private LinearLayout ll_down;
    private TextView tv_big;
    private String name;


    private int mGroupSeletIndex;
    private int mChildSeletIndex;

    private int TYPE = -1;
    private String title = "发布产品";
    private String tv_big_text = "您想发布什么类型的产品";

    /**
     * Delegates all setup to doInitView so that onActivityResult can replay the same sequence.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doInitView();

    }

    // 点击退出
    public void dofinish(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * setContentView runs first and installs a fresh layout. A repeated call therefore drops the
     * rows of earlier fills instead of appending to them. pid is read before the fetch so the
     * highlight check sees the latest stored value.
     */
    private void doInitView() {
        setContentView(R.layout.activity_publish_leveltwo);
        pid = SharedPreTool_ForCurrent_Edit_Product.getCurrentProductCIdTwo(PublishProductActivity_levelTwo_Edit.this);
        // Both extras come from the launching intent. A missing "id" is sent as classifyId=null,
        // and a missing "name" appears as null in the heading.
        id = getIntent().getStringExtra("id");

        name = getIntent().getStringExtra("name");
        initViews();
        initVar();
        initElements();
        getNetData();
    }

    /**
     * Fetches the category tree and builds the rows once it arrives. The progress dialog is
     * dismissed on the error paths as well. If no "id" extra was passed, the body reads
     * "classifyId=null".
     */
    private void getNetData() {
        final Dialog dialog = ShowDialog
                .getProgressDialog(PublishProductActivity_levelTwo_Edit.this);
        dialog.show();
        String url = UrlTool.getGetEncryptionUrl("https://app-server.example/classify/getAllClassfies?");
        VolleyCallBackUtil.DoPostStringResult(url, this,

                new StringCallBack() {

                    // On success the list is stored and the dialog closed before the rows are
                    // built. On a JSONException, only the dialog is closed and no rows appear.
                    public String getResult(String response) {
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            JSONArray classifies = json.getJSONArray("responseData");
                            childForSlideUp = JsonUtil.getChildForSlideUp(classifies);
                            dialog.dismiss();
                            initViewAndData(childForSlideUp);
                        } catch (JSONException e) {
                            dialog.dismiss();
                        }
                        return null;
                    }

                    public Void getError(VolleyError error) {
                        dialog.dismiss();
                        return null;
                    }


                }, PublishProductActivity_levelTwo_Edit.this, "classifyId=" + id);

    }


    protected void SetData(ArrayList<Classify_Child> childForSlideUp) {

    }

    /**
     * Finds the row container after the data arrives and delegates row building to fillEplv.
     */
    private void initViewAndData(ArrayList<Classify_Child> categories) {
        ll_down = (LinearLayout) findViewById(R.id.ll_down);
        eplv = (LinearLayout) findViewById(R.id.eplv);
        new MyExpandableListAdapter();


        fillEplv(categories);


    }

    /**
     * Builds one edit-style row and one divider per category. The row text turns blue when the
     * stored product category matches it. For example, with pid "12", a category whose id is "12",
     * or which has a direct child with id "12", is highlighted.
     */
    private void fillEplv(ArrayList<Classify_Child> categories) {
        int size = categories.size();
        for (int i = 0; i < size; i++) {
            Classify_Child child = categories.get(i);
            final List<Classify_Child> childs = categories.get(i).getChildrenClassifies();
            View view = getLayoutInflater().inflate(R.layout.item_publishproduct_first_edit, ll_down, false);
            ((TextView) view.findViewById(R.id.tv_filter)).setText(child.getName());

            // Checks whether the stored id is this top-level category itself.
            if (pid != null && pid.equals(child.getId())) {
                ((TextView) view.findViewById(R.id.tv_filter)).setTextColor(getResources().getColor(R.color.blue_bottom));

            }
            if (childs != null && childs.size() > 0) {
                view.findViewById(R.id.iv_indicator).setVisibility(View.VISIBLE);
                // Checks only the direct children. A pid that belongs to a grandchild category
                // does not colour any row here.
                for (int j = 0; j < childs.size(); j++) {
                    Classify_Child mchild = childs.get(j);
                    if (pid != null && pid.equals(mchild.getId())) {
                        ((TextView) view.findViewById(R.id.tv_filter)).setTextColor(getResources().getColor(R.color.blue_bottom));
                    }
                }
            }
            View line_view = getLayoutInflater().inflate(R.layout.item_line, ll_down, false);

            ll_down.addView(view);
            ll_down.addView(line_view);
            // Final copies let each row's listener capture its own category. They hide the
            // activity fields of the same names.
            final String id = child.getId();
            final String name = child.getName();
            view.setOnClickListener(new View.OnClickListener() {
                Intent intent = null;

                @Override
                public void onClick(View v) {
                    if (childs != null && childs.size() > 0) {
                        intent = new Intent(PublishProductActivity_levelTwo_Edit.this, PublishProductActivity_levelThree_Edit.class);
                        intent.putExtra("id", id);
                        // The chosen id is stored through the helper before the next screen
                        // starts, so that screen can read the new choice. The leaf branch below
                        // stores it the same way.
                        SharedPreTool_ForCurrent_Edit_Product.SetCurrentProductCIdLevelTwo("1422767876", PublishProductActivity_levelTwo_Edit.this, id);
                        intent.putExtra("name", name);
                        // Request code 200 is passed, but onActivityResult does not check it.
                        startActivityForResult(intent, 200);

                    } else {
                        // Leaf categories skip the third level and go straight to the re-edit
                        // detail screen with the id only.
                        Intent intent = new Intent(PublishProductActivity_levelTwo_Edit.this, PublishProductDetailActivity_ReEdit.class);
                        intent.putExtra("id", id);
                        SharedPreTool_ForCurrent_Edit_Product.SetCurrentProductCIdLevelTwo("1422767876", PublishProductActivity_levelTwo_Edit.this, id);
                        startActivityForResult(intent, 200);
                    }
                    // Runs in both branches immediately after the next screen is launched.
                    finish();
                }
            });
        }


    }

    /**
     * Passes the full parcelable tree to the sliding-up filter screen with the isFromPublish flag
     * set. If called before any response, the extra is null.
     */
    protected void doFilter() {
        Intent intent = new Intent(PublishProductActivity_levelTwo_Edit.this, SlidingUpPanelActivity.class);
        intent.putExtra("isFromPublish", true);
        intent.putParcelableArrayListExtra("filterdata", childForSlideUp);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, 0);
    }

    private void initViews() {

    }

    /**
     * TYPE is forced to 1, so the first case always decides the title and prompt text.
     */
    private void initVar() {
        TYPE = 1;
        switch (TYPE) {
            case 1:
                title = "产品类型";
                tv_big_text = "您想发布什么类型的产品?";
                break;
            default:
                break;
        }
    }

    /**
     * Must follow initVar because the title shown here is the value initVar assigned. The back
     * arrow closes the screen, and the search icon is made invisible.
     */
    private void initElements() {
        tv_big = (TextView) findViewById(R.id.tv_big);
        tv_big.setText("您想编辑什么" + name + "的产品?");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_search).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_title)).setTextSize(18);
    }

    /**
     * Returning false keeps the inflated menu from being displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publish, menu);
        return false;
    }

    /**
     * Any returned result, whatever its codes, rebuilds the screen. The layout is reset, pid is
     * re-read, and the category tree is fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doInitView();
    }

    /**
     * Finishes only on the first back press. Repeated events from a held key go to the default
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Groups come from childForSlideUp and rows from each group's children. All ids are 0 with
     * unstable ids, so views are identified by position alone.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupposition, final int childposition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {


            @SuppressWarnings("unused")
            int size = childForSlideUp.get(groupposition).getChildrenClassifies().size();
            View view;
            // Odd child positions inflate the odd layout and even positions the even one,
            // alternating row styles.
            if (childposition % 2 == 1) {
                view = getLayoutInflater().inflate(R.layout.item_filter_slideup_child_odd, parent, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_filter_slideup_child_even, parent, false);
            }

            // Encodes the pair of positions as text, for example group 1, child 0 gives "1@@##0".
            final String childKey = groupposition + "@@##" + childposition;
            if (childKey.equals(mChildSeletIndex)) {
                view.findViewById(R.id.tv_item).setBackgroundColor(getResources().getColor(R.color.filter_bg_transparent));
                ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(android.R.color.white));
            }
            ((TextView) view.findViewById(R.id.tv_item)).setText(childForSlideUp.get(groupposition).getChildrenClassifies().get(childposition).getName());

            return view;
        }

        @Override
        public int getChildrenCount(int groupposition) {
            // Calls size() directly on the child list, so each group must have a non-null list.
            return childForSlideUp.get(groupposition).getChildrenClassifies().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return childForSlideUp.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int position, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            View view;
            // Position 0 and the last position use the head layout without a name. Only the
            // positions in between show a category, for example 1 to 2 when there are 4 groups.
            if (position == 0) {
                view = getLayoutInflater().inflate(R.layout.item_expandable_filter_head, parent, false);
            } else if (position == getGroupCount() - 1) {
                view = getLayoutInflater().inflate(R.layout.item_expandable_filter_head, parent, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_filter_slideup_parent, parent, false);
                ((TextView) view.findViewById(R.id.tv_group_item)).setText(childForSlideUp.get(position).getName());
                view.setTag(position + "");
                // Highlighting requires both that the position equals mGroupSeletIndex and that
                // the group has no children.
                if (position == mGroupSeletIndex && childForSlideUp.get(position).getChildrenClassifies().size() == 0) {
                    view.findViewById(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.filter_bg_transparent));
                    ((TextView) view.findViewById(R.id.tv_group_item)).setTextColor(Color.WHITE);
                }
                // Leaf groups keep the arrow's space but hide it.
                if (childForSlideUp.get(position).getChildrenClassifies().size() == 0) {
                    view.findViewById(R.id.iv_arrow_right).setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }


}
