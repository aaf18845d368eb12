/*
 * Decides whether a clipboard reminder notification may be posted, and posts it. isValid runs a
 * chain of gates and returns false at the first that fails: the user switch, a clip on the system
 * clipboard, the global push interval, the clipboard-only interval, the global daily cap and the
 * clipboard daily cap. showNotification builds the RemoteViews for the current segment style and
 * posts them. It then writes the timestamps and counters that the next isValid call reads, so the
 * two methods share state through PushScheduler and its storage.
 */
package nc.renaelcrepus.tna.accessibility;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.oh.app.R;

import java.util.Calendar;

public final class ClipboardPushTask extends PushContent {

    public final String logTag;

    @Override
    public boolean isValid() {
        // The switch counts as on when no value has ever been stored.
        if (!NotificationSettings.storage.getBoolean("MMKV_KEY_NOTIFICATION_CLIPBOARD_SWITCH", true)) {
            return false;
        } else if (!ClipboardMonitor.clipboardManager.hasPrimaryClip()) {
            return false;
        }
        // This gap is measured from the last push of any content type, not only from clipboard
        // pushes.
        if (System.currentTimeMillis() - PushScheduler.getLastPushTime() <= PushScheduler.getPushInterval()) {
            return false;
        }
        final long sinceLastSend = System.currentTimeMillis()
                - PushScheduler.storage.getLong("PREF_KEY_CLIPBOARD_LAST_SEND_TIME", 0L);
        // The default of 4 hours becomes 4 * 60 * 60 * 1000 = 14,400,000 ms, so a clipboard send 3
        // hours ago is refused. A missing stored send time reads as 0, which passes this check.
        final float intervalHours = RemoteConfig.getFloat(4.0F, "Application", "Modules", "RecommendRule", "Content",
                "BaseFunctionGroup", "ClipboardPushContent", "IntervalHoursCount");
        // the configured interval is given in hours
        if (sinceLastSend <= (long) (intervalHours * 60 * 60 * 1000L)) {
            return false;
        }

        long currentTimeMillis = System.currentTimeMillis();
        final long lastPushTime = PushScheduler.getLastPushTime();
        Calendar nowCalendar = CommonHelpers.calendarAt("calendar1", currentTimeMillis);
        Calendar lastCalendar = CommonHelpers.calendarAt("calendar2", lastPushTime);
        // Same-day means equal year, month and day of month. So 23:59 and 00:01 on the next day
        // count as different days, even though they are two minutes apart.
        boolean isToday = nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                && nowCalendar.get(Calendar.MONTH) == lastCalendar.get(Calendar.MONTH)
                && nowCalendar.get(Calendar.DAY_OF_MONTH) == lastCalendar.get(Calendar.DAY_OF_MONTH);

        int countToday;
        // isValid has a side effect here. When the last push fell on an earlier day, it writes 0
        // to the stored daily count before comparing, so the first check of a new day restarts the
        // global tally.
        if (isToday) {
            countToday = PushScheduler.getPushCountToday();
        } else {
            PushScheduler.setPushCountToday(0);
            countToday = 0;
        }
        // With a cap of 3 and 3 pushes already today, the check fails and nothing is posted.
        if (countToday >= PushScheduler.getMaxPushCountPerDay()) {
            return false;
        }

        // The clock is read again and the same-day test is repeated, this time against the
        // clipboard-only send time, which can differ from the last push of any type.
        currentTimeMillis = System.currentTimeMillis();
        final long lastSendTime = PushScheduler.storage.getLong("PREF_KEY_CLIPBOARD_LAST_SEND_TIME", 0L);
        nowCalendar = CommonHelpers.calendarAt("calendar1", currentTimeMillis);
        lastCalendar = CommonHelpers.calendarAt("calendar2", lastSendTime);
        isToday = nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                && nowCalendar.get(Calendar.MONTH) == lastCalendar.get(Calendar.MONTH)
                && nowCalendar.get(Calendar.DAY_OF_MONTH) == lastCalendar.get(Calendar.DAY_OF_MONTH);

        int sendAmountToday;
        // This repeats the reset-on-new-day pattern above for the clipboard-only daily counter.
        if (isToday) {
            sendAmountToday = PushScheduler.storage.getInt("PREF_KEY_CLIPBOARD_SEND_AMOUNT_IN_TODAY", 0);
        } else {
            PushScheduler.storage.putInt("PREF_KEY_CLIPBOARD_SEND_AMOUNT_IN_TODAY", 0);
            sendAmountToday = 0;
        }

        // The clipboard daily cap comes from remote config with a default of 2, so under the
        // default a third clipboard push on the same day is refused.
        return sendAmountToday < RemoteConfig.getInt(2, "Application", "Modules", "RecommendRule", "Content",
                "BaseFunctionGroup", "ClipboardPushContent", "SendTotalCountInToday");
    }

    @Override
    public void showNotification() {
        // Logged before any view is built; the matching end event is logged only after all
        // counters are updated.
        EventLogger.logEvent("Push_Send_Pre_Step_6", "Type", "Clipboard", "Segment_Style", PushScheduler.segmentStyle,
                "Brand", Build.BRAND);
        PendingIntent intent;
        // Any pending-intent type other than the broadcast one, unknown values included, gets an
        // activity intent. The same id 860509 is used for the intent and for the posted
        // notification.
        switch (PushNotifier.getPendingIntentType()) {
            case "Pending_Intent_Broadcast":
                intent = PushNotifier.createBroadcastIntent("Clipboard", 860509);
                break;
            case "Pending_Intent_Activity":
            default:
                intent = PushNotifier.createActivityIntent("Clipboard", 860509);
                break;
        }
        RemoteViews views;
        // Every branch assigns views. An unknown style falls back to the same layout, text and
        // click handling as PUSH_DEFAULT_STYLE.
        switch (PushScheduler.segmentStyle) {
            case "PUSH_DEFAULT_STYLE":
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_no_content);
                views.setTextViewText(R.id.title, "发现您的剪贴板存在隐私问题");
                views.setTextViewText(R.id.button, "立即清除");
                views.setImageViewResource(R.id.imageView, R.drawable.svg_notification_clipboard);
                views.setOnClickPendingIntent(R.id.button, intent);
                break;
            // The small-badge styles set no click intent on any view here; only the intent passed
            // to postNotification is attached.
            case "PUSH_SMALL_BADGE_STYLE":
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_test_style);
                views.setTextViewText(R.id.title, "剪贴板有残留内容");
                views.setTextViewText(R.id.subTitle, "立即查看>");
                views.setViewVisibility(R.id.smallBadge, View.VISIBLE);
                views.setImageViewResource(R.id.imageView, R.drawable.png_notification_clipboard);
                break;
            // Same as the small-badge style, but the folder icon is also made visible.
            case "PUSH_SMALL_BADGE_WITH_FOLDER_ICON_STYLE":
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_test_style);
                views.setTextViewText(R.id.title, "剪贴板有残留内容");
                views.setTextViewText(R.id.subTitle, "立即查看>");
                views.setViewVisibility(R.id.smallBadge, View.VISIBLE);
                views.setViewVisibility(R.id.folderImageView, View.VISIBLE);
                views.setImageViewResource(R.id.imageView, R.drawable.png_notification_clipboard);
                break;
            case "PUSH_BUTTON_STYLE":
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_test_style);
                views.setTextViewText(R.id.title, "剪贴板风险");
                views.setTextViewText(R.id.subTitle, "剪贴板有残留内容！");
                views.setTextViewText(R.id.button, "立即查看");
                views.setViewVisibility(R.id.button, View.VISIBLE);
                views.setImageViewResource(R.id.imageView, R.drawable.png_notification_clipboard);
                views.setOnClickPendingIntent(R.id.button, intent);
                break;
            case "PUSH_BUTTON_WITH_SMALL_BADGE_STYLE":
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_test_style);
                views.setTextViewText(R.id.title, "剪贴板风险");
                views.setTextViewText(R.id.subTitle, "剪贴板有残留内容！");
                views.setTextViewText(R.id.button, "立即查看");
                views.setViewVisibility(R.id.button, View.VISIBLE);
                views.setViewVisibility(R.id.smallBadge, View.VISIBLE);
                views.setImageViewResource(R.id.imageView, R.drawable.png_notification_clipboard);
                views.setOnClickPendingIntent(R.id.button, intent);
                break;
            // The three button styles differ only in which badge view they make visible; each
            // attaches the intent to its button.
            case "PUSH_BUTTON_WITH_NUMBER_BADGE_STYLE":
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_test_style);
                views.setTextViewText(R.id.title, "剪贴板风险");
                views.setTextViewText(R.id.subTitle, "剪贴板有残留内容！");
                views.setTextViewText(R.id.button, "立即查看");
                views.setViewVisibility(R.id.button, View.VISIBLE);
                views.setViewVisibility(R.id.numberBadge, View.VISIBLE);
                views.setImageViewResource(R.id.imageView, R.drawable.png_notification_clipboard);
                views.setOnClickPendingIntent(R.id.button, intent);
                break;
            default:
                views = new RemoteViews(BaseApplication.context.getPackageName(),
                        R.layout.layout_notify_advice_no_content);
                views.setTextViewText(R.id.title, "发现您的剪贴板存在隐私问题");
                views.setTextViewText(R.id.button, "立即清除");
                views.setImageViewResource(R.id.imageView, R.drawable.svg_notification_clipboard);
                views.setOnClickPendingIntent(R.id.button, intent);
                break;
        }

        Context context = BaseApplication.context;
        int titleColor;
        int subTitleColor;
        // Colors are chosen after the style switch, so every layout gets the same theme-based
        // title and subtitle colors.
        if (ThemeUtils.isDarkTheme(context)) {
            titleColor = ContextCompat.getColor(BaseApplication.context, R.color.white_87_transparent);
            subTitleColor = ContextCompat.getColor(BaseApplication.context, R.color.white_54_transparent);
        } else {
            titleColor = ContextCompat.getColor(BaseApplication.context, R.color.black_87_transparent);
            subTitleColor = ContextCompat.getColor(BaseApplication.context, R.color.black_54_transparent);
        }
        views.setTextColor(R.id.title, titleColor);
        views.setTextColor(R.id.subTitle, subTitleColor);
        // Posting happens before the bookkeeping below, so the counters only advance once
        // postNotification returns.
        PushNotifier.postNotification(views, 860509, intent, "Clipboard",
                R.drawable.png_notification_small_icon_clipboard);
        // One timestamp feeds both the global last-push time and the clipboard last-send time, so
        // both interval checks in isValid start from the same moment.
        long currentTimeMillis = System.currentTimeMillis();
        PushScheduler.setLastPushTime(currentTimeMillis);
        // The global daily count is incremented without a same-day check, because isValid resets
        // it when the day changes.
        PushScheduler.setPushCountToday(PushScheduler.getPushCountToday() + 1);
        PushScheduler.storage.putLong("PREF_KEY_CLIPBOARD_LAST_SEND_TIME", currentTimeMillis);
        // The per-day clipboard counter drives the daily cap. PREF_KEY_CLIPBOARD_SEND_AMOUNT keeps
        // a running total that this class never resets.
        int amount = PushScheduler.storage.getInt("PREF_KEY_CLIPBOARD_SEND_AMOUNT_IN_TODAY", 0) + 1;
        PushScheduler.storage.putInt("PREF_KEY_CLIPBOARD_SEND_AMOUNT_IN_TODAY", amount);
        amount = PushScheduler.storage.getInt("PREF_KEY_CLIPBOARD_SEND_AMOUNT", 0) + 1;
        PushScheduler.storage.putInt("PREF_KEY_CLIPBOARD_SEND_AMOUNT", amount);
        EventLogger.logEvent("Push_Send_Pre_Step_End", "Type", "Clipboard", "Segment_Style",
                PushScheduler.segmentStyle, "Brand", Build.BRAND);
    }

    /**
     * logTag is fixed here; only placementName is passed on to PushContent.
     */
    public ClipboardPushTask(String placementName) {
        super(placementName);
        logTag = "UPLog.ClipboardPushContent";
    }

    @Override
    public String getPushContentName() {
        return "ClipboardPushContent";
    }

    @Override
    public String getType() {
        return "Clipboard";
    }
}
