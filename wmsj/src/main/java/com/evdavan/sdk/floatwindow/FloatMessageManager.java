/*
 * Shows the floating widget's overlay extras: sliding "spread" panels, short message bubbles next
 * to the widget, pulsing and ring-shaped background animations. The constructor inflates every
 * spread and message layout and adds each one to the WindowManager up front, so later calls only
 * reposition, show or hide them with updateViewLayout and visibility changes. A message is placed
 * from the widget's current state and adsorb location, animated in, and hidden after a delay by
 * hideHandler. expandSpread must run before collapseSpread, startPulse or stopPulse, because it is
 * what sets spreadContent and messageView. removeSpreadViews and removeMessageViews take the
 * windows down again.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Location;
import com.evdavan.sdk.floatwindow.AbstractFloatView.StateType;
import com.evdavan.sdk.floatwindow.FloatViewStateHandler.BitmapCropper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.customerservice.CustomerServiceFragment;
import com.evdavan.sdk.ui.friend.FriendListFragment;
import com.evdavan.sdk.ui.account.BindAccountFragment;
import com.evdavan.sdk.ui.userinfo.SetSexFragment;
import com.evdavan.sdk.ui.userinfo.UserInfoFragment;
import com.evdavan.sdk.ui.setting.FragmentSetting;
import com.evdavan.sdk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class FloatMessageManager extends FloatGroupHost
{
    /**
     * Counts how many of the three ring animations have ended; the listener in
     * createSpreadAnimation resets it to 0 when it reaches 3.
     */
    private AtomicInteger animationCounter;
    private View bgView1;
    private View bgView2;
    private View bgView3;
    /**
     * Ring animation sets started by showFloatBackgrounds; they are cancelled and cleared once all
     * three have ended.
     */
    private List<AnimatorSet> showAnimators;
    /**
     * Pulse sets started by startPulse; they repeat forever, so stopPulse must cancel them.
     */
    private List<AnimatorSet> pulseAnimators;
    /**
     * Set to true when a message starts animating in and to false as soon as any fade-out starts,
     * not when the fade-out ends.
     */
    private boolean messageShowing;
    /**
     * Posts the delayed hide for the current message; showMessage removes all of its pending
     * callbacks before posting a new one.
     */
    private final Handler hideHandler = new Handler();
    /**
     * One params object shared by all six message layouts; setMessageLayoutParams overwrites its
     * gravity and position before each updateViewLayout, so it holds only the latest placement.
     */
    private WindowManager.LayoutParams messageLayoutParams;
    private ViewGroup messageLeftTopLayout;
    private ViewGroup messageRightTopLayout;
    private View messageView;
    private ViewGroup messageLeftLayout;
    private ViewGroup messageRightLayout;
    private ViewGroup messageLeftBottomLayout;
    private ViewGroup messageRightBottomLayout;
    /**
     * The spread content of whichever side expandSpread opened last; collapseSpread animates this
     * same instance.
     */
    private SpreadLinearLayout spreadContent;
    private ViewGroup spreadRightLayout;
    private ViewGroup spreadLeftLayout;
    private WindowManager.LayoutParams spreadLayoutParams;
    /**
     * Static, so the width is shared by all instances; expandSpread reads it once from the left
     * spread layout and reads it again on later calls while it is still 0.
     */
    private static int spreadWidth;
    private FloatView floatView;

    private int screenWidth;
    private int screenHeight;

    /**
     * context, windowManager, rootView and rootLayoutParams are inherited fields that are filled
     * in here; every spread and message window is attached before the constructor returns.
     */
    public FloatMessageManager(final FloatView floatView, final Context context,
            final WindowManager windowManager, final Direction direction,
            float rate)
    {
        showAnimators = new ArrayList<AnimatorSet>();
        pulseAnimators = new ArrayList<AnimatorSet>();
        animationCounter = new AtomicInteger();

        this.floatView = floatView;
        // The application context is kept so the overlay does not hold on to the caller's context;
        // inflation below still uses the context that was passed in.
        this.context = context.getApplicationContext();
        this.windowManager = windowManager;

        // Screen size is read once, so the starting position is based on the display size at
        // construction time.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        rootView = (RelativeLayout)LayoutInflater.from(context).inflate(
                ResourceHelper.getResourceId(context, "lib_view_floatview",
                        "layout"), null);
        bgView1 = rootView.findViewById(ResourceHelper.getResourceId(context,
                "floatViewBg1", "id"));
        bgView2 = rootView.findViewById(ResourceHelper.getResourceId(context,
                "floatViewBg2", "id"));
        bgView3 = rootView.findViewById(ResourceHelper.getResourceId(context,
                "floatViewBg3", "id"));

        // The root window is not focusable, so key input stays with the app underneath, and it is
        // anchored top-left, so x and y count from that corner.
        rootLayoutParams = new WindowManager.LayoutParams();
        rootLayoutParams.format = PixelFormat.RGBA_8888;
        rootLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        rootLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        rootLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // RIGHT starts the widget at x = screenWidth, the right edge, and any other direction
        // starts it at 0.
        rootLayoutParams.x = direction == Direction.RIGHT ? screenWidth : 0;
        // rate is a fraction of the screen height; for example 0.25 on a 1920-pixel screen gives y
        // = 480, and a rate of 0 or less, or above 1, puts the widget at the top.
        if (rate <= 0 || rate > 1)
        {
            rootLayoutParams.y = 0;
        }
        else
        {
            rootLayoutParams.y = (int)(screenHeight * rate);
        }
        rootLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rootLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Both spread layouts share these params; expandSpread sets gravity and y just before it
        // shows one of them.
        spreadLayoutParams = new WindowManager.LayoutParams();
        spreadLayoutParams.format = PixelFormat.RGBA_8888;
        spreadLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        spreadLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        spreadLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        spreadLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Both spread windows are added at once and kept attached; they are shown and hidden
        // through visibility rather than being added again.
        spreadRightLayout = (ViewGroup)LayoutInflater.from(context).inflate(
                ResourceHelper.getResourceId(context,
                        "lib_view_floatview_spread_right", "layout"), null);
        windowManager.addView(spreadRightLayout, spreadLayoutParams);
        spreadLeftLayout = (ViewGroup)LayoutInflater.from(context).inflate(
                ResourceHelper.getResourceId(context,
                        "lib_view_floatview_spread_left", "layout"), null);
        windowManager.addView(spreadLeftLayout, spreadLayoutParams);

        // The message bubble size is fixed at 215 by 50 dp, converted to pixels for this device's
        // density.
        messageLayoutParams = new WindowManager.LayoutParams();
        messageLayoutParams.format = PixelFormat.RGBA_8888;
        messageLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        messageLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        messageLayoutParams.width = DensityUtil.dip2px(context, 215);
        messageLayoutParams.height = DensityUtil.dip2px(context, 50);

        // All six message windows use the same params object when they are added, so each starts
        // with the same size and default position.
        messageLeftLayout = (ViewGroup)LayoutInflater.from(context).inflate(
                ResourceHelper.getResourceId(context,
                        "lib_view_floatview_messagelayout_left", "layout"),
                null);
        windowManager.addView(messageLeftLayout, messageLayoutParams);
        messageRightLayout = (ViewGroup)LayoutInflater.from(context).inflate(
                ResourceHelper.getResourceId(context,
                        "lib_view_floatview_messagelayout_right", "layout"),
                null);
        windowManager.addView(messageRightLayout, messageLayoutParams);

        messageLeftTopLayout = (ViewGroup)LayoutInflater.from(context)
                .inflate(
                        ResourceHelper.getResourceId(context,
                                "lib_view_floatview_messagelayout_left_top",
                                "layout"), null);
        windowManager.addView(messageLeftTopLayout, messageLayoutParams);
        messageLeftBottomLayout = (ViewGroup)LayoutInflater.from(context)
                .inflate(
                        ResourceHelper.getResourceId(context,
                                "lib_view_floatview_messagelayout_left_bottom",
                                "layout"), null);
        windowManager.addView(messageLeftBottomLayout, messageLayoutParams);

        messageRightTopLayout = (ViewGroup)LayoutInflater.from(context)
                .inflate(
                        ResourceHelper.getResourceId(context,
                                "lib_view_floatview_messagelayout_right_top",
                                "layout"), null);
        windowManager.addView(messageRightTopLayout, messageLayoutParams);
        messageRightBottomLayout = (ViewGroup)LayoutInflater.from(context)
                .inflate(
                        ResourceHelper.getResourceId(context,
                                "lib_view_floatview_messagelayout_right_bottom",
                                "layout"), null);
        windowManager.addView(messageRightBottomLayout, messageLayoutParams);

        // Sends MESSAGE_NEW_TIP to the float view's handler once every window exists; showMessage
        // removes pending ones of this message if updating a message window fails.
        this.floatView.getHandler().sendMessage(
                this.floatView.getHandler().obtainMessage(AbstractFloatView.MESSAGE_NEW_TIP));
    }

    /**
     * Fades the view to alpha 0 and shrinks it from its current scale to 0.1 over 300 ms, then
     * hides its parent layout; the started set is returned so a caller can end it at once.
     */
    private Animator fadeOutView(final View view)
    {
        AnimatorSet set = new AnimatorSet();
        // Cleared at the start, so isMessageShowing reports false while the fade-out is still
        // running.
        messageShowing = false;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1F, 0F });
        // A single value animates from the view's current scale, so this works even when the show
        // animation did not finish.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.1F });
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.1F });
        set.play(animator1).with(animator2).with(animator3);

        set.addListener(new AnimatorListenerAdapter()
        {

            @Override
            public final void onAnimationEnd(Animator animation)
            {
                // Hiding the parent, not the content view, takes the whole message layout off
                // screen.
                super.onAnimationEnd(animation);
                ((View)view.getParent()).setVisibility(View.GONE);
            }

        });
        // The duration is set on the set, so it applies to all three child animators.
        set.setDuration(300L);
        set.start();
        return set;
    }

    /**
     * Builds the ring effect for one background view: scale grows from 1 to 1.7 while alpha rises
     * to peakAlpha and ends at 0.8.
     */
    private AnimatorSet createSpreadAnimation(View v, float peakAlpha, int duration)
    {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", new float[] { 1F, 1.7F });
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", new float[] { 1F, 1.7F });
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "alpha", new float[] { 0F, peakAlpha, 0.8F });
        configureAnimatorDuration(animator1, duration);
        configureAnimatorDuration(animator2, duration);
        configureAnimatorDuration(animator3, duration);
        set.playTogether(animator1, animator2, animator3);
        set.addListener(new AnimatorListenerAdapter()
        {

            @Override
            public final void onAnimationEnd(Animator animation)
            {
                // once all three background animations have ended, stop them and hide the backgrounds
                animationCounter.incrementAndGet();
                // The durations are 2000, 1000 and 500 ms, so this check is met when the slowest,
                // 2000 ms ring ends.
                if (animationCounter.get() == 3)
                {
                    animationCounter.set(0);
                    for (AnimatorSet aSet : showAnimators)
                    {
                        // Listeners are removed before cancel so that cancelling does not call
                        // this listener again and raise the counter.
                        aSet.removeAllListeners();
                        aSet.cancel();
                    }
                    showAnimators.clear();

                    bgView1.setVisibility(View.GONE);
                    bgView2.setVisibility(View.GONE);
                    bgView3.setVisibility(View.GONE);
                }
                super.onAnimationEnd(animation);
            }

        });
        return set;
    }

    /**
     * Changes only the shared params object; the window moves when showMessage later calls
     * updateViewLayout.
     */
    private void setMessageLayoutParams(int gravity, int x, int y)
    {
        messageLayoutParams.gravity = gravity;
        messageLayoutParams.x = x;
        messageLayoutParams.y = y;
    }

    /**
     * Pulse timing: each 1000 ms run restarts from the first keyframe and repeats until it is
     * cancelled.
     */
    private static void configureAnimatorTiming(ObjectAnimator objectAnimator)
    {
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setDuration(1000L);
    }

    /**
     * Ring timing: the given duration with no repeat, so each ring ends and its end listener
     * fires.
     */
    private static void configureAnimatorDuration(ObjectAnimator objectAnimator,
            int duration)
    {
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(0);
    }

    /**
     * In INACTIVE or FOLDMENU state the side comes from direction; in the other states it comes
     * from the widget's adsorb location.
     */
    private ViewGroup getMessageLayout(Direction direction)
    {
        ViewGroup layout = null;
        if (FloatView.sCurrentState == StateType.INACTIVE_STATE
                || FloatView.sCurrentState == StateType.FOLDMENU_STATE)
        {
            layout = direction == Direction.RIGHT ? messageRightLayout
                    : messageLeftLayout;
        }
        else
        {
            // Each adsorb location maps to one of the six message layouts; a location outside
            // these six gives null.
            Location location = floatView.getAdsorbState().getLocation();
            if (location == Location.LEFT_TOP)
            {
                layout = messageLeftTopLayout;
            }
            else if (location == Location.LEFT_EDGE)
            {
                layout = messageLeftLayout;
            }
            else if (location == Location.LEFT_BOTTOM)
            {
                layout = messageLeftBottomLayout;
            }
            else if (location == Location.RIGHT_TOP)
            {
                layout = messageRightTopLayout;
            }
            else if (location == Location.RIGHT_EDGE)
            {
                layout = messageRightLayout;
            }
            else if (location == Location.RIGHT_BOTTOM)
            {
                layout = messageRightBottomLayout;
            }
        }
        // Callers skip the message when this is null.
        return layout;
    }

    @Override
    public final ViewGroup getRootView()
    {
        return rootView;
    }

    /**
     * Slides the view by the given deltas over 500 ms, then sets the cropped normal logo as the
     * float view's background and switches it to a new FloatViewStateHandler.
     */
    public final void startTranslateAnimation(final View view, float toXDelta,
            float toYDelta, final BitmapCropper cropper)
    {

        Animation anim = new TranslateAnimation(0, toXDelta, 0, toYDelta);
        anim.setDuration(500);
        // fillAfter is false, so the view goes back to its layout position when the animation
        // ends, and the new state takes over from there.
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The logo is decoded again on each run and passed through the cropper before it
                // is wrapped as a drawable.
                Bitmap bg = BitmapFactory.decodeResource(context
                        .getResources(), ResourceHelper.getResourceId(context,
                        "lib_floatview_logo_normal", "drawable"));
                BitmapDrawable normalBg = new BitmapDrawable(context
                        .getResources(), cropper.crop(bg));

                floatView.getFloatView().setBackgroundDrawable(normalBg);
                // The state change is made only after the slide has finished, so the new state
                // starts with the new background in place.
                floatView.setState(new FloatViewStateHandler(floatView));
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Shows the spread panel on the given side at the widget's height and slides its content in by
     * animating padding from -spreadWidth to 0 over 500 ms.
     */
    public final void expandSpread(Direction direction)
    {
        // The width is cached from the first non-zero reading; if the left layout has not been
        // measured yet, it stays 0 and the slide moves nothing.
        if (spreadWidth == 0)
        {
            spreadWidth = spreadLeftLayout.getWidth();
        }
        ViewGroup spreadLayout = null;
        if (direction == Direction.RIGHT)
        {
            spreadLayout = spreadRightLayout;
        }
        else
        {
            spreadLayout = spreadLeftLayout;
        }
        spreadLayout.setVisibility(View.VISIBLE);
        // The panel is anchored to the same screen edge with x = 0, so it touches that edge; y is
        // copied from the root so the panel lines up with the widget.
        spreadLayoutParams.gravity = direction == Direction.RIGHT ? Gravity.TOP
                | Gravity.RIGHT
                : Gravity.TOP | Gravity.LEFT;
        spreadLayoutParams.x = 0;
        spreadLayoutParams.y = rootLayoutParams.y;

        // The spread window is updated first and the root window is then updated with its own
        // unchanged params.
        windowManager.updateViewLayout(spreadLayout, spreadLayoutParams);

        windowManager.updateViewLayout(rootView, rootLayoutParams);
        spreadContent = (SpreadLinearLayout)spreadLayout
                .findViewById(ResourceHelper.getResourceId(context,
                        "spread_content", "id"));
        // messageView is taken from the spread content that is shown now; startPulse and stopPulse
        // use it.
        messageView = spreadContent.getMessageView();

        // The LEFT direction animates paddingRight and RIGHT animates paddingLeft; with
        // spreadWidth 300 the padding runs from -300 to 0, pulling the content in from outside.
        ObjectAnimator spreadAnimator = ObjectAnimator.ofInt(
                spreadContent,
                direction == Direction.LEFT ? "paddingRight" : "paddingLeft",
                new int[] { -spreadWidth, 0 });
        spreadAnimator.setDuration(500L);
        spreadAnimator.start();
    }

    /**
     * Fills the title and content, wires the close and click actions, places the layout next to
     * the widget, animates it in over 200 ms and schedules hideMessage 8 s later.
     */
    public final void showMessage(Direction direction, final String title,
            final String message, final int type)
    {
        // No message is shown while the menu is unfolded.
        if (FloatView.sCurrentState != StateType.UNFOLDMENU_STATE)
        {

            // In INACTIVE or FOLDMENU state the side comes from direction, otherwise from the
            // adsorb location.
            ViewGroup layout = getMessageLayout(direction);
            if (layout != null)
            {
                final RelativeLayout messageContent = (RelativeLayout)layout
                        .findViewById(ResourceHelper.getResourceId(context,
                                "message_content", "id"));
                // A message already on screen is faded out at once, so only one is shown at a time.
                if (messageShowing)
                {
                    // end() jumps the fade to its final values and runs its end listener at once,
                    // hiding the parent before the new message is set up.
                    fadeOutView(messageContent).end();
                }

                // The delete button only fades the message; clicking anywhere else on the layout
                // also opens a screen chosen by type.
                layout.findViewById(
                        ResourceHelper.getResourceId(context, "delete",
                                "id")).setOnClickListener(
                        new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                fadeOutView(messageContent);
                            }
                        });
                // The listener is replaced on each call, so type, title and message come from the
                // latest showMessage.
                layout.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        fadeOutView(messageContent);
                        // Types 0 to 5 open a screen; any other type only fades the message out.
                        switch (type)
                        {
                            // Type 0 opens the sex setup screen when the current account has no
                            // sex set, the user info screen when it has one, and nothing when
                            // there is no current account.
                            case 0:
                                Account account = SdkCore.getInstance()
                                        .getCurrentAccount(context);
                                if (account != null)
                                {
                                    if (account.getSex() == null)
                                    {
                                        getRootView().getContext()
                                                .startActivity(
                                                        ActivityContainer
                                                                .createIntent(
                                                                        context,
                                                                        SetSexFragment.class));
                                    }
                                    else
                                    {
                                        getRootView().getContext()
                                                .startActivity(
                                                        ActivityContainer
                                                                .createIntent(
                                                                        context,
                                                                        UserInfoFragment.class));
                                    }
                                }
                                break;
                            case 1:
                                getRootView().getContext()
                                        .startActivity(
                                                ActivityContainer.createIntent(
                                                        context,
                                                        FriendListFragment.class));
                                break;
                            // Types 2 and 3 both open the home screen.
                            case 2:
                            case 3:
                                getRootView().getContext().startActivity(
                                        ActivityContainer.getHomeIntent(context));
                                break;
                            // Type 4 opens account binding for a temporary account and settings
                            // for any other account.
                            case 4:
                                if (EvdavanPlatform.getInstance()
                                        .getCurrentAccount(context)
                                        .isTempAccount())
                                {
                                    getRootView().getContext()
                                            .startActivity(
                                                    ActivityContainer
                                                            .createIntent(
                                                                    context,
                                                                    BindAccountFragment.class));
                                }
                                else
                                {
                                    getRootView().getContext()
                                            .startActivity(
                                                    ActivityContainer
                                                            .createIntent(
                                                                    context,
                                                                    FragmentSetting.class));
                                }
                                break;
                            case 5:
                                getRootView().getContext()
                                        .startActivity(
                                                ActivityContainer.createIntent(
                                                        context,
                                                        CustomerServiceFragment.class));
                                break;
                        }

                    }
                });
                ((TextView)layout.findViewById(ResourceHelper.getResourceId(
                        context, "title", "id"))).setText(title);
                // Only type 2 gets a different title colour; every other type uses the default
                // colour, which also resets a layout that was used for type 2 earlier.
                if (type == 2)
                {
                    ((TextView)layout.findViewById(ResourceHelper
                            .getResourceId(context, "title",
                                    "id")))
                            .setTextColor(Color.parseColor("#D45C51"));
                }
                else
                {
                    ((TextView)layout.findViewById(ResourceHelper
                            .getResourceId(context, "title",
                                    "id")))
                            .setTextColor(Color.parseColor("#242424"));
                }

                ((TextView)layout.findViewById(ResourceHelper.getResourceId(
                        context, "content", "id")))
                        .setText(message);
                // When inactive, the bubble sits 47 dp in from the chosen screen edge at the
                // widget's y.
                if (FloatView.sCurrentState == StateType.INACTIVE_STATE)
                {
                    setMessageLayoutParams(
                            direction == Direction.RIGHT ? Gravity.RIGHT
                                    | Gravity.TOP : Gravity.TOP | Gravity.LEFT,
                            DensityUtil.dip2px(context, 47),
                            rootLayoutParams.y);
                }
                else
                {
                    Location location = floatView.getAdsorbState().getLocation();

                    // The TOP variants place the message below the root view and the BOTTOM
                    // variants place it above. The EDGE variants offset it sideways by the root
                    // view's width. Heights are read from the live layouts, so they are 0 until
                    // those layouts have been measured.
                    if (location == Location.LEFT_TOP)
                    {
                        setMessageLayoutParams(Gravity.LEFT | Gravity.TOP, 0,
                                rootLayoutParams.y
                                        + rootView.getHeight());
                    }
                    if (location == Location.LEFT_EDGE)
                    {
                        setMessageLayoutParams(Gravity.LEFT | Gravity.TOP,
                                rootView.getWidth(), rootLayoutParams.y);
                    }
                    if (location == Location.LEFT_BOTTOM)
                    {
                        setMessageLayoutParams(Gravity.LEFT | Gravity.TOP, 0,
                                rootLayoutParams.y
                                        - messageLeftBottomLayout.getHeight()
                                        - rootView.getHeight() - 5);
                    }

                    if (location == Location.RIGHT_TOP)
                    {
                        setMessageLayoutParams(Gravity.RIGHT | Gravity.TOP, 0,
                                rootLayoutParams.y
                                        + rootView.getHeight());
                    }
                    if (location == Location.RIGHT_EDGE)
                    {
                        setMessageLayoutParams(Gravity.RIGHT | Gravity.TOP,
                                rootView.getWidth(), rootLayoutParams.y);
                    }
                    if (location == Location.RIGHT_BOTTOM)
                    {
                        setMessageLayoutParams(Gravity.RIGHT | Gravity.TOP, 0,
                                rootLayoutParams.y
                                        - messageRightBottomLayout.getHeight()
                                        - rootView.getHeight());
                    }

                }

                // Shows the message by growing the content from scale 0 to 1 and bringing alpha
                // from its current value to 1.
                AnimatorSet set = new AnimatorSet();
                messageShowing = true;

                // After a fade-out the content has alpha 0 and scale 0.1, so these values undo it.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(messageContent, "alpha", new float[] { 1F });
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(messageContent, "scaleX", new float[] { 0F, 1F });
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(messageContent, "scaleY", new float[] { 0F, 1F });
                set.play(animator1).with(animator2).with(animator3);

                set.addListener(new AnimatorListenerAdapter()
                {

                    @Override
                    public final void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        ((View)messageContent.getParent())
                                .setVisibility(View.VISIBLE);
                    }

                });
                set.setDuration(200L);
                set.start();
                // Each call schedules its own hide 8 seconds later and cancels an earlier one.
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        hideMessage();
                    }
                }, 8000);
                try
                {
                    // The new position is applied to this one layout through the shared params
                    // object.
                    windowManager.updateViewLayout(layout, messageLayoutParams);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                    // WindowManager throws IllegalArgumentException when the view is not attached;
                    // in that case pending new-tip messages are removed as well.
                    floatView.getHandler().removeMessages(AbstractFloatView.MESSAGE_NEW_TIP);
                }
            }
        }
    }

    /**
     * Called by hideHandler 8 s after showMessage; it picks the layout again from the launcher's
     * current direction and the current state.
     */
    @Override
    public final void hideMessage()
    {

        // The layout is looked up again rather than stored, so with a changed state or location it
        // may differ from the one showMessage used.
        ViewGroup layout = getMessageLayout(FloatServiceLauncher.getInstance()
                .getDirection());
        if (layout != null)
        {
            fadeOutView((RelativeLayout)layout
                    .findViewById(ResourceHelper.getResourceId(context,
                            "message_content", "id")));
        }

    }

    /**
     * Slides the spread content out by animating padding from 0 to -spreadWidth over 500 ms, the
     * reverse of expandSpread; it uses spreadContent from the last expandSpread.
     */
    public final void collapseSpread(Direction direction)
    {
        ObjectAnimator spreadAnimator = ObjectAnimator.ofInt(
                spreadContent,
                direction == Direction.LEFT ? "paddingRight" : "paddingLeft",
                new int[] { 0, -spreadWidth });

        spreadAnimator.setDuration(500L);
        spreadAnimator.start();

        // The listener is added right after start, which still comes before the animation ends, so
        // the end callback fires.
        spreadAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public final void onAnimationEnd(Animator animation)
            {
                spreadLeftLayout.setVisibility(View.GONE);
                spreadRightLayout.setVisibility(View.GONE);
                // Once the slide ends, both spread panels are hidden, the widget goes back to its
                // active fold-menu state and touch is enabled again.
                floatView.setState(floatView.getActiveFoldMenuState());
                floatView.setCanTouch(true);
            }
        });
    }

    /**
     * Reflects the flag in its current value: true from the start of the show animation, false
     * from the start of any fade-out.
     */
    @Override
    public final boolean isMessageShowing()
    {
        return messageShowing;
    }

    /**
     * Makes messageView visible and scales it through 1, 1.2, 1, 2.02 and back to 1 every second,
     * repeating until stopPulse runs.
     */
    public final void startPulse()
    {
        // The list holds only messageView; each view in it gets its own set, and each set is kept
        // in pulseAnimators.
        List<View> views = new ArrayList<View>(2);
        views.add(messageView);
        messageView.setVisibility(View.VISIBLE);
        for (View view : views)
        {
            AnimatorSet set = new AnimatorSet();

            // Both axes use the same keyframes, so the view grows evenly; it ends each cycle at
            // scale 1, so the restart does not jump.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX",
                    new float[] { 1F, 1.2F, 1F, 2.02F, 1F });
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY",
                    new float[] { 1F, 1.2F, 1F, 2.02F, 1F });
            configureAnimatorTiming(animator1);
            configureAnimatorTiming(animator2);
            set.play(animator1).with(animator2);
            set.start();
            pulseAnimators.add(set);
        }
    }

    /**
     * Cancels every pulse set started since the last stop and hides messageView.
     */
    public final void stopPulse()
    {
        for (AnimatorSet set : pulseAnimators)
        {
            set.cancel();
        }
        pulseAnimators.clear();
        messageView.setVisibility(View.GONE);
    }

    /**
     * Starts three expanding rings behind the widget; each ring scales from 1 to 1.7 and fades,
     * and the listener in createSpreadAnimation hides all three after the last one ends.
     */
    public final void showFloatBackgrounds()
    {
        // Clears the list so it holds only the three new sets that the end listener will cancel.
        showAnimators.clear();
        // The durations are staggered at 2000, 1000 and 500 with peak alphas of 0.9, 0.8 and 0.7, so
        // the rings spread at different speeds.
        showAnimators.add(createSpreadAnimation(bgView1, 0.9F, 2000));
        showAnimators.add(createSpreadAnimation(bgView2, 0.8F, 1000));
        showAnimators.add(createSpreadAnimation(bgView3, 0.7F, 500));

        bgView1.setVisibility(View.VISIBLE);
        bgView2.setVisibility(View.VISIBLE);
        bgView3.setVisibility(View.VISIBLE);

        // The views are made visible before the sets start, so every ring is on screen from its
        // first frame.
        for (AnimatorSet set : showAnimators)
        {
            set.start();
        }
    }

    /**
     * Detaches both spread windows; the parent check skips a layout that is already detached,
     * since removing a view that is not attached throws.
     */
    public final void removeSpreadViews()
    {
        // removeViewImmediate detaches the window at once, before this method returns.
        if (spreadLeftLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(spreadLeftLayout);
        }
        if (spreadRightLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(spreadRightLayout);
        }
    }

    /**
     * Detaches all six message windows, skipping any whose parent is already null, so calling this
     * again is harmless.
     */
    public final void removeMessageViews()
    {
        if (messageLeftLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(messageLeftLayout);
        }
        if (messageRightLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(messageRightLayout);
        }

        if (messageLeftTopLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(messageLeftTopLayout);
        }
        if (messageLeftBottomLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(messageLeftBottomLayout);
        }

        if (messageRightTopLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(messageRightTopLayout);
        }
        if (messageRightBottomLayout.getParent() != null)
        {
            windowManager.removeViewImmediate(messageRightBottomLayout);
        }
    }
}
