/*
 * Receives Google Drive completion events and matches each event's DriveId against locally stored
 * photo rows whose upload state is "Y". A matching row becomes "S" on success or "N" otherwise,
 * and a local broadcast reports the result with the image URL. The database work runs on a new
 * thread, and the event is dismissed only after all rows have been checked.
 */
package com.video.player.vclplayer;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;
import com.video.player.vclplayer.Dao.PhotoDao;
import com.video.player.vclplayer.Dao.PhotoTableItem;

import java.util.List;

public class ResultService extends DriveEventService{
    @Override
    public void onCompletion(CompletionEvent event) {

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
       final  DriveId driveId = event.getDriveId();
        final Intent intent = new Intent("update.from.statue.google.drive");
        boolean isSuccess = false;
        // Any status other than success, failure included, leaves succeeded false and marks
        // matched rows "N".
        if(event.getStatus() == CompletionEvent.STATUS_SUCCESS){
            isSuccess = true;
        }else if(event.getStatus() == CompletionEvent.STATUS_FAILURE){
            isSuccess = false;
        }
        final boolean succeeded = isSuccess;
        // A plain thread keeps the database query and updates off the thread that delivers the
        // event.
        new Thread(){
            @Override
            public void run() {
                PhotoDao dao = new PhotoDao(ResultService.this);
                List<PhotoTableItem> list = dao.getItemsByUploadState("Y");
                if(list != null && !list.isEmpty()) {
                    for(PhotoTableItem item : list){
                        // Stored ids are strings, so each is decoded before being compared with
                        // the event's DriveId.
                        if(item.driveId != null && driveId != null && DriveId.decodeFromString(item.driveId).equals(driveId)){
                            if(succeeded) {
                                item.isUploaded = "S";
                                dao.update(item);
                                // Status code 66 means success and 77 means failure. The same
                                // intent is reused for every match, so each broadcast carries the
                                // extras of the latest matched row.
                                intent.putExtra("statusCode", 66);
                                intent.putExtra("imageurl",item.URL);
                                Log.e("AAA", "onCompletion:  item.isUploaded = \"S\";" );
                            }else{
                                item.isUploaded = "N";
                                dao.update(item);
                                intent.putExtra("statusCode", 77);
                                intent.putExtra("imageurl",item.URL);
                                Log.e("AAA", "onCompletion:  item.isUploaded = \"N\";" );
                            }
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                }
                // The event is dismissed after the loop, whether or not any row matched.
                event.dismiss();
            }
        }.start();

    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
    }
}
