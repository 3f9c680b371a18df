/*
 * Lists the analytics events the SDK reports, each constant carrying the exact string that is sent
 * in eventName. For example, GaFaceActivity reports SHOW_LOGIN_PAGE.eventName, "show_login_page",
 * every time it resumes.
 */
package com.quarerel.westwu.bean;

public class MountainAppEvent {

	public static enum EventType{
		/**
		 * The reported string does not always match the constant's name, so match events by
		 * eventName, not by name().
		 */
		ACTIVATE("activite"),

		SHOW_SPLASH_PAGE("show_splash_page"),

		SHOW_PROTOCOL_PAGE("show_protocol_page"),

		//申请敏感权限

		PERMISSION_REQ("permission_req"),

		PERMISSION_RESP("permission_resp"),

		//初始化请求

		INIT_REQ("init_req"),

		INIT_RESP("init_resp"),

		CP_CALL_FUN_LOGIN("cp_call_fun_login"),

		//显示登录页

		SHOW_LOGIN_PAGE("show_login_page"),

		//点击登录

		CLICK_LOGIN_BTN("click_login_btn"),

		//Vis请求

		VIS_REQ("vis_req"),

		VIS_RESP("vis_resp"),

		// 登录请求

		LOGIN_REQ("login_req"),

		LOGIN_RESP("login_resp"),

		// 注册请求

		REGISTER_REQ("register_req"),

		REGISTER_RESP("register_resp"),

		// 第三方登录请求

		THIRD_LOGIN_REQ("third_login_req"),

		THIRD_LOGIN_RESP("third_login_resp"),

		CP_CALL_FUN_FZ("cp_call_fun_fz"),

		SHOW_FZ_PAGE("show_fz_page"),

		CLOSE_FZ_PAGE("close_fz_page"),

		FZ_CANCEL("fz_cancel"),

		FZ_REQ("fz_req"),

		FZ_RESP("fz_resp"),

		DISANFANG_FZ_RESP("disanfang_fz_resp"),

		REPORT_FZ_RESULT_REQ("report_fz_result_req"),

		REPORT_FZ_RESULT_RESP("report_fz_result_resp"),

		EXIST_PATCH_ORDER("exist_patch_order"),

		PATCH_ORDER_REQ("patch_order_req"),

		PATCH_ORDER_RESP("patch_order_resp");

		/**
		 * Public and not final, so any code can change the string a constant reports for the rest
		 * of the process.
		 */
		public String eventName;

		private EventType(String eventName) {

			this.eventName = eventName;

		}

	}

}
