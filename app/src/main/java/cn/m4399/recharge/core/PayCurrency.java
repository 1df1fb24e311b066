/*
 * Holds a currency name and an integer rate; callers multiply an amount by the rate and append the
 * name to build labels.
 */
package cn.m4399.recharge.core;

public class PayCurrency {
    private String name;
    private int rate;

    public PayCurrency(String cname, int crate) {
        name = cname;
        rate = crate;
    }

    public String getName() {
        return name;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return ("PayCurrency: [" + name + ", " + rate + "]");
    }
}
