/*
 * Backs up photos to Google Drive from a started Android service, one file at a time, and reports
 * progress through local broadcasts and an ongoing notification. onStartCommand takes the
 * selection held by the PhotoUploadList singleton, keeps it as a dated bucket and flattens all
 * buckets into backupItems; path clicks arriving by local broadcast build a separate receivedItems
 * list instead, and fromAdapterClick chooses which list a run walks. For each file,
 * openDriveContents requests fresh DriveContents, uploadCurrent picks the item at currentIndex,
 * uploadImage finds or creates the backup and month folders on a worker thread and writes a PNG,
 * and fileUploadCallback records the outcome in PhotoDao and posts message 333 to go on. The
 * static VLCApplication.uploadIdle flag decides whether a new request starts a run or joins the
 * one under way, and message 111 ends a run.
 */
package com.video.player.vclplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.ExecutionOptions;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.video.player.vclplayer.Dao.PhotoDao;
import com.video.player.vclplayer.Dao.PhotoTableItem;
import com.video.player.vclplayer.gui.audio.photo.PhotoCompare;
import com.video.player.vclplayer.gui.audio.photo.PhotoUpImageBucket;
import com.video.player.vclplayer.gui.audio.photo.PhotoUpImageItem;
import com.video.player.vclplayer.gui.audio.photo.PhotoUploadList;
import com.video.player.vclplayer.gui.audio.photo.UploadProgressActivity1;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The service is its own connection listener: onConnected starts or resumes uploading,
 * onConnectionSuspended reconnects, and onConnectionFailed only shows a toast.
 */
public class UploadService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built on the first start command or click that needs it, then kept; only onDestroy
     * disconnects it.
     */
    private GoogleApiClient driveClient;
    /**
     * Sorted items of every start command in the current run, with a type 5 header item before
     * each new day. It is mirrored into PhotoUploadList's upload items, and findItemByPath
     * searches it.
     */
    ArrayList<PhotoUpImageItem> uploadItems;
    /**
     * One bucket per start command that carried a selection: recreated when a run starts while
     * idle, appended to while a run is under way.
     */
    private ArrayList<PhotoUpImageBucket> buckets;
    /**
     * Flat list of the images of all buckets in bucket order, rebuilt on each start command;
     * currentIndex indexes it in bucket mode.
     */
    private ArrayList<PhotoUpImageItem> backupItems;
    /**
     * Items queued by clicks while in click mode; currentIndex indexes it when fromAdapterClick is
     * true.
     */
    private ArrayList<PhotoUpImageItem> receivedItems;
    /**
     * Position in the active list of the file being uploaded. It is reset to 0 when a run starts
     * and then only grows; fileUploadCallback advances it on the callback thread and the catch
     * blocks of uploadImage advance it on the worker thread.
     */
    private int currentIndex;
    /**
     * Title of the month subfolder under the backup folder, for example "2024-03" style, year then
     * month.
     */
    private String monthFolderName;
    /**
     * Number of files in the run; uploadCurrent ends the run once currentIndex reaches it. In
     * bucket mode it is the item count of all buckets, in click mode the size of receivedItems.
     */
    private int totalCount;
    private LocalBroadcastManager broadcastManager;
    /**
     * Whether the file just finished was uploaded: every flag 0 broadcast clears it and a
     * successful fileUploadCallback sets it just before its flag 1 broadcast.
     */
    private boolean anyUploaded;
    /**
     * Sent as "isUpdate" with flag 5 broadcasts; the 111 handler sets it true when a run ends, and
     * a start command with a selection sets it false.
     */
    private boolean updateFlag = false;
    /**
     * Maps an image path to whether its upload succeeded ("Y" or "N") and, on success, the encoded
     * Drive id; used from the worker thread and from fileUploadCallback.
     */
    private PhotoDao photoDao;
    /**
     * Sent as "faliure" with the final progress broadcast of a run, then reset to 0.
     */
    private int failureCount = 0;

    /**
     * Chooses the active list: true for a run started by a click, which walks receivedItems; false
     * for a bucket run, which walks backupItems. The 111 handler clears it so the next run starts
     * in bucket mode.
     */
    private boolean fromAdapterClick = false;
    /**
     * Assigned anew on each showNotification call; the 111 handler cancels through it, which works
     * because openDriveContents always posts a notification before anything can send 111.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    //轮询检测文件是否上传完成
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message){
            // The handler is created in a field initializer, so it is bound to the looper of the
            // thread that constructs the service. Message 333 starts the next file, 111 ends
            // the run and 222 shows a Drive failure.
            switch (message.what){
                case 333:
                    openDriveContents();
                    break;
                case 111:
                    fromAdapterClick = false;
                    updateFlag = true;
                    // Logs the run's size as the string "sum" followed by totalCount, so a run of
                    // 12 files gives "sum12".
                    Firebase.getInstance(UploadService.this).logEvent("上传照片的数量"
                                    , "sum" + totalCount
                    );
                    // From here a start command or click begins a new run instead of joining this
                    // one.
                    VLCApplication.uploadIdle = true;
                    // Removes the ongoing progress notification that showNotification posted under
                    // the same id.
                    notificationManager.cancel(999);
                    //清空增加的存储路径和title
                    PhotoUploadList.getInstance().clearSelectedItems();
                    PhotoUploadList.getInstance().clearBuckets();
                    // The end-of-run broadcast carries isUpdate true, since updateFlag was set
                    // just above.
                    sendStatusBroadcast(5);
                    break;
                // A Drive failure on the upload thread, where no toast can be shown: the toast
                // shows here, and the run ends as above, so the next backup begins afresh.
                case 222:
                    // message.obj is the text given to obtainMessage by the sender of 222.
                    Toast.makeText(UploadService.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                    sendEmptyMessage(111);
                    break;
            }

            // Unknown message codes fall through to the default handling only.
            super.handleMessage(message);
        }
    };

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        // Registering here, before any start command, lets clicks be heard for the service's whole
        // life until onDestroy unregisters the receiver.
        super.onCreate();
        LocalBroadcastManager.getInstance(UploadService.this).registerReceiver(clickReceiver,
                new IntentFilter("photo.get.from.adapter.item.click"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: returning null makes any bind attempt fail.
        return null;
    }

    /**
     * ************************************************************  准备开始上传
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //数据库
        if (photoDao == null) {
            // The DAO is created once and reused by the worker thread and the upload callback.
            photoDao = new PhotoDao(UploadService.this);
        }

        // A null selection means the command brings no new items; the lists below are still
        // rebuilt from the existing buckets and the connection is still checked.
        ArrayList<PhotoUpImageItem> imageItems = PhotoUploadList.getInstance().getSelectedItems();
        if (imageItems != null) {
            // Idle: everything from the previous run is dropped and a new run starts at index 0.
            if (VLCApplication.uploadIdle) {
                currentIndex = 0;
                updateFlag = false;
                uploadItems = new ArrayList<>();
                buckets = new ArrayList<PhotoUpImageBucket>();
                // Copied into a new list so that the bucket does not follow later changes to the
                // shared selection list itself.
                ArrayList<PhotoUpImageItem> items = new ArrayList<PhotoUpImageItem>();
                for (PhotoUpImageItem item : imageItems) {
                    items.add(item);
                }
                PhotoUpImageBucket bucket = new PhotoUpImageBucket();
                // Each bucket is stamped with the time of the start command that made it.
                bucket.setDate(System.currentTimeMillis());
                bucket.setImageList(items);
                buckets.add(bucket);
                // Sorts this list in place and appends its items, with day headers, to
                // uploadItems.
                sortItems(items);
            } else {
                // A run is under way: the new selection joins it as one more bucket.
                ArrayList<PhotoUpImageItem> items = new ArrayList<PhotoUpImageItem>();
                for (PhotoUpImageItem item : imageItems) {
                    items.add(item);
                }
                // In click mode the new photos are queued after the clicked ones, and totalCount
                // follows receivedItems.
                if (fromAdapterClick) {
                    receivedItems.addAll(items);
                    totalCount = receivedItems.size();
                }
                PhotoUpImageBucket bucket = new PhotoUpImageBucket();
                bucket.setDate(System.currentTimeMillis());
                bucket.setImageList(items);
                // In bucket mode the new bucket reaches backupItems when the list is rebuilt
                // below.
                buckets.add(bucket);
                sortItems(items);
                updateFlag = false;
            }
        }

        //要上传的总数量
        int backupCount = 0;
        if (buckets != null) {
            // Rebuilt from all buckets in their order, so items already handled keep their
            // positions and currentIndex stays valid while the new bucket's images land at the
            // end. Example: a run of 4 at currentIndex 2 gets a bucket of 3; backupItems becomes 7
            // long and uploading goes on at index 2.
            backupItems = new ArrayList<PhotoUpImageItem>();
            // The shared bucket list is cleared and refilled with the same buckets, so
            // PhotoUploadList mirrors this run.
            PhotoUploadList.getInstance().clearBuckets();

            ArrayList<PhotoUpImageBucket> sharedBuckets = PhotoUploadList.getInstance().getBuckets();
            for (PhotoUpImageBucket bucket : buckets) {
                ArrayList<PhotoUpImageItem> items = bucket.getImageList();
                if (items != null && !items.isEmpty()) {
                    for (PhotoUpImageItem item : items) {
                        backupCount++;
                        backupItems.add(item);
                    }
                }

                sharedBuckets.add(bucket);
            }
        }
        // In click mode totalCount keeps following receivedItems instead of the bucket count.
        if (!fromAdapterClick) {
            totalCount = backupCount;
        }

        //connect drive client
        if (driveClient == null) {
            // The client asks for the Drive file and app-folder scopes and reports back to this
            // service's connection callbacks.
            driveClient = new GoogleApiClient.Builder(UploadService.this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(UploadService.this)
                    .addOnConnectionFailedListener(UploadService.this)
                    .build();
        }
        // Either way the upload begins in openDriveContents, directly here or later from
        // onConnected. A run already under way goes on with the appended bucket.
        if (!driveClient.isConnected()) {
            // Connecting leads to onConnected, which calls openDriveContents whether or not a run
            // is already going.
            driveClient.connect();
        } else if (VLCApplication.uploadIdle) {
            openDriveContents();
        }

        //month_name
        // Month subfolder name: four-digit year, a dash, then a two-digit month, in the device's
        // time zone. It is computed after the upload is started, and the worker thread in
        // uploadImage reads it later.
        monthFolderName = new SimpleDateFormat("yyyy-MM").format(new Date(System.currentTimeMillis()));

        // sendStatusBroadcast sends through this manager, so it has to be set before the
        // broadcasts below.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Progress (flag 0), then flag 5 with the current isUpdate value and a bare flag 4, so
        // listeners refresh at once.
        sendStatusBroadcast(0);
        sendStatusBroadcast(5);
        sendStatusBroadcast(4);
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 从下拉列表添加的
     * @param imagePath
     */
    private PhotoUpImageItem findItemByPath(String imagePath) {
        PhotoUpImageItem found = null;
        // A null or empty path, or an empty uploadItems, gives null, and the click receiver then
        // builds a new item.
        if (imagePath == null || imagePath.equals("")) {
            return found;
        }

        if (uploadItems == null || uploadItems.isEmpty()) {
            return found;
        }

        // The scan does not stop at a match, so if several items share the path the last one is
        // returned; items with a null path are skipped.
        for (PhotoUpImageItem item : uploadItems) {
            String path = item.getImagePath();
            if (path != null && path.equals(imagePath)) {
                found = item;
            }
        }

        return  found;
    }

    /**
     * 对传入的图片按照时间进行排序
     * @param items
     */
    private void sortItems(ArrayList<PhotoUpImageItem> items) {
        // The order comes from PhotoCompare; addWithDateHeaders relies on equal days being
        // neighbours after this sort.
        PhotoCompare photoCompare = new PhotoCompare();
        // Sets a process-wide property asking java.util.Arrays for its legacy merge sort; it stays
        // set after this method returns.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(items, photoCompare);
        addWithDateHeaders(items);
    }

    /**
     * 按照时间进行分组
     * @param items
     */
    private void addWithDateHeaders(final ArrayList<PhotoUpImageItem> items) {
        // Puts a header item (type 5, holding the date of the item after it) before the first item
        // and before every item whose day, as formatDate renders it, differs from the previous
        // item's. Example: items at 09:00 and 18:00 on one day and one on the next give header,
        // item, item, header, item. An empty list adds nothing.
        final ArrayList<PhotoUpImageItem> newItems = new ArrayList<PhotoUpImageItem>();
        for (int i=0; i < items.size(); i++) {
            if (i == 0) {
                PhotoUpImageItem item = items.get(0);
                PhotoUpImageItem header = new PhotoUpImageItem();
                header.setType(5);
                header.setDate(item.getDate());
                // The first header of each call is marked first, even when uploadItems already
                // holds items of the same day from an earlier bucket.
                header.setFirst(true);
                newItems.add(header);
                newItems.add(item);
            } else {
                // Only neighbours are compared, and as formatted day strings, so times within one
                // day never start a new group.
                String date1 = formatDate(items.get(i).getDate());
                String date2 = formatDate(items.get(i-1).getDate());
                if (date1.equals(date2)) {
                    newItems.add(items.get(i));
                } else {
                    PhotoUpImageItem item = items.get(i);
                    PhotoUpImageItem header = new PhotoUpImageItem();
                    header.setType(5);
                    header.setDate(item.getDate());
                    header.setFirst(false);
                    newItems.add(header);
                    newItems.add(item);
                }
            }
        }
        // Appended to the run's uploadItems, then the shared list is replaced by the whole run so
        // far, not only this call's items.
        uploadItems.addAll(newItems);
        PhotoUploadList.getInstance().clearUploadItems();
        PhotoUploadList.getInstance().getUploadItems().addAll(uploadItems);
    }

    /**
     * 格式化日期
     * @param date
     * @return
     */
    private String formatDate(Long date) {
        // Default-locale date style with no time of day, in the default time zone, so two
        // timestamps on the same local day give the same string. The Long is unboxed, so an item
        // with a null date throws here.
        DateFormat dateFormat = DateFormat.getDateInstance();
        return dateFormat.format(new Date(date));
    }

    /**
     * **************************************************************** 创建拖到云端的文件
     */
    private void openDriveContents() {

        // Set before the asynchronous request, so start commands and clicks arriving meanwhile
        // join this run.
        VLCApplication.uploadIdle = false;

        // The notification is refreshed once per file with the current count.
        showNotification(UploadService.this);

        // New contents are requested for every file, since contents handed to createFile cannot be
        // written again.
        Drive.DriveApi.newDriveContents(driveClient)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>(){
                    @Override
                    public void onResult(DriveApi.DriveContentsResult contentsResult) {
                        // On this path the run ends: no further file is started.
                        if (!contentsResult.getStatus().isSuccess()) {
                            handler.obtainMessage(222, "fail to connect to Google Drive.").sendToTarget();
                            return;
                        }

                        DriveContents driveContents = contentsResult.getDriveContents();
                        // The item to upload is chosen in uploadCurrent from currentIndex at the
                        // time this result arrives.
                        uploadCurrent(driveContents);
                    }
                });
    }

    /**
     * 开始上传文件 保存到云端
     * @param driveContents
     */
    private void uploadCurrent(DriveContents driveContents) {
        // Broadcasts progress first, then uploads the item at currentIndex from the active list or
        // ends the run. Example with totalCount 3: after the third file currentIndex is 3, so this
        // broadcast carries the run's failure count and resets it, and message 111 closes the run.
        sendStatusBroadcast(0);
        if (!fromAdapterClick) {
            // Both bounds are checked because totalCount and the list length are updated in
            // different places when items join.
            if (currentIndex < totalCount) {
                if (currentIndex < backupItems.size()) {
                    VLCApplication.uploadIdle = false;
                    uploadImage(backupItems.get(currentIndex), driveContents);
                } else {
                    handler.sendEmptyMessage(111);
                    // Set here as well as in the 111 handler, so anything handled before that
                    // message already sees the service idle.
                    VLCApplication.uploadIdle = true;
                }
            } else {
                handler.sendEmptyMessage(111);
                VLCApplication.uploadIdle = true;
            }
        } else {
            if (currentIndex < totalCount) {
                if (currentIndex < receivedItems.size()) {
                    VLCApplication.uploadIdle = false;
                    uploadImage(receivedItems.get(currentIndex), driveContents);
                } else {
                    handler.sendEmptyMessage(111);
                    VLCApplication.uploadIdle = true;
                }
            } else {
                handler.sendEmptyMessage(111);
                VLCApplication.uploadIdle = true;
            }
        }
    }

    //发送广播
    private void sendStatusBroadcast(int flag) {
        // All status broadcasts share this action; the "flag" extra tells listeners which kind
        // each one is.
        Intent intent = new Intent("update.from.upload.service");
        if (flag == 0) {
            // Clearing here, before each file, makes the state of the next flag 1 broadcast
            // describe only that file; the state sent with this flag 0 is therefore false.
            anyUploaded = false;
            if (fromAdapterClick) {
                // Index inside the list: listeners get the path of the file about to be uploaded
                // along with the counts.
                if (currentIndex < receivedItems.size()) {
                    intent.putExtra("path", receivedItems.get(currentIndex).getImagePath());
                    intent.putExtra("sum", totalCount);
                    intent.putExtra("mCurrent", currentIndex);
                    intent.putExtra("flag", flag);
                    intent.putExtra("state", anyUploaded);

                    // On the last index the count so far is attached under the key "faliure";
                    // the final broadcast (index == totalCount) carries the run's whole count
                    // and resets it. For example, with totalCount 5 that is at currentIndex 5.
                    if (currentIndex == totalCount - 1) {
                        intent.putExtra("faliure", failureCount);
                    }
                } else {
                    if (currentIndex == totalCount) {
                        intent.putExtra("faliure", failureCount);
                        failureCount = 0;
                    }
                    intent.putExtra("sum", totalCount);
                    intent.putExtra("mCurrent", currentIndex);
                    intent.putExtra("flag", flag);
                }
            } else {
                if (currentIndex < backupItems.size()) {
                    intent.putExtra("path", backupItems.get(currentIndex).getImagePath());
                    intent.putExtra("sum", totalCount);
                    intent.putExtra("mCurrent", currentIndex);
                    intent.putExtra("flag", flag);
                    intent.putExtra("state", anyUploaded);

                    if (currentIndex == totalCount - 1) {
                        intent.putExtra("faliure", failureCount);
                    }
                } else {
                    if (currentIndex == totalCount) {
                        intent.putExtra("faliure", failureCount);
                        failureCount = 0;
                    }
                    intent.putExtra("sum", totalCount);
                    intent.putExtra("mCurrent", currentIndex);
                    intent.putExtra("flag", flag);
                }
            }
        }
        else if (flag == 1) {
            intent.putExtra("flag", flag);
            intent.putExtra("state", anyUploaded);
        }
        else if (flag == 2) {
            // Carries only the flag.
            intent.putExtra("flag", flag);
        }
        else if (flag == 3) { //上传失败
            // Callers advance currentIndex before sending flag 3, so the failed item sits at
            // currentIndex - 1: a failure on index 2 moves currentIndex to 3 and this reads index
            // 2. It needs currentIndex to be at least 1.
            if (fromAdapterClick) {
                PhotoUpImageItem item = receivedItems.get(currentIndex - 1);
                intent.putExtra("flag", flag);
                intent.putExtra("path", item.getImagePath());
                intent.putExtra("state", false);
            } else {
                PhotoUpImageItem item = backupItems.get(currentIndex - 1);
                intent.putExtra("flag", flag);
                intent.putExtra("path", item.getImagePath());
                intent.putExtra("state", false);
            }
        }
        else if(flag == 4){
            // Carries only the flag; onStartCommand sends it after flag 5.
            intent.putExtra("flag", 4);
        }
        else if (flag == 5) { //全部上传完成
            // isUpdate is true after a run ends through message 111 and false once a start command
            // brings new items.
            intent.putExtra("flag", 5);
            intent.putExtra("isUpdate", updateFlag);
        }
        // Sent only inside this app through LocalBroadcastManager.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 点击下拉列表  广播接收器
     */
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty path is ignored.
            String path = intent.getStringExtra("path");
            if (path != null && !path.equals("")) {
                // An item already in uploadItems is reused, so its status fields are the ones
                // updated; otherwise a type 6 item is made with the path as its title.
                PhotoUpImageItem item = findItemByPath(path);
                if (item == null) {
                    item = new PhotoUpImageItem();
                    item.setType(6);
                    item.setImagePath(path);
                    item.setTitle(path);
                }
                //如果广播先进入,那么要创建 开始上传图片
                // A click starts click mode only when idle; during a run it joins that run's list.
                if (VLCApplication.uploadIdle) {
                    // Click mode starts with just the clicked item, at index 0.
                    VLCApplication.uploadIdle = false;
                    fromAdapterClick = true;
                    receivedItems = new ArrayList<PhotoUpImageItem>();
                    receivedItems.add(item);
                    currentIndex = 0;
                    //连接google drive
                    if (driveClient == null) {
                        // Same client set-up as in onStartCommand.
                        driveClient = new GoogleApiClient.Builder(UploadService.this)
                                .addApi(Drive.API)
                                .addScope(Drive.SCOPE_FILE)
                                .addScope(Drive.SCOPE_APPFOLDER)
                                .addConnectionCallbacks(UploadService.this)
                                .addOnConnectionFailedListener(UploadService.this)
                                .build();
                    }
                    if (!driveClient.isConnected()) {
                        driveClient.connect();
                    } else {
                        // This only requests contents; the upload starts in the result callback,
                        // by which time totalCount below has been set.
                        openDriveContents();
                    }
                } else {
                    (fromAdapterClick ? receivedItems : backupItems).add(item);
                }
                // totalCount follows the run's list, so the new item extends the current run.
                totalCount = (fromAdapterClick ? receivedItems : backupItems).size();
                // Listeners see the new total at once.
                sendStatusBroadcast(0);
            }
        }
    };

    /**
     * Runs on a new thread because every Drive query and folder creation blocks on await. It finds
     * a folder titled "Video Player Backup" and, inside it, one titled monthFolderName, creating
     * whichever is missing, then writes the image as PNG into driveContents and creates the file
     * there. The result goes to fileUploadCallback; a local failure is recorded here and the next
     * file is started directly, while a folder failure ends the run through message 222.
     */
    private void uploadImage(final PhotoUpImageItem item, final DriveContents driveContents) {
        //新建线程
        new Thread(){
            @Override
            public void run(){
                // Matches are sorted by modification date, oldest first, and trashed folders are
                // left out.
                Query backupFolderQuery = new Query.Builder().addFilter(
                        Filters.and(
                                Filters.eq(SearchableField.TITLE, "Video Player Backup"),
                                Filters.eq(SearchableField.TRASHED, false))
                ).setSortOrder(new SortOrder.Builder().addSortAscending(SortableField.MODIFIED_DATE).build())
                        .build();
                DriveApi.MetadataBufferResult backupFolderResult = Drive.DriveApi.query(driveClient, backupFolderQuery)
                        .await();
                MetadataBuffer backupFolders = backupFolderResult.getMetadataBuffer();
                if(backupFolders != null){
                    Iterator<Metadata> backupFolderIterator = backupFolders.iterator();
                    if(backupFolderIterator.hasNext()){
                        DriveId backupFolderId = null;
                        Metadata data = null;
                        boolean canFindBackupFolder = false;
                        // The loop keeps the last match, so with two backup folders of that title
                        // the most recently modified one is used.
                        while(backupFolderIterator.hasNext()){
                            data = backupFolderIterator.next();
                            backupFolderId = data.getDriveId();
                            canFindBackupFolder = true;
                        }
                        if(canFindBackupFolder){
                            DriveFolder existingBackupFolder = backupFolderId.asDriveFolder();
                            // The month folder is searched only among the children of the chosen
                            // backup folder, so a folder of the same name elsewhere is ignored.
                            Query monthFolderQuery = new Query.Builder()
                                    .addFilter(Filters.eq(SearchableField.TITLE, monthFolderName))
                                    .addFilter(Filters.eq(SearchableField.TRASHED, false))
                                    .setSortOrder(new SortOrder.Builder().addSortAscending(SortableField.MODIFIED_DATE).build())
                                    .build();
                            DriveApi.MetadataBufferResult monthFolderResult = existingBackupFolder.queryChildren(driveClient, monthFolderQuery).await();
                            MetadataBuffer monthFolders = monthFolderResult.getMetadataBuffer();
                            if(monthFolders == null){
                                // The backup query buffer is released before leaving this path.
                                backupFolders.release();
                                handler.obtainMessage(222, " can not create DriveFolder !").sendToTarget();
                                return;
                            }
                            Iterator<Metadata> monthFolderIterator = monthFolders.iterator();
                            if(monthFolderIterator.hasNext()){
                                DriveId monthFolderId = null;
                                boolean monthFolderExist = false;
                                while(monthFolderIterator.hasNext()){
                                    // As with the backup folder, the most recently modified month
                                    // folder wins.
                                    monthFolderId = monthFolderIterator.next().getDriveId();
                                    monthFolderExist = true;
                                }
                                if(monthFolderExist){
                                    //存在monthFolder
                                    DriveFolder monthFolder = monthFolderId.asDriveFolder();
                                    String path = item.getImagePath();
                                    try{
                                        // decodeFile gives null for a file it cannot decode;
                                        // compress then throws, and the catch below treats it as a
                                        // failed file.
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        OutputStream outputStream = driveContents.getOutputStream();
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        // The image is re-encoded as PNG whatever its source
                                        // format; PNG is lossless, so the quality value has no
                                        // effect.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                        // The whole encoded image is held in memory before it is
                                        // written to the Drive contents.
                                        outputStream.write(byteArrayOutputStream.toByteArray());
                                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                .setMimeType("image/png")
                                                .setTitle("" + item.getTitle())
                                                .build();
                                        // Asks Drive to report when the upload completes on the
                                        // server.
                                        ExecutionOptions executionOptions = new ExecutionOptions.Builder()
                                                .setNotifyOnCompletion(true)
                                                .build();
                                        // fileUploadCallback finds its item through currentIndex,
                                        // so nothing may advance currentIndex before this result
                                        // arrives.
                                        monthFolder.createFile(driveClient, metadataChangeSet, driveContents, executionOptions)
                                                .setResultCallback(fileUploadCallback);
                                    }catch (Exception e){
                                        // Local failure: the path's row is set to "N" (the first
                                        // row found, or a new one keyed by the current time), the
                                        // item is marked failed and the run moves on.
                                        String imagePath = item.getImagePath();
                                        List<PhotoTableItem> photos = photoDao.findByUrl(imagePath);
                                        if (photos != null && !photos.isEmpty()) {
                                            PhotoTableItem photo = photos.get(0);
                                            photo.isUploaded = "N";
                                            photoDao.update(photo);
                                        } else {
                                            PhotoTableItem photoItem = new PhotoTableItem();
                                            photoItem.id = System.currentTimeMillis();
                                            photoItem.URL = item.getImagePath();
                                            photoItem.isUploaded = "N";
                                            photoDao.insert(photoItem);
                                        }
                                        item.setStatusCode(77);
                                        item.setSuccess(false);
                                        item.setSelected(false);
                                        // Advanced before the flag 3 broadcast, which reads the
                                        // item at currentIndex - 1.
                                        currentIndex++;
                                        failureCount++;
                                        sendStatusBroadcast(3);

                                        // The next file is started directly from this worker
                                        // thread, not through message 333.
                                        openDriveContents();
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    //不存在monthFolder
                                    DriveFolder backupFolder = data.getDriveId().asDriveFolder();
                                    MetadataChangeSet monthFolderChanges = new MetadataChangeSet.Builder().setTitle(monthFolderName).build();
                                    DriveFolder monthFolder = backupFolder.createFolder(driveClient, monthFolderChanges)
                                            .await()
                                            .getDriveFolder();
                                    // A folder counts as created only if it has a DriveId.
                                    if (!(monthFolder == null || monthFolder.getDriveId() == null)) {
                                        // Same encode, write and createFile steps as the
                                        // existing-folder branch; a change to one has to be made
                                        // in all copies.
                                        String path = item.getImagePath();
                                        try{
                                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                                            OutputStream outputStream = driveContents.getOutputStream();
                                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                            outputStream.write(byteArrayOutputStream.toByteArray());
                                            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                    .setMimeType("image/png")
                                                    .setTitle("" + item.getTitle())
                                                    .build();
                                            ExecutionOptions executionOptions = new ExecutionOptions.Builder()
                                                    .setNotifyOnCompletion(true)
                                                    .build();
                                            monthFolder
                                                    .createFile(driveClient, metadataChangeSet, driveContents, executionOptions)
                                                    .setResultCallback(fileUploadCallback);
                                        }catch (Exception e){
                                            // Same failure handling as the existing-folder branch.
                                            String imagePath = item.getImagePath();
                                            List<PhotoTableItem> photos = photoDao.findByUrl(imagePath);
                                            if (photos != null && !photos.isEmpty()) {
                                                PhotoTableItem photo = photos.get(0);
                                                photo.isUploaded = "N";
                                                photoDao.update(photo);
                                            } else {
                                                PhotoTableItem photoItem = new PhotoTableItem();
                                                photoItem.id = System.currentTimeMillis();
                                                photoItem.URL = item.getImagePath();
                                                photoItem.isUploaded = "N";
                                                photoDao.insert(photoItem);
                                            }
                                            item.setStatusCode(77);
                                            item.setSuccess(false);
                                            item.setSelected(false);
                                            currentIndex++;
                                            failureCount++;
                                            sendStatusBroadcast(3);

                                            openDriveContents();
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        handler.obtainMessage(222, " can not create DriveFolder !").sendToTarget();
                                    }
                                }
                            }
                            else{
                                // The month folder is missing, so it is created under the backup
                                // folder chosen above, using the last metadata the loop saw.
                                DriveFolder backupFolder = data.getDriveId().asDriveFolder();
                                MetadataChangeSet monthFolderChanges = new MetadataChangeSet.Builder().setTitle(monthFolderName).build();
                                // Blocks until Drive has created the folder.
                                DriveFolder monthFolder = backupFolder.createFolder(driveClient, monthFolderChanges)
                                        .await()
                                        .getDriveFolder();
                                if(!(monthFolder == null || monthFolder.getDriveId() == null)){
                                    //create drive file
                                    String path = item.getImagePath();
                                    try{
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        OutputStream outputStream = driveContents.getOutputStream();
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                        outputStream.write(byteArrayOutputStream.toByteArray());
                                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                .setMimeType("image/png")
                                                .setTitle("" + item.getTitle())
                                                .build();
                                        ExecutionOptions executionOptions = new ExecutionOptions.Builder()
                                                .setNotifyOnCompletion(true)
                                                .build();
                                        monthFolder
                                                .createFile(driveClient, metadataChangeSet, driveContents, executionOptions)
                                                .setResultCallback(fileUploadCallback);
                                    }catch (Exception e){
                                        // Same failure handling as the existing-folder branch.
                                        String imagePath = item.getImagePath();
                                        List<PhotoTableItem> photos = photoDao.findByUrl(imagePath);
                                        if (photos != null && !photos.isEmpty()) {
                                            PhotoTableItem photo = photos.get(0);
                                            photo.isUploaded = "N";
                                            photoDao.update(photo);
                                        } else {
                                            PhotoTableItem photoItem = new PhotoTableItem();
                                            photoItem.id = System.currentTimeMillis();
                                            photoItem.URL = item.getImagePath();
                                            photoItem.isUploaded = "N";
                                            photoDao.insert(photoItem);
                                        }
                                        item.setStatusCode(77);
                                        item.setSuccess(false);
                                        item.setSelected(false);
                                        currentIndex++;
                                        failureCount++;
                                        sendStatusBroadcast(3);

                                        openDriveContents();
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    // The run ends through message 222 with a toast.
                                    handler.obtainMessage(222, " can not create DriveFolder !").sendToTarget();
                                }
                            }
                            // The month query buffer is released once this branch is finished with
                            // the ids it held.
                            monthFolders.release();
                        }
                        else{
                            //不存在backupFolder
                            backupFolders.release();
                            // A new backup folder is created at the Drive root, then its month
                            // folder.
                            MetadataChangeSet backupFolderChanges = new MetadataChangeSet.Builder().setTitle("Video Player Backup").build();
                            DriveFolder.DriveFolderResult backupResult = Drive.DriveApi.getRootFolder(driveClient).createFolder(driveClient, backupFolderChanges)
                                    .await();
                            // Only a successful result is used; otherwise the run ends through
                            // message 222.
                            if(backupResult.getStatus().isSuccess()){
                                DriveFolder backupFolder = backupResult.getDriveFolder();
                                MetadataChangeSet monthFolderChanges = new MetadataChangeSet.Builder().setTitle(monthFolderName).build();
                                DriveFolder monthFolder = backupFolder.createFolder(driveClient, monthFolderChanges)
                                        .await()
                                        .getDriveFolder();
                                if(!(monthFolder == null || monthFolder.getDriveId() == null)){
                                    //create drive file
                                    String path = item.getImagePath();
                                    try{
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        OutputStream outputStream = driveContents.getOutputStream();
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                        outputStream.write(byteArrayOutputStream.toByteArray());
                                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                .setMimeType("image/png")
                                                .setTitle("" + item.getTitle())
                                                .build();
                                        ExecutionOptions executionOptions = new ExecutionOptions.Builder()
                                                .setNotifyOnCompletion(true)
                                                .build();
                                        monthFolder
                                                .createFile(driveClient, metadataChangeSet, driveContents, executionOptions)
                                                .setResultCallback(fileUploadCallback);
                                    }catch (Exception e){
                                        String imagePath = item.getImagePath();
                                        List<PhotoTableItem> photos = photoDao.findByUrl(imagePath);
                                        if (photos != null && !photos.isEmpty()) {
                                            PhotoTableItem photo = photos.get(0);
                                            photo.isUploaded = "N";
                                            photoDao.update(photo);
                                        } else {
                                            PhotoTableItem photoItem = new PhotoTableItem();
                                            photoItem.id = System.currentTimeMillis();
                                            photoItem.URL = item.getImagePath();
                                            photoItem.isUploaded = "N";
                                            photoDao.insert(photoItem);
                                        }
                                        item.setStatusCode(77);
                                        item.setSuccess(false);
                                        item.setSelected(false);
                                        currentIndex++;
                                        failureCount++;
                                        sendStatusBroadcast(3);

                                        openDriveContents();
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    handler.obtainMessage(222, "can not create DriveFolder !").sendToTarget();
                                }
                            }
                            else{
                                handler.obtainMessage(222, "can not create DriveFolder !").sendToTarget();
                            }
                        }
                        // Releases the backup query buffer once all work that used its metadata is
                        // done.
                        backupFolders.release();
                    }
                    else{
                        //不存在backupFolder
                        backupFolders.release();
                        MetadataChangeSet backupFolderChanges = new MetadataChangeSet.Builder().setTitle("Video Player Backup").build();
                        DriveFolder.DriveFolderResult backupResult = Drive.DriveApi.getRootFolder(driveClient).createFolder(driveClient, backupFolderChanges)
                                .await();
                        // Only a successful result is used; otherwise the run ends through message
                        // 222 with a toast.
                        if(backupResult.getStatus().isSuccess()){
                            DriveFolder backupFolder = backupResult.getDriveFolder();
                            MetadataChangeSet monthFolderChanges = new MetadataChangeSet.Builder().setTitle(monthFolderName).build();
                            DriveFolder monthFolder = backupFolder.createFolder(driveClient, monthFolderChanges)
                                    .await()
                                    .getDriveFolder();
                            if(!(monthFolder == null || monthFolder.getDriveId() == null)){
                                //create drive file
                                String path = item.getImagePath();
                                try{
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    OutputStream outputStream = driveContents.getOutputStream();
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                    outputStream.write(byteArrayOutputStream.toByteArray());
                                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                            .setMimeType("image/png")
                                            .setTitle("" + item.getTitle())
                                            .build();
                                    ExecutionOptions executionOptions = new ExecutionOptions.Builder()
                                            .setNotifyOnCompletion(true)
                                            .build();
                                    monthFolder
                                            .createFile(driveClient, metadataChangeSet, driveContents, executionOptions)
                                            .setResultCallback(fileUploadCallback);
                                }catch (Exception e){
                                    // Same failure handling as the existing-folder branch.
                                    String imagePath = item.getImagePath();
                                    List<PhotoTableItem> photos = photoDao.findByUrl(imagePath);
                                    if (photos != null && !photos.isEmpty()) {
                                        PhotoTableItem photo = photos.get(0);
                                        photo.isUploaded = "N";
                                        photoDao.update(photo);
                                    } else {
                                        PhotoTableItem photoItem = new PhotoTableItem();
                                        photoItem.id = System.currentTimeMillis();
                                        photoItem.URL = item.getImagePath();
                                        photoItem.isUploaded = "N";
                                        photoDao.insert(photoItem);
                                    }
                                    item.setStatusCode(77);
                                    item.setSuccess(false);
                                    item.setSelected(false);
                                    currentIndex++;
                                    failureCount++;
                                    sendStatusBroadcast(3);

                                    openDriveContents();
                                    e.printStackTrace();
                                }
                            }
                            else{
                                // Month folder creation failed, so the run ends with a toast.
                                handler.obtainMessage(222, "can not create DriveFolder !").sendToTarget();
                            }
                        }
                        else{
                            // Backup folder creation failed, so the run ends with a toast.
                            handler.obtainMessage(222, "can not create DriveFolder !").sendToTarget();
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * Runs when createFile finishes. A missing DriveFile counts as a failure with a flag 3
     * broadcast; a file counts as uploaded only if the client is still connected and the status is
     * success, and then its path is mapped to the encoded DriveId with "Y". In both cases
     * currentIndex advances and message 333 starts the next file.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileUploadCallback = new ResultCallback<DriveFolder.DriveFileResult>(){
        @Override
        public void onResult(DriveFolder.DriveFileResult fileResult){
            PhotoUpImageItem item = null;
            // A local copy for lookup only; the increments below go to the field.
            int currentIndex = UploadService.this.currentIndex;

            // The item is taken from whichever list the run walks, by the index set when
            // uploadImage was started.
            if (!fromAdapterClick) {
                if (currentIndex < backupItems.size()) {
                    item = backupItems.get(currentIndex);
                }
            } else {
                if (currentIndex < receivedItems.size()) {
                    item = receivedItems.get(currentIndex);
                }
            }
            if (item != null) {
                // No file was produced: the item is marked failed and recorded as "N".
                if (fileResult.getDriveFile() == null) {
                    {
                        item.setStatusCode(77);
                        item.setSuccess(false);
                        item.setSelected(false);
                        String photoUrl = item.getImagePath();
                        List<PhotoTableItem> photos = photoDao.findByUrl(photoUrl);
                        if (photos != null && !photos.isEmpty()) {
                            PhotoTableItem photo = photos.get(0);
                            photo.isUploaded = "N";
                            photoDao.update(photo);
                        } else {
                            PhotoTableItem photoItem = new PhotoTableItem();
                            photoItem.id = System.currentTimeMillis();
                            photoItem.URL = item.getImagePath();
                            photoItem.isUploaded = "N";
                            photoDao.insert(photoItem);
                        }
                        // Advanced before the flag 3 broadcast, which reads the item at
                        // currentIndex - 1.
                        UploadService.this.currentIndex++;
                        failureCount++;
                        sendStatusBroadcast(3);

                        // The next file is started through the handler, so openDriveContents runs
                        // on the handler's thread.
                        handler.sendEmptyMessage(333);
                    }
                } else {
                    // The string form of the id is what gets stored in the database.
                    String driveId = fileResult.getDriveFile().getDriveId().encodeToString();

                    // A file may exist while the status is not success, or the client may have
                    // dropped meanwhile; either counts as a failure.
                    if (driveClient.isConnected() && fileResult.getStatus().isSuccess()) {
                        item.setStatusCode(55);
                        item.setSuccess(true);
                        item.setSelected(true);
                        String photoUrl = item.getImagePath();
                        //将驱动文件id和图片路径映射写入本地数据库
                        List<PhotoTableItem> photos = photoDao.findByUrl(photoUrl);
                        if (photos != null && !photos.isEmpty()) {
                            PhotoTableItem photo = photos.get(0);
                            photo.isUploaded = "Y";
                            photo.driveId = driveId;
                            photoDao.update(photo);
                        } else {
                            PhotoTableItem photoItem = new PhotoTableItem();
                            photoItem.id = System.currentTimeMillis();
                            photoItem.URL = item.getImagePath();
                            photoItem.isUploaded = "Y";
                            photoItem.driveId = driveId;
                            photoDao.insert(photoItem);
                        }

                        // Read by the flag 1 broadcast below; the next flag 0 clears it.
                        anyUploaded = true;
                    }
                    else {
                        // This failure is counted in failureCount but sends no flag 3; listeners
                        // learn of it from the flag 1 broadcast's false state.
                        item.setStatusCode(77);
                        item.setSuccess(false);
                        item.setSelected(false);
                        failureCount++;
                        String photoUrl = item.getImagePath();

                        List<PhotoTableItem> photos = photoDao.findByUrl(photoUrl);
                        if (photos != null && !photos.isEmpty()) {
                            PhotoTableItem photo = photos.get(0);
                            photo.isUploaded = "N";
                            photoDao.update(photo);
                        } else {
                            PhotoTableItem photoItem = new PhotoTableItem();
                            photoItem.id = System.currentTimeMillis();
                            photoItem.URL = item.getImagePath();
                            photoItem.isUploaded = "N";
                            photoDao.insert(photoItem);
                        }
                    }

                    // Sent before advancing, so listeners get it while currentIndex still points
                    // at the finished file.
                    sendStatusBroadcast(1);

                    UploadService.this.currentIndex++;
                    // Starts the next file, or ends the run in uploadCurrent if none is left.
                    handler.sendEmptyMessage(333);
                }
            }
        }
    };

    public void showNotification(Context context) {
        // Rebuilds the whole notification on each call and posts it under id 999, replacing the
        // previous one. Example: currentIndex 3 and totalCount 10 give "Being backing up", "3 /
        // 10" and a bar at 3 of 10; with both at 0 it reads "Backing up finished" and "0 / 0".
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_small);
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_upload);
        // Shows the time of this refresh as hours and minutes.
        notificationView.setTextViewText(R.id.time_upload,
                new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));

        // The text switches once currentIndex reaches totalCount, which is when openDriveContents
        // runs after the last file.
        if (currentIndex < totalCount) {
            notificationView.setTextViewText(R.id.msg_upload, "Being backing up");
        } else {
            notificationView.setTextViewText(R.id.msg_upload, "Backing up finished");
        }

        String countText = "" + currentIndex + " / " + totalCount;
        notificationView.setTextViewText(R.id.count_upload, countText);
        // totalCount is the bar's maximum and currentIndex its progress, with no indeterminate
        // mode.
        notificationView.setProgressBar(R.id.pb_notification_upload, totalCount, currentIndex, false);
        Intent notificationIntent = new Intent(context, UploadProgressActivity1.class);
        // Uses request code 10 and no flags. Tapping the notification opens
        // UploadProgressActivity1.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 10, notificationIntent, 0);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setContent(notificationView);
        // Ongoing and not auto-cancelled, so it stays until the 111 handler cancels id 999.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(999, notification);
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  The
     * service should clean up any resources it holds (threads, registered
     * receivers, etc) at this point.  Upon return, there will be no more calls
     * in to this Service object and it is effectively dead.  Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        // Tears down what onCreate and the start paths set up.
        super.onDestroy();
        if (driveClient != null) {
            // Disconnecting ends any pending connection callbacks for this client.
            driveClient.disconnect();
        }

        if(clickReceiver != null){
            // Balances the registration made in onCreate.
            LocalBroadcastManager.getInstance(UploadService.this).unregisterReceiver(clickReceiver);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs after every successful connect, including reconnects after a suspension, and
        // openDriveContents then resumes at the current currentIndex whether or not a run was
        // going.
        openDriveContents();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(UploadService.this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(UploadService.this)
                    .addOnConnectionFailedListener(UploadService.this)
                    .build();
        }
        // Reconnects the client; onConnected then resumes uploading from currentIndex.
        driveClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast: no retry and no status broadcast are made here.
        Toast.makeText(UploadService.this, "Internet Error", Toast.LENGTH_SHORT).show();
    }
}
