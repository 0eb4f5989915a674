/*
 * Constants for the app: server base addresses and endpoint URLs, the JSON key names and success
 * value that list responses are checked against, and preference keys for cached responses and
 * per-item flags. The nested static classes only group names, and every value is a compile-time
 * string.
 */
package cn.edu.evmenex.career.base.util;

public class CommonConfig {

	/**
	 * Endpoint URLs. Every entry after LOGIN is built on BASE_CIC; entries ending in a question
	 * mark expect the caller to append query parameters, while the columnId entries already carry
	 * their single parameter.
	 */
	public static class Url {
		/**
		 * No other URL here is built on this one; the endpoints below use BASE_CIC.
		 */
		public static final String BASE = "http://jobs.university.example";

		public static final String BASE_CIC = "https://jobportal.university.example";

		/**
		 * Host only, with no scheme. CookieUtil keeps a cookie only when its domain equals this
		 * string exactly, and passes it as the URL when writing cookies to the WebView.
		 */
		public static final String BASE_COOKIE_DOMAIN = "jobportal.university.example";

		/**
		 * A complete absolute URL on its own host, not derived from BASE_CIC.
		 */
		public static final String LOGIN = "https://sso.university.example/do/off/ui/auth/login/post/YOUR_APP_ID/0?/xsglxt/f/jyxt/anony/loginRedirect";

		public static final String PIC_NEWS = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryNewsList";

		public static final String SEARCH_FULL = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/xxfbAllForApp?";

		public static final String SEARCH_EMPLOY = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/xxfbForApp?";

		public static final String SEARCH_DETAIL = BASE_CIC
				+ "/xsglxt/f/jyxt/anony/detailsByZpxxidForApp?";

		/**
		 * 使用的时候需要附加一些参数
		 */
		public static final String DATE_MEETING = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/getRlHdrlListApp?";

		/**
		 * No trailing question mark, so it is requested exactly as written.
		 */
		public static final String MEETING_DATE = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/getRlJrqzphApp";

		public static final String ACTIVITY_APPOINTMENT = BASE_CIC
				+ "/xsglxt/f/jyxt/v_jyxt_zph_yyb_all/zphyyListForAPP?";

		public static final String MEETING_COMPANY = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/getRlRelateDwListApp?";

		/**
		 * The same string as MEETING_DETAIL below; editing one does not change the other.
		 */
		public static final String MEETING_COMPANY_DETAIL = BASE_CIC
				+ "/xsglxt/f/jyxt/anony/zpxxAppDetail?";

		/**
		 * 单独的招聘会详情
		 */
		public static final String MEETING_DETAIL = BASE_CIC
				+ "/xsglxt/f/jyxt/anony/zpxxAppDetail?";

		/**
		 * 公告
		 */
		public static final String ANNOUNCEMENT_LIST = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryWebListByColumnId?columnId=8155";

		/**
		 * 联系我们
		 */
		public static final String CONTACT = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryWebListByColumnId?columnId=8148";

		public static final String HEADLINE = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryTopWebList";

		/**
		 * 招聘会关注企业的关注
		 */
		public static final String MEETING_COMPANY_SUBSCRIBE = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zp_dyj/saveDy?";

		/**
		 * 招聘会关注企业的取消关注
		 */
		public static final String MEETING_COMPANY_DISSUBSCRIBE = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zp_dyj/removeDy?";
		/**
		 * 简历投递
		 */
		public static final String DELIVER_RESUME = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_jl_zwsqb/saveAddForApp?";

		/**
		 * The same column endpoint as the announcement and contact URLs, differing only in the
		 * fixed columnId.
		 */
		public static final String POLICY_CONSULT_LIST = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryWebListByColumnId?columnId=8132";

		/**
		 * 消息列表
		 */
		public static final String MESSAGE = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryMsgListByToday";

		/**
		 * 我的收藏
		 */
		public static final String MY_COLLECTION = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zp_scj/queryScList";

		/**
		 * 我的订阅
		 */
		public static final String MY_SUBSCRIBE = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zp_dyj/queryDyList";

		public static final String EMPLOY_PROCESS = BASE_CIC
				+ "/xsglxt/f/jyxt/v_jyxt_sy_syxj/jyjcForAPP?";

		public static final String APPOINTMENT_SAVE = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zph_yyb/saveAddForApp?";

		public static final String APPOINTMENT_SWITCH = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_jl_jbxx/judgeJlByXhAndSameTimeYyForApp?";

		/**
		 * 我的简历
		 */
		public static final String RESUME_LIST = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_jl_jbxx/jlxxTolistForApp";

		public static final String MY_ALUMNUS = BASE_CIC
				+ "/xsglxt/b/jyxt/v_jyxt_link_rm_lxrb/queryYxList";

		/**
		 * 招聘信息列表
		 */
		public static final String EMPLOY_LIST = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/getZpxxListApp";

		/**
		 * 招聘信息详情
		 */
		public static final String EMPLOY_DETAIL = BASE_CIC
				+ "/xsglxt/f/jyxt/anony/showZwxxForApp?";

		/**
		 * 招聘信息详情加入收藏
		 */
		public static final String EMPLOY_DETAIL_COLLECT = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zp_scj/saveSc?";

		/**
		 * 招聘信息详情取消收藏
		 */
		public static final String EMPLOY_DETAIL_DISCOLLECT = BASE_CIC
				+ "/xsglxt/b/jyxt/jy_zp_scj/removeSc?";

		/**
		 * 推荐数据
		 */
		public static final String RECOMMEND = BASE_CIC
				+ "/xsglxt/b/jyxt/anony/queryTjydList?";

		public final static String UPLOAD_HEAD_IMG = BASE_CIC
				+ "/xsglxt/f/jyxt/v_jyxt_sysc_xsxj/uploadPhoto";
		public final static String USER_INFO = BASE_CIC
				+ "/xsglxt/b/jyxt/v_jyxt_sysc_xsxj/getPersonalInformation";
	}

	/**
	 * Response envelope: SimpleListActivity accepts a body only when the value under MESSAGE
	 * equals SUCCESS exactly, case included, and reads its rows from the array under RESULT.
	 */
	public static class Net {

		/**
		 * 解析json数组用
		 */
		public static final String RESULT = "result";

		/**
		 * 对应json中的key
		 */
		public static final String MESSAGE = "message";

		/**
		 * 解析json用,message对应的值
		 */
		public static final String SUCCESS = "success";
	}

	/**
	 * Entry names in the preferences file BaseActivity opens. SimpleListActivity stores its raw
	 * response body under whatever key a subclass returns, so two screens given the same key would
	 * overwrite each other's cache.
	 */
	public static class SharedPreferencesKey {
		/**
		 * 消息列表
		 */
		public static final String JSON_MY_MESSAGE_LIST = "json_my_message_list";

		public static final String JSON_USER_INFO = "json_user_info";

		/**
		 * 头条
		 */
		public static final String JSON_JOB_HEADLINE_LIST = "json_job_headline_list";

		/**
		 * 推荐项列表
		 */
		public static final String JSON_RECOMMEND_MORE_LIST = "json_recommend_more_list";

		/**
		 * 推荐主界面列表
		 */
		public static final String JSON_RECOMMEND_LIST = "json_recommend_list";

		/**
		 * 公告
		 */
		public static final String JSON_ANNOUNCEMENT_LIST = "json_announcement_list";

		/**
		 * 就业招聘
		 */
		public static final String JSON_EMPLOY_LIST = "json_employ_list";

		/**
		 * 政策咨询
		 */
		public static final String JSON_POLICY_CONSULT_LIST = "json_policy_consult_list";

		/**
		 * 我的收藏
		 */
		public static final String JSON_MY_COLLECTION_LIST = "json_my_collection_list";

		/**
		 * 我的订阅
		 */
		public static final String JSON_MY_SUBSCRIBE_LIST = "json_my_subscribe_list";

		public static final String JSON_MY_ALUMNUS_LIST = "json_my_alumnus_list";

		/**
		 * 推荐文章
		 */
		public static final String RECOMMEND_TITLE_LIST = "recommend_title_list";

		public static final String RECOMMEND_CONTENT_LIST = "recommend_content_list";

		/**
		 * Ends in an underscore, unlike the whole-value keys, so joining a suffix to it yields a
		 * separate entry per suffix under a shared prefix.
		 */
		public static final String MEETING_COMPANY_SUBSCRIBE_ID = "meeting_company_subscribe_id_";

		public static final String EMPLOY_MEETING_APPOINT_ID = "employ_meeting_appoint_id_";

		public static final String EMPLOY_MEETING_REMIND_ID = "employ_meeting_remind_id_";

		/**
		 * 用户密码
		 */
		public static final String PASSWORD = "password";

		/**
		 * 用户名
		 */
		public static final String USERNAME = "username";

		/**
		 * Another prefix key; a prefix plus suffix must not collide with a full key above.
		 */
		public static final String EMPLOY_COLLECT_ID = "employ_collect_id_";

		public static final String EMPLOY_READ_FLAG_ID = "employ_read_flag_id_";
	}
}
