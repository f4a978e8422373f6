/*
 * Feeds a RecyclerView of photos grouped by day, where each group begins with a header row of type
 * 5 and header rows can instead hold a native ad. A header's expand icon opens one group at a time
 * into selection mode, showing check marks and telling the hosting PhotoFragment to enter select
 * mode. In selection mode, tapping a photo toggles it and keeps its header's check state in line
 * with its group. Otherwise the tap opens PhotoItemActivity with every non-header item put into
 * the shared PhotoList. Rows are matched to their group by comparing formatDate strings, and the
 * total file size of the selected photos is pushed back to the fragment.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.bumptech.glide.Glide;
import com.video.player.vclplayer.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;
    /**
     * The adapter reads and changes this caller-owned list in place (show and selected flags), and
     * its order defines the positions used as view tags.
     */
    private ArrayList<PhotoUpImageItem> items;
    private int collapsedState;
    private int expandedState;
    private int selectingState;
    private int expandedSelectingState;
    private int collapsedSelectingState;
    private int currentState;
    private int currentSubState;
    private int openedGroupPosition;
    /**
     * Increases on each bind of an ad row, so consecutive ad rows ask for native ad types 0 and 1
     * in turn.
     */
    private int adCounter;

    public PhotoAdapter(Fragment fragment, ArrayList<PhotoUpImageItem> items) {
        this.fragment = fragment;
        this.items = items;
        // These fields act as constants. currentState is 0 or 1 for collapsed or expanded.
        // currentSubState is 2 (taps open the viewer) or 3 (taps toggle selection). -1 in
        // openedGroupPosition means no group is open.
        collapsedState = 0;
        expandedState = 1;
        selectingState = 2;
        expandedSelectingState = 3;
        collapsedSelectingState = -1;
        currentState = collapsedState;
        currentSubState = selectingState;
        openedGroupPosition = collapsedSelectingState;
    }

    /**
     * The cast means the fragment given to the constructor must be a PhotoFragment, or every
     * selection change throws ClassCastException.
     */
    private void setSizeText(String text) {
        ((PhotoFragment) fragment).setSelectedSize(text);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // View type 5 is a group header or ad row, and every other type is a photo cell.
        if(viewType == 5) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.photo_list_item_title, null, false);
            holder = new ViewHolder1(view);
            ((ViewHolder1)holder).expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the adapter position stored in onBindViewHolder, so it matches
                    // the current list only after a rebind.
                    int position = (int)view.getTag();
                    // A group can open only when no group is open (openedGroupPosition equals
                    // collapsedSelectingState) or when the open group is tapped again.
                    if(openedGroupPosition == collapsedSelectingState || openedGroupPosition == position) {
                        // Trace: with no group open, tapping header 4 shows its group, sets state
                        // to expanded/selecting and records 4. Tapping header 4 again hides and
                        // deselects the group and restores -1.
                        if (currentState == collapsedState) {
                            toggleGroupVisibility(position);
                            currentState = expandedState;
                            currentSubState = expandedSelectingState;
                            openedGroupPosition = position;
                            onSelectionChanged(true);
                        }
                        else {
                            toggleGroupVisibility(position);
                            onSelectionChanged(false);
                            currentState = collapsedState;
                            currentSubState = selectingState;
                            openedGroupPosition = collapsedSelectingState;
                        }
                    }
                }
            });
            ((ViewHolder1)holder).checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position comes from the check icon's tag, set for non-ad headers in
                    // onBindViewHolder.
                    int pos = (int)view.getTag();
                    selectGroup(pos);
                }
            });
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.photo_recycler_item, null, false);
            holder = new ViewHolder2(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int)view.getTag();
                    // Outside an expanded group a photo tap opens the viewer; inside one it
                    // toggles selection and refreshes the size text.
                    if(currentSubState == selectingState)
                        openItemViewer(position);
                    else {
                        toggleItemSelection(position);
                        String sizeText = getSelectedSizeText();
                        setSizeText(sizeText);
                    }
                }
            });
        }
        return holder;
    }

    /**
     * Passes the tapped item in the intent and puts every row whose type is not 5 into PhotoList,
     * so the viewer can page through photos but not headers.
     */
    private void openItemViewer(int position) {
        ArrayList<PhotoUpImageItem> pictures = new ArrayList<>();
        Intent intent = new Intent(fragment.getContext(), PhotoItemActivity.class);
        PhotoUpImageItem item = items.get(position);

        intent.putExtra("item", item);
        for(PhotoUpImageItem albumItem : items) {
            if(albumItem.getType() != 5)
                pictures.add(albumItem);
        }

        // The list reference is taken before clearList, and the non-header items are then added to
        // that reference.
        ArrayList<PhotoUpImageItem> sharedPhotos = PhotoList.getInstance().getList();
        PhotoList.getInstance().clearList();
        if(pictures != null)
            sharedPhotos.addAll(pictures);

        fragment.startActivity(intent);
    }

    /**
     * Sums file lengths of selected non-header items. File.length returns 0 for a missing path, so
     * such files add nothing rather than failing.
     */
    private String getSelectedSizeText() {
        long sizeBytes = 0;
        for(PhotoUpImageItem item : items) {
            if(item.isSelected() && item.getType() != 5) {
                File file = new File(item.getImagePath());
                long length = file.length();
                sizeBytes += length;
            }
        }
        return Formatter.formatFileSize(fragment.getContext(), sizeBytes);
    }

    /**
     * Toggles one photo, then checks its day header only if every photo of that day is selected,
     * and unchecks it otherwise.
     */
    private void toggleItemSelection(int position) {
        PhotoUpImageItem item = items.get(position);
        item.setSelected(!item.isSelected());

        // Starts at -1 because the loop also counts the group's header. For a header plus 3 photos
        // it ends at 3, matching selectedItemCount only when all 3 photos are selected.
        int itemCount = -1;
        int selectedItemCount = 0;
        for(PhotoUpImageItem tmpItem : items) {
            if(!tmpItem.isAD())
            if(formatDate(item.getDate()).equals(formatDate(tmpItem.getDate()))) {
                if(tmpItem.getType() != 5 && tmpItem.isSelected())
                    selectedItemCount++;
                itemCount++;
            }
        }
        if(itemCount == selectedItemCount) {
            for(PhotoUpImageItem tmpItem : items) {
                if(!tmpItem.isAD())
                    if (formatDate(item.getDate()).equals(formatDate(tmpItem.getDate()))
                            && tmpItem.getType() == 5) {
                        tmpItem.setSelected(true);
                    }
            }
        } else {
            for(PhotoUpImageItem tmpItem : items) {
                if(!tmpItem.isAD())
                    if (formatDate(item.getDate()).equals(formatDate(tmpItem.getDate()))
                            && tmpItem.getType() == 5) {
                        tmpItem.setSelected(false);
                    }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The size text is refreshed only when a group opens; on close the fragment just leaves select
     * mode.
     */
    private void onSelectionChanged(boolean isGrouped) {
        if (isGrouped)
            setSizeText(getSelectedSizeText());
        ((PhotoFragment) fragment).setSelectMode(isGrouped);
    }

    /**
     * Flips the header's selection and copies it to every non-ad row with the same date string,
     * the header included, so the whole day follows the header.
     */
    private void selectGroup(int position) {
        PhotoUpImageItem item = items.get(position);
        item.setSelected(!item.isSelected());
        for(PhotoUpImageItem tmpItem : items) {
            if(!tmpItem.isAD())
            if (formatDate(tmpItem.getDate()).equals(formatDate(item.getDate()))) {
                tmpItem.setSelected(item.isSelected());
            }
        }
        setSizeText(getSelectedSizeText());
        notifyDataSetChanged();
    }

    /**
     * Flips visibility of every row in the tapped day. When the state is still expanded (a close),
     * it also forces those rows hidden and deselected, so closing a group drops its selection.
     */
    private void toggleGroupVisibility(int position) {
        PhotoUpImageItem item = items.get(position);
        for(PhotoUpImageItem photoUpImageItem : items) {
            if(!photoUpImageItem.isAD())
            if(formatDate(photoUpImageItem.getDate()).equals(formatDate(item.getDate())))
                photoUpImageItem.setShow(!photoUpImageItem.isShow());
        }
        if(currentState == expandedState) {
            for(PhotoUpImageItem photoUpImageItem : items) {
                if(!photoUpImageItem.isAD())
                if(formatDate(photoUpImageItem.getDate()).equals(formatDate(item.getDate()))) {
                    photoUpImageItem.setShow(false);
                    photoUpImageItem.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(getItemViewType(i) == 5) {
            if(items.get(i).isAD()) {
                // Alternates native ad types between 0 and 1 across ad binds.
                int adType = adCounter % 2;
                AdAppHelper.getInstance(fragment.getActivity().getApplicationContext()).prepareNative();
                AdAppHelper.getInstance(fragment.getActivity().getApplicationContext()).loadNative(adType);
                ((ViewHolder1)viewHolder).contentLayout.setVisibility(View.GONE);
                ((ViewHolder1)viewHolder).titleContent.setVisibility(View.GONE);
                ((ViewHolder1)viewHolder).adContainer.setVisibility(View.VISIBLE);
                try {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    layoutParams.gravity = Gravity.CENTER;
                    View adView = AdAppHelper.getInstance(fragment.getActivity().getApplicationContext()).getNative(adType);
                    ((ViewHolder1)viewHolder).adContainer.removeAllViews();
                    // A View can have only one parent, so a recycled ad view is detached from its
                    // old container before being added here.
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    ((ViewHolder1)viewHolder).adContainer.addView(adView, layoutParams);
                } catch (Exception e) {
                    // A failure while attaching the ad is only logged, leaving the container
                    // emptied but visible.
                    Log.e("ADKEY", "onResume: BBB" + e.getMessage());
                }
                adCounter++;
            } else {
                ((ViewHolder1) viewHolder).titleContent.setVisibility(View.VISIBLE);
                ((ViewHolder1) viewHolder).contentLayout.setVisibility(View.VISIBLE);
                ((ViewHolder1) viewHolder).adContainer.setVisibility(View.GONE);
                // Every header except the first gets an 8dp top gap, converted with density; at
                // density 2.0 that is 16 pixels.
                if (!items.get(i).isFirst()) {
                    float density = fragment.getResources().getDisplayMetrics().density;
                    viewHolder.itemView.setPadding(0, (int) (8 * density), 0, 0);
                } else
                    viewHolder.itemView.setPadding(0, 0, 0, 0);

                String dateText = formatDate(items.get(i).getDate());
                ((ViewHolder1) viewHolder).dateText.setText(dateText);
                ((ViewHolder1) viewHolder).checkIcon.setVisibility(items.get(i).isShow() ? View.VISIBLE : View.INVISIBLE);
                ((ViewHolder1) viewHolder).checkIcon.setImageResource(items.get(i).isSelected() ? R.drawable.check : R.drawable.uncheck_tm);
                ((ViewHolder1) viewHolder).expandIcon.setTag(Integer.valueOf(i));
                ((ViewHolder1) viewHolder).checkIcon.setTag(Integer.valueOf(i));
            }
        } else {
            // The position tag set here is read back by the click listener from
            // onCreateViewHolder.
            String imagePath = items.get(i).imagePath;
            loadThumbnail(imagePath, ((ViewHolder2)viewHolder).thumbnail);
            ((ViewHolder2)viewHolder).checkBox.setVisibility(items.get(i).isShow() ? View.VISIBLE : View.INVISIBLE);
            ((ViewHolder2)viewHolder).checkBox.setImageResource(items.get(i).isSelected() ? R.drawable.check : R.drawable.uncheck_tm);
            viewHolder.itemView.setTag(Integer.valueOf(i));
        }

    }

    /**
     * The default-locale medium date string is the grouping key, so two timestamps on the same
     * calendar day match and the time of day is ignored.
     */
    private String formatDate(Long date) {
        return DateFormat.getDateInstance().format(new Date(date));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field drives the layout choice, with 5 meaning a header or ad row.
        return items.get(position).getType();
    }

    /**
     * Holds a header row's date, check and expand icons, plus the containers swapped between
     * header content and a native ad.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        @BindView(R.id.date_text) TextView dateText;
        @BindView(R.id.check_icon) ImageView checkIcon;
        @BindView(R.id.expand_icon) ImageView expandIcon;
        @BindView(R.id.ret1) View titleContent;
        @BindView(R.id.content_title)
        FrameLayout contentLayout;
        @BindView(R.id.ad_content)
        FrameLayout adContainer;

        ViewHolder1(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds a photo cell's thumbnail and its check mark.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        @BindView(R.id.thumb_view) ImageView thumbnail;
        @BindView(R.id.check_box) ImageView checkBox;

        ViewHolder2(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Glide loads the file path center-cropped, showing a placeholder drawable until the image is
     * ready.
     */
    private static void loadThumbnail(String imagePath, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .placeholder(R.drawable.iv_moren)
                .centerCrop()
                .into(imageView);
    }
}
