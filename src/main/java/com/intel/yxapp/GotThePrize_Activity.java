/*
 * Lets a lottery winner enter a name, phone number, postal address and postcode to claim a prize,
 * and share the win on WeChat. onCreate reads the prize and its origin from the intent, may hand
 * off to LotterResultActivity depending on the prize's review status, then builds the form,
 * prefills it from cached details and shows the prize image scaled to the screen width. Submitting
 * posts the form to the award server; a "not shared yet" reply opens a dialog that leads into the
 * share flow. Sharing first fetches a page link (shareUrl) from the server, then builds a WeChat
 * web-page message for a chat or the timeline. The progress dialog, the share dialogs, shareUrl,
 * the WeChat handle and the form fields are shared fields that these steps read and reset.
 */
package com.intel.yxapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.beans.AwardBean;
import com.intel.yxapp.beans.LotteryPostBean;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：填写中奖资料界面
 */

public class GotThePrize_Activity extends BaseImageLoaderAndUmengActivity {

    /**
     * Starts at 100 and is overwritten in onCreate from the "award_id" extra, which falls back to
     * 100 again when absent.
     */
    private int award_id = 100;
    private Dialog dialog;
    /**
     * Inserted into both WeChat share titles right after "中抽中了".
     */
    private String prizeName = "";
    /**
     * The prize being claimed; its awardId is sent with both the share-link and the submit
     * requests, and its status picks the redirect in onCreate.
     */
    private AwardBean mCurrent_awardBean;
    /**
     * Filled by getAwardRecord, one bean per record in the server's responseData array.
     */
    private List<AwardBean> mAwardBeans = new ArrayList<>();
    private int myawardType;//入口标志！
    /**
     * Chooses which image URL extra is read and displayed: "Lottery_Activity" uses
     * big_awardImageUrl, "LotterResultActivity" uses awardImageUrl, and any other value leaves the
     * prize image unloaded.
     */
    private String from;
    /**
     * Assigned in initViews and read by both share bodies, so a share can only be built after
     * initViews has run.
     */
    private String title;
    private String awardImageUrl;
    private String big_awardImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = AirbnbAPP.getmLoader();
        // ARGB_8888 keeps the prize images' colours, and IN_SAMPLE_POWER_OF_2 scales down by
        // halving, which keeps decoded prize images small in memory.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // Keys read here are "AwardBean", "myawardType" and "from"; myawardType keeps its current
        // value, 0, when the extra is missing.
        mCurrent_awardBean = (AwardBean) getIntent().getSerializableExtra("AwardBean");
        myawardType = getIntent().getIntExtra("myawardType", myawardType);
        from = getIntent().getStringExtra("from");

        if ("Lottery_Activity".equals(from)) {
            big_awardImageUrl = getIntent().getStringExtra("big_awardImageUrl");
        }

        if ("LotterResultActivity".equals(from)) {
            awardImageUrl = getIntent().getStringExtra("awardImageUrl");
        }

        // A blank bean stands in when no prize was passed, so the status switch and later awardId
        // reads never dereference null.
        if (mCurrent_awardBean == null) {
            mCurrent_awardBean = new AwardBean();
        }

        // Status 0 redirects only when luckyName is non-empty and not the literal text "null",
        // which is how org.json's optString renders a JSON null; otherwise the form is shown. Each
        // redirect calls finish() and starts LotterResultActivity, but finish() only schedules
        // closing, so the code below still runs.
        switch (mCurrent_awardBean.status) {
            case 0:// 审核中
                if (!TextUtils.isEmpty(mCurrent_awardBean.luckyName) && !"null".equals(mCurrent_awardBean.luckyName)) {
                    Toast.makeText(this, "审核中", Toast.LENGTH_SHORT).show();
                    doCheckIngPrize();
                }
                break;
            case 1:// 审核通过
                Toast.makeText(this, "审核通过", Toast.LENGTH_SHORT).show();
                doCheckPass();
                break;
            case 2:// 审核不通过
                Toast.makeText(this, "审核未通过", Toast.LENGTH_SHORT).show();
                doCheckNotPass();
                break;
            default:
                break;
        }
        award_id = getIntent().getIntExtra("award_id", 100);
        // Must precede initViews and doAddAward, which both look up views in this layout.
        setContentView(R.layout.activity_got_the_prize_);
        initViews();
        // Runs after initViews because it adds to ll_container, which initViews assigns.
        doAddAward();
    }

    /**
     * Posts u_id with bingo=1 and turns every element of responseData into an AwardBean holding
     * its id and awardType. The first element is then treated as the current prize: its id, type,
     * status and luckyName go into the lottery preferences along with the has-won flag. An empty
     * or missing array stores has-won as false; malformed JSON leaves the list empty and the
     * preferences untouched.
     */
    private void getAwardRecord() {

        String url = UrlTool.getGetEncryptionUrl("https://app-server.example/q2/award/getAwardRecord?");
        String body = "u_id=" + SharedPreTool.getUserId(this) + "&bingo=1";
        VolleyCallBackUtil.DoPostStringResult(url, this.getClass().getSimpleName(), new StringCallBack() {

            @Override
            public String getResult(String responseStr) {
                if (mAwardBeans == null) {
                    mAwardBeans = new ArrayList<>();
                }
                // Clearing first makes a repeated call replace the list rather than append to it.
                mAwardBeans.clear();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONArray objArray = jsonObject.optJSONArray("responseData");
                    if (objArray != null && objArray.length() > 0) {
                        for (int i = 0; i < objArray.length(); i++) {
                            AwardBean award_Bean = new AwardBean();
                            JSONObject prize_list_obj = objArray.optJSONObject(i);
                            int awardId = prize_list_obj.optInt("id");
                            int awardType = prize_list_obj.optInt("awardType");
                            award_Bean.prizeType = awardType;
                            award_Bean.awardId = awardId;
                            mAwardBeans.add(award_Bean);
                        }
                        // Only index 0 feeds the saved prize state; later records live only in
                        // mAwardBeans.
                        JSONObject prize_list_obj = objArray.optJSONObject(0);
                        int awardId = prize_list_obj.optInt("id");
                        int awardType = prize_list_obj.optInt("awardType");
                        String lucyName = prize_list_obj.optString("luckyName");
                        int status = objArray.optJSONObject(0).optInt("status");//获取审核状态
                        SharedPreUtilForLottery.setIsHaveWIN(GotThePrize_Activity.this);
                        SharedPreUtilForLottery.setPrizeId(GotThePrize_Activity.this, awardId);
                        SharedPreUtilForLottery.setPrizeType(GotThePrize_Activity.this, awardType);
                        SharedPreUtilForLottery.setPrizeStatus(GotThePrize_Activity.this, status);
                        SharedPreUtilForLottery.setLuckyName(GotThePrize_Activity.this, lucyName);
                    } else {
                        SharedPreUtilForLottery.setIsHaveWIN(GotThePrize_Activity.this, false);
                    }
                } catch (JSONException e) {
                }
                return super.getResult(responseStr);
            }
        }, getApplicationContext(), body);
    }

    protected void doShowSpecialView() {
    }

    /**
     * Result screen Type 3 corresponds to status 1 (approved); doCheckNotPass uses Type 2 for
     * status 2 and doCheckIngPrize uses Type 1 for status 0.
     */
    private void doCheckPass() {
        finish();
        Intent intent = new Intent(this, LotterResultActivity.class);
        intent.putExtra("Type", 3);
        startActivity(intent);
    }

    private void doCheckNotPass() {
        finish();
        Intent intent = new Intent(this, LotterResultActivity.class);
        intent.putExtra("Type", 2);
        startActivity(intent);
    }

    /**
     * Type 1 is also what goGetThePrize sends after a successful submit, so both lead to the same
     * result screen.
     */
    private void doCheckIngPrize() {
        finish();
        Intent intent = new Intent(this, LotterResultActivity.class);
        intent.putExtra("Type", 1);
        startActivity(intent);
    }

    /**
     * Inflates exactly one prize_item into ll_container, loads its image from the URL chosen by
     * from, then resizes it through doAdapt.
     */
    protected void doAddAward() {
        Log.i("aaccdd", mCurrent_awardBean.toString());
        for (int i = 0; i < 1; i++) {
            View view = View.inflate(this, R.layout.prize_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_prize);
            if ("Lottery_Activity".equals(from)) {
                mImageLoader.displayImage(big_awardImageUrl, iv, options);
            }
            if ("LotterResultActivity".equals(from)) {
                mImageLoader.displayImage(awardImageUrl, iv, options);
            }

            ll_container.addView(view);
        }
        doAdapt();
    }

    /**
     * Looks up iv_prize within ll_container's subtree and sets its size to the full screen width
     * by a height of 0.625 times the width, a 16:10 box; for example, a 1080-pixel-wide screen
     * gives 1080 × 675.
     */
    private void doAdapt() {
        ImageView iv_prize = (ImageView) ll_container.findViewById(R.id.iv_prize);
        int screenWidth = getScreenWidth(this);
        int height_top = (int) (screenWidth * 0.625f);

        ViewGroup.LayoutParams layoutParams01 = iv_prize.getLayoutParams();
        layoutParams01.width = screenWidth;
        layoutParams01.height = height_top;
        iv_prize.setLayoutParams(layoutParams01);
    }

    /**
     * Uses the application context's display metrics, so the width is in pixels for the current
     * orientation.
     */
    public static int getScreenWidth(Context cx) {
        int screenWidth = 0;
        DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        return screenWidth;
    }

    private LinearLayout ll_container;
    private EditText et_name;
    private EditText et_telephone;
    private EditText et_address;
    private EditText et_postcode;
    private ImageView iv_prize;

    /**
     * Sets the title used in shares, loads the header prize image chosen by from, binds the four
     * form fields and turns the top-right iv_search icon into a share button.
     */
    private void initViews() {
        title = "IoT Partner招募活动";
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        iv_prize = (ImageView) findViewById(R.id.iv_prize);
        if ("Lottery_Activity".equals(from)) {
            mImageLoader.displayImage(big_awardImageUrl, iv_prize, options);
        }
        if ("LotterResultActivity".equals(from)) {
            mImageLoader.displayImage(awardImageUrl, iv_prize, options);
        }
        et_name = (EditText) findViewById(R.id.et_name);
        et_telephone = (EditText) findViewById(R.id.et_telephone_number);
        et_address = (EditText) findViewById(R.id.et_address);
        et_postcode = (EditText) findViewById(R.id.et_postcode);
        // Prefills from the details cached by goGetThePrize's successful submit, so a returning
        // winner sees what they last sent.
        LotteryPostBean prizePostMessage = SharedPreUtilForLottery.getPrizePostMessage(this);
        et_name.setText(prizePostMessage.lucy_name);
        et_telephone.setText(prizePostMessage.lucy_phone_number);
        et_address.setText(prizePostMessage.lucy_address);
        et_postcode.setText(prizePostMessage.post_code);

        ImageView iv_share = (ImageView) findViewById(R.id.iv_search);
        iv_share.setImageResource(R.drawable.icon_share);
        iv_share.setVisibility(View.VISIBLE);
        iv_share.setClickable(true);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });
    }

    /**
     * Opens the share dialog only once a name has been typed; otherwise it only shows a toast.
     */
    protected void doShare() {

        if (et_name != null && TextUtils.isEmpty(et_name.getText())) {
            Toast.makeText(this, "请先输入姓名", Toast.LENGTH_SHORT).show();
        } else {
            dialog_Share = ShowDialog.getShareDialog_for_lottery(this);
            // The ll_hide section of the shared dialog layout is hidden for this screen.
            dialog_Share.getWindow().getDecorView().findViewById(R.id.ll_hide).setVisibility(View.GONE);
            dialog_Share.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.got_the_prize_, menu);
        return true;
    }

    public void dofinish(View view) {
        finish();
    }

    /**
     * Releases the WeChat handle if any share created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.unregisterApp();
        }
    }

    /**
     * Created on the first share and replaced by a new instance on each later share; unregistered
     * in onDestroy.
     */
    protected IWXAPI api;

    /**
     * Set by doShare and cleared by hideShare, so every doShare builds a fresh dialog.
     */
    private Dialog dialog_Share;

    /**
     * Click handlers from the share dialog: 1 selects the WeChat timeline, 0 a chat with a friend;
     * both close the dialog before requesting the share link.
     */
    public void doshareFriendCircle(View view) {
        hideShare();
        getShareData(1);
    }

    public void doshareWeiXinFriend(View view) {
        hideShare();
        getShareData(0);
    }

    /**
     * Nulling the field lets the null check here and in later calls tell whether a dialog is still
     * open.
     */
    private void hideShare() {
        if (dialog_Share != null) {
            dialog_Share.dismiss();
            dialog_Share = null;
        }
    }

    /**
     * 组装网页消息并发送给微信好友
     *
     * @param api
     */
    protected void doweixinFriendShare_Body(IWXAPI api) {
        // Sends shareUrl as a web page to a WeChat chat. With the name "张三" the title reads "张三IoT
        // Partner招募活动中抽中了", then prizeName and "！"; unlike the timeline title it has no "在"
        // between name and title.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // A blank name falls back to "我" (me), so the title always starts with a subject.
        String userName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            userName = "我";
        }
        msg.title = userName + title+"中抽中了"+prizeName+"！";
        msg.description = "大家快来参加吧！";
        // The thumbnail is the app launcher icon, converted to bytes by BitmapUtil.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A type prefix plus the current time in milliseconds keeps transaction ids distinct
        // between shares.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//表示发送给微信好友
        api.sendReq(req);
    }

    /**
     * 组装网页消息并发送到朋友圈
     *
     * @param api
     */
    protected void doWeixinFriendCircleShare_Body(IWXAPI api) {
        // Same as the chat share but targets the timeline, and its title also carries the
        // "大家快来参加吧！" invitation, since only the title is built here with "在" before the activity
        // name.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        String userName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            userName = "我";
        }
        msg.title = userName + "在" + title + "中抽中了" + prizeName + "！" + "大家快来参加吧！";
        msg.description = "大家快来参加吧！";
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;//表示发送给朋友圈
        api.sendReq(req);
    }

    /**
     * 分享到朋友圈
     */
    protected void doweixinFriendCircleShare() {
        // Makes sure a handle exists, unregisters it, then creates a new one that the body uses to
        // send.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        api.unregisterApp();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        doWeixinFriendCircleShare_Body(api);
    }

    /**
     * 分享到微信好友
     */
    protected void doweixinFriendShare() {
        // Same handle handling as the timeline share, then sends to a chat.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        api.unregisterApp();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        doweixinFriendShare_Body(api);
    }

    /**
     * A null type yields only the millisecond timestamp; otherwise the type is prefixed, e.g.
     * "webpage" followed by the timestamp digits.
     */
    protected String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shows a progress dialog and posts the prize id and user id to showHonor. Only responseCode
     * "100" continues: responseMsg becomes shareUrl and Type 0 shares to a chat, Type 1 to the
     * timeline. Any other code, a parse error or a network error just closes the progress dialog
     * with no message.
     */
    private void getShareData(final int Type) {
        dialog = ShowDialog.getProgressDialog(this);
        dialog.show();
        String url = UrlTool.getGetEncryptionUrl("https://app-server.example/q2/award/showHonor?");
        String body = "id=" + mCurrent_awardBean.awardId + "&u_id=" + SharedPreTool.getUserId(this);
        VolleyCallBackUtil.DoPostStringResult(url, this.getClass().getSimpleName(), new StringCallBack() {
            @Override
            public String getResult(String responseStr) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String responseCode = jsonObject.optString("responseCode");
                    if ("100".equals(responseCode)) {
                        // The link must be stored before dispatching, because both share bodies
                        // read shareUrl.
                        shareUrl = new JSONObject(responseStr).optString("responseMsg");

                        if (Type == 0) {
                            doweixinFriendShare();
                        }
                        if (Type == 1) {
                            doweixinFriendCircleShare();
                        }

                    }
                } catch (JSONException e) {
                }
                return super.getResult(responseStr);
            }

            @Override
            public Void getError(VolleyError volleyError) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return super.getError(volleyError);
            }
        }, getApplicationContext(), body);
    }

    /**
     * Trims all four fields, validates them, then posts the claim. Reply code 2005 means the user
     * has not shared yet and opens the please-share dialog; 2003, 2004 and 2006 show a request
     * error; 100 caches the details and moves to the result screen; any other code shows a failure
     * toast.
     */
    public void goGetThePrize(View view) {
        String userName = et_name.getText().toString().trim();
        String telephone = et_telephone.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String postCode = et_postcode.getText().toString().trim();

        if (checkEditTextInfo(userName, telephone, address, postCode)) {
            dialog = ShowDialog.getProgressDialog(this);
            dialog.show();
            // The request body is joined by hand from the trimmed field values, in this key order:
            // id, u_id, luckyName, userPhone, address, postCode. The typed name and address are URL-encoded.
            final String postBody = "id=" + mCurrent_awardBean.awardId + "&u_id=" + SharedPreTool.getUserId(this) + "&luckyName=" + Uri.encode(userName) + "&userPhone=" + telephone + "&address=" + Uri.encode(address) + "&postCode=" + postCode;
            String url = UrlTool.getGetEncryptionUrl("https://app-server.example/q2/award/getAward?");
            VolleyCallBackUtil.DoPostStringResult(url, this.getClass().getSimpleName(), new StringCallBack() {
                @Override
                public String getResult(String responseStr) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String responseCode = jsonObject.optString("responseCode");
                        // Any open please-share dialog is closed and dropped first, so repeated
                        // 2005 replies never stack dialogs.
                        if ("2005".equals(responseCode)) {//未分享
                            if (dialog_pleaseShare != null) {
                                dialog_pleaseShare.dismiss();
                                dialog_pleaseShare = null;
                            }
                            Toast.makeText(GotThePrize_Activity.this, "未分享", Toast.LENGTH_SHORT).show();
                            dialog_pleaseShare = ShowDialog.pleaseShare(GotThePrize_Activity.this);
                            dialog_pleaseShare.show();
                            return "";
                        } else if ("2006".equals(responseCode) || "2004".equals(responseCode) || "2003".equals(responseCode)) {//提交异常
                            Toast.makeText(GotThePrize_Activity.this, "请求异常", Toast.LENGTH_SHORT).show();
                            return "";
                        } else if ("100".equals(responseCode)) {//提交成功
                            Toast.makeText(GotThePrize_Activity.this, "提交资料成功", Toast.LENGTH_SHORT).show();
                            // The cached details are what initViews prefills next time.
                            LotteryPostBean lotteryPostBean = new LotteryPostBean();
                            lotteryPostBean.lucy_address = address;
                            lotteryPostBean.lucy_name = userName;
                            lotteryPostBean.post_code = postCode;
                            lotteryPostBean.lucy_phone_number = telephone;
                            SharedPreUtilForLottery.setPrizePostMessage(GotThePrize_Activity.this, lotteryPostBean);//缓存Post实物信息！！
                            //跳转至抽奖结果界面
                            Intent intent = new Intent(GotThePrize_Activity.this, LotterResultActivity.class);
                            // Type 1 opens the result screen in its under-review state, matching
                            // doCheckIngPrize.
                            intent.putExtra("Type", 1);
                            startActivity(intent);
                            finish();
                            return "";
                        } else {//提交失败
                            Toast.makeText(GotThePrize_Activity.this, "提交资料失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                    return super.getResult(responseStr);
                }

                @Override
                public Void getError(VolleyError volleyError) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(GotThePrize_Activity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    return super.getError(volleyError);
                }
            }, getApplicationContext(), postBody);
        }
    }

    /**
     * Checks in order name, phone, phone format, address, postcode; the first failure shows its
     * toast and returns false. The phone format is tested through RegTool.isMobileNO_Low before
     * address and postcode, so a bad number is reported even when the address is also empty.
     */
    private boolean checkEditTextInfo(String userName, String telephone, String address, String postcode) {
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(telephone)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (RegTool.isMobileNO_Low(telephone)) {
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(this, "邮寄地址不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(postcode)) {
                    Toast.makeText(this, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Empty until getShareData receives code 100; the share bodies send whatever it holds.
     */
    private String shareUrl = "";
    /**
     * Created for a 2005 reply; closed by doCloselotteryDialog, which leaves the reference set.
     */
    private Dialog dialog_pleaseShare;

    public void doCloselotteryDialog(View view) {
        if (dialog_pleaseShare != null) {
            dialog_pleaseShare.dismiss();
        }
    }

    /**
     * Handler for the please-share dialog's go-now button: closes that dialog, then runs the same
     * name check and share dialog as the toolbar share icon.
     */
    public void goRightNow(View view) {
        Toast.makeText(this, "我这就去", Toast.LENGTH_SHORT).show();
        doCloselotteryDialog(null);
        doShare();
    }

    /**
     * Only the first back-press event (repeat count 0) finishes the screen and is consumed;
     * held-key repeats and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
