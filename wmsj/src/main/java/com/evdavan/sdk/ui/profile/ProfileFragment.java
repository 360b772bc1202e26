package com.evdavan.sdk.ui.profile;

import com.evdavan.sdk.ui.userinfo.UserInfoFragment;

/**
 * 个人资料，由小悬浮窗的消息（类型0，已设性别）打开；同UserInfoFragment。
 */
public class ProfileFragment extends UserInfoFragment {
}
