/*
 * Shows a two-column grid of video entries built from two feeds, channel and random, that
 * GrabVideoRssFeedHelper2 fetches and reports back through onSuccess or onFailure. onCreateView
 * starts from whatever lists the helper already holds and requests the missing ones. onResume
 * calls onRefresh, which drops everything and requests both feeds again. loadState records how far
 * the pair of results has got: the first result is kept in entities, and the second hands both
 * lists to the adapter and shows the list or the empty view. The adapter turns entries into
 * header, ad and video rows, and tapping a video opens one of two activities.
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
import android.util.Log;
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

public class FunnyVideosFragment4 extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, GrabVideoRssFeedHelper2.GrabVideoRssFeedResultCallback {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MyAdapater adapter;
    private Handler handler;
    /**
     * Holds the first feed's entries while the second feed is still awaited, and is passed to the
     * adapter once the second result or failure comes in.
     */
    private ArrayList<VideoRssFeedEntity> entities;
    private FragmentActivity activity;
    // Tracks which of the two feeds has already arrived
    private int loadState;
    /**
     * Values of loadState. READY means both results have been handled, and REFRESHING means no
     * result has been taken yet. The two PENDING values mean one feed's entries sit in entities
     * while the other is awaited; onSuccess and onFailure treat both PENDING values the same way.
     */
    private static int STATE_READY = 1;
    private static int STATE_REFRESHING = 2;
    private static int STATE_CACHED_PENDING = 3;
    private static int STATE_NETWORK_PENDING = 4;

    private LinearLayout emptyView, loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_funny_videos, container, false);
        GrabVideoRssFeedHelper2 grabHelper = GrabVideoRssFeedHelper2.getInstance();
        // Which of these two lists is null decides the starting loadState and which feeds are
        // requested below.
        ArrayList<VideoRssFeedEntity> channelEntities = grabHelper.getChannelEntities();
        ArrayList<VideoRssFeedEntity> randomEntities = grabHelper.getRandomEntities();
        activity = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_funny_videos);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout_hot);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_hot);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_hot);
        adapter = new MyAdapater(activity);
        recyclerView.setAdapter(adapter);
        entities = new ArrayList<>();
        refreshLayout.setOnRefreshListener(this);
        // Neither feed is held, so both are requested, and their results arrive through onSuccess
        // and onFailure.
        if (channelEntities == null && randomEntities == null) {
            loadState = STATE_REFRESHING;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入没有数据");
            grabHelper.fetchChannelFeed(this);
            grabHelper.fetchRandomFeed(this);
        } else {
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入已经获取数据");
            // Both feeds are held, so the rows are built at once: channel entries are laid out
            // first, then random entries are interleaved with them.
            if (channelEntities != null && randomEntities != null) {
                loadState = STATE_READY;
                adapter.setEntities(channelEntities);
                adapter.mergeEntities(randomEntities);
                adapter.notifyDataSetChanged();
            } else if (channelEntities == null && randomEntities != null) {
                loadState = STATE_NETWORK_PENDING;
                entities.clear();
                entities.addAll(randomEntities);
                grabHelper.fetchChannelFeed(this);
            } else if (channelEntities != null && randomEntities == null) {
                loadState = STATE_CACHED_PENDING;
                entities.clear();
                entities.addAll(channelEntities);
                grabHelper.fetchRandomFeed(this);
            }
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Video rows (type 0) take one of the two columns, while the header and ad rows take the
        // full width. For example, a header spans both columns, then two videos sit side by side.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The handler routes messages to handleMessage, which uses loadingView and this handler,
        // so both must exist before a message is processed.
        handler = new Handler(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches both feeds, so any list shown from the helper's held data in
        // onCreateView is replaced by the new results.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting to REFRESHING and clearing entities makes the next two results count as the
        // first and second arrivals again.
        loadState = STATE_REFRESHING;
        if (entities != null) {
            entities.clear();
        }
        refreshLayout.setRefreshing(true);
        GrabVideoRssFeedHelper2 grabHelper = GrabVideoRssFeedHelper2.getInstance();
        grabHelper.fetchChannelFeed(this);
        grabHelper.fetchRandomFeed(this);
    }

    @Override
    public void onSuccess(ArrayList<VideoRssFeedEntity> result) {
        Log.e("FunnyVideosFragment4", "onSuccess: title------------------------------------------------------");
        for (VideoRssFeedEntity videoRssFeedEntity : result) {
            Log.e("FunnyVideosFragment4", "onSuccess: title:  --- " + videoRssFeedEntity.title);
        }
        // First arrival. The result is kept only if the helper still reports a fetch in progress.
        // If it reports neither flag, the result is dropped and the state stays REFRESHING.
        if (loadState == STATE_REFRESHING) {
            boolean isLoading = GrabVideoRssFeedHelper2.getInstance().isLoading();
            boolean isRefreshing = GrabVideoRssFeedHelper2.getInstance().isRefreshing();
            if (isLoading) {
                loadState = STATE_NETWORK_PENDING;
                entities.clear();
                entities.addAll(result);
            } else if (isRefreshing) {
                loadState = STATE_CACHED_PENDING;
                entities.clear();
                entities.addAll(result);
            }
        } else if (loadState == STATE_CACHED_PENDING) {
            loadState = STATE_READY;
            // Nothing was stored from the first feed, so only this result is laid out.
            if (entities == null || entities.isEmpty()) {
                adapter.setEntities(result);
                adapter.notifyDataSetChanged();
            } else {
                // If the first entries of both lists share a category, only the stored list is
                // shown and this result is dropped. Otherwise this result is interleaved into the
                // stored list through mergeEntities.
                if (entities.get(0).getCategory() == result.get(0).getCategory()) {
                    adapter.setEntities(entities);
                } else {
                    adapter.setEntities(entities);
                    adapter.mergeEntities(result);
                }
                adapter.notifyDataSetChanged();
            }
            // Ends the pull-to-refresh spinner and shows the list in place of the loading and
            // empty views.
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else if (loadState == STATE_NETWORK_PENDING) {
            loadState = STATE_READY;
            if (entities == null || entities.isEmpty()) {
                adapter.setEntities(result);
                adapter.notifyDataSetChanged();
            } else {
                if (entities.get(0).getCategory() == result.get(0).getCategory()) {
                    adapter.setEntities(entities);
                } else {
                    adapter.setEntities(entities);
                    adapter.mergeEntities(result);
                }
                adapter.notifyDataSetChanged();
            }
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure() {
        // A first failure advances the state with the same helper flags as onSuccess and clears
        // entities. A following success then shows only its own result.
        if (loadState == STATE_REFRESHING) {
            boolean isLoading = GrabVideoRssFeedHelper2.getInstance().isLoading();
            boolean isRefreshing = GrabVideoRssFeedHelper2.getInstance().isRefreshing();
            if (isLoading) {
                loadState = STATE_NETWORK_PENDING;
            } else if (isRefreshing) {
                loadState = STATE_CACHED_PENDING;
            }
            entities.clear();
        } else if (loadState == STATE_CACHED_PENDING) {
            // The second feed failed. Whatever the first feed stored is shown, and if nothing was
            // stored the empty view replaces the list.
            loadState = STATE_READY;
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            if (entities == null || entities.isEmpty()) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                adapter.setEntities(entities);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (loadState == STATE_NETWORK_PENDING) {
            loadState = STATE_READY;
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            if (entities == null || entities.isEmpty()) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                adapter.setEntities(entities);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set only on video rows in onBindViewHolder, and only video holders register
        // this listener, so the tag is a VideoRssFeedEntity.
        VideoRssFeedEntity entity = (VideoRssFeedEntity) v.getTag();
        // 4: funny channel, 5: news channel
        if (entity.getCategory() == 4) {
            Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "点击funny视频次数");
        } else if (entity.getCategory() == 5) {
            Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "点击news视频次数");
        }
        Firebase.getInstance(activity.getApplicationContext()).logEvent("用户", "点击视频个数");
        // If the YouTube app is installed, the entity goes to RelatedVideoActivity; otherwise it
        // goes to FunnyVideoActivity. In both cases it travels under the "entity" extra.
        if (isAppInstalled("com.google.android.youtube")) {
            //跳转在指定的app上面的逻辑
            Intent intent = new Intent(getContext(), RelatedVideoActivity.class);
            intent.putExtra("entity", entity);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), FunnyVideoActivity.class);
            intent.putExtra("entity", entity);
            startActivity(intent);
        }
    }

    private boolean isAppInstalled(String packagename) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // result starts true and only the catch turns it false.
        boolean result = true;

        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        }catch (PackageManager.NameNotFoundException e){
            result = false;
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // While the helper reports that it is both loading and refreshing, the loading view is
            // shown and message 1 is posted again after 1000 ms. Once either flag clears, the
            // polling stops rescheduling.
            case 1:
                boolean isLoading = GrabVideoRssFeedHelper2.getInstance().isLoading();
                boolean isRefreshing = GrabVideoRssFeedHelper2.getInstance().isRefreshing();
                if (isLoading && isRefreshing) {
                    loadingView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
        }
        return true;
    }

    /**
     * Holds the displayed rows: view type 1 is the header, 2 is an ad slot and 0 is a video. The
     * rows are always built by setEntities, which mergeEntities also goes through.
     */
    class MyAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<VideoRssFeedEntity> entities;
        // Counts bound ad items to alternate between the two ad slots
        private int adCount = 1;

        public MyAdapater(Context context) {
            this.context = context;
            entities = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Maps view types 0, 1 and 2 to their holders; any other type returns null.
            if (viewType == 0) {
                //显示视频的viewholder
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_video_feed, null);
                viewHolder = new MyViewHolder2(itemView);
            } else if (viewType == 1){
                //显示标题的viewholder
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_video_title, null);
                viewHolder = new MyViewHolder1(itemView);
            } else if (viewType == 2){
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_video_ad, null);
                viewHolder = new MyViewHolder3(itemView);
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return entities.get(position).getViewType();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoRssFeedEntity entity = entities.get(position);
            int viewType = getItemViewType(position);
            // The thumbnail loads through Glide with a placeholder, and the entity is stored as
            // the row's tag for onClick.
            if (viewType == 0) {
                Glide.with(getContext()).load(entity.thumbnailUrl).placeholder(R.drawable.iv_moren).into(((MyViewHolder2) holder).thumbnail);
                ((MyViewHolder2) holder).titleView.setText(entity.title);
                ((MyViewHolder2) holder).messageView.setText(entity.description);
                holder.itemView.setTag(entity);
            } else if (viewType == 2) {

                // The ad id alternates between 3 and 2 as adCount goes 1, 2, 3: 1%2+2=3, then
                // 2%2+2=2. Because adCount grows on every bind, rebinding the same row can switch
                // its slot.
                int id = adCount % 2 + 2;
                AdAppHelper.getInstance(context.getApplicationContext()).loadNative(id);

                // Any exception while getting or attaching the ad view is swallowed, so the row
                // can end up without an ad.
                try {
                    //显示广告
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // This replaces the CENTER gravity from the constructor, so the ad is placed
                    // at RIGHT.
                    layoutParams.gravity = Gravity.RIGHT;
                    View adView = AdAppHelper.getInstance(context.getApplicationContext()).getNative(id);

                    ((MyViewHolder3) holder).adContainer.removeAllViews();
                    ((MyViewHolder3) holder).adContainer.addView(adView, layoutParams);

                }catch (Exception e){}

                adCount++;
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero when entities is null.
            return entities != null ? entities.size() : 0;
        }

        /**
         * The list is cleared first, so null or empty input leaves the adapter empty. Otherwise
         * the input's own objects are reused with their view type set to 0; only the header and ad
         * rows are new objects.
         */
        public void setEntities(ArrayList<VideoRssFeedEntity> result) {
            entities.clear();
            if (result == null || result.isEmpty()) {
                return;
            }
            //先加第一个热门
            VideoRssFeedEntity entity = new VideoRssFeedEntity("", "", "", "", "");
            entity.setViewType(1);
            entities.add(entity);
            //加广告
            int count = 6;
            for (int i = 0; i < result.size(); i ++) {
                if (count % 4 == 0) {
                    //跳一个广告
                    VideoRssFeedEntity entity1 = new VideoRssFeedEntity("", "", "", "", "");
                    entity1.setViewType(2);
                    entities.add(entity1);
                }
                count++;
                VideoRssFeedEntity entity1 = result.get(i);
                entity1.setViewType(0);
                entities.add(entity1);
            }
        }

        public ArrayList<VideoRssFeedEntity> getEntities() {
            return entities;
        }

        public void mergeEntities(ArrayList<VideoRssFeedEntity> tmpEntities1) {
            // This is the adapter's live list, not a copy. results is a separate list, so
            // setEntities can clear the live list without losing the merged rows.
            ArrayList<VideoRssFeedEntity> entities = getEntities();
            ArrayList<VideoRssFeedEntity> results = new ArrayList<>();
            // With no rows yet, the incoming list is laid out on its own.
            if (entities == null || entities.isEmpty()) {
                if (tmpEntities1 != null && !tmpEntities1.isEmpty()) {
                    this.setEntities(tmpEntities1);
                }
            } else {
                // Each video of the adapter list, skipping its header and ad rows, is followed by
                // the next entry of tmpEntities1, and the entries left over go at the end. For
                // example, [header, v0, v1, ad, v2] merged with [a, b, c, d, e] gives v0, a, v1, b,
                // v2, c, d, e.
                int next = 0;
                for (int i = 0; i < entities.size(); i++) {
                    VideoRssFeedEntity entity = entities.get(i);
                    if (entity.getViewType() == 0) {
                        //添加视频
                        results.add(entity);

                        if (next < tmpEntities1.size()) {
                            VideoRssFeedEntity entity1 = tmpEntities1.get(next++);
                            entity1.setViewType(0);
                            results.add(entity1);
                        }
                    }
                }
                // Entries past the last video row are appended in their order; when next has
                // reached the size, the sublist is empty.
                results.addAll(tmpEntities1.subList(next, tmpEntities1.size()));

                // results holds only videos, and setEntities adds the header and ad rows again,
                // placed by the new video positions.
                setEntities(results);
            }
        }

        class MyViewHolder3 extends RecyclerView.ViewHolder {

            FrameLayout adContainer;

            MyViewHolder3(View itemView) {
                super(itemView);
                adContainer = (FrameLayout) itemView.findViewById(R.id.ad_hot);
            }
        }

        class MyViewHolder2 extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView tagView;
            TextView titleView;
            TextView messageView;

            MyViewHolder2(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_hot);
                tagView = (TextView) itemView.findViewById(R.id.tv_item_hot);
                titleView = (TextView) itemView.findViewById(R.id.title_item_hot);
                messageView = (TextView) itemView.findViewById(R.id.message_item_hot);
                // Only video rows are clickable, because this is the one holder that sets the
                // fragment as click listener.
                itemView.setOnClickListener(FunnyVideosFragment4.this);
            }
        }

        class MyViewHolder1 extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView titleView;

            MyViewHolder1(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.icon_hot);
                titleView = (TextView) itemView.findViewById(R.id.title_hot);
            }
        }
    }
}
