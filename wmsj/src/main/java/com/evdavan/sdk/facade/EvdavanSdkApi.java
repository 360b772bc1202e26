/*
 * Declares the SDK's public calls as one interface. Every method takes a Context first, except
 * setLoginListener, which takes only a listener. Only getCurrentAccount, getLoginStatus and
 * getExternalInviteUrl return a value; all other calls return void, so any outcome reaches the
 * caller through the listener arguments.
 */
package com.evdavan.sdk.facade;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform.OnAccountListener;
import com.evdavan.sdk.EvdavanPlatform.OnLoginListener;
import com.evdavan.sdk.EvdavanPlatform.OnPayProcessListener;
import com.evdavan.sdk.EvdavanPlatform.OnShareListener;
import com.evdavan.sdk.EvdavanPlatform.OnValidAccountListener;
import com.evdavan.sdk.bean.Account;

/**
 * Account, login, payment and sharing entry points. Most login and share calls come in overloads
 * with and without a callback listener.
 */
public interface EvdavanSdkApi {

    public void doEvdavanLogin(Context context);

    /**
     * Same call as the one above, plus a listener argument.
     */
    public void doEvdavanLogin(Context context, OnLoginListener listener);

    public void doTortatixLogin(Context context);

    /**
     * Mirrors the doEvdavanLogin pair: one form without a listener and one with.
     */
    public void doTortatixLogin(Context context, OnLoginListener listener);

    public Account getCurrentAccount(Context context);


    /**
     * Returns a plain int status; the codes are defined by the implementation.
     */
    public int getLoginStatus(Context context);



    public void getValidAccount(Context context, OnValidAccountListener listener);


    public void initWeixin(Context context, String wxAppId);


    public void loginForGame(Context context);

    public void loginForGame(Context context, OnLoginListener listener);


    /**
     * 用户登陆入口
     *
     * @param listener 登陆回调接口
     * @param autoLogin 是否自动登录
     */
    public void loginForGame(Context context, OnLoginListener listener, boolean autoLogin);


    /**
     * The four loginForGame overloads cover each mix of an optional listener and an optional
     * autoLogin flag.
     */
    public void loginForGame(Context context, boolean autoLogin);


    public void logoutAccount(Context context);



    public void payment(Context context, EvdavanOrder order, OnPayProcessListener listener);

    /**
     * Takes no Context, unlike every other call here.
     */
    public void setLoginListener(OnLoginListener listener);


    public void shareToQQWeibo(Context context, String content, String localPicturePath);

    /**
     * 分享微博
     *
     * @param localPicturePath
     *            分享网络图片路径
     * @param content
     *            分享内容
     */
    public void shareToQQWeibo(Context context, String content, String localPicturePath, OnShareListener listener);


    public void shareToSinaWeibo(Context context, String content, String localPicturePath);



    public void shareToSinaWeibo(Context context, String content, String localPicturePath, OnShareListener listener);



    /**
     * Same parameter list as shareToWeixinFriend below; only the method differs.
     */
    public void shareToWeixinCommunity(Context context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl);



    public void shareToWeixinFriend(Context context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl);


    /**
     * Unlike the other share calls, this takes both a picture url and a local picture path along with the listener.
     */
    public void openPickerToShare(Context context, String shareTitle, String shareUrl, String shareContent, String sharePicUrl, String sharePicPath, OnShareListener listener);






    /**
     * This call and changeAccountHeadPhoto take an OnAccountListener rather than a login or share
     * listener.
     */
    public void changeAccountNickname(Context context, String nickname, OnAccountListener listener);



    public void changeAccountHeadPhoto(Context context, String localFilePath, OnAccountListener listener);


    /**
     * The friend is given as a long id.
     */
    public void sendFriendRequest(Context context, long friendId);




    /**
     * Returns its result as a String instead of through a listener.
     */
    public String getExternalInviteUrl(Context context);






    /**
     * These three start calls take only a Context and return nothing.
     */
    public void startCustomerForum(Context context);

    public void startAccountForum(Context context);

    public void startAccountHome(Context context);


}
