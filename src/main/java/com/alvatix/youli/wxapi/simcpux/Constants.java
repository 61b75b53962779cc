/*
 * Holds the WeChat OAuth endpoint URLs, the grant type, and the app and merchant identifiers; of
 * these, only APP_ID is read by the sharing and registration code.
 */
package com.alvatix.youli.wxapi.simcpux;

public class Constants {
    public static final String APP_BASE_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String APP_LOGIN_BASE_URL = "https://api.weixin.qq.com/sns/userinfo";
    public static final String APP_GRANT_TYPE = "authorization_code";
    // APP_ID 替换为你的应用从官方网站申请到的合法appID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 商户号，填写商户对应参数
    public static final String MCH_ID = "YOUR_MCH_ID";
    // API密钥，在商户平台设置
    public static final String API_KEY = "YOUR_API_KEY";
}
