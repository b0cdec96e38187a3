/*
 * Records reward points for user actions through a two-request server exchange and mirrors each
 * change in a locally stored total. Each public action method passes a fixed action string to
 * DoNormal. When the user is logged in or the isReg flag is set, DoNormal first asks
 * getIntegralInfo for an id, then posts that id with the stored user id to saveIntegralRecord. The
 * save reply reaches the action's own callback, which parses it and, when responseCode is "100",
 * shows a toast and adds or removes a fixed amount through SharedPreTool. The methods ending in
 * "_" take a caller-supplied callback instead, and every error callback here does nothing.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.interfaces_base.StringCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralUtil {

    // 上传商品
    public static void DoPublishProduct(final Context mContext) {
        // Only the toast uses the server's responseData; on success the local total grows by a
        // fixed 50 whatever that field holds, so a reported "30" would be shown while the stored
        // total still rises by 50.
        DoPublishProduct_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    // Putting the literal first means a missing responseCode, which optString
                    // turns into an empty string, just fails the check instead of throwing; a
                    // reply that is not JSON lands in the empty catch, so nothing is shown or
                    // stored.
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {
                            String score = o.optString("responseData");
                            Toast.makeText(mContext, "您已获得产品上传积分"+score, Toast.LENGTH_SHORT).show();
                            SharedPreTool.addIntegraL(mContext, 50);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    /**
     * isReg is true, so the cancel request is sent even when SharedPreTool reports no login.
     */
    public static void DoCancelCollect_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(true, "cancelProduct", mContext, mIdCallback);
    }

    public static void DoComment_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(true, "comment", mContext, mIdCallback);
    }

    /**
     * Sends the "comment" action and, on success, shows the server-reported score and adds 2 to
     * the local total.
     */
    public static void DoComment(final Context mContext) {
        DoComment_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {
                            String score = o.optString("responseData");
                            Toast.makeText(mContext, "您已获得评论积分"+score, Toast.LENGTH_SHORT).show();
                            SharedPreTool.addIntegraL(mContext, 2);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    public static void DoCancelCollect(final Context mContext) {
        DoCancelCollect_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {
                            String score = o.optString("responseData");
                            Toast.makeText(mContext, "您已减少收藏产品积分"+score, Toast.LENGTH_SHORT).show();
                            // Subtracts the same 5 that DoCollect adds, so a collect followed by a
                            // cancel leaves the local total unchanged when both succeed.
                            SharedPreTool.cutDownIntegraL(mContext, 5);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    /**
     * Passes isReg true, so DoNormal skips its login check for product uploads.
     */
    public static void DoPublishProduct_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(true, "productupload", mContext, mIdCallback);
    }

    public static void DoReg(final Context mContext) {
        DoReg_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {
                            // The toast text is fixed and ignores responseData, unlike the other
                            // actions that show a score.
                            Toast.makeText(mContext, "您已获得注册积分50分", Toast.LENGTH_SHORT).show();
                            SharedPreTool.addIntegraL(mContext, 50);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    /**
     * Succeeds silently: no toast is shown, and only 50 is added to the local total when
     * responseCode is "100".
     */
    public static void DoReg_PublishProduct(final Context mContext) {
        DoReg_PublishProduct_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {
                            SharedPreTool.addIntegraL(mContext, 50);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    public static void DoReg_PublishProduct_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(true, "neice", mContext, mIdCallback);
    }

    /**
     * isReg true lets this request go out while SharedPreTool.isLogin is still false.
     */
    public static void DoReg_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(true, "reg", mContext, mIdCallback);
    }

    public static void DoCollect(final Context mContext) {
        DoCollect_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {
                            String score = o.optString("responseData");
                            Toast.makeText(mContext, "您已获得收藏积分"+score, Toast.LENGTH_SHORT).show();
                            SharedPreTool.addIntegraL(mContext, 5);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    /**
     * Like DoSign_, this passes isReg false, so when the user is not logged in DoNormal sends
     * nothing and DoCollect's callback never runs.
     */
    public static void DoCollect_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(false, "praise", mContext, mIdCallback);
    }

    /**
     * Asks the server for an integral id by posting "action=<action>" to the URL built by
     * UrlTool.getGetEncryptionUrl, then reads responseData.id from the reply and hands it to
     * mIdCallback. With a null context nothing is sent. If the reply is not JSON, or responseData
     * is missing or not an object, mIdCallback is never called and the chain stops here.
     */
    public static void DoPost_get_IntegralId(final String action, Context mContext,
                                              final StringCallBack mIdCallback) {
        if (mContext != null) {
            String url = UrlTool.getGetEncryptionUrl("https://mobile-service.example/integralApp/getIntegralInfo?");
            String postBody = "action=" + action;
            VolleyCallBackUtil.DoPostStringResult(url, mContext, new StringCallBack() {
                @Override
                public Void getError(VolleyError volleyError) {

                    return null;
                }

                @Override
                public String getResult(String response) {
                    try {
                        JSONObject o = new JSONObject(response);
                        if (o != null) {
                            JSONObject r = o.optJSONObject("responseData");
                            if (r != null) {
                                // An absent id comes back from optString as an empty string and is
                                // still forwarded to the save step.
                                String id = r.optString("id");
                                mIdCallback.getResult(id);
                            }
                        }
                    } catch (JSONException e) {

                    }
                    return null;
                }
            },mContext, postBody);
        }
    }

    // 签到
    public static void DoSign(final Context mContext) {
        // On success signing in adds 2 to the local total, the same amount as a comment.
        DoSign_(mContext, new StringCallBack() {
            @Override
            public Void getError(VolleyError volleyError) {
                return null;
            }

            @Override
            public String getResult(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    if ("100".equals(o.optString("responseCode"))) {
                        if (mContext != null) {

                            String score = o.optString("responseData");
                            Toast.makeText(mContext, "您已获得今日签到积分"+score, Toast.LENGTH_SHORT).show();
                            SharedPreTool.addIntegraL(mContext, 2);
                        }
                    }
                } catch (JSONException e) {

                }
                return null;
            }
        });
    }

    /**
     * With isReg false, a signed-out user gets no request and no callback.
     */
    public static void DoSign_(Context mContext, StringCallBack mIdCallback) {
        DoNormal(false, "signin", mContext, mIdCallback);
    }

    // 发送getIntegralInfo请求以获得一个积分id，然后将此id作为参数发送saveIntegralRecord请求以保存积分使之生效
    public static void DoNormal(boolean isReg, String action, final Context mContext,
                                 final StringCallBack mIdCallback) {
        // This is the only login check in the chain; when it fails neither request is made and
        // mIdCallback is never called.
        if (SharedPreTool.isLogin(mContext) || isReg) {
            DoPost_get_IntegralId(action, mContext, new StringCallBack() {
                @Override
                public Void getError(VolleyError volleyError) {
                    return null;
                }

                @Override
                public String getResult(String response) {
                    try {
                        // Any exception thrown while starting the save request is swallowed here,
                        // so such a failure ends the chain without notice.
                        DoPost_save_Integral(response, mContext, mIdCallback);
                    } catch (Exception e) {

                    }
                    return null;
                }
            });
        }
    }

    /**
     * Posts the id to saveIntegralRecord and passes the raw, unparsed reply to mcallback, which
     * does its own JSON handling. The body joins the stored user id and the id, so userId "42" and
     * iId "7" give "userId=42&iId=7". With a null context nothing is sent.
     */
    public static void DoPost_save_Integral(String iId, Context mContext,
                                             final StringCallBack mcallback) {
        if (mContext != null) {
            String url = UrlTool.getGetEncryptionUrl("https://mobile-service.example/integralApp/saveIntegralRecord?");
            String postBody = "userId=" + SharedPreTool.getUserId(mContext) + "&iId=" + iId;
            VolleyCallBackUtil.DoPostStringResult(url, mContext, new StringCallBack() {
                @Override
                public Void getError(VolleyError volleyError) {
                    return null;
                }

                @Override
                public String getResult(String response) {
                    // mcallback is invoked directly, so it must not be null; its return value is
                    // ignored.
                    mcallback.getResult(response);
                    return null;
                }
            },mContext, postBody);
        }
    }
}
