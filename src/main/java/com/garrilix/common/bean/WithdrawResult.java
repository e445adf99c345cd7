/*
 * Read-only holder with getters only; its fields are set from outside the class, and any key left
 * out leaves null, 0 or false.
 */
package com.garrilix.common.bean;

/**
 * The backend's answer to a withdraw: the amount paid out, where to (payType 0 Alipay, 1 WeChat), the exp it earned,
 * the success popup's texts and, for a big amount, the customer-service page.
 */
public class WithdrawResult {
    private String money;
    private int exp;
    /**
     * A missing key also reads 0, which can't be told apart from Alipay.
     */
    private int payType;
    private boolean is_big;
    private String withdraw_tips2;
    private String detx_btn_text;
    private String waiter_url;
    private int today_left_times;

    public String getMoney() {
        return money;
    }

    public int getExp() {
        return exp;
    }

    public int getPayType() {
        return payType;
    }

    public boolean isIs_big() {
        return is_big;
    }

    public String getWithdraw_tips2() {
        return withdraw_tips2;
    }

    public String getDetx_btn_text() {
        return detx_btn_text;
    }

    public String getWaiter_url() {
        return waiter_url;
    }

    public int getToday_left_times() {
        return today_left_times;
    }
}
