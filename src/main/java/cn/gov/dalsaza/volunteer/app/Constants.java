/*
 * Holds every server endpoint as a static string. Each one is the server prefix plus
 * "/api.php?step=" plus a step number. Because the prefix is read when the class is first loaded,
 * Constants must not be touched before IApplication.onCreate has stored the application instance.
 * Otherwise getInstance returns null and loading the class fails.
 */
package cn.gov.dalsaza.volunteer.app;

/**
 * 接口地址，类加载时由IApplication.getHttpPrefix()拼出
 */
public class Constants {

	/**
	 * Built once at class load, so a later change to the server property does not reach these
	 * URLs. For example, url_login is this value followed by "10".
	 */
	private static final String API = IApplication.getInstance().getHttpPrefix() + "/api.php?step=";

	/** 幻灯 */
	public static final String url_slide = API + 2;
	/** 倡议书 */
	public static final String url_proposal = API + 3;
	/** 倡议书点赞 */
	public static final String url_proposal_zan = API + 4;
	/** 公告栏 */
	public static final String url_notice_board_list = API + 5;
	/** 项目化公益 */
	public static final String url_project_benefit = API + 6;
	/** 随手公益 */
	public static final String url_conveniently = API + 7;
	/** 其它公益 */
	public static final String url_other_project = API + 8;
	/** 服务共享 */
	public static final String url_service_share = API + 9;
	/** 登录 */
	public static final String url_login = API + 10;
	/** 获取个人信息 */
	public static final String url_get_user_info = API + 11;
	/** 提交个人信息 */
	public static final String url_submit_user_info = API + 12;
	/** 修改密码 */
	public static final String url_reset_pwd = API + 13;
	/** 意见反馈 */
	public static final String url_feedback = API + 14;
	/** 添加服务记录 */
	public static final String url_jilu = API + 17;
	/** 修改服务记录 */
	public static final String url_change_jilu = API + 18;
	/** 版本更新 */
	public static final String url_app_update = API + 19;
	/** 排行榜 */
	public static final String url_ranking = API + 21;
	/** 分享 */
	public static final String url_share = API + 23;
}
