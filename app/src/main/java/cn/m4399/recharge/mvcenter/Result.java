/*
 * Parcelable value that carries one payment outcome (code, message, order id, extra text and extra
 * code) through the in-process broadcast that RechargeCenter listens for. A static table maps
 * result codes to string resource keys, so a Result whose message is empty can still produce text
 * through FtnnRes. writeToParcel and the Parcel constructor must keep the same field order, or the
 * values read back will be shifted into the wrong fields.
 */
package cn.m4399.recharge.mvcenter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 定义订单支付结果
 */
public class Result implements Parcelable {

    /**
     * 保存充值结果码和文本描述的映射
     */
    public static final SparseArray<String> MESSAGE_KEYS = new SparseArray<String>();

    /**
     * 支付结果码
     */
    private int code;

    /**
     * 支付结果消息
     */
    private String message;

    /**
     * 订单号
     */
    private String orderId;

    /**
     * 附加信息
     */
    private String extraInfo;

    private int extraCode;

    static {
        // 配置获取相关
        MESSAGE_KEYS.put(3001, "get_config_success");
        MESSAGE_KEYS.put(3002, "no_network");
        MESSAGE_KEYS.put(3003, "faile_fetch_online_date");
        MESSAGE_KEYS.put(3004, "sdcard_unavailable");
        MESSAGE_KEYS.put(3005, "url_unavailable");
        MESSAGE_KEYS.put(3006, "faile_in_download_process");

        // 支付结果状态码及对应消息
        MESSAGE_KEYS.put(9000, "result_success"); // 支付成功
        MESSAGE_KEYS.put(9001, "result_on_process"); // 支付处理中
        MESSAGE_KEYS.put(9002, "result_order_submitted_tips"); // 订单已提交
        MESSAGE_KEYS.put(4009, "result_order_error"); // 订单错误
        MESSAGE_KEYS.put(4000, "result_system_abnormal"); // 系统异常
        MESSAGE_KEYS.put(4001, "result_error_data"); // 数据错误
        MESSAGE_KEYS.put(4003, "result_account_unavailable"); // 账户不可用
        MESSAGE_KEYS.put(4004, "result_without_bound"); // 用户未绑定
        MESSAGE_KEYS.put(4005, "result_failed_bound"); // 绑定失败
        MESSAGE_KEYS.put(4006, "result_failed_pay"); // 支付失败
        MESSAGE_KEYS.put(4007, "result_failed_request"); // 请求失败
        MESSAGE_KEYS.put(4010, "result_rebind"); // 用户需要重新绑定
        MESSAGE_KEYS.put(6000, "result_on_update"); // 正在更新
        MESSAGE_KEYS.put(6001, "result_user_canclled"); // 用户取消了充值支付

        // 支付错误码
        MESSAGE_KEYS.put(7001, "result_failed_pay_online"); // 在线支付失败
        MESSAGE_KEYS.put(7002, "result_failed_exchange_youbi"); // 游币兑换失败
        MESSAGE_KEYS.put(7003, "result_miss_result"); // 支付结果没有返回
        MESSAGE_KEYS.put(7004, "result_send_sms_failed"); // 发送短信失败
        MESSAGE_KEYS.put(7020, "result_failed_unknown"); // 未知错误
    }

    /**
     * 获取支付结果描述
     * 
     * @param code
     *            支付结果
     * @return 支付结果文字描述
     */
    public static String resolveMessage(Context ctx, int code) {
        // Looks up the resource key for the code and resolves it. If that lookup or the resolution
        // throws, the text for result_failed_unknown is returned instead; the ctx argument is not
        // used.
        String msg = "";
        try {
            msg = FtnnRes.RStringStr(MESSAGE_KEYS.get(code));
        } catch (Exception e) {
            msg = FtnnRes.RStringStr("result_failed_unknown");
        }
        return msg;
    }

    /**
     * 构造支付结果
     * 
     * @param code
     *            支付结果代码
     * @param msg
     *            支付结果信息
     * @param orderId
     *            订单号
     * @param extraInfo
     *            附加信息
     * @param extraCode
     *            附加码
     */
    public Result(int code, String msg, String orderId,
            String extraInfo, int extraCode) {
        this.code = code;
        this.message = msg;
        this.orderId = orderId;
        setExtraInfo(extraInfo);
        setExtraCode(extraCode);
    }

    /**
     * Reads int, string, string, string, int, matching the order writeToParcel writes; changing
     * one side without the other breaks the round trip.
     */
    public Result(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.orderId = in.readString();
        setExtraInfo(in.readString());
        setExtraCode(in.readInt());
    }

    /**
     * 获取支付结果码
     * 
     * @return 支付结果码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取支付结果描述，消息为空时按结果码取描述
     * 
     * @return 支付结果描述
     */
    public String getMessage(Context context) {
        // Only an empty string triggers the code lookup. A null message is returned as null, and
        // any other text is returned unchanged, even for a known code.
        return "".equals(message) ? resolveMessage(context, code) : message;
    }

    /**
     * 获取订单id
     * 
     * @return 订单id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 获取附加信息
     * 
     * @return 附加信息
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * 设置附加信息
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 获取附加码
     */
    public int getExtraCode() {
        return extraCode;
    }

    /**
     * 设置附加码
     */
    public void setExtraCode(int extraCode) {
        this.extraCode = extraCode;
    }

    @Override
    public String toString() {
        StringBuilder sbd = new StringBuilder();
        // Produces text such as "Result: [9000, ok, 12, null, 0]", with null fields printed as
        // "null".
        sbd.append("Result: [")
                .append(code).append(", ")
                .append(message).append(", ")
                .append(orderId).append(", ")
                .append(extraInfo).append(", ")
                .append(extraCode).append("]");
        return sbd.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(orderId);
        dest.writeString(extraInfo);
        dest.writeInt(extraCode);
    }

    /**
     * Android uses this creator to rebuild the object, for example when RechargeCenter calls
     * getParcelableExtra for the "result" extra.
     */
    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel pl) {
            return new Result(pl);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
