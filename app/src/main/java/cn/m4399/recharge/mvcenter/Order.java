/*
 * Order holds one payment order as string fields, plus an int type and three extra strings, and
 * derives a 16-character signature from seven of those fields. Instances are built from explicit
 * values, a HashMap of request parameters or a Parcel, and can be duplicated with copy or clone.
 * writeToParcel and the Parcel constructor must keep the same field order so an Order survives
 * being passed in an Intent. Each non-Parcel constructor sets type to 1 and the extras to "". The
 * HashMap constructor and the long-amount constructor also leave orderId empty and reuse gameName
 * as productName.
 */
package cn.m4399.recharge.mvcenter;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.codec.binary.Base64;
import cn.m4399.recharge.utils.CardUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 定义订单信息：
 * 
 * <li>orderId：订单标识。
 * <li>token：用户 token
 * <li>userName：用户名
 * <li>userId：用户标识
 * <li>server：用户在游戏中的游戏区服
 * <li>gameName：游戏名称
 * <li>gameUnion：游戏标识
 * <li>mark：订单标识（提交订单商户方标识）
 * <li>amount：交易金额
 * <li>subject：本订单对应的商品名称，如：1000元宝
 * <li>productName：交易商品名称
 */
public class Order implements Parcelable {

    /**
     * 订单id
     */
    private String orderId;

    /**
     * token
     */
    private String token;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 游戏区服
     */
    private String server;

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 游戏标识
     */
    private String gameUnion;

    /**
     * 订单标识（提交订单商户方标识）
     */
    private String mark;

    /**
     * 交易金额
     */
    private String amount;

    /**
     * 本订单对应的商品名称，如：1000元宝
     */
    private String subject;

    /**
     * 交易商品名称
     */
    private String productName;

    /**
     * 充值方式类型
     */
    private int type;

    /**
     * 附加字段1
     */
    private String extra1;

    /**
     * 附加字段2
     */
    private String extra2;

    /**
     * 附加字段3
     */
    private String extra3;

    /**
     * 签名
     * 
     * @return 签名字符串
     */
    public String sign() {
        // enName starts as the raw name, so if the UTF-8 encoding throws, the signature falls back
        // to the unencoded name after a warning is logged; URLEncoder turns, for example, a space
        // into "+".
        String enName = userName;
        try {
            enName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.w("Order", e.getMessage());
        }

        StringBuffer buffer = new StringBuffer();
        // Seven fields are joined with no separator in the fixed order gameUnion, orderId, amount,
        // mark, userId, encoded name, token. A null field is appended as the text "null", and any
        // change to this order changes every signature.
        buffer.append(gameUnion).append(orderId).append(amount)
                .append(mark).append(userId).append(enName)
                .append(token);

        // The joined text is turned into bytes with the platform default charset and
        // Base64-encoded. CardUtils.digest then gives its MD5 as 32 lower-case hex digits, and
        // substring(8, 24) keeps the middle 16. For example, the digest
        // "0123456789abcdef0123456789abcdef" yields "89abcdef01234567".
        return CardUtils.digest(Base64.encodeBase64String(buffer.toString()
                .getBytes())).substring(8, 24);
    }

    /**
     * 复制当前订单
     * 
     * @return 订单副本
     */
    public Order copy() {
        // The first constructor resets type to 1 and the extras to "". The extras are copied back
        // afterwards, but type is not, so a copy always has type 1 even when the source came from
        // a Parcel with another value.
        Order copy = new Order(orderId, token, userName, userId, server,
                gameName, gameUnion, mark, amount, subject,
                productName);
        copy.extra1 = extra1;
        copy.extra2 = extra2;
        copy.extra3 = extra3;
        return copy;
    }

    /**
     * 构造方法
     * 
     * @param orderId
     *            订单id
     * @param token
     *            用户token
     * @param userName
     *            用户昵称
     * @param userId
     *            用户id
     * @param server
     *            游戏所在区服
     * @param gameName
     *            游戏名称
     * @param gameUnion
     *            游戏标识
     * @param mark
     *            提交订单商户方标识
     * @param amount
     *            交易金额
     * @param subject
     *            本订单对应的商品名称，如1000元宝
     * @param productName
     *            交易商品名称
     */
    public Order(String orderId, String token, String userName,
            String userId, String server, String gameName,
            String gameUnion, String mark, String amount, String subject,
            String productName) {
        // The setters are plain assignments with no checks, so null or empty arguments are stored
        // as given.
        setOrderId(orderId);
        setToken(token);
        setUserName(userName);
        setUserId(userId);
        setServer(server);
        setGameName(gameName);
        setGameUnion(gameUnion);
        setMark(mark);
        setAmount(amount);
        setSubject(subject);
        setProductName(productName);

        // type has no setter; apart from the Parcel constructor, every constructor fixes it at 1.
        type = 1;
        extra1 = "";
        extra2 = "";
        extra3 = "";
    }

    /**
     * 构造方法，订单id为空，交易商品名称取游戏名称
     * 
     * @param token
     *            用户token
     * @param userName
     *            用户昵称
     * @param userId
     *            用户id
     * @param server
     *            游戏所在区服
     * @param gameName
     *            游戏名称
     * @param gameUnion
     *            游戏标识
     * @param mark
     *            提交订单商户方标识
     * @param amount
     *            交易金额
     * @param subject
     *            本订单对应的商品名称
     */
    public Order(String token, String userName, String userId,
            String server, String gameName, String gameUnion, String mark,
            long amount, String subject) {
        // This form leaves orderId empty and uses gameName as the product name.
        setOrderId("");
        setToken(token);
        setUserName(userName);
        setUserId(userId);
        setServer(server);
        setGameName(gameName);
        setGameUnion(gameUnion);
        setMark(mark);
        // The numeric amount is stored as text, for example 100L becomes "100", because sign and
        // the Parcel code work on the string form.
        setAmount(String.valueOf(amount));
        setSubject(subject);
        setProductName(gameName);

        type = 1;
        extra1 = "";
        extra2 = "";
        extra3 = "";
    }

    /**
     * Reads must follow writeToParcel exactly: eleven strings, then the int type, then the three
     * extras. Reordering either side shifts every later value into the wrong field.
     */
    public Order(Parcel in) {
        this.orderId = in.readString();
        this.token = in.readString();
        this.userName = in.readString();
        this.userId = in.readString();
        this.server = in.readString();
        this.gameName = in.readString();
        this.gameUnion = in.readString();
        this.mark = in.readString();
        this.amount = in.readString();
        this.subject = in.readString();
        this.productName = in.readString();
        this.type = in.readInt();
        this.extra1 = in.readString();
        this.extra2 = in.readString();
        this.extra3 = in.readString();
    }

    /**
     * Map keys differ from field names: "uname" gives userName, "uid" gives userId and "je" gives
     * amount. A missing key yields null, since HashMap.get returns null, and that null is then
     * appended as "null" by sign.
     */
    public Order(HashMap<String, String> args) {
        this.orderId = "";
        this.token = args.get("token");
        this.userName = args.get("uname");
        this.userId = args.get("uid");
        this.server = args.get("server");
        this.gameName = args.get("game_name");
        this.gameUnion = args.get("game_union");
        this.mark = args.get("mark");
        this.amount = args.get("je");
        this.subject = args.get("subject");
        // This line must stay after gameName is assigned, or productName would be null.
        this.productName = this.gameName;

        this.type = 1;
        this.extra1 = "";
        this.extra2 = "";
        this.extra3 = "";
    }

    /**
     * 获取订单id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 设置订单id
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 获取用户token
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置用户token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取用户id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取游戏区服
     */
    public String getServer() {
        return server;
    }

    /**
     * 设置游戏区服
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     * 获取游戏名称
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * 设置游戏名称
     */
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * 获取游戏标识
     */
    public String getGameUnion() {
        return gameUnion;
    }

    /**
     * 设置游戏标识
     */
    public void setGameUnion(String gameUnion) {
        this.gameUnion = gameUnion;
    }

    /**
     * 获取订单标识（提交订单商户方标识）
     */
    public String getMark() {
        return mark;
    }

    /**
     * 设置订单标识（提交订单商户方标识）
     */
    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * 获取交易金额
     */
    public String getAmount() {
        return amount;
    }

    /**
     * 设置交易金额
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * 获取本订单对应的商品名称，如：1000元宝
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 设置本订单对应的商品名称，如：1000元宝
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 设置交易商品名称
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 获取附加字段1
     */
    public String getExtra1() {
        return extra1;
    }

    /**
     * 设置附加字段1
     */
    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    /**
     * 获取附加字段2
     */
    public String getExtra2() {
        return extra2;
    }

    /**
     * 设置附加字段2
     */
    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    /**
     * 获取附加字段3
     */
    public String getExtra3() {
        return extra3;
    }

    /**
     * 设置附加字段3
     */
    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    /**
     * 充值方式类型
     */
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Fields are listed in parcel order separated by ", ", with nulls printed as "null".
        StringBuilder sbd = new StringBuilder();
        sbd.append("Order: [")
                .append(orderId).append(", ")
                .append(token).append(", ")
                .append(userName).append(", ")
                .append(userId).append(", ")
                .append(server).append(", ")
                .append(gameName).append(", ")
                .append(gameUnion).append(", ")
                .append(mark).append(", ")
                .append(amount).append(", ")
                .append(subject).append(", ")
                .append(productName).append(", ")
                .append(type).append(", ")
                .append(extra1).append(", ")
                .append(extra2).append(", ")
                .append(extra3).append("]");
        return sbd.toString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // writeString accepts null, so null fields survive the round trip and read back as null.
        dest.writeString(orderId);
        dest.writeString(token);
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(server);
        dest.writeString(gameName);
        dest.writeString(gameUnion);
        dest.writeString(mark);
        dest.writeString(amount);
        dest.writeString(subject);
        dest.writeString(productName);
        dest.writeInt(type);
        dest.writeString(extra1);
        dest.writeString(extra2);
        dest.writeString(extra3);
    }

    /**
     * Android needs this static CREATOR to rebuild an Order from a Parcel, for example when
     * PayHandler passes one as an Intent extra.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel pl) {
            return new Order(pl);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone is never called, so Cloneable is not needed and no
        // CloneNotSupportedException arises here. The result follows copy's rule that type is
        // reset to 1.
        return copy();
    }
}
