/*
 * Account settings screen. It shows the nickname, whether an email, a phone and a real name are
 * bound, the avatar, a security score and the number of logged-in devices. A tap on a row switches
 * to the fragment that edits it. onInitData registers the fragment with AccountManager, which
 * onDetach undoes, and reads the showDialog argument and the need-check flag. Each onResume
 * redraws the password row and sends two requests: one loads the online-device list for the device
 * screen, the other reloads the account, saves it and redraws. A cropped avatar comes back through
 * onActivityResult and is uploaded through the core platform.
 */
package com.evdavan.sdk.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Identification;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.photo.PhotoSelector;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public class FragmentSetting extends BaseFragment implements AccountManager.AccountDataListener {
    @ResourceBinding(name = "lib_setting_avatar", type = "id")
    private ImageView mAvatarImageView;

    @ResourceBinding(name = "lib_login_device_account_textview", type = "id")
    private TextView mLoginDeviceAccountTextView;

    /**
     * Starts at 1 and is replaced by the size of the fetched device list.
     */
    private int mLoginDeviceCount = 1;

    @ResourceBinding(name = "lib_email", type = "id")
    private TextView mEmailTextView;

    @ResourceBinding(name = "lib_phonenum", type = "id")
    private TextView mPhoneTextView;

    @ResourceBinding(name = "lib_real_name", type = "id")
    private TextView mRealNameTextView;

    @ResourceBinding(name = "lib_current_security_textview", type = "id")
    private TextView mCurrentSecurityTextView;

    @ResourceBinding(name = "lib_current_security_score_ratingbar", type = "id")
    private RatingBar mSecurityScoreRatingBar;

    @ResourceBinding(name = "lib_manage_login_device_layout", type = "id")
    private RelativeLayout mManageLoginDeviceLayout;

    @ResourceBinding(name = "lib_rl_modifypwd", type = "id")
    private RelativeLayout mModifyPwdLayout;

    @ResourceBinding(name = "lib_rl_name", type = "id")
    private RelativeLayout mNameLayout;

    @ResourceBinding(name = "lib_rl_avatar", type = "id")
    private RelativeLayout mAvatarLayout;

    @ResourceBinding(name = "lib_rl_email", type = "id")
    private RelativeLayout mEmailLayout;

    @ResourceBinding(name = "lib_rl_phonenum", type = "id")
    private RelativeLayout mPhoneNumLayout;

    @ResourceBinding(name = "lib_bind_layout", type = "id")
    private RelativeLayout mBindLayout;

    @ResourceBinding(name = "lib_rl_real_name", type = "id")
    private RelativeLayout mRealNameLayout;

    @ResourceBinding(name = "lib_nickname", type = "id")
    private TextView mNicknameTextView;

    @ResourceBinding(name = "lib_set_or_modify_pwd", type = "id")
    private TextView mSetOrModifyPwdTextView;

    @ResourceBinding(name = "lib_setting_fragment_top_port", type = "id")
    private LinearLayout mSettingFragmentTopLinearLayoutPort;

    // 是否显示更改头像对话框
    private boolean isShowDialog = false;

    /**
     * Starts empty, so opening the device screen before the request returns passes an empty list.
     */
    private ArrayList<OnLineDevices> mOnLineDevicesList = new ArrayList<OnLineDevices>();

    // 用户安全分数
    private int mSecurityScore = 30;

    /**
     * Read in onInitData and read again on each password tap; the email and phone taps use
     * whatever value it last held.
     */
    private boolean mIsNeedCheck = false;            // 信息修改时是否需要校验用户

    @Override
    protected void onInitData() {
        this.setIsSameLayoutBetweenLandAndPort(false);
        // Registration makes onAccountDataUpdate redraw the views; onDetach removes it.
        AccountManager.getInstance().registerListener(this);

        if (getArguments() != null) {
            isShowDialog = getArguments().getBoolean("showDialog", false);
        }
        // Built before the showDialog check below, which may open it at once.
        mPhotoSelector = new PhotoSelector(mContext);

        Identification identification = mCorePlatform.getCurrentAccount(mContext).getIdentification();
        if (identification != null) {
            mIsNeedCheck = identification.isNeedCheck();
        }

        if (isShowDialog) {
            mPhotoSelector.show();
        }
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // The return button is always requested, whatever value is passed in.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SettingFragment_1"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_setting", "layout"), null);
        // Injection must precede setViewActions and setViewData, which use the injected views.
        ViewInjector.inject(this, view);

        setViewActions();
        Account account = mCorePlatform.getCurrentAccount(mContext);
        // First paint uses the account held locally; onResume paints again and asks the server for
        // fresh data.
        setViewData(account);
        return view;

    }

    private void getOnlineDevicesTask(final Account account) {
        NetworkRequest request = new NetworkRequest.Builder().setCallback(new RequestHelper.DefaultCallback() {
            @Override
            public void onSuccess(ApiResult ar) {
                super.onSuccess(ar);
                // Replaces the stored list so a later tap on the device row sends this result.
                mOnLineDevicesList = (ArrayList<OnLineDevices>) ar.getData();
                mLoginDeviceCount = mOnLineDevicesList.size();
                // For example, a list of 3 devices shows "已在3台设备上登录".
                mLoginDeviceAccountTextView.setText("已在" + mLoginDeviceCount + "台设备上登录");
            }
        }).setRequest(new RequestHelper.NetworkRequest() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new AccountApi(mContext).getOnlineDevices(account);
            }
        }).build();
        RequestHelper.getInstance().execute(mContext, request);
    }

    private void getUserInfo(final Account account) {
        NetworkRequest request = new NetworkRequest.Builder().setCallback(new RequestHelper.DefaultCallback() {
            @Override
            public void onSuccess(ApiResult ar) {
                // Unlike the device callback, super.onSuccess is not called, and null data leaves
                // the screen unchanged.
                if (ar.getData() != null) {
                    Account newAccount = (Account) ar.getData();
                    // Saved through AccountManager before redrawing with the new account.
                    AccountManager.saveAccount(mContext, newAccount);        // 更新本地的Account信息
                    setViewData(newAccount);
                }
            }
        }).setRequest(new RequestHelper.NetworkRequest() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new AccountApi(mContext).fetchAccountInfo(account);
            }
        }).build();
        RequestHelper.getInstance().execute(mContext, request);
    }

    // 对每个控件添加事件监听
    private void setViewActions() {
        // 点击头像
        mAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoSelector.show();
            }
        });

        // 点击名称
        mNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(NicknameFragment.class, null);
            }
        });

        // 点击邮箱
        mEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the account at tap time rather than the one last drawn.
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account != null) {
                    // With no email: open BindEmailFragment, or VerifyUserFragment with
                    // isToBindEmail when a check is needed. With an email: open BindStatusFragment
                    // with the address under "account".
                    if (InputValidator.isEmpty(account.getEmail())) {
                        if (!mIsNeedCheck) {
                            switchFragment(BindEmailFragment.class, null);
                        } else {
                            // 需要校验用户时先进入校验页面
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isToBindEmail", true);
                            switchFragment(VerifyUserFragment.class, bundle);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account.getEmail());
                        switchFragment(BindStatusFragment.class, bundle);
                    }
                }
            }

        });

        // 点击绑定手机号
        mPhoneNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account != null) {
                    // Same routing as the email row, with isToBindPhone and the phone number.
                    if (InputValidator.isEmpty(account.getPhone())) {
                        if (!mIsNeedCheck) {
                            switchFragment(BindPhoneFragment.class, null);
                        } else {
                            // 需要校验用户时先进入校验页面
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isToBindPhone", true);
                            switchFragment(VerifyUserFragment.class, bundle);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account.getPhone());
                        switchFragment(BindStatusFragment.class, bundle);
                    }
                }
            }

        });

        // 点击修改密码
        mModifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 更新一次是否需要校验用户的标记
                Identification identification = mCorePlatform.getCurrentAccount(mContext).getIdentification();
                // Refreshes the need-check flag just before it decides the password route below.
                if (identification != null) {
                    mIsNeedCheck = identification.isNeedCheck();
                }
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account != null) {
                    // No password wins over the need-check flag: SetPasswordFragment opens with
                    // comeFrom set to "setting" and no check.
                    if (account != null && !account.isHasPwd()) {
                        // 未设置密码就设置密码
                        Bundle bundle = new Bundle();
                        bundle.putString("comeFrom", "setting");
                        switchFragment(SetPasswordFragment.class, bundle);
                    } else {
                        if (mIsNeedCheck) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isModifyPassword", true);
                            switchFragment(VerifyUserFragment.class, bundle);
                        } else {
                            switchFragment(ModifyPasswordFragment.class, null);
                        }

                    }
                }

            }
        });

        // 点击绑定
        mBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(AccountBindFragment.class, null);
            }
        });

        // 点击登录设备管理
        mManageLoginDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Sends whatever list the last device request stored, possibly the initial empty
                // one.
                bundle.putParcelableArrayList("onLineDevice", mOnLineDevicesList);
                switchFragment(LoginDeviceFragment.class, bundle);
            }
        });

        // 点击实名认证
        mRealNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(RealNameFragment.class, null);
            }
        });

    }

    private void setViewData(Account account) {
        // A null account leaves every view as it is.
        if (account != null) {
            // 显示昵称
            mNicknameTextView.setText(account.getNick());

            // 显示是否绑定邮箱
            if (!InputValidator.isEmpty(account.getEmail())) {
                // Only the bound state is written; with no email the text is left as the layout or
                // an earlier call set it.
                mEmailTextView.setText(getResString("lib_has_bind"));
            }
            // 显示是否绑定手机号
            if (!InputValidator.isEmpty(account.getPhone())) {
                mPhoneTextView.setText(getResString("lib_has_bind"));
            }
            // 显示是否已实名认证
            if (account.getIdentification() != null && !InputValidator.isEmpty(account.getIdentification().getIdNumber())) {
                mRealNameTextView.setText(getResString("lib_has_identification"));
            }


            if (!InputValidator.isEmpty(account.getAvatar())) {
                ImageLoader.getInstance(mContext).loadImage(mAvatarImageView, account.getAvatar());
            }

            // 用户安全分数显示
            if (!InputValidator.isEmpty(account.getSecureScore())
                    && Integer.valueOf(account.getSecureScore()) >= 30) {
                // Scores below 30 are ignored and the previous value stays, 30 at first.
                mSecurityScore = Integer.valueOf(account.getSecureScore());
            }
            // The rating is the score divided by 20, so 30 gives 1.5 and 100 gives 5.0.
            mSecurityScoreRatingBar.setRating(((float) mSecurityScore) / 20);
            // Html.fromHtml renders the score and its unit in colored font tags.
            mCurrentSecurityTextView.setText(Html.fromHtml("您当前账号的安全评分为  <font color='#5583bb' size='15'>" + mSecurityScore + "</font>"
                    + "<font color='#5583bb' size='10'> 分</font>"));

        }
    }

    private void uploadAvatar(final Intent data) {
        // The cropped image path is read from the "save-path" extra and handed to changeHeadPhoto
        // with a null third argument.
        String filePath = data.getStringExtra("save-path");
        LogUtil.debug("filePath:" + filePath);
        mCorePlatform.changeHeadPhoto(mContext, filePath, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        Account account = mCorePlatform.getCurrentAccount(mContext);

        // No password and no bound email or phone hides the password row. No password with a
        // binding shows the set-password text. A password, or a null account, shows the
        // modify-password text.
        if (account != null && !account.isHasPwd()) {      // 未设置密码就显示设置密码
            mSetOrModifyPwdTextView.setText(getResString("SettingFragment_set_pwd"));
            if (!account.isHasBindEmailOrPhone()) {           // 如果绑定邮箱和手机都没有，则不显示修改密码
                mModifyPwdLayout.setVisibility(View.GONE);
            } else {
                mModifyPwdLayout.setVisibility(View.VISIBLE);
            }
        } else {                                          // 设置了密码显示修改密码
            mModifyPwdLayout.setVisibility(View.VISIBLE);
            mSetOrModifyPwdTextView.setText(getResString("SettingFragment_modify_pwd"));
        }

        if (account != null) {// 获取在登录的设备数目
            // Both requests go out on every resume, and their callbacks may arrive in either
            // order.
            getOnlineDevicesTask(account);           // 获取在登录的设备列表
            getUserInfo(account);
        }

        // Paints the local account now; the requests above repaint when they return.
        setViewData(account);

    }

    // 账号数据更新时刷新界面
    @Override
    public void onAccountDataUpdate(Account account) {
        // Called by AccountManager while this fragment is registered.
        setViewData(account);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registration made in onInitData.
        AccountManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selector is dismissed for any result, including a cancelled one.
        mPhotoSelector.dismiss();
        // Results other than RESULT_OK only dismiss the selector.
        if (resultCode == Activity.RESULT_OK) {
            // REQUEST_CROP is the result read for a "save-path" extra and uploaded. Any other
            // code is handed back to the photo selector.
            if (requestCode == PhotoSelector.REQUEST_CROP) {
                uploadAvatar(data);
            } else {
                mPhotoSelector.handleResult(requestCode, data);
            }
        }
    }

}
