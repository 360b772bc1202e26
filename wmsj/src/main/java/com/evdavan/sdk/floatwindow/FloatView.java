package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountStatus;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;

/**
 * Big float button, the controller of FloatMessageManager. Like SmallFloatButton, its timers, edge
 * snapping, docking and status polling all run through messageHandler, using the what codes
 * handled below.
 */
public final class FloatView extends AbstractFloatView {

    /**
     * The game data page opened by the data buttons; filled at SDK init from the server.
     */
    public static String URL_CONTENT;

    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // The sender puts a Runnable in msg.obj.
                case MESSAGE_STATE_CHANGE:
                    ((Runnable) msg.obj).run();
                    return;
                case MESSAGE_ADSORB:
                    if (mCanAdsorbMove) {
                        snapToEdge();
                    }
                    return;
                // While there is a new message: ripple, re-arm in 60 s, leave the resting state.
                case MESSAGE_ANIMATOR_BTN:
                    if (getNewMessage()) {
                        getFloatGroup().showFloatBackgrounds();
                        removeMessages(MESSAGE_ANIMATOR_BTN);
                        sendMessageDelayed(obtainMessage(MESSAGE_ANIMATOR_BTN), OBTAIN_NEW_MESSAGE_BTN_DELAY);
                        setState(mActiveFoldMenuState);
                    }
                    return;
                case MESSAGE_ANIMATOR_MESSAGE:
                    if (getNewMessage()) {
                        getFloatGroup().startPulse();
                    } else {
                        getFloatGroup().stopPulse();
                    }
                    return;
                case MESSAGE_NEW_TIP:
                    queryAccountStatus();
                    return;
                // Sent by the resting state after 3 s; docks only if the view is still resting. A
                // message beside the view hides by the docked place's layout, so the view waits for it.
                case MESSAGE_CHANGE_ADSORB_STATE:
                    if (getFloatGroup().isMessageShowing()) {
                        removeMessages(MESSAGE_CHANGE_ADSORB_STATE);
                        sendMessageDelayed(obtainMessage(MESSAGE_CHANGE_ADSORB_STATE), CHANGE_ADSORB_STATE_DELAY);
                    } else if (sCurrentState == StateType.INACTIVE_STATE) {
                        dockToEdge();
                    }
                    return;
                case MESSAGE_DISMISS_MESSAGE:
                    if (getFloatGroup().isMessageShowing()) {
                        getFloatGroup().hideMessage();
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * callback is the service that shows this view; nothing is called on it.
     */
    public FloatView(Context context, Direction direction, float directionY, boolean canAdsorbMove, FloatCallback callback) {
        this.mContext = context;
        this.mCurrentDirection = direction;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mTouchSlop = 5;
        this.mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        this.mCanTouch = true;
        this.mCanClick = true;
        this.mCanAdsorbMove = canAdsorbMove;
        updateScreenParams(context);
        // The host sends message 4 (first status poll) to getHandler(), which already exists.
        this.mFloatViewGroup = new FloatMessageManager(this, this.mContext, wm, direction, directionY);
        // Start from where the host placed the window, so a snap before any touch keeps the side.
        this.mCurrentX = getFloatGroup().rootLayoutParams.x;
        this.mCurrentY = getFloatGroup().rootLayoutParams.y;
        getFloatGroup().getRootView().setOnTouchListener(mTouchListener);
        initStates();
    }

    protected final FloatMessageManager getFloatGroup() {
        return (FloatMessageManager) this.mFloatViewGroup;
    }

    @Override
    protected final View getFloatView() {
        return getFloatGroup().getRootView().findViewById(ResourceHelper.getResourceId(this.mContext, "evdavan", "id"));
    }

    @Override
    public final Handler getHandler() {
        return this.messageHandler;
    }

    @Override
    public final void onDrag() {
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
        onInit();
        getFloatGroup().addFloatWindow();
    }

    /**
     * Removes every window and drops all queued messages, including the polling chains.
     */
    @Override
    public final void destroyView() {
        getFloatGroup().removeFloatView();
        getFloatGroup().removeSpreadViews();
        getFloatGroup().removeMessageViews();
        for (int what = MESSAGE_STATE_CHANGE; what <= MESSAGE_DISMISS_MESSAGE; what++) {
            this.messageHandler.removeMessages(what);
        }
    }

    /**
     * Opens the menu bar on the side the view rests on.
     */
    @Override
    protected final void spread() {
        if (getFloatGroup().isMessageShowing()) {
            getFloatGroup().hideMessage();
        }
        getFloatGroup().expandSpread(this.mCurrentDirection);
    }

    @Override
    protected final void fold() {
        getFloatGroup().collapseSpread(this.mCurrentDirection);
    }

    /**
     * Slides the window to the nearer screen edge in 20 px steps, then saves the side and the
     * height (as a fraction of the screen) in the launcher.
     */
    private void snapToEdge() {
        setCanClick(false);
        setCanTouch(false);
        final boolean toLeft = this.mCurrentX <= this.mScreenWidth / 2.0f;
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toLeft ? mCurrentX > 0 : mCurrentX < mScreenWidth) {
                    mCurrentX += toLeft ? -20 : 20;
                    getFloatGroup().updatePosition(mCurrentX, mCurrentY);
                    messageHandler.postDelayed(this, 5);
                    return;
                }
                mCurrentDirection = toLeft ? Direction.LEFT : Direction.RIGHT;
                setCanClick(true);
                setCanTouch(true);
                FloatServiceLauncher.getInstance().setDirection(mCurrentDirection);
                FloatServiceLauncher.getInstance().setDirectionY(mCurrentY / mScreenHeight);
            }
        }, 10);
    }

    /**
     * Slides the logo half out of the screen and leaves half of it showing: the corner piece at
     * the top or bottom edge, the side half elsewhere. The host then enters the adsorbed state.
     */
    private void dockToEdge() {
        View logo = getFloatView();
        if (logo == null) {
            return;
        }
        boolean left = this.mCurrentDirection != Direction.RIGHT;
        int y = getFloatGroup().rootLayoutParams.y;
        FloatViewStateHandler.BitmapCropper cropper;
        if (y <= 0) {
            cropper = left ? this.mAdsorbState.getLeftTopCropper() : this.mAdsorbState.getRightTopCropper();
        } else if (y + getFloatGroup().getRootView().getHeight() >= this.mScreenHeight) {
            cropper = left ? this.mAdsorbState.getLeftBottomCropper() : this.mAdsorbState.getRightBottomCropper();
        } else {
            cropper = left ? this.mAdsorbState.getLeftEdgeCropper() : this.mAdsorbState.getRightEdgeCropper();
        }
        float dx = logo.getWidth() / 2.0f;
        getFloatGroup().startTranslateAnimation(logo, left ? -dx : dx, 0, cropper);
    }

    /**
     * Queries the account status, shows it beside the view and schedules the next query in 20
     * minutes.
     */
    private void queryAccountStatus() {
        final Account account = SdkCore.getInstance().getCurrentAccount(this.mContext);
        if (account != null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.setRequest(new RequestHelper.NetworkRequest() {
                @Override
                public final ApiResult onExecuteEvdavanNetworkInterface() {
                    return new AccountApi(mContext).queryAccountStatus(account, AppPreferences.getInstance().getMessagePrefs().getDeviceToken(mContext));
                }
            }).setCallback(new RequestHelper.DefaultCallback() {
                @Override
                public final void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    AccountStatus status = (AccountStatus) result.getData();
                    if (status != null) {
                        switch (status.getStatus()) {
                            case 2:
                                SdkCore.getInstance().refreshSession(mContext, null);
                                break;
                            case 3:
                                SdkCore.setAccountFlag(mContext, true);
                                break;
                        }
                        getFloatGroup().showMessage(mCurrentDirection, status.getTitle(), status.getContent(), status.getStatus());
                        AppPreferences.getInstance().getMessagePrefs().saveLastMessageId(mContext, status.getMessageId());
                    }
                }
            });
            RequestHelper.getInstance().execute(this.mContext, builder.build());
        }
        this.messageHandler.sendMessageDelayed(this.messageHandler.obtainMessage(MESSAGE_NEW_TIP), OBTAIN_NEW_MESSAGE_TIP_DELAY);
    }
}
