/*
 * The small variant of the floating button, which delegates touch events to its current FloatState
 * and drives all timed behaviour through messageHandler. The handler runs state-change runnables
 * and the slide that docks the button to the nearest screen edge. It also drives the new-message
 * background and pulse, message dismissal, and a repeating account-status poll that shows results
 * as a message bubble. Window work goes through SmallFloatView, and the docked side and vertical
 * fraction are stored in the FloatServiceLauncher singleton, which spread reads back. destroyView
 * tears down the windows and pending messages.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountStatus;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;

public final class SmallFloatButton extends AbstractFloatView {
    /**
     * Built as a field initializer, so it exists before the constructor body and initStates run;
     * the no-argument Handler binds to the looper of the creating thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // obj must hold a Runnable, which then runs on this handler's thread.
                case MESSAGE_STATE_CHANGE:
                    ((Runnable) msg.obj).run();
                    return;
                case MESSAGE_ADSORB:
                    // Docking only happens when enabled at construction, and click and touch are
                    // disabled during the slide so gestures cannot interrupt it.
                    if (SmallFloatButton.this.mCanAdsorbMove) {
                        SmallFloatButton.this.setCanClick(false);
                        SmallFloatButton.this.setCanTouch(false);
                        // At or left of the centre docks left. For example, with a width of 1080,
                        // x=540 goes left and x=541 goes right.
                        if (SmallFloatButton.this.mCurrentX <= SmallFloatButton.this.mScreenWidth / 2.0f) {
                            // The first step waits 10 ms on a fresh Handler, and later steps are
                            // posted through postDelayed, which resolves to messageHandler.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // The button moves 20 px every 5 ms while x > 0. For example,
                                    // x=100 goes 80, 60, 40, 20, 0 and stops, while x=30 goes 10,
                                    // -10 and stops at -10.
                                    if (SmallFloatButton.this.mCurrentX > 0) {
                                        SmallFloatButton.this.mCurrentX -= 20;
                                        SmallFloatButton.this.getFloatGroup().updatePosition(SmallFloatButton.this.mCurrentX, SmallFloatButton.this.mCurrentY);
                                        postDelayed(this, 5);
                                        return;
                                    }
                                    // On arrival the docked side and y as a fraction of screen
                                    // height are saved to FloatServiceLauncher for spread to
                                    // reuse, and input is re-enabled.
                                    SmallFloatButton.this.mCurrentDirection = Direction.LEFT;
                                    SmallFloatButton.this.setCanClick(true);
                                    SmallFloatButton.this.setCanTouch(true);
                                    FloatServiceLauncher.getInstance().setDirection(SmallFloatButton.this.mCurrentDirection);
                                    FloatServiceLauncher.getInstance().setDirectionY(SmallFloatButton.this.mCurrentY / SmallFloatButton.this.mScreenHeight);
                                }
                            }, 10);
                            return;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // This stops once x reaches the screen width, so the final x can
                                // exceed the width by up to 19.
                                if (SmallFloatButton.this.mCurrentX < SmallFloatButton.this.mScreenWidth) {
                                    SmallFloatButton.this.mCurrentX += 20;
                                    SmallFloatButton.this.getFloatGroup().updatePosition(SmallFloatButton.this.mCurrentX, SmallFloatButton.this.mCurrentY);
                                    postDelayed(this, 5);
                                    return;
                                }
                                SmallFloatButton.this.mCurrentDirection = Direction.RIGHT;
                                SmallFloatButton.this.setCanClick(true);
                                SmallFloatButton.this.setCanTouch(true);
                                FloatServiceLauncher.getInstance().setDirection(SmallFloatButton.this.mCurrentDirection);
                                FloatServiceLauncher.getInstance().setDirectionY(SmallFloatButton.this.mCurrentY / SmallFloatButton.this.mScreenHeight);
                            }
                        }, 10);
                        return;
                    }
                    return;
                case MESSAGE_ANIMATOR_BTN:
                    // While a new message exists, this re-arms itself (removing the pending copy
                    // first so only one remains) and switches to the active fold state; the chain
                    // ends once getNewMessage is false.
                    if (SmallFloatButton.this.getNewMessage()) {
                        SmallFloatButton.this.getFloatGroup().showBackgrounds();
                        removeMessages(MESSAGE_ANIMATOR_BTN);
                        sendMessageDelayed(obtainMessage(MESSAGE_ANIMATOR_BTN), OBTAIN_NEW_MESSAGE_BTN_DELAY);
                        SmallFloatButton.this.setState(SmallFloatButton.this.mActiveFoldMenuState);
                        return;
                    }
                    return;
                case MESSAGE_ANIMATOR_MESSAGE:
                    if (SmallFloatButton.this.getNewMessage()) {
                        SmallFloatButton.this.getFloatGroup().startMessagePulse();
                        return;
                    } else {
                        SmallFloatButton.this.getFloatGroup().stopMessagePulse();
                        return;
                    }
                case MESSAGE_NEW_TIP:
                    // This is the only case that leaves the switch without returning, so only
                    // MESSAGE_NEW_TIP reaches the status query below.
                    break;
                case MESSAGE_DISMISS_MESSAGE:
                    if (SmallFloatButton.this.getFloatGroup().isMessageShowing()) {
                        SmallFloatButton.this.getFloatGroup().hideMessage();
                        return;
                    }
                    return;
                default:
                    return;
            }
            // Query the account status and schedule the next query
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    // With no current account the request is skipped, but the next poll is still
                    // scheduled below.
                    Account account = SdkCore.getInstance().getCurrentAccount(SmallFloatButton.this.mContext);
                    if (account != null) {
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        builder.setRequest(new RequestHelper.NetworkRequest() {
                            @Override
                            public final ApiResult onExecuteEvdavanNetworkInterface() {
                                return new AccountApi(SmallFloatButton.this.mContext).queryAccountStatus(account, AppPreferences.getInstance().getMessagePrefs().getDeviceToken(SmallFloatButton.this.mContext));
                            }
                        }).setCallback(new RequestHelper.DefaultCallback() {
                            @Override
                            public final void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                // Null data ends the callback without showing anything.
                                AccountStatus status = (AccountStatus) result.getData();
                                if (status != null) {
                                    // Status 2 refreshes the session and status 3 sets the account
                                    // flag; every non-null status, these included, is then shown
                                    // on the docked side.
                                    switch (status.getStatus()) {
                                        case 2:
                                            SdkCore.getInstance().refreshSession(SmallFloatButton.this.mContext, null);
                                            break;
                                        case 3:
                                            SdkCore.setAccountFlag(SmallFloatButton.this.mContext, true);
                                            break;
                                    }
                                    SmallFloatButton.this.getFloatGroup().showMessage(SmallFloatButton.this.mCurrentDirection, status.getTitle(), status.getContent(), status.getStatus());
                                    // The message id is saved only after the message has been
                                    // shown.
                                    AppPreferences.getInstance().getMessagePrefs().saveLastMessageId(SmallFloatButton.this.mContext, status.getMessageId());
                                }
                            }
                        });
                        // The request runs asynchronously, so the next poll is scheduled without
                        // waiting for this result.
                        RequestHelper.getInstance().execute(SmallFloatButton.this.mContext, builder.build());
                    }
                    // This re-posts MESSAGE_NEW_TIP, so the poll repeats every
                    // OBTAIN_NEW_MESSAGE_TIP_DELAY until destroyView removes it.
                    sendMessageDelayed(obtainMessage(MESSAGE_NEW_TIP), OBTAIN_NEW_MESSAGE_TIP_DELAY);
                }
            });
        }
    };

    @Override
    public final void destroyView() {
        // The three windows are removed first, and then only the listed message codes are cleared
        // from the handler.
        getFloatGroup().removeFloatView();
        getFloatGroup().removeSideWindows();
        getFloatGroup().removeMessageWindows();
        this.messageHandler.removeMessages(MESSAGE_ADSORB);
        this.messageHandler.removeMessages(MESSAGE_STATE_CHANGE);
        this.messageHandler.removeMessages(MESSAGE_ANIMATOR_BTN);
        this.messageHandler.removeMessages(MESSAGE_ANIMATOR_MESSAGE);
        this.messageHandler.removeMessages(MESSAGE_NEW_TIP);
    }

    @Override
    protected final void fold() {
        getFloatGroup().hideSideWindows();
    }

    @Override
    protected final View getFloatView() {
        // The view is looked up by the id name "evdavan" and may be null, which
        // IdleFloatState.onInit checks for.
        return getFloatGroup().getRootView().findViewById(ResourceHelper.getResourceId(this.mContext, "evdavan", "id"));
    }

    @Override
    protected final FloatGroupHost getFloatViewGroup() {
        // This returns the same object as getFloatGroup, typed as FloatGroupHost for callers in
        // the base class.
        return (SmallFloatView) this.mFloatViewGroup;
    }

    protected final SmallFloatView getFloatGroup() {
        return (SmallFloatView) this.mFloatViewGroup;
    }

    @Override
    public final Handler getHandler() {
        return this.messageHandler;
    }

    @Override
    public final void onDrag() {
        // Drag, init and release are all forwarded to whichever FloatState is current, so
        // behaviour changes via setState.
        this.mState.onDrag();
    }

    @Override
    public final void onInit() {
        this.mState.onInit();
    }

    @Override
    public final void onUp(boolean isClick) {
        this.mState.onUp(isClick);
    }

    @Override
    public final void showFloatView() {
        // The state sets the background and timers before the window is added to the screen.
        onInit();
        getFloatGroup().addFloatWindow();
    }

    @Override
    protected final boolean smallType() {
        return true;
    }

    @Override
    protected final void spread() {
        if (getFloatGroup().isMessageShowing()) {
            getFloatGroup().hideMessage();
        }
        // The window goes to the side and vertical fraction last saved by the docking slide.
        getFloatGroup().updateWindowPosition(FloatServiceLauncher.getInstance().getDirection(), FloatServiceLauncher.getInstance().getDirectionY());
    }

    public SmallFloatButton(Context context, Direction direction, float directionY, boolean canAdsorbMove) {
        this.mContext = context;
        this.mCurrentDirection = direction;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The touch slop is fixed at 5 px rather than taken from ViewConfiguration.
        this.mTouchSlop = 5;
        this.mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        this.mCanTouch = true;
        this.mCanClick = true;
        this.mCanAdsorbMove = canAdsorbMove;
        // The screen size is read once here and used for the centre test and the docking fraction.
        this.mScreenWidth = wm.getDefaultDisplay().getWidth();
        this.mScreenHeight = wm.getDefaultDisplay().getHeight();
        this.mFloatViewGroup = new SmallFloatView(this, this.mContext, wm, this.mCurrentDirection, directionY);
        // The base class's mTouchListener is attached to the group's root view.
        getFloatGroup().getRootView().setOnTouchListener(mTouchListener);
        // The states are created last, after the handler and window group exist.
        initStates();
    }
}
