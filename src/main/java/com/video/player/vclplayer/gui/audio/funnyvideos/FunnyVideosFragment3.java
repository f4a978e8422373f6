/*
 * Shows video entries from the shared GrabVideoRssFeedHelper1 as a two-column grid, with a
 * full-width title row and full-width native ad rows mixed in. Entries arrive as buckets, and
 * loadBucketItems flattens a single bucket into title, video and ad placeholder rows. The grid is
 * filled either from buckets the helper already holds or from a fetch whose onSuccess or onFailure
 * switches between the loading, empty and list views. Pull-to-refresh triggers the same fetch. A
 * Handler polls the helper's loading flag once a second to show the loading view and to settle the
 * views when loading ends. Tapping a video opens RelatedVideoActivity when a given package is
 * installed, else FunnyVideoActivity.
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

public class FunnyVideosFragment3 extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, GrabVideoRssFeedHelper1.GrabVideoRssFeedResultCallback {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout empty_hot;
    private LinearLayout loading_hot;
    private Handler handler;
    private MyAdapater adapter;
    /**
     * True when the view was created without buckets; in that case handleMessage never settles the
     * views and leaves that to onSuccess and onFailure.
     */
    private boolean dataEmpty = false;
    /**
     * Held for the adapter, which uses its application context to reach the ad helper.
     */
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_funny_videos, container, false);
        GrabVideoRssFeedHelper1 helper = GrabVideoRssFeedHelper1.getInstance();
        ArrayList<VideoRssFeedEntityBucket> buckets = helper.getBuckets();
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view_funny_videos);
        refreshLayout = view.findViewById(R.id.refreshLayout_hot);
        empty_hot = view.findViewById(R.id.empty_hot);
        loading_hot = view.findViewById(R.id.loading_hot);


        adapter = new MyAdapater(activity);

        // A pull calls onRefresh, which fetches again with this fragment as the callback.
        refreshLayout.setOnRefreshListener(this);
        // Null means the helper holds no buckets yet. A non-null list with other than one bucket
        // leaves the adapter empty, so the first poll after loading ends shows the empty view; for
        // example, two buckets give zero rows.
        if (buckets == null) {
            dataEmpty = true;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入没有数据");
            helper.fetchFeed(this);
        } else {
            dataEmpty = false;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入已经获取数据");
            adapter.loadBucketItems(buckets);
        }
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only video cells (type 0) take a single column; the title (type 1) and ad
                // placeholders (type 2) span both.
                boolean isGridSize = adapter.getItemViewType(position) == 0;
                return isGridSize ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        handler = new Handler(this);
        // The first check runs one second after the view is built and repeats only while the
        // helper reports loading.
        handler.sendEmptyMessageDelayed(1, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending check so handleMessage does not touch widgets of a destroyed layout.
        handler.removeMessages(1);
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until onSuccess or onFailure turns it off.
        refreshLayout.setRefreshing(true);
        GrabVideoRssFeedHelper1.getInstance().fetchFeed(FunnyVideosFragment3.this);
    }


    @Override
    public void onSuccess(final ArrayList<VideoRssFeedEntityBucket> buckets) {
        // Both outcomes re-enable swiping and stop the spinner, so a later pull can fetch again.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        loading_hot.setVisibility(View.GONE);
        empty_hot.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // With a bucket count other than one, the adapter keeps its previous rows, yet the list
        // container is still shown.
        adapter.loadBucketItems(buckets);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure() {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        loading_hot.setVisibility(View.GONE);
        empty_hot.setVisibility(View.VISIBLE);
        // Hiding the refresh layout also hides any rows still held from an earlier load.
        refreshLayout.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        VideoRssFeedEntity feedEntity = (VideoRssFeedEntity) v.getTag();
        // The entity comes from the tag set when a video cell is bound; the installed check picks
        // which activity receives it under the "entity" extra.
        if (isPackageInstalled("com.google.android.youtube")) {
            Intent intent = new Intent(getContext(), RelatedVideoActivity.class);
            intent.putExtra("entity", feedEntity);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), FunnyVideoActivity.class);
            intent.putExtra("entity", feedEntity);
            startActivity(intent);
        }

    }

    private boolean isPackageInstalled(String pkg) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which maps to
        // false. This needs the fragment to be attached, since it goes through getActivity.
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The check repeats every second while loading; after that, the views are settled
                // only if buckets were present at creation.
                boolean isLoading = GrabVideoRssFeedHelper1.getInstance().isLoading();
                if (isLoading) {
                    loading_hot.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                ArrayList<VideoRssFeedEntity> feedEntities = adapter.getItems();
                if (!dataEmpty && !isLoading) {
                    // A non-empty adapter here means one bucket with at least one video was
                    // loaded, since otherwise no title row is added.
                    if (feedEntities != null && !feedEntities.isEmpty()) {
                        handler.removeMessages(1);
                        loading_hot.setVisibility(View.GONE);
                        empty_hot.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                    } else {
                        // Reached when buckets were present at creation but produced no rows;
                        // polling stops because no later check was queued.
                        loading_hot.setVisibility(View.GONE);
                        empty_hot.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

                break;

        }
        return true;
    }

    class MyAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<VideoRssFeedEntity> items;
        /**
         * Bumped on every ad bind, including when an ad row is rebound after scrolling, so the
         * same row may show slot 3 one time and slot 2 the next.
         */
        private int adCounter = 1;

        public MyAdapater(Context context) {
            this.context = context;
            items = new ArrayList<>();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;

            if (viewType == 0) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_feed, null);
                viewHolder = new MyViewHolder2(view);

            } else if (viewType == 1) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_title, null);
                viewHolder = new MyViewHolder1(view);

            } else if (viewType == 2) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_ad, null);
                viewHolder = new MyViewHolder3(view);

            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Types are stored on the entities by loadBucketItems: 0 for videos, 1 for the title
            // sentinel and 2 for ad placeholders.
            return items.get(position).getViewType();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoRssFeedEntity videoRssFeedEntity = items.get(position);
            int viewType = getItemViewType(position);
            // Title rows need no binding, while ad rows fetch a native ad each time they are
            // bound.
            if (viewType == 0) {
                Glide.with(getContext()).load(videoRssFeedEntity.thumbnailUrl).placeholder(R.drawable.iv_moren).into(((MyViewHolder2) holder).thumbnail);
                ((MyViewHolder2) holder).titleView.setText(videoRssFeedEntity.title);
                ((MyViewHolder2) holder).messageView.setText(videoRssFeedEntity.description);
                holder.itemView.setTag(videoRssFeedEntity);
            } else if (viewType == 2) {
                FrameLayout.LayoutParams lpAd = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                // The final gravity is RIGHT, which replaces the CENTER given to the constructor.
                lpAd.gravity = Gravity.RIGHT;
                // alternates between ad slots 3 and 2
                int adNum = adCounter % 2 + 2;
                AdAppHelper.getInstance(context.getApplicationContext()).loadNative(adNum);

                // If getNative throws, the container keeps the ad it showed before; if addView
                // throws after removeAllViews, the row is left empty. Either way the exception is
                // swallowed and binding continues.
                try {
                    View adView = AdAppHelper.getInstance(context.getApplicationContext()).getNative(adNum);
                    ((MyViewHolder3) holder).adContainer.removeAllViews();
                    ((MyViewHolder3) holder).adContainer.addView(adView, lpAd);
                } catch (Exception e) {

                }
                adCounter++;
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public ArrayList<VideoRssFeedEntity> getItems() {
            return items;
        }

        /**
         * Called with the helper's buckets both at creation and after each successful fetch. The
         * bucket's entities are marked in place with their row types.
         */
        public void loadBucketItems(ArrayList<VideoRssFeedEntityBucket> data) {
            // The list is only refilled when there is exactly one bucket. With any other count,
            // items and the display stay unchanged and no notify is sent.
            if (data.size() == 1) {
                items.clear();

                VideoRssFeedEntityBucket bucket = data.get(0);
                ArrayList<VideoRssFeedEntity> newItems = bucket.getmList();

                if (newItems != null && !newItems.isEmpty()) {
                    // A blank sentinel that becomes the full-width title row at position 0.
                    VideoRssFeedEntity videoRssFeedEntity = new VideoRssFeedEntity("", "", "", "", "");
                    videoRssFeedEntity.setViewType(1);
                    items.add(videoRssFeedEntity);
                    // an ad placeholder goes before every fifth video, starting with the fifth
                    int INSERT_INTERVAL = 5;
                    int adCount = 6;
                    // Example with twelve videos: the title at 0, videos at 1 to 4, an ad at 5,
                    // videos at 6 to 10, an ad at 11 and videos at 12 to 14, fifteen rows in all.
                    for (int x = 0; x < newItems.size(); x++) {
                        if (adCount % INSERT_INTERVAL == 0) {
                            VideoRssFeedEntity adPlaceHolder = new VideoRssFeedEntity("", "", "", "", "");
                            adPlaceHolder.setViewType(2);
                            items.add(adPlaceHolder);
                        }
                        adCount = adCount + 1;
                        VideoRssFeedEntity newItem = newItems.get(x);
                        newItem.setViewType(0);
                        items.add(newItem);
                    }
                }
                // Sent even when the bucket had no videos, so an old list is cleared from the
                // screen.
                notifyDataSetChanged();
            }
        }

        class MyViewHolder3 extends RecyclerView.ViewHolder {

            FrameLayout adContainer;

            MyViewHolder3(View itemView) {
                super(itemView);
                // The native ad view is placed into this container on each bind.
                adContainer = itemView.findViewById(R.id.ad_hot);
            }
        }

        class MyViewHolder2 extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView badge;
            TextView titleView;
            TextView messageView;

            MyViewHolder2(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iv_item_hot);
                badge = itemView.findViewById(R.id.tv_item_hot);
                titleView = itemView.findViewById(R.id.title_item_hot);
                messageView = itemView.findViewById(R.id.message_item_hot);
                // Only video holders get the click listener; the title and ad holders set none.
                itemView.setOnClickListener(FunnyVideosFragment3.this);

            }
        }

        class MyViewHolder1 extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleView;

            MyViewHolder1(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon_hot);
                titleView = itemView.findViewById(R.id.title_hot);
            }
        }

    }
}
