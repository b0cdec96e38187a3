/*
 * Keeps the logged-in user's session and profile, ITP membership data, search history and assorted
 * UI flags in Android SharedPreferences, through static get/set pairs that open their preference
 * file by name on each call. Login data comes in through SetLogin or setUserInfo, which map fields
 * of a server JSON object onto stored keys, and goes out through getUserInfo and single-field
 * getters. setNotLogin only lowers the login flag, while deleteSharedPreTool wipes the global
 * file. Most methods return a fallback ("", "-1", 0, -1, null or false) for a null context, but
 * several use the context unguarded. The per-user first-login flag is keyed by the stored user id,
 * so that id must be written before the flag is read or set.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.intel.yxapp.beans.ItpUser;
import com.intel.yxapp.beans.User_Info;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简单的SharedPreference工具类
 */
public class SharedPreTool {

    /**
     * Static helpers over several preference files. APPCONFIG_Global holds login, profile and app
     * state. APPCONFIG_Global_ITP holds ITP user data. The searchHistory file is
     * separate, and the default preferences back the generic boolean/string getters and click
     * state. Key strings are persisted on the device, so renaming one drops the values already
     * stored. Every write uses commit(), which writes to disk synchronously on the calling thread
     * and returns whether it succeeded.
     */
    private static final String APPCONFIG_GLOBAL = "APPCONFIG_Global";
    public static final String AUTO_PLAY = "auto_play";
    public static final String AUTO_PLAY_2 = "auto_play";
    public static final String IS_AUTO_START = "is_auto_start";


    /**
     * Keys such as company, address, itpStatus and itpGrade also exist in APPCONFIG_Global, but in
     * this file they hold separate values that the global setters and getters never touch.
     */
    private static final String APPCONFIG_GLOBAL_ITP = "APPCONFIG_Global_ITP";

    public static final int Type_Email = 1, Type_MobilePhone = 2;

    /**
     * isPhoneConfirm and isEmailConfirm compare stored status values with TYPE_STATUS_CONFIRM at
     * call time; these fields are not final, so assigning one elsewhere changes what those checks
     * accept.
     */
    public static int TYPE_STATUS_NOT_CONFIRM = 2;
    public static int TYPE_STATUS_CONFIRM = 1;
    public static int TYPE_STATUS_DEFAULT = 0;


    // 获取用户CHAT服务器令牌
    public static String getUserChatToken(Context context) {
        // A null context gives an empty string, the same result as a token that was never stored,
        // so callers cannot tell the two cases apart.
        return context == null ? "" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("mchatToken", "");
    }

    // 设置用户CHAT服务器令牌
    public static void setUserChatToken(String userChatToken, Context context) {
        // Unlike the getter there is no null check, so a null context throws NullPointerException.
        context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("mchatToken", userChatToken).commit();
    }

    /**
     * 功能：布尔值读取接口 参数：
     *
     * @param context      上下文
     * @param name         键
     * @param defaultValue 默认值
     * @return 指定键的值
     */
    public static boolean getBoolean(Context context, String name,
                                     boolean defaultValue) {
        // Reads the app's default preference file rather than APPCONFIG_Global, so these keys are
        // separate from the login and profile keys; the context is not checked for null.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean value = prefs.getBoolean(name, defaultValue);
        return value;
    }

    /**
     * 功能：布尔值保存接口 参数：
     *
     * @param context 上下文
     * @param name    键
     * @param value   值
     */
    public static boolean setBoolean(Context context, String name, boolean value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        return editor.commit();
    }

    /**
     * 功能：字符串值读取接口 参数：
     *
     * @param context      上下文
     * @param name         键
     * @param defaultValue 默认值
     * @return 指定键的值
     */
    public static String getString(Context context, String name,
                                   String defaultValue) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // defaultValue comes back only when the name is absent; a name stored with a non-string
        // type makes getString throw ClassCastException.
        String value = prefs.getString(name, defaultValue);
        return value;
    }

    /**
     * 功能：字符串值保存接口 参数：
     *
     * @param context 上下文
     * @param name    键
     * @param value   值
     */
    public static boolean setString(Context context, String name, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        // Writes to the default file, where getString with the same name reads it back.
        return editor.commit();
    }


    public static String getUserMobilePhone(Context context) {
        // A null context gives "-1" but a missing key gives "", so "-1" here signals the missing
        // context rather than a missing number.
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("mobilephone", "");
    }

    public static String getUserName(Context context) {
        // Reads "nickname", the same key getNickName uses; SetLogin fills it from the server's
        // "name" field.
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("nickname", "");
    }

    public static String getUserPicLink(Context context) {
        // Same "avatar" key as getUserAvatar, but this one guards against a null context.
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("avatar", "");
    }

    public static String getUserId(Context context) {
        // Both a null context and a never-stored id give "-1", and isFirsLogin then builds that
        // value into its per-user key.
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("UserId", "-1");
    }

    /**
     * 设置用户id
     *
     * @param context
     * @param userId
     */
    public static boolean setUserId(Context context, String userId) {
        // Replacing the id also switches which first-login flag isFirsLogin and setisFirstLogin
        // address.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("UserId", userId).commit() : false;
    }

    public static boolean isLogin(Context context) {
        // SetLogin raises this flag and setNotLogin lowers it; after deleteSharedPreTool the false
        // default applies again.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getBoolean("islogin", false) : false;
    }

    public static void setUserAvatar(String avatar, Context context) {
        // No null check: a null context throws NullPointerException.
        context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("avatar", avatar).commit();
    }

    public static String getUserAvatar(Context context) {
        return context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getString("avatar", "");
    }

    /**
     * Stored under "account", read back by getUserAName.
     */
    public static void setUserAName(String account, Context context) {
        context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("account", account).commit();
    }

    public static String getUserAName(Context context) {
        // No null guard, unlike most getters in this class.
        return context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getString("account", "");
    }

    /**
     * Builds a fresh bean from APPCONFIG_Global on every call; fields never written come back as
     * "" or 0. Key names differ from the bean names: "nickname" feeds setName, "name" feeds
     * setRealName and "uPosition" feeds setmPosition. The context must not be null.
     */
    public static User_Info getUserInfo(Context context) {
        User_Info m_User_Info = new User_Info();
        SharedPreferences m_SharedPreferences = context.getSharedPreferences(
                APPCONFIG_GLOBAL, Context.MODE_PRIVATE);
        m_User_Info.setAddress(m_SharedPreferences.getString("address", ""));
        m_User_Info.setCompany(m_SharedPreferences.getString("company", ""));
        m_User_Info.setEmail(m_SharedPreferences.getString("email", ""));
        m_User_Info.setIndustry(m_SharedPreferences.getString("industry", ""));
        m_User_Info
                .setCreatetime(m_SharedPreferences.getString("createtime", ""));
        m_User_Info.setMobilephone(m_SharedPreferences.getString(
                "mobilephone", ""));
        m_User_Info.setmPosition(m_SharedPreferences.getString("uPosition", ""));
        m_User_Info.setName(m_SharedPreferences.getString("nickname", ""));
        m_User_Info.setRealName(m_SharedPreferences.getString("name", ""));
        // itpStatus defaults to 0 here but to -1 in getItpStatus, so a user with no stored status
        // reads differently through the two paths.
        m_User_Info.setItpStatus(m_SharedPreferences.getInt("itpStatus", 0));
        m_User_Info.setImage(m_SharedPreferences.getString("image", ""));
        m_User_Info.setItpGrade(m_SharedPreferences.getString("itpGrade", ""));
        // The int key "id" is written by setUserInfo and is separate from the string "UserId" that
        // SetLogin and setUserId write.
        m_User_Info.setId(m_SharedPreferences.getInt("id", 0));
        m_User_Info.setInviteCode(m_SharedPreferences.getString("inviteCode", ""));
        // getInt throws ClassCastException if "integral" was stored as another type; the catch
        // lets the rest of the bean fill in and skips only setIntegral. A stored int 120 becomes
        // the string "120".
        try {
            int integral = m_SharedPreferences.getInt("integral", 0);
            m_User_Info.setIntegral(String.valueOf(integral));
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_User_Info.setGender(m_SharedPreferences.getString("gender", ""));
        m_User_Info.setProductnum(m_SharedPreferences.getInt("productnum", 0));
        m_User_Info.setCollectnum(m_SharedPreferences.getInt("collectnum", 0));
        m_User_Info.setUserRealName(m_SharedPreferences.getString("userRealName", ""));
        m_User_Info.setItgRuleUrl(m_SharedPreferences.getString("itgRuleUrl", ""));
        m_User_Info.setAvatar(m_SharedPreferences.getString("avatar", ""));
        m_User_Info.setInviteCode(m_SharedPreferences.getString("inviteCode", ""));
        /** 读取all节点 */
        Map<String, Object> all = (Map<String, Object>) m_SharedPreferences.getAll();

        // 关键字判断读信息提示
        if (all.containsKey("itpCode")) {
            // The containsKey check keeps toString off a missing entry; an absent key leaves
            // ITP_CODE unset.
            Object obj_itp_code = all.get("itpCode");
            m_User_Info.setITP_CODE(obj_itp_code.toString());
        }
        if (all.containsKey("itpGrade")) {
            // itpGrade reaches the bean twice: through setItpGrade from getString above and
            // through setITP_GRADE here.
            Object obj_itp_grade = all.get("itpGrade");
            m_User_Info.setITP_GRADE(obj_itp_grade.toString());
        }
        return m_User_Info;
    }

    /**
     * 首次使用应用 GeographicInformation IS allowed to collect
     *
     * @param context
     * @return
     */
    public static boolean canCollectGeographicInformation(Context context) {
        // Stays false until setGeographicInformation runs, and returns to false after
        // deleteSharedPreTool clears the file.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE)
                .getBoolean("canCollectGeographicInformation", false) : false;
    }

    /**
     * set the GeographicInformation state allow to Collect
     *
     * @param context
     * @return
     */
    public static boolean setGeographicInformation(Context context) {
        // Can only grant; no method in this class writes false back, apart from clearing the whole
        // file.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putBoolean("canCollectGeographicInformation", true)
                .commit() : false;
    }

    /**
     * 是否是第一次安装
     *
     * @param context
     */
    public static boolean isFirstInstall(Context context) {
        // A key never written reads as true, so a fresh install or a cleared global file counts as
        // a first install; a null context gives false.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getBoolean("isFirstInstall", true)
                : false;
    }

    public static boolean setisFirstInstall(Context context) {
        // Writes false, after which isFirstInstall stays false until the global file is cleared.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstInstall", false).commit() : false;
    }

    /**
     * 是否是第一次登陆
     *
     * @param context
     * @return
     */
    public static boolean isFirsLogin(Context context) {
        // The key joins a fixed prefix with the current user id, so id "42" gives
        // "isFirstlogin&&42" and each account has its own flag; with no stored id the key ends in
        // "-1" and every logged-out read shares it.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getBoolean(
                "isFirstlogin&&" + SharedPreTool.getUserId(context), true)
                : false;
    }

    public static boolean setisFirstLogin(Context context) {
        // Must run while the same user id is stored as when isFirsLogin was checked, or it marks a
        // different key.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstlogin&&" + SharedPreTool.getUserId(context),
                        false).commit() : false;
    }

    /**
     * 保存搜索记录
     *
     * @param context
     */
    private static final String SEARCH_HISTORY = "searchHistory";

    /**
     * Keeps the history as one string in which each entry is preceded by "@#￥". The new entry is
     * always appended at the end, so the string runs from oldest to newest. Returns false for a
     * null context or a failed commit.
     */
    public static boolean wriSearchH(Context context, String history) {
        boolean haschanged = false;
        if (context != null) {
            SharedPreferences m_SharedPreferences = context
                    .getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
            // The constant names both the preference file and the single key inside it.
            String mhistory = m_SharedPreferences.getString(SEARCH_HISTORY, "");
            String newEntry = TextUtilForINN.INNText(history);
            // Splitting an empty history gives one empty element, so the loop still runs once.
            String[] m_history = mhistory.split("@#￥");
            if (m_history != null && m_history.length > 0) {
                for (int i = 0; i < m_history.length; i++) {
                    // The comparison uses the converted text from TextUtilForINN.INNText, but the
                    // removal uses the raw history. If history is "a" and the converted text
                    // equals the stored segment "a", "@#￥a@#￥b" becomes "@#￥b", and the append
                    // then gives "@#￥b@#￥a".
                    if (StringUtils.equals(newEntry, m_history[i])) {
                        // 去掉已有的相同记录（按字面匹配）
                        mhistory = mhistory.replace("@#￥" + history, "")
                                .replace(history, "");
                    }
                }
            }
            // The stored string keeps its leading separator; getSearchHistory strips it when
            // reading.
            haschanged = m_SharedPreferences.edit()
                    .putString(SEARCH_HISTORY, mhistory + "@#￥" + history).commit();
        }
        return haschanged;
    }

    public static boolean ClearHistory(Context context) {
        boolean isSuccess = false;
        if (context != null) {
            SharedPreferences m_SharedPreferences = context
                    .getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
            // Stores an empty string instead of removing the key; either way the history reads
            // back as empty.
            isSuccess = m_SharedPreferences.edit()
                    .putString(SEARCH_HISTORY, "").commit();
        }
        return isSuccess;
    }

    /**
     * 读取搜索记录
     *
     * @param context
     * @return
     */
    public static String getSearchHistory(Context context) {
        // replaceFirst drops only the leading separator, so "@#￥b@#￥a" comes back as "b@#￥a" for
        // the caller to split. A null context gives "".
        return context == null ? "" : context
                .getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE)
                .getString(SEARCH_HISTORY, "").replaceFirst("@#￥", "");
    }

    public static boolean isITP(Context context) {
        // Only status 3 counts as ITP; a missing key reads as 0, which does not.
        return context != null
                && context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getInt("itpStatus", 0) == 3;
    }

    public static boolean isITPWait(Context context) {
        // Statuses 1 and 2 count as waiting; 0, 3 and any other value do not.
        if (context != null) {
            int status = context.getSharedPreferences(APPCONFIG_GLOBAL,
                    Context.MODE_PRIVATE).getInt("itpStatus", 0);
            if (status == 1 || status == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same key as setItpStatus. Whichever wrote last decides isITP, isITPWait and getItpStatus.
     */
    public static boolean setITPStatus(Context context, int status) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putInt("itpStatus", status).commit() : false;
    }

    /**
     * Runs the same test as isITPWait on the same key.
     */
    public static boolean getITPWait(Context context) {
        if (context != null) {
            int status = context.getSharedPreferences(APPCONFIG_GLOBAL,
                    Context.MODE_PRIVATE).getInt("itpStatus", 0);
            if (status == 1 || status == 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean setITPFragmentPosition(Context context, int position) {
        return context != null ? context.getSharedPreferences(
                APPCONFIG_GLOBAL, Context.MODE_PRIVATE).edit()
                .putInt("ITPFragmentPosition", position).commit() : false;
    }

    /**
     * Gives -1 both when nothing was stored and when the context is null.
     */
    public static int getITPFragmentPosition(Context context) {
        return context != null ? context.getSharedPreferences(
                APPCONFIG_GLOBAL, Context.MODE_PRIVATE).getInt(
                "ITPFragmentPosition", -1) : -1;
    }

    /* 手机邮箱验证判断 */

    public static boolean isPhoneConfirm(Context context) {
        // A missing mobileStatus reads as 0, and only a value equal to TYPE_STATUS_CONFIRM
        // (initialised to 1) passes.
        if (context != null) {
            int status = context.getSharedPreferences(APPCONFIG_GLOBAL,
                    Context.MODE_PRIVATE).getInt("mobileStatus", 0);
            if (status == TYPE_STATUS_CONFIRM) {
                return true;
            }
        }
        return false;

    }

    public static boolean isEmailConfirm(Context context) {
        // Defaults to -1 rather than 0, but either way only the confirm value passes.
        return context != null
                && context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getInt("emailStatus", -1) == TYPE_STATUS_CONFIRM;

    }

    public static void setNotLogin(Context context) {
        // Only lowers the login flag. The id, profile and ITP fields stay stored until
        // deleteSharedPreTool clears the file.
        context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putBoolean("islogin", false).commit();
        // 赛车活动登陆状态
        SharedPreUtilForLottery.setItpStatus_ForLottery(context, -1);
        // A Toast needs a thread with a Looper, so call this method from the UI thread. A null
        // context throws before this point.
        Toast.makeText(context, "您已退出登录", Toast.LENGTH_SHORT).show();
    }

    public static void setAccountType(int Type, Context context) {
        // Setter and getter must keep the same key string "AccountTpye", or values already stored
        // are lost.
        context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE).edit().putInt("AccountTpye", Type).commit();
    }

    public static int getAccountType(Context context) {
        // Returns 0 when unset, which is neither Type_Email (1) nor Type_MobilePhone (2).
        return context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE).getInt("AccountTpye", 0);
    }

    public static void setUserData(User_Info m_User_Info, Context context) {
        // A null bean writes nothing; the context itself is not checked.
        if (m_User_Info != null) {
            SharedPreferences m_SharedPreferences = context.getSharedPreferences(APPCONFIG_GLOBAL,
                    Context.MODE_PRIVATE);
            // All profile fields go in one commit, with getName stored as "nickname" and
            // getRealName as "name". NumberUtils.toInt returns 0 for null or non-numeric text, so
            // "12" stores 12 and "abc" stores 0.
            m_SharedPreferences
                    .edit()
                    .putString("nickname", m_User_Info.getName())
                    .putString("email", m_User_Info.getEmail())
                    .putString("mobilephone", m_User_Info.getMobilephone())
                    .putString("company", m_User_Info.getCompany())
                    .putString("name", m_User_Info.getRealName())
                    .putString("industry", m_User_Info.getIndustry())
                    .putString("uPosition", m_User_Info.getmPosition())
                    .putInt("integral", NumberUtils.toInt(m_User_Info.getIntegral())).commit();
            // The avatar is overwritten only when the image list has an entry. This is a
            // separate commit after the profile one, so the profile can be stored without the
            // avatar.
            if (m_User_Info.getImageList() != null
                    && m_User_Info.getImageList().size() > 0) {
                m_SharedPreferences.edit()
                        .putString("avatar", m_User_Info.getImageList().get(0))
                        .commit();
            }

        }
    }

    /**
     * 功能描述：获取用户昵称
     */
    public static String getNickName(Context context) {
        // Same key as getUserName; a null context gives "-1" and a missing key gives "".
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("nickname", "");
    }

    public static boolean setNickName(Context context, String nickname) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("nickname", nickname).commit() : false;
    }

    /**
     * 功能描述：获取用户真实姓名
     */
    public static String getRealName(Context context) {
        // SetLogin fills "name" from the JSON "userRealName", but setUserInfo fills it from the
        // JSON "name", so the value depends on which ran last.
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("name", "");
    }

    public static boolean setRealName(Context context, String realName) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("name", realName).commit() : false;
    }

    /**
     * 功能描述：获取用户所在行业
     */
    public static String getIndustry(Context context) {
        // Only a null context gives "-1"; a missing key gives "".
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("industry", "");
    }

    public static boolean setIndustry(Context context, String industry) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("industry", industry).commit() : false;
    }

    /**
     * 功能描述：获取用户所在公司
     */
    public static String getCompany(Context context) {
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("company", "");
    }

    public static boolean setCompany(Context context, String company) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("company", company).commit() : false;
    }

    /**
     * 功能描述：获取用户职位
     */
    public static String getUposition(Context context) {
        return context == null ? "-1" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("uPosition", "");
    }

    public static boolean setUposition(Context context, String position) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("uPosition", position).commit() : false;
    }

    /**
     * 功能描述： 获取邮箱状态
     */
    public static int getUEmailState(Context context) {
        // Defaults to -1 when unset, the same default isEmailConfirm uses.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getInt("emailStatus", -1) : -1;
    }

    public static boolean setUEmailState(Context context, int state) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putInt("emailStatus", state).commit() : false;
    }

    /**
     * 功能描述：获取电话
     */
    public static String getMobilePhone(Context context) {
        // Unlike getUserMobilePhone, a null context gives "" here.
        return context == null ? "" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("mobilephone", "");
    }

    /**
     * 功能描述：获取邮箱
     */
    public static String getEmail(Context context) {
        return context == null ? "" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("email", "");
    }

    /**
     * 保存邮箱
     */
    public static boolean setmEmail(Context context, String email) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("email", email).commit() : false;
    }

    /**
     * 保存手机号码
     */
    public static boolean setmMobilePhone(Context context, String mobilephone) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("mobilephone", mobilephone).commit() : false;
    }

    /**
     * 功能描述： 用户登陆后用户信息整理
     */
    public static void SetLogin(JSONObject m_JSONObject, Context context) {
        // A null JSON object leaves storage untouched and skips the push alias; a null context
        // with non-null JSON throws.
        if (m_JSONObject != null) {
            //获取用户头像
            JSONArray userAvatararray = m_JSONObject.optJSONArray("imageList");
            String avatar = "";
            if (null != userAvatararray && userAvatararray.length() >= 1) {
                avatar = userAvatararray.optString(0);
            }


            // All login fields go in one editor commit, so they are written together. UserId comes
            // from optString directly, without the "null" filtering applied to the other string
            // fields. Integer fields missing from the JSON are stored as 0.
            context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE).edit().putBoolean("islogin", true)
                    .putString("UserId", m_JSONObject.optString("id"))
                    .putString("nickname", getStringFromJsonObject(m_JSONObject, "name"))
                    .putString("mobilephone", getStringFromJsonObject(m_JSONObject, "mobilephone"))
                    .putString("email", getStringFromJsonObject(m_JSONObject, "email"))
                    .putString("company", getStringFromJsonObject(m_JSONObject, "company"))
                    .putString("name", getStringFromJsonObject(m_JSONObject, "userRealName"))
                    .putString("uPosition", getStringFromJsonObject(m_JSONObject, "uPosition"))
                    .putInt("itpStatus", getIntFromJsonObject(m_JSONObject, "itpStatus"))
                    .putInt("integral", getIntFromJsonObject(m_JSONObject, "integral"))
                    .putString("itpCode", getStringFromJsonObject(m_JSONObject, "itpCode"))
                    .putString("itpGrade", getStringFromJsonObject(m_JSONObject, "itpGrade"))
                    .putInt("mobileStatus", getIntFromJsonObject(m_JSONObject, "mobileStatus"))
                    .putInt("emailStatus", getIntFromJsonObject(m_JSONObject, "emailStatus"))
                    .putString("industry", getStringFromJsonObject(m_JSONObject, "industry"))
                    .putString("avatar", avatar)
                    .putString("createtime", getStringFromJsonObject(m_JSONObject, "createtime"))
                    .commit();

            // Sets the JPush alias to the same id stored as UserId. The callback shows a Toast
            // only for response code 0 and ignores other codes.
            JPushInterface.setAlias(context, m_JSONObject.optString("id"), new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    if (responseCode == 0) {
                        Toast.makeText(context, "设置别名成功", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 从json对象中获取string值，最好使用
     *
     * @param optJSONObject 待获取对象的json
     * @param key           键
     * @return string值
     */
    private static String getStringFromJsonObject(JSONObject optJSONObject, String key) {
        // optString gives "" for a missing key, and a JSON null can come back as the text "null",
        // which is also turned into "". The returned string therefore never equals "null", so
        // stored profile fields never show that word.
        String result = optJSONObject.optString(key);
        if (TextUtils.isEmpty("" + result) || "null".equals(result)) {
            result = "";
        }
        return result;
    }

    private static int getIntFromJsonObject(JSONObject optJSONObject, String key) {
        // The value comes from optInt, which gives 0 for a missing or non-numeric key; a JSON
        // value 3 or "3" gives 3.
        int result = optJSONObject.optInt(key);
        if (TextUtils.isEmpty("" + result) || "null".equals(result)) {
            result = -1;
        }
        return result;
    }

    /**
     * 功能描述： 获取手机验证状态
     */
    public static int getuMobilePhoneState(Context context) {
        // Defaults to -1 here, while isPhoneConfirm reads a missing key as 0; neither value equals
        // TYPE_STATUS_CONFIRM.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getInt("mobileStatus", -1) : -1;
    }

    public static boolean setuMobilePhoneState(Context context, int state) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putInt("mobileStatus", state).commit() : false;
    }

    /***
     * 功能：积分加上接口 参数：
     */
    public static boolean addIntegraL(Context context, int add_edintegral) {
        // Adds to the stored total with plain int addition, which wraps past Integer.MAX_VALUE. A
        // missing key counts as 0, so adding 5 stores 5.
        boolean success = false;
        // A null context stores nothing and returns false.
        if (context != null) {
            int integral = context.getSharedPreferences(APPCONFIG_GLOBAL,
                    Context.MODE_PRIVATE).getInt("integral", 0);
            success = context
                    .getSharedPreferences(APPCONFIG_GLOBAL,
                            Context.MODE_PRIVATE).edit()
                    .putInt("integral", integral + add_edintegral).commit();
        }
        return success;
    }

    /**
     * 功能：积分保存接口 参数：
     */
    public static boolean setIntegraL(Context context, int integral) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putInt("integral", integral).commit() : false;
    }

    /**
     * 功能：积分减少接口 参数：
     */
    public static boolean cutDownIntegraL(Context context,
                                          int cut_down_edintegral) {
        boolean success = false;
        // Subtracts with no lower bound, so cutting 30 from 20 stores -10; a missing key counts as
        // 0, and plain int subtraction wraps below Integer.MIN_VALUE.
        if (context != null) {
            int integral = context.getSharedPreferences(APPCONFIG_GLOBAL,
                    Context.MODE_PRIVATE).getInt("integral", 0);
            success = context
                    .getSharedPreferences(APPCONFIG_GLOBAL,
                            Context.MODE_PRIVATE).edit()
                    .putInt("integral", integral - cut_down_edintegral)
                    .commit();
        }
        return success;
    }

    /**
     * 功能：积分读取接口 参数：
     */
    public static int getIntegraL(Context context) {
        // Unlike getUserInfo, this getInt call is not wrapped, so an "integral" stored as another
        // type makes it throw.
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getInt("integral", 0) : 0;
    }

    public static void setITPInfo(FragmentActivity onMainActivity, JSONObject m_JSONObject) {
        // Overwrites only company, ITP status, integral, code and grade. There are no null checks,
        // so a null activity or JSON object throws NullPointerException. An integral or itpStatus
        // missing from the JSON is stored as 0.
        onMainActivity.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit()
                .putString("company", getStringFromJsonObject(m_JSONObject, "company"))
                .putInt("itpStatus", getIntFromJsonObject(m_JSONObject, "itpStatus"))
                .putInt("integral", getIntFromJsonObject(m_JSONObject, "integral"))
                .putString("itpCode", getStringFromJsonObject(m_JSONObject, "itpCode"))
                .putString("itpGrade", getStringFromJsonObject(m_JSONObject, "itpGrade"))
                .commit();
    }

    /**
     * 功能： 清除SharedPreferences 参数：
     */
    public static boolean deleteSharedPreTool(Context context) {
        // Clears every key in APPCONFIG_Global, including login, profile, ITP status and
        // first-install flags. The ITP file, search history and default preferences
        // are kept.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().clear().commit() : false;
    }

    public static boolean isFirstInstall_leveoTwo(Context context) {
        // Returns false for every call without reading storage.
        return false;
    }

    /**
     * 功能：获取提示音 参数： *
     */
    public static String getRemindSoundDig(Context context) {
        // Gives "0" both for a null context and when nothing was stored.
        return context == null ? "0" : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("sound", "0");
    }

    /**
     * 功能：设置提示音 参数： *
     */
    public static boolean setRemindSoundDig(Context context, String dig) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("sound", dig).commit() : false;
    }

    /**
     * 功能：获取发现Fragment的缓存数据 参数： *
     */
    public static String getFindCache(Context context) {
        // A null context gives null but a missing key gives "", so callers must handle both.
        return context == null ? null : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("findCache", "");
    }

    /**
     * 功能：设置发现Fragment的缓存数据 参数： *
     */
    public static boolean setFindCache(Context context, String cache) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("findCache", cache).commit() : false;
    }

    /**
     * 功能：设置欢迎页面背景图 参数： *
     */
    public static boolean setGuideCache(Context context, String bitmap) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("bitmap", bitmap).commit() : false;
    }

    /**
     * 功能：获取欢迎页面背景图 参数： *
     */
    public static String getGuideCache(Context context) {
        // As with getFindCache, a null context gives null and a missing key gives "".
        return context == null ? null : context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("bitmap", "");
    }

    /**
     * 获取聊天链接状态
     *
     * @param context
     * @return
     */
    public static boolean getRongConnectStatus(Context context) {
        // Stays false until setRongConnectStatus stores true, and returns to false after
        // deleteSharedPreTool.
        return context != null ? context.getSharedPreferences(
                APPCONFIG_GLOBAL, Context.MODE_PRIVATE).getBoolean("isSuccess",
                false) : false;

    }

    /**
     * 设置聊天链接状态
     *
     * @param context
     * @param isSuccess true 成功，false 失败
     * @return
     */
    public static boolean setRongConnectStatus(Context context,
                                               final boolean isSuccess) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putBoolean("isSuccess", isSuccess).commit() : false;
    }

    /**
     * A missing key or null context gives -1.
     */
    public static int getItpStatus(Context context) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getInt("itpStatus", -1) : -1;
    }

    public static String getItpGrade(Context context) {
        // A null context gives null; a missing key gives "".
        return context == null ? null : context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getString("itpGrade", "");
    }

    public static String getImage(Context context) {
        return context == null ? null : context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getString("image", "");
    }

    /**
     * 功能：设置SessionId，WebView发送到详情页面接口 参数：
     */
    public static boolean setWebViewCache(Context context, String web_view) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("sjid", web_view).commit() : false;
    }

    public static boolean setInviteCode(Context context, String invite_Code) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("inviteCode", invite_Code).commit() : false;
    }

    public static String getInviteCoString(Context context) {
        // Both a null context and a missing key give "-1", while getUserInfo reads the same key
        // with "" as its default.
        return context == null ? "-1" : context.getSharedPreferences(APPCONFIG_GLOBAL,
                Context.MODE_PRIVATE).getString("inviteCode", "-1");
    }

    public static boolean setAddress(Context context, String post_address) {
        // Writes to APPCONFIG_Global; set_ITPUSER_Address keeps a separate address in the ITP
        // file.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("address", post_address).commit() : false;
    }

    public static boolean setItpStatus(Context context, int itpStatus) {
        // Same key as setITPStatus, so the two setters are interchangeable.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putInt("itpStatus", itpStatus).commit() : false;
    }

    public static boolean setItpGrade(Context context, String itpGrade) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("itpGrade", itpGrade).commit() : false;
    }

    public static boolean setImage(Context context, String image) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("image", image).commit() : false;
    }

    public static boolean set_ITPUSER_FirstUserName(Context context,
                                                    String firstUserName) {
        // The ITPUSER getters return "-1" for a missing key, while getITPUserInfo reads these same
        // keys with "" as its default.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL_ITP,
                        Context.MODE_PRIVATE).edit()
                .putString("firstUserName", firstUserName).commit() : false;
    }

    public static String get_ITPUSER_FirstUserName(Context context) {
        return context == null ? "-1" : context.getSharedPreferences(
                APPCONFIG_GLOBAL_ITP, Context.MODE_PRIVATE).getString(
                "firstUserName", "-1");
    }

    public static boolean set_ITPUSER_Company(Context context, String company) {
        // This "company" lives in the ITP file and is independent of the global "company" written
        // by setCompany, SetLogin and setITPInfo.
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL_ITP,
                        Context.MODE_PRIVATE).edit()
                .putString("company", company).commit() : false;
    }

    public static String get_ITPUSER_Company(Context context) {
        return context == null ? "-1" : context.getSharedPreferences(
                APPCONFIG_GLOBAL_ITP, Context.MODE_PRIVATE).getString(
                "company", "-1");
    }

    public static boolean set_ITPUSER_userName(Context context, String userName) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL_ITP,
                        Context.MODE_PRIVATE).edit()
                .putString("userName", userName).commit() : false;
    }

    public static String get_ITPUSER_userName(Context context) {
        return context == null ? "-1" : context.getSharedPreferences(
                APPCONFIG_GLOBAL_ITP, Context.MODE_PRIVATE).getString(
                "userName", "-1");
    }

    public static boolean set_ITPUSER_Address(Context context, String address) {
        return context != null ? context
                .getSharedPreferences(APPCONFIG_GLOBAL_ITP,
                        Context.MODE_PRIVATE).edit()
                .putString("address", address).commit() : false;
    }

    public static String get_ITPUSER_Address(Context context) {
        return context == null ? "-1" : context.getSharedPreferences(
                APPCONFIG_GLOBAL_ITP, Context.MODE_PRIVATE).getString(
                "address", "-1");
    }

    /**
     * getITPUserInfo reassigns this to the ITP file on each call before reading from it.
     */
    private static SharedPreferences spItp = null;
    private static Object context;
    private static String webView;

    /**
     * Writes every ItpUser field in one commit and returns the boxed commit result; a null context
     * or info throws NullPointerException. getITPUserInfo reads the same keys back.
     */
    public static Boolean setITPUserInfo(Context context, ItpUser info) {
        // 获取sp
        SharedPreferences sp = context.getSharedPreferences(
                APPCONFIG_GLOBAL_ITP, Context.MODE_PRIVATE);

        // 获取编辑
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("integralCount", info.getIntegralCount());
        edit.putInt("userId", info.getUserId());
        edit.putString("userName", info.getUserName());
        edit.putInt("itpStatus", info.getItpStatus());
        edit.putString("gid", info.getGid());
        edit.putString("itpGrade", info.getItpGrade());
        edit.putString("company", info.getCompany());
        edit.putString("firstUserName", info.getFirstUserName());
        edit.putBoolean("firstOrNot", info.isFirstOrNot());
        edit.putBoolean("itpChangeOrNot", info.isItpChangeOrNot());
        edit.putString("address", info.getAddress());
        edit.putString("ruleUrl", info.getRuleUrl());
        edit.putString("imageList", info.getImageList());
        return edit.commit();
    }

    /**
     * Missing keys give 0 or "", except firstOrNot and itpChangeOrNot, which default to true, so a
     * never-written ITP file reports both flags as true.
     */
    public static ItpUser getITPUserInfo(Context context) {
        ItpUser info = new ItpUser();
        spItp = context.getSharedPreferences(APPCONFIG_GLOBAL_ITP,
                Context.MODE_PRIVATE);
        info.setIntegralCount(spItp.getInt("integralCount", 0));
        info.setUserId(spItp.getInt("userId", 0));
        info.setUserName(spItp.getString("userName", ""));
        info.setItpStatus(spItp.getInt("itpStatus", 0));
        info.setGid(spItp.getString("gid", ""));
        info.setItpGrade(spItp.getString("itpGrade", ""));
        info.setCompany(spItp.getString("company", ""));
        info.setFirstUserName(spItp.getString("firstUserName", ""));
        info.setAddress(spItp.getString("address", ""));
        info.setImageList(spItp.getString("imageList", ""));
        info.setFirstOrNot(spItp.getBoolean("firstOrNot", true));
        info.setItpChangeOrNot(spItp.getBoolean("itpChangeOrNot", true));
        info.setRuleUrl(spItp.getString("ruleUrl", ""));
        return info;
    }

    /**
     * Writes the server profile in one commit, with no null checks. Here "name" comes from the
     * JSON "name", whereas SetLogin puts the JSON "name" in "nickname" and fills "name" from
     * "userRealName". Integer fields absent from the JSON are stored as 0, including "id".
     */
    public static void setUserInfo(Context activity, JSONObject object) {
        activity.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE).edit()
                .putInt("itpStatus", getIntFromJsonObject(object, "itpStatus"))
                .putString("address", getStringFromJsonObject(object, "address"))
                .putInt("integral", getIntFromJsonObject(object, "integral"))
                .putString("company", getStringFromJsonObject(object, "company"))
                .putInt("firstUserId", getIntFromJsonObject(object, "firstUserId"))
                .putString("itpGrade", getStringFromJsonObject(object, "itpGrade"))
                .putInt("id", getIntFromJsonObject(object, "id"))
                .putString("inviteCode", getStringFromJsonObject(object, "inviteCode"))
                .putString("name", getStringFromJsonObject(object, "name"))
                .putString("email", getStringFromJsonObject(object, "email"))
                .putString("gender", getStringFromJsonObject(object, "gender"))
                .putString("mobilephone", getStringFromJsonObject(object, "mobilephone"))
                .putInt("productnum", getIntFromJsonObject(object, "productnum"))
                .putInt("collectnum", getIntFromJsonObject(object, "collectnum"))
                .putString("userRealName", getStringFromJsonObject(object, "userRealName"))
                .putString("itgRuleUrl", getStringFromJsonObject(object, "itgRuleUrl"))
                .commit();
    }

    public static boolean setULoacation(Context context, String uLocation) {
        return context != null ? context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .edit().putString("city", uLocation).commit() : false;
    }

    public static String getULoacation(Context context) {
        // A null context gives "-1"; a missing city gives "".
        return context == null ? "-1" : context.getSharedPreferences(APPCONFIG_GLOBAL, Context.MODE_PRIVATE)
                .getString("city", "");
    }

    // 点击状态读取
    public static boolean getClickStatus(Context context, String name, boolean defaultValue) {
        // Uses the same default preference file as getBoolean, so both methods read the same value
        // for a given name.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean value = prefs.getBoolean(name, defaultValue);
        return value;
    }

    /**
     * 功能：布尔值保存接口 参数：
     *
     * @param context 上下文
     * @param name    键
     * @param value   值
     */
    public static boolean setClickStatus(Context context, String name, boolean value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        // Returns the commit result; getBoolean sees the value under the same name.
        return editor.commit();
    }
}
