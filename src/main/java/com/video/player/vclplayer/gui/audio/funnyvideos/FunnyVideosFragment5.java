/*
 * Shows a two-column grid of videos from a fetched feed, supports pull-to-refresh and load-more,
 * and opens the video the user taps. onCreateView wires the views and adapter and starts a first
 * fetch through the shared GrabVideoRssFeedHelper singleton. The refresh layout's delegate
 * callbacks start later fetches and record in requestType whether the result should replace the
 * list or extend it. Results come back through onRssFeedSuccess or onRssFeedFailed, which stop the
 * matching spinner on the UI thread, update the adapter and switch between the grid and the empty
 * view. The inner adapter turns the plain video list into title, video and ad rows, and a video
 * row's click reaches onClick through the entity stored in the row's tag.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.bumptech.glide.Glide;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.util.TimeUntil;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.RelatedVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.util.ArrayList;

public class FunnyVideosFragment5 extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, GrabVideoRssFeedHelper.GrabVideoRssFeedResultCallback {

    private RecyclerView recyclerView;
    /**
     * Holds the row list that the fetch callbacks replace or extend; getSpanSize reads it to size
     * each grid cell.
     */
    private MyAdapater adapter;
    private FragmentActivity activity;
    private BGARefreshLayout refreshLayout;
    // 44: refresh, 33: load more
    private int requestType;
    /**
     * Every fetch callback hides loadingView and shows either emptyView or the grid, depending on
     * whether the adapter holds any rows.
     */
    private LinearLayout emptyView, loadingView;
    public FunnyVideosFragment5() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment5_funny_videos, container, false);

        activity = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_funny_videos);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refreshLayout_hot);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_hot);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_hot);

        adapter = new MyAdapater(activity);
        recyclerView.setAdapter(adapter);
        // The result reaches this fragment through a posted callback, not during this call, so it
        // sees requestType set to 44 below and is handled as a refresh.
        GrabVideoRssFeedHelper.getInstance().fetchFeed(this);

        refreshLayout.setDelegate(this);

        Firebase.getInstance(activity).logEvent("hot", "进入");

        // 为BGARefreshLayout 设置自定义的下拉刷新和上拉加载更多的 RefreshViewHolder
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setLoadingMoreText("loading more");

        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Video items take one column; title and ad rows span both
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Marks the initial load as a refresh, so its result replaces the list and ends the
        // refresh spinner.
        requestType = 44;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("AAA", "onStart: ");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Firebase.getInstance(activity).logEvent("hot", "刷新");

        // Setting requestType after the call is enough, because the result is delivered later
        // through posted runnables.
        GrabVideoRssFeedHelper.getInstance().fetchFeed(this);
        requestType = 44;
    }

    /**
     * Returns true only when a load-more request was sent. When refreshLayout.isLoadingMore() is
     * true, no request is made and false is returned.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (!refreshLayout.isLoadingMore()) {
            Firebase.getInstance(activity).logEvent("hot", "加载更多");

            // fetchFeed takes no paging argument, so load-more sends the same request as refresh
            // and appends whatever comes back.
            GrabVideoRssFeedHelper.getInstance().fetchFeed(this);
            requestType = 33;
            return true;
        }

        return false;
    }

    @Override
    public void onRssFeedSuccess(final ArrayList<VideoRssFeedEntity> entities) {

        // A detached fragment has no activity, and the result is dropped without touching any
        // views.
        if (getActivity() != null) {
            // A null or empty result is handled like a failure: the spinner stops and the rows
            // already shown are kept.
            if (entities != null && !entities.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // requestType picks the update: 33 appends new rows after the existing
                        // ones, and 44 replaces all rows. For example, a refresh that returns 5
                        // videos leaves 7 rows, whatever was shown before.
                        if (requestType == 33) {
                            refreshLayout.endLoadingMore();
                            adapter.appendFeedItems(entities);
                            adapter.notifyDataSetChanged();

                        } else if (requestType == 44) {
                            refreshLayout.endRefreshing();
                            adapter.setFeedItems(entities);
                            adapter.notifyDataSetChanged();
                        }

                        // A successful refresh always leaves at least the title row, so only an
                        // empty adapter before a failed or empty fetch shows emptyView.
                        ArrayList<VideoRssFeedEntity> items = adapter.getFeedItems();
                        if (items != null && !items.isEmpty()) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);

                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Nothing in the list changes here; only the spinner stops and visibility is
                // recomputed from the rows already held.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestType == 33) {
                            refreshLayout.endLoadingMore();

                        } else if (requestType == 44) {
                            refreshLayout.endRefreshing();
                        }

                        ArrayList<VideoRssFeedEntity> items = adapter.getFeedItems();
                        if (items != null && !items.isEmpty()) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);

                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs through the helper's handler after any failed step. The rows are left as they were, so
     * a failed refresh still shows the earlier results.
     */
    @Override
    public void onRssFeedFailed() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestType == 33) {
                        refreshLayout.endLoadingMore();

                    } else if (requestType == 44) {
                        refreshLayout.endRefreshing();
                    }

                    ArrayList<VideoRssFeedEntity> items = adapter.getFeedItems();
                    if (items != null && !items.isEmpty()) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);

                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Only video rows register this listener, and their binding stores the entity in the tag,
        // so the cast always sees a video entity.
        VideoRssFeedEntity feed = (VideoRssFeedEntity) v.getTag();

        String value = TimeUntil.formatDate(System.currentTimeMillis());
        // Category 4 and category 5 videos each log a separate counter that includes the formatted
        // current time; a general click counter is logged for every category.
        if(feed.getCategory() == 4) {
            Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "点击funny视频次数", value);

        }else if(feed.getCategory() == 5) {
            Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "点击news视频次数", value);

        }
        Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "点击视频个数");

        // With the YouTube app package present, RelatedVideoActivity opens; otherwise
        // FunnyVideoActivity does. Both get the entity under the key "entity".
        boolean youtubeInstalled = isAppInstalled("com.google.android.youtube");
        if(youtubeInstalled){
            Intent intent = new Intent(getContext(), RelatedVideoActivity.class);
            intent.putExtra("entity",feed);

            Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "youtubu应用安装");
            startActivity(intent);
        }else{
            Intent intent = new Intent(getContext(), FunnyVideoActivity.class);
            intent.putExtra("entity",feed);

            Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "youtubu应用未安装");
            startActivity(intent);
        }
    }
    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not installed, and that
        // exception is turned into false.
        final PackageManager packageManager = getActivity().getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Maps rows to three view types: 0 for a video (one grid column), 1 for the title header and 2
     * for a native ad (both span two columns).
     */
    class MyAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;

        ArrayList<VideoRssFeedEntity> feedItems;
        /**
         * Counts ad bindings so that successive ad rows alternate between two native ad slots.
         */
        private int adIndex = 1;


        public MyAdapater(Context context) {
            this.context = context;
            feedItems = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder myViewHolder = null;
            // Each view type gets its own holder class, and onBindViewHolder casts the holder by
            // the same type values.
            if(viewType == 0) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_video_feed1, null);
                myViewHolder = new MyViewHolder2(v);
            }else if(viewType == 1) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_video_title, null);
                myViewHolder = new MyViewHolder1(v);

            }else if(viewType == 2) {
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_video_ad, null);
                myViewHolder = new MyViewHolder3(inflate);
            }

            return myViewHolder;
        }

        @Override
        public int getItemViewType(int position) {

            // The type comes from the entity. setFeedItems and appendFeedItems set it to 0 on each
            // video and to 1 or 2 on the placeholder entities they insert.
            return feedItems.get(position).getViewType();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoRssFeedEntity feed = feedItems.get(position);

            int itemViewType = getItemViewType(position);
            if(itemViewType == 0) {
                Glide.with(getContext())
                        .load(feed.thumbnailUrl)
                        .placeholder(R.drawable.iv_moren)
                        .into(((MyViewHolder2) holder).thumbnail);
                ((MyViewHolder2) holder).titleView.setText(feed.title);
                ((MyViewHolder2) holder).messageView.setText(feed.description);
                // onClick reads this tag back to get the entity to open.
                holder.itemView.setTag(feed);


            }else if(itemViewType == 1){

            }else if(itemViewType == 2){

                // The slot alternates with each bind: adIndex 1 gives 2 + 1 = 3, adIndex 2 gives
                // 2, then 3 again. A row scrolled back into view is bound again and may get the
                // other slot.
                int index = 2 + adIndex % 2;
                AdAppHelper.getInstance(context.getApplicationContext()).loadNative(index);
                try {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);

                    layoutParams.gravity = Gravity.LEFT;
                    View adView = AdAppHelper.getInstance(context.getApplicationContext()).getNativeView(index);
                    ((MyViewHolder3) holder).adContainer.removeAllViews();
                    ((MyViewHolder3) holder).adContainer.addView(adView, layoutParams);
                } catch (Exception e) {
                }
                // Incremented after every ad bind, whether or not the ad view was added.
                ++adIndex;
            }
        }


        @Override
        public int getItemCount() {
            return feedItems != null ?  feedItems.size() : 0;
        }

        /**
         * Rebuilds the list: title row first, then the videos, with an ad row before every fourth
         * video starting at the third. Because adCounter starts at 6, the test hits at i = 2, 6, 10 and
         * so on. Example: 5 videos give title, v0, v1, ad, v2, v3, v4, which is 7 rows. A null or
         * empty input leaves the list empty, with no title row.
         */
        public void setFeedItems(ArrayList<VideoRssFeedEntity> items) {
            feedItems.clear();

            if(items != null && !items.isEmpty()) {
                int adCounter = 6;
                //第一个置 标题
                VideoRssFeedEntity feed = new VideoRssFeedEntity("", "", "","","");
                feed.setViewType(1);
                feedItems.add(feed);

                for(int i = 0; i < items.size(); i++) {
                    if((adCounter++) % 4 == 0) {
                        VideoRssFeedEntity adItem = new VideoRssFeedEntity("", "", "","","");
                        adItem.setViewType(2);
                        feedItems.add(adItem);
                    }

                    VideoRssFeedEntity item = items.get(i);
                    item.setViewType(0);
                    feedItems.add(item);
                }
            }
        }

        public ArrayList<VideoRssFeedEntity> getFeedItems() {
            return feedItems;
        }

        /**
         * Adds the new videos after the existing rows without a title row. adCounter restarts at
         * 6, so each batch gets its own ad rows at i = 2, 6, 10. Example: 3 videos append v0, v1,
         * ad, v2.
         */
        public void appendFeedItems(ArrayList<VideoRssFeedEntity> items) {
            ArrayList<VideoRssFeedEntity> newList = new ArrayList<>();
            if(items != null && !items.isEmpty()) {
                int adCounter = 6;
                for(int i = 0; i < items.size(); i++) {
                    if((adCounter++) % 4 == 0) {
                        VideoRssFeedEntity adItem = new VideoRssFeedEntity("", "", "","","");
                        adItem.setViewType(2);
                        newList.add(adItem);
                    }

                    VideoRssFeedEntity feed = items.get(i);
                    feed.setViewType(0);
                    newList.add(feed);
                }
            }

            // A null or empty input produces an empty newList, so the rows stay unchanged.
            if(feedItems != null) {
                feedItems.addAll(newList);
            }
        }

        class MyViewHolder2 extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView tagView;
            TextView titleView;
            TextView messageView;

            MyViewHolder2(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.iv_item_hot);
                tagView = (TextView) v.findViewById(R.id.tv_item_hot);
                titleView = (TextView) v.findViewById(R.id.title_item_hot);
                messageView = (TextView)v.findViewById(R.id.message_item_hot);
                // Only video rows get the click listener; title and ad rows do not react to taps.
                v.setOnClickListener(FunnyVideosFragment5.this);
            }
        }

        class MyViewHolder1 extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;

             MyViewHolder1(View v) {
                 super(v);
                 iconView = (ImageView) v.findViewById(R.id.icon_hot);
                 titleView = (TextView) v.findViewById(R.id.title_hot);
             }
         }

        class MyViewHolder3 extends RecyclerView.ViewHolder{
            FrameLayout adContainer;

            MyViewHolder3(View v) {
                super(v);
                adContainer = (FrameLayout) v.findViewById(R.id.ad_hot);
            }
        }
    }
}
