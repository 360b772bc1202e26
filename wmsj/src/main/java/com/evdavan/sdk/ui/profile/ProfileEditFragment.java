package com.evdavan.sdk.ui.profile;

import com.evdavan.sdk.ui.userinfo.SetSexFragment;

/**
 * 编辑资料（设置性别），由小悬浮窗的消息（类型0，未设性别）打开；同SetSexFragment。
 */
public class ProfileEditFragment extends SetSexFragment {
}
