/*
 * Serializable record of one signed-in account: uid, login name, nickname, token expiry and access
 * token. UserDao stores it in preferences and as a serialized file, and treats it as logged in
 * only while the token is non-null and the expiry is in the future.
 */
package com.sj4399.pay.model;

import java.io.Serializable;

public class User implements Serializable {
    private String uid;
    private String userName;
    private String nickName;
    /**
     * Held in seconds: UserDao.isLoggedIn multiplies it by 1000 before comparing with the current
     * time in milliseconds. For example, 100 means 100000 ms.
     */
    private long expiredAt;
    private String accessToken;


    public User() {
    }

    /**
     * The parameter order puts userName before nickName; fields are assigned by name, so the
     * body's ordering does not matter.
     */
    public User(String uid, String userName, String nickName, long expiredAt, String accessToken) {
        this.uid = uid;
        this.nickName = nickName;
        this.userName = userName;
        this.expiredAt = expiredAt;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // Lists every field, including the access token.
        return "User{" +
                "uid=" + uid +
                ",userName=" + userName +
                ",nickName=" + nickName +
                ",expiredAt=" + expiredAt +
                ",accessToken=" + accessToken +
                '}';
    }
}
