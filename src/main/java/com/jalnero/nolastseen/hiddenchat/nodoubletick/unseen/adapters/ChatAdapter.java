/*
 * Lists the stored messages of one chat as bubbles, choosing a layout for each message from its
 * pack. Binding sets the text, the selection overlay and the row margins. A click opens the media
 * list for texts that contain one of two marker strings. A long press turns on marking mode and
 * selects that row, and while marking is on each tap also flips the row's selection. delete() then
 * removes every selected model from the list and from Repository, and ends marking mode. The list
 * is kept by reference, so the caller and the adapter see the same changes.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Model;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.media.MediaList;

import java.util.List;

/**
 * Shows one bubble per Model, with the layout picked by its pack. A long press starts marking
 * mode, and taps then also toggle selection until the marked messages are deleted.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyChatHolder> {

    /**
     * Used by the holders' click handlers to start MediaList and to show toasts.
     */
    private Context context;
    private List<Model> chatList;
    private LayoutInflater inflater;
    /**
     * Template layout params; each bind replaces it with a fresh copy before setting margins.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Bubble margins in pixels, read once from dimension resources.
     */
    private int top, left, bottom;
    /**
     * Holds the model of the row being bound and is reassigned on every onBindViewHolder call.
     */
    private Model model;
    /**
     * Set by a long press and cleared by delete(); while it is set, taps toggle selection as well
     * as checking for media.
     */
    private boolean isMarking;

    public static final int TYPE_MESSENGER = 1;
    public static final int TYPE_WHATSAPP = 2;
    public static final int TYPE_AD = 3;
    public static final String MEDIA_KEY = "MEDIA_KEY";

    public ChatAdapter(Context context, List<Model> list) {
        this.context = context;
        this.chatList = list;
        this.inflater = LayoutInflater.from(context);
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Resources r = context.getResources();
        // getDimension returns a float pixel value for the screen density, and the cast drops the
        // fraction.
        this.top = (int) r.getDimension(R.dimen.chat_bubble_top_margin);
        this.bottom = (int) r.getDimension(R.dimen.chat_bubble_bottom_margin);
        this.left = (int) r.getDimension(R.dimen.chat_bubble_left_margin);
    }

    @Override
    public int getItemViewType(int position) {
        // "Messenger" maps to TYPE_MESSENGER; "WhatsApp" and every other pack fall back to
        // TYPE_WHATSAPP, so an unknown pack still gets the default bubble.
        switch (this.chatList.get(position).getPack()) {
            case "Messenger":
                return TYPE_MESSENGER;
            case "WhatsApp":
                return TYPE_WHATSAPP;
            default:
                return TYPE_WHATSAPP;
        }
    }

    @NonNull
    @Override
    public MyChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Only TYPE_MESSENGER has its own layout and all other types share chat_item, so both
        // layouts must provide the ids message, viewSelected and mainLayout for MyChatHolder.
        switch (viewType) {
            case TYPE_AD:
                view = this.inflater.inflate(R.layout.chat_item, parent, false);
                break;
            case TYPE_WHATSAPP:
                view = this.inflater.inflate(R.layout.chat_item, parent, false);
                break;
            case TYPE_MESSENGER:
                view = this.inflater.inflate(R.layout.chat_item_messenger, parent, false);
                break;
            default:
                view = this.inflater.inflate(R.layout.chat_item, parent, false);
        }

        return new ChatAdapter.MyChatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyChatHolder holder, int position) {
        this.model = this.chatList.get(position);
        holder.text.setText(this.model.getText());
        // The overlay follows the model's flag rather than the holder, so a recycled holder shows
        // the right state.
        holder.viewSelected.setVisibility(this.model.isSelected() ? View.VISIBLE : View.GONE);

        // Only the last row gets the bottom margin, so the final bubble keeps space below it. Each
        // row gets its own copy of the params, so the margins of one row leave the others alone.
        this.params = new RelativeLayout.LayoutParams(this.params);
        if (position == this.chatList.size() - 1)
            params.setMargins(this.left, this.top, 0, this.bottom);
        else
            params.setMargins(this.left, this.top, 0, 0);

        holder.text.setLayoutParams(this.params);
    }

    /**
     * Walks the list by index and advances only when the current model stays, because remove
     * shifts later items down. For [A selected, B selected, C]: at x=0 A is removed, B moves to 0
     * and is removed, C moves to 0 and stays, x becomes 1 and the loop ends. Each removed model is
     * deleted through Repository before it leaves the list.
     */
    public void delete() {
        for (int x = 0;x<this.chatList.size();) {
            Model model = this.chatList.get(x);
            if (model.isSelected()) {
                Repository.INSTANCE.deleteTrack(model);
                this.chatList.remove(x);
                continue;
            }

            x++;
        }

        isMarking = false;
        // A full refresh is used because the removed rows may be scattered across the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    class MyChatHolder extends RecyclerView.ViewHolder {

        TextView text;
        View viewSelected;
        RelativeLayout mainLayout;

        MyChatHolder(View view) {
            super(view);
            try {
                this.text = view.findViewById(R.id.message);
                this.viewSelected = view.findViewById(R.id.viewSelected);
                this.mainLayout = view.findViewById(R.id.mainLayout);

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true below consumes the press, so no click runs after it.
                        isMarking = true;
                        chatList.get(getAdapterPosition()).setSelected(true);
                        notifyItemChanged(getAdapterPosition());
                        return true;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Model model = chatList.get(getAdapterPosition());
                        // The Intent is built on every tap but started only when the text holds
                        // one of the two marker strings, and it carries the whole message text
                        // under MEDIA_KEY.
                        Intent intent = new Intent(context, MediaList.class);

                        if (model.getText().contains("\uD83D\uDCF7")) {
                            intent.putExtra(MEDIA_KEY, model.getText());
                            context.startActivity(intent);
                        }else if (model.getText().contains("\uD83C\uDFA5")) {
                            intent.putExtra(MEDIA_KEY, model.getText());
                            context.startActivity(intent);
                        } else Toast.makeText(context, "Not a media file, select video or image", Toast.LENGTH_SHORT).show();
                        // The toggle runs after the media check, so in marking mode a tap on a
                        // media message both opens MediaList and flips its selection.
                        if (isMarking) {
                            chatList.get(getAdapterPosition()).setSelected(!chatList.get(getAdapterPosition()).isSelected());
                            notifyItemChanged(getAdapterPosition());
                        }
                    }
                });
            } catch (Exception ignored) {}
        }
    }
}
