package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.util.DensityUtil;

/**
 * Full-screen overlay shown while a voice message is recorded: a dark box in the middle with a
 * level meter and the seconds recorded so far. playAudioAnimation shows it, stopAudioAnimation
 * hides it. It takes no touches, so the finger on the talk button keeps its gesture.
 */
public class CustomVoiceMessageView extends FrameLayout {

    /** Recorder level (volume / 10) that lights every bar. */
    private static final int MAX_LEVEL = 3276;
    private static final int BAR_COUNT = 7;

    private LevelView levelView;
    private TextView timeText;

    public CustomVoiceMessageView(Context context) {
        super(context);
        init(context);
    }

    private int dp(int value) {
        return DensityUtil.dip2px(getContext(), value);
    }

    private void init(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(16), dp(16), dp(16), dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#b0000000"));
        background.setCornerRadius(dp(10));
        box.setBackgroundDrawable(background);

        levelView = new LevelView(context);
        box.addView(levelView, new LinearLayout.LayoutParams(dp(90), dp(70)));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(8);
        box.addView(timeText, textParams);

        addView(box, new FrameLayout.LayoutParams(dp(150), dp(150), Gravity.CENTER));
        setVoiceMessageData(0, 0);
    }

    /**
     * @param seconds whole seconds recorded
     * @param level   the recorder's volume divided by 10 (0 to about 3276)
     */
    public void setVoiceMessageData(int seconds, int level) {
        timeText.setText(seconds + "\"");
        levelView.setLevel(level);
    }

    /**
     * Shows the overlay from 0 seconds.
     */
    public void playAudioAnimation() {
        setVoiceMessageData(0, 0);
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /**
     * Hides the overlay.
     */
    public void stopAudioAnimation() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Column of bars, lit from the bottom up as the level rises.
     */
    private final class LevelView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int litBars;

        LevelView(Context context) {
            super(context);
        }

        void setLevel(int level) {
            int bars = Math.min(BAR_COUNT, Math.max(0, level) * BAR_COUNT / MAX_LEVEL + 1);
            if (bars != litBars) {
                litBars = bars;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float barHeight = getHeight() / (float) (BAR_COUNT * 2 - 1);
            for (int i = 0; i < BAR_COUNT; i++) {
                // Bar 0 is the lowest and shortest.
                float bottom = getHeight() - i * 2 * barHeight;
                float width = getWidth() * (i + 1) / (float) BAR_COUNT;
                paint.setColor(i < litBars ? Color.WHITE : Color.parseColor("#55ffffff"));
                canvas.drawRect((getWidth() - width) / 2, bottom - barHeight, (getWidth() + width) / 2, bottom,
                        paint);
            }
        }
    }
}
