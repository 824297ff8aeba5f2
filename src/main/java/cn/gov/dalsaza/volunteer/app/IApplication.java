/*
 * Application class that keeps a static handle to itself and supplies the server address.
 */
package cn.gov.dalsaza.volunteer.app;

import com.dratania.ofa.application.BocopApplication;

public class IApplication extends BocopApplication {

	private static IApplication instance;

	@Override
	public void onCreate() {
		// Set before super.onCreate so that anything run during the superclass setup can already
		// call getInstance.
		instance = this;
		super.onCreate();
	}

	public static IApplication getInstance() {
		return instance;
	}

	/**
	 * 服务器地址，可由系统属性volunteer.server指定，结尾不带斜杠
	 */
	public String getHttpPrefix() {
		return System.getProperty("volunteer.server", "http://www.volunteer-site.example/sqgyx");
	}
}
