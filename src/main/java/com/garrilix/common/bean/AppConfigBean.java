/*
 * Holds the start-up config as plain fields named after the backend's keys. Reading goes through
 * getters, and only rta_is_tx, is_show_zfb_sign_in and the nested is_member and bind_wx have
 * setters, so local code may change just those. Missing keys leave Java defaults (false, 0, null),
 * except where a field sets its own: reporting_interval 180, yzsm empty, and short_play_config and
 * ad_ctrl_config as empty objects.
 */
package com.garrilix.common.bean;

/**
 * The app config the backend sends at start: ad and splash switches, reporting interval and the user's data.
 */
public class AppConfigBean {
    private boolean rta_is_tx;
    private boolean storeKpSwitch;
    private boolean xxlKpSwitch;
    private boolean is_today_need_splash;
    private boolean zfb_rta_switch;
    /**
     * Stays 180 unless the config sends another value, and the unit isn't fixed here.
     */
    private long reporting_interval = 180;
    private String liuliang_group_key;
    private String liuliang_group_value;
    private String protocol_url;
    private String conceal_url;
    /**
     * Null until the config includes user data, so callers must check it before reading uid or the
     * new-user red packet.
     */
    private UserDataBean userData;
    private boolean hide_red_qun_input;
    private boolean dialog_bottom_ad_switch;
    /**
     * Starts as an empty object, so getShort_play_config gives a member flag of 0 when the config
     * omits it, unless it is set to null.
     */
    private ShortPlayConfig short_play_config = new ShortPlayConfig();
    /**
     * Has the same default, so getAd_count_cp reads 0, meaning no interstitial, when the config
     * omits it.
     */
    private AdCtrlConfig ad_ctrl_config = new AdCtrlConfig();
    /** Login dialog: the protocol box starts checked; 1: a reward ad before the WeChat sign-in. */
    private boolean select_protocol_default;
    private int nuser_red_is_jili;
    /** The RTA (1-yuan) withdraw: its amount, and whether Alipay sign-in comes first. */
    private String rta_money;
    private boolean is_show_zfb_sign_in;
    /** 1: the login popup's agreement box starts checked. */
    private int login_page_checkbox_ischeck;
    /** The big-withdraw verification text (HTML). */
    private String yzsm = "";
    /** 1: an interstitial after the lottery's withdraw-success popup. */
    private int cpad_switch_gbdz;

    public boolean isRta_is_tx() {
        return rta_is_tx;
    }

    public void setRta_is_tx(boolean rta_is_tx) {
        this.rta_is_tx = rta_is_tx;
    }

    public boolean isStoreKpSwitch() {
        return storeKpSwitch;
    }

    public boolean isXxlKpSwitch() {
        return xxlKpSwitch;
    }

    /**
     * This boolean is read through a get-prefixed getter, unlike the is-prefixed ones around it.
     */
    public boolean getIs_today_need_splash() {
        return is_today_need_splash;
    }

    public boolean isZfb_rta_switch() {
        return zfb_rta_switch;
    }

    public long getReporting_interval() {
        return reporting_interval;
    }

    public String getLiuliang_group_key() {
        return liuliang_group_key;
    }

    public String getLiuliang_group_value() {
        return liuliang_group_value;
    }

    public String getProtocol_url() {
        return protocol_url;
    }

    public String getConceal_url() {
        return conceal_url;
    }

    public UserDataBean getUserData() {
        return userData;
    }

    /** A banner at the bottom of the app's dialogs. */
    public boolean isDialog_bottom_ad_switch() {
        return dialog_bottom_ad_switch;
    }

    public boolean isHide_red_qun_input() {
        return hide_red_qun_input;
    }

    public ShortPlayConfig getShort_play_config() {
        return short_play_config;
    }

    public AdCtrlConfig getAd_ctrl_config() {
        return ad_ctrl_config;
    }

    public boolean isSelect_protocol_default() {
        return select_protocol_default;
    }

    public int getNuser_red_is_jili() {
        return nuser_red_is_jili;
    }

    /**
     * Kept as the string that was sent, and null when the config omits it.
     */
    public String getRta_money() {
        return rta_money;
    }

    public boolean isIs_show_zfb_sign_in() {
        return is_show_zfb_sign_in;
    }

    public void setIs_show_zfb_sign_in(boolean is_show_zfb_sign_in) {
        this.is_show_zfb_sign_in = is_show_zfb_sign_in;
    }

    public int getLogin_page_checkbox_ischeck() {
        return login_page_checkbox_ischeck;
    }

    /**
     * Starts empty, so a config without the text gives an empty string rather than null.
     */
    public String getYzsm() {
        return yzsm;
    }

    public int getCpad_switch_gbdz() {
        return cpad_switch_gbdz;
    }

    /**
     * is_member starts at 0, not a member, and 1 marks a member, as in MemberStatusEvent.
     */
    public static class ShortPlayConfig {
        private int is_member;

        public int getIs_member() {
            return is_member;
        }

        /**
         * Lets local code change the flag without loading a new config.
         */
        public void setIs_member(int is_member) {
            this.is_member = is_member;
        }
    }

    public static class AdCtrlConfig {
        /** An interstitial every this many ads watched; 0: none. */
        private int ad_count_cp;

        public int getAd_count_cp() {
            return ad_count_cp;
        }
    }

    /**
     * Every field here is null, false or 0 until filled, and bind_wx alone has a setter.
     */
    public static class UserDataBean {
        private String uid;
        private boolean bind_wx;
        private String uname;
        private String pic;
        /** 1 for a user new to the app. */
        private int isNew;
        /**
         * Null when the config has no new-user red packet.
         */
        private NewUserRed new_user_red;

        public String getUid() {
            return uid;
        }

        /**
         * Has a setter below, so local code can mark WeChat as bound without a new config.
         */
        public boolean getBind_wx() {
            return bind_wx;
        }

        public void setBind_wx(boolean bind_wx) {
            this.bind_wx = bind_wx;
        }

        public String getUname() {
            return uname;
        }

        public String getPic() {
            return pic;
        }

        public int getIsNew() {
            return isNew;
        }

        public NewUserRed getNew_user_red() {
            return new_user_red;
        }
    }

    /** The red packet a new user gets (yuan). */
    public static class NewUserRed {
        /**
         * A float, 0 when absent.
         */
        private float money;

        public float getMoney() {
            return money;
        }
    }
}
