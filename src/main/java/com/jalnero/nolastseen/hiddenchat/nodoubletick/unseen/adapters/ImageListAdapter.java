/*
 * Shows status images as thumbnails, and every position divisible by five gets a native ad layout
 * instead. onCreateViewHolder picks the layout from getItemViewType. onBindViewHolder loads the
 * StatusModel path into the thumbnail with Glide, but only for image rows. A tap on the thumbnail
 * or on the row passes the StatusModel at that position to the OnItemClickListener given at
 * construction.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.StatusModel;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ImageListAdapter";
    private List<StatusModel> mediaInfoList;
    private Context context;
    private OnItemClickListener itemClickListener;

    public ImageListAdapter(Context context, List<StatusModel> mediaInfoList, OnItemClickListener itemClickListener) {
        this.context = context;
        this.mediaInfoList = mediaInfoList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 is an image row; every other type inflates native_ad.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.layout_image_item, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.native_ad, parent, false);
            // The ad holder binds nothing into its view.
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast matches onCreateViewHolder, which builds an ImageViewHolder only for type 0.
        if (getItemViewType(position) == 0) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            StatusModel mediaInfo = mediaInfoList.get(position);
            Glide.with(context)
                    .load(mediaInfo.getPath())
                    .into(imageViewHolder.imageView_thumbnail);
        }
    }

    // every fifth position is an ad slot
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 5 and 10 give type 1. The ad takes the place of the list entry at that
        // index rather than shifting the rest, so positions map straight onto list indices.
        return position % 5 == 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, position 0, which is an ad slot, so
        // onBindViewHolder never indexes the empty list.
        return mediaInfoList.size() == 0 ? 1 : mediaInfoList.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView_thumbnail;

        ImageViewHolder(View view) {
            super(view);
            imageView_thumbnail = view.findViewById(R.id.imageView_thumbnail);
            // The image and the whole row share one handler, so a tap anywhere on the item reports
            // it.
            imageView_thumbnail.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            // The adapter position is the list index because ad rows do not shift entries.
            itemClickListener.onItemClick(mediaInfoList.get(getAdapterPosition()));
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
