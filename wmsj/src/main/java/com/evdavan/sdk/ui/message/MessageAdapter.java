/*
 * getView builds each row once in code through a RowHolder and reuses recycled rows through the
 * view tag. bind redraws every part of a row each time, reordering its horizontal line depending
 * on whether the message is the account's own or another's. The adapter also serves as the list's
 * scroll listener: it holds back image loading while the list scrolls and redraws once the list is
 * idle. Voice playback state, one MediaPlayer plus the message it plays, lives in the adapter and
 * is shared by all rows, and each start or stop redraws the list so the play mark moves. Row
 * actions are passed to the MessageAdapterListener that the screen sets.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.cache.FileCache;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the chat: the time, then the message in a bubble, the account's own on the right and
 * the others' on the left (with the sender's nick in a group session). Text shows as text, voice
 * as its length (a tap plays or stops it), an image as a picture (a tap opens it, its upload
 * progress shows while sending). Own messages show 发送中 while sending and a red ! when sending
 * failed; tapping the ! resends, a long press deletes. While the session has new messages, the
 * others' messages after the last one read there show 新. The adapter keeps the caller's list.
 */
public class MessageAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * What the rows ask of the screen.
     */
    public interface MessageAdapterListener {
        /**
         * Called when the red ! on an own message that failed to send is tapped.
         */
        void onResend(Message message);

        /**
         * Called on a long press of the text bubble or image of a message whose send state is 1.
         */
        void onDelete(Message message);

        /**
         * Called when an image message's frame is tapped.
         */
        void onImageClick(Message message);
    }

    private static final String TAG = "MessageAdapter";

    private Context context;
    /**
     * The caller's list itself, read directly by getCount, getItem and getView. The caller must
     * call notifyDataSetChanged after changing it.
     */
    private List<Message> messages;
    /**
     * Session type 2 marks a group chat, where nicks show. Its id also keys the last-read id in
     * setHasNewMessage, so set the session before that call.
     */
    private Session session;
    private MessageAdapterListener listener;
    /**
     * False while the list is scrolling; it is passed to the image loader with every display call.
     */
    private boolean loadImages = true;
    /** The others' messages after this id are new; Long.MAX_VALUE when none is. */
    private long newAfterId = Long.MAX_VALUE;
    /**
     * Shared by all rows; it formats with the device's default locale and time zone, to the
     * minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private MediaPlayer player;
    /**
     * Both are null when nothing is playing. playingMessage is compared by reference in playVoice
     * and bind to choose the stop or play mark.
     */
    private Message playingMessage;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Whether the session has unread messages: they are the others' messages after the last one
     * read in the session (kept when its chat closed).
     */
    public void setHasNewMessage(boolean hasNewMessage) {
        // With no session, or with no new messages, Long.MAX_VALUE leaves no id greater than it,
        // so no 新 mark shows. For example, a stored last-read id of 120 marks the others' messages
        // with ids from 121 up.
        newAfterId = hasNewMessage && session != null ? AppPreferences.getInstance().getMessagePrefs()
                .getCurrentId(context, session.getSessionId()) : Long.MAX_VALUE;
    }

    public void setListener(MessageAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id changes whenever messages are inserted or
        // removed before that row.
        return position;
    }

    /**
     * Converts dp to pixels for the display's density.
     */
    private int dp(int value) {
        return DensityUtil.dip2px(context, value);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // The holder is kept in the tag, so a recycled row skips building and is only bound again.
        if (convertView == null) {
            holder = new RowHolder();
            convertView = holder.build();
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        holder.bind(messages.get(position));
        return convertView;
    }

    // Images load only while the list is idle, as in the gift grid.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, such as a touch scroll or a fling, stops loading. Only the switch
        // back to idle triggers a redraw, so visible rows then fetch the images they skipped.
        boolean load = scrollState == SCROLL_STATE_IDLE;
        if (load != loadImages) {
            loadImages = load;
            if (loadImages) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Plays a voice message from the voice cache ("audio", message id), or from its content URL
     * when it is not cached. Tapping the message that is playing stops it.
     */
    void playVoice(final Message message) {
        // Checked before stopVoice, which clears playingMessage. Tapping the message that is
        // playing therefore only stops it.
        boolean same = message == playingMessage;
        stopVoice();
        if (same) {
            return;
        }
        String path = FileCache.getInstance(context).getDefaultCache().getFilePath("audio",
                String.valueOf(message.getMessageId()));
        // Falls back to the message content when the cache gives no path or the file is gone;
        // MediaPlayer then reads that content as its source.
        if (path == null || !new File(path).exists()) {
            path = message.getContent();
        }
        // Nothing to play; stopVoice has already redrawn if anything was playing.
        if (path == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // Playback starts only once the asynchronous prepare finishes, so preparing a network
            // source does not block the caller.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            // Set before prepareAsync, so the redraw below already shows the stop mark while the
            // player prepares.
            playingMessage = message;
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.debug(TAG, "cannot play " + path + ": " + e);
            // On a failed setup, the partly built player is released and the mark is cleared.
            stopVoice();
        }
        // Redraws so the tapped row shows ■, or shows ▶ again after a failure.
        notifyDataSetChanged();
    }

    /**
     * Stops the voice message that is playing, if any (also before a recording starts).
     */
    public void stopVoice() {
        if (player != null) {
            // stop throws IllegalStateException in states where stopping is not allowed, such as
            // while the player is still preparing; the player is released either way.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            player.release();
            player = null;
        }
        // Redraws only when a message was marked, so a stop with nothing playing causes no redraw.
        if (playingMessage != null) {
            playingMessage = null;
            notifyDataSetChanged();
        }
    }

    private boolean isOwn(Message message) {
        Account account = SdkCore.getInstance().getCurrentAccount(context);
        // Compares user ids. With no current account, every message counts as another's.
        return account != null && account.getUserId() == message.getUserId();
    }

    /**
     * Holds references to one row's views; build creates them once, and bind fills them for a
     * message each time the row is shown.
     */
    private final class RowHolder {
        TextView timeText;
        LinearLayout line;
        ImageView avatar;
        TextView nickText;
        TextView stateText;
        TextView textContent;
        FrameLayout imageFrame;
        ImageView imageContent;
        TextView progressText;

        /**
         * The row is a vertical layout holding the time and then a horizontal line of avatar, body
         * and state text. The avatar's 40dp size and margins survive bind's reordering, because a
         * removed view keeps its layout params and addView without params reuses them.
         */
        View build() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(8), dp(6), dp(8), dp(6));

            timeText = new TextView(context);
            timeText.setTextColor(Color.GRAY);
            timeText.setTextSize(12);
            timeText.setGravity(Gravity.CENTER_HORIZONTAL);
            row.addView(timeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            nickText = new TextView(context);
            nickText.setTextColor(Color.GRAY);
            nickText.setTextSize(12);
            body.addView(nickText);

            textContent = new TextView(context);
            textContent.setTextColor(Color.parseColor("#242424"));
            textContent.setPadding(dp(10), dp(8), dp(10), dp(8));
            textContent.setMaxWidth(dp(220));
            body.addView(textContent);

            imageFrame = new FrameLayout(context);
            imageContent = new ImageView(context);
            imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The progress text covers the image at the same 120dp size, dimming it with a
            // half-transparent black while the upload runs.
            imageFrame.addView(imageContent, new FrameLayout.LayoutParams(dp(120), dp(120)));
            progressText = new TextView(context);
            progressText.setTextColor(Color.WHITE);
            progressText.setBackgroundColor(Color.parseColor("#80000000"));
            progressText.setGravity(Gravity.CENTER);
            imageFrame.addView(progressText, new FrameLayout.LayoutParams(dp(120), dp(120)));
            body.addView(imageFrame);

            stateText = new TextView(context);
            stateText.setPadding(dp(6), 0, dp(6), 0);

            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            avatarParams.leftMargin = dp(4);
            avatarParams.rightMargin = dp(4);
            line.addView(avatar, avatarParams);
            line.addView(body);
            line.addView(stateText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }

        void bind(final Message message) {
            boolean own = isOwn(message);
            timeText.setText(dateFormat.format(new Date(message.getTime())));

            // Own rows run right to left: state, bubble, avatar.
            line.removeAllViews();
            // The body layout is reached as the nick text's parent, since the holder keeps no
            // field for it.
            View body = (View) nickText.getParent();
            if (own) {
                line.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                line.addView(stateText);
                line.addView(body);
                line.addView(avatar);
            } else {
                line.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                line.addView(avatar);
                line.addView(body);
                line.addView(stateText);
            }
            // A reused row still shows the previous message's pictures until the loader answers.
            avatar.setImageDrawable(null);
            ImageLoader.getInstance(context).displayImage(avatar, message.getAvatar(), loadImages);

            // Nicks show only on the others' messages in a group session, that is, session type 2.
            boolean group = session != null && session.getSessionType() == 2;
            nickText.setVisibility(group && !own ? View.VISIBLE : View.GONE);
            nickText.setText(message.getNick());

            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(8));
            bubble.setColor(own ? Color.parseColor("#c8e6a0") : Color.WHITE);
            // Only the text bubble gets this background; image messages show without a bubble.
            textContent.setBackgroundDrawable(bubble);

            int type = message.getMessageType();
            // Type 2 is an image and type 1 is voice; any other type shows its content as text.
            if (type == 2) {
                textContent.setVisibility(View.GONE);
                imageFrame.setVisibility(View.VISIBLE);
                imageContent.setImageDrawable(null);
                ImageLoader.getInstance(context).displayImage(imageContent, message.getContent(), loadImages);
                // Send state 2, sending, shows the upload percentage over the image; for example,
                // progress 45 shows "45%".
                if (message.getSendState() == 2) {
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(message.getProgress() + "%");
                } else {
                    progressText.setVisibility(View.GONE);
                }
                imageFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(message);
                        }
                    }
                });
            } else {
                imageFrame.setVisibility(View.GONE);
                textContent.setVisibility(View.VISIBLE);
                if (type == 1) {
                    // The mark follows playingMessage, so the playing message shows ■ and the
                    // others show ▶, followed by the length in seconds, for example ▶ 12".
                    textContent.setText((message == playingMessage ? "■ " : "▶ ") + message.getVoiceLength() + "\"");
                    textContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(message);
                        }
                    });
                } else {
                    textContent.setText(message.getContent());
                    // Cleared because a recycled row may still carry a voice row's play listener.
                    textContent.setOnClickListener(null);
                }
            }

            View.OnLongClickListener deleteListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only failed messages, send state 1, can be deleted. Returning false
                    // otherwise leaves the long press unhandled.
                    if (listener != null && message.getSendState() == 1) {
                        listener.onDelete(message);
                        return true;
                    }
                    return false;
                }
            };
            textContent.setOnLongClickListener(deleteListener);
            imageFrame.setOnLongClickListener(deleteListener);

            // -1 new and 2 sending show 发送中, 1 failed shows the resend mark, 0 sent nothing; the
            // others' new messages show 新.
            int state = message.getSendState();
            // Own messages are judged by send state. The 新 check compares ids only for the others'
            // messages: with newAfterId 120, message 121 shows 新 and 120 does not.
            if (own && (state == -1 || state == 2)) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("发送中");
                stateText.setTextColor(Color.GRAY);
                stateText.setOnClickListener(null);
            } else if (own && state == 1) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("!");
                stateText.setTextColor(Color.RED);
                stateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onResend(message);
                        }
                    }
                });
            } else if (!own && message.getMessageId() > newAfterId) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("新");
                stateText.setTextColor(Color.RED);
                stateText.setOnClickListener(null);
            } else {
                stateText.setVisibility(View.GONE);
                // The listener is cleared so that a hidden state text on a recycled row cannot
                // trigger a resend.
                stateText.setOnClickListener(null);
            }
        }
    }
}
