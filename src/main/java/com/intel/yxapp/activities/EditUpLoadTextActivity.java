/*
 * Collects one line of text from the user and passes the trimmed result back to the activity that
 * started this one. onCreate inflates the layout, then initElement looks up the views and wires
 * the back icon and the finish label. The back icon and the hardware back key share one rule: a
 * blank field closes the screen at once, anything else goes to the inherited doBackNotSaveLogic.
 * doAddFinish returns the text or shows a toast when the field is blank.
 */
package com.intel.yxapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseEdit_PublishProduct_Activity;

/**
 * 功能：编辑发送的商品的名称
 */
public class EditUpLoadTextActivity extends BaseEdit_PublishProduct_Activity {

    private EditText et_main_upLoad;
    private TextView tv_finish;
    private String s_tv_title_middle;
    private String s_et_hint;
    private ImageView iv_back_left;
    private int textLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initElement runs, because findViewById searches the
        // inflated views and would otherwise return null.
        setContentView(R.layout.activity_edit_upload_text);
        initElement();
    }

    /**
     * The views found here are read later by the click handlers and onKeyDown, so this must run
     * before any input arrives.
     */
    private void initElement() {
        et_main_upLoad = (EditText) findViewById(R.id.et_main_upLoad);
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);

        iv_back_left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 输入框内为空或者未做任何填充操作的情况下，直接finish即可
                if ("".equals(et_main_upLoad.getText().toString().trim()) || et_main_upLoad.getText().toString().trim() == null) {
                    EditUpLoadTextActivity.this.finish();
                    return;
                }
                // 需要被保存，弹出对话框被保存为草稿
                doBackNotSaveLogic();

            }
        });

        tv_finish = (TextView) findViewById(R.id.tv_finish);



        tv_finish.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doAddFinish();
            }
        });

        // 最长字节限制
        this.textLength = 35;

        this.s_tv_title_middle = "\u6807\u9898";
        this.s_et_hint = "\u4e3a\u60a8\u7684\u51ed\u8bc1\u4e00\u4e2a\u63cf\u8ff0\u6027\u7684\u6807\u9898";

    }

    @Override
    protected void doAddFinish() {
        // Trimming makes whitespace-only input count as blank, so "   " becomes "" and shows the
        // toast instead of returning.
        if (!"".equals(et_main_upLoad.getText().toString().trim()) && et_main_upLoad.getText().toString().trim() != null) {

            String title = et_main_upLoad.getText().toString().trim();

            Intent intent = new Intent();
            intent.putExtra("title",
                    title);
            // The caller reads the text from the "title" extra when the result code is 410.
            setResult(410, intent);
            finish();
        }else
            Toast.makeText(this, "\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a press, so holding the key does
        // not run the logic repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 输入框内为空或者未做任何填充操作的情况下，直接finish即可

            if ("".equals(et_main_upLoad.getText().toString().trim()) || et_main_upLoad.getText().toString().trim() == null) {
                EditUpLoadTextActivity.this.finish();
                return true;
            }

            doBackNotSaveLogic();
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
