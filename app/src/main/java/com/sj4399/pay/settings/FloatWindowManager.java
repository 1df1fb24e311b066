/*
 * Manages a floating icon whose view, shown flag, polling timer and context sit in static fields,
 * so every instance shares them. show builds the icon lazily, displays it once, posts a hide four
 * seconds later and starts a 500 ms task. closeFloatWindow stops the timer and the pending hide
 * and hides the icon, but keeps the view for reuse. Each dialog opener calls closeFloatWindow
 * first, so the icon and timer stay off while a dialog is open. The forum and user-center dialogs
 * report through the shared dialogCallback, and the two confirm dialogs through their own
 * callbacks.
 */
package com.sj4399.pay.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.sj4399.pay.settings.widget.ConfirmDialog;
import com.sj4399.pay.settings.widget.FloatIconView;
import com.sj4399.pay.settings.widget.ForumDialog;
import com.sj4399.pay.settings.widget.UserCenterDialog;

import java.util.List;
import java.util.Timer;

public class FloatWindowManager{

	public static Context appContext;
	
	/**
	 *定时器，周期性的调用定时器里面的执行函数
	 */
	private static Timer timer;
	
	/**悬浮图标视图*/
	public static FloatIconView floatWindow;
	/**用户中心对话框*/
	UserCenterDialog settingsPanel;
	
	/**菜单弹出状态*/
	boolean menuShown = false;
	/**浮窗状态 true 显示 false 隐藏*/
	static boolean floatShown = false;
	
	/**延时控制悬浮图标的隐藏*/
	Handler handler = new FloatHandler(this);
	
	
	Runnable hideRunnable = new HideRunnable(this);


	/**悬浮图标事件监听*/
	private FloatEventListener floatCallback = new FloatEventCallback(this);
	
	
	private SettingsListener dialogCallback = new SettingsCallback(this);

	FloatWindowManager(){
		
	}
	
	
	/**显示悬浮按钮*/
	public void show(){
		// The view is built only once and reused after closeFloatWindow; destroySettingsView
		// clears it so the next show builds a fresh one.
		if(floatWindow == null){
			//悬浮窗按钮对象
			floatWindow = new FloatIconView(appContext.getApplicationContext(), floatCallback);
		}
		
		// floatShown keeps repeated show calls from showing the icon twice.
		if(floatWindow != null && !floatShown){
			floatWindow.show();
			floatShown = true;
		}
		
		//4秒之后隐藏
		handler.postDelayed(hideRunnable, 1000 * 4);
		// Every call posts another four-second hide, while startTimer does nothing when a timer is
		// already running.
		startTimer();
	}
	
	/**启动一个定时器，每500毫秒执行一次*/
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
			// Fixed rate with no initial delay: FloatTimerTask runs at once and then every 500 ms
			// until closeFloatWindow cancels it.
			timer.scheduleAtFixedRate(new FloatTimerTask(this), 0, 500);
		}
	}
	
	/**关闭悬浮窗，同时关闭定时器*/
	public void closeFloatWindow(){
		log("-destory closeFloatWindow-");
		if (timer != null) {
			timer.cancel();
			// Cleared because a cancelled java.util.Timer cannot take new tasks; the next
			// startTimer builds a new one.
			timer = null;
		}
		if(floatWindow != null){
			floatWindow.hide();
		}
		
		floatShown = false;
		// Drops a pending hide so it cannot fire after the icon is closed.
		handler.removeCallbacks(hideRunnable);
	}
	
	/**销毁悬浮图标*/
	public void destroySettingsView(){
		log("-destory settingsView-");
		floatShown = false;
		if(floatWindow != null){
			floatWindow.hide();
			floatWindow = null;
		}
		
		handler.removeCallbacks(hideRunnable);
	}
	
	/**关闭浮窗并释放Context*/
	public void destroy(){
		closeFloatWindow();
		floatShown = false;
		// Cleared so the next getInstance call stores the context it is given.
		appContext = null;
	}
	
	final void showForumDialog(){
		closeFloatWindow();
		ForumDialog dialog = new ForumDialog(appContext);
		dialog.setListener(dialogCallback);
		dialog.show();
	}
	
	final void showSettingsPanel(){
		closeFloatWindow();
		settingsPanel = null;
		settingsPanel = new UserCenterDialog(appContext);
		settingsPanel.setListener(dialogCallback);
		settingsPanel.show();
	}
	
	final void showCloseIconConfirm(){
		closeFloatWindow();
		ConfirmDialog dialog = new ConfirmDialog(appContext);
		dialog.showMessage("是否关闭悬浮图标?", "关闭后下次登录重新启动");
		dialog.setCallback(new CloseIconConfirmCallback(this));
		dialog.show();
	}
	
	final void showLogoutConfirm(){
		if(!menuShown){
			menuShown = true;
		}
		closeFloatWindow();
		ConfirmDialog dialog = new ConfirmDialog(appContext);
		dialog.showMessage("您确定注销当前账号吗?", "注销后会退出游戏");
		dialog.setCallback(new LogoutConfirmCallback(this));
		dialog.show();
	
	}
	

	/**
	 * 返回true，游戏在前台，返回false,游戏在后台
	 */
	final  boolean isGameForeground() {
		if(null == appContext){
			return false;
		}
		ActivityManager activityManager = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is queried; the game counts as foreground when that task's top
		// activity belongs to this app's own package.
		List<ActivityManager.RunningTaskInfo> runningTasks =  activityManager.getRunningTasks(1);//取得当前正在运行的任务
		String currentActivityPkgName =  runningTasks.get(0).topActivity.getPackageName();//取得当前执行的activity的包名
		String activityName =runningTasks.get(0).topActivity.getClassName();//当前运行的页面类名
		if (currentActivityPkgName.equals(getAppPackageName())) {
			//在前台
			return true;
		} else {
			//后台
			return false;
		}
	}
	
	/**获取应用的包名*/
	private static String getAppPackageName() {
		if (null != appContext) {
			PackageManager packageManager = appContext.getPackageManager();
			PackageInfo info = null;
			try {
				info = packageManager.getPackageInfo(appContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return info.packageName;
		}
		return null;
	}

	/**
	 * Empty body, so every log call in this class does nothing.
	 */
	public static void log(String message){
	}
	
	public static FloatWindowManager getInstance(Context context){
		// Only the first context is kept; later calls ignore theirs until destroy clears it, and
		// each call returns InstanceHolder.instance.
		if(appContext == null){
			appContext = context;
		}
		
		return InstanceHolder.instance;
	}
	

}
