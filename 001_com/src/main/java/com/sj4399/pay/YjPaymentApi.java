package com.sj4399.pay;

import android.content.Context;
import android.os.Handler;

import com.sj4399.pay.config.ConfigLoader;
import com.sj4399.pay.core.SdkEnvironment;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.model.Order;
import com.sj4399.pay.model.RechargePlan;
import com.sj4399.pay.model.UsernameHistoryStore;
import com.sj4399.pay.model.User;
import com.sj4399.pay.settings.SettingsManager;
import com.sj4399.pay.settings.prefs.SettingsPrefs;
import com.sj4399.pay.wigdet.AutoLoginDialog;
import com.sj4399.pay.wigdet.ConfigLoadingDialog;
import com.sj4399.pay.wigdet.LoginDialog;
import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;
import com.sj4399.pay.wigdet.OnYjLoginListener;
import com.sj4399.pay.wigdet.OnYjPayResultListener;

/**
 * A process-wide singleton. init must run first, since sContext, orderApi and the dialogs are set
 * there.
 */
public class YjPaymentApi {
	static Context sContext;
	private static YjPaymentApi sInstance;
	ConfigLoadingDialog configDialog;
	OrderApi orderApi;
	/**
	 * Guards against a second login flow. It is cleared here when a login or auto-login starts.
	 */
	boolean loginIdle = true;
	AutoLoginDialog autoLoginDialog;
	private LoginDialog loginDialog;
	
	Handler handler = new ApiHandler(this);
	
	private YjPaymentApi() {
		
	}
	
	final void payWithPlan(Order o, User u,
            RechargePlan p, OnYjPayResultListener l) {
        // 使用充值方案生成新订单
        orderApi.requestOrderWithPlan(o, u, p, new PlanOrderCallback(this, l));
    }
	
	/**
     * 配置加载完成后调用此方法, 获取订单
     */
    void payAfterLogin(Order order, User user, OnYjPayResultListener listener) {
        handler.sendEmptyMessage(1);
        orderApi.requestOrder(order, user, new OrderCallback(this, listener));
    }
    
    /**
     * Config is loaded first while the dialog shows; the payment continues from ConfigCallback.
     */
    private void doPay(Order order, OnYjPayResultListener listener, User user) {
        configDialog.show();
        ConfigLoader.load(sContext, new ConfigCallback(this, order, user, listener));
    }
    
    private void startLogin(OnYjLoginListener listener) {
    	handler.sendEmptyMessage(1);
		// A new LoginDialog is made only when no login is running; otherwise only the message is
		// sent.
		if (loginIdle) {
            loginIdle = false;
            loginDialog = new LoginDialog(sContext, new LoginCallback(this, listener));
            loginDialog.show();
        }
    }
    
    /**
     * Returns true when the order is rejected, after a toast; false means it may be paid. The
     * rules are: non-null, amount > 0, a non-blank mark, and a mark passing isValidName.
     */
    private boolean validateOrder(Order o) {
        if (o == null) {
            SdkUtils.showToast(sContext, "Order不能为null!");
            return true;
        }
        if (o.getAmount() <= 0) {
            SdkUtils.showToast(sContext, "充值金额必须大于0");
            return true;
        }
        if (o.getMark() == null
            || o.getMark().trim().equals("")) {
            SdkUtils.showToast(sContext, "mark不能为空");
            return true;
        }
        // mark is already known to be non-null and non-blank here, so only the name check decides.
        if (!o.getMark().equals("")
            && o.getMark() != null
            && !SdkUtils.isValidName(o.getMark())) {
            SdkUtils.showToast(sContext, "mark只能有数字与字母组成,且长度不超过35");
            return true;
        }

        return false;
    }
    
    private void initDialogs() {
        autoLoginDialog = new AutoLoginDialog(sContext);
        autoLoginDialog.setMessage("正在自动登录中...");
        configDialog = new ConfigLoadingDialog(sContext);
        configDialog.setCanceledOnTouchOutside(false);
        configDialog.setMessage("正在加载配置...");
    }
    
    /**
     * Settings show only for a remembered user whose hidden flag is off.
     */
    final void checkAutoLogin() {
        UsernameHistoryStore store = UsernameHistoryStore.getInstance();
        if (store.getUser() != null
            && !SettingsPrefs.getBoolean(sContext, SettingsPrefs.KEY_HIDDEN)) {
        	SettingsManager.getInstance(sContext).show();
        }
    }
    
    public static Context getContext() {
        return sContext;
    }
    
    public static YjPaymentApi getInstance() {
        if (sInstance == null) {
            sInstance = new YjPaymentApi();
        }
        return sInstance;
    }
	
    /**
     * Without a network only a toast shows, and listener is not called. With no user, login runs
     * first and payment goes on with the returned user. Cancelling the login calls
     * listener.onCancel.
     */
    public void charge(final Order order, final OnYjPayResultListener listener) {
        if (!SdkUtils.isNetworkAvailable(sContext)) {
        	SdkUtils.showToast(sContext, "网络异常,请检查网络!");
        } else {
        	handler.sendEmptyMessage(1);
            if (!validateOrder(order)) {
                if (getUser() == null) {
                    startLogin(new OnYjLoginListener() {
                        @Override
                        public void onCancel() {
                            if (listener != null) {
                            	listener.onCancel();
                            }
                        }

                        @Override
                        public void onComplete(User user) {
                            doPay(order, listener, user);
                        }
                    });
                } else {
                    doPay(order, listener, getUser());
                }
            }
        }
    }
    
    /**
     * Needs init to have run, since orderApi is null before that.
     */
    public void destory() {
    	SettingsManager.getInstance(sContext).release();
        orderApi.cancel();
        if(loginDialog != null && loginDialog.isShowing()){
        	loginDialog.dismiss();
        }
    }
    
    /**
     * A null listener keeps any listener set before.
     */
    public void destoryLogin(OnYjLoginDestroyListener l) {
    	SettingsManager.getInstance(sContext).release();
        UsernameHistoryStore store = UsernameHistoryStore.getInstance();
        if (l != null) {
        	store.setDestroyListener(l);
        }
        store.logout();
    }
    
    public User getUser() {
        return UsernameHistoryStore.getInstance().getUser();
    }
    
    public void init(Context ctx) {
        sContext = ctx;
        orderApi = new OrderApi(sContext);

        UsernameHistoryStore.getInstance().init(ctx);
        SdkEnvironment.init(ctx);

        initDialogs();

        SdkUtils.runInBackground(ctx);
    }
    
    /**
     * Order of checks: network first, then a running login only toasts, then a remembered user
     * takes auto-login instead of the login dialog.
     */
    public void openLogin(final OnYjLoginListener listener) {
    	if(!SdkUtils.isNetworkAvailable(sContext)){
    		SdkUtils.showToast(sContext, "网络异常,请检查网络!");
    	}else if(!loginIdle){
    		SdkUtils.showToast(sContext, "正在登录中,不要着急哦...");
    	}else if (getUser() != null) {
            if (loginIdle) {
                loginIdle = false;
            }
            autoLoginDialog.show();
            UsernameHistoryStore.getInstance().autoLogin(new AutoLoginCallback(this, listener));
        } else {
            startLogin(listener);
        }
    }
}
