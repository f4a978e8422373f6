/*
 * Shows the video feed as a two-column grid with a full-width title row on top and full-width
 * native ad rows mixed in. On creation it uses the feed cached in the GrabVideoRssFeedHelper
 * singleton or starts a fetch with itself as callback, and a swipe to refresh starts another
 * fetch. The adapter's setFeed turns the plain entities into a typed list, and the type stored on
 * each entity picks the holder, span size and binding. A once-a-second Handler poll shows the
 * loading view while the helper loads, and tapping a video opens a player chosen by whether the
 * YouTube app is installed.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.bumptech.glide.Glide;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.RelatedVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class FunnyVideosFragment1 extends Fragment implements Handler.Callback
        , SwipeRefreshLayout.OnRefreshListener
        , View.OnClickListener
        , GrabVideoRssFeedHelper.GrabVideoRssFeedResultCallback {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private Handler handler;
    private FragmentActivity activity;
    private MyAdapater adapter;
    /**
     * Set when this fragment started the first fetch itself; the poll then leaves the final view
     * state to the fetch callbacks.
     */
    private boolean needsFetch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_funny_videos
                , container, false);
        GrabVideoRssFeedHelper instance = GrabVideoRssFeedHelper.getInstance();
        final ArrayList<VideoRssFeedEntity> feedEntities = instance.getFeedEntities();
        activity = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_funny_videos);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout_hot);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_hot);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_hot);
        adapter = new MyAdapater(activity);
        // Pull-to-refresh is active from the start, and each swipe calls onRefresh, which starts a
        // new fetch.
        refreshLayout.setOnRefreshListener(this);
        if (feedEntities == null) {
            needsFetch = true;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入没有数据");
            instance.fetchFeed(this);
        } else {
            needsFetch = false;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入已经获取数据");
            // setFeed rebuilds the adapter's own list, inserting the title and ad rows around the
            // cached entities.
            adapter.setFeed(feedEntities);
        }
        recyclerView.setAdapter(adapter);
        //Span Size Lookup
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Videos (type 0) fill one of the two columns, while the title row (1) and ad rows
                // (2) take both columns and so span the full width.
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        handler = new Handler(this);
        // First poll tick one second after creation; handleMessage posts the next one only while
        // the helper is loading.
        handler.sendEmptyMessageDelayed(1,1000);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(1);
    }
    //刷新
    @Override
    public void onRefresh() {
        //正在加载加载条显示
        refreshLayout.setRefreshing(true);
        // The result comes back through onRssFeedSuccess or onRssFeedFailed, and both turn the
        // refresh spinner off.
        GrabVideoRssFeedHelper.getInstance().fetchFeed(this);
    }

    //定义成功时的回调
    @Override
    public void onRssFeedSuccess(ArrayList<VideoRssFeedEntity> entries) {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // The new list replaces the old one entirely, with freshly built title and ad rows.
        adapter.setFeed(entries);
        adapter.notifyDataSetChanged();
    }
    //定义失败时的回调
    @Override
    public void onRssFeedFailed() {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }
    //item 的点击事件
    @Override
    public void onClick(View view) {
        // Only video rows register this listener and carry a tag, so the tag is always a
        // VideoRssFeedEntity.
        VideoRssFeedEntity entity = (VideoRssFeedEntity) view.getTag();
        //判断手机是否安装了youtube，安装了用RelatedVideoActivity，没安装用FunnyVideoActivity
        String funnyPkg = "com.google.android.youtube";
        // Videos open in RelatedVideoActivity when the YouTube app is present, otherwise in
        // FunnyVideoActivity.
        if (isPackageInstalled(funnyPkg)) {
            Intent intent = new Intent(getContext(), RelatedVideoActivity.class);
            intent.putExtra("entity", entity);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), FunnyVideoActivity.class);
            intent.putExtra("entity", entity);
            startActivity(intent);
        }
    }
    //判断应用是否安装
    private boolean isPackageInstalled(String pkgName) {
        boolean app_installed = false;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // the false result is reached.
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //handler
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                boolean loading = GrabVideoRssFeedHelper.getInstance().isLoading();
                // While loading, the spinner shows and another tick is queued one second later.
                // The loading view is not hidden here when loading ends, so that is left to the
                // callbacks or the branch below.
                if (loading) {
                    loadingView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(1
                            , 1000);
                }
                // This is the adapter's typed list. Once setFeed has received any entity, the list
                // is non-empty because it also holds the title row.
                ArrayList<VideoRssFeedEntity> entries = adapter.getEntries();
                if (!needsFetch && !loading) {
                    if (entries != null && !entries.isEmpty()) {
                        handler.removeMessages(1);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
        return true;
    }
    //适配器
    class MyAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<VideoRssFeedEntity> entries;
        /**
         * Counts ad binds, not ad positions. It picks which of two ad slots each bind uses and
         * grows by one every time an ad row is bound.
         */
        private int adCounter = 1;
        public MyAdapater(Context context) {
            this.context = context;
            // Starts as an empty list, and setFeed only clears and refills it, so the field is
            // never null.
            entries = new ArrayList<>();
        }
        //加载布局
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View itemView = null;
            if (viewType == 0) {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_video_feed
                        , null);
                viewHolder = new MyViewHolder2(itemView);
            } else if (viewType == 1) {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_video_title
                        , null);
                viewHolder = new MyViewHolder1(itemView);
            } else if (viewType == 2) {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_video_ad
                        , null);
                viewHolder = new MyViewHolder3(itemView);
            }
            return viewHolder;
        }
        //0: 视频, 1: 标题, 2: 广告
        @Override
        public int getItemViewType(int position) {
            // Reads the type that setFeed stored on the entity; onCreateViewHolder and the span
            // lookup both rely on it.
            return entries.get(position).getViewType();
        }
        //id使用position标记
        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever rows shift.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoRssFeedEntity entity = entries.get(position);
            int type = getItemViewType(position);
            if (type == 0) {
                Glide.with(getContext()).load(entity.thumbnailUrl).placeholder(R.drawable.iv_moren).into(((MyViewHolder2) holder).thumbnail);
                ((MyViewHolder2) holder).titleView.setText(entity.title);
                ((MyViewHolder2) holder).descriptionView.setText(entity.description);
                // Stores the entity on the clicked view so onClick can read it back.
                holder.itemView.setTag(entity);
            } else if (type == 1) {
            } else if (type == 2) {
                // Alternates between ad slots 3 and 2. adCounter 1 gives (1 % 2) + 2 = 3,
                // adCounter 2 gives 2, and adCounter 3 gives 3 again. The counter grows on every
                // bind, so a rebound ad row may get the other slot.
                int adNum = (adCounter % 2) + 2;
                AdAppHelper.getInstance(context.getApplicationContext()).loadNative(adNum);
                // The container is emptied before the new ad is added, so a recycled row does not
                // keep an old one. Any exception while fetching or adding the ad view is ignored,
                // which can leave the row empty.
                try {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // This replaces the CENTER gravity passed to the constructor, so the ad is
                    // placed on the right.
                    lp.gravity = Gravity.RIGHT;
                    View ad = AdAppHelper.getInstance(context.getApplicationContext()).getNative(adNum);
                    ((MyViewHolder3) holder).adContainer.removeAllViews();
                    ((MyViewHolder3) holder).adContainer.addView(ad, lp);
                } catch (Exception ignored) {
                }
                adCounter++;
            }
        }

        @Override
        public int getItemCount() {
            return entries != null ? entries.size() : 0;
        }

        public void setFeed(ArrayList<VideoRssFeedEntity> entries) {
            this.entries.clear();
            // A null or empty input leaves the adapter empty, so no title row is shown and the
            // poll falls to the empty view.
            if (entries != null && !entries.isEmpty()) {
                // Title and ad rows are placeholder entities with empty strings; only their view
                // type matters, since binding never reads their text.
                VideoRssFeedEntity titleItem = new VideoRssFeedEntity("", "", "", "", "");
                titleItem.setViewType(1);
                this.entries.add(titleItem);
                // Starting the counter at 6 puts an ad before every fifth video: it reaches 10 at
                // i = 4, 15 at i = 9 and 20 at i = 14. For six videos the list is title, v0 to v3,
                // ad, v4, v5.
                int adStartNum = 6;
                for (int i = 0; i < entries.size(); i++) {
                    if (adStartNum % 5 == 0) {
                        VideoRssFeedEntity item = new VideoRssFeedEntity("", "", "", "", "");
                        item.setViewType(2);
                        this.entries.add(item);
                    }
                    adStartNum++;
                    VideoRssFeedEntity item = entries.get(i);
                    // The type is written onto the passed-in entity objects themselves, not onto
                    // copies.
                    item.setViewType(0);
                    this.entries.add(item);
                }
            }
            notifyDataSetChanged();
        }
        //获取集合
        public ArrayList<VideoRssFeedEntity> getEntries() {
            return entries;
        }
        //数据
        class MyViewHolder2 extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView overlayText;
            TextView titleView;
            TextView descriptionView;

            MyViewHolder2(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_hot);
                overlayText = (TextView) itemView.findViewById(R.id.tv_item_hot);
                titleView = (TextView) itemView.findViewById(R.id.title_item_hot);
                descriptionView = (TextView) itemView.findViewById(R.id.message_item_hot);
                // Only video rows get the click listener, so title and ad rows do not reach
                // onClick.
                itemView.setOnClickListener(FunnyVideosFragment1.this);
            }
        }

        class MyViewHolder1 extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleView;

            MyViewHolder1(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon_hot);
                titleView = (TextView) itemView.findViewById(R.id.title_hot);
            }
        }

        class MyViewHolder3 extends RecyclerView.ViewHolder {

            FrameLayout adContainer;

            MyViewHolder3(View itemView) {
                super(itemView);
                // adContainer is where onBindViewHolder places the native ad view.
                adContainer = (FrameLayout) itemView.findViewById(R.id.ad_hot);
            }
        }
    }
}
