/*
 * Turns incoming Firebase cloud messages into user-facing alerts, choosing the behaviour by the
 * message's sender. Messages with no sender build and post a notification straight away; the
 * "/topics/news2" topic hands the work to a ShowNotificationTask on a single-thread executor; the
 * "/topics/hots2" topic loads a thumbnail and opens RemindActivity directly. Every notification
 * path loads an image with Glide, falls back to one of six bundled drawables, rounds its corners
 * with roundBitmap and posts a custom RemoteViews layout under the shared id 787. onDestroy
 * cancels the most recent task and shuts the executor down.
 */
package com.video.player.vclplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.video.player.vclplayer.gui.MainActivity;
import com.video.player.vclplayer.gui.RemindActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.RelatedVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.YouTubeAPIResultItem;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * One worker thread, so scheduled notification tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Messages from any sender other than an empty or null one, "/topics/news2" or "/topics/hots2"
     * are ignored. The first two branches end by storing the current instance token as the
     * "user_id" user property; the hots2 branch does so only if its image loaded.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
            String from = remoteMessage.getFrom();
            // A missing or empty sender is handled synchronously, and the early return keeps it
            // out of the topic checks below, which would otherwise call equals on null.
            if (from == null || from.equals("")) {
                Map<String, String> data = remoteMessage.getData();
                Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到云通知", "notification_receiver");
                if (data != null) {
                    String title = data.get("notificationTitle");
                    String message = data.get("notificationMessage");
                    String url = data.get("notificationUrl");
                    // Title, message or URL may be null here; a null or empty URL makes the
                    // notification use a random bundled image.
                    showNotificationWithImage(title, message, url);
                }
                String tokenString = FirebaseInstanceId.getInstance().getToken();
                Firebase.getInstance(MyFirebaseMessagingService.this).setUserProperty("user_id", tokenString);
                return;
            }
            if (from.equals("/topics/news2")) {
                Map<String, String> data = remoteMessage.getData();
                Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到云通知", "notification_receiver");
                if (data != null) {
                    String title = data.get("notificationTitle");
                    String message = data.get("notificationMessage");
                    String url = data.get("notificationUrl");
                    String videoid = data.get("notificationContent");
                    String flag = data.get("flag");
                    int time = 0;
                    // The flag only picks the number forwarded as the "time" extra plus an
                    // analytics label: "m" gives 11, "a" gives 33, "n" gives 22, and anything
                    // else, including null or empty, gives 0.
                    if (flag == null || flag.equals("")) {
                        time = 0;
                    } else {
                        switch (flag){
                            case "m":
                                time = 11;
                                Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到云通知", "morning");
                                Log.e("MyFirebaseMsgService", "onMessageReceived:  m" );
                                break;
                            case "a":
                                time = 33;
                                Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到云通知", "afternoon");
                                Log.e("MyFirebaseMsgService", "onMessageReceived:  a" );
                                break;
                            case "n":
                                time = 22;
                                Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到云通知", "noon");
                                Log.e("MyFirebaseMsgService", "onMessageReceived:  n" );
                                break;
                            default:
                                time = 0;
                                break;
                        }
                    }
                    // The time value is not a delay: it only travels into the intent extras, and
                    // the task starts as soon as the executor is free.
                    scheduleNotification(title, message, url, videoid, time);
                }
                String tokenString = FirebaseInstanceId.getInstance().getToken();
                Firebase.getInstance(MyFirebaseMessagingService.this).setUserProperty("user_id", tokenString);

            } else if (from.equals("/topics/hots2")) {
                // This branch opens an activity instead of posting a notification, and it loads
                // the image on the calling thread.
                Map<String, String> data = remoteMessage.getData();
                Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到hots云通知", "要弹出弹窗");
                if (data != null) {
                    final String title = data.get("notificationTitle");
                    final String message = data.get("notificationMessage");
                    final String videoid = data.get("notificationContent");
                    final String url = data.get("notificationUrl");

                    VideoRssFeedEntity entity = new VideoRssFeedEntity(title, videoid, url, message, videoid);
                    // The feed type is set to 5 before the entity is passed to RemindActivity.
                    entity.setFeedType(5);
                    Bitmap bitmap = null;
                    try {
                        // get() blocks until Glide delivers a bitmap scaled to fit 500x500 or
                        // fails; any failure is only printed, leaving bitmap null.
                        bitmap = Glide.with(MyFirebaseMessagingService.this).load(entity.thumbnailUrl).asBitmap().into(500, 500).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without an image nothing is shown, and the token update below is skipped as
                    // well.
                    if (bitmap == null) return;
                    Intent intent = new Intent(MyFirebaseMessagingService.this, RemindActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The bitmap travels as a Parcelable extra, alongside the entity.
                    intent.putExtra("image", bitmap);
                    intent.putExtra("entity", entity);
                    intent.putExtra("from", "notification");
                    startActivity(intent);

                }
                String tokenString = FirebaseInstanceId.getInstance().getToken();
                Firebase.getInstance(MyFirebaseMessagingService.this).setUserProperty("user_id", tokenString);
            }
    }

    /**
     * Cancelling the stored task stops its onPostExecute from running, so that task posts no
     * notification. Only the latest task is referenced, so tasks queued before it are not
     * cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(currentTask != null){
            currentTask.cancel(true);
        }
        // Tasks already handed over still run; then the executor's thread ends.
        executor.shutdown();
    }

    /**
     * Holds only the most recently scheduled task; each call to scheduleNotification overwrites
     * it.
     */
    private ShowNotificationTask currentTask;
    /**
     * Wraps the fields in a VideoRssFeedEntity, passing videoid in both the second and the fifth
     * constructor slot, and queues it on the single-thread executor.
     */
    public void scheduleNotification(String title,String message,String url,String videoid,int time){
        VideoRssFeedEntity entity = new VideoRssFeedEntity(title, videoid, url, message, videoid);
        // The executor is created at field initialisation and never set to null by the shown code,
        // so this check only matters if that changes.
        if(executor == null) executor = Executors.newSingleThreadExecutor();
        currentTask = new ShowNotificationTask(entity,time);
        currentTask.executeOnExecutor(executor);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, which becomes
     * false; any package that resolves yields true.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    // Loads the notification image in the background, then shows the notification
    private class ShowNotificationTask extends AsyncTask<Void,Void,Void>{
        private VideoRssFeedEntity entity;
        /**
         * Copied unchanged into the "time" extra of the tap intent.
         */
        private int time;
        public ShowNotificationTask(VideoRssFeedEntity entity,int time){
            this.entity = entity;
            this.time = time;
        }
        /**
         * Runs on the executor thread; it fills the bitmap and roundedBitmap fields, which
         * onPostExecute reads after this method finishes.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Loads the thumbnail at its original size, centre-cropped, blocking this worker
                // thread until it finishes or fails.
                bitmap =  Glide.with(MyFirebaseMessagingService.this).load(entity.thumbnailUrl).asBitmap().centerCrop().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            if (bitmap != null) {
                roundedBitmap = roundBitmap(bitmap, 20);
            } else {
                // nextInt(6) returns 0 to 5, so every value selects exactly one of the six bundled
                // images.
                Random random = new Random();
                int index = random.nextInt(6);
                if(index == 0){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_child);
                }else if(index == 1){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_woman);
                }else if(index == 2){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_man);
                }else if(index == 3){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_dog);
                }else if(index == 4){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_food);
                }else if(index == 5){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_game);
                }
                // If decoding the resource fails, roundedBitmap stays null and showNotification
                // posts nothing.
                if(bitmap  == null){
                    return null;
                }
                roundedBitmap = roundBitmap(bitmap, 20);
            }

            return null;
        }

        /**
         * Runs on the main thread once the background work completes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showNotification(aVoid);
        }
        /**
         * Written by doInBackground and read by showNotification; a null roundedBitmap means
         * nothing is posted.
         */
        private Bitmap bitmap;
        private Bitmap roundedBitmap;
        /**
         * When the YouTube app is installed, the tap opens RelatedVideoActivity with a
         * YouTubeAPIResultItem; otherwise it opens FunnyVideoActivity with the original entity.
         */
        protected  void showNotification(Void aVoid){
            if (roundedBitmap != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                Intent intent = null;
                if (isPackageInstalled("com.google.android.youtube")) {
                    intent = new Intent(MyFirebaseMessagingService.this, RelatedVideoActivity.class);
                    String url =  entity.link;
                    // Takes everything after the last "=": a link ending in "watch?v=abc123" gives
                    // "abc123". A link without "=" gives lastIndexOf -1, so substring(0) returns
                    // the whole link.
                    String videoId = url.substring(url.lastIndexOf("=")+1);
                    intent.putExtra("entity", new YouTubeAPIResultItem(videoId, entity.title, entity.thumbnailUrl, entity.description));
                } else {
                    intent = new Intent(MyFirebaseMessagingService.this, FunnyVideoActivity.class);
                    intent.putExtra("entity", entity);
                }

                if (intent != null) {
                    intent.putExtra("where","notification");
                    intent.putExtra("time",time);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent that
                    // already exists take this intent's new extras.
                    builder.setContentIntent(PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    builder.setLargeIcon(roundedBitmap);

                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.cloud_notification);
                    remoteViews.setImageViewBitmap(R.id.iv_icon_cloud, roundedBitmap);
                    // Concatenating with an empty string turns a null title or description into
                    // the text "null".
                    remoteViews.setTextViewText(R.id.tv_name_cloud, "" + entity.title);
                    remoteViews.setTextViewText(R.id.tv_message_cloud, "" + entity.description);
                    String timeText = formatTime(System.currentTimeMillis());
                    remoteViews.setTextViewText(R.id.tv_time_cloud, "" + timeText);
                    builder.setContent(remoteViews);

                    builder.setSmallIcon(R.drawable.ic_small);
                    builder.setAutoCancel(true).setOngoing(false).setShowWhen(false);

                    Notification notification = builder.build();
                    Log.e("AAA", "showCloudNotification:    ...end " );
                    Firebase.getInstance(MyFirebaseMessagingService.this).logEvent("MyFirebaseMsgService", "接收到云通知的时间", timeText);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Both notification paths post under the same id 787, so each new notification
                    // replaces the one already shown.
                    notificationManager.notify(787, notification);
                }
            }
        }

    }


    /**
     * Runs entirely on the calling thread, and the tap always opens MainActivity with "Which" set
     * to "Hot". Title and message are only used as display text.
     */
    public void showNotificationWithImage(String title, String message, String url) {
        Bitmap bitmap = null;
        // Only a non-empty URL is loaded; the result is centre-cropped to 500x500, and any
        // exception leaves bitmap null.
        if (url != null && !url.isEmpty()) {
            try {
                bitmap = Glide.with(MyFirebaseMessagingService.this).load(url).asBitmap().centerCrop().into(500, 500).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bitmap roundedBitmap = null;
        if (bitmap != null) {
            roundedBitmap = roundBitmap(bitmap, 20);
        } else {
            // Same fallback as the task: one of six bundled images chosen at random, and if
            // decoding fails the method returns without posting anything.
            Random random = new Random();
            int index = random.nextInt(6);
            if (index == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_child);
            } else if (index == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_woman);
            } else if (index == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_man);
            } else if (index == 3) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_dog);
            } else if (index == 4) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_food);
            } else if (index == 5) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_game);
            }
            if (bitmap == null) {
                return;
            }
            roundedBitmap = roundBitmap(bitmap, 20);
        }

        if (roundedBitmap != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
            Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Which","Hot");
            // Flags 0 means that, if a matching pending intent already exists, it is reused with
            // its existing extras; here the extras are always the same.
            builder.setContentIntent(PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0));
            builder.setLargeIcon(roundedBitmap);

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.cloud_notification);
            remoteViews.setImageViewBitmap(R.id.iv_icon_cloud, roundedBitmap);
            remoteViews.setTextViewText(R.id.tv_name_cloud, ""+title);
            remoteViews.setTextViewText(R.id.tv_message_cloud, ""+message);
            String timeText = formatTime(System.currentTimeMillis());
            remoteViews.setTextViewText(R.id.tv_time_cloud, ""+timeText);
            builder.setContent(remoteViews);

            builder.setSmallIcon(R.drawable.ic_small);
            builder.setAutoCancel(true).setOngoing(false).setShowWhen(false);

            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Shares id 787 with ShowNotificationTask, so whichever path posts last replaces the
            // notification already shown.
            notificationManager.notify(787, notification);
        }
    }

    /**
     * Formats milliseconds as 24-hour "HH:mm" in the default time zone, for example 14:05. A new
     * formatter is made on every call, so no instance is shared across threads.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm").format(time);
    }

    /**
     * Returns a new ARGB_8888 copy the same size as the input, with corners of radius pixels made
     * transparent; the input bitmap is left unchanged.
     */
    private Bitmap roundBitmap(Bitmap bitmap, int pixels) {

        Paint paint = new Paint();
        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so the corners outside the rounded rectangle
        // stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // The grey colour itself never appears in the output: only the shape's opaque alpha
        // matters, since it acts as a mask.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps source pixels only where the destination is already opaque, so the image
        // shows inside the rounded rectangle. With radius 20 on a 500x500 image, each corner is
        // cut along a 20-pixel arc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundedBitmap;
    }
}
