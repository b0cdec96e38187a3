/*
 * Holds the ordered list of bracketed text codes for chat emoticons as one shared static list. An
 * anonymous ArrayList subclass fills it in an instance initializer when the class loads. Entries
 * keep insertion order, so each code's position comes from this listing, and inserting or
 * reordering lines shifts the index of every later code.
 */
package com.intel.yxapp.utils;

import java.util.ArrayList;

public class EmotionTool {

	/**
	 * Public, static and mutable, so an add or remove by any caller changes the list for all of
	 * them.
	 */
	public static ArrayList<String> gEmojiList = new ArrayList<String>() {
		// The anonymous subclass inherits ArrayList's Serializable, so it declares its own serial
		// version.
		private static final long serialVersionUID = 1L;
		{
			add("[微笑]");
			add("[撇嘴]");
			add("[色]");
			add("[发呆]");
			add("[得意]");
			add("[流泪]");
			add("[害羞]");
			add("[闭嘴]");
			add("[睡]");
			add("[大哭]");
			add("[尴尬]");
			add("[发怒]");
			add("[调皮]");
			add("[呲牙]");
			add("[惊讶]");
			add("[难过]");
			add("[酷]");
			add("[冷汗]");
			add("[抓狂]");
			add("[吐]");
			add("[偷笑]");
			add("[愉快]");
			add("[白眼]");
			add("[傲慢]");
			add("[饥饿]");
			add("[困]");
			add("[惊恐]");
			add("[流汗]");
			add("[憨笑]");
			add("[悠闲]");
			add("[奋斗]");
			add("[咒骂]");
			add("[疑问]");
			add("[嘘]");
			add("[晕]");
			add("[疯了]");
			add("[衰]");
			add("[骷髅]");
			add("[敲打]");
			add("[再见]");
			add("[擦汗]");
			add("[抠鼻]");
			add("[鼓掌]");
			add("[糗大了]");
			add("[坏笑]");
			add("[左哼哼]");
			add("[右哼哼]");
			add("[哈欠]");
			add("[鄙视]");
			add("[委屈]");
			add("[快哭了]");
			add("[阴险]");
			add("[亲亲]");
			add("[吓]");
			add("[可怜]");
			add("[菜刀]");
			add("[西瓜]");
			add("[啤酒]");
			add("[篮球]");
			add("[乒乓]");
			add("[咖啡]");
			add("[饭]");
			add("[猪头]");
			add("[玫瑰]");
			add("[凋谢]");
			add("[嘴唇]");
			add("[爱心]");
			add("[心碎]");
			add("[蛋糕]");
			add("[闪电]");
			add("[炸弹]");
			add("[刀]");
			add("[足球]");
			add("[瓢虫]");
			add("[便便]");
			add("[月亮]");
			add("[太阳]");
			add("[礼物]");
			add("[拥抱]");
			add("[强]");
			add("[弱]");
			add("[握手]");
			add("[胜利]");
			add("[抱拳]");
			add("[勾引]");
			add("[拳头]");
			add("[差劲]");
			add("[爱你]");
			add("[NO]");
			add("[OK]");
			add("[爱情]");
			add("[飞吻]");
			add("[跳跳]");
			add("[发抖]");
			add("[怄火]");
			add("[转圈]");
			add("[磕头]");
			add("[回头]");
			add("[跳绳]");
			add("[投降]");
			add("[激动]");
			add("[街舞]");
			add("[献吻]");
			add("[左太极]");
			add("[右太极]");
		}
	};
	

}
