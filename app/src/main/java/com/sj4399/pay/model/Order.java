/*
 * Holds one recharge order's amount, game server and note; the note reads as an empty string,
 * never null, whether it was never set or set to null.
 */
package com.sj4399.pay.model;

public class Order {
    private int amount; //充值金额
    private int server;  //游戏区服
    private String mark; //订单备注


    public int getAmount(){
        return amount;
    }

    public void setAmount(int amount){
        this.amount=amount;
    }

    public int getServer(){
        return server;
    }

    public void setServer(int server){
        this.server = server;
    }

    public String getMark(){
        // The field stays null until setMark is called, so the getter maps that case to "".
        if(mark==null){return "";}
        return mark;
    }

    public void setMark(String mark){
        if(mark==null){
            this.mark="";
        }else{
            this.mark=mark;
        };
    }
}
