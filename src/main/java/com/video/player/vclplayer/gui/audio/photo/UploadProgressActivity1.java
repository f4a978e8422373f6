/*
 * Shows the progress of a photo upload run by UploadService, which this activity starts in
 * onCreate. It displays a grid of the upload items and updates it from two local broadcasts. The
 * service reports counts, status changes and item lists through those broadcasts, and the activity
 * animates the current item's progress itself. A Handler adds a tenth to the progress each second
 * until the service reports that the item is done. When the uploaded count reaches the total, the
 * loading layout gives way to the content layout, with a failure count shown if any uploads
 * failed.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.UploadService;
import com.video.player.vclplayer.VLCApplication;
import com.video.player.vclplayer.widget.ProgressImageView;
import com.video.player.vclplayer.widget.SwipeRefreshLayout1;

import java.util.ArrayList;

public class UploadProgressActivity1 extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    @BindView(R.id.swiperefresh_layout)
    SwipeRefreshLayout1 swipeRefreshLayout;
    @BindView(R.id.recycle_view)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.textView_progress_remaining) TextView remainingText;
    @BindView(R.id.textview_failure)
    TextView failureText;
    @BindView(R.id.imageView2)
    ImageView imageView;
    @BindView(R.id.linearLayout)
    LinearLayout loadingLayout;
    @BindView(R.id.linear_layout_content)
    LinearLayout contentLayout;
    private UploadingAdapter1 adapter;
    /**
     * pending items in the upload list.
     */
    private ArrayList<PhotoUpImageItem> unfinishedItems;
    private ArrayList<PhotoUpImageBucket> buckets;
    /** total items in the upload list */
    private int totalCount = 0;
    /** number of uploaded items in the uploading list */
    private int uploadedCount = 0;
    /** uploading progress */
    private float progressValue = 0;
    private boolean isInitial = true;
    /**
     * Adapter position of the item being uploaded. It is set only by flag-0 broadcasts, and the
     * ticker, flags 1 and 3 and onViewBound read it.
     */
    private int currentIndex;
    /** Initial a handler to update the uploading progress */
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 111 marks the end of the run and message 222 is one tick of the simulated
            // progress.
            switch (msg.what){
                case 111:
                    if (failureCount == 0){
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        failureText.setVisibility(View.GONE);
                    }else {
                        String failureMessage = getResources().getString(R.string.failure_upload);
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        failureText.setVisibility(View.VISIBLE);
                        failureText.setText(failureCount + failureMessage);
                    }
                    // Puts the adapter in its update state once the run has finished, whether or
                    // not any upload failed.
                    adapter.setUpdateState(true);
                    break;
                case 222:
                    // If progress has reached 1, it is held just under 1, the row is refreshed and
                    // no further tick is scheduled.
                    if (progressValue >= 1){
                        progressValue = 1 - 0.00001f;
                        if (currentProgressView != null)
                            currentProgressView.setProgress(progressValue);
                        adapter.refreshItem(currentIndex);
                    } else {
                        // Adds 0.1 per one-second tick only while the value is at most 0.8, so a
                        // fresh run goes 0.1, 0.2 … and stalls near 0.9. It keeps repainting there
                        // until a flag 1 or 3 broadcast removes the pending 222.
                        if (progressValue <= 0.8f)
                            progressValue += 0.1f;
                        if (currentProgressView != null) {
                            currentProgressView.setProgress(progressValue);
                        }
                        progressHandler.sendEmptyMessageDelayed(222,1000);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Number of failed uploads, copied from each flag-0 broadcast and shown by message 111.
     */
    private int failureCount = 0;
    /**
     * Progress view of the row at currentIndex, or null when another row was bound last. Every
     * progress write checks it for null.
     */
    private ProgressImageView currentProgressView;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing statusCode extra reads as 55. Status 77 also clears the item's success and
            // selected flags before its row is redrawn.
            int statusCode = intent.getIntExtra("statusCode",55);
            String imagePath = intent.getStringExtra("imageurl");
            PhotoUpImageItem item = findItemByPath(imagePath);
            if (item != null){
                item.setStatusCode(statusCode);
                if (statusCode == 77){
                    item.setSuccess(false);
                    item.setSelected(false);
                }
                int index = indexOfItem(item);
                adapter.refreshItem(index);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_progress);
        ButterKnife.bind(this);
        swipeRefreshLayout.setEnabled(false);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toobar_upload_progress);
        setSupportActionBar(mToolbar);

        // Only items not yet marked successful are kept in unfinishedItems, and onResume previews
        // the first of them.
        ArrayList<PhotoUpImageItem> items = PhotoUploadList.getInstance().getSelectedItems();
        unfinishedItems = new ArrayList<>();
        buckets = new ArrayList<>();
        for (PhotoUpImageItem item : items){
            if (!item.isSuccessed()){
                unfinishedItems.add(item);
            }
        }
        adapter = new UploadingAdapter1(this);
        adapter.setUpdateState(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);

        adapter.setAnimationListener(new UploadingAdapter1.AnimationListener() {
            @Override
            public void onViewBound(View v) {
                Object tag = v.getTag();
                if (tag != null) {
                    // The tag is cast to Integer and compared with currentIndex. The progress view
                    // is kept only for the current row, and binding any other tagged row drops it
                    // to null.
                    if ((Integer) tag == currentIndex) {
                        currentProgressView = (ProgressImageView) v.findViewById(R.id.iv_uploading);
                    } else {
                        currentProgressView = null;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 5 span all three columns, and every other item fills one
                // cell.
                return adapter.getItemViewType(position) == 5 ? 3 : 1;
            }
        });

        // Before the first flag-0 broadcast both counts are zero, so the text reads "There are 0
        // photos left".
        updateRemainingText();

        // Both receivers are registered before the service is started, so broadcasts sent early in
        // the run are not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter("update.from.statue.google.drive"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver,
                new IntentFilter("update.from.upload.service"));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent serviceInt = new Intent(this, UploadService.class);
        startService(serviceInt);
    }
    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate and drops the pending progress messages.
        super.onDestroy();
        // The handler touches views and the adapter, so queued and delayed ticks are removed
        // before the activity goes away.
        progressHandler.removeCallbacksAndMessages(null);
        if (statusReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        }
        if (uploadReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        }
    }

    /**
     * Broadcasts the clicked item's path, showing the loading layout first
     * unless an upload is already running.
     * @param item the clicked item
     */
    public void onPhotoItemClick(PhotoUpImageItem item){
        if (VLCApplication.uploadIdle) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        // The click is passed on as a broadcast carrying only the image path.
        Intent sendIntent = new Intent("photo.get.from.adapter.item.click");
        sendIntent.putExtra("path", item.getImagePath());
        localBroadcastManager.sendBroadcast(sendIntent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // With nothing left unfinished, the image view keeps whatever it already shows.
        if (unfinishedItems.isEmpty()) {
            return;
        }
        PhotoUpImageItem item = unfinishedItems.get(0);
        Glide.with(this).load(item.getImagePath())
                .placeholder(R.drawable.iv_moren).centerCrop()
                .into(imageView);
    }
    private void updateRemainingText(){
        // Example: sum 10 and mCurrent 3 from the last flag-0 broadcast give "There are 7 photos
        // left".
        remainingText.setText("There are " +
                (totalCount - uploadedCount) + " photos left");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.upload_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    private int indexOfItem(PhotoUpImageItem item) {
        // Uses the adapter's list and not unfinishedItems, so the result is an adapter position.
        // It is -1 for a null or absent item.
        return adapter.getItems().indexOf(item);
    }
    private PhotoUpImageItem findItemByPath(String filePath){
        // A null or empty path yields null, and so does an empty or null adapter list.
        if(filePath == null || filePath.equals("")) {
            return null;
        }
        PhotoUpImageItem targetItem = null;
        ArrayList<PhotoUpImageItem> adapterItems = adapter.getItems();
        if (adapterItems == null || adapterItems.isEmpty()) {
            return null;
        }
        // The loop does not stop at a match, so with duplicate paths the last matching item is
        // returned.
        for (PhotoUpImageItem item : adapterItems) {
            String itemPath = item.getImagePath();
            if (itemPath != null && itemPath.equals(filePath)) {
                targetItem = item;
            }
        }
        return targetItem;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.upload_menu_upload:
                openGoogleDrive();
                break;
        }
        // Every item, handled or not, still goes through the superclass.
        return super.onOptionsItemSelected(item);
    }
    private void openGoogleDrive(){
        Firebase.getInstance(this).logEvent("UploadProgressActivity","点击事件",
                "正常流程 进入云存储");
        // The launch intent is null when the Drive app is not installed, and then only a toast is
        // shown.
        Intent intent = getPackageManager().getLaunchIntentForPackage(
                "com.google.android.apps.docs");
        if (intent != null){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Toast.makeText(this,getResources()
                    .getString(R.string.toast_google_drive),
                    Toast.LENGTH_SHORT).show();
        }
    }
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            // Flag 0 carries the running totals and the path of the item now uploading.
            if (flag == 0){//update for per photo progress
                totalCount = intent.getIntExtra("sum", 0);
                uploadedCount = intent.getIntExtra("mCurrent", 0);
                failureCount = intent.getIntExtra("faliure",0);
                String itemPath = intent.getStringExtra("path");
                PhotoUpImageItem item = findItemByPath(itemPath);
                int index = indexOfItem(item);
                // An unknown path leaves currentIndex on the previous item.
                if (index != -1) {
                    currentIndex = index;
                }
                updateRemainingText();
                adapter.setUploadingItem(currentIndex, true);
                // A tick is queued only while uploads remain, and the end message is sent once
                // uploaded reaches total.
                if (uploadedCount < totalCount) {
                    progressHandler.sendEmptyMessage(222);
                }
                recyclerView.scrollToPosition(currentIndex);
                if (uploadedCount >= totalCount) {
                    progressHandler.sendEmptyMessage(111);
                }
            } else if (flag == 1) { //update for single photo progress
                boolean state = intent.getBooleanExtra("state", false);
                // Both outcomes stop the ticker, reset the value for the next item and fill the
                // current view to just under 1. They differ only in whether the row is refreshed
                // before or after.
                if (state) {
                    adapter.refreshItem(currentIndex);
                    progressHandler.removeMessages(222);
                    progressValue = 0;
                    if (currentProgressView != null) {
                        currentProgressView.setProgress(1 - 0.00001f);
                    }
                } else {
                    progressHandler.removeMessages(222);
                    progressValue =  0;
                    if (currentProgressView != null) {
                        currentProgressView.setProgress(1 - 0.000001f);
                    }
                    adapter.refreshItem(currentIndex);
                }
            } else if (flag == 2) {
                // Flag 2 only asks the shared upload list to save its state.
                PhotoUploadList.getInstance().saveState();
            }else if (flag == 3){
                boolean state = intent.getBooleanExtra("state", false);
                String itemPath = intent.getStringExtra("path");
                // Flag 3 stops the ticker and empties the current item's progress. Its state and
                // path extras are read but not used.
                progressHandler.removeMessages(222);
                progressValue = 0;
                if (currentProgressView != null) {
                    currentProgressView.setProgress(0);
                }
                adapter.refreshItem(currentIndex);
            }else if (flag == 4) {//update progress items datas
                ArrayList<PhotoUpImageItem> items = PhotoUploadList.getInstance().getUploadItems();
                // Flag 4 swaps in the shared list's upload items and redraws the whole grid.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else if (flag == 5) {//set uploading adapter state
                boolean isUpdate = intent.getBooleanExtra("isUpdate", false);
                adapter.setUpdateState(isUpdate);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Closes the activity directly, the same as the toolbar home button.
        finish();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh is disabled in onCreate, and any refresh that still fires is stopped at
        // once.
        swipeRefreshLayout.setRefreshing(false);
    }
}
