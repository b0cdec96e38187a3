package com.intel.yxapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.intel.yxapp.beans.ChatBean;
import com.intel.yxapp.beans.Classify_Child;
import com.intel.yxapp.beans.Classify_bean;
import com.intel.yxapp.beans.CommentBean;
import com.intel.yxapp.beans.MyPublish_bean;
import com.intel.yxapp.beans.Params_bean;
import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.beans.Product_Param;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.beans.ResponseData_find;
import com.intel.yxapp.beans.Subject_bean;
import com.intel.yxapp.beans.UnReadBean;
import com.intel.yxapp.beans.User_Info;

/**
 * Turns the server's JSON into beans. The JSON keys of a bean are its field names. Missing
 * strings read as "", missing numbers as 0, and lists are never null inside a bean.
 */
public class JsonUtil {

	/** 聊天记录 responseData.messageList; null when there is no list. */
	public static List<ChatBean> getChatBeans(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<ChatBean> beans = new ArrayList<ChatBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				ChatBean bean = new ChatBean();
				bean.setContent(obj.optString("content"));
				bean.setSenderId(obj.optString("senderId"));
				bean.setSessionId(obj.optString("sessionId"));
				bean.setSendtime(obj.optString("sendtime"));
				beans.add(bean);
			}
		}
		return beans;
	}

	/** 分类参数 responseData.paramClassifyBean; null when there is no list. */
	public static List<Params_bean> getParamsBeans(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<Params_bean> beans = new ArrayList<Params_bean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				Params_bean bean = new Params_bean();
				bean.setId(obj.optString("id"));
				bean.setName(obj.optString("name"));
				bean.setIsMulti(obj.optInt("isMulti"));
				bean.setPdType(obj.optInt("pdType"));
				bean.setValues(getStrings(obj.optJSONArray("values")));
				beans.add(bean);
			}
		}
		return beans;
	}

	/**
	 * 更多评价: the whole reply, whose responseData is the list of comments. Every comment
	 * carries the three counts. Never null; an unreadable reply gives an empty list.
	 */
	public static List<CommentBean> getMoreComments(String response) {
		List<CommentBean> beans = new ArrayList<CommentBean>();
		try {
			JSONArray array = new JSONObject(response).optJSONArray("responseData");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						beans.add(getComment(obj));
					}
				}
			}
		} catch (JSONException e) {
		}
		return beans;
	}

	/** 产品详情 responseData; null when there is no product. */
	public static Product_Detail getProductDetail(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		Product_Detail detail = new Product_Detail();
		detail.setId(obj.optString("id"));
		detail.setName(obj.optString("name"));
		detail.setPrice(obj.optString("price"));
		detail.setDescription(obj.optString("description"));
		detail.setStatus(obj.optString("status"));
		detail.setC_father_id(obj.optString("c_father_id"));
		detail.setClsID(obj.optString("clsID"));
		detail.setITP(obj.optBoolean("isITP"));
		detail.setCollect(obj.optBoolean("isCollect"));
		detail.setStrangerId(obj.optString("strangerId"));
		detail.setMobilePhone(obj.optString("mobilePhone"));
		detail.setManufacturer(obj.optString("manufacturer"));
		detail.setManufacturerDesc(obj.optString("manufacturerDesc"));
		detail.setCollectTimes(obj.optString("collectTimes"));
		detail.setPublisherPicLink(obj.optString("publisherPicLink"));
		detail.setPublishName(obj.optString("publishName"));
		detail.setCommentGrade(obj.optString("commentGrade"));
		detail.setCommentNum(obj.optString("commentNum"));
		detail.setProductPicLink(obj.optString("productPicLink"));
		detail.setItpGrade(obj.optString("itpGrade"));
		detail.setItpStatus(obj.optInt("itpStatus"));
		detail.setParent_name(obj.optString("parent_name"));
		detail.setuCreate_time(obj.optString("uCreate_time"));
		detail.setuCreate_city(obj.optString("uCreate_city"));
		detail.setProduct_pics(getStrings(obj.optJSONArray("product_pics")));
		List<Product_Param> parameters = new ArrayList<Product_Param>();
		JSONArray params = obj.optJSONArray("parameters");
		if (params != null) {
			for (int i = 0; i < params.length(); i++) {
				JSONObject param = params.optJSONObject(i);
				if (param != null) {
					Product_Param bean = new Product_Param();
					bean.setPid(param.optString("pid"));
					bean.setPname(param.optString("pname"));
					bean.setPvalue(param.optString("pvalue"));
					bean.setMulti(param.optBoolean("isMulti"));
					parameters.add(bean);
				}
			}
		}
		detail.setParameters(parameters);
		JSONObject comment = obj.optJSONObject("comment_bean");
		detail.setComment_bean(comment == null ? null : getComment(comment));
		detail.setmSimilar_productList(getProducts(obj.optJSONArray("mSimilar_productList")));
		return detail;
	}

	/** 筛选结果 responseData.products; never null. */
	public static List<Product_bean> getFilterProducts(JSONArray array) {
		return getProducts(array);
	}

	/** 子分类 responseData, each with its children; never null. */
	public static ArrayList<Classify_Child> getChildForSlideUp(JSONArray array) {
		ArrayList<Classify_Child> childs = new ArrayList<Classify_Child>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					Classify_Child child = new Classify_Child();
					child.setId(obj.optString("id"));
					child.setCode(obj.optString("code"));
					child.setName(obj.optString("name"));
					child.setChildrenClassifies(getChildForSlideUp(obj.optJSONArray("childrenClassifies")));
					childs.add(child);
				}
			}
		}
		return childs;
	}

	/** 未读消息 messageRecordList; never null. */
	public static List<UnReadBean> getUnreadMessage(JSONArray array) {
		List<UnReadBean> beans = new ArrayList<UnReadBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					UnReadBean bean = new UnReadBean();
					bean.setSenderId(obj.optString("SenderId"));
					bean.setSenderAvatar(obj.optString("SenderAvatar"));
					bean.setSenderName(obj.optString("SenderName"));
					bean.setReceiverAvatar(obj.optString("ReceiverAvatar"));
					bean.setReciverName(obj.optString("ReciverName"));
					bean.setHistory(obj.optBoolean("isHistory"));
					bean.setReceiverId(obj.optString("receiverId"));
					bean.setMessageCount(obj.optString("messageCount"));
					bean.setTime(obj.optString("time"));
					bean.setStranger_pic_link(obj.optString("stranger_pic_link"));
					bean.setStringer_name(obj.optString("stringer_name"));
					bean.setStranger_message_one(obj.optString("stranger_message_one"));
					bean.setCount(obj.optString("count"));
					bean.setSessionId(obj.optString("sessionId"));
					bean.setUserId(obj.optString("userId"));
					beans.add(bean);
				}
			}
		}
		return beans;
	}

	/** 消息记录 messageRecordList: rows keep their unread count for the badge. Never null. */
	public static List<UnReadBean> getUnreadMessage_enforced(JSONArray array) {
		return getUnreadMessage(array);
	}

	/** 搜索结果 responseData; never null. */
	public static List<Product_bean> getParsedProduct(JSONArray array) {
		return getProducts(array);
	}

	/**
	 * 发现页 the whole reply. Null when it is not JSON or has no responseData object; otherwise
	 * contentOrder and the three lists are never null.
	 */
	public static ResponseData_find getResponseData_find(String response, Context context) {
		try {
			JSONObject obj = new JSONObject(response).optJSONObject("responseData");
			if (obj == null) {
				return null;
			}
			ResponseData_find data = new ResponseData_find();
			data.setContentOrder(getStrings(obj.optJSONArray("contentOrder")));
			List<Classify_bean> classifies = new ArrayList<Classify_bean>();
			JSONArray array = obj.optJSONArray("classifies");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						Classify_bean bean = new Classify_bean();
						bean.setId(item.optString("id"));
						bean.setCode(item.optString("code"));
						bean.setName(item.optString("name"));
						bean.setPicLink(item.optString("picLink"));
						bean.setProductNum(item.optString("productNum"));
						classifies.add(bean);
					}
				}
			}
			data.setClassifies(classifies);
			List<Subject_bean> subjects = new ArrayList<Subject_bean>();
			array = obj.optJSONArray("subjects");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						Subject_bean bean = new Subject_bean();
						bean.setId(item.optInt("id"));
						bean.setType(item.optInt("type"));
						bean.setName(item.optString("name"));
						bean.setPicLink(item.optString("picLink"));
						subjects.add(bean);
					}
				}
			}
			data.setSubjects(subjects);
			data.setProducts(getProducts(obj.optJSONArray("products")));
			return data;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 我的发布 / 我的收藏 list; never null. */
	public static List<MyPublish_bean> getMyPublish(JSONArray array) {
		List<MyPublish_bean> beans = new ArrayList<MyPublish_bean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					MyPublish_bean bean = new MyPublish_bean();
					bean.setId(obj.optString("id"));
					bean.setName(obj.optString("name"));
					bean.setPrice(obj.optString("price"));
					bean.setImg_link(obj.optString("img_link"));
					bean.setStatus(obj.optInt("status"));
					bean.setUseable(obj.optInt("useable"));
					bean.setIsSoldOut(obj.optInt("isSoldOut"));
					bean.setSoldOutReason(obj.optString("soldOutReason"));
					beans.add(bean);
				}
			}
		}
		return beans;
	}

	/** 用户信息 responseData; null when there is none. */
	public static User_Info parseUserInfo(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		User_Info info = new User_Info();
		info.setId(obj.optInt("id"));
		info.setName(obj.optString("name"));
		info.setRealName(obj.optString("realName"));
		info.setUserRealName(obj.optString("userRealName"));
		info.setEmail(obj.optString("email"));
		info.setMobilephone(obj.optString("mobilephone"));
		info.setCompany(obj.optString("company"));
		info.setIndustry(obj.optString("industry"));
		info.setmPosition(obj.optString("mPosition"));
		info.setAddress(obj.optString("address"));
		info.setGender(obj.optString("gender"));
		info.setCreatetime(obj.optString("createtime"));
		info.setAvatar(obj.optString("avatar"));
		info.setImage(obj.optString("image"));
		info.setImageList(getStrings(obj.optJSONArray("imageList")));
		info.setIntegral(obj.optString("integral"));
		info.setInviteCode(obj.optString("inviteCode"));
		info.setItgRuleUrl(obj.optString("itgRuleUrl"));
		info.setRuleUrl(obj.optString("ruleUrl"));
		info.setItpStatus(obj.optInt("itpStatus"));
		info.setItpGrade(obj.optString("itpGrade"));
		info.setITP_CODE(obj.optString("ITP_CODE"));
		info.setITP_GRADE(obj.optString("ITP_GRADE"));
		info.setProductnum(obj.optInt("productnum"));
		info.setCollectnum(obj.optInt("collectnum"));
		return info;
	}

	private static CommentBean getComment(JSONObject obj) {
		CommentBean bean = new CommentBean();
		bean.setCommentator_name(obj.optString("commentator_name"));
		bean.setContent(obj.optString("content"));
		bean.setTime(obj.optString("time"));
		bean.setCommentator_avatar(obj.optString("commentator_avatar"));
		bean.setPositiveCommentCount(obj.optString("positiveCommentCount"));
		bean.setModeRateCommentCount(obj.optString("modeRateCommentCount"));
		bean.setNagetiveCommentCount(obj.optString("nagetiveCommentCount"));
		return bean;
	}

	private static List<Product_bean> getProducts(JSONArray array) {
		List<Product_bean> beans = new ArrayList<Product_bean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					Product_bean bean = new Product_bean();
					bean.setName(obj.optString("name"));
					bean.setId(obj.optString("id"));
					bean.setPicLink(obj.optString("picLink"));
					bean.setOwnerHeadLink(obj.optString("ownerHeadLink"));
					bean.setPrice(obj.optString("price"));
					bean.setPublicher_avatar(obj.optString("publicher_avatar"));
					bean.setCommentNumber(obj.optString("CommentNumber"));
					bean.setPublisherName(obj.optString("PublisherName"));
					bean.setStatus(obj.optString("status"));
					bean.setFavor(obj.optBoolean("isFavor"));
					beans.add(bean);
				}
			}
		}
		return beans;
	}

	private static ArrayList<String> getStrings(JSONArray array) {
		ArrayList<String> strings = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				strings.add(array.optString(i));
			}
		}
		return strings;
	}

}
