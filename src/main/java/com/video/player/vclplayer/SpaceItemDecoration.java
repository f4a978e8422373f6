/*
 * Spacing hook for RecyclerView items: getItemOffsets never writes to outRect, so no item,
 * whatever its position, receives any extra offset.
 */
package com.video.player.vclplayer;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos =  parent.getChildAdapterPosition(view);
        if (pos == 0) {
            return;
        } else if (pos % 5 == 0){
        }
    }
}
