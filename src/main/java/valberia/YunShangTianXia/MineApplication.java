/*
 * Initialises the Baidu map SDK once for the whole process when the application starts.
 */
package valberia.YunShangTianXia;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MineApplication extends Application {

	/* 
	 * 在Application初始化时对百度地图SDK进行全局初始化
	 */ 
	
	@Override
	public void onCreate() 
	{

		super.onCreate();

		SDKInitializer.initialize(this); 
	} 
	
}
