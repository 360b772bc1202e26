/*
 * Holds the shared state and touch handling for a floating button that moves between an inactive,
 * a folded-menu and an unfolded-menu state. initStates builds one object per state plus an adsorb
 * handler and starts in the inactive one, and setState replaces the current state and then calls
 * onInit. The touch listener turns raw screen coordinates into a centred position, drags the host
 * group on a move, and reports each release through onUp as a click or not. The hook methods are
 * empty here, and FloatService calls showFloatView, destroyView and updateScreenParams on
 * whichever subclass it builds.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evdavan.sdk.Proguard;

/**
 * 此类是 浮标view的基类，抽象出一些通用的逻辑方法
 */
public abstract class AbstractFloatView implements FloatState {

	/**
	 * 应用上下文Context
	 */
	protected Context mContext;
	//浮标state group
	protected FloatGroupHost mFloatViewGroup;
	//吸附状态
	protected FloatViewStateHandler mAdsorbState;
	//当前的状态值
	public static StateType sCurrentState = StateType.INACTIVE_STATE;
	//当前的状态
	protected FloatState mState;
	
	/**
	 * Gates for the touch listener: mCanClick lets a release count as a click, and mCanAdsorbMove
	 * and mCanTouch must both be true for a move to drag the view.
	 */
	protected boolean mCanClick;
	protected boolean mCanTouch;
	protected boolean mCanAdsorbMove;
	protected boolean mIsNewMessage;
	/**
	 * Raw screen coordinates recorded on ACTION_DOWN; every later event in the gesture measures
	 * its drag distance from them.
	 */
	protected float mFirstDownX = 0;
    protected float mFirstDownY = 0;
    /**
     * Top-left target for the view, recomputed on every touch event so that the view's centre sits
     * under the finger.
     */
    protected int mCurrentX = 0;
	protected int mCurrentY = 0;
    /**
     * Drag threshold in pixels and click time limit in milliseconds. Both start at 0: a slop of 0
     * makes every event a drag, and a timeout of 0 lets no release count as a click.
     */
    protected int mTouchSlop;
    protected int mClickTimeout;
	//手机的宽度
	protected float mScreenWidth;
	//手机的高度
	protected float mScreenHeight;
	protected Handler mHandler;

	
	//不活动的状态
	protected FloatState mInactiveState;
	//未展开菜单的状态
	protected FloatState mActiveUnfoldMenuState;
	//已经展开菜单的状态
	protected FloatState mActiveFoldMenuState;
	
	//浮标出现的方向
	protected Direction mCurrentDirection;

	
	/**
	 * 浮标状态常量
	 */
	public enum StateType {
        /**
         * INACTIVE_STATE is the starting value of the static sCurrentState, which every instance
         * in the process shares.
         */
        INACTIVE_STATE,
        FOLDMENU_STATE,
        UNFOLDMENU_STATE,
        ADSORB_STATE
    }
	
	/**
	 * FloatService reads this as a Serializable intent extra under the DIRECTION key.
	 */
	public enum Direction implements Proguard {
    	LEFT,
    	RIGHT
    }
	
	/**
	 * 在哪个边，上、中、下
	 *
	 */
	public enum Location implements Proguard {
		LEFT_TOP,
		LEFT_EDGE,
		LEFT_BOTTOM,
		RIGHT_TOP,
		RIGHT_EDGE,
		RIGHT_BOTTOM
	}
	

	/**
	 * Intent extra keys: FloatService reads URL, DIRECTION, DIRECTION_Y and CAN_ADSORB_MOVE from
	 * its start intent with these.
	 */
	public static final String URL = "URL";
    static final String DIRECTION = "DIRECTION";
    static final String DIRECTION_Y = "DIRECTION_Y";
    static final String CAN_ADSORB_MOVE = "CAN_ADSORB_MOVE";
	
	static final byte MESSAGE_STATE_CHANGE = 0;
    static final byte MESSAGE_ADSORB = 1;
    static final byte MESSAGE_ANIMATOR_BTN = 2;
    static final byte MESSAGE_ANIMATOR_MESSAGE = 3;
    static final byte MESSAGE_NEW_TIP = 4;
    static final byte MESSAGE_CHANGE_ADSORB_STATE = 5;
    static final byte MESSAGE_ADSORB_Y = 6;
    static final byte MESSAGE_DISMISS_MESSAGE = 7;
    
    static final int OBTAIN_NEW_MESSAGE_BTN_DELAY = 60000;
    static final int OBTAIN_NEW_MESSAGE_TIP_DELAY = 1200000;
    static final int OBTAIN_NEW_MESSAGE_TIP_STOP_DELAY = 8000;
    static final int CHANGE_ADSORB_STATE_DELAY = 3000;
	
	/**
	 * 浮标服务实现的标记接口
	 */
    interface FloatCallback {}

    /**
     * Package-private, so only classes in this package can extend this class.
     */
    AbstractFloatView() {}
    
    /**
	 * 按当前屏幕尺寸更新宽高
	 * @param context
	 */
	protected void updateScreenParams(Context context) {
		// Reads the display size in pixels. FloatService calls this on each configuration change,
		// such as a rotation that swaps width and height.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		mScreenWidth =  width;
		mScreenHeight = height;
	}

	protected Context getFloatViewContext() {
		return mContext;
	}

	protected View getFloatView() {
		// Delegates to the host group, so mFloatViewGroup must be set before this is called or any
		// touch event arrives.
		return mFloatViewGroup.getView();
	}

	protected FloatGroupHost getFloatViewGroup() {
		return mFloatViewGroup;
	}

	protected Handler getHandler() {
		return mHandler;
	}

	protected FloatState getInactiveState() {
		return mInactiveState;
	}

	protected FloatState getActiveFoldMenuState() {
		return mActiveFoldMenuState;
	}

	protected FloatState getActiveUnfoldMenuState() {
		return mActiveUnfoldMenuState;
	}
	
	protected void setCanClick(boolean canClick) {
		mCanClick = canClick;
	}
	
	protected void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}
	
	protected void setNewMessage(boolean newMessage) {
		mIsNewMessage = newMessage;
	}
	
	protected boolean getNewMessage() {
		return mIsNewMessage;
	}
	
	protected FloatViewStateHandler getAdsorbState() {
		return mAdsorbState;
	}
	
	/**
	 * Empty default hooks. FloatService calls showFloatView after it builds a view and destroyView
	 * when the service is destroyed.
	 */
	protected void spread() {}
	
	protected void fold() {}
	
	protected void showFloatView() {}
	
	protected void destroyView() {}
	
	
	/**
	 * The new state is stored first, and then onInit runs on this view, not on the state that was
	 * passed in.
	 */
	protected synchronized void setState(FloatState state) {
		mState = state;
		onInit();
	}
	
	protected boolean smallType() {
		return false;
	}
	
	/**
	 * activeFoldMenuState:展开菜单的状态
	 * activeUnfoldMenuState:没有展开菜单的状态
	 */
	protected void initStates() {
		// Each state object is given this view, and mState starts at the inactive state. The state
		// getters return null until this runs.
		mInactiveState = new IdleFloatState(this);
		mActiveFoldMenuState = new FoldMenuState(this);
		mActiveUnfoldMenuState = new UnfoldMenuState(this);
		mAdsorbState = new FloatViewStateHandler(this);
		mState = mInactiveState;
	}
	
	protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Raw coordinates are relative to the screen, so they stay stable while the view
			// itself moves under the finger.
			int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
    		mCurrentX = rawX - mFloatViewGroup.getView().getMeasuredWidth()/2;
    		mCurrentY = rawY - mFloatViewGroup.getView().getMeasuredHeight()/2;
    		// A drag needs either axis to reach mTouchSlop. With a slop of 8, dx 40 and dy 3 counts
    		// as a drag.
    		boolean isTouch = Math.abs(rawX - mFirstDownX) >= mTouchSlop ||
                Math.abs(rawY - mFirstDownY) >= mTouchSlop;
    		// isTouch is computed before this switch, so on ACTION_DOWN it still measures from the
    		// previous gesture's start. That case does not read it.
    		switch (event.getAction() & MotionEvent.ACTION_MASK) {
    			case MotionEvent.ACTION_DOWN:
    				mFirstDownX = (int) event.getRawX();
    				mFirstDownY = (int) event.getRawY();
    				break;
    			case MotionEvent.ACTION_MOVE:
    				if (mCanAdsorbMove && mCanTouch) {
                        if (isTouch) {
                        	mFloatViewGroup.updatePosition(mCurrentX, mCurrentY);
                            onDrag();
                        }
    				}  
    				break;
    			case MotionEvent.ACTION_UP:
    				if (mCanClick) {
    					// A release is a click only if the finger stayed inside the slop and the
    					// press was short. Down at 100 ms and up at 250 ms with a 300 ms timeout
    					// gives an interval of 150, so onUp(true) is called.
    					float interval = event.getEventTime() - event.getDownTime();
                        if (!isTouch && interval < mClickTimeout) {
                            onUp(true);
                        } else {
                            onUp(false);
                        }
    				} else {
    					onUp(false);
    				}
    				break;
    			default:
    		        break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	};
	
}
