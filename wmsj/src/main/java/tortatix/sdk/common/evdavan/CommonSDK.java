/*
 * Connects the SDKBase lifecycle to the EvdavanPlatform singleton. initImpl reads the init config,
 * applies the float-window, screen, app, WeChat, wifi-lock and Unicom billing settings, then
 * reports initSucceed. doLoginImpl starts one of three platform login flows, all reporting to one
 * shared listener; on platform success it passes the account's user id and token to
 * SDKCoreFacade.loginCommonSDK, and loginSucceed is called only when that core login succeeds.
 * doPayImpl builds an EvdavanOrder carrying the common order id and maps platform result codes to
 * payOrdered, paySucceed or payFailed. Logout, pause and resume are forwarded to the platform.
 */
package tortatix.sdk.common.evdavan;

import android.app.Activity;
import android.util.Log;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.BaseOrderParams;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.HashMap;

import tortatix.sdk.common.evdavan.params.CommonLoginParams;

/**
 * Adapts EvdavanPlatform to the SDKBase lifecycle for channel 9, "evdavan".
 */
public final class CommonSDK extends SDKBase {
    /**
     * Returned by getChannelName and getChannelId, which the SDKBase layer reads to know which
     * channel this adapter serves.
     */
    private static final String CHANNEL_NAME = "evdavan";
    private static final int CHANNEL_ID = 9;

    /**
     * Returned by getVersion; LOGIN_SCHEME_VERSION below is returned by getLoginSchemeVersion.
     */
    private static final String VERSION = "3.0.3";
    private static final String LOGIN_SCHEME_VERSION = "2";

    /**
     * The tag is the fully qualified class name, so log lines from this adapter share one filter
     * key.
     */
    private static final String TAG = CommonSDK.class.getName();

    /**
     * One listener is shared by all three login types in evdavanLogin.
     */
    private EvdavanPlatform.OnLoginListener mOnLoginListener = new EvdavanPlatform.OnLoginListener() {
        @Override
        public void finishLoginProgress(int errCode) {
            // Codes 1 to 5 map to success, failure, cancel, hidden and logout; any other code is
            // only logged, so the core gets no success, failure or cancel call and the login stays
            // open.
            switch (errCode) {
                case 1:
                    onEvdavanLoginSucceed();
                    break;
                case 2:
                    loginFailed("PLATFORM_LOGIN_FAIL");
                    Log.d(TAG, " loginFailed PLATFORM_LOGIN_FAIL");
                    break;
                case 3:
                    Log.d(TAG, "loginCancelled PLATFORM_LOGIN_CANCEL");
                    loginCancelled();
                    break;
                case 4:
                    Log.d(TAG, "PLATFORM_HIDDEN");
                    // 悬浮窗关闭时只查询登录状态，不做处理
                    EvdavanPlatform.getInstance().getLoginStatus(getActivity());
                    break;
                case 5:
                    Log.d(TAG, "PLATFORM_LOGOUT");
                    // A logout reported through the login listener is passed to the core as a
                    // completed logout.
                    logoutSucceed();
                    break;
                default:
                    Log.d(TAG, "PLATFORM_LOGIN_ERROR_CODE: " + errCode);
                    break;
            }
        }

        // A platform success is not yet a finished login: the platform user id and token must
        // first pass the core login, and loginSucceed runs only from that call's succeed callback.
        private void onEvdavanLoginSucceed() {
            // 登录成功后，利用platformPlayerId和token进行用户登录流程。
            int uid = (int) EvdavanPlatform.getInstance()
                    .getCurrentAccount(getActivity()).getUserId();// 老虎uid
            String token = EvdavanPlatform.getInstance()
                    .getCurrentAccount(getActivity()).getToken(); // 老虎平台token
            LogUtil.d(TAG, "onEvdavanLoginSucceed uid:" + uid);

            CommonLoginParams loginParams = new CommonLoginParams();
            loginParams.setBasicParams(String.valueOf(uid), token);
            // The channel id comes from the init config under the same key that initEvdavan passes
            // to initAppInfo, so login and init use one value; the key must be present or
            // getIntValue is called on null.
            loginParams.setChannelId(getInitConfig().get(CommonConfigReader.EVDAVAN_CHANNEL_ID).getIntValue());
            SDKCoreFacade.getInstance().loginCommonSDK(getActivity(), loginParams,
                    new LoginTask.LoginCallBack() {

                        @Override
                        public void succeed(String msg) {
                            Log.d(TAG, "login evdavan succeed, msg:" + msg);
                            // The account returned here is not stored or used.
                            EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
                            loginSucceed(msg);
                        }

                        @Override
                        public void failed(String msg) {
                            Log.d(TAG, "login evdavan failed, msg:" + msg);
                            // The core's failure message is passed through unchanged, unlike the
                            // fixed "PLATFORM_LOGIN_FAIL" used when the platform login itself
                            // fails.
                            loginFailed(msg);
                        }
                    });
        }
    };

    /**
     * Every key read here must exist in the init config, because a missing key makes HashMap.get
     * return null and the following getIntValue, getBooleanValue or getStringValue call throws.
     * Display settings are applied before initAppInfo, and initSucceed is reported last.
     */
    private void initEvdavan(Activity activity) {
        HashMap<String, Param> initParams = getInitConfig();

        // 设置悬浮窗的靠边模式,0靠左，其他靠右
        int floatLocation = initParams.get(CommonConfigReader.FLOAT_LOCATION).getIntValue();
        // Only 0 selects the left edge; any other value, such as 1 or -1, selects the right edge.
        if (floatLocation == 0) {
            EvdavanPlatform.getInstance().setDirection(AbstractFloatView.Direction.LEFT);
        } else {
            EvdavanPlatform.getInstance().setDirection(AbstractFloatView.Direction.RIGHT);
        }
        // 设置悬浮窗是否可边靠边模式
        boolean canAdsorbMove = initParams.get(CommonConfigReader.FLOAT_CAN_ADSORB_MOVE).getBooleanValue();
        EvdavanPlatform.getInstance().setCanAdsorbMove(canAdsorbMove);

        // 设置屏幕方向
        int screenOrientation = initParams.get(CommonConfigReader.ORIENTATION).getIntValue();
        // getActivity() and the activity parameter refer to the same object here, because initImpl
        // passes getActivity().
        EvdavanPlatform.getInstance().setScreenOrientation(getActivity(), screenOrientation);
        // 设置是否使用全屏
        boolean isFullScreen = initParams.get(CommonConfigReader.FULL_SCREEN).getBooleanValue();
        EvdavanPlatform.getInstance().setFullScreen(getActivity(), isFullScreen);
        // 设置y轴初始位置（浮点）
        float directionY = initParams.get(CommonConfigReader.FLOAT_LOCATION_Y).getFloatValue();
        EvdavanPlatform.getInstance().setDirectionY(directionY);

        // 设置是否使用小型悬浮窗
        boolean useSmallFloatView = initParams.get(CommonConfigReader.FLOAT_USE_SMALL_FLOATVIEW).getBooleanValue();
        EvdavanPlatform.getInstance().setUseSmallFloatView(useSmallFloatView);

        // 全局初始化，参数游戏id、游戏key、渠道号
        int appID = initParams.get(CommonConfigReader.EVDAVAN_APP_ID).getIntValue();
        String appKey = initParams.get(CommonConfigReader.EVDAVAN_APP_KEY).getStringValue();
        int channelID = initParams.get(CommonConfigReader.EVDAVAN_CHANNEL_ID).getIntValue();
        EvdavanPlatform.getInstance().initAppInfo(activity, appID, appKey, channelID);
        // 初始化微信分享ID
        String shareWeixinID = initParams.get(CommonConfigReader.SHARE_WEIXIN_ID).getStringValue();
        EvdavanPlatform.getInstance().initWeixin(activity, shareWeixinID);
        // 设置是否开启wifi锁
        boolean openWifiPowerLock = initParams.get(CommonConfigReader.OPEN_WIFI_LOCK).getBooleanValue();
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(activity, openWifiPowerLock);

        // 联通支付参数
        String softCode = String.valueOf(initParams.get(CommonConfigReader.UNICOM_SOFT_CODE).getIntValue());// 联通计费的softCode
        String keys = initParams.get(CommonConfigReader.UNICOM_KEYS).getStringValue();// 联通计费的keys
        String company = initParams.get(CommonConfigReader.UNICOM_COMPANY).getStringValue();// 联通计费的company
        String gameName = initParams.get(CommonConfigReader.UNICOM_GAME_NAME).getStringValue();// 联通计费的gameName
        EvdavanPlatform.getInstance().initUnicomPayParams(getActivity(), softCode, keys, company, gameName);

        LogUtil.d(TAG, "init initSucceed");
        // Success is reported once all setup calls return; none of the platform calls above
        // returns a result that is checked here.
        initSucceed("initSucceed");
    }

    /**
     * A login type that matches none of the three constants only logs the value. No platform login
     * starts, so mOnLoginListener is never called.
     */
    private void evdavanLogin(Activity activity) {
        int loginType = getLoginConfig().get(CommonConfigReader.LOGIN_TYPE).getIntValue();
        Log.d(TAG, "loginType:" + loginType);
        switch (loginType) {
            case CommonConfigReader.LOGIN_TYPE_GAME:
                Log.d(TAG, " loginForGame loginType:" + loginType);
                EvdavanPlatform.getInstance().loginForGame(activity, mOnLoginListener);
                break;
            case CommonConfigReader.LOGIN_TYPE_TORTATIX:
                Log.d(TAG, " doTortatixLogin loginType:" + loginType);
                EvdavanPlatform.getInstance().doTortatixLogin(activity, mOnLoginListener);
                break;
            case CommonConfigReader.LOGIN_TYPE_EVDAVAN:
                Log.d(TAG, " doEvdavanLogin loginType:" + loginType);
                EvdavanPlatform.getInstance().doEvdavanLogin(activity, mOnLoginListener);
                break;
        }
    }

    /**
     * The fields are copied straight from the order params. The order number is not set here, so
     * each caller must set it before payment.
     */
    private EvdavanOrder getEvdavanOrder(BaseOrderParams orderParams) {
        EvdavanOrder order = new EvdavanOrder();
        order.setPrice(orderParams.getPrice());
        order.setDescription(orderParams.getProductDesc());
        order.setServerId(orderParams.getServerId());
        order.setExt(orderParams.getExt());
        return order;
    }

    private void evdavanPay(OrderParams orderParams) {
        EvdavanOrder order = getEvdavanOrder(orderParams);
        // The platform order carries the core's common order id, so the platform's result can be
        // matched to the core order.
        order.setOrderNo(getCommonOrderId());
        // 发起支付
        EvdavanPlatform.getInstance().payment(getActivity(), order,
                new EvdavanPlatform.OnPayProcessListener() {

                    @Override
                    public void finishPayProcess(int code) {
                        // RESULT_PENDING means the order was placed but not yet paid, so it
                        // reports payOrdered rather than paySucceed. An unlisted code fails the
                        // payment with the code in the message; for example, code 7 gives "error
                        // code: 7".
                        switch (code) {
                            case PayManager.RESULT_PENDING:
                                payOrdered("PLATFORM_ORDER_SUCCESS");
                                Log.d(TAG, "下单成功");
                                break;
                            case PayManager.RESULT_ORDER_FAILED:
                                payFailed("PLATFORM_ORDER_FAIL");
                                Log.d(TAG, "下单失败");
                                break;
                            case PayManager.RESULT_PAID:
                                paySucceed("PLATFORM_ORDER_PAY_SUCCESS");
                                Log.d(TAG, "支付成功");
                                break;
                            case PayManager.RESULT_NOT_PAID:
                                payFailed("PLATFORM_ORDER_PAY_FAIL");
                                Log.d(TAG, "支付失败");
                                break;
                            default:
                                payFailed("error code: " + code);
                                Log.d(TAG, "error code: " + code);
                                break;
                        }
                    }

                });
    }

    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    /**
     * A new reader is built on each call, bound to whatever getActivity() returns at that moment.
     */
    @Override
    protected ConfigReader getConfigReader() {
        return new CommonConfigReader(getActivity());
    }

    @Override
    protected void initImpl() {
        initEvdavan(getActivity());
    }

    @Override
    protected void doLoginImpl() {
        evdavanLogin(getActivity());
    }

    @Override
    protected void doPayImpl(OrderParams orderParams) {
        evdavanPay(orderParams);
    }

    @Override
    protected void doLogoutImpl() {
        // Logout is reported as succeeded as soon as logoutAccount returns, without waiting for a
        // platform callback.
        EvdavanPlatform.getInstance().logoutAccount(getActivity());
        logoutSucceed();
    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack completeCallBack) {
        // The base class handles the pause first, then the platform is told to pause; onResume
        // below uses the same order.
        super.onPause(completeCallBack);
        EvdavanPlatform.getInstance().onPause(getActivity());
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack completeCallBack) {
        super.onResume(completeCallBack);
        EvdavanPlatform.getInstance().onResume(getActivity());
    }

    @Override
    protected FloatViewItem[] getFloatViewItemImpl() {
        // This adapter supplies no float-view items of its own.
        return null;
    }

    @Override
    protected void dismissFloatViewImpl() {

    }

    @Override
    protected void showFloatViewImpl() {
        getInitConfig();
    }

    @Override
    protected String getLoginSchemeVersion() {
        return LOGIN_SCHEME_VERSION;
    }
}
