package com.obrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Mở MainActivity bằng intent của trình khởi chạy, như manifest khai. */
    private ActivityController<MainActivity> launch() {
        final Intent start = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, start).setup();
    }

    private static WebView web(final MainActivity activity) {
        return activity.findViewById(R.id.web);
    }

    @Test
    public void launcherOpensWebApp() {
        final MainActivity activity = launch().get();
        final WebView web = web(activity);
        assertEquals(BuildConfig.APP_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        final View progress = activity.findViewById(R.id.progress);
        shadowOf(web).getWebViewClient().onPageStarted(web, BuildConfig.APP_URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, BuildConfig.APP_URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void notificationTapOpensItsLinkAlsoWhenOpen() {
        final String first = BuildConfig.APP_URL + "orders/1";
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(
                MainActivity.class, new Intent(context, MainActivity.class)
                        .putExtra(Push.EXTRA_LINK, first)).setup();
        assertEquals(first, shadowOf(web(controller.get())).getLastLoadedUrl());

        final String second = BuildConfig.APP_URL + "orders/2";
        controller.newIntent(new Intent(context, MainActivity.class)
                .putExtra(Push.EXTRA_LINK, second));
        assertEquals(second, shadowOf(web(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void pushArrivedFiresEventOnOpenPage() {
        final ActivityController<MainActivity> controller = launch();
        final ShadowWebView page = shadowOf(web(controller.get()));
        MainActivity.pushArrived("order", null);
        final String fired = "window.dispatchEvent(new CustomEvent(\"hx-push\","
                + " {detail: {kind: \"order\", id: null}}))";
        assertEquals(fired, page.getLastEvaluatedJavascript());

        // Không còn màn hình nào mở thì không bắn gì.
        controller.destroy();
        MainActivity.pushArrived("order", "7");
        assertEquals(fired, page.getLastEvaluatedJavascript());
    }
}
