/*
 * Entry point a game calls to take payments. It loads the recharge configuration, builds an Order
 * from the caller's data, and opens a payment screen chosen from the stored payment history and
 * the amount. Outcomes come back through the one Handler in two ways. Message 98 arrives when a
 * config load finishes, and it either opens the page or reports failure. Message 116 arrives when
 * the in-process broadcast receiver gets a Result, which is then forwarded to the
 * OnPayFinishedListener. setGameInfo should run before pay, because pay copies the stored game
 * name and identifier into the order.
 */
package cn.m4399.recharge.mvcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.m4399.recharge.activities.BankTabActivity;
import cn.m4399.recharge.activities.CardFixedActivity;
import cn.m4399.recharge.activities.MultiCardActivity;
import cn.m4399.recharge.activities.PayFixedSumActivity;
import cn.m4399.recharge.activities.PayUnfixedSumActivity;
import cn.m4399.recharge.activities.RechargeCenterActivity;
import cn.m4399.recharge.activities.SingleCardActivity;
import cn.m4399.recharge.core.HistoryStore;
import cn.m4399.recharge.core.PayCurrency;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.pay.YoubiHandler;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <b>运营平台接口</b>
 * <p>
 * 充值接口，游戏开发者需要通过调用此类来启动平台sdk服务。
 * </p>
 */
public class RechargeCenter {

    public static final String TAG = "RechargeCenter";

    /**
     * 支付页面的支付结果回调接口
     */
    private OnPayFinishedListener payListener;

    /**
     * 是否支持溢出充值
     */
    public static final int SUPPORT_EXCESS = 1;
    public static final int NOT_SUPPORT_EXCESS = 0;

    /**
     * 注册广播接收进程内支付结果
     */
    class PayResultReceiver extends BroadcastReceiver {
        /**
         * Hands the parcelable "result" extra to mHandler as message 116, so the listener is
         * called on the Handler's thread rather than from the receiver.
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            // The filter registers only this action, so matching by suffix accepts it whether or
            // not a prefix is present.
            if (action.endsWith("com.ftnn.mvcenter.PAY_OVER_ACTION")) {
                Message msg = mHandler.obtainMessage(116);
                msg.obj = intent.getParcelableExtra("result");
                msg.sendToTarget();
            }
        }
    }

    /**
     * Null while no receiver is registered; registerPayReceiver and unregisterPayReceiver both
     * test this to avoid registering twice or unregistering twice.
     */
    private PayResultReceiver payReceiver;

    private Context mContext;

    /**
     * Holds the configuration load state; isReady() decides whether a pay call may proceed at once
     * or must wait for message 98.
     */
    private RechargeConfig rechargeManager;

    /**
     * 游戏标识
     */
    private String gameUnion;

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 订单
     */
    private Order order;

    /**
     * 设置支付结果回调接口，会在支付结束时回调用户设置的 OnPayFinishedListener，
     * 回调参数为支付状态、结果码和结果描述。
     * 
     * @param l
     *            OnPayFinishedListener
     */
    public void setOnPayFinishedListener(OnPayFinishedListener l) {
        payListener = l;
    }

    /**
     * 支付结果回调函数接口
     */
    public interface OnPayFinishedListener {
        /**
         * 回调函数，在支付结束后调用。
         * 
         * @param status
         *            用户充值结果，true为成功；false为失败。
         * @param code
         *            结果码
         * @param msg
         *            用户充值结果信息
         */
        void onPayFinished(boolean status, int code, String msg);
    }

    /**
     * 拉取平台开启的充值功能配置做消息处理器。
     * 
     * <li>98：更新配置项
     * <li>116：支付结果回调
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Returning false below also lets the Handler run its own handleMessage, which does
        // nothing here.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 98:
                // For message 98, msg.obj must be an Integer; only 1 means the config loaded, and
                // any other value reports code 3003 to the listener if one is set.
                final int status = ((Integer) msg.obj).intValue();
                if (status == 1) {
                    // 充值配置获取成功，启动支付页面
                    startPayPage();
                } else if (payListener != null) {
                    payListener.onPayFinished(false, 3003,
                            FtnnRes.RStringStr("faile_fetch_online_date"));
                }
                break;

            case 116:
                if (payListener != null) {
                    Result rt = (Result) msg.obj;

                    if (rt != null) {
                        int code = rt.getCode();
                        String message = rt.getMessage(mContext);
                        // Codes 9000, 9001 and 9002 all count as success; for example a Result
                        // with code 9001 reaches the listener as status true with its own message,
                        // while 4006 gives false.
                        boolean payStatus = code == 9000
                                || code == 9001 || code == 9002;

                        // 订单已提交时使用固定提示
                        if (code == 9002) {
                            message = FtnnRes
                                    .RStringStr("result_order_submitted_tips");
                        }

                        payListener.onPayFinished(payStatus, code, message);
                    }
                }
                break;
            default:
                break;
            }
            return false;
        }
    });

    /**
     * 构造充值类，参数为执行上下文
     * 
     * @param ctx
     *            执行上下文
     */
    public RechargeCenter(Context ctx) {
        // The mHandler field initializer has already run by now, binding the Handler to the
        // constructing thread's Looper, so this object has to be built on a thread that has one.
        mContext = ctx;
        FtnnRes.init(mContext);
        registerPayReceiver(mContext);
        rechargeManager = new RechargeConfig(mContext);
    }

    /**
     * 从服务器获取最新的充值配置
     */
    public void initRecConfig(boolean needPrecall, String gameUnion) {
        // Skips the network load when a config is already held; when it does load, the outcome
        // comes back as message 98.
        if (!rechargeManager.isReady()) {
            rechargeManager.loadPayConfig(mHandler, needPrecall,
                    gameUnion);
        }
    }

    /**
     * 设置游戏标识
     * 
     * @param name
     *            游戏名称
     * @param union
     *            游戏标识
     */
    public void setGameInfo(String name, String union) {
        this.gameName = name;
        this.gameUnion = union;

        // Passes needPrecall as true, while the reloads made from isConfigReady pass false.
        initRecConfig(true, gameUnion);
    }

    @Override
    public void finalize() {
        // Undoes the registration made in the constructor; the receiver sits on the application
        // context, so it stays registered until this runs.
        unregisterPayReceiver(mContext);
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值接口，运营平台提供调用充值功能服务，需要调用本接口。
     * 
     * @param token
     *            用户的token
     * @param uname
     *            用户的昵称
     * @param uid
     *            用户id
     * @param server
     *            用户充值所在的区服
     * @param mark
     *            充值流水号
     * @param je
     *            用户的充值的金额
     * @param subject
     *            商品名称
     */
    public void pay(String token, String uname, String uid, String server,
            String mark, long je, String subject) {
        // gameName and gameUnion stay null unless setGameInfo was called first.
        order = new Order(token, uname, uid, server, gameName,
                gameUnion, mark, je, subject);

        // The copy is stored before the readiness check, so when the page is opened later from
        // message 98, or the recharge center page is opened, the same order data is available.
        RechargeConfig.setOrder(order.copy());

        // When this is false, a load has been started, and the page opens only if message 98 later
        // reports status 1.
        if (!isConfigReady()) {
            return;
        }

        if (!checkAmount(je)) {
            return;
        }

        startPayPage();
    }

    /**
     * 充值接口的实现，传入参数为订单信息。（使用 {@code new Order(HashMap<String,String>) }实例化 order 对象）
     * 
     * @param args
     *            订单中包含的参数
     */
    public void pay(HashMap<String, String> args) {
        // Writes into the caller's map, replacing any game_union or game_name entries it already
        // held.
        args.put("game_union", gameUnion);
        args.put("game_name", gameName);
        order = new Order(args);

        RechargeConfig.setOrder(order.copy());

        if (!isConfigReady()) {
            return;
        }

        // Long.parseLong throws NumberFormatException if the order amount is not a plain decimal
        // integer.
        if (!checkAmount(Long.parseLong(order.getAmount()))) {
            return;
        }

        startPayPage();
    }

    /**
     * 检查平台充值配置是否加载成功，未加载时先尝试缓存，否则重新加载配置
     * 
     * @return 可用取true，反之false。
     */
    private boolean isConfigReady() {
        // A held config returns true at once. Otherwise a cached config is applied first, and only
        // when there is no cache, or applying it does not give status 1, is a fresh load started,
        // with false returned for now.
        if (!rechargeManager.isReady()) {

            // 使用缓存的配置
            JSONObject recConfig = HistoryStore.getRecConfig(mContext);
            if (recConfig != null) {
                int status = rechargeManager.handlePayConfig(recConfig);
                if (status == 1) {
                    return true;
                } else {
                    rechargeManager.loadPayConfig(mHandler, false,
                            gameUnion);
                    return false;
                }
            } else {
                rechargeManager.loadPayConfig(mHandler, false,
                        gameUnion);
                return false;
            }
        }

        return true;
    }

    /**
     * 启动支付页面：首次充值进入充值中心，否则按上次使用的充值方式选择页面
     */
    private void startPayPage() {
        // Starts the balance request before any page opens; it runs in the background and is not
        // awaited.
        requestYoubiBalance();

        // 按金额和是否允许溢出充值更新可用的银行与通道
        String je = order.getAmount();
        // The allowed banks and channels are recomputed on every call from the amount and the
        // stored excess flag, before any page reads them.
        boolean supportExcess = HistoryStore.isSupportExcess(mContext);
        RechargeConfig.setBankAllowed(je, supportExcess);
        RechargeConfig.setChannelAllowed(je, supportExcess);

        // A stored count of 0 sends the user to the full recharge center instead of a shortcut
        // page.
        boolean newUser = HistoryStore.getTimes(mContext) == 0;
        if (newUser) {
            startRechargeCenterPage(mContext);
        } else {
            Intent intent = null;

            // 上次使用的充值方式
            int dId = HistoryStore.getType(mContext);
            // 满足条件时 71 改用 77
            if (dId == 71 && CardUtils.isMobileCard(mContext)) {
                dId = 77;
            }
            // The channel for the last used type is looked up here, and its allowMoney is read
            // before the switch, for every history type.
            PayType channel = RechargeConfig.getChannelById(dId);
            // 金额效验方式：true 固定金额模式；false 溢出模式
            boolean fixedAmountMode = CardUtils.matchesAllowedAmount(order.getAmount(),
                    channel.page.allowMoney);

            // The last used type picks the activity. Most branches fall back to the recharge
            // center page when the channel is shut down, or when the amount is not fixed and
            // excess payment is not both supported and enabled.
            switch (dId) {
            case 0:
            case 76:
                if (!channel.isShutDown()) {
                    if (supportExcess) {
                        intent = new Intent(mContext, PayUnfixedSumActivity.class);
                    } else {
                        intent = new Intent(mContext, PayFixedSumActivity.class);
                    }
                } else {
                    startRechargeCenterPage(mContext);
                }
                break;

            // These two types skip the shut-down check and choose only by the excess flag.
            case 71:
            case 77:
                if (supportExcess) {
                    intent = new Intent(mContext, PayUnfixedSumActivity.class);
                } else {
                    intent = new Intent(mContext, PayFixedSumActivity.class);
                }
                break;

            case 72:
            case 222:
                if (!channel.isShutDown()) {
                    if (fixedAmountMode) {
                        intent = new Intent(mContext, CardFixedActivity.class);
                    } else {
                        if (supportExcess && channel.enabled) {
                            intent = new Intent(mContext, SingleCardActivity.class);
                        } else {
                            startRechargeCenterPage(mContext);
                        }
                    }
                } else {
                    startRechargeCenterPage(mContext);
                }
                break;

            case 73:
            case 74:
            case 75:
                if (!channel.isShutDown()) {
                    if (fixedAmountMode) {
                        intent = new Intent(mContext, CardFixedActivity.class);
                        // dId is rewritten here, so it is the value later used as the order id and
                        // the extra. For example, a last type of 74 with a fixed amount opens
                        // CardFixedActivity with order id "169".
                        dId = 169;
                    } else {
                        if (supportExcess && channel.enabled) {
                            intent = new Intent(mContext, MultiCardActivity.class);
                            dId = 169;
                        } else {
                            startRechargeCenterPage(mContext);
                        }
                    }
                } else {
                    startRechargeCenterPage(mContext);
                }
                break;

            case 79:
            case 80:
            case 82:
                if (!channel.isShutDown()) {
                    if (fixedAmountMode) {
                        intent = new Intent(mContext, PayFixedSumActivity.class);
                    } else {
                        if (supportExcess && channel.enabled) {
                            intent = new Intent(mContext, SingleCardActivity.class);
                        } else {
                            startRechargeCenterPage(mContext);
                        }
                    }
                } else {
                    startRechargeCenterPage(mContext);
                }
                break;

            // Type 710 opens BankTabActivity instead of the fixed-sum page when excess payment is
            // off.
            case 710:
                if (!channel.isShutDown()) {
                    if (supportExcess) {
                        intent = new Intent(mContext, PayUnfixedSumActivity.class);
                    } else {
                        intent = new Intent(mContext, BankTabActivity.class);
                    }
                } else {
                    startRechargeCenterPage(mContext);
                }
                break;

            // For any other dId no intent is built, so no page is started.
            default:
                break;
            }

            // Null here also covers every branch that already opened the recharge center page. dId
            // is stored both as the order id, as a decimal string, and as the "dId" extra.
            if (intent != null) {
                intent.putExtra("order", order);
                order.setOrderId(dId + "");
                intent.putExtra("dId", dId);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 设置是否允许溢出充值模式，true 为允许，false 为禁止
     * 
     * @param isSupport
     *            标识
     */
    public void setSupportExcess(boolean isSupport) {
        // The flag is persisted and read by startPayPage on each later pay call.
        HistoryStore.saveSupportExcess(mContext, isSupport);
    }

    /**
     * 设置游戏参考币
     * 
     * @param name
     *            自定义币名
     * @param exchangeRate
     *            兑换比例
     */
    public void setGameCurrency(String name, int exchangeRate) {
        // Stored statically in RechargeConfig, so it applies to every later payment in the
        // process.
        RechargeConfig.setCurrency(new PayCurrency(name, exchangeRate));
    }

    /**
     * 充值前验证待充值的金额是否合法
     * 
     * @param je
     *            待充值的金额
     * @return 合法返回true；反之false。
     */
    private boolean checkAmount(long je) {
        // The amount passes only if it does not exceed the configured limit. For example, with a
        // limit of 500, an amount of 500 passes and 600 fails with a toast that shows 500. A limit
        // of 0 or less rejects every positive amount and reports code 3003 to the listener instead
        // of showing a toast.
        long allowMoney = RechargeConfig.getAllowMoney();
        if (je > allowMoney) {

            if (allowMoney > 0) {
                String error = FtnnRes.RStringStr("pay_failed_illegal_je");
                error = String.format(error, allowMoney);
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            } else if (payListener != null) {

                payListener
                        .onPayFinished(false, 3003,
                                FtnnRes.RStringStr("faile_fetch_online_date"));
            }

            return false;
        }

        return true;
    }

    /**
     * 启动充值中心界面
     * 
     * @param ctx
     *            当前控件的上下文
     */
    private void startRechargeCenterPage(Context ctx) {
        // Uses the stored order copy from RechargeConfig rather than the order field.
        Intent intent = new Intent(ctx, RechargeCenterActivity.class);
        intent.putExtra("order", RechargeConfig.getOrder());
        ctx.startActivity(intent);
    }

    /**
     * 以用户id、token和游戏标识启动后台任务
     */
    private void requestYoubiBalance() {
        // The task receives user id, token and game identifier in this order, taken from the
        // current order.
        new YoubiHandler.BalanceTask().execute(new String[] {
                order.getUserId(), order.getToken(),
                order.getGameUnion() });
    }

    /**
     * 注册充值响应广播接收器
     * 
     * @param context
     *            上下文
     */
    private void registerPayReceiver(Context context) {
        // The receiver is registered on the application context, so it does not depend on the
        // lifetime of the context passed in.
        if (payReceiver == null) {
            payReceiver = new PayResultReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ftnn.mvcenter.PAY_OVER_ACTION");

            // From API 33, a receiver registered at runtime must state whether it is exported;
            // here it is not, so it only receives broadcasts sent from within the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(payReceiver,
                        filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only senders holding the app's own signature permission reach it.
                context.getApplicationContext().registerReceiver(payReceiver,
                        filter, context.getPackageName() + ".permission.PAY_OVER", null);
            }
        }
    }

    /**
     * 卸载充值响应广播接收器
     * 
     * @param context
     *            上下文
     */
    private void unregisterPayReceiver(Context context) {
        // The same application context is used here as in registration; unregistering through a
        // different context would not find the receiver.
        if (payReceiver != null) {

            context.getApplicationContext().unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }
}
