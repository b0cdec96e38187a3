/*
 * Runs a one-to-one chat screen. It works out the peer and the session from the launching intent,
 * loads message history from the chat server into a list, and sends typed text, emoji and uploaded
 * pictures. Outgoing text goes out through RongUtil and also as a POST to the server, and the
 * server's reply fills sessionId, which later history and send calls reuse. The adapter reads
 * chats from the end, so index 0 shows at the bottom; that is where sent messages are inserted.
 * While the screen is visible, a handler reloads history every five seconds, and an emoji popup
 * sized to the measured keyboard height sits over the input row.
 */
package com.intel.yxapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.InboxListView;
import com.intel.yxapp.adapters.EmojiGridViewAdapter;
import com.intel.yxapp.adapters.EmojiPagerAdapter;
import com.intel.yxapp.beans.ChatBean;
import com.intel.yxapp.custom.CustomLinearLayout;
import com.intel.yxapp.custom.XListView;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.OnResizeListener;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.CameraUtil;
import com.intel.yxapp.utils.DateTimeFormat;
import com.intel.yxapp.utils.EmoticonsTool;
import com.intel.yxapp.utils.EmotionTool;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.RongUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the emoji pager's key listener, so taps in the popup arrive at keyClickedIndex.
 */
public class Chat_Activity extends BaseImageLoaderAndUmengActivity implements EmojiGridViewAdapter.EmojiKeyClickListener{
	/**
	 * Peer's user id, set in getData from an intent extra or from the link. It is sent as the
	 * receiver in every request and passed on when the peer's avatar is clicked.
	 */
	private String ReceiverId_theStranger;
	private ImageView iv_addpicture_top,iv_takephotos_top;
	private EditText mEditText;
	private LinearLayout ll_input ;
    public View EmojiView;
    public PopupWindow EmojiPopWindow;
    /**
     * Popup height in pixels. onCreate seeds it from the keyboardHeight dimen, any measured gap
     * above 100 px replaces it, and getKeyBoardHeight writes it only while it is still 0.
     */
    public int keyboardHeight;
	private XListView mXlistView;
	private MyAdapter mListViewAdapter;
	/**
	 * Logged-in user's id, compared with each message's sender to choose between the own and the
	 * peer row layouts.
	 */
	private String userId="";
	private CustomLinearLayout linearlayout;
	private Dialog mDialog;
	private List<ChatBean> chats = new ArrayList<ChatBean>();
	/**
	 * Stays "" until the intent or a send reply supplies it; encodeParam sends it as an empty
	 * value meanwhile.
	 */
	private String sessionId = "";
	private String stranger_name;
	private String stranger_plink;
	/**
	 * Value returned by CameraUtil.DoCamera, read back when request code 2 returns RESULT_OK.
	 */
	private String CurrentPic;
	private ImageView iv_emotion;
	/**
	 * Sent as the start of every history request, together with a page size of 100.
	 */
	private int startNum = 1;
	private OnResizeListener mResizeListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_);
		
		// Avatars use the same placeholder while loading, for an empty link and on failure, and
		// are drawn with rounded corners of 120dp converted to pixels.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.placeholder_chat)
		.showImageForEmptyUri(R.drawable.placeholder_chat)
		.showImageOnFail(R.drawable.placeholder_chat)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE)
		.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 120)))
		.build();
		
		linearlayout = (CustomLinearLayout) this.findViewById(R.id.root);
		ll_input = (LinearLayout) this.findViewById(R.id.ll_input);
		mEditText = (EditText) this.findViewById(R.id.et_input);
		mXlistView = (XListView) this.findViewById(R.id.lv_main);
		mListViewAdapter = new MyAdapter();
		mXlistView.setAdapter(mListViewAdapter);
        // Pull gestures are off; history reloads come only from the title refresh button and the
        // five-second timer.
        mXlistView.setPullRefreshEnable(false);  
        mXlistView.setPullLoadEnable(false);  
        mXlistView.setSelector(android.R.color.transparent);
        mXlistView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);  
        
        // Any reported resize hides the emoji popup. The first keyboard height, less 10dp, is kept
        // only while keyboardHeight is still 0.
        mResizeListener = new OnResizeListener() {
			@Override
			public void OnResize() {
				  EmojiPopWindow.dismiss();
			}
			@Override
			public void OnKeyBoardShow() {
			}
			@Override
			public void  getKeyBoardHeight(int height) {
				if (keyboardHeight == 0) {
				keyboardHeight = height - BitmapUtil.dip2px(Chat_Activity.this, 10);
				}
			}
		};
		linearlayout.setOnResizeListener(mResizeListener);
		initTitle();
		initElements();
		// The dimen value gives keyboardHeight a size before enableEmojiView builds the popup,
		// because ChangeKeyboardHeight keeps only values above 100 px. The layout observer then
		// replaces it with real measurements.
		float emojiPopheight = getResources().getDimension(
				R.dimen.keyboardHeight);
		ChangeKeyboardHeight((int) emojiPopheight);
		CheckKeyboardHeight(linearlayout);
		enableEmojiView();
		getData();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Only the initial Back press (repeat count 0) closes the screen. Auto-repeats from a
		 // held key, and every other key, are reported as unhandled.
		 int repeatCount = event.getRepeatCount();
		    switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (repeatCount == 0) {
					finish();
					return true;
	
				} else {
					return false;
				}
	
			default:
				return false;
			}
	}
	/**
	 * Takes a View so it can serve as a layout click handler.
	 */
	public void dofinish(View v){
		finish();
	}
	private void getData(){
		Intent it = getIntent();
		// Links with the "rong" scheme carry only the peer id, between "targetId=" and the next
		// "&" (one is appended for an id that ends the link). Name and picture are fetched before
		// messages load, and sessionId stays "".
		if((it.getData() != null)&&"rong".equals(it.getData().getScheme())){
			// Example: a data string ending in targetId=42 becomes one ending in targetId=42&, and
			// the first substring between the two markers is 42.
			String content_title = it.getData().toString() + "&";
			String[] targetId = StringUtils.substringsBetween(content_title, "targetId=", "&");
			ReceiverId_theStranger = targetId[0];
			((TextView)this.findViewById(R.id.tv_title)).setText(MakeTextBeauTool.MakeBeNotNull(stranger_name));
			userId = SharedPreTool.getUserId(Chat_Activity.this);
			getStrangerInfo(ReceiverId_theStranger);
		}else{
			// Extras path: name, id, session and picture all come from the launcher, so unread
			// marking and the first history load start at once.
			stranger_name = MakeTextBeauTool.MakeNIckNotNull(getIntent().getStringExtra("strangerName"));
			userId = SharedPreTool.getUserId(Chat_Activity.this);
			ReceiverId_theStranger = getIntent().getStringExtra("strangerId");
			sessionId = getIntent().getStringExtra("sessionId");
			stranger_plink = getIntent().getStringExtra("strangerpicklink");
			((TextView)this.findViewById(R.id.tv_title)).setText(MakeTextBeauTool.MakeBeNotNull(stranger_name));
			getUnreadData();
			getHistoryData(false,true);
		}
	}
	/**
	 * Fetches the peer's profile with a GET. Only responseCode "100" fills the title and avatar
	 * link and starts the unread and history calls. On any other code or a parse error, loading
	 * history is left to the refresh button and the timer.
	 */
	private void getStrangerInfo(String receiverId_theStranger) {
		String url = "https://chat-api.example/user/show?";
		url = UrlTool.getGetEncryptionUrl(url);
		url += ("&userId="+encodeParam(ReceiverId_theStranger));
		
		VolleyCallBackUtil.DogetStringResult(url,
				this.getClass().getSimpleName(), new StringCallBack() {

					@Override
					public Void getError(VolleyError error) {
						return super.getError(error);
					}
					@Override
					public String getResult(String response) {
						try {
							if ("100".equals(
									new JSONObject(response).optString("responseCode"))) {

								JSONObject user_obj = new JSONObject(response).optJSONObject("responseData");
								stranger_name = user_obj.optString("name");
								((TextView)findViewById(R.id.tv_title)).setText(MakeTextBeauTool.MakeBeNotNull(stranger_name));
								// Avatar is the first entry of imageList, or "" when the array is
								// absent.
								stranger_plink = user_obj.optJSONArray("imageList") == null ? "" : user_obj.optJSONArray("imageList").optString(0);
								getUnreadData();
								getHistoryData(false,true);
							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						return super.getResult(response);
					}
				}, this);
	}

	/**
	 * With refresh true the server list replaces chats; with false it is appended. Example: a
	 * first load brings 3 messages and a later refresh brings 4, so the list ends with 4, not 7.
	 * Locally added sends are dropped by a refresh and replaced by the server's copies.
	 */
	private void getHistoryData(final boolean refresh,boolean showDialog) {
		if (showDialog) {
			mDialog = ShowDialog.getProgressDialog(Chat_Activity.this);
			mDialog.show();
		}
		String url = "https://chat-api.example/message/getHistoryContent?";
		url = UrlTool.getGetEncryptionUrl(url);
		// The user id goes out twice, as userid and as senderId.
		String body = "sessionId="+encodeParam(sessionId)
				+ "&userid="+encodeParam(SharedPreTool.getUserId(Chat_Activity.this))
				+ "&startNum=" + startNum 
				+ "&searchNum=" + 100
				+ "&senderId=" + encodeParam(SharedPreTool.getUserId(Chat_Activity.this))
				+ "&resiverId=" + encodeParam(ReceiverId_theStranger);
				
				VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

					@Override
					public Void getError(VolleyError error) {
						if (mDialog != null)
							mDialog.dismiss();
						return null;
					}

					@Override
					public String getResult(String response) {
						try {
							JSONObject response_obj = new JSONObject(response)
									.optJSONObject("responseData");
							if (response_obj != null) {
								List<ChatBean> beans = JsonUtil
										.getChatBeans(response_obj
												.optJSONArray("messageList"));
								// A null list leaves chats as it was, but the adapter is still
								// notified.
								if (beans != null) {
									if (refresh) {
										chats.clear();
										chats.addAll(beans);
										
										// After a refresh the list stops auto-scrolling; the next
										// successful send switches it back to ALWAYS_SCROLL.
										mXlistView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
									} else {
										chats.addAll(beans);
									}
								}
								mListViewAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
						// Reached after a parse error too, since the catch is empty, so the
						// progress dialog is still closed.
						if (mDialog != null)
							mDialog.dismiss();
						return null;
					}
				}, this, body);
	}
	
	
	/**
	 * Posts the session and user id to readUpdateMsg and ignores both the reply and any error. It
	 * runs on the first load and again in onStop.
	 */
	private void getUnreadData() {
		String url = "https://chat-api.example/message/readUpdateMsg?";
		url = UrlTool.getGetEncryptionUrl(url);
		String body = "sessionId="+encodeParam(sessionId)
				+"&userId="+encodeParam(SharedPreTool.getUserId(Chat_Activity.this));
				
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

					@Override
					public Void getError(VolleyError error) {
						return null;
					}

					@Override
					public String getResult(String response) {
						return null;
					}
				}, this, body);
	}
	private void initElements() {
		iv_addpicture_top = (ImageView) this.findViewById(R.id.iv_addpicture_top);
		iv_addpicture_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The chosen picture comes back through onActivityResult.
					CameraUtil.DoAlbum(Chat_Activity.this,null);
			}
		});
		iv_takephotos_top =(ImageView) this.findViewById(R.id.iv_takephotos);
		iv_takephotos_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The current millisecond time names the photo; DoCamera's return value is
					// kept so the request 2 result can upload it.
					String photo_string = System.currentTimeMillis()+"";
					CurrentPic = CameraUtil.DoCamera(Chat_Activity.this, photo_string);
			}
		});
		// Returns true for every action, so all editor actions are consumed, but only
		// IME_ACTION_SEND posts.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_ACTION_SEND:
						doSendMessage();
						break;
					}
					return true;
				}
			});
		mEditText.addTextChangedListener(new TextWatcher() {

			// These fields carry beforeTextChanged's values to afterTextChanged, which gets no
			// positions of its own.
			int start;
			int after;
			String text;
			int count;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				this.start = start;
				this.after = after;
				this.text = s.toString();
				this.count = count;
			}

			// Deleting the closing "]" of an emoticon tag removes the whole tag
			@Override
			public void afterTextChanged(Editable s) {
				// One character removed and none inserted, as with a single backspace.
				if (after == 0 && count == 1) {
					// Matches "[" then one to three CJK letters, spaces or Latin letters (any
					// case), then "]" at the end of the text before the cursor.
					String regexStr = "(\\[[\u4E00-\u9FA5 A-Z]{1,3}\\]$)";
					Pattern pat = Pattern.compile(regexStr,
							Pattern.CASE_INSENSITIVE);

					// text is the snapshot taken before the change, so the character at start is
					// the one just deleted. Example: deleting the "]" of "hi[ab]" gives start 5,
					// the match "[ab]" has length 4, and delete(2, 5) removes "[ab" from the
					// shortened text, leaving "hi".
					if (text.substring(start, start + 1).equals("]")) {
						String txtStr = text.substring(0, start + 1);
						Matcher matcher = pat.matcher(txtStr);
						if (matcher.find()) {
							s.delete(start - matcher.group().length() + 1,
									start);
						}

					}
				}
			}
		});
		iv_emotion = ((ImageView) this.findViewById(R.id.iv_emotion));
		this.findViewById(R.id.iv_emotion).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						doEmotionClick();
					}

				});
	}

	/**
	 * Trims the text and shows a toast when nothing is left. Otherwise it posts the message and
	 * clears the field at once, before the server replies.
	 */
	protected void doSendMessage() {
		String message = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, "\u7035\u7845\u763d\u9350\u546d\ue190\u6d93\u5d88\u5158\u6d93\u8679\u2516", Toast.LENGTH_SHORT).show();
		} else {
			doPostMessage(message);
			mEditText.setText("");
		}
	}
	/**
	 * Sends through RongUtil and also POSTs to the server; the message is added to the list only
	 * when the server reply carries responseData. Picture uploads reuse this method, with the
	 * picture's address as the content.
	 */
	private void doPostMessage(final String message) {
		RongUtil.sendTextMessage(message,ReceiverId_theStranger,Chat_Activity.this.getApplicationContext());
		// Taken before the request, so it is "" or "&sessionId=" plus the raw id. That whole
		// string, not the bare id, becomes the new bean's session id.
		final String sessionIdpart = TextUtils.isEmpty(sessionId) ? "" : "&sessionId=" + sessionId;
		String body = "senderId="+encodeParam(SharedPreTool.getUserId(Chat_Activity.this))+"&receiverId="+encodeParam(ReceiverId_theStranger)+"&content="+encodeParam(message)
				+(TextUtils.isEmpty(sessionId) ? "" : "&sessionId=" + encodeParam(sessionId));
		String url = "https://chat-api.example/message/send?";
		url = UrlTool.getGetEncryptionUrl(url);
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String result) {
				try {
					String responseData = new JSONObject(result).optString("responseData");
					if (!TextUtils.isEmpty(responseData)) {
						// For "abc:123" the second piece, 123, becomes sessionId; a reply with no
						// colon is used whole. Either way the bean goes to index 0, which the
						// adapter shows at the bottom.
						String[] parts = responseData.split(":");
						if(parts.length>1) {
							 sessionId = responseData.split(":")[1];
							 ChatBean chatbean = new ChatBean();
							chatbean.setContent(message);
							chatbean.setSenderId(SharedPreTool.getUserId(Chat_Activity.this));
							chatbean.setSessionId(sessionIdpart);
							chats.add(0, chatbean);
							mXlistView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							mListViewAdapter.notifyDataSetChanged();
						}else {
							sessionId = responseData;
						
						 ChatBean chatbean = new ChatBean();
						chatbean.setContent(message);
						chatbean.setSenderId(SharedPreTool.getUserId(Chat_Activity.this));
						chatbean.setSessionId(sessionIdpart);
						chats.add(0, chatbean);
						mXlistView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						mListViewAdapter.notifyDataSetChanged();
					  }
					}
				} catch (JSONException e) {
		 
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				// A failed send is ignored: no bean is added, and the text was already cleared.
				return null;
			}
		}, this, body);
		
	}

	/**
	 * Each tap focuses the input and forces the soft keyboard. It then toggles the popup at the
	 * bottom of the input row at keyboardHeight, and swaps the icon between the keyboard and emoji
	 * images.
	 */
	protected void doEmotionClick() {
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		if (!EmojiPopWindow.isShowing()) {
			EmojiPopWindow.setHeight(keyboardHeight);
			EmojiPopWindow.showAtLocation(ll_input, Gravity.BOTTOM, 0, 0);
			iv_emotion.setImageResource(R.drawable.keyboard);
		} else {
				EmojiPopWindow.dismiss();
				iv_emotion.setImageResource(R.drawable.addemoj_chat);
		}
	}
	/**
	 * Builds the popup once, in onCreate. Passing false makes it non-focusable, so the EditText
	 * keeps the keyboard input while the popup shows.
	 */
	private void enableEmojiView() {
		EmojiView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		EmojiPopWindow = new PopupWindow(EmojiView,
				ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
		ViewPager mViewPagerEmotionPicker = (ViewPager) EmojiView
				.findViewById(R.id.emoticons_pager);
		EmojiPagerAdapter mEmojiPagerAdapter = new EmojiPagerAdapter(this, this);
		mViewPagerEmotionPicker.setAdapter(mEmojiPagerAdapter);
	}

	private void initTitle() {
		this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Chat_Activity.this.finish();
			}
		});
		
		((ImageView)this.findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_refresh);
		this.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 doRefresh(true);
			}
		});
	}
	
	protected void doRefresh(boolean shouldShowDialog) {
		getHistoryData(true,shouldShowDialog);
	}
	
	/**
	 * Index -1 is the delete key. It removes the one character before the cursor unless the cursor
	 * is at 0, and the TextWatcher above still drops a whole tag when that character is "]". Any
	 * other index inserts that entry of EmotionTool.gEmojiList at the cursor.
	 */
	@Override
	public void keyClickedIndex(int imgindex) {
		if (imgindex == -1) {
			Editable editable = mEditText.getText();
			if (getEditTextCursorIndex(mEditText) != 0)
				editable.delete(getEditTextCursorIndex(mEditText) - 1,
						getEditTextCursorIndex(mEditText));
		} else {

			String emojiStr = EmotionTool.gEmojiList.get(imgindex);
			Editable editable = mEditText.getText();
			editable.insert(getEditTextCursorIndex(mEditText), emojiStr);
		}

	}

	private int getEditTextCursorIndex(EditText mEditText) {
		return mEditText.getSelectionStart();
	}

	private static String encodeParam(String value) {
		try {
			// A missing id (no sessionId from a product's chat) is sent empty.
			// UTF-8 is always supported, so the catch does not trigger.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * getItem and getItemId return fixed values; rows read chats directly.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chats.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reversed index: with 3 chats, position 0 shows chats[2] and position 2 shows
			// chats[0], the latest local send.
			ChatBean chat = chats.get(chats.size() - position - 1);
			TextView tv_content = null;
			ImageView iv_user = null;
			String picLink = null;
			TextView tv_time = null;
			
			// Two row layouts, chosen by sender. A recycled view is reused only when its tag is
			// the matching holder type; otherwise a new row is inflated.
			if (userId.equals(chat.getSenderId())) {
				ViewHolderSelf holder =null;
				if (convertView != null && convertView.getTag() instanceof ViewHolderSelf) {
					holder = (ViewHolderSelf) convertView.getTag();
					tv_content = holder.tv_self;
					iv_user = holder.iv_user;
					tv_time = holder.tv_time;
					picLink = SharedPreTool.getUserPicLink(Chat_Activity.this);
				} else {
					holder =new ViewHolderSelf();
					convertView = View.inflate(Chat_Activity.this,
							R.layout.item_chat_self, null);
					tv_content = (TextView)convertView.findViewById(R.id.tv_self);
					iv_user = (ImageView)convertView.findViewById(R.id.iv_self);
					// Click listeners are attached only when a row is inflated; recycled rows keep
					// theirs.
					iv_user.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Chat_Activity.this,EditUserInfo_FirstLoginActivity.class);
							startActivity(intent);
						}
					});
					picLink = SharedPreTool.getUserPicLink(Chat_Activity.this);
					tv_time = (TextView)convertView.findViewById(R.id.tv_time);
					
				holder.tv_self = tv_content;
				holder.iv_user = iv_user;
				holder.tv_time = tv_time;
				convertView.setTag(holder);
				}
				
			}else{
				ViewHolderStragner holder =null;
				if (convertView != null && convertView.getTag() instanceof ViewHolderStragner) {
					holder = (ViewHolderStragner) convertView.getTag();
					tv_content = holder.tv_stranger;
					iv_user = holder.iv_stranger;
					picLink = stranger_plink;
					tv_time = holder.tv_time;;
				} else {
					convertView = View.inflate(Chat_Activity.this,
							R.layout.item_chat_other, null);
					holder = new ViewHolderStragner();
					tv_content =  (TextView)convertView.findViewById(R.id.tv_stragner);
					tv_time =  (TextView)convertView.findViewById(R.id.tv_time);
					iv_user = (ImageView)convertView.findViewById(R.id.iv_stranger);
					picLink = stranger_plink;
					iv_user.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Chat_Activity.this,UserInfo_OtherActivity.class);
							intent.putExtra("userid", ReceiverId_theStranger);
							intent.putExtra("type", "other");
							startActivity(intent);
						}
					});
				 holder.iv_stranger=iv_user;
				 holder.tv_stranger=tv_content;
				 holder.tv_time = tv_time;
				 convertView.setTag(holder);
				}
			}
			Spannable span = EmoticonsTool.getSmiledText(Chat_Activity.this,
					chat.getContent());
			tv_content.setText(span);
			String time = chat.getSendtime();
			// An empty time, or one shorter than 12 digits such as a 10-digit value, is replaced
			// by the current milliseconds. Locally added beans carry no send time, so they show
			// the time of each redraw.
			if (TextUtils.isEmpty(time)||time.length()<12) {
				time = System.currentTimeMillis()+"";
			}
			tv_time.setText(DateTimeFormat.TimeStampToTime_chat(Long.valueOf(time)));
			mImageLoader.displayImage(picLink, iv_user,options);
			return convertView;
		}

		class ViewHolderSelf {
			TextView tv_self;
			ImageView iv_user;
			TextView tv_time;
		}
		
		class ViewHolderStragner {
			TextView tv_stranger;
			ImageView iv_stranger;
			TextView tv_time;
		}
	}
	/**
	 * Request 2 uploads the camera file kept in CurrentPic; request 10 resolves the returned URI
	 * to a file path first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers upload nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				AddPicture(CurrentPic);
				break;

			case 10:
				if (data != null) {
					String filepath = CameraUtil
							.getPath(this, data.getData());
					AddPicture(filepath);
				}
				break;
			}
		}
	}
	private void AddPicture(String filepath) {
		DoPostImage(filepath);
	}
	
	/**
	 * The picture is scaled through BitmapUtil.getScaledBitmap with 480 and written to disk on the
	 * calling thread. Only the multipart POST runs in the background, with the file sent as field
	 * myfiles.
	 */
	private void DoPostImage(String pic) {
		final Dialog dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		
		Bitmap bitmap = BitmapUtil.getScaledBitmap(pic, 480);
		final String pic_path = BitmapUtil.WriteBitmapToDisk(bitmap, pic);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String url_return = "";
				HttpClient httpClient = new DefaultHttpClient();
				String url = "https://chat-api.example/image/uploadProductImage?";
				url = UrlTool.getGetEncryptionUrl(url);
				HttpPost httpPost = new HttpPost(url);
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.addBinaryBody("myfiles", new File(pic_path));
				httpPost.setEntity(builder.build());
				try {
					HttpResponse response = httpClient.execute(httpPost);
					String res = EntityUtils.toString(response.getEntity());
					// The picture's address is the first element of the responseData array.
					url_return = new JSONObject(res).getJSONArray(
							"responseData").optString(0);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (JSONException e) {
				}
				// Every failure is swallowed and yields "", so onPostExecute always runs and the
				// dialog is always dismissed; only an uploaded picture's address is sent.
				return url_return;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					doPostMessage(result);
				}
			}
		}.execute("");
	}
	
	/**
	 * Static, so one handler is shared by every instance of this screen and bound to the thread
	 * that loaded the class.
	 */
	private static Handler mHander = new Handler();
	private Runnable mRunnable;
	
	@Override
	protected void onResume() {
		super.onResume();
		doViewPagerJump();	
	}
	// Refreshes the conversation every 5 seconds while the screen is visible
	private void doViewPagerJump() {
        if (mHander == null) {
            mHander = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                public void run() {
                	doRefresh(false);
                    mHander.postDelayed(mRunnable, 5000L);
                }
            };
        }
        mHander.postDelayed(mRunnable, 5000L);
    }
	private void doViewPagerCancelJump() {
    	if (mRunnable!=null) {
    		  mHander.removeCallbacks(mRunnable);
		}
    }
	@Override
	public void onPause() {
		super.onPause();
		doViewPagerCancelJump();
	}
	
	/**
	 * Last gap measured between the root view's height and the bottom of the visible frame.
	 */
	int previousHeightDiffrence =0;

	@Override
    protected void onStop() {
        super.onStop();
		// Runs the readUpdateMsg call again each time the screen stops.
		getUnreadData();
    }
	
	public void dosendMessage(View v){
		doSendMessage();
	}
	
	/**
	 * Re-measures on every layout pass. Example: a root height of 1920 and a visible bottom of
	 * 1200 give 720, which becomes keyboardHeight; gaps of 100 or less, such as 0 with the
	 * keyboard hidden, are ignored.
	 */
	private void CheckKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int heightDifference = screenHeight - (r.bottom);
						previousHeightDiffrence = heightDifference;
						if(heightDifference>100){
							ChangeKeyboardHeight(heightDifference);
						}
					}
				});
	}

	/**
	 * A showing popup only takes a new height when it is shown again, so a popup that is open at
	 * the wrong height is dismissed and reopened at keyboardHeight.
	 */
	private void ChangeKeyboardHeight(int heightDifference) {
		if (heightDifference > 100){
			keyboardHeight = heightDifference;
		}
		if (EmojiPopWindow != null
				&& EmojiPopWindow.getHeight() != keyboardHeight
				&& EmojiPopWindow.isShowing()) {
			EmojiPopWindow.dismiss();
			EmojiPopWindow.setHeight(keyboardHeight);
			EmojiPopWindow.showAtLocation(ll_input, Gravity.BOTTOM, 0, 0);
			iv_emotion.setImageResource(R.drawable.keyboard);
		}
		
	}
	/**
	 * Opens the inbox, closes this screen and plays the slide-out transition.
	 */
	private void ToInboxListView() {
		Intent intent = new Intent(this,InboxListView.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.keepslience, R.anim.out_to_right);
	}
}
