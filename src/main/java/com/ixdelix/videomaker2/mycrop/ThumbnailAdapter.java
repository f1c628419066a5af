/*
 * Fills a RecyclerView with thumbnails of video files given as paths. Each row inflates
 * c_square_frame_item, sizes its frame from the screen size and loads the file through Glide at
 * that size. A click stores the row's position in selectedPosition and reports it to the
 * ThumbnailClickListener. setVideoPaths replaces the list and rebinds every row.
 */
package com.ixdelix.videomaker2.mycrop;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdelix.videomaker2.R;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    private ArrayList<String> videoPaths;
    private Context context;
    /**
     * Called on every click. It must not be null, since bindThumbnail calls it without a check.
     */
    private ThumbnailClickListener itemClickListener;
    private int selectedPosition;
    private final DisplayMetrics metrics;
    DisplayMetrics screenMetrics;
    private int itemWidth;
    private int itemHeight;


    public interface ThumbnailClickListener
    {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        // videoPaths must not be null, since its size is read directly.
        return videoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailViewHolder) holder, position);
    }

    public ThumbnailAdapter(Context context, ThumbnailClickListener listener, ArrayList<String> videoPaths, DisplayMetrics metrics)
    {
        this.videoPaths = videoPaths;
        this.context = context;
        this.itemClickListener = listener;
        this.metrics = metrics;
        // Item size comes from the screen metrics, not the metrics argument. Width is the full
        // screen width and height is the screen height / 2.7, e.g. 1080 by 1920 gives 1080 by 711.
        screenMetrics = context.getResources().getDisplayMetrics();
        itemWidth = screenMetrics.widthPixels;
        itemHeight = (int) (screenMetrics.heightPixels / 2.7f);
    }

    public void bindThumbnail(ThumbnailViewHolder holder, final int position) {

        // Each path is loaded as a file Uri, and Glide decodes it at itemWidth by itemHeight.
        Uri uri = Uri.fromFile(new File(videoPaths.get(position)));

        System.out.println("cjkdbcsd        "+itemWidth+"-----"+itemHeight);
        Glide.with(context)
                .load(uri)
                .override(itemWidth, itemHeight)
                .into(holder.thumbnail);

        holder.clicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so it is the row's index when it
                // was last bound.
                selectedPosition = position;
                itemClickListener.onItemClick(position);
            }
        });



    }


/**
 * An inner, non-static class, so it reads the adapter's itemWidth and itemHeight.
 */
public class ThumbnailViewHolder extends RecyclerView.ViewHolder
{
        public ImageView thumbnail;
        public View clicker;

        private final ImageView menuButton, thumbnailCopy;
        private final RelativeLayout videoLayout;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.theme_img);
            clicker = itemView.findViewById(R.id.list_item_video_clicker);
            menuButton = itemView.findViewById(R.id.menu);
            videoLayout = itemView.findViewById(R.id.video_layout);
            thumbnailCopy=itemView.findViewById(R.id.theme_img);

            // Width itemWidth - 30 plus 15 px margins on each side fills the row, e.g. 1050 + 15 +
            // 15 = 1080 on a screen 1080 px wide.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth-30,itemHeight);
            layoutParams.setMargins(15,15,15,15);
            layoutParams.gravity= Gravity.CENTER;
            videoLayout.setLayoutParams(layoutParams);
        }
    }




    public void setVideoPaths(ArrayList<String> videoPaths)
    {
        this.videoPaths = videoPaths;
        // The caller's list is kept by reference and every row is rebound.
        notifyDataSetChanged();
    }

    public ThumbnailViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // create the view based on the item layout

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_square_frame_item, parent, false);

        // create and return our view holder

        return new ThumbnailViewHolder(view);

    }

}
