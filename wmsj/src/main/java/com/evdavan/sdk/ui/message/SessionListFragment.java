/*
 * Lists the current account's stored sessions, one text row each, and opens a tapped one as a
 * chat. showSessions rebuilds the rows from MessageDatabase at three points: in onInitRequest,
 * after a successful server refresh, and when a chat hands back a result. The sessions list and
 * the adapter's rows share positions, so the position of a tap picks the matching session.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.db.MessageDatabase;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息首页：会话列表（ActivityContainer 的首页）。先显示本地保存的会话，再从服务器刷新；
 * 点开一个会话进入 MessageDetailFragment（comeFrom 0）。
 */
public class SessionListFragment extends BaseFragment {

    /**
     * Runs parallel to the adapter's rows, so index i of both is the same session; showSessions
     * replaces the whole list.
     */
    private List<Session> sessions = new ArrayList<Session>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("消息");
    }

    @Override
    protected View onInitView(View view) {
        View layout = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_session_list"), null);
        ListView listView = (ListView) layout.findViewById(getResId("lib_listview", "id"));
        adapter = new ArrayAdapter<String>(mContext, getResLayoutId("lib_item_text"), new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle args = new Bundle();
                args.putInt("comeFrom", 0);
                args.putParcelable("session", sessions.get(position));
                switchFragment(MessageDetailFragment.class, args);
            }
        });
        listView.setEmptyView(layout.findViewById(getResId("lib_no_content_layout", "id")));
        return layout;
    }

    @Override
    protected void onInitRequest() {
        showSessions();
        // Only onSuccess is overridden here, so the list is read again only after a successful
        // refresh, and the locally stored rows stay shown otherwise.
        mCorePlatform.refreshSession(mContext, new RequestHelper.DefaultCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                showSessions();
            }
        });
    }

    /** Back from a chat: its new last message and read state are stored, so the list is read again. */
    @Override
    protected void onFragmentResult(Bundle result) {
        showSessions();
    }

    private void showSessions() {
        // The list object is replaced rather than refilled, and the click listener reads the
        // field, so a tap uses the latest list.
        sessions = MessageDatabase.getInstance(mContext).getSessions(mCorePlatform.getCurrentAccount(mContext));
        adapter.clear();
        for (Session session : sessions) {
            Message last = session.getLastMessage();
            // The preview shows [语音] for type 1, [图片] for type 2 and the content for any other
            // type, and is empty without a last message. For example, a group with subject "A"
            // whose new last message is an image gives "A  [新消息]\n[图片]".
            String text = last == null ? "" : last.getMessageType() == 1 ? "[语音]"
                    : last.getMessageType() == 2 ? "[图片]" : last.getContent();
            adapter.add((session.getSessionType() == 2 ? session.getSubject() : session.getToUserName())
                    + (session.isHasNewMessage() ? "  [新消息]" : "") + "\n" + text);
        }
    }
}
