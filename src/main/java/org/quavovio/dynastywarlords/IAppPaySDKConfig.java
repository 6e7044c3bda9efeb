/*
 * Holds compile-time constants for a payment SDK: an app id and key as strings, the app's display
 * name and one integer ware id; nothing here is computed at run time.
 */
package org.quavovio.dynastywarlords;

/**
 * Only static final fields with literal values are declared, so Java inlines them into any class
 * that reads them, and changing one needs that code rebuilt too.
 */
public class IAppPaySDKConfig {
    // =========================================================================
    // 支付信息采集sdk appid
    // =========================================================================
    public static final String APP_ID = "YOUR_APP_ID";

    // =========================================================================
    // 爱贝为应用分配的key，可以在爱贝应用管理中心查看
    // =========================================================================
    public static final String APP_KEY = "YOUR_APP_KEY";

    // =========================================================================
    // 应用名称，可以在爱贝应用管理中心查看
    // =========================================================================
    public static final String APP_NAME = "逐鹿三国";

    // =========================================================================
    // 应用商品ID，可以在爱贝应用管理中心查看
    // =========================================================================
    public static final int WARES_ID_1 = 1;
}
