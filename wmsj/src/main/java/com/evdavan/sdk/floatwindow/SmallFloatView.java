package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.account.BindAccountFragment;
import com.evdavan.sdk.ui.friend.FriendRequestFragment;
import com.evdavan.sdk.ui.game.GameAttentionFragment;
import com.evdavan.sdk.ui.profile.ProfileEditFragment;
import com.evdavan.sdk.ui.profile.ProfileFragment;
import com.evdavan.sdk.ui.setting.FragmentSetting;
import com.evdavan.sdk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host for the small floating button. The constructor adds the root params plus six side windows
 * (top, center and bottom on each edge) and six message windows to the WindowManager. They are
 * removed only through removeSideWindows and removeMessageWindows.
 */
public final class SmallFloatView extends FloatGroupHost {
    private SpreadVerticalLayout spreadLayout;
    private View messageView;
    private List<AnimatorSet> showAnimators;
    private List<AnimatorSet> pulseAnimators;
    private AtomicInteger finishedAnimCount;
    private View background1;
    private View background2;
    private View background3;
    private SmallFloatButton controller;
    private ViewGroup leftTopWindow;
    private ViewGroup leftCenterWindow;
    private ViewGroup leftBottomWindow;
    private ViewGroup rightTopWindow;
    private ViewGroup rightCenterWindow;
    private ViewGroup rightBottomWindow;
    private ViewGroup leftMessage;
    private ViewGroup rightMessage;
    private ViewGroup leftTopMessage;
    private ViewGroup leftBottomMessage;
    private ViewGroup rightTopMessage;
    private ViewGroup rightBottomMessage;
    private WindowManager.LayoutParams sideWindowParams;
    private WindowManager.LayoutParams messageWindowParams;
    private int screenWidth;
    private int screenHeight;
    boolean messageVisible;
    private final Handler hideHandler = new Handler();

    /**
     * directionY is a fraction of screen height. Any value outside (0, 1] puts the button at y =
     * 0. For example, with screenHeight 1920 and directionY 0.5, y is 960.
     */
    public SmallFloatView(SmallFloatButton controller, Context context, WindowManager windowManager, AbstractFloatView.Direction direction, float directionY) {
        this.showAnimators = new ArrayList<AnimatorSet>();
        this.pulseAnimators = new ArrayList<AnimatorSet>();
        this.finishedAnimCount = new AtomicInteger();
        this.controller = controller;
        // Only the application context is kept in the field; the caller's context is used just for
        // inflating and resolving resources here.
        this.context = context.getApplicationContext();
        this.windowManager = windowManager;
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        this.rootView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_small", "layout"), null);
        this.background1 = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg1", "id"));
        this.background2 = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg2", "id"));
        this.background3 = rootView.findViewById(ResourceHelper.getResourceId(context, "floatViewBg3", "id"));
        this.rootParams = new WindowManager.LayoutParams();
        this.rootParams.format = PixelFormat.RGBA_8888;
        this.rootParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.rootParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.rootParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Gravity is LEFT|TOP, so x counts from the left edge. For RIGHT the window starts at
        // screenWidth in those coordinates.
        this.rootParams.x = (direction == AbstractFloatView.Direction.RIGHT ? screenWidth : 0);
        if (directionY <= 0 || directionY > 1) {
            this.rootParams.y = 0;
        } else {
            this.rootParams.y = (int) (screenHeight * directionY);
        }
        this.rootParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.rootParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.sideWindowParams = new WindowManager.LayoutParams();
        this.sideWindowParams.format = PixelFormat.RGBA_8888;
        this.sideWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.sideWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // All six side windows share this one params object, and likewise all message windows
        // share messageWindowParams. Positioning one window rewrites the fields the others were
        // last laid out with.
        this.sideWindowParams.width = DensityUtil.dip2px(this.context, 78);
        this.sideWindowParams.height = DensityUtil.dip2px(this.context, 190);

        // Every side window is attached up front. updateWindowPosition only repositions and shows
        // one of them, and hideSideWindows hides them without detaching.
        leftTopWindow = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_windows_left_top", "layout"), null);
        windowManager.addView(leftTopWindow, sideWindowParams);
        leftCenterWindow = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_windows_left_center", "layout"), null);
        windowManager.addView(leftCenterWindow, sideWindowParams);
        leftBottomWindow = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_windows_left_bottom", "layout"), null);
        windowManager.addView(leftBottomWindow, sideWindowParams);

        rightTopWindow = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_windows_right_top", "layout"), null);
        windowManager.addView(rightTopWindow, sideWindowParams);
        rightCenterWindow = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_windows_right_center", "layout"), null);
        windowManager.addView(rightCenterWindow, sideWindowParams);
        rightBottomWindow = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_windows_right_bottom", "layout"), null);
        windowManager.addView(rightBottomWindow, sideWindowParams);

        messageWindowParams = new WindowManager.LayoutParams();
        messageWindowParams.format = PixelFormat.RGBA_8888;
        messageWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        messageWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        messageWindowParams.width = DensityUtil.dip2px(context, 215);
        messageWindowParams.height = DensityUtil.dip2px(context, 50);

        leftMessage = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_messagelayout_left", "layout"), null);
        windowManager.addView(leftMessage, messageWindowParams);

        rightMessage = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_messagelayout_right", "layout"), null);
        windowManager.addView(rightMessage, messageWindowParams);

        leftTopMessage = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_messagelayout_left_top", "layout"), null);
        windowManager.addView(leftTopMessage, messageWindowParams);

        leftBottomMessage = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_messagelayout_left_bottom", "layout"), null);
        windowManager.addView(leftBottomMessage, messageWindowParams);

        rightTopMessage = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_messagelayout_right_top", "layout"), null);
        windowManager.addView(rightTopMessage, messageWindowParams);

        rightBottomMessage = (ViewGroup) LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_view_floatview_messagelayout_right_bottom", "layout"), null);
        windowManager.addView(rightBottomMessage, messageWindowParams);

        // Message 4 is sent only after all twelve windows are attached. showMessage removes it
        // again if its layout update is rejected.
        this.controller.getHandler().sendMessage(this.controller.getHandler().obtainMessage(AbstractFloatView.MESSAGE_NEW_TIP));
    }

    /**
     * The thresholds are directionY ≤ 0.2 for the top variant, ≥ 0.8 for the bottom one, and the
     * middle otherwise. They are read from FloatServiceLauncher, not from a parameter. showMessage
     * repeats the same thresholds to compute offsets, so both places must change together.
     */
    private ViewGroup pickMessageWindow(AbstractFloatView.Direction direction) {
        if (direction == AbstractFloatView.Direction.LEFT) {
            if (FloatServiceLauncher.getInstance().getDirectionY() <= 0.2) {
                return leftTopMessage;
            } else if (FloatServiceLauncher.getInstance().getDirectionY() >= 0.8) {
                return leftBottomMessage;
            } else {
                return leftMessage;
            }
        } else {
            if (FloatServiceLauncher.getInstance().getDirectionY() <= 0.2) {
                return rightTopMessage;
            } else if (FloatServiceLauncher.getInstance().getDirectionY() >= 0.8) {
                return rightBottomMessage;
            } else {
                return rightMessage;
            }
        }
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * These thresholds (0.3 and 0.7) are separate from the message thresholds (0.2 and 0.8). The
     * top window aligns its top with the root, the center window aligns centers, and the bottom
     * window aligns bottom edges. Heights come from getHeight, which is 0 before layout.
     */
    public void updateWindowPosition(AbstractFloatView.Direction direction, float directionY) {
        ViewGroup window = null;
        if (directionY < 0.3) {
            sideWindowParams.y = rootParams.y;
            if (direction == AbstractFloatView.Direction.LEFT) {
                window = leftTopWindow;
            } else {
                window = rightTopWindow;
            }
        } else if (directionY < 0.7) {
            // Center alignment: with root y 800, root height 60 and side height 570, y = 800 + 30
            // - 285 = 545.
            sideWindowParams.y = rootParams.y + rootView.getHeight() / 2 - leftTopWindow.getHeight()/ 2;
            if (direction == AbstractFloatView.Direction.LEFT) {
                window = leftCenterWindow;
            } else {
                window = rightCenterWindow;
            }
        } else {
            // Bottom alignment: with the same numbers, y = 800 - 570 + 60 = 290.
            sideWindowParams.y = rootParams.y - leftTopWindow.getHeight() + rootView.getHeight();
            if (direction == AbstractFloatView.Direction.LEFT) {
                window = leftBottomWindow;
            } else {
                window = rightBottomWindow;
            }
        }
        window.setVisibility(View.VISIBLE);
        sideWindowParams.gravity = direction == AbstractFloatView.Direction.LEFT ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
        // x equals the root width so the side window sits beside the button. With RIGHT gravity, x
        // counts from the right edge.
        sideWindowParams.x = rootView.getWidth();
        windowManager.updateViewLayout(window, sideWindowParams);
        windowManager.updateViewLayout(rootView, rootParams);
        // spreadLayout and messageView follow the window positioned last. startMessagePulse and
        // stopMessagePulse use messageView, so this method must run before them.
        spreadLayout = (SpreadVerticalLayout) window.findViewById(ResourceHelper.getResourceId(context, "spread_content", "id"));
        messageView = spreadLayout.getMessageView();
    }

    /**
     * 显示消息窗口
     * @param direction
     * @param text
     */
    public void showMessage(AbstractFloatView.Direction direction, String title, String text, final int type) {
        // A message shows only in INACTIVE_STATE or ADSORB_STATE; other states ignore the call.
        // The type sets the click target: 0 opens the profile (the edit page when sex is unset,
        // nothing without an account); 1 opens friend requests; 2 and 3 open home; 4 opens bind
        // for a temp account, otherwise settings; 5 opens game attention; any other value only
        // hides.
        if (AbstractFloatView.sCurrentState != AbstractFloatView.StateType.INACTIVE_STATE &&
                AbstractFloatView.sCurrentState != AbstractFloatView.StateType.ADSORB_STATE) {
            return;
        }
        ViewGroup messageGroup = pickMessageWindow(direction);
        final RelativeLayout messageContent = (RelativeLayout) messageGroup.findViewById(ResourceHelper.getResourceId(context, "message_content", "id"));
        // A message already showing is hidden at once before the new one is shown.
        if (messageVisible) {
            buildHideAnimator(messageContent).end();
        }
        // Listeners are set again on every call, so a click always uses the type of the latest
        // call.
        messageGroup.findViewById(ResourceHelper.getResourceId(context, "delete", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildHideAnimator(messageContent);
            }
        });
        messageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildHideAnimator(messageContent);
                switch (type) {
                    case 0:
                        Account account = SdkCore.getInstance().getCurrentAccount(context);
                        if (account != null) {
                            if (account.getSex() == null) {
                                getRootView().getContext().startActivity(ActivityContainer.createIntent(context, ProfileEditFragment.class));
                            } else {
                                getRootView().getContext().startActivity(ActivityContainer.createIntent(context, ProfileFragment.class));
                            }
                        }
                        break;
                    case 1:
                        getRootView().getContext().startActivity(ActivityContainer.createIntent(context, FriendRequestFragment.class));
                        break;
                    case 2:
                    case 3:
                        getRootView().getContext().startActivity(ActivityContainer.getHomeIntent(context));
                        break;
                    case 4:
                        if(EvdavanPlatform.getInstance().getCurrentAccount(context).isTempAccount()){
                            getRootView().getContext().startActivity(ActivityContainer.createIntent(context, BindAccountFragment.class));
                        }else{
                            getRootView().getContext().startActivity(ActivityContainer.createIntent(context, FragmentSetting.class));
                        }
                        break;
                    case 5:
                        getRootView().getContext().startActivity(ActivityContainer.createIntent(context, GameAttentionFragment.class));
                        break;
                    default:
                        break;
                }
            }
        });
        TextView titleView = (TextView) messageGroup.findViewById(ResourceHelper.getResourceId(context, "title", "id"));
        titleView.setText(title);
        
        // Only type 2 gets the different title color; every other type resets it.
        if (type == 2) {
            ((TextView) messageGroup.findViewById(ResourceHelper.getResourceId(context, "title", "id")))
                    .setTextColor(Color.parseColor("#D45C51"));
        } else {
            ((TextView) messageGroup.findViewById(ResourceHelper.getResourceId(context, "title", "id")))
                    .setTextColor(Color.parseColor("#242424"));
        }
        TextView content = (TextView) messageGroup.findViewById(ResourceHelper.getResourceId(context, "content", "id"));
        content.setText(text);
        // The position is set only while the root is not GONE; otherwise messageWindowParams keeps
        // its last position. Top places it 15 px below the root and bottom places it its own
        // height plus 10 px above. Middle centers it vertically beside the root, plus 4: with root
        // y 800, root height 60 and message height 150, y = 800 - 45 + 4 = 759.
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            if (direction == AbstractFloatView.Direction.LEFT) {
                if (FloatServiceLauncher.getInstance().getDirectionY() <= 0.2) {
                    setMessagePosition(Gravity.LEFT | Gravity.TOP, 0, rootParams.y + rootView.getHeight() + 15);
                } else if (FloatServiceLauncher.getInstance().getDirectionY() >= 0.8) {
                    setMessagePosition(Gravity.LEFT | Gravity.TOP, 0, rootParams.y - leftBottomMessage.getHeight() - 10);
                } else {
                    setMessagePosition(Gravity.LEFT | Gravity.TOP, rootView.getWidth(), rootParams.y -
                            (leftMessage.getHeight() - rootView.getHeight()) / 2 + 4);
                }
            } else {
                if (FloatServiceLauncher.getInstance().getDirectionY() <= 0.2) {
                    setMessagePosition(Gravity.RIGHT | Gravity.TOP, 0, rootParams.y + rootView.getHeight() + 15);
                } else if (FloatServiceLauncher.getInstance().getDirectionY() >= 0.8) {
                    setMessagePosition(Gravity.RIGHT | Gravity.TOP, 0, rootParams.y - rightBottomMessage.getHeight() - 10);
                } else {
                    setMessagePosition(Gravity.RIGHT | Gravity.TOP, rootView.getWidth(), rootParams.y -
                            (rightMessage.getHeight() - rootView.getHeight()) / 2 + 4);
                }
            }
        }
        // obtains Animator
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(messageContent, "alpha", 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(messageContent, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(messageContent, "scaleY", 0, 1);
        animatorSet.play(alpha).with(scaleX).with(scaleY);

        // messageVisible and the parent's visibility are set from this callback, not directly by
        // showMessage.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((View) messageContent.getParent()).setVisibility(View.VISIBLE);
                messageVisible = true;
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
        //hide automatically, cancelling an earlier message's hide
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage();
            }
        }, 8000);
        // updateViewLayout throws IllegalArgumentException for a view not attached to the
        // WindowManager, for example after removeMessageWindows.
        try {
            windowManager.updateViewLayout(messageGroup, messageWindowParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.controller.getHandler().removeMessages(AbstractFloatView.MESSAGE_NEW_TIP);
        }
    }

    /**
     * 隐藏消息窗口
     */
    @Override
    public void hideMessage() {
        // The window is chosen from the launcher's current direction, and the hide runs only if
        // that window is not GONE.
        ViewGroup messageGroup = pickMessageWindow(FloatServiceLauncher.getInstance().getDirection());
        if (messageGroup != null && messageGroup.getVisibility() != View.GONE) {
            RelativeLayout messageContent = (RelativeLayout) messageGroup.findViewById(
                    ResourceHelper.getResourceId(context, "message_content", "id"));
            buildHideAnimator(messageContent);
        }
    }

    @Override
    public boolean isMessageShowing() {
        return messageVisible;
    }

    /**
     * Needs messageView, which is set by updateWindowPosition. Each call appends to
     * pulseAnimators, so two starts without a stop leave both sets running until stopMessagePulse.
     */
    public void startMessagePulse() {
        List<View> views = new ArrayList<View>(2);
        views.add(messageView);
        this.messageView.setVisibility(View.VISIBLE);
        for (View view : views) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.2f, 1, 2.02f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.2f, 1, 2.02f, 1);
            configureAnimator(scaleX);
            configureAnimator(scaleY);

            animatorSet.play(scaleX).with(scaleY);
            animatorSet.start();
            pulseAnimators.add(animatorSet);
        }
    }

    public void stopMessagePulse() {
        // Stops every stored pulse, then clears the list so the next start begins empty.
        for (AnimatorSet anim : pulseAnimators) {
            anim.cancel();
        }
        pulseAnimators.clear();
        this.messageView.setVisibility(View.GONE);
    }

    /**
     * The list is cleared first so the completion callback in buildRippleAnimator stops only this
     * round. The values passed as duration are 1600, 800 and 400, paired with peak alphas of 0.9, 0.8
     * and 0.7.
     */
    public void showBackgrounds() {
        showAnimators.clear();
        showAnimators.add(buildRippleAnimator(background1, 0.9f, 1600));
        showAnimators.add(buildRippleAnimator(background2, 0.8f, 800));
        showAnimators.add(buildRippleAnimator(background3, 0.7f, 400));
        this.background1.setVisibility(View.VISIBLE);
        this.background2.setVisibility(View.VISIBLE);
        this.background3.setVisibility(View.VISIBLE);
        for (AnimatorSet anim : showAnimators) {
            anim.start();
        }

    }

    /**
     * The parent check skips windows that are already detached, so this can be called repeatedly.
     */
    public void removeSideWindows() {
        if (leftTopWindow.getParent() != null) {
            windowManager.removeViewImmediate(leftTopWindow);
        }
        if (leftCenterWindow.getParent() != null) {
            windowManager.removeViewImmediate(leftCenterWindow);
        }
        if (leftBottomWindow.getParent() != null) {
            windowManager.removeViewImmediate(leftBottomWindow);
        }
        if (rightTopWindow.getParent() != null) {
            windowManager.removeViewImmediate(rightTopWindow);
        }
        if (rightCenterWindow.getParent() != null) {
            windowManager.removeViewImmediate(rightCenterWindow);
        }
        if (rightBottomWindow.getParent() != null) {
            windowManager.removeViewImmediate(rightBottomWindow);
        }
    }

    /**
     * Uses the same parent check as removeSideWindows; repeated calls only remove windows still
     * attached.
     */
    public void removeMessageWindows() {
        if (leftMessage.getParent() != null) {
            windowManager.removeViewImmediate(leftMessage);
        }
        if (rightMessage.getParent() != null) {
            windowManager.removeViewImmediate(rightMessage);
        }
        if (leftTopMessage.getParent() != null) {
            windowManager.removeViewImmediate(leftTopMessage);
        }
        if (leftBottomMessage.getParent() != null) {
            windowManager.removeViewImmediate(leftBottomMessage);
        }
        if (rightTopMessage.getParent() != null) {
            windowManager.removeViewImmediate(rightTopMessage);
        }
        if (rightBottomMessage.getParent() != null) {
            windowManager.removeViewImmediate(rightBottomMessage);
        }
    }

    /**
     * The windows stay attached and are only hidden. This also moves the controller to the active
     * fold menu state and re-enables touch.
     */
    public void hideSideWindows() {
        leftTopWindow.setVisibility(View.GONE);
        leftCenterWindow.setVisibility(View.GONE);
        leftBottomWindow.setVisibility(View.GONE);
        rightTopWindow.setVisibility(View.GONE);
        rightCenterWindow.setVisibility(View.GONE);
        rightBottomWindow.setVisibility(View.GONE);
        this.controller.setState(this.controller.getActiveFoldMenuState());
        this.controller.setCanTouch(true);
    }

    /**
     * The callback hides the content's parent window and clears messageVisible. Every hide path in
     * this class goes through here.
     */
    private Animator buildHideAnimator(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f);
        animatorSet.play(alpha).with(scaleX).with(scaleY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((View) view.getParent()).setVisibility(View.GONE);
                messageVisible = false;
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
        return animatorSet;
    }
    
    /**
     * finishedAnimCount is shared by all three ripples. On the third callback it resets to 0,
     * every ripple is stopped and the backgrounds are hidden. showBackgrounds does not reset the
     * count, so a restart mid-round carries earlier completions over.
     */
    private AnimatorSet buildRippleAnimator(final View view, float alpha, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.7f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.7f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, alpha, 0.8f);
        configureAnimatorDuration(scaleAnimX, duration);
        configureAnimatorDuration(scaleAnimY, duration);
        configureAnimatorDuration(alphaAnim, duration);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // once all three ripples have finished, stop them and hide the backgrounds
                finishedAnimCount.incrementAndGet();
                if (finishedAnimCount.get() == 3) {
                    finishedAnimCount.set(0);
                    for (AnimatorSet anim : showAnimators) {
                        anim.removeAllListeners();
                        anim.cancel();
                    }
                    showAnimators.clear();
                    background1.setVisibility(View.GONE);
                    background2.setVisibility(View.GONE);
                    background3.setVisibility(View.GONE);
                }
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.playTogether(scaleAnimX, scaleAnimY, alphaAnim);
        return animatorSet;
    }

    /**
     * This only writes the shared params. They take effect at the updateViewLayout call at the end
     * of showMessage.
     */
    private void setMessagePosition(int gravity, int x, int y) {
        this.messageWindowParams.gravity = gravity;
        this.messageWindowParams.x = x;
        this.messageWindowParams.y = y;
    }

    private static void configureAnimator(ObjectAnimator animator) {
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(1000);
    }
    
    private static void configureAnimatorDuration(ObjectAnimator animator, int duration) {
        animator.setDuration(duration);
        animator.setRepeatCount(0);
    }
}
