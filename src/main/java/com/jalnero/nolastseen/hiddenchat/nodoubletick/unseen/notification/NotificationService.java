/*
 * Listens to posted status-bar notifications and turns those from two messaging packages into
 * saved records and a floating counter bubble. onCreate prepares the repository and builds the
 * bubble once. onNotificationPosted filters by package, builds a Model, saves it through
 * Repository and sends a local "Msg" broadcast with REFRESH set to 1. For WhatsApp, the title is
 * cleaned into finalTitle and counter is raised before showBubble adds or re-adds the bubble and
 * repaints its count and avatar. The bubble's click and remove listeners reset counter and
 * isAdded, and isCalled marks a removal made by showBubble itself.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.HomeActivity;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Model;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.SharedPref;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    /**
     * The single bubble view inflated in initBubble; it is added and removed repeatedly but never
     * inflated again.
     */
    private BubbleLayout bubbleView;
    private BubblesManager bubblesManager;
    private TextView counterText;
    private TextView avatar;
    /**
     * Number of WhatsApp messages counted on the bubble; both bubble listeners reset it to 0.
     */
    private int counter = 0;
    Context context;
    private SharedPref sharedPref;
    /**
     * True while the bubble is taken to be on screen; showBubble uses it to choose between a first
     * add and a remove-and-re-add.
     */
    private boolean isAdded = false;
    /**
     * Set by showBubble when it re-adds the bubble, so the remove listener can keep isAdded true
     * and the counter intact instead of resetting them.
     */
    private boolean isCalled = false;
    /**
     * Sender name cleaned from the latest WhatsApp title. It is kept between notifications, so if
     * parsing throws, the previous sender is saved with the new text.
     */
    private String finalTitle;
    /**
     * Recent WhatsApp messages, used only to drop repeats by text; once it holds more than 200
     * entries it is cleared, so older repeats are shown again.
     */
    List<Model> lastMessageList = new ArrayList<>();
    /**
     * Color resource ids; setbubbleText picks one at random for the avatar background on every
     * repaint.
     */
    private int[] colors = { R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4,
            R.color.color_5, R.color.color_6, R.color.color_7, R.color.color_8, R.color.color_9,
            R.color.color_10};
    private Model lastModel;

    @Override
    public void onCreate() {
        Fabric.with(this, new Crashlytics());
        super.onCreate();
        context = getApplicationContext();
        sharedPref = new SharedPref(this);
        // The repository must be ready here because onNotificationPosted saves through it.
        Repository.INSTANCE.init(this);
        // The bubble is built once per service lifetime; onDestroy removes it.
        initBubble();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i("TAG", "onNotificationPosted");
        String pack = sbn.getPackageName();
        // Stays empty when the notification has no ticker text: the Messenger branch requires a
        // non-empty ticker, while the WhatsApp branch handles only an empty one.
        String ticker = "";
        if (sbn.getNotification().tickerText != null) {
            ticker = sbn.getNotification().tickerText.toString();
        }
        Bundle extras = sbn.getNotification().extras;
        String title = extras.getString(Notification.EXTRA_TITLE);
        String content = "";
        // When the text extra is missing, getCharSequence gives null, toString throws, and content
        // stays "".
        try {
            content = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // for Messenger
        if (pack.contains("com.facebook.orca")) {
            // For this package, only notifications that carry a ticker and a title are saved.
            if (!ticker.equals("") && title != null) {
                Model model = new Model();
                model.setText(content);
                model.setName(title);
                model.setPack("Messenger");
                Repository.INSTANCE.saveTrack(model);

                Intent msgrcv = new Intent("Msg");
                msgrcv.putExtra("REFRESH", 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
            }
        }

        // for WhatsApp
        if (pack.contains("com.whatsapp")) {
            if (ticker.equals("")) { // it is whatsapp msg

                // check if current message is already showed
                for (int i = lastMessageList.size() - 1; i >= 0; i--) {
                    if (lastMessageList.get(i).getText().equals(content))
                        return;
                }

                if (lastMessageList.size() > 200) {
                    lastMessageList.clear();
                }

                lastModel = new Model();
                lastModel.setName(title);
                lastModel.setText(content);
                lastMessageList.add(lastModel);

                // These read back the model just added, so they equal title and content.
                String name = lastMessageList.get(lastMessageList.size() - 1).getName();
                String text = lastMessageList.get(lastMessageList.size() - 1).getText();

                try {
                    // A missing title, or one containing "WhatsApp" or "Deleting", returns early,
                    // with nothing saved and no broadcast sent.
                    if(name == null || name.contains("WhatsApp")){
                        return;
                    } else if (name.contains("Deleting")) {
                        return;
                    } else if (name.contains("messages):")) {
                        // Example: "Alice (3 messages):" becomes "Alice ", and the trailing space
                        // is trimmed at save. If the title has no '(', indexOf gives -1 and
                        // substring throws before counter is raised.
                        finalTitle = name.substring(0, name.indexOf('('));
                        counter++;
                        showBubble();
                    } else if (name.contains(":") && !name.contains("messages):")) {
                        // Example: "Bob:" becomes "Bob". This is the only branch that also strips
                        // zero-width spaces (U+200B).
                        String tmp = name.replace(":", "");
                        if (tmp.contains("\u200B"))
                            finalTitle = tmp.replaceAll("\u200B", "");
                        else
                            finalTitle = tmp;
                        counter++;
                        showBubble();
                    } else if (!name.contains(":") && !name.contains("messages):")) {
                        // Any other title is used as it is.
                        finalTitle = name;
                        counter++;
                        showBubble();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Saved even when title parsing threw; the name is left unset only if finalTitle
                // was never assigned.
                Model model = new Model();
                model.setText(text);
                if (finalTitle != null)
                    model.setName(finalTitle.trim());
                model.setPack("WhatsApp");
                Repository.INSTANCE.saveTrack(model);

                // Tells local receivers registered for "Msg" to reload, the same as in the
                // Messenger branch.
                Intent msgrcv = new Intent("Msg");
                msgrcv.putExtra("REFRESH", 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onDestroy() {
        bubblesManager.removeBubble(bubbleView);
        super.onDestroy();
    }

    private void initBubble() {
        bubblesManager = new BubblesManager.Builder(this)
                .setTrashLayout(R.layout.bubble_trash_layout)
                .build();
        bubblesManager.initialize();
        // Inflated with no parent, because the bubble manager attaches it when addBubble is
        // called.
        bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
        avatar = bubbleView.findViewById(R.id.avatar);
        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                try {
                    Intent intent = new Intent(NotificationService.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A click opens HomeActivity, takes the bubble down and restarts the count from
                // zero.
                bubblesManager.removeBubble(bubbleView);
                counter = 0;
                isAdded = false;
            }
        });
        counterText = bubbleView.findViewById(R.id.counter);
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
                // A removal flagged by showBubble keeps the bubble counted as added. Any other
                // removal is a dismissal and resets the state.
                if (isCalled) {
                    isAdded = true;
                    isCalled = false;
                } else {
                    isAdded = false;
                    counter = 0;
                }
            }
        });
    }

    private void showBubble() {
        // Runs only when SharedPref's bubble flag is on and its app-launch flag is off; otherwise
        // the counter still rises but nothing is drawn.
        if (sharedPref.getBubble() && !sharedPref.getAppLaunch()) {
            if (!isAdded) {
                Log.i("TAG", "not added");
                counterText.setText("" + counter);
                bubblesManager.addBubble(bubbleView, 0, 600);
                isAdded = true;
                setbubbleText();
            } else {
                Log.i("TAG", "added");
                // Re-adds the bubble at the same position (0, 600) so the new count and avatar
                // appear. isCalled marks this removal for the remove listener.
                bubblesManager.removeBubble(bubbleView);
                bubblesManager.addBubble(bubbleView, 0, 600);
                isAdded = true;
                isCalled = true;
                setbubbleText();
            }
        }
    }

    private void setbubbleText() {
        counterText.setText("" + counter);
        // finalTitle must be non-empty. An empty title throws here, and the exception is caught in
        // onNotificationPosted.
        String firstLetter = String.valueOf(finalTitle.charAt(0));
        try {
            // If the eighth character is a digit, the avatar shows "U" instead of the initial. For
            // example, in "+1 555 0100" index 7 is '0'. Titles shorter than eight characters
            // throw, and the first letter is kept.
            String eighthLetter = String.valueOf(finalTitle.charAt(7));
            if (TextUtils.isDigitsOnly(eighthLetter))
                firstLetter = "U";
        } catch (Exception e) {

        }

        avatar.setText(firstLetter);
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setShape(GradientDrawable.OVAL);
        Random rnd = new Random();
        // A new random color is chosen on each repaint, so the avatar color can change with every
        // message.
        int color = colors[rnd.nextInt(colors.length)];
        bgShape.setColor(context.getResources().getColor(color));
        avatar.setBackground(bgShape);
    }
}
