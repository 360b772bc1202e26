/*
 * Shows one session's details as a single text view built from the "session" argument. A group
 * session (type 2) shows its subject, and any other type shows the peer's name and ID on two
 * lines.
 */
package com.evdavan.sdk.ui.message;

import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * 一个会话的资料，参数 "session"（Session）：名称、类型和对方的 ID。
 */
public class SessionInfoFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("会话信息");
    }

    @Override
    protected View onInitView(View view) {
        // Requires both the arguments bundle and its "session" entry; opening this page without
        // them throws here.
        Session session = getArguments().getParcelable("session");
        TextView info = (TextView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_session_info"), null);
        info.setText(session.getSessionType() == 2 ? "群聊：" + session.getSubject()
                : "聊天对象：" + session.getToUserName() + "\nID：" + session.getToUserId());
        return info;
    }
}
