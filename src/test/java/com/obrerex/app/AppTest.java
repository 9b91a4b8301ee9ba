/*
 * Robolectric tests that open MainActivity through the launcher intent before each test. Each test
 * then drives the WebViewClient, WebChromeClient, download listener, bridge and push entry points
 * directly. They check toasts, view visibility, started intents and the JavaScript or URLs handed
 * to the shadow WebView. The push tests also go through PushService and Push, backed by the stub
 * Firebase classes.
 */
package com.obrerex.app;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private WebViewClient client;

    /** Mở app bằng intent của trình khởi chạy, như manifest khai. */
    @Before
    public void launch() {
        final Intent start =
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.web);
        client = shadowOf(web).getWebViewClient();
    }

    private void assertToast(final int text) {
        // Only the most recent toast is compared, so each check has to follow the action it tests.
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private void assertEvent(final String name, final String detail) {
        // Mirrors the string that fire builds, with the event name quoted as json() quotes it.
        assertEquals("window.dispatchEvent(new CustomEvent(\"" + name + "\", {detail: " + detail
                + "}))", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void launcherOpensWebApp() {
        // The launcher intent has no link extra, so the main URL is loaded.
        assertEquals(BuildConfig.APP_URL, shadowOf(web).getLastLoadedUrl());
        final View progress = activity.findViewById(R.id.progress);
        client.onPageStarted(web, BuildConfig.APP_URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, BuildConfig.APP_URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void linksOffAppHostOpenInAnotherApp() {
        // The same host as APP_URL stays in the WebView and gives false.
        assertFalse(client.shouldOverrideUrlLoading(web, BuildConfig.APP_URL + "cart"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://x.example/"));
        assertEquals("https://x.example/",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // After this call, startActivity throws ActivityNotFoundException for intents with no
        // matching app, so geo:0,0 ends in the toast.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "geo:0,0");
        assertToast(R.string.no_app_for_link);
    }

    @Test
    public void failedMainPageShowsOfflinePanelUntilRetry() {
        final View offline = activity.findViewById(R.id.offline);
        // The error itself may be null because onReceivedError reads only isForMainFrame.
        final WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.isForMainFrame()).thenReturn(true);
        client.onReceivedError(web, request, null);
        assertEquals(View.VISIBLE, offline.getVisibility());
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void fileInputGetsPickedFileOrNull() {
        final Intent picked = new Intent().setData(Uri.parse("content://files/1"));
        // parseResult hands off to the WebView provider's statics. A deep-stubbed provider is put
        // in place by reflection, so RESULT_OK maps to the picked Uri.
        final WebViewFactoryProvider provider =
                mock(WebViewFactoryProvider.class, RETURNS_DEEP_STUBS);
        when(provider.getStatics().parseFileChooserResult(Activity.RESULT_OK, picked))
                .thenReturn(new Uri[] {picked.getData()});
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
        final WebChromeClient.FileChooserParams params =
                mock(WebChromeClient.FileChooserParams.class);
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT));
        final List<Uri[]> answers = new ArrayList<>();

        // The first chooser gets an OK result. The second one, opened after that, checks that
        // picked was reset and that cancelling gives null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, params);
        final Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(app.getString(R.string.choose_file),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, params);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(picked.getData(), answers.get(0)[0]);
        assertNull(answers.get(1));
    }

    @Test
    public void downloadGoesToDownloadManager() {
        shadowOf(web).getDownloadListener().onDownloadStart(BuildConfig.APP_URL, "", "", "", 1);
        assertToast(R.string.download_started);
        // Marks DownloadManager request 0 as successful. The broadcast below carries id 0, so the
        // receiver's query finds that row.
        shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The broadcast reaches the receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertToast(R.string.download_saved);
        // The blob: scheme makes the Request constructor throw, so the failure toast shows.
        shadowOf(web).getDownloadListener().onDownloadStart("blob:x", "", "", "", 1);
        assertToast(R.string.download_failed);
    }

    @Test
    public void pageReadsAndAsksNotificationPermission() {
        // A fresh install has no ASKED flag, so onCreate requests the permission.
        assertEquals(POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        final MainActivity.Bridge bridge =
                (MainActivity.Bridge) shadowOf(web).getJavascriptInterface("HienXa");
        assertEquals("default", bridge.permission());
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        // Request code 2 with -1 as the denied result. The permission state then moves from
        // default to denied to granted as the rationale flag and the grant change.
        activity.onRequestPermissionsResult(2, new String[] {POST_NOTIFICATIONS}, new int[] {-1});
        assertEquals("default", bridge.permission());
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, false);
        assertEquals("denied", bridge.permission());
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        assertEquals("granted", bridge.permission());
        // A second activity finds ASKED already stored and does not ask again.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class))
                .getLastRequestedPermission());
    }

    @Test
    public void pageGetsPushToken() {
        client.onPageFinished(web, BuildConfig.APP_URL);
        // The stub FirebaseMessaging gives a random token that is never empty.
        assertFalse(Push.token(app).isEmpty());
        assertEvent("hx-push-token", "\"" + Push.token(app) + "\"");
        final PushService service = Robolectric.setupService(PushService.class);
        service.onNewToken("next");
        // Empty and null tokens must not replace the stored "next".
        service.onNewToken("");
        service.onNewToken(null);
        assertEquals("next", Push.token(app));
    }

    @Test
    public void messageShowsNotificationThatOpensItsLink() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        final PushService service = Robolectric.setupService(PushService.class);
        final Map<String, String> data = Map.of("id", "9", Push.EXTRA_LINK, "https://x.example/");
        final RemoteMessage.Notification order = new RemoteMessage.Notification("Order", "");
        // The same id is sent twice and then an empty message follows, and only one notification
        // must result.
        service.onMessageReceived(new RemoteMessage(order, data, 1L));
        service.onMessageReceived(new RemoteMessage(order, data, 2L));
        service.onMessageReceived(new RemoteMessage(null, Map.of(), 3L));

        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        final Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.push_channel_id), shown.getChannelId());
        // The notification's content intent is fed back through onNewIntent, which loads its link.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("https://x.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushArrivedFiresEventOnOpenPage() {
        // Tests run on the main thread, so runOnUiThread runs the event at once.
        MainActivity.pushArrived("order", null);
        assertEvent("hx-push", "{kind: \"order\", id: null}");
        // After destroy, open is null, so the second call fires nothing and the last script stays
        // the same.
        controller.destroy();
        MainActivity.pushArrived("order", "7");
        assertEvent("hx-push", "{kind: \"order\", id: null}");
    }
}
