/*
 * A plain holder of an auth result's strings, filled and read through getters and setters that
 * check nothing. Every field starts null and stays null until its setter runs, and a later set
 * simply overwrites the value.
 */
package unnamed;

/** An Alipay auth result as the app passes it on: the status, the Alipay user and the code to bind it with. */
public class AuthResult {
    /**
     * All fields are plain strings: the status and codes are stored as text, with no parsing or
     * format check.
     */
    private String resultStatus;
    private String result;
    private String authCode;
    private String userId;
    private String alipayOpenId;
    private String token;
    private String accessToken;
    private String openId;
    private String unionId;
    private String nickName;

    /**
     * Each getter returns the field exactly as stored, so it is null when nothing was set and
     * callers must check before use.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * An empty or null code is stored as given; nothing here rejects it.
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public void setAlipayOpenId(String alipayOpenId) {
        this.alipayOpenId = alipayOpenId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
