package com.obrerex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Màn hình duy nhất: một WebView mở {@link BuildConfig#APP_URL}.
 *
 * <p>Bấm thông báo thì mở đường dẫn {@link Push#EXTRA_LINK} của nó, kể cả khi app đang mở.
 */
public class MainActivity extends Activity {
    /** Màn hình đang mở, để {@link #pushArrived} báo cho trang; null khi không có. */
    private static MainActivity open;

    private WebView web;
    private View progress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        web = findViewById(R.id.web);
        progress = findViewById(R.id.progress);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new Client());
        open = this;
        load(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        load(intent);
    }

    @Override
    protected void onDestroy() {
        if (open == this) {
            open = null;
        }
        super.onDestroy();
    }

    /** Mở đường dẫn của thông báo nếu intent có, không thì trang chính. */
    private void load(final Intent intent) {
        final String link = intent.getStringExtra(Push.EXTRA_LINK);
        web.loadUrl(link == null || link.isEmpty() ? BuildConfig.APP_URL : link);
    }

    /**
     * Báo cho trang đang mở rằng có tin đẩy tới: sự kiện {@link Push#EVENT_ARRIVED} với
     * kind và id của tin. Không có màn hình nào mở thì thôi.
     */
    static void pushArrived(final String kind, final String id) {
        final MainActivity activity = open;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> activity.fire(Push.EVENT_ARRIVED,
                "{kind: " + json(kind) + ", id: " + json(id) + "}"));
    }

    /** Bắn một CustomEvent lên window của trang; {@code detail} đã là JavaScript. */
    private void fire(final String event, final String detail) {
        web.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + json(event)
                + ", {detail: " + detail + "}))", null);
    }

    /** Chuỗi viết theo JSON, hoặc {@code null}. */
    private static String json(final String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    /** Thanh tiến trình hiện trong lúc trang tải. */
    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            progress.setVisibility(View.GONE);
        }
    }
}
