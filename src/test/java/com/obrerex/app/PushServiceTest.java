package com.obrerex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Test
    public void messageShowsNotificationThatOpensItsLink() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        final PushService service = Robolectric.setupService(PushService.class);
        final Map<String, String> data = new HashMap<>();
        data.put("id", "9");
        data.put(Push.EXTRA_LINK, BuildConfig.APP_URL + "orders/9");
        final RemoteMessage.Notification order = new RemoteMessage.Notification("Order", "#9");
        // Cùng "id" thì thay thông báo cũ; không có tiêu đề thì không hiện gì.
        service.onMessageReceived(new RemoteMessage(order, data, 1L));
        service.onMessageReceived(new RemoteMessage(order, data, 2L));
        service.onMessageReceived(new RemoteMessage(null, new HashMap<>(), 3L));

        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        final Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.push_channel_id), shown.getChannelId());
        assertEquals("Order", shown.extras.getString(Notification.EXTRA_TITLE));
        final Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(data.get(Push.EXTRA_LINK), tap.getStringExtra(Push.EXTRA_LINK));
    }
}
