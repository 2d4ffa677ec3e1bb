/*
 * Shows one answer. The answer id comes from the "id" query parameter of a VIEW intent or from the
 * "aid" extra, and is sent through ApiWCK to fetch the answer detail. The response's "info" object
 * fills in the title, the author, the praise and read counts, and the HTML content, which is
 * rendered in a WebView with three JavaScript bridges. The author's avatar is loaded on the thread
 * pool, from the disk cache first and by download otherwise, and handed back through a Handler.
 * The praise toggle keeps its state in view tags: praiseClick's tag map holds the next operation
 * and praise's tag holds the current count. answerData is shared by the share, edit and
 * comment-refresh paths.
 */
package com.gallalio.zuoke.wencheka.ui.question;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.api.WCKCustom;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.share.AppConstants;
import com.gallalio.zuoke.wencheka.share.Gidedalog;
import com.gallalio.zuoke.wencheka.tools.dialog.DialogRepeatAnswer;
import com.gallalio.zuoke.wencheka.tools.html.MatchHtmlElementAttrValue;
import com.gallalio.zuoke.wencheka.tools.html.WebCacheImg;
import com.gallalio.zuoke.wencheka.tools.html.webHtml;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEAnswerActivity;
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.widget.RoundImageView;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.emoji.KJEmojiFragment;
import com.gallalio.zuoke.wencheka.widget.emoji.OnSendClickListener;
import com.gallalio.zuoke.wencheka.widget.emoji.ToolbarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the not-login callback for ApiWCK and as the send listener for the emoji comment
 * box.
 */
public class QuestionAnswerDetailActivity extends BaseToolbar implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, ApiWCK.NotLogin ,OnSendClickListener{
	private MenuItem menuEdit;
	private MenuItem menuShare;
	private LinearLayout refurbish;
	private LinearLayout loadView;
	private ImageView header;
	private WebView content;
	private TextView title;
	private TextView read;
	private TextView praise;
	private TextView nickName;
	private ViewGroup person;
	private ViewGroup first;
	/**
	 * Request parameters holding only "aid"; kept so onActivityResult can request the same detail
	 * again.
	 */
	private Map<String, String> parm = new HashMap<String, String>();
	private String htmlBody;
	private String aid;
	/**
	 * The "info" object of the latest detail response; it stays null until the first response
	 * arrives.
	 */
	private JSONObject answerData;
	

	private LruDIskCache bitmapImgCache;
	private ThreadPool threadPool;

	/**
	 * Passed to both bottom fragments as their "activity" entry.
	 */
	public final String ADACTIVITY = String.valueOf(3);
	public ToolbarFragment toolFragment;
	public KJEmojiFragment emojiFragment;
	private ImageView praiseImg;
	private ViewGroup praiseClick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断主题
		ToolbarCheckTheme();
		setContentView(R.layout.aq_answer_list_subite_details);
		  //设置ToolBar标题
		ActionBarInit(R.id.help_answer_detail_toolbar,getString(R.string.ic_help_answer_detail_grey));
		// 添加Activity方便管理
		SysApplication.getInstance().addActivity(this);
		// The cache and the pool are created before dataInit, because the avatar task in
		// webDataInit uses both.
		bitmapImgCache = LruDIskCache.create(getApplicationContext());
		threadPool = new ThreadPool(getApplication());

		first = (ViewGroup) findViewById(R.id.first);
		refurbish = (LinearLayout) findViewById(R.id.refurbish);
		refurbish.setOnClickListener(this);
		loadView = (LinearLayout) findViewById(R.id.loadView);
		title = (TextView) findViewById(R.id.help_answer_detail_title);
		person = (ViewGroup) findViewById(R.id.person);
		nickName = (TextView) findViewById(R.id.person_name);
		header = (ImageView) findViewById(R.id.help_answer_detail_header);
		praise = (TextView) findViewById(R.id.help_answer_detail_praise);
		read = (TextView) findViewById(R.id.help_answer_detail_read);
		content = (WebView) findViewById(R.id.help_answer_detail_web);
		praiseClick  = (ViewGroup) findViewById(R.id.praise_click);
		praiseImg = (ImageView) findViewById(R.id.praise);
		// JavaScript must be on for the bridge objects added in webDataInit to be callable from
		// the page.
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setLoadWithOverviewMode(true);
		// webview获取焦点
		content.requestFocus();
		if (Util.isNightModel(getApplicationContext())) {
			content.setBackgroundColor(getResources().getColor(R.color.night_windows_bg));
		}else{
			content.setBackgroundColor(getResources().getColor(R.color.day_windows_bg));
		}
		// 链接在浏览器中打开
		content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					QuestionAnswerDetailActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("QuestionAnswerDetail", "no activity for " + url);
				}
				return true;
			}
		});
		content.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Runs last because it needs every view looked up above.
		dataInit();
	}

	
	/**
	 * Adds "id" and "activity" to the caller's map, and both fragments are built with that same
	 * map instance. It must run after aid is set, which is why it is called only from webDataInit.
	 */
	public void InitToolbarFragment(Map<String, String> map){
		//评论，喜欢等元素初始化
		map.put("id",aid);   //初始化并传入回答ID
	    map.put("activity",ADACTIVITY);   //初始化并传入模块标志
	    //初始化底部菜单
		toolFragment = new ToolbarFragment(this,map);
		//初始化表情键盘
		emojiFragment = new KJEmojiFragment(this,map);
		emojiInit();
	}
	
	public void emojiInit(){
		// The toolbar fragment is shown first in the emoji_keyboard container. ACTION_CHANGE swaps
		// in the emoji fragment with a slide animation, and onClickFlagButton swaps it back.
		getSupportFragmentManager().beginTransaction().replace(R.id.emoji_keyboard,toolFragment).commit();
		toolFragment.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {

			@Override
			public void onActionClick(ToolbarFragment.ToolAction action) {
				switch (action) {
					case ACTION_CHANGE:
						if (emojiFragment != null && emojiFragment.getContext() != null) {
							getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(R.anim.footer_menu_slide_in,R.anim.footer_menu_slide_out)
									.replace(R.id.emoji_keyboard, emojiFragment)
									.commit();
						}
						break;
					default:
						break;
				}
			}
		});
	}
	
	@JavascriptInterface
	public void initWebviewHeight(final int webh) {

	}

	private void dataInit() {
		// Shows the loading view and hides the retry view before the request starts. The refurbish
		// click calls this again, so the id is read from the intent anew on every retry.
		load();
		Intent intent = getIntent();
		String action = intent.getAction();
		// For a VIEW intent with no data uri, aid keeps whatever value it already had.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				aid = uri.getQueryParameter("id");

			}
		} else {
			aid = intent.getExtras().getString("aid");
		}
		// String.valueOf turns a null aid into the text "null" instead of throwing.
		parm.put("aid", String.valueOf(aid));
		AnswerDetail(parm);
	}

	@SuppressLint("AddJavascriptInterface")
	private void webDataInit(JSONObject response) {

		// The three try blocks are separate, so a field missing from one part does not stop the
		// others from being filled. If this block fails, htmlBody keeps its previous value.
		try {
			// 获取Html文档
			htmlBody = new webHtml(getApplicationContext(), false)
					.htmlDocument(response.getString("content"));
			// The author's uid is kept as a tag; onClick reads header's tag to decide whose
			// profile to open.
			person.setTag(response.getJSONObject("user").getString("uid"));
			header.setTag(response.getJSONObject("user").getString("uid"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 调用JS操作控制Native
		JsObj jo = new JsObj(this);
		// The names "control", "JsUpdataWebview" and "jsWebCacheImg" are the globals the page
		// script calls. They are added before loadDataWithBaseURL because added interfaces take
		// effect on the next page load.
		content.addJavascriptInterface(jo, "control");
		JsUpdataWebview jsUpdataWebview = new JsUpdataWebview(this, content);
		content.addJavascriptInterface(jsUpdataWebview, "JsUpdataWebview");
		WebCacheImg jsWebCacheImg = new WebCacheImg(this, content);
		content.addJavascriptInterface(jsWebCacheImg, "jsWebCacheImg");
		// JS操作结束
		// 加载网页源码
		content.loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8", null);

		try {
			//评论，喜欢等元素初始化
			Map<String, String> toolbarMap = new HashMap<>();
			// The value is the next collect action: "cancel" when is_favorite is "1", and "add"
			// otherwise.
			toolbarMap.put("collec_state", response.getString("is_favorite").equals("1") ? "cancel" : "add");
			toolbarMap.put("commentNum",response.getString("comments"));  //初始化并传入评论总数
			toolbarMap.put("uid",response.getJSONObject("user").getString("uid"));
			// Builds the bottom toolbar and the emoji keyboard here, once the comment count and
			// the owner uid are known. A retry through refurbish builds them again.
			InitToolbarFragment(toolbarMap);
			// 标题
			title.setText(DisplayUtil.ToDBC(response.getJSONObject("question")
					.getString("title")));
			// This map is used as the title's tag for its qid and, with "is_praise" added, as
			// praiseClick's tag too. The two views share one object until the first praise
			// response gives praiseClick a new map.
			Map<String, String> map = new HashMap<String, String>();
			map.put("qid", response.getJSONObject("question").getString("qid"));
			title.setTag(map);
			// 用户名
			nickName.setText(response.getJSONObject("user").getString(
					"nick_name"));
			// 赞
			praise.setText(carClass.valueSwitch(response.getInt("praise"),"praise"));
			// 阅读数
			read.setText(carClass.valueSwitch(response.getInt("read"),"read"));
			// The raw count is kept as an Integer so the praise response can add or subtract one
			// without parsing the displayed text.
			praise.setTag(response.getInt("praise"));
		
			// 赞的状态
			if (response.getString("is_praise").equals("1")) {
				map.put("is_praise", "cancel");
				praiseClick.setTag(map);	
				if (Util.isNightModel(getApplicationContext())) {
					praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp_night);
				} else {
					praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp);
				}
			} else {
				map.put("is_praise", "add");
				praiseClick.setTag(map);
				praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_grey600_48dp);
			}
			// menuShare stays null until onCreateOptionsMenu has run, so it is only shown here if
			// the menu already exists.
			if (menuShare != null)
				menuShare.setVisible(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			//用户头像
			String url = null;
			// The avatar url comes from user.avatar.middle. A missing user or avatar gives
			// "unknown", which fails the "http" check below, so the header keeps its layout image.
			if (!response.isNull("user")
					&& !response.getJSONObject("user").isNull("avatar")) {
				url = response.getJSONObject("user").getJSONObject("avatar")
						.getString("middle");
			} else {
				url = "unknown";
			}
				// The Handler is bound to the looper of the thread running webDataInit. Pool work
				// posts the decoded bitmap here, so header is only set on that thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// The bitmap arrives as a one-element list in msg.obj. It can be null,
							// because decodeByteArray returns null for bytes it cannot decode.
							List<Bitmap> data = (List<Bitmap>) msg.obj;
							Bitmap bitmap = data.get(0);
							if (bitmap != null) {
								
								// The corner radius is half of the bitmap height after dip2px
								// conversion, and the cropped bitmap replaces the decoded one.
								int radius = DisplayUtil.dip2px(getApplicationContext(), bitmap.getHeight())/2;
								bitmap = (RoundImageView.getCroppedRoundBitmap(bitmap, radius));
								header.setImageBitmap(bitmap);
							}
							break;
						default:
							super.handleMessage(msg);
							break;
						}
					}
				};
				if (url.startsWith("http")) {
				final String avatarUrl = url;
				// A cache hit decodes the stored bytes directly. A miss downloads the url, decodes
				// the bytes, posts the result, and then stores the raw bytes on disk under the
				// url. A download error leaves the header unchanged.
				threadPool.addHighPriorityTask(new Runnable() {
					@Override
					public void run() {
						byte[] bitmapByte = bitmapImgCache
								.getFromCache(avatarUrl);
						if (null != bitmapByte && bitmapByte.length > 0) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									bitmapByte, 0, bitmapByte.length);
							Message msg = new Message();
							msg.what = 0;
							List<Bitmap> list = new ArrayList<Bitmap>();
							list.add(bitmap);
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							new DataRequest(
									DataRequest.Mthod.Download,
									avatarUrl, "download",
									null) {
								@Override
								protected void ByteData(byte[] bytes) {
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(bytes, 0,
													bytes.length);
									Message msg = new Message();
									msg.what = 0;
									List<Bitmap> list = new ArrayList<Bitmap>();
									list.add(bitmap);
									msg.obj = list;
									handler.sendMessage(msg);
									bitmapImgCache.addToDisk(
											avatarUrl, bytes);
								}
								@Override
								protected void Error(VolleyError error) {

								}
							};
						}
					}
				});
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// 当前用户才有编辑
			if (Util.isLoginUser(this, response.getJSONObject("user").getString("uid"))) {
				if (menuEdit != null)
					menuEdit.setVisible(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Click listeners are attached only now, after the tags they read have been set, so
		// earlier taps do nothing.
		HelpClick();
		LoadSuccess();
		// LoadSuccess hides both the loading and retry views before the content container is
		// shown.
		first.setVisibility(View.VISIBLE);
	}

	private void HelpClick() {
		// 赞、头像、标题的点击
			praiseClick.setOnClickListener(this);
			header.setOnClickListener(this);
			title.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_answer_detail_title:
			Intent intent = new Intent(
					getApplicationContext(),
					QuestionDetailActivity.class);
			// The qid comes from the map set as the title's tag in webDataInit.
			intent.putExtra("qid",((Map<String,String>)title.getTag()).get("qid"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.help_answer_detail_header:
			String person_uid = v.getTag().toString();
			// Your own avatar opens PersonActivity. Anyone else's opens Hisperson with their uid
			// in the bundle.
			if (Util.isLoginUser(getApplicationContext(),person_uid)) {
				Intent intent2 = new Intent(
						getApplicationContext(),
						PersonActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				Intent intent2 = new Intent(
						getApplicationContext(),
						Hisperson.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", person_uid);
				intent2.putExtras(bundle);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.praise_click:
			Map<String, String> params = new HashMap<String, String>();
			// The button is disabled until the response or error callback re-enables it, so one
			// request runs at a time.
			praiseClick.setClickable(false);
			params.put("target",aid);
			params.put("type", String.valueOf(3));
			Map<String,String> map = (Map<String,String>) praiseClick.getTag();
			// The operation is captured before the request, so the response applies exactly what
			// was sent. For example, with a count of 12 and "add", the response shows 13 and
			// stores "cancel" as the next operation.
			final String operation = map.get("is_praise");
			if (operation != null) {
				params.put("operation", map.get("is_praise"));
				// 赞喜欢操作推送
				new ApiWCK(this) {
					@Override
					public void PraiseOperationResponse() {
						praiseClick.setClickable(true);
						// A fresh map replaces praiseClick's tag, which ends its sharing with the
						// title's tag map.
						Map<String, String> map = new HashMap<String, String>();
						if (operation.equals("add")) {
							if (Util.isNightModel(getApplicationContext())) {
								praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp_night);
								
							}else{
								praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp);
							}
							int praise_count = (Integer) praise.getTag() + 1;
							praise.setText(carClass.valueSwitch(praise_count,"praise"));
							map.put("is_praise", "cancel");
							praiseClick.setTag(map);
							praise.setTag(praise_count);
						} else {
							praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_grey600_48dp);
							int praise_count = (Integer) praise.getTag() - 1;
							praise.setText(carClass.valueSwitch(praise_count,"praise"));
							map.put("is_praise", "add");
							praiseClick.setTag(map);
							praise.setTag(praise_count);
						}
					}
					@Override
					public void VolleyError() {
						praiseClick.setClickable(true);
						super.VolleyError();
					}
				}.PraiseOperation(params, this);
			}
			break;
		case R.id.refurbish:
			// Retry after a failure; it runs the whole load again.
			dataInit();
			break;
		default:
			break;
		}
	}

	/**
	 * 回答查看信息
	 * 
	 * @param hashMap
	 */
	private void AnswerDetail(Map<String, String> hashMap) {
		// On success, info is stored and rendered, and a JSONException switches to the retry view.
		// The loading view is hidden in both cases. A network error shows the retry view through
		// LoadFailed.
		new ApiWCK(this) {
			@Override
			public void AnswerDetailResponse(JSONObject response) {
				try {
					answerData = response.getJSONObject("info");
					webDataInit(response.getJSONObject("info"));
				} catch (JSONException e) {
					LoadFailed();
					Log.e("QuestionsAdd", e.toString());
				}
				findViewById(R.id.loadView).setVisibility(View.GONE);
			}

			@Override
			public void VolleyError() {
				LoadFailed();
			}
		}.AnswerDetail(hashMap, this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * 显示菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_img_edit, menu);
		// The items are kept so webDataInit can show them once the answer data arrives.
		menuEdit = menu.findItem(R.id.share_edit);
		menuShare = menu.findItem(R.id.share);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			Map<String,String> map = new HashMap<String,String>();
			// The shared link is built from the answer id. The title and description come from
			// answerData.
			String url = new WCKCustom().linkPostHttpUrl("share/answer/"+ aid);
			map.put("sharetype", AppConstants.Share_Type.WEBPAGE);
			try {
				map.put("title", answerData.getJSONObject("question").getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String description = null;
			try {
				//去除回车和图片地址，标签
				description = answerData.getString("content").replaceAll("<br />", "");
				List<String> img = MatchHtmlElementAttrValue.matchImgAll(description,"img", "small");
				if(img != null){
					for (int i = 0; i < img.size(); i++) {
						description = description.replaceAll(img.get(i), "");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A space is used when the content could not be read.
			if (description != null) {
				map.put("description",description);
			} else {
				map.put("description"," ");
			}
			map.put("targeurl", url);
			map.put("imgurl",  "");
			map.put("vidoeurl", "");
			new Gidedalog.Builder(this,map).create().show();
			return true;
		case R.id.share_edit:
			/**
			 * 编辑回答
			 */
			hasAnswer();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 回答是否已存在
	 */
	private void hasAnswer() {
		Map<String, String> hashMap = new HashMap<String, String>();
		try {
			// If answerData has no qid, the request is sent with an empty map.
			hashMap.put("qid", answerData.getJSONObject("question").getString("qid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiWCK(this) {
			@Override
			public void hasAnswerResponse(JSONObject response) {
				try {
					Bundle bundle = new Bundle();
					bundle.putInt("qid", answerData.getJSONObject("question")
							.getInt("qid"));
					bundle.putString("title", answerData.getJSONObject("question")
							.getString("title"));
					// Starts with this answer's content, with each "<br />" turned into a newline
					// for editing.
					bundle.putString("content", answerData.getString("content").replaceAll("<br />", "\n"));
					bundle.putString("aid", aid);
					// Action "2" means an answer already exists. The dialog opens in mode 4, and
					// "content" is overwritten with the stored answer's text. Action "1" opens the
					// editor in mode 3 instead. Other action values do nothing.
					if (response.getString("action").equals("2")) {
						JSONObject existingAnswer = response.getJSONObject("detail");
						//判断跳出框的模式为更新回答
						bundle.putInt("type",4);
						bundle.putString("content", existingAnswer.getString("content"));
						DialogRepeatAnswer.Builder dialog = new DialogRepeatAnswer.Builder(QuestionAnswerDetailActivity.this,bundle);
						dialog.create().show();
					} else if (response.getString("action").equals("1")) {
						//判断跳出框的模式为添加回答
						bundle.putInt("type",3);
						Intent intent = new Intent(getApplicationContext(),
								AEAnswerActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}

				} catch (JSONException e) {
					Log.e("QuestionsAdd", e.toString());
					// A malformed response gets the same handling as a network error.
					VolleyError();
				}

			}
			@Override
			public void VolleyError() {
				super.VolleyError();
			}

		}.hasAnswer(hashMap, this);
	}

	/**
	 * 页面数据刷新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the comment screen returns, the detail is requested again with the saved parm, and
		// only the comment count on the toolbar is updated. Errors are ignored.
		if (requestCode == ToolbarFragment.commentResult) {
			new ApiWCK(this){
				@Override
				public void AnswerDetailResponse(JSONObject response) {
					try {
						answerData = response.getJSONObject("info");
						toolFragment.updateCommentNub(carClass.valueSwitch(answerData.getInt("comments")));
					} catch (JSONException e) {
						Log.e("QuestionsAdd", e.toString());
					}
				}

				@Override
				public void VolleyError() {
				}
			}.AnswerDetail(parm, this);
		}
	}

	/**
	 * Shows the retry view; tapping it runs dataInit again.
	 */
	public void LoadFailed() {
		loadView.setVisibility(View.GONE);
		refurbish.setVisibility(View.VISIBLE);
	}

	public void LoadSuccess() {
		loadView.setVisibility(View.GONE);
		refurbish.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading view; called at the start of every dataInit.
	 */
	public void load() {
		loadView.setVisibility(View.VISIBLE);
		refurbish.setVisibility(View.GONE);
	}

	@Override
	public void Back() {
		
	}
	
	@Override
	public void onClickSendButton(JSONObject response) {
		// A null response means the comment was not posted.
		if (response != null) {
			ToolToast.buildToast(this, "评论成功!",1000).show();
		} else {
			ToolToast.buildToast(this, "评论失败!",1000).show();
		}
	}

	@Override
	public void onClickFlagButton() {
		// Swaps the toolbar back in place of the emoji keyboard, if the toolbar is attached.
		if (toolFragment != null && toolFragment.getContext() != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.footer_menu_slide_in,R.anim.footer_menu_slide_out)
					.replace(R.id.emoji_keyboard, toolFragment)
					.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back first closes an open emoji keyboard. If none is open and the input still
			// carries a tag, back clears the tag and restores the default hint instead. Each case
			// consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (emojiFragment.isShowEmojiKeyBoard()) {
					emojiFragment.hideAllKeyBoard();
					return true;
				}else if (emojiFragment.getEditText().getTag() != null) {
					emojiFragment.getEditText().setTag(null);
					emojiFragment.getEditText().setHint("说点什么吧");
					return true;
				}
			}
		} catch (NullPointerException e) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
