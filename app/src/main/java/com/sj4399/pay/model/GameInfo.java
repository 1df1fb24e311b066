/*
 * Plain data holder for one game record: two identifying strings, a display name, a support flag,
 * an integer rate and an integer listing state, each read and written through a getter and setter
 * with no checks, plus a text rendering of every field.
 */
package com.sj4399.pay.model;

public class GameInfo {
    private String gameUnion;   //平台游戏标识编码
    private String gameName;
    private boolean support;    //是否支持
    private String name;  //游戏名称
    private int rate; //游戏汇率
    private int state; //上架状态

    public String getGameUnion() {
        return gameUnion;
    }

    public void setGameUnion(String gameUnion) {
        this.gameUnion = gameUnion;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Keys are quoted and wrapped in braces, but each value is appended as it is with no
        // quoting, so a null string field prints as null.
        return "{" +
                "\"gameName\":" + gameName +
                ",\"gameUnion\":" + gameUnion +
                ",\"support\":" + support +
                ",\"name\":" + name +
                ",\"rate\":" + rate +
                ",\"state\":" + state +
                '}';

    }
}
