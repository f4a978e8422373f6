/*
 * Shows the result of a compression run: the "saveSpace" and "num" intent extras are written into
 * two bound text views. A native ad is requested in onCreate and placed into the ad_finish
 * container in onResume. Each resume also schedules a handler message that, one second later,
 * reveals the hidden animation box and slides it up into place. Leaving through Up or Back opens
 * MainActivity and closes this screen.
 */
package com.video.player.vclplayer.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;

public class ProgrssFinishActivity extends AppCompatActivity{

    TextView textView;
    @BindView(R.id.tv_save_space) TextView saveSpaceText;
    @BindView(R.id.tv_num) TextView numText;
    TextView hintText;
    ImageView imageView;
    LinearLayout contentLayout;
    private String saveSpace;
    private int num;
    private LinearLayout animationView;
    private int measuredHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(this, R.layout.activity_progrss_finish, null);
        setContentView(contentView);

        animationView = (LinearLayout) contentView.findViewById(R.id.anim_compression);//动画框的id

        // Binding fills saveSpaceText and numText, so it must run before showSaveInfo writes to
        // them.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        Firebase.getInstance(this).logEvent("VLC/ComprssionFinishActivity","进入");
        saveSpace = intent.getStringExtra("saveSpace");
        // A missing count falls back to 0.
        num = intent.getIntExtra("num",0);
        setSupportActionBar((Toolbar) findViewById(R.id.toobar_compression_progress_finish));
        showSaveInfo();

        //动画框
        animationView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw(){
                // Records the box height on every pre-draw pass; returning true lets drawing go
                // on.
                measuredHeight = animationView.getMeasuredHeight();
                return true;
            }
        });

        // Uses the same argument 4 that onResume later passes when checking for and fetching the
        // native view.
        AdAppHelper.getInstance(getApplicationContext()).loadNative(4);
        // Stays hidden until startAnimation makes it visible after resume.
        animationView.setVisibility(View.GONE);//一开始的不显示

    }

    private void showSaveInfo() {
        saveSpaceText.setText(saveSpace);
        // Appending "" turns the int into text; passing the bare int to setText would be taken as
        // a string resource id.
        numText.setText(num+"");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdAppHelper.getInstance(getApplicationContext()).c();
        // onResume posts the slide-in again.
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdAppHelper.getInstance(getApplicationContext()).b();
        // When this check with 4 passes, the view from getNative(4) goes into ad_finish; otherwise
        // the view returned by B() is shown, if it is not null.
        if (AdAppHelper.getInstance(getApplicationContext()).b(4))
        {
            Firebase.getInstance(this).logEvent("广告","广告准备好","photo压缩完成界面");

            try
            {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                FrameLayout adLayout = (FrameLayout)findViewById(R.id.ad_finish);
                // Clearing first keeps at most one ad in the container, since onResume runs on
                // every return to this screen.
                adLayout.removeAllViews();
                adLayout.addView(AdAppHelper.getInstance(getApplicationContext()).getNative(4),params);
            }catch (Exception ex){}
        }
        else
        {
            Firebase.getInstance(this).logEvent("广告","广告未准备好","photo压缩完成界面");

            View view = AdAppHelper.getInstance(getApplicationContext()).B();
            if (view != null)
            {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_finish);
                adContainer.removeAllViews();
                adContainer.addView(view,params);
            }
        }
        // Message 0 is the only code the handler acts on, so the box appears 1000 ms after each
        // resume.
        handler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Firebase.getInstance(this).logEvent("VLC/ComprssionFinishActivity","点击事件","menu_back");
                // After MainActivity is started, the call still falls through to the super call at
                // the end.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The base call already finishes this screen; MainActivity is then opened in its place.
        super.onBackPressed();
        Firebase.getInstance(this).logEvent("VLC/ComprssionFinishActivity","点击事件","onBackPressed");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Built on the thread that creates the activity, so the delayed message is handled on the main
     * thread, where views may be changed.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    startAnimation();//动画
                    break;
            }
        }
    };

    private void startAnimation() {
        animationView.setVisibility(View.VISIBLE);//设置框不隐藏
        // The box starts 1692 pixels below its final spot and moves up to it over 1000 ms.
        TranslateAnimation translateAnim = new TranslateAnimation(0,0,1692,0);//上下平移
        translateAnim.setDuration(1000);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f,1f);//透明度都是1
        alphaAnimation.setDuration(1000);

        // Passing true makes both animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnimation);

        animationView.startAnimation(animationSet);
    }
}
