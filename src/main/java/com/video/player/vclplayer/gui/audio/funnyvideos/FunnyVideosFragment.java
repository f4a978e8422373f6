/*
 * Shows the cached video feed in a vertical list and asks the GrabVideoRssFeedHelper singleton to
 * fetch it when nothing is cached yet. The fragment registers itself as the fetch callback, and
 * its success and failure methods switch between the loading, empty and list views. Meanwhile a
 * Handler posts message 1 once a second while the helper reports that it is loading. Once loading
 * ends with data already cached, the poll shows either the list or the empty view. Tapping a row
 * opens FunnyVideoActivity with the entity stored on that row's view tag.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.util.ArrayList;

public class FunnyVideosFragment extends Fragment implements Handler.Callback
        , View.OnClickListener
        , GrabVideoRssFeedHelper.GrabVideoRssFeedResultCallback {

    private RecyclerView recyclerView;
    private MyAdapater adapter;
    private ArrayList<VideoRssFeedEntity> entries;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private Handler handler;
    /**
     * True when this fragment started the fetch itself. In that case the poll leaves the final
     * view state to the callbacks instead of deciding it from entries.
     */
    private boolean needsFetch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_funny_videos
                , container
                , false);
        //获取单例获取到的数据
        GrabVideoRssFeedHelper instance = GrabVideoRssFeedHelper.getInstance();
        //查看数据是否为空
        ArrayList<VideoRssFeedEntity> feedEntities = instance.getFeedEntities();
        if (feedEntities == null) {//如果为空，调用加载方法
            needsFetch = true;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入没有数据");
            Log.e("AAA", "onCreateView:进入没有数据 ");
            instance.fetchFeed(this);
        } else {//不为空，就直接加载
            needsFetch = false;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入已经获取数据");
            Log.e("AAA", "onCreateView:进入有数据 ");
            // The adapter reads this field directly, so assigning the cached list here is what the
            // poll later displays.
            entries = feedEntities;
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_funny_videos);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout_hot);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_hot);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_hot);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapater();
        // Pull-to-refresh is switched off, and this fragment registers no refresh listener, so the
        // list only changes through the fetch callbacks.
        refreshLayout.setEnabled(false);
        recyclerView.setAdapter(adapter);
        handler = new Handler(this);
        // First poll tick one second after creation; handleMessage posts the next one each second
        // while the helper is still loading.
        handler.sendEmptyMessageDelayed(1,1000);//发送刷新的消息

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending poll so handleMessage does not touch the views after the view
        // hierarchy is destroyed.
        handler.removeMessages(1);
    }

    /**
     * Called by the helper when a fetch started here ends with data. It stops the poll and swaps
     * the loading view for the list.
     */
    @Override
    public void onRssFeedSuccess(ArrayList<VideoRssFeedEntity> entries) {
        //告诉Handler不要再进行轮询了，因为已经加载好数据了
        handler.removeMessages(1);
        //设置正在加载消失
        loadingView.setVisibility(View.GONE);
        //隐藏没有数据
        emptyView.setVisibility(View.GONE);
        //显示集合
        refreshLayout.setVisibility(View.VISIBLE);
        //把数据集合赋值给适配器使用
        this.entries = entries;
        //刷新数据
        adapter.notifyDataSetChanged();
        Log.e("AAA", "加载数据: 成功");
    }

    @Override
    public void onRssFeedFailed() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        Log.e("AAA", "加载数据: 失败");
    }

    //item的点击事件
    @Override
    public void onClick(View view) {
        // onBindViewHolder puts the tag on the row's root view, and only those roots get this
        // listener, so the tag is always a VideoRssFeedEntity.
        VideoRssFeedEntity tempEntity = (VideoRssFeedEntity) view.getTag();
        Intent intent = new Intent(getContext(), FunnyVideoActivity.class);
        intent.putExtra("entity", tempEntity);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                //看是否还在加载
                boolean loading = GrabVideoRssFeedHelper.getInstance()
                        .isLoading();
                // Example: if the helper is still loading at the 1 s tick, the spinner shows and
                // another tick is queued for 2 s. At the first tick where it is no longer loading,
                // no new tick is queued and polling stops.
                if (loading) {
                    loadingView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(1
                            , 1000);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                if (!needsFetch && !loading) {//如果单例已经加载好数据，就直接显示
                    //集合不为空时，显示数据
                    if (entries != null && !entries.isEmpty()) {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        Log.e("AAA", "第一次进入: 有数据");
                    } else {//集合为空，显示没有数据
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        Log.e("AAA", "第一次进入: 没有数据");
                    }
                }
                break;

        }
        return true;
    }
    //适配器
    class MyAdapater extends RecyclerView.Adapter<MyAdapater.MyViewHolder> {

        public MyAdapater() {
        }
        //加载xml
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_feed
                    , null);
            return new MyViewHolder(view);
        }
        //获取数据，填充ui
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            //数据
            VideoRssFeedEntity tempEntity = entries.get(position);
            //填充ui
            Glide.with(getContext()).load(tempEntity.thumbnailUrl).placeholder(R.drawable.iv_moren).into(holder.thumbnail);
            holder.titleView.setText(tempEntity.title);
            holder.descriptionView.setText(tempEntity.description);
            //存储数据
            holder.rootView.setTag(tempEntity);
        }
        //有多少格
        @Override
        public int getItemCount() {
            // Returns 0 while entries is still null, which holds until a fetch succeeds when
            // nothing was cached.
            return entries != null ? entries.size() : 0;
        }
        //数据，从item中拿数据
        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView titleView;
            TextView descriptionView;
            View rootView;

            public MyViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_hot);
                titleView = (TextView) itemView.findViewById(R.id.title_item_hot);
                descriptionView = (TextView) itemView.findViewById(R.id.message_item_hot);
                // Every row reports clicks to the fragment, which reads the entity back from this
                // view's tag.
                rootView.setOnClickListener(FunnyVideosFragment.this);
            }
        }
    }
}
