/*
 * Lets the user set an email address or mobile number and confirm it with a one-time code, in two
 * stages driven by the same confirm button. On the first press the input is checked and a code
 * from InitCode is stored in the "Appconfig" preferences. The code is then sent by SMS or by an
 * email request, the code panel is revealed and a 60-second resend countdown starts. On the second
 * press the typed code is compared with the stored one and the new value is posted to the server.
 * On success the stored profile is updated and the activity finishes. The panel's visibility is
 * kept across recreation through the saved instance state.
 */
package com.intel.yxapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.message.InitCode;
import com.intel.yxapp.message.mdSmsSend_u;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.TextUtilForINN;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which of the two flows runs is fixed by the "Type" intent extra; the stage is decided by whether
 * ll_confirm is visible.
 */
public class EditUserInfo_Confirm extends BaseImageLoaderAndUmengActivity {
    /**
     * Last generated code; it is also written to preferences under "code", and doCheck reads it
     * back from there rather than from this field.
     */
    private String code;
    /**
     * Compared against TYPE_EMAIL and TYPE_MOBILE_PHONE; the default 0 from a missing extra
     * matches neither, so no title, hint or prefill is set.
     */
    private int mType;
    /**
     * 邮箱的操作类型
     */
    private int TYPE_EMAIL = 1;
    /**
     * 手机号码的操作类型
     */
    private int TYPE_MOBILE_PHONE = 2;
    private TextView tv_confirm;
    private LinearLayout ll_confirm;
    private EditText et_code;
    private TextView tv_showtelephone_or_email;
    private TextView tv_indicator;
    private TextView tv_title;
    private EditText et_main;
    private TextView tv_seconds;
    private TextView tv_resend;
    private boolean mConfirmState = false;
    /**
     * Visibility of the code panel, saved in onSaveInstanceState and restored in onCreate so an
     * open panel stays open after recreation.
     */
    private int mVisableState;
    /**
     * Wall-clock time of the last send; the countdown measures elapsed seconds from it instead of
     * counting ticks, so late ticks do not add drift.
     */
    private    long time;
    /**
     * Reposts itself every second until 60 seconds have passed since the send, then hides the
     * counter and re-enables resend.
     */
    private   Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if(tv_seconds!=null){
                long mNowTime = System.currentTimeMillis();
                // Integer division truncates, so 1999 ms counts as 1 second; 25 s after a send
                // diff is 35 and "35秒" is shown.
                long difference = (mNowTime - time) / 1000;
                long diff = 60 - difference;
                if(diff<=0){
                    tv_seconds.setVisibility(View.INVISIBLE);
                    tv_resend.setClickable(true);
                    tv_resend.setTextColor(getResources().getColor(R.color.blue_bottom));
                }else{
                    tv_seconds.setText(diff+"秒");
                    tv_seconds.postDelayed(this, 1000);
                }
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVisableState = View.INVISIBLE;
        // Only a recreated activity has a saved state; a fresh start keeps the panel INVISIBLE.
        if(savedInstanceState!=null){
            mVisableState = savedInstanceState.getInt("mVisableState",View.INVISIBLE);
        }
        setContentView(R.layout.activity_edit_user_info__operation_confirm_);
        mType = getIntent().getIntExtra("Type", 0);
        initElements();
        setmData();
    }
    /**
     * 根据数据,设置数据显示
     */
    private void setmData() {
        if(mType==TYPE_EMAIL){
            tv_title.setText("设置邮箱");
            et_main.setHint("填写邮箱");
            tv_indicator.setText("我们已经发送验证码到这个邮箱");
            String email = SharedPreTool.getEmail(this);
            // A stored value of the literal text "null" is treated the same as an empty one and is
            // not prefilled.
            if(!TextUtils.isEmpty(email)&&!"null".equals(email)){
                et_main.setText(email);
            }
        }
        if(mType==TYPE_MOBILE_PHONE){
            tv_title.setText("设置电话");
            et_main.setHint("填写电话");
            tv_indicator.setText("我们已经发送验证码到这个手机");
            String mobilePhone = SharedPreTool.getMobilePhone(this);
            if(!TextUtils.isEmpty(mobilePhone)&&!"null".equals(mobilePhone)){
                et_main.setText(mobilePhone);
            }
        }

    }
    private void initElements() {
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_showtelephone_or_email = (TextView) findViewById(R.id.tv_showtelephone_or_email);
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_main = (EditText) findViewById(R.id.et_main);
        tv_seconds = (TextView)findViewById(R.id.tv_seconds);
        tv_resend = (TextView)findViewById(R.id.tv_resend);
        ll_confirm = (LinearLayout)findViewById(R.id.ll_confirm);
        // Applies the restored state; if the panel is already open, the button reads "验证" so the
        // next press verifies instead of resending.
        ll_confirm.setVisibility(mVisableState);
        if(mVisableState==View.VISIBLE){
            tv_confirm.setText("验证");
        }
        // Resend reruns the whole send path, which generates and stores a new code, replacing the
        // previous one.
        tv_resend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doConfirmLogic();
            }
        });
        // These toolbar controls are hidden and made unclickable, leaving the back key (see
        // onKeyDown) and the handlers below as ways to leave.
        findViewById(R.id.tv_finish).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_finish).setClickable(false);
        findViewById(R.id.iv_vertical_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_vertical_line).setClickable(false);
        findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_back).setClickable(false);
    }
    public void dobacknotsave(View view) {
		finish();
    }
    public void dofinish(View view) {
        finish();
    }
    /**
     * The panel's visibility selects the stage: visible means verify the typed code, hidden means
     * validate the input and send a code.
     */
    public void doConfirm(View view){
        if(ll_confirm!=null&&ll_confirm.getVisibility()==View.VISIBLE&&view!=null){
            doConfirmWithCode();
        }else{
            // Rejects blank input with a message here; doConfirmLogic would otherwise return
            // silently on empty text.
            if (TextUtils.isEmpty(et_main.getText().toString().trim())) {
                Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT ).show();
            }else{
                doConfirmLogic();
            }
        }
    }
    private void doConfirmWithCode(){
        if(doCheck()){
            doConfirm_TOServer();
        }
    }
    /**
     * The id comes from the stored user id; the URL is passed through UrlTool before use and the
     * form body is sent as the POST content.
     */
    private void doConfirm_TOServer() {
        String url = "https://api.example/user/modify?";
        url = UrlTool.getGetEncryptionUrl(url);
        // Posts the value the code was sent to, as shown in tv_showtelephone_or_email, not the
        // current field text, so edits made after sending are not submitted.
        final String postContent = tv_showtelephone_or_email.getText().toString().trim();
    	String postbody = "id=" + SharedPreTool.getUserId(this);
    	// Both the new value and a status of 1 are sent in one request, so the value is marked
    	// confirmed as it is saved.
    	if (mType == TYPE_EMAIL) {
            postbody +="&email=" + postContent // 修改邮箱
                    +"&emailStatus="+1;//激活邮箱
        }
        if (mType == TYPE_MOBILE_PHONE) {
            postbody +="&mobilephone=" + postContent // 修改手机号码
                    +"&mobileStatus="+1;//激活手机号码

        }
        VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
            @Override
            public String getResult(String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String response_code = jsonobject.optString("responseCode");
                    // Only a responseCode of "100" is handled as success; local state is updated
                    // before the activity finishes.
                    if("100".equals(response_code)){
                        if (mType == TYPE_EMAIL) {
                            SharedPreTool.setUEmailState(EditUserInfo_Confirm.this, SharedPreTool.TYPE_STATUS_CONFIRM);
                            SharedPreTool.setmEmail(EditUserInfo_Confirm.this, postContent);
                        }
                        if (mType == TYPE_MOBILE_PHONE) {
                            SharedPreTool.setuMobilePhoneState(EditUserInfo_Confirm.this,SharedPreTool.TYPE_STATUS_CONFIRM);
                            SharedPreTool.setmMobilePhone(EditUserInfo_Confirm.this,postContent);
                        }
                    Toast.makeText(EditUserInfo_Confirm.this,"验证成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                        // Any other code shows the server's responseMsg as the toast text.
                        JSONObject jobj = new JSONObject(response);
                        String msg = jobj.optString("responseMsg");
                        Toast.makeText(EditUserInfo_Confirm.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
                return null;
            }

            @Override
            public Void getError(VolleyError error) {
                // A network or HTTP failure only shows a toast; the code and panel stay as they
                // are, so the user can try again.
                Toast.makeText(EditUserInfo_Confirm.this,"验证失败",Toast.LENGTH_SHORT).show();
                return null;
            }
        }, this, postbody);
    }
    /**
     * First checks the input against the rule for mType, then picks the sending channel by the
     * input's own format, testing the phone pattern first.
     */
    private void doConfirmLogic(){
        String input = et_main.getText().toString().trim() ;
        // The emptiness check runs on the INNText output, so input that becomes empty after that
        // step does nothing.
        input = TextUtilForINN.INNText(input);
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if(mType==TYPE_EMAIL){
            String  email = et_main.getText().toString().trim();
            email = TextUtilForINN.INNText(email);
            if (!RegTool.isValidEmail(email)) {
                Toast.makeText(this,"邮箱格式不正确",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(mType==TYPE_MOBILE_PHONE){
            String  mobilePhone = et_main.getText().toString().trim();
            mobilePhone = TextUtilForINN.INNText(mobilePhone);
            if (!RegTool.isMobileNO_Low(mobilePhone)) {
                Toast.makeText(this,"手机号码格式不正确",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String  phoneOrEmail = et_main.getText().toString().trim();
        phoneOrEmail = TextUtilForINN.INNText(phoneOrEmail);
        if(RegTool.isMobileNO_Low(phoneOrEmail)){
            // The remembered value, the value sent and the value displayed are the raw trimmed
            // text, not the INNText result used for validation.
            mCurrent_Email_orPhone =  et_main.getText().toString().trim();
            doMobilePhoneLogic( et_main.getText().toString().trim() );
            tv_showtelephone_or_email.setText( et_main.getText().toString().trim());
            tv_indicator.setText("我们已发送验证码到这个手机");
        }else{
            String  email = et_main.getText().toString().trim();
            email = TextUtilForINN.INNText(email);
            if(RegTool.isValidEmail(email)){
                mCurrent_Email_orPhone =  et_main.getText().toString().trim();
                doEmailLogic( et_main.getText().toString().trim() );
                tv_indicator.setText("我们已发送验证码到这个邮箱");
                tv_showtelephone_or_email.setText( et_main.getText().toString().trim());
            }else{
                Toast.makeText(this,"您输入的数据格式不正确",Toast.LENGTH_SHORT).show();
            }
        }
    }
    private String mCurrent_Email_orPhone;
    /**
     * Opens the code panel and records VISIBLE so a recreation keeps it open; the following check
     * always passes right after the assignment.
     */
    private void doMobilePhoneLogic(String mText) {//Phone
        ll_confirm.setVisibility(View.VISIBLE);
        mVisableState = View.VISIBLE;
        if(mVisableState==View.VISIBLE){
            tv_confirm.setText("验证");
        }
        doSendMessage_Phone(mText);
    }
    private void doEmailLogic(String mText) {
        ll_confirm.setVisibility(View.VISIBLE);
        mVisableState = View.VISIBLE;
        if(mVisableState==View.VISIBLE){
            tv_confirm.setText("验证");
        }
        doSendMessage_Email(mText);
    }
    private  void doSendMessage_Phone(final String mText) {
      // Resetting the start time restarts the 60-second countdown on each resend.
      time = System.currentTimeMillis();

        code = InitCode.getmCode();
        SharedPreferences sp = getSharedPreferences("Appconfig",Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("code", code);
        // commit writes synchronously, so the new code is in preferences before the user can type
        // and verify it.
        editor.commit();

        final String symbol = this.getResources().getString(R.string.symbol);
        // The countdown starts before the SMS result is known.
        doSetElement();
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Starts as true, so if the encoding exception is thrown the result stays true.
                Boolean sent = true;
                try {
                    sent = mdSmsSend_u.sendCheck(code, mText + "", symbol);
                } catch (UnsupportedEncodingException e) {
                }
                return sent;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                    if(!result){
                        Toast.makeText(EditUserInfo_Confirm.this,"发送失败",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(EditUserInfo_Confirm.this,"发送成功",Toast.LENGTH_SHORT).show();
                    }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), "");
        // Resend is disabled and set to a fixed gray text color at once; mRunnable restores the
        // clickable state and blue color at 60 seconds.
        tv_seconds.setVisibility(View.VISIBLE);//秒数可见
        tv_resend.setClickable(false);
        tv_resend.setTextColor(0xff9d9d9d);
    }
    private void doSendMessage_Email(String mText) {
        time = System.currentTimeMillis();
         SharedPreferences sp = getSharedPreferences("Appconfig",Context.MODE_PRIVATE);
         code = InitCode.getmCode();
        Editor editor = sp.edit();
        editor.putString("code",code);
        editor.commit();
        doSetElement();
        // The email address and code go out as query parameters of a GET; the trailing "&" is part
        // of the string passed to UrlTool.
        String getBody = "email="+ mText + "&code="+ code+"&";
        String url = "http://api.example/user/sendEmail?"+getBody;
        url = UrlTool.getGetEncryptionUrl(url);
        VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
            @Override
            public Void getError(VolleyError error) {
                Toast.makeText(EditUserInfo_Confirm.this,"发送失败",Toast.LENGTH_SHORT).show();
                return null;
            }

            @Override
            public String getResult(String response) {
                // Any response body counts as sent; its content is not examined.
                Toast.makeText(EditUserInfo_Confirm.this,"发送成功",Toast.LENGTH_SHORT).show();
                return null;
            }
        },this);
        tv_seconds.setVisibility(View.VISIBLE);//秒数可见
        tv_resend.setClickable(false);
        tv_resend.setTextColor(0xff9d9d9d);
    }
    private void doSetElement() {
        if(tv_seconds!=null){
            // The first tick runs one second after the send; later ticks are scheduled by
            // mRunnable itself.
            tv_seconds.postDelayed(mRunnable, 1000);
        }
    }
    private boolean doCheck() {
        // Compares against the code last written to preferences, so only the most recent send's
        // code is accepted.
        String savedCode = getSharedPreferences("Appconfig",Context.MODE_PRIVATE).getString("code", "");
        savedCode = TextUtilForINN.INNText(savedCode);
        String enteredCode = et_code.getText().toString().trim();
        enteredCode = TextUtilForINN.INNText(enteredCode);
        // Both sides go through INNText and StringUtils.equals, which accepts null on either side
        // without throwing.
        if(!StringUtils.equals(savedCode, enteredCode)){
            Toast.makeText(this,"验证码不正确",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Falls back to a new Bundle when outState is null so the put below cannot throw.
        if(outState==null){
            outState = new Bundle();
        }
        outState.putInt("mVisableState",mVisableState);
        super.onSaveInstanceState(outState);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled ;
        // Only the first back press event (repeat count 0) closes the screen; held-key repeats and
        // other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            this.finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
