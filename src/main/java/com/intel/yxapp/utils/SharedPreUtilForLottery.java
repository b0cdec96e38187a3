/*
 * Persists one user's lottery state in the private SharedPreferences file named by SP_FOR_LOTTERY:
 * remaining draw count, winner name, prize status, type and id, a won flag, an ITP status and a
 * four-part postal record. Every setter commits synchronously and returns the commit result, or
 * false when the context is null. Every getter returns a fixed default (0, "", -1, false or an
 * empty-field bean) both for a null context and for a key that was never written. A value is read
 * back only by the getter paired with its setter under the same key.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.intel.yxapp.beans.LotteryPostBean;

public class SharedPreUtilForLottery {

	/**
	 * All methods open this one file, so renaming it would leave previously stored values unread.
	 */
	private static final String SP_FOR_LOTTERY = "lottery_sp";

	/**
	 * 存储抽奖次数
	 * 
	 * @param context
	 */
	public static boolean setLotteryTime(final Context context, int time) {
		if (context == null) {
			return false;
		}
		// Negative counts are clamped, so setLotteryTime(ctx, -3) stores 0 and getLoteryTime then
		// returns 0.
		if (time < 0) {
			time = 0;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.edit().putInt("lotteryTime", time).commit();
	}

	/**
	 * 获取抽奖次数
	 * 
	 * @param context
	 * @return
	 */
	public static int getLoteryTime(final Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getInt("lotteryTime", 0);
	}

	/**
	 * 存储抽奖用户
	 * 
	 * @param context
	 */
	public static boolean setLuckyName(final Context context, String luckyname) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// A null luckyname removes the key, as SharedPreferences.Editor.putString does with null,
		// so getLuckyName then returns "". This key is separate from the lucy_name key written by
		// setPrizePostMessage.
		return sp.edit().putString("luckyname", luckyname).commit();
	}

	/**
	 * 获取抽奖用户
	 * 
	 * @param context
	 * @return
	 */
	public static String getLuckyName(final Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getString("luckyname", "");
	}

	/**
	 * 中奖状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean setPrizeStatus(final Context context,
			final int isWin) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// isWin is stored unchecked, and -1 is what getPrizeStatus returns when nothing was
		// stored, so writing -1 reads back the same as never writing.
		return sp.edit().putInt("prize_status", isWin).commit();
	}

	/**
	 * 中奖状态
	 * 
	 * @param context
	 * @return
	 */
	public static int getPrizeStatus(final Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getInt("prize_status", -1);
	}

	/**
	 * 设置奖品
	 */
	public static boolean setPrizeType(final Context context,
			final int prizeType) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// A stored -1 cannot be told apart from an unset prize type, and the same holds for prize
		// id below.
		return sp.edit().putInt("prize_type", prizeType).commit();
	}

	/**
	 * 获得奖品
	 * 
	 * @param context
	 * @return
	 */
	public static int getPrizeType(final Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getInt("prize_type", -1);
	}

	/**
	 * 设置奖品ID
	 */
	public static boolean setPrizeId(final Context context, final int prizeId) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.edit().putInt("prize_id", prizeId).commit();
	}

	/**
	 * 获得奖品ID
	 * 
	 * @param context
	 * @return
	 */
	public static int getPrizeId(final Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getInt("prize_id", -1);
	}

	/**
	 * 设置是否已经中奖
	 */
	public static boolean setIsHaveWIN(final Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// This overload always writes true; the boolean overload below is the one that can clear
		// the flag.
		return sp.edit().putBoolean("win", true).commit();
	}
	/**
	 * 设置是否已经中奖
	 * 
	 */
	public static boolean setIsHaveWIN(final Context context ,boolean hasWin) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// Both overloads share the "win" key that isHaveWin reads.
		return sp.edit().putBoolean("win", hasWin).commit();
	}
	/**
	 * 判断是否已经中奖
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isHaveWin(final Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getBoolean("win", false);
	}

	/**
	 * 设置ITP状态
	 */
	public static boolean setItpStatus_ForLottery(final Context context,
			final int itpStatus) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// Paired with geItpStatus_ForLottery, which returns -1 when this key is unset.
		return sp.edit().putInt("ItpStatus_ForLottery", itpStatus).commit();
	}

	/**
	 * 获取ITP状态
	 * 
	 * @param context
	 * @return
	 */
	public static int geItpStatus_ForLottery(final Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		return sp.getInt("ItpStatus_ForLottery", -1);
	}
	public static boolean setPrizePostMessage(final Context context,LotteryPostBean bean) {
		// bean itself must be non-null, since its fields are read after this check. A null field
		// removes that key, which then reads back as "".
		if (context == null) {
			return false;
		}

		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// All four keys go into one editor and one commit, so they are written together or the
		// commit returns false.
		return sp.edit().putString("lucy_address", bean.lucy_address).putString("lucy_name", bean.lucy_name)
				.putString("lucy_phone_number",bean.lucy_phone_number).putString("post_code", bean.post_code)
				.commit();
	}
	public static LotteryPostBean getPrizePostMessage(final Context context) {
		// The bean is created before the null check, so even a null context yields a non-null bean
		// holding whatever its constructor sets.
		LotteryPostBean bean = new LotteryPostBean();
		if (context == null) {
			return bean;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FOR_LOTTERY,
				Context.MODE_PRIVATE);
		// Missing keys read as "", so an address that was never saved gives a bean of four empty
		// strings.
		bean.lucy_address = sp.getString("lucy_address", "");
		bean.lucy_name = sp.getString("lucy_name", "");
		bean.lucy_phone_number = sp.getString("lucy_phone_number", "");
		bean.post_code = sp.getString("post_code", "");
		return bean;
	}
}
