package com.obrerex.app;

/**
 * Những giá trị ghi lúc build.
 *
 * <p>{@link #APP_URL} là nơi WebView mở; {@link #APP_HOST} là tên máy chủ của trang đó.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obrerex.app";

    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.3.1";

    public static final int VERSION_CODE = 6;

    public static final String APP_HOST = "app.shop.example";
    public static final String APP_URL = "https://app.shop.example/";

    /** Có cấu hình đẩy thông báo (FCM) lúc build hay không. */
    public static final boolean PUSH_CONFIGURED = true;
}
