/*
 * Shows a full-screen reminder card with the image and title of one video, built from intent
 * extras. When "where" is 1 the video is a YouTubeAPIResultItem; otherwise it is a
 * VideoRssFeedEntity. On creation, the current hour picks which SharedPreferencesUtils reminder
 * marker to set. The buttons open MainActivity on its Hot section, and tapping the image opens the
 * video in RelatedVideoActivity or FunnyVideoActivity, depending on whether the YouTube app is
 * installed. Each exit path stores a code in closeReason, and onDestroy turns that code into one
 * logged event.
 */
package com.video.player.vclplayer.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bestgo.adsplugin.ads.activity.ShowAdFilter;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.RelatedVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.YouTubeAPIResultItem;
import com.video.player.vclplayer.util.SharedPreferencesUtils;

import java.util.Calendar;

public class RemindActivity extends Activity implements ShowAdFilter {
    /**
     * 弹窗消失的原因
     */
    private int closeReason;
    /**
     *  内容类别：4 为 funny，5 为 news
     */
    private int category;
    /**
     * True when the "where" extra is 1; it selects resultItem over feedEntity both when filling
     * the card and when opening the video.
     */
    private boolean isResultItem;
    private VideoRssFeedEntity feedEntity;
    private YouTubeAPIResultItem resultItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
        Log.e("BackService", "onCreate: 弹窗");
        ImageView ivRemindBig = (ImageView) findViewById(R.id.iv_remind_big);
        TextView tvRemind = (TextView) findViewById(R.id.tv_remind);
        Intent intent = getIntent();

        // HOUR_OF_DAY runs from 0 to 23. For example, 10 falls in the 9 to 11 group and sets the
        // nine o'clock marker, 23 sets the night marker, and an hour such as 15 sets nothing but
        // is still counted in the total event below.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        switch (hour){
            case 9:
            case 10:
            case 11:
                Firebase.getInstance(this).logEvent("弹窗","成功","9点的弹窗");
                Log.e("BackService", "弹窗: 9点的弹窗成功");
                SharedPreferencesUtils.markRemindShownAtNine(this);
                break;
            case 12:
                Firebase.getInstance(this).logEvent("弹窗","成功","12点的弹窗");
                Log.e("BackService", "弹窗: 12点的弹窗成功");
                SharedPreferencesUtils.markRemindShownAtNoon(this);
                break;
            case 22:
            case 23:
                Firebase.getInstance(this).logEvent("弹窗","成功","10点的弹窗");
                SharedPreferencesUtils.markRemindShownAtNight(this);
                Log.e("BackService", "弹窗: 10点的弹窗");
                break;
            case 0:
                Firebase.getInstance(this).logEvent("弹窗","成功","0点的弹窗");
                SharedPreferencesUtils.markRemindShownAtMidnight(this);
                Log.e("BackService", "弹窗: 0点的弹窗");
                break;
            default:
                break;

        }
        Firebase.getInstance(this).logEvent("弹窗","成功","总的统计");
        // With no intent, the card keeps its layout defaults and category stays 0.
        if(intent!=null){
            // A missing "where" extra defaults to 0 and takes the feed-entity path.
            isResultItem = intent.getIntExtra("where", 0)==1;
            if (isResultItem){
                ivRemindBig.setImageBitmap((Bitmap) intent.getParcelableExtra("image"));
                Firebase.getInstance(this).logEvent("弹窗","显示成功");
                resultItem = (YouTubeAPIResultItem) intent.getSerializableExtra("entity");
                String title = resultItem.title;
                // Result items always count as news (5), so a category-specific click event is
                // always logged for them.
                category=5;
                tvRemind.setText(title);
            }else {
                ivRemindBig.setImageBitmap((Bitmap) intent.getParcelableExtra("image"));
                Firebase.getInstance(this).logEvent("弹窗","显示成功");
                // Here the entity is read as a Parcelable, while the result-item path reads the
                // same key as a Serializable.
                feedEntity = (VideoRssFeedEntity) intent.getParcelableExtra("entity");
                String from = intent.getStringExtra("from");
                // A "from" value of "notification" only adds one more logged event; the card is
                // built the same way.
                if("notification".equals(from)){
                    Firebase.getInstance(this).logEvent("弹窗","云通知显示弹窗成功");
                }
                String title = feedEntity.title;
                category = feedEntity.getCategory();
                tvRemind.setText(title);
            }
        }

        Log.e("BackService", "onCreate: remindHour : "+SharedPreferencesUtils.getRemindHour(this)+"secondTime :   "
                +SharedPreferencesUtils.getSecondTime(this));
    }

    //弹窗全屏展示
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flags are set again on every focus gain so the card returns to immersive full screen
        // after the window comes back to the front.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * The more and got-it buttons act alike: each opens MainActivity with "Which" set to "Hot",
     * marks the app as opened from the reminder and finishes. They differ only in closeReason and
     * the event logged, and categories other than 4 or 5 add no category event.
     */
    @OnClick({R.id.more_remind, R.id.got_it_remind,R.id.iv_remind_big})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.more_remind:
                closeReason = 1;
                Firebase.getInstance(this).logEvent("弹窗提醒", "点击more按钮");
                if (category == 4) {
                    Firebase.getInstance(this).logEvent("弹窗提醒", "funny点击进入hot");
                } else if (category == 5) {
                    Firebase.getInstance(this).logEvent("弹窗提醒", "news点击进入hot");
                }
                Intent moreIntent = new Intent(this,MainActivity.class);
                moreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                moreIntent.putExtra("Which","Hot");
                SharedPreferencesUtils.setOpenedFromRemind(this,true);
                startActivity(moreIntent);
                finish();
                break;
            case R.id.got_it_remind:
                closeReason = 2;
                Firebase.getInstance(this).logEvent("弹窗提醒", "点击gotIt按钮");
                if (category == 4) {
                    Firebase.getInstance(this).logEvent("弹窗提醒", "funny点击进入hot");
                } else if (category == 5) {
                    Firebase.getInstance(this).logEvent("弹窗提醒", "news点击进入hot");
                }
                Intent gotItIntent = new Intent(this,MainActivity.class);
                gotItIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gotItIntent.putExtra("Which","Hot");
                SharedPreferencesUtils.setOpenedFromRemind(this,true);
                startActivity(gotItIntent);
                finish();
                break;
            case R.id.iv_remind_big:
                closeReason = 4;
                Firebase.getInstance(getApplicationContext()).logEvent("弹窗提醒", "图片点击");
                // The installed-app check only chooses the target screen; both targets receive a
                // YouTubeAPIResultItem under "entity".
                if (isPackageInstalled("com.google.android.youtube")) {
                    if (isResultItem){
                        Intent videoIntent = new Intent(this,RelatedVideoActivity.class);
                        videoIntent.putExtra("entity",resultItem);
                        startActivity(videoIntent);

                    }else{
                        Firebase.getInstance(getApplicationContext()).logEvent("用户","youtube应用安装");
                        Intent videoIntent = new Intent(this,RelatedVideoActivity.class);
                        String mUrl = feedEntity.link;
                        // The video id is whatever follows the last '=' in the link, so
                        // "watch?v=abc123" gives "abc123". A link with no '=' gives -1 + 1 = 0,
                        // and the whole link is used.
                        String videoId = mUrl.substring(mUrl.lastIndexOf("=")+1);
                        // The feed entity is converted, keeping its title, thumbnail URL and
                        // description, so the target screen gets the same type as on the
                        // result-item path.
                        videoIntent.putExtra("entity",new YouTubeAPIResultItem(videoId,feedEntity.title,feedEntity.thumbnailUrl,feedEntity.description));
                        startActivity(videoIntent);
                    }
                } else {
                    if (isResultItem){
                        Intent videoIntent = new Intent(this,FunnyVideoActivity.class);
                        videoIntent.putExtra("entity",resultItem);
                        startActivity(videoIntent);
                    }else{
                        Firebase.getInstance(getApplicationContext()).logEvent("用户","youtube应用未安装");
                        Intent intent = new Intent(this,FunnyVideoActivity.class);
                        String mUrl = feedEntity.link;
                        String videoId = mUrl.substring(mUrl.lastIndexOf("=")+1);
                        intent.putExtra("entity",new YouTubeAPIResultItem(videoId,feedEntity.title,feedEntity.thumbnailUrl,feedEntity.description));
                        startActivity(intent);
                    }
                }
                // The card closes whichever video screen was opened.
                finish();
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only case that returns false.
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


    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the base call finishes the activity, but onDestroy only runs later in the
        // lifecycle, so it still reads 3.
        closeReason = 3;
    }

    @Override
    protected void onDestroy() {
        // Any other value, including the initial 0 left when no button, image or Back path ran,
        // goes to the default event.
        switch (closeReason){
            case 1:
                Firebase.getInstance(this).logEvent("弹窗消失","点击more按钮");
                break;
            case 2:
                Firebase.getInstance(this).logEvent("弹窗消失","点击gotIt按钮");
                break;
            case 3:
                Firebase.getInstance(this).logEvent("弹窗消失","点击backPress按钮");
                break;
            case 4:
                Firebase.getInstance(this).logEvent("弹窗消失","点击视频图片");
                break;
            default:
                Firebase.getInstance(this).logEvent("弹窗消失","点击边缘");
                break;
        }
        super.onDestroy();
    }
}
