package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.facade.ChargeGateway;
import com.evdavan.sdk.facade.FloatViewApi;
import com.evdavan.sdk.facade.FloatWindowController;
import com.evdavan.sdk.facade.GameApp;
import com.evdavan.sdk.facade.GameCooperate;
import com.evdavan.sdk.facade.EvdavanPlatformImpl;
import com.evdavan.sdk.facade.EvdavanSdkApi;
import com.evdavan.sdk.facade.SdkInitializer;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.util.NetworkUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 
 * @desc	realize by proxy pattern
 *
 */
public final class EvdavanPlatform implements Proguard, GameApp, EvdavanSdkApi, FloatViewApi, InvocationHandler, GameCooperate {
	private static final String TAG = EvdavanPlatform.class.getSimpleName();
	
	public static final short NORMAL_LOGIN = 0;			//evdavan normal login
	public static final short EVDAVAN_LOGIN_UNIQUE = 1;	//evdavan quick login
	public static final short TORTATIX_LOGIN_UNIQUE = 2;	//tortatix quick login
	
	public static final short BIND_QQ = 0;
	public static final short BIND_SINA = 2;
	
	public static final short WEIXIN_SHARE_TO_FRIEND = 0;
	public static final short WEIXIN_SHARE_TO_COMMUNITY = 1;
	
	public static final int SCREEN_ORIENTATION_NO_SETTING = 0; //未设置屏幕方向
    public static final int SCREEN_ORIENTATION_LAND = 1;	//横屏
    public static final int SCREEN_ORIENTATION_SENSOR_LAND = 2; //重力感应横屏
    public static final int SCREEN_ORIENTATION_PORT = 3; //竖屏
    public static final int SCREEN_ORIENTATION_SENSOR_PORT = 4;	//重力感应竖屏
    
	/**
	 * Eagerly created when the class loads; with the private constructor this is the only
	 * instance, so the float-view settings below are process-wide.
	 */
	private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();
	
	/**
	 * Each delegate is created on first use and then reused for the life of the singleton.
	 */
	private GameApp mGameAppImpl;
	private EvdavanSdkApi mGameCommonImpl;
	private GameCooperate mGameCooperateImpl;
	private FloatViewApi mGameSystemImpl;
	
	/**
	 * The delegate that invoke forwards to, one per thread. It is overwritten by every initProxy
	 * call on that thread, so each proxy is used right after it is created.
	 */
	private final ThreadLocal<Object> mTarget = new ThreadLocal<Object>();
	/**
	 * These defaults reach FloatViewManager only when initAppInfo runs.
	 */
	private AbstractFloatView.Direction mDirection = AbstractFloatView.Direction.LEFT;	//全局控制方向设置
	private float mDirectionY = 0.2f;				//全局控制浮动窗Y轴坐标位置
	private boolean mCanAdsorbMove = true; 	//浮动窗口是否可以吸附移动
	private boolean mUseSmallFloatView = false;
	
	public static EvdavanPlatform getInstance() {
		return INSTANCE;
	}
	
	private EvdavanPlatform() {
	}
	
	public static interface OnLoginListener {
		public void finishLoginProgress(int status);
	}
	
	public static interface OnValidAccountListener{
		void onValidAccount(Account account);
	}
	
	public static interface OnAccountListener {
		public void onCallBack(int status);
	}
	
	public static interface OnPayProcessListener {
		public void finishPayProcess(int status);
	}
	
	public static interface OnShareListener{
		public void onShareCallBack(int status);
	}
	
	private GameApp getGameAppImpl(){
		if(null == mGameAppImpl)mGameAppImpl = new SdkInitializer();
		return mGameAppImpl;
	}
	
	private EvdavanSdkApi getGameCommonImpl(){
		if(null == mGameCommonImpl)mGameCommonImpl = new EvdavanPlatformImpl();
		return mGameCommonImpl;
	}
	
	private GameCooperate getGameCooperateImpl(){
		if(null == mGameCooperateImpl)mGameCooperateImpl = new ChargeGateway();
		return mGameCooperateImpl;
	}
	
	private FloatViewApi getGameSystemImpl(){
		if(null == mGameSystemImpl) mGameSystemImpl = new FloatWindowController();
		return mGameSystemImpl;
	}
	
	/**
	 * Wraps the delegate in a dynamic proxy that routes every call back through invoke, so all
	 * facade methods share one forwarding path.
	 */
	private Object initProxy(Object delegate) {
		this.mTarget.set(delegate);
		// getInterfaces lists only the interfaces the delegate's own class declares, not inherited
		// ones, so each cast at the call sites requires the implementing class itself to name that
		// interface.
		return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
	}
	
	/**
	 * Forwards to the delegate set by this thread's latest initProxy, not to the proxy argument.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// An exception thrown by the delegate arrives wrapped in InvocationTargetException.
		// Because the facade methods declare no checked exceptions, the proxy rethrows it wrapped
		// in UndeclaredThrowableException.
		return method.invoke(this.mTarget.get(), args);
	}
	
	
	/**
     * 
     * @param context
     * @param appId
     * @param appKey
     * @param channelId
     * @desc 初始化所有信息,服务于游戏初始化阶段
     */
	@Override
	public void initAppInfo(Context context, int appId, String appKey, int channelId)
	{
		((GameApp)initProxy(getGameAppImpl())).initAppInfo(context, appId, appKey, channelId);
		// Runs after the SDK init call, so the float view is configured from the direction, Y
		// position, adsorb and small-view fields as they stand at this moment.
		FloatViewManager.getInstance().setFloatViewConfig(mDirection, mDirectionY, mCanAdsorbMove, mUseSmallFloatView);
		// Shows nothing unless an account is present and the context is an Activity.
		FloatViewManager.getInstance().showFloatView(context);
	}
	
	/**
	 * 
	 * @param softCode
	 * @param keys
	 * @param company
	 * @param gameName
	 * 
	 * 初始化联通支付参数
	 */
	@Override
	public void initUnicomPayParams(Context context, String softCode, String keys, String company, String gameName)
	{
		((GameCooperate)initProxy(getGameCooperateImpl())).initUnicomPayParams(context, softCode, keys, company, gameName);
	}
	
	/**
	 * 
	 * @param appId 微信appId
	 * 微信登陆注册接入
	 */
	@Override
	public void initWeixin(Context context, String appId)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).initWeixin(context, appId);
	}
	/**
	 * 老虎常规登录
	 * @param context
	 */
	@Override
	public void doEvdavanLogin(Context context)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).doEvdavanLogin(context);
	}

	/**
	 * 老虎常规登录，实现回调接口
	 * @param context
	 * @param onLoginListener
	 */
	@Override
	public void doEvdavanLogin(Context context, OnLoginListener onLoginListener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).doEvdavanLogin(context, onLoginListener);
	}

	/**
	 * 完美登录
	 * @param context
	 */
	@Override
	public void doTortatixLogin(Context context)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).doTortatixLogin(context);
	}

	/**
	 * 完美登录，实现回调接口
	 * @param context
	 * @param onLoginListener
	 */
	@Override
	public void doTortatixLogin(Context context, OnLoginListener onLoginListener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).doTortatixLogin(context, onLoginListener);
	}

	/**
	 * 编程式接入：老虎常规登录
	 * @param context
	 */
	@Override
	public void loginForGame(Context context)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).loginForGame(context);
	}

	/**
	 * 编程式接入：老虎常规登录
	 * @param context
	 * @param onLoginListener
	 */
	@Override
	public void loginForGame(Context context,
			OnLoginListener onLoginListener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).loginForGame(context, onLoginListener);
	}

	/**
	 * 编程式接入：第一次老虎常规登录，再次进入自动登录
	 * @param context
	 * @param isAutoLogin
	 */
	@Override
	public void loginForGame(Context context, boolean isAutoLogin)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).loginForGame(context, isAutoLogin);
	}

	/**
	 * 编程式接入：第一次老虎常规登录，再次进入自动登录
	 * @param context
	 * @param onLoginListener
	 * @param isAutoLogin
	 */
	@Override
	public void loginForGame(Context context,
			OnLoginListener onLoginListener, boolean isAutoLogin)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).loginForGame(context, onLoginListener, isAutoLogin);
	}

	/**
	 * 
	 * @return String 邀请链接
	 */
	@Override
	public String getExternalInviteUrl(Context context)
	{
		return ((EvdavanSdkApi)initProxy(getGameCommonImpl())).getExternalInviteUrl(context);
	}	
	
	/**
	 * 充值接口
	 * 
	 * @param order
	 */
	@Override
	public void payment(Context context, final EvdavanOrder order, final OnPayProcessListener listener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).payment(context, order, listener);
	}
	
	 /** 获取账号信息
     * 获取本地保存的用户帐号信息
     * @return Account
     */
	@Override
	public synchronized Account getCurrentAccount(Context context)
	{
		// Holds the singleton's monitor, shared only with getLoginStatus; the other facade methods
		// do not lock.
		return ((EvdavanSdkApi)initProxy(getGameCommonImpl())).getCurrentAccount(context);
	}
	
	/**
	 * @desc for game 获取登录状态
	 * @return
	 */
	@Override
	public synchronized int getLoginStatus(Context context) {
		return ((EvdavanSdkApi)initProxy(getGameCommonImpl())).getLoginStatus(context);
	}
	
	/**
	 * @desc 登出账号接口
	 * @param context
	 */
	@Override
	public void logoutAccount(Context context) {
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).logoutAccount(context);
	}
	
       
    /**
     * 获得SDK配置的屏幕方向
     * @return
     */
    @Override
    public int getScreenOrientation(Context context){
    	return ((FloatViewApi)initProxy(getGameSystemImpl())).getScreenOrientation(context);
    }
   
    
    /**
     * 设置屏幕方向
     * @param orientation SCREEN_ORIENTATION_* 常量
     */
    @Override
    public void setScreenOrientation(Context context, int orientation){
    	((FloatViewApi)initProxy(getGameSystemImpl())).setScreenOrientation(context, orientation);
    }
    
    /**
     * start floatview
     * @param context
     */
    @Override
    public void startFloatView(Context context){
    	((FloatViewApi)initProxy(getGameSystemImpl())).startFloatView(context);
    }
    
    /**
     * @desc init floatview
     * @param context
     * @param direction
     * @param directionY
     * @param canAdsorbMove (是否具有吸附功能)
     * @param useSmallType (是否使用小浮窗)
     */
    @Override
    public void startFloatView(Context context, AbstractFloatView.Direction direction,
    		float directionY, boolean canAdsorbMove, boolean useSmallType){
    	((FloatViewApi)initProxy(getGameSystemImpl())).startFloatView(context, direction, directionY, canAdsorbMove, useSmallType);
    }
    
    /**
     * when onPause method called invoke this method
     */
    @Override
    public void onPause(Context context){
    	((FloatViewApi)initProxy(getGameSystemImpl())).onPause(context);
    	// The delegate's onPause runs before the float view service is stopped.
    	FloatViewManager.getInstance().pauseFloatView(context);
    }
    
    /**
     * when onResume method called invoke this method
     */
    @Override
    public void onResume(Context context){
    	((FloatViewApi)initProxy(getGameSystemImpl())).onResume(context);
    	// The delegate's onResume runs before the float view service is restarted.
    	FloatViewManager.getInstance().resumeFloatView(context);
    }
    
    /**
     * 是否为全屏显示
     * @return
     */
    @Override
    public boolean isFullScreen(Context context){
    	return ((FloatViewApi)initProxy(getGameSystemImpl())).isFullScreen(context);
    }
    
    /**
     * 设置是否强制为全屏显示
     * @param isFullScreen
     */
    @Override
    public void setFullScreen(Context context, boolean isFullScreen){
    	((FloatViewApi)initProxy(getGameSystemImpl())).setFullScreen(context, isFullScreen);
    }
    
    /**
     * @desc 充值流量包
     */
    @Override
    public void chargeTrafficPacket(Context context)
    {
    	((GameCooperate)initProxy(getGameCooperateImpl())).chargeTrafficPacket(context);
    }
    
    /**
     * @desc set game login listener
     * @param listener
     */
    @Override
    public void setLoginListener(OnLoginListener listener){
    	((EvdavanSdkApi)initProxy(getGameCommonImpl())).setLoginListener(listener);
    }
    
    
	/**
	 * Unlike the other float-view setters, this also updates FloatViewManager at once, so it
	 * applies without another initAppInfo.
	 */
	public void setCanAdsorbMove(boolean canAdsorbMove) {
		this.mCanAdsorbMove = canAdsorbMove;
		FloatViewManager.getInstance().setCanAdsorbMove(canAdsorbMove);
	}
	
    /**
     * 设置是否开启调试
     * @param enable
     */
    @Override
    public void setDebugMode(Context context, boolean enable){
    	((FloatViewApi)initProxy(getGameSystemImpl())).setDebugMode(context, enable);
    }
    
    /**
     * get default direction of floatview
     * @return
     */
	public AbstractFloatView.Direction getDirection() {
		return mDirection;
	}

	/**
	 * set default direction of floatview
	 * @param direction
	 */
	public void setDirection(AbstractFloatView.Direction direction) {
		// Only stores the value; the running float view picks it up at the next initAppInfo.
		this.mDirection = direction;
	}

	/**
	 * get direction Y of floatview
	 * @return
	 */
	public float getDirectionY() {
		return mDirectionY;
	}
	
	/**
	 * set direction Y of floatview
	 * @param directionY
	 */
	public void setDirectionY(float directionY) {
		// Only stores the value, like setDirection; no range is checked here.
		this.mDirectionY = directionY;
	}
	
	
	/**
	 * get floatview style
	 * @return
	 */
	public boolean getFloatViewStyle() {
		// True means the small float view is selected.
		return mUseSmallFloatView;
	}
	
	/**
	 * set use small floatview
	 * @param useSmallFloatView
	 */
	public void setUseSmallFloatView(boolean useSmallFloatView) {
		// Only stores the value; it is applied at the next initAppInfo.
		this.mUseSmallFloatView = useSmallFloatView;
	}

	/**
	 * @desc 禁止wifi休眠</br>
	 * @param isOpen
	 * 
	 */
	public void setOpenWifiPowerLock(Context context, boolean isOpen) {
		// Calls NetworkUtil directly instead of going through a proxied delegate.
		NetworkUtil.getInstance(context).setWifiPowerLock(isOpen);
	}

	/**
	 * @desc 获取当前全局控制浮窗是否可以移动
	 * @return
	 */
	public boolean getCanAdsorbMove() {
		return mCanAdsorbMove;
	}

	/**
	 * start account home
	 */
	@Override
	public void startAccountHome(Context context) {
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).startAccountHome(context);
	}
	
	
	/**
	 * start account forum
	 */
	@Override
	public void startAccountForum(Context context) {
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).startAccountForum(context);
	}
	
	/**
	 * start customer forum
	 */
	@Override
	public void startCustomerForum(Context context) {
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).startCustomerForum(context);
	}
	
	/**
	 * normal share
	 * @param shareTitle
	 * @param shareUrl
	 * @param shareContent
	 * @param launchUrlForImage
	 * @param localPath
	 * @param listener
	 */
	@Override
	public void openPickerToShare(Context context,
			String shareTitle, String shareUrl, String shareContent,
			String launchUrlForImage, String localPath, OnShareListener listener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).openPickerToShare(context, shareTitle, shareUrl, shareContent, launchUrlForImage, localPath, listener);
	}
	
	/**
	 * 新浪微博分享，实现回调接口
	 * @param content
	 * @param localPicturePath
	 * @param listener
	 */
	@Override
	public void shareToSinaWeibo(Context context, String content, String localPicturePath,
			OnShareListener listener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).shareToSinaWeibo(context, content, localPicturePath, listener);
	}
	
	/**
	 * 新浪微博分享
	 * @param content
	 * @param localPicturePath
	 */
	@Override
	public void shareToSinaWeibo(Context context, String content, String localPicturePath)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).shareToSinaWeibo(context, content, localPicturePath);
	}
	
	/**
	 * QQ微博分享
	 * @param content
	 * @param localPicturePath
	 */
	@Override
	public void shareToQQWeibo(Context context, String content, String localPicturePath)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).shareToQQWeibo(context, content, localPicturePath);
	}
	
	/**
	 * 
	 * @param content
	 * @param localPicturePath
	 * @param listener
	 * @desc QQ微博分享，实现回调接口
	 */
	@Override
	public void shareToQQWeibo(Context context, String content, String localPicturePath,
			OnShareListener listener)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).shareToQQWeibo(context, content, localPicturePath, listener);
	}
	
	/**
	 * 微信朋友分享
	 * @param shareUrl
	 * @param title
	 * @param description
	 * @param imageUrl
	 */
	@Override
	public void shareToWeixinFriend(Context context, String shareUrl, String title, String description, String imageUrl)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).shareToWeixinFriend(context, shareUrl, title, description, imageUrl);
	}
	
	/**
	 * 微信朋友圈分享
	 * @param shareUrl
	 * @param title
	 * @param description
	 * @param imageUrl
	 */
	@Override
	public void shareToWeixinCommunity(Context context, String shareUrl, String title, String description, String imageUrl)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).shareToWeixinCommunity(context, shareUrl, title, description, imageUrl);
	}
	
	/**
	 * 老虎社区游戏加好友
	 * 
	 * @param evdavanId
	 *            （老虎社区游戏中心ID）
	 */
	@Override
	public void sendFriendRequest(Context context, long evdavanId)
	{
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).sendFriendRequest(context, evdavanId);
	}
	
	/**
	 * create game nickname
	 * @param context
	 * @param newNickname
	 * @param onAccountListener
	 */
	@Override
	public void changeAccountNickname(Context context, String newNickname, OnAccountListener onAccountListener){
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).changeAccountNickname(context, newNickname, onAccountListener);
	}
	
	/**
	 * 更新用户头像信息
	 * @param context
	 * @param localFilePath
	 * @param onAccountListener
	 */
	@Override
	public void changeAccountHeadPhoto(Context context, String localFilePath, OnAccountListener onAccountListener) {
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).changeAccountHeadPhoto(context, localFilePath, onAccountListener);
	}
	
	 /**
	 * 获得有效账号，结果通过回调返回
	 */
	@Override
	public void getValidAccount(Context context, OnValidAccountListener onValidAccountListener){
		((EvdavanSdkApi)initProxy(getGameCommonImpl())).getValidAccount(context, onValidAccountListener);
	}
}
