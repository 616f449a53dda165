/*
 * Lists conversations, one row per Model, using the Messenger layout for Messenger packs and the
 * default layout for all others. Each bound row gets a name, the last text, an avatar letter and
 * an oval background whose color cycles through ten resources in bind order. Row taps and
 * delete-icon taps report the adapter position to the OnItemClick listener. A long press shows the
 * delete icon and vibrates. The inflater and resources are set in onCreateViewHolder, so binding
 * relies on RecyclerView creating a holder before binding it.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Model;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter {

    private List<Model> list;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Receives row taps and delete-icon taps as adapter positions.
     */
    private OnItemClick listener;

    /**
     * Index into colors for the next bound row. It carries over between binds, so a row's color
     * follows bind order rather than its position.
     */
    private int counter;
    static int NoAds;
    /**
     * Ten color resource ids, used in turn as avatar backgrounds.
     */
    private int[] colors = {R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4, R.color.color_5, R.color.color_6, R.color.color_7, R.color.color_8, R.color.color_9, R.color.color_10};

    public static final int TYPE_MESSENGER = 1;
    public static final int TYPE_WHATSAPP = 2;
    public static final int TYPE_AD = 3;

    public MainAdapter(Context context, List<Model> list, OnItemClick listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The MyHolder constructor calls this with getAdapterPosition(), which is
        // RecyclerView.NO_POSITION (-1) before binding; this guard returns TYPE_WHATSAPP instead
        // of indexing the list with -1.
        if (position >= 0) {
            switch (this.list.get(position).getPack()) {
                case "Messenger":
                    return TYPE_MESSENGER;
                case "WhatsApp":
                    return TYPE_WHATSAPP;
                default:
                    return TYPE_WHATSAPP;
            }
        } else return TYPE_WHATSAPP;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Context, inflater and resources are taken from the parent here, and onBindViewHolder and
        // onLongClick use them later.
        this.context = parent.getContext();
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();

        View view;

        switch (viewType) {
            case TYPE_AD: {
                view = inflater.inflate(R.layout.native_ad, parent, false);
                return new AdViewHolder(view);
            }
            case TYPE_WHATSAPP:
                view = this.inflater.inflate(R.layout.main_item, parent, false);
                break;
            case TYPE_MESSENGER:
                view = this.inflater.inflate(R.layout.main_item_messenger, parent, false);
                break;
            default:
                view = this.inflater.inflate(R.layout.main_item, parent, false);
        }

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            Log.e("TAG", "posi " + position);
            Log.e("TAG", "type " + getItemViewType(position));

            if (getItemViewType(position) != TYPE_AD) {
                // onCreateViewHolder builds a MyHolder for every type except TYPE_AD, so this cast
                // matches it.
                MyHolder myHolder = (MyHolder) holder;
                Model model = list.get(position);

                String letter = "";

                // The avatar letter is the first character of the name. Names whose 8th char is a
                // digit show "U" instead. "Alexandra" and "Ann" give their first letter, and
                // "12345678" gives "U". A null or empty name leaves the letter "".
                try {
                    letter = String.valueOf(model.getName().charAt(0));

                    if (model.getName().length() > 7) {
                        int num = model.getName().charAt(7);
                        if (Character.isDigit(num)) {
                            letter = "U";
                        }
                    }
                } catch (Exception ignored) {
                }

                myHolder.name.setText(model.getName());
                myHolder.text.setText(model.getText());
                myHolder.firstLetter.setText(letter);
                // Binding hides the delete icon, so an icon shown by a long press goes away once
                // the row is rebound or recycled.
                myHolder.delete.setVisibility(View.GONE);

                // The counter wraps before use: after ten binds it equals 10, is reset to 0, and
                // the eleventh bound row gets color_1 again.
                if (counter == this.colors.length) counter = 0;

                // Each row gets its own GradientDrawable, so recycled rows do not share one
                // mutable background.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(this.resources.getColor(this.colors[counter]));

                myHolder.icon.setBackground(drawable);
                counter++;
            }
        } catch (Exception e) {
            // If binding fails, the stack trace is printed and the row keeps whatever its holder
            // last showed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (this.list.size() == 0) return 0;
        else return this.list.size();
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClick {
        void onItemClicked(int position);

        void OnItemDeleteClicked(int position);
    }

    public void clearList() {
        // Clears the list passed to the constructor, so the caller's list empties too.
        this.list.clear();
        notifyDataSetChanged();

    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView name, text;
        TextView firstLetter;
        ImageView delete;
        RelativeLayout icon;

        MyHolder(View view) {
            super(view);

            // At construction the position is -1, which getItemViewType maps to TYPE_WHATSAPP, so
            // this branch runs for every MyHolder.
            if (MainAdapter.this.getItemViewType(getAdapterPosition()) != TYPE_AD) {
                this.name = view.findViewById(R.id.title);
                this.text = view.findViewById(R.id.text);
                this.firstLetter = view.findViewById(R.id.first_letter);
                this.delete = view.findViewById(R.id.delete);
                this.icon = view.findViewById(R.id.icon);

                view.setOnClickListener(this);
                view.setOnLongClickListener(this);

                this.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnItemDeleteClicked(getAdapterPosition());
                    }
                });
            }

        }

        @Override
        public void onClick(View view) {
            listener.onItemClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The icon stays visible until the next bind hides it.
            this.delete.setVisibility(View.VISIBLE);

            // A 100 ms vibration, using VibrationEffect on API 26 and later and the older
            // vibrate(long) below that.
            Vibrator v = (Vibrator) MainAdapter.this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                v.vibrate(100);
            }
            // Returning true consumes the long press, so onClick does not also fire.
            return true;
        }
    }
}
