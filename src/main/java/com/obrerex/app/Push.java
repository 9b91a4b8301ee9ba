package com.obrerex.app;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Mọi thứ liên quan tới FCM nằm một chỗ: token, quyền thông báo, kênh và việc hiện
 * thông báo.
 *
 * <p>Mỗi hàm đụng tới {@link FirebaseMessaging} phải đi qua {@link #configured} trước.
 */
final class Push {
    /** Tên kho SharedPreferences. */
    static final String PREFS = "hien_xa";

    /** Khoá token lần cuối nhận được từ FCM; rỗng = chưa từng cấp. */
    static final String TOKEN = "push_token";

    /** Khoá cờ "đã hỏi quyền thông báo chưa". */
    static final String ASKED = "asked_notifications";

    /** Khoá cờ: người dùng đã từng từ chối quyền thông báo ít nhất một lần. */
    private static final String RATIONALE_SEEN = "notifications_rationale_seen";

    /** Tên sự kiện bắn về trang khi FCM cấp hoặc làm mới token. */
    static final String EVENT = "hx-push-token";

    /** Sự kiện bắn về trang khi thông báo đến lúc app đang mở. */
    static final String EVENT_ARRIVED = "hx-push";

    /** Key của đường dẫn trong payload FCM và extra của intent mở app khi bấm thông báo. */
    static final String EXTRA_LINK = "link";

    private Push() {}

    /**
     * Firebase đã được cấu hình trong APK hay chưa.
     *
     * <p>Không có app Firebase nào thì {@code FirebaseMessaging.getInstance()} ném, nên
     * phải hỏi ở đây trước.
     */
    static boolean configured(Context context) {
        try {
            // The list is empty when no Firebase app was initialized from the build config. Any
            // runtime failure is treated the same way, as not configured.
            return !FirebaseApp.getApps(context).isEmpty();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Token hiện giữ; rỗng nếu chưa có. */
    static String token(final Context context) {
        return prefs(context).getString(TOKEN, "");
    }

    /** Ghi một token mới nếu nó không rỗng và khác token cũ. */
    static void rememberToken(final Context context, final String value) {
        // Null, empty or unchanged values never overwrite the stored token and never cause a
        // write.
        if (value == null || value.isEmpty() || value.equals(token(context))) {
            return;
        }
        prefs(context).edit().putString(TOKEN, value).apply();
    }

    /**
     * Xin token từ FCM. {@code onComplete} nhận token mới, hoặc token đã giữ khi không
     * lấy được; nhận chuỗi rỗng khi Firebase chưa được cấu hình.
     */
    static void fetchToken(final Context context, final TokenCallback onComplete) {
        if (!configured(context)) {
            // Chưa cấu hình Firebase thì không có gì để hỏi.
            onComplete.done("");
            return;
        }
        try {
            // The listener can run after fetchToken has returned. Every path calls onComplete
            // exactly once.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                String value = null;
                if (task.isSuccessful()) {
                    value = task.getResult();
                }
                if (value != null && !value.isEmpty()) {
                    rememberToken(context, value);
                }
                // If the fetch failed or returned empty, the stored token is used instead. That
                // token can still be "" if none was ever stored.
                onComplete.done(value == null || value.isEmpty() ? token(context) : value);
            });
        } catch (RuntimeException ignored) {
            // Không lấy được token mới thì nộp lại token đã giữ.
            onComplete.done(token(context));
        }
    }

    /**
     * Có còn cần xin quyền không. Dưới Android 13 thông báo không có quyền riêng.
     */
    static boolean needsPermission(final Context context) {
        // Only Android 13 and later have a separate runtime permission for notifications. On older
        // versions this is always false, and notifications are controlled only by the system
        // settings switch.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Trạng thái cho {@code Notification.permission} trên trang.
     *
     * <ul>
     *   <li>{@code "granted"} — đã cấp.
     *   <li>{@code "default"} — vẫn còn xin được.
     *   <li>{@code "denied"} — đã từ chối và không xin lại được nữa.
     * </ul>
     *
     * <p>{@code shouldShowRequestPermissionRationale} chỉ cho biết có nên giải thích hay
     * không, nên cờ {@link #RATIONALE_SEEN} được giữ để phân biệt "chưa hỏi" với "đã
     * bị chặn hẳn".
     */
    static String permission(final Activity activity) {
        if (!needsPermission(activity)) {
            // When no permission is needed, either because of the Android version or because it is
            // already granted, the settings switch is the only thing left to decide the state.
            return NotificationManagerCompat.from(activity).areNotificationsEnabled()
                    ? "granted"
                    : "denied";
        }
        final SharedPreferences prefs = prefs(activity);
        // The system returns true here only after the user has refused once and can still be asked
        // again. That moment is the only time the flag can be set.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            prefs.edit().putBoolean(RATIONALE_SEEN, true).apply();
            return "default";
        }
        // No rationale with the flag set means the user refused again and the dialog will not
        // reappear, so the result is "denied". No rationale without the flag means the user has
        // never been asked, so the result is "default".
        return prefs.getBoolean(RATIONALE_SEEN, false) ? "denied" : "default";
    }

    /** Ghi lại việc người dùng đã từ chối, ngay sau khi có câu trả lời cho hộp thoại xin quyền. */
    static void noteAnswer(final Activity activity) {
        // After the first refusal the rationale check turns true, so the flag is set here. After a
        // later refusal it turns false again, but the flag is already stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            prefs(activity).edit().putBoolean(RATIONALE_SEEN, true).apply();
        }
    }

    /**
     * Tạo kênh thông báo — Android 8 trở lên bắt buộc có kênh.
     * Gọi lại với kênh đã có thì không làm gì.
     */
    static void ensureChannel(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        // Creating a channel with an id that already exists only updates its name and description.
        // The importance stays whatever it was first set to.
        NotificationChannel channel = new NotificationChannel(
                context.getString(R.string.push_channel_id),
                context.getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getString(R.string.push_channel_description));
        manager.createNotificationChannel(channel);
    }

    /**
     * Hiện một thông báo, nếu được phép. Không hiện được thì bỏ qua im lặng.
     *
     * @param link đường dẫn để mở khi bấm, hoặc rỗng.
     */
    static void show(final Context context, final String title, final String body,
            final String link, final int id) {
        if (needsPermission(context)) {
            return;
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }

        // On Android 8 and later, a notification posted to a channel that does not exist is not
        // shown.
        ensureChannel(context);

        final Intent open = new Intent(context, MainActivity.class)
                .putExtra(EXTRA_LINK, link)
                // Mở lại task đang có nếu đang mở, chứ không dựng MainActivity thứ hai.
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each notification id gets its own PendingIntent. If an id is reused, FLAG_UPDATE_CURRENT
        // replaces the earlier link with the new one.
        PendingIntent tap = PendingIntent.getActivity(
                context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.push_channel_id))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(context, R.color.accent))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setContentIntent(tap);

        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException ignored) {
            // Quyền có thể bị thu hồi ngay trước lúc hiện; bỏ qua thông báo này.
        }
    }

    interface TokenCallback {
        void done(final String value);
    }
}
