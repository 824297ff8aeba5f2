/*
 * One service record as a bean: title, date, duration in hours and minutes, public flag and
 * picture.
 */
package cn.gov.dalsaza.volunteer.bean;

/**
 * 服务记录
 */
public class ServiceInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 标题，即服务内容 */
	private String title;
	private String servicename;
	private String servicedate;
	private int servicehour;
	private int servicemin;
	/** 是否公开："是"或"否" */
	private String isopen;
	/** 图片文件名 */
	private String thumb;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getServicename() {
		return servicename;
	}

	public String getServicedate() {
		return servicedate;
	}

	public int getServicehour() {
		return servicehour;
	}

	public int getServicemin() {
		return servicemin;
	}

	public boolean getIsopen() {
		// Only the exact string "是" counts as public; null, "否" or any other value gives false.
		return "是".equals(isopen);
	}

	public String getThumb() {
		return thumb;
	}
}
