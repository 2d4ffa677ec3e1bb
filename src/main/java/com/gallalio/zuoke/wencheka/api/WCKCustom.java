/*
 * Holds the server's relative endpoint paths as public static strings and builds full URLs from
 * them. Each link method first switches this instance's host and web root to the internal pair
 * when VolleyQueueCookie reports developer mode, then joins scheme, host, root and path.
 * linkGetUrl also adds the parameters as an encoded query string. The switch overwrites the
 * instance fields, so once developer mode has been seen, this instance keeps the internal host
 * even if the mode is turned off later.
 */
package com.gallalio.zuoke.wencheka.api;

import android.net.Uri;
import android.util.Log;

import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 问车咖URL地址
 */
public class WCKCustom {
	/**
	 * 会员
	 */
	//注册
	public static String register="users/register";
	//验证码
	public static String getValidNumber="users/get_valid_number";
	//登录
	public static String login="users/login";
	//是否登录
	public static String isLogin="users/is_login";
	//注销
	public static String logout="users/logout";
	//具体信息
	public static String userInfo="users/user_info";
	//编辑信息
	public static String editpProfile="users/edit_profile";
	//电话验证
	public static String repeatPhone="users/repeat_phone";
	//修改密码
	public static String modifyPassword="users/modify_password";
	//找回密码
	public static String resetPassword="users/reset_password";
	//测试验证码
	public static String testValidNumber="users/test_valid_number";
	//关注操作
	public static String attentionOperation="users/attention_operation";
	//赞操作
	public static String praiseOperation="users/praise_operation";
	//评论
	public static String addComment="users/add_comment";
	//收藏操作
	public static String favOperation="users/fav_operation";
	//举报
	public static String report="users/report";
	//收藏列表
	public static String favList="users/fav_list";
	
	/**
	 * Further users endpoints; like every path here, each is joined after webRoot.
	 */
	public static String focus="users/focus";
	public static String fans="users/fans";
	public static String answerList="users/answer_list";
	public static String questionList="users/question_list";
	//文章列表
	public static String articleList="users/article_list";
	//邀请好友
	public static String invite="users/invite";
	 
	/**
	 * 评论列表
	 */
	public static String commentList="comments/comment_list";
	/**
	 * 上传
	 */
	public static String getUploadServer="upload/get_upload_server";
	//编辑头像
	public static String editAvatar="upload/edit_avatar";
	/**
	 * 品牌
	 */
	//品牌列表
	public static String brandList="car_brand/brand_list";
	//具体信息
	public static String brandDetail="car_brand/brand_detail";
	/**
	 * 问题
	 */
	//具体内容
	public static String questionsDetail="questions/detail";
	//答案列表
	public static String questionsDetailList="questions/answer_list";
	//增加问题
	public static String questionsAdd="questions/add";
	//修改问题
	public static String questionsEdit="questions/edit";
	//是否回答该问题
	public static String hasAnswer="questions/has_answer";
	//添加回答
	public static String questionsAddAnswer="questions/add_answer";
	//设置为已解决
	public static String setResolved="questions/set_resolved";
	/**
	 * 推荐
	 */
	//问题推荐
	public static String questionlist="recommendation/question_list";
	/**
	 * 回答
	 */
	//编辑回答
	public static String answerEdit="answers/edit";
	//回答具体信息
	public static String answerDetail="answers/detail";
	/**
	 * 情景
	 */
	//情景列表
	public static String emotionsList="misc/emotions_list";
	/**
	 * 反馈
	 */
	//信息
	public static String feedback="misc/feedback";
	//版本
	public static String app="misc/app";
	
	
	/**
	 * 搜索
	 */
	//已有文章搜索
	public static String articles="search/articles";
	//搜索用户
	public static String user="search/user";
	//综合搜索
	public static String mixed="search/mixed";
	//问题搜索
	public static String questions="search/questions";
	
	/**
	 * 排名
	 */
	//问题、回答、文章权重综合
	public static String composite="recommendation/composite";
	/**
	 * 分类
	 */
	//分类列表
	public static String categoryList="recommendation/category_list";
	/**
	 * 文章
	 */
	//文章列表
	public static String articlesList="recommendation/articles_list";
	//热门回答
	public static String hotAnswers="recommendation/hot_answers";
	//添加文章
	public static String articlesAdd="articles/add";
	//修改文章
	public static String articlesEdit="articles/edit";
	//文章内容
	public static String articlesDetail="articles/detail";
	/**
	 * 消息
	 */
	//message/get_message
	public static String getMessage="message/get_message";
	/**
	 * 测试
	 */
	//misc/random_test
	public static String randomTest="misc/random_test";
	//misc/check_test
	public static String checkTest="misc/check_test";
	
	/**
	 * 城市
	 */
	//misc/city
	public static String city="misc/city";
	
	/**
	 * 推送
	 */
	//regist_device
	public static String registDevice="misc/regist_device";
	/**
	 * 消息
	 */
	//recent_message
	public static String recentMessage="message/recent_message";
	/**
	 * 静态
	 */
	//安装
	public static String protocolInstall="static/agreement/protocol_install.html";
	//注册
	public static String protocolRegister="static/agreement/protocol_register.html";
	
	/**
	 * Host and root used in developer mode; they are copied into host and webRoot on each link
	 * call while that mode is on.
	 */
	private String hostInner="dev.service-internal.example";
	private String webRootInner="/";
	/**
	 * Default host and root; they stay in effect until developer mode overwrites them.
	 */
	private String host="www.service-main.example";
	private String webRoot="/";
	
	/**
	 * 链接前台，get
	 * @param path
	 * @param params
	 */
	public String linkGetUrl(String path,Map<String,String> params){
		// Checked on every call, so a mode switch takes effect on the next URL built.
		if(VolleyQueueCookie.getDeveloperModle()){
			host=hostInner;
			webRoot=webRootInner;
		}
		StringBuffer url = new StringBuffer();
		url.append("https://");
		url.append(this.host);
		url.append(this.webRoot);
		url.append(path);
		url.append("/?");
		
		if (params!=null) {  
            // Parameter order follows the map's key set, which a HashMap does not fix.
            List<String> keys=new ArrayList<String>(params.keySet());  
			for (String key : keys) {
                url.append(key);
				url.append("=");
				// Only values are escaped with Uri.encode; keys are appended as they are.
				url.append(Uri.encode(params.get(key)));
				url.append("&");
            } 
			// Drops the trailing "&", so {"version":"1.0"} gives ".../misc/app/?version=1.0"; with
			// an empty map it removes the "?" instead, leaving ".../path/".
			url.deleteCharAt(url.length()-1); 
        }
		
		return url.toString();
	}
	
	/**
	 * 连接后台，post
	 * @param path
	 */
	public String linkPostUrl(String path){
		// Same developer-mode switch as linkGetUrl.
		if(VolleyQueueCookie.getDeveloperModle()){
			host=hostInner;
			webRoot=webRootInner;
		}
		StringBuffer url = new StringBuffer();
		url.append("https://");
		url.append(this.host);
		url.append(this.webRoot);
		url.append(path);
		// Logs every built URL at error level under the tag "url".
		Log.e("url",url.toString());
		return url.toString();
	}
	
	/**
	 * 连接后台，post（http）
	 * @param path
	 */
	public String linkPostHttpUrl(String path){
		if(VolleyQueueCookie.getDeveloperModle()){
			host=hostInner;
			webRoot=webRootInner;
		}
		StringBuffer url = new StringBuffer();
		// Same as linkPostUrl but with the http scheme, and without logging.
		url.append("http://");
		url.append(this.host);
		url.append(this.webRoot);
		url.append(path);
		return url.toString();
	}
	

}
