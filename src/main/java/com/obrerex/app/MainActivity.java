/*
 * Hosts a web app in one full-screen WebView and links it to Android features. Pages load from a
 * push notification's link or from APP_URL. Client keeps links on APP_HOST inside the WebView and
 * swaps in the offline panel when the main frame fails. Chrome and the PICK_FILE result feed the
 * page's file inputs, and downloads go to DownloadManager with a toast when they finish. The
 * static open field lets the push service send events into the visible page, and the HienXa bridge
 * lets the page read or request notification permission.
 */
package com.obrerex.app;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

/** Màn hình duy nhất: một WebView mở {@link BuildConfig#APP_URL}. */
public class MainActivity extends Activity {
    /** Màn hình đang mở; null khi không có. */
    private static MainActivity open;

    /**
     * Request code for the file chooser; onActivityResult only acts on this code.
     */
    private static final int PICK_FILE = 1;
    /**
     * Request code for the notification permission; onRequestPermissionsResult does not check it.
     */
    private static final int ASK = 2;

    /**
     * Stays null when the layout fails to inflate, and onDestroy uses that to tell whether the
     * receiver was registered.
     */
    private WebView web;
    private View progress;
    private View offline;

    /** Ô chọn tệp đang chờ; null khi không có. */
    private ValueCallback<Uri[]> picked;

    /** Báo kết quả khi DownloadManager tải xong. */
    private final BroadcastReceiver downloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra gives -1, which matches no row, so moveToFirst fails and the failure
            // toast shows.
            final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            try (Cursor row = getSystemService(DownloadManager.class)
                    .query(new DownloadManager.Query().setFilterById(id))) {
                // Any status other than successful, such as failed or paused, and an empty cursor
                // all give the failure toast.
                toast(row.moveToFirst() && row.getInt(row.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                        ? R.string.download_saved : R.string.download_failed);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the WebView throws when the device has no WebView. Returning here leaves web
        // null and registers no receiver.
        try {
            setContentView(R.layout.activity_main);
        } catch (RuntimeException missing) {
            // Máy không có WebView.
            toast(R.string.webview_missing);
            finish();
            return;
        }
        web = findViewById(R.id.web);
        progress = findViewById(R.id.progress);
        offline = findViewById(R.id.offline);
        // Undoes what onReceivedError did: hides the offline panel, shows the WebView again and
        // reloads the page that failed.
        findViewById(R.id.retry).setOnClickListener(v -> {
            offline.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.reload();
        });
        // evaluateJavascript events and the HienXa bridge reach the page only when JavaScript is
        // on.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new Client());
        web.setWebChromeClient(new Chrome());
        web.setDownloadListener((url, agent, disposition, mime, length) ->
                download(url, agent, disposition, mime));
        web.addJavascriptInterface(new Bridge(), "HienXa");
        // Registered before the first load so no completion is missed, and unregistered in
        // onDestroy only when web is set.
        ContextCompat.registerReceiver(this, downloaded,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED);
        // Published so pushArrived can reach this page. onDestroy clears it.
        open = this;
        load(getIntent());
        // Asks on the first launch only. askPermission stores ASKED, so later launches skip this,
        // but the bridge can still ask.
        if (!Push.prefs(this).getBoolean(Push.ASKED, false)) {
            askPermission();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent. The notification link then replaces
        // the current page.
        setIntent(intent);
        load(intent);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points here, so a newer instance that already set open keeps
        // it.
        if (open == this) {
            open = null;
        }
        if (web != null) {
            unregisterReceiver(downloaded);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // picked is null when no file input is waiting. parseResult gives the chosen Uris, or null
        // when cancelled.
        if (requestCode == PICK_FILE && picked != null) {
            answer(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] results) {
        // The grant results are not read here. The outcome is handed to Push.noteAnswer.
        Push.noteAnswer(this);
    }

    /** Xin quyền thông báo nếu còn cần, và ghi là đã hỏi. */
    private void askPermission() {
        // The flag is written before the request, so a launch that never sees the answer still
        // counts as asked.
        Push.prefs(this).edit().putBoolean(Push.ASKED, true).apply();
        if (Push.needsPermission(this)) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, ASK);
        }
    }

    /** Mở đường dẫn của thông báo, không thì trang chính. */
    private void load(final Intent intent) {
        final String link = intent.getStringExtra(Push.EXTRA_LINK);
        // A missing or empty link falls back to APP_URL.
        web.loadUrl(link == null || link.isEmpty() ? BuildConfig.APP_URL : link);
    }

    private void toast(final int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Trả tệp đã chọn, null khi huỷ, cho trang. */
    private void answer(final Uri[] files) {
        // Callers must have set picked. The WebView expects each callback to be answered exactly
        // once, so it is cleared at once, and a later result with no waiting input is then
        // ignored.
        picked.onReceiveValue(files);
        picked = null;
    }

    /** Giao cho DownloadManager, lưu vào Downloads chung. */
    private void download(final String url, final String agent, final String disposition,
            final String mime) {
        try {
            // The session cookies for the URL are sent along, so downloads that need a login still
            // work. guessFileName picks the saved name from the URL, Content-Disposition and MIME
            // type. The Request constructor throws for schemes it cannot fetch, such as blob:x,
            // which ends in the failure toast.
            getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(
                    Uri.parse(url))
                    .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                    .addRequestHeader("User-Agent", agent)
                    .setMimeType(mime)
                    .setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            URLUtil.guessFileName(url, disposition, mime)));
            toast(R.string.download_started);
        } catch (RuntimeException refused) {
            // blob:, data:...
            toast(R.string.download_failed);
        }
    }

    /** Báo cho trang đang mở (nếu có) rằng có tin đẩy tới. */
    static void pushArrived(final String kind, final String id) {
        // Copied to a local so that an onDestroy running at the same time cannot null it between
        // the check and the use.
        final MainActivity activity = open;
        if (activity == null) {
            return;
        }
        // evaluateJavascript has to run on the UI thread. For example, kind "order" and id null
        // give the detail {kind: "order", id: null}.
        activity.runOnUiThread(() -> activity.fire(Push.EVENT_ARRIVED,
                "{kind: " + json(kind) + ", id: " + json(id) + "}"));
    }

    /** Bắn một CustomEvent lên trang; {@code detail} là JavaScript. */
    private void fire(final String event, final String detail) {
        // detail is pasted in as raw JavaScript, so callers build it from json() values. The event
        // name is quoted here.
        web.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + json(event)
                + ", {detail: " + detail + "}))", null);
    }

    /** Chuỗi viết theo JSON, hoặc {@code null}. */
    private static String json(final String value) {
        // JSONObject.quote wraps the value in double quotes and escapes it, so order becomes
        // "order". A null becomes the JavaScript literal null.
        return value == null ? "null" : JSONObject.quote(value);
    }

    /** Liên kết ngoài APP_HOST mở bằng app khác. */
    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Uri uri = Uri.parse(url);
            // Only an exact host match stays inside, so subdomains open elsewhere. A URI such as
            // geo:0,0 has a null host and goes out too.
            if (BuildConfig.APP_HOST.equals(uri.getHost())) {
                return false;
            }
            try {
                // Returning true cancels the load in the WebView whether or not another app opened
                // the link.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException none) {
                toast(R.string.no_app_for_link);
            }
            return true;
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request,
                final WebResourceError error) {
            // Errors on images or scripts leave the page visible. Only a failed page swaps to the
            // offline panel.
            if (request.isForMainFrame()) {
                web.setVisibility(View.GONE);
                offline.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            progress.setVisibility(View.GONE);
            // Runs after every finished page, so each newly loaded page gets the token in a
            // Push.EVENT event as a quoted string.
            Push.fetchToken(MainActivity.this, token -> fire(Push.EVENT, json(token)));
        }
    }

    private class Chrome extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(final WebView view, final ValueCallback<Uri[]> callback,
                final FileChooserParams params) {
            // Any earlier callback that is still waiting is replaced. Returning true means this
            // class must answer the new one.
            picked = callback;
            try {
                startActivityForResult(Intent.createChooser(params.createIntent(),
                        getString(R.string.choose_file)), PICK_FILE);
            } catch (ActivityNotFoundException none) {
                toast(R.string.no_app_for_file);
                // Answers with null so the page's input is not left waiting when no app can pick a
                // file.
                answer(null);
            }
            return true;
        }
    }

    /** Cầu nối "HienXa" cho trang: quyền thông báo. */
    final class Bridge {
        /**
         * Bridge methods are called on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public String permission() {
            return Push.permission(MainActivity.this);
        }

        @JavascriptInterface
        public void requestPermission() {
            // Moved onto the UI thread for requestPermissions. This path ignores the ASKED flag,
            // so the page can ask again at any time.
            runOnUiThread(MainActivity.this::askPermission);
        }
    }
}
