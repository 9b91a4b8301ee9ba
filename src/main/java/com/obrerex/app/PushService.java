package com.obrerex.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Nhận tin FCM: ghi token mới, hiện thông báo và báo cho {@code MainActivity}.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Thông báo có thể đến trước cả lần mở app đầu tiên: tạo kênh trước.
        Push.ensureChannel(this);
    }

    @Override
    public void onNewToken(final String token) {
        Push.rememberToken(this, token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        RemoteMessage.Notification payload = message.getNotification();
        Map<String, String> data = message.getData();

        // Lấy từ phần notification nếu có, không thì từ data.
        String title = payload != null && payload.getTitle() != null
                ? payload.getTitle() : data.get("title");
        // A message with no title is dropped completely, and the page is not told about it either.
        if (title == null || title.isEmpty()) {
            return;
        }

        String body = payload != null && payload.getBody() != null
                ? payload.getBody() : data.get("body");

        // Mã thông báo: theo "id" nếu có, không thì theo thời gian gửi.
        String id = data.get("id");
        // The same "id" always gives the same number, so a resent message replaces the old
        // notification. Without "id", the send time keeps each message separate.
        int notificationId = (id != null ? id : String.valueOf(message.getSentTime())).hashCode();

        Push.show(this, title, body == null ? "" : body, data.get(Push.EXTRA_LINK), notificationId);

        // The page is told even when show() displayed nothing, for example because permission was
        // missing. The id passed here can be null.
        MainActivity.pushArrived(data.get("kind"), id);
    }
}
