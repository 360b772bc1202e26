/*
 * Shows one chat conversation: it builds the message list from the local message database, fetches
 * newer messages from the server, and sends text, voice and image messages. onInitData reads
 * either a session or a target user from the arguments. onInitRequest then shows the stored
 * messages, creates a session first when opened by user ID, and asks the server for messages;
 * LoadMessagesCallback stores the reply and reloads the list. Each send builds a pending message
 * with createMessage and runs a request whose SendMessageCallback feeds its state into
 * updateMessageState, which persists the message and redraws. Voice recording is driven by touch
 * events turned into codes for the shared handler, and session, messages and cachedMessages are
 * shared by all these paths.
 */
package com.evdavan.sdk.ui.message;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.account.StorageDirs;
import com.evdavan.sdk.account.VoiceRecorder;
import com.evdavan.sdk.cache.FileCache;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.db.MessageDatabase;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.photo.ImagePreviewFragment;
import com.evdavan.sdk.ui.photo.PhotoSelector;
import com.evdavan.sdk.ui.view.ChatListView;
import com.evdavan.sdk.ui.view.CustomVoiceMessageView;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息详情
 */
public class MessageDetailFragment extends BaseFragment implements ResizeLayout.OnResizeListener {

    /**
     * Log tag for the debug lines that trace the recording state and touch events.
     */
    static final String TAG = MessageDetailFragment.class.getSimpleName();

    /**
     * Bound from the named id resource when onInitView calls ViewInjector.inject on the inflated
     * layout, so these views can only be used after onInitView has run.
     */
    @ResourceBinding(name = "lib_message_listview", type = "id")
    private ChatListView listView;
    /**
     * Made visible by updateEmptyView when messages is empty, and hidden while a load starts or a
     * recording is in progress.
     */
    @ResourceBinding(name = "lib_no_content_layout", type = "id")
    private View emptyView;
    @ResourceBinding(name = "lib_message_send_right_layout", type = "id")
    RelativeLayout sendRightLayout;
    @ResourceBinding(name = "lib_message_send", type = "id")
    Button sendButton;
    @ResourceBinding(name = "lib_image_message_send", type = "id")
    TextView imageSendButton;
    /**
     * Its text length decides whether the text send button or the image button shows, and
     * onBackPressed stores its trimmed text as the session draft.
     */
    @ResourceBinding(name = "lib_reply_edit", type = "id")
    EditTextWithClearButton inputEditText;
    @ResourceBinding(name = "lib_voice_to_keyboard_textview", type = "id")
    TextView voiceToKeyboardView;
    @ResourceBinding(name = "lib_keyboard_to_voice_textview", type = "id")
    TextView keyboardToVoiceView;
    /**
     * Press-and-hold recording button: its touch listener turns finger events into handler codes
     * 100, 101 and 104.
     */
    @ResourceBinding(name = "lib_send_voice_message_button", type = "id")
    Button voiceSendButton;
    /**
     * Panel holding the camera and album buttons; toggleImagePanel shows it while imageSendButton
     * is selected.
     */
    @ResourceBinding(name = "lib_image_content", type = "id")
    LinearLayout imageContentLayout;
    @ResourceBinding(name = "take_picture", type = "id")
    private TextView takePictureButton;
    @ResourceBinding(name = "select_album", type = "id")
    private TextView selectAlbumButton;

    /**
     * Floating recording overlay added to the activity's decor view in onInitData and removed from
     * it in onDestroy.
     */
    private CustomVoiceMessageView voiceMessageView;
    /**
     * Built over the messages list in onInitData, so changing messages and resetting the adapter
     * on the list view redraws the conversation.
     */
    MessageAdapter messageAdapter;
    /**
     * Null when opened by user ID until createSession in onInitRequest or saveSentResult fills it,
     * so most paths check it before use.
     */
    Session session;

    /**
     * Target user for sends while no session exists; only read from the arguments when comeFrom is
     * non-zero.
     */
    String toUserId;
    private String toUserName;
    private String voiceFilePath;
    /**
     * Id of the newest message from another user in the last server load; onDestroy stores it for
     * the session only when it is greater than 0.
     */
    private long lastMessageId;

    // 录音时长(毫秒)与录音起始时间
    int speakingTimeLength;
    /**
     * Wall-clock time when recording started (code 100), used with the end time to get the length
     * in whole seconds.
     */
    private long speakStartTime = 0;
    // 是否正在保存录音到本地
    boolean savingToCache;
    /**
     * Selected-photo list taken from PhotoSelector in onInitData; onActivityResult checks its size
     * before building an image message.
     */
    private ArrayList<PhotoItem> photoList;

    /**
     * Runs the delayed first load from onInitRequest and goBackTask; cancelled in onDestroy.
     */
    private Timer timer = new Timer();

    /**
     * Database pages already loaded: loadMessages with clearAll fills it from cursor 0, and more()
     * inserts further pages at the front, so index 0 holds the paging cursor.
     */
    List<Message> cachedMessages = new ArrayList<Message>();

    /**
     * Rows the adapter shows: loadMessages rebuilds it as cachedMessages followed by the
     * database's local messages for the session, and updateMessageState appends new outgoing
     * messages.
     */
    List<Message> messages = new ArrayList<Message>();

    /**
     * Passed to the list view to allow loading more; more() sets it false the first time a page
     * comes back empty.
     */
    boolean hasMore = true;

    /**
     * 进入详情界面的方式，0：从会话进入；其他：按用户ID进入
     */
    int comeFrom = 0;

    /**
     * The timer thread cannot touch views, so the task posts goBack to the main-thread handler;
     * reloadAfterFailure schedules it when there is no session to show.
     */
    private TimerTask goBackTask = new TimerTask() {
        @Override
        public final void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }
    };

    /**
     * 录音动画
     */
    private Runnable voiceUpdateTask = new Runnable() {

        @Override
        public void run() {
            // The recorder's volume is made non-negative and later divided by 10 for the overlay's
            // level.
            int volume = Math.abs(VoiceRecorder.getInstance().getVolume());
            int timeLength = VoiceRecorder.getInstance().getRecordDuration();
            // A duration unchanged since the last tick 300 ms ago means the recorder is not
            // advancing, so code 103 stops without sending; case 100 seeds speakingTimeLength so
            // the first tick has a value to compare.
            if (speakingTimeLength == timeLength) {
                handler.sendEmptyMessage(103);
                return;
            } else {
                speakingTimeLength = timeLength;
            }
            // Recordings reaching 60000 ms are stopped with code 102, which still sends them; for
            // example 61234 ms triggers it.
            if (timeLength >= 60000) {
                handler.sendEmptyMessage(102);
            } else {
                // Example: 12500 ms and a volume of -350 give the overlay 12 seconds and level 35.
                voiceMessageView.setVoiceMessageData(timeLength / 1000, volume / 10);
                // The task re-posts itself every 300 ms until one of the stop codes clears the
                // handler's queue.
                handler.postDelayed(voiceUpdateTask, 300);
            }
        }
    };

    /**
     * Builds a pending outgoing message from the current account; the caller sets content and
     * type, and the send callbacks update its state.
     */
    final Message createMessage(Account crtAccount) {
        Message message = new Message();
        if (session != null) {
            message.setSessionId(session.getSessionId());
        }
        // A negative time-based id marks the message as not yet known to the server;
        // saveSentResult deletes the row stored under this id and takes the server's id.
        message.setMessageId(-System.currentTimeMillis());
        message.setNick(crtAccount.getNick());
        message.setUserId(crtAccount.getUserId());
        message.setAvatar(crtAccount.getAvatar());
        // 发送中
        message.setSendState(-1);
        message.setTime(System.currentTimeMillis());
        return message;
    }

    /**
     * Handles the first server fetch: on success it stores the session and messages and reloads
     * the list; on failure it either refreshes what is shown or leaves the screen.
     */
    private final class LoadMessagesCallback extends RequestHelper.DefaultCallback {

        private Account account;

        private LoadMessagesCallback(Account account) {
            super();
            this.account = account;
        }

        @Override
        public boolean isShowError(ApiResult result) {
            // For any code other than 11101 the error is shown; for 11101 the choice is left to
            // the default callback.
            if (result.getCode() != 11101) {
                return true;
            }
            return super.isShowError(result);
        }

        @Override
        public void onFail(ApiResult result) {
            // Code 11101 only refreshes the list state with the messages already shown; every
            // other failure goes through reloadAfterFailure.
            if (result.getCode() == 11101) {
                updateListState(true, 0);
            } else {
                reloadAfterFailure();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            emptyView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(final ApiResult result) {
            super.onSuccess(result);

            // The session is stored before the messages, which are written off the main thread
            // below.
            MessageDatabase.getInstance(mContext).saveSession(account, session);

            // Messages are written in the background; onPostExecute runs on the main thread, so
            // the reload that follows reads the rows just saved.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object... params) {
                    saveLoadedMessages(account, result);
                    return null;
                }

                @Override
                protected void onPostExecute(Object backgroundResult) {
                    super.onPostExecute(backgroundResult);
                    // loadMessages passes the session's new-message flag to the adapter before the
                    // flag is cleared in the database below.
                    loadMessages(true, 0);
                    if (session.isHasNewMessage()) {
                        MessageDatabase.getInstance(mContext).clearNewMessageFlag(mCorePlatform.getCurrentAccount(mContext), session);
                    }
                }

            }.execute();
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            reloadAfterFailure();
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            reloadAfterFailure();
        }

        @Override
        public void onStopLoading() {
            super.onStopLoading();
            reloadAfterFailure();
        }

        /**
         * Without a session there is nothing to show, so the screen closes after 500 ms; with one,
         * the list state is simply refreshed.
         */
        private void reloadAfterFailure() {
            if (session == null) {
                timer.schedule(goBackTask, 500);
            } else {
                updateListState(true, 0);
            }
        }

        /**
         * Saves the loaded page and then scans it from the end for the first message sent by
         * someone else. Example: [id 5 from another user, id 6 own, id 7 own] gives 5; a page of
         * only own messages gives 0, which onDestroy does not store. An empty or null page returns
         * before lastMessageId changes.
         */
        private synchronized void saveLoadedMessages(Account account, ApiResult result) {
            List<Message> loaded = (List<Message>) result.getData();
            if (loaded == null || loaded.isEmpty()) {
                return;
            }
            MessageDatabase.getInstance(mContext).saveMessages(account, loaded);

            long messageId = 0;
            for (int i = loaded.size() - 1; i >= 0; i--) {
                Message msg = loaded.get(i);
                if (msg.getUserId() != account.getUserId()) {
                    messageId = msg.getMessageId();
                    break;
                }
            }
            lastMessageId = messageId;
        }
    }

    /**
     * Turns the send request's lifecycle into send states: start gives 2, any failure, network
     * error, missing network or stopped load gives 1, and success gives 0 after merging the
     * server's result.
     */
    private final class SendMessageCallback extends RequestHelper.DefaultCallback {

        private Message message;

        private SendMessageCallback(Message message) {
            super();
            this.message = message;
        }

        @Override
        public void onFail(ApiResult result) {
            super.onFail(result);
            updateMessageState(1, message);
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            updateMessageState(1, message);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            updateMessageState(1, message);
        }

        @Override
        public void onStart() {
            super.onStart();
            updateMessageState(2, message);
        }

        @Override
        public void onStopLoading() {
            super.onStopLoading();
            updateMessageState(1, message);
        }

        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            ToastUtil.show(mContext, getResString("MessageDetailFragment_4"));
            String voiceFilePath = null;
            // Both cache paths are computed before saveSentResult, because they are keyed by the
            // temporary negative id that saveSentResult replaces with the server id.
            if (message.getMessageType() == 1) {
                voiceFilePath = FileCache.getInstance(mContext).getDefaultCache().getFilePath("audio", String
                        .valueOf(message.getMessageId()));
            }
            String imageFilePath = null;
            if (message.getMessageType() == 2) {
                imageFilePath = FileCache.getInstance(mContext).getCache(FileCache.CacheType.TYPE_LARGE_IMAGE)
                        .getFilePath("image", String.valueOf(message.getMessageId()) + "true");
                ImageLoader.getInstance(mContext);
                // For image messages the content is the local image path sent in sendImageMessage,
                // and its entry is dropped from the image cache.
                ImageLoader.removeFromCache(message.getContent());
            }
            saveSentResult(result, message);
            if (message.getMessageType() == 1) {
                // The voice file and the image are saved again for the message, which now carries
                // the server id.
                VoiceRecorder.getInstance().saveVoiceFile(mContext, voiceFilePath, message, null);
            }
            if (message.getMessageType() == 2) {
                ImageLoader.getInstance(mContext).saveImage(imageFilePath, message);
            }
            updateMessageState(0, message);
        }
    }

    /**
     * Shows the text send button while the input has text and the image button otherwise, matching
     * the rule in the text watcher.
     */
    final void updateSendButtons() {
        if (inputEditText.getText().toString().length() > 0) {
            imageSendButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            imageSendButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends to the target user while no session exists, otherwise to the session; on success
     * saveSentResult takes the new session from the reply.
     */
    final void sendTextMessage(final Account account, final Message message) {
        NetworkRequest request = new NetworkRequest.Builder().setCallback(
                new SendMessageCallback(message)).setRequest(new RequestHelper.NetworkRequest() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                AccountApi api = new AccountApi(mContext);
                return session == null ?
                        api.sendTextToUser(account, toUserId, message.getContent())
                        :
                        api.sendTextToSession(account, session.getSessionId(), message.getContent());
            }
        }).build();
        RequestHelper.getInstance().execute(mContext, request);
    }

    /**
     * Uploads the recording saved in the default cache under the message's id; the session call
     * passes the length in seconds and type 1, the value voice messages carry.
     */
    private void sendVoiceMessage(final Account account, final Message message) {
        NetworkRequest request = new NetworkRequest.Builder().setCallback(new SendMessageCallback(message)).setRequest(
                new RequestHelper.NetworkRequest() {

                    @Override
                    public ApiResult onExecuteEvdavanNetworkInterface() {
                        AccountApi api = new AccountApi(mContext);
                        String absolutePath = FileCache.getInstance(mContext).getDefaultCache().getFilePath(
                                "audio", String.valueOf(message.getMessageId()));
                        return session == null ?
                                api.sendFileToUser(account, toUserId, absolutePath, message)
                                :
                                api.sendFileToSession(account, session.getSessionId(), absolutePath, message.getVoiceLength(),
                                        1);
                    }
                })
                .build();
        RequestHelper.getInstance().execute(mContext, request);
    }

    /**
     * Rebuilds messages from the database. With clearAll the first page (cursor 0) replaces
     * cachedMessages; otherwise the pages already gathered by more() are kept. It returns early
     * without an account or session, so nothing is listed while opened by user ID before a session
     * exists.
     */
    private void loadMessages(boolean clearAll, int lastVisibleIndex) {
        Account crtAccount = mCorePlatform.getCurrentAccount(mContext);
        if (crtAccount == null || session == null) {
            return;
        }

        messages.clear();

        if (clearAll) {
            updateAdapterSession();
            cachedMessages.clear();
            List<Message> loadCachedMessages = MessageDatabase.getInstance(mContext)
                    .getMessages(crtAccount, session, 0);
            if (loadCachedMessages != null) {
                cachedMessages.addAll(0, loadCachedMessages);
            }
        }
        messages.addAll(cachedMessages);

        List<Message> localMessages = MessageDatabase.getInstance(mContext)
                .getLocalMessages(crtAccount, session);
        if (localMessages != null) {
            messages.addAll(localMessages);
        }

        // The adapter is set again rather than notified, which also redraws after messages was
        // cleared and refilled.
        listView.setAdapter(messageAdapter);
        updateListState(clearAll, lastVisibleIndex);
        updateTitle();
    }

    /**
     * Session type 2 shows the session subject and other sessions show the other user's name;
     * without a session the title falls back to toUserName and the right button is not wired.
     */
    private void updateTitle() {
        if (session != null) {
            mTitleLayout.setRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("session", session);
                    switchFragment(SessionInfoFragment.class, bundle);
                }
            });
            if (session.getSessionType() == 2) {
                mTitleLayout.setTitle(session.getSubject());
            } else {
                mTitleLayout.setTitle(session.getToUserName());
            }
        } else if (!TextUtils.isEmpty(toUserName)) {
            mTitleLayout.setTitle(toUserName);
        }
    }

    /**
     * clearAll scrolls past the last row. Otherwise the list keeps its place at lastVisibleIndex:
     * after more() inserts 20 older messages the index is 19, the last inserted row just above the
     * earlier view; index 0 leaves the position alone.
     */
    private void updateListState(boolean clearAll, int lastVisibleIndex) {
        listView.setHasMore(hasMore);
        if (clearAll) {
            listView.onRefreshComplete();
            listView.setSelection(messages.size());
        } else {
            listView.onRefreshComplete();
            if (lastVisibleIndex != 0) {
                listView.setSelection(lastVisibleIndex);
            }
        }
        updateEmptyView();
    }

    /**
     * Besides stopping the recorder and the animation, it empties the handler of all callbacks and
     * queued messages, which cancels the pending voiceUpdateTask.
     */
    private void stopVoiceRecording() {
        VoiceRecorder.getInstance().stopRecording();
        voiceMessageView.stopAudioAnimation();

        handler.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);
    }

    private void updateAdapterSession() {
        if (session != null) {
            messageAdapter.setSession(session);
            messageAdapter.setHasNewMessage(session.isHasNewMessage());
        }
    }

    /**
     * Main-thread dispatcher: codes 0 and 1 come from onResize, and codes 100 to 104 come from the
     * voice button's touch listener and voiceUpdateTask.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            switch (msg.what) {
                case 0:
                    // keyboard shows
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
                    listView.setLayoutParams(params);
                    listView.setSelection(messages.size());
                    break;
                case 1:
                    // keyboard hides
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
                    listView.setLayoutParams(params);
                    break;
                case 100: // 开始录音
                    voiceSendButton.setText("松开结束");
                    emptyView.setVisibility(View.INVISIBLE);
                    speakStartTime = System.currentTimeMillis();
                    VoiceRecorder.getInstance().startRecording(mContext, voiceFilePath, messageAdapter);
                    // Seeds the last-seen duration so the first voiceUpdateTask tick can detect a
                    // recorder that is not advancing.
                    speakingTimeLength = VoiceRecorder.getInstance().getRecordDuration();
                    voiceMessageView.playAudioAnimation();
                    handler.postDelayed(voiceUpdateTask, 300);
                    break;
                case 101: // 录音结束
                case 102: // 录音达到最长时长
                case 103: // 录音时长没有变化，可能没有录音权限
                case 104: // 取消录音
                    if (msg.what == 102) {
                        ToastUtil.show(mContext, "语音信息最长60秒！");
                    }
                    if (msg.what == 103) {
                        ToastUtil.show(mContext, "请检查录音权限！");
                    }
                    voiceSendButton.setText("按住说话");
                    updateEmptyView();
                    // Recording is stopped before the end time is read, and the queued update task
                    // is cancelled with it.
                    stopVoiceRecording();
                    long speakEndTime = System.currentTimeMillis();
                    // Whole seconds by integer division: a 950 ms press gives 0, which fails the
                    // one-second rule below.
                    long speakLength = (speakEndTime - speakStartTime) / 1000;
                    Account account = mCorePlatform.getCurrentAccount(mContext);

                    // 只有正常结束或达到最长时长时才发送
                    boolean sendVoice = (msg.what == 101 || msg.what == 102) && account != null
                            && speakLength >= 1 && speakingTimeLength >= 1000;

                    // Only a normal release (101) or the time cap (102) sends, and only with an
                    // account, at least one wall-clock second and at least 1000 ms recorded;
                    // cancel (104) and a stalled recorder (103) drop the recording.
                    if (sendVoice) {
                        // A temporary account gets its completion dialog instead, and nothing is
                        // saved or sent.
                        if (isShowTempAccountCompleteDialog()) {
                            return;
                        }
                        // While true, the voice button's touch listener swallows every event, so
                        // no new recording can start before the file is saved.
                        savingToCache = true;
                        LogUtil.debug(TAG, "isOnSavingToCache:" + savingToCache + ", mSpeakingTimeLength:"
                                + speakingTimeLength);

                        final Message message = createMessage(account);
                        message.setMessageType(1);
                        // Length in whole seconds: 23700 ms gives 23.
                        message.setVoiceLength(speakingTimeLength / 1000);

                        VoiceRecorder.getInstance().saveVoiceFile(mContext, voiceFilePath, message,
                                new VoiceRecorder.VoiceRecordCallback() {

                                    @Override
                                    public void onSaved() {
                                        savingToCache = false;
                                        LogUtil.debug(TAG,
                                                "isOnSavingToCache:" + savingToCache + ", mSpeakingTimeLength:" + speakingTimeLength);
                                        // Sending waits for onSaved because sendVoiceMessage
                                        // uploads the file saved under this message's id.
                                        sendVoiceMessage(account, message);
                                    }
                                });
                    }
                    // Cleared so the next recording starts from zero.
                    speakingTimeLength = 0;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops any recording in progress so leaving the screen mid-press does not keep the recorder
     * running, and resets the button label.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopVoiceRecording();
        voiceSendButton.setText("按住说话");
    }

    /**
     * comeFrom 0 takes a session parcel from the arguments; any other value takes a target user id
     * and name, and the session is created later.
     */
    @Override
    protected void onInitData() {
        voiceMessageView = new CustomVoiceMessageView(mContext);
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(voiceMessageView);
        // The overlay stays hidden until a recording plays its animation.
        voiceMessageView.setVisibility(View.INVISIBLE);
        if (getArguments() != null) {
            comeFrom = getArguments().getInt("comeFrom");
            if (comeFrom == 0) {
                session = getArguments().getParcelable("session");
            } else {
                toUserId = getArguments().getString("toUserId");
                toUserName = getArguments().getString("toUserName");
            }
        }
        setIsSameLayoutBetweenLandAndPort(false);
        messageAdapter = new MessageAdapter(mContext, messages);
        mPhotoSelector = new PhotoSelector(mContext);

        // One fixed recording path under the SDK root directory, reused by every recording.
        voiceFilePath = StorageDirs.getRootPath(mContext) + "evdavan_sdk_message_voice";

        photoList = mPhotoSelector.getSelectedPhotos();
    }

    /**
     * The load is delayed 10 ms on the timer and posted back to the handler, so it runs on the
     * main thread after initialisation.
     */
    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored messages are shown at once, before the network request.
                        loadMessages(true, 0);
                        final Account account = mCorePlatform.getCurrentAccount(mContext);
                        if (account != null) {
                            NetworkRequest request = new NetworkRequest.Builder().setLoadingMessage(
                                    getResString("MessageDetailFragment_3"))
                                    .setCallback(new LoadMessagesCallback(account))
                                    .setRequest(new RequestHelper.NetworkRequest() {
                                        @Override
                                        public ApiResult onExecuteEvdavanNetworkInterface() {
                                            AccountApi api = new AccountApi(mContext);
                                            ApiResult result;
                                            // Opened by user ID: the session is created first, and
                                            // a failure returns that result so
                                            // LoadMessagesCallback handles it as a failed load.
                                            if (comeFrom != 0) {
                                                result = api.createSession(account, toUserId);
                                                if (result.getCode() == 0) {
                                                    session = (Session) result.getData();
                                                } else {
                                                    return result;
                                                }
                                            }

                                            MessageDatabase mdb = MessageDatabase.getInstance(mContext);
                                            // Asks for 300 messages when nothing is stored for the
                                            // session yet and 50 otherwise.
                                            if (!mdb.hasMessages(account, session)) {
                                                result = api.getSessionMessages(account, session.getSessionId(),
                                                        300);
                                            } else {
                                                result = api.getSessionMessages(account, session.getSessionId(),
                                                        50);
                                            }
                                            return result;
                                        }
                                    }).build();
                            RequestHelper.getInstance().execute(mContext, request);

                        }
                    }
                });
            }
        }, 10);
    }

    /**
     * The return layout is always requested, whatever the argument, and the right button gets the
     * chat-message drawable.
     */
    @Override
    protected void onInitTitle(boolean addReturnLayout) {
        super.onInitTitle(true);
        mTitleLayout.setReturnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleLayout.setRightTextViewDrawable(getResDrawableId
                ("lib_button_chatmessage_selector"));
        updateTitle();
    }

    @Override
    protected View onInitView(View rootView) {
        // Window resizes are routed to onResize, which is how keyboard show and hide reach the
        // handler.
        mFragmentRootView.setOnResizeListener(this);
        View container = mActivity.getLayoutInflater().inflate
                (getResLayoutId("lib_fragment_message_list"), null);
        ViewInjector.inject(this, container);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowTempAccountCompleteDialog()) {
                    return;
                }
                mPhotoSelector.launch(PhotoSelector.LaunchType.LAUNCH_CAMERA);
            }
        });

        selectAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowTempAccountCompleteDialog()) {
                    return;
                }
                mPhotoSelector.launch(PhotoSelector.LaunchType.LAUNCH_ALBUM);
            }
        });

        // Pull-to-refresh is off; older history is loaded through the list's more() callback.
        listView.setRefreshEnable(false);

        messageAdapter.setListener(new MessageAdapter.MessageAdapterListener() {

            // Only failed messages (state 1) are resent, and only with a network and a current
            // account; types 1, 0 and 2 pick the voice, text and image send.
            @Override
            public void onResend(Message message) {
                if (message == null) {
                    return;
                }
                if (message.getSendState() == 1) {
                    boolean isNetworkConnected = NetworkUtil.getInstance(mContext).isNetworkAvailable();
                    if (isNetworkConnected) {
                        Account crtAccount = mCorePlatform.getCurrentAccount(mContext);
                        if (crtAccount != null) {
                            if (message.getMessageType() == 1) {
                                sendVoiceMessage(crtAccount, message);
                            } else if (message.getMessageType() == 0) {
                                sendTextMessage(crtAccount, message);
                            } else if (message.getMessageType() == 2) {
                                sendImageMessage(crtAccount, message);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDelete(final Message message) {
                // Only failed messages can be deleted; after confirmation the message is removed
                // from the list and the database.
                if (message != null && message.getSendState() == 1) {
                    showConfirmDialog(getResString("MessageDetailFragment_1"), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            messages.remove(message);
                            MessageDatabase.getInstance(mContext).deleteMessage(mCorePlatform.getCurrentAccount(mContext), message);
                            updateListState(false, 0);
                            messageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onImageClick(Message message) {
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("imageMessage", message);
                    switchFragment(ImagePreviewFragment.class, bundle);
                }
            }
        });

        listView.setAdapter(messageAdapter);
        listView.setOnScrollListener(messageAdapter);
        listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        listView.setHasMore(hasMore);
        listView.setSelection(messages.size());

        listView.setOnRefreshListener(new ChatListView.RefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void more() {
                // The cursor is the id of the first cached message, or 0 when nothing is cached.
                long messageId = 0;
                if (!cachedMessages.isEmpty()) {
                    messageId = cachedMessages.get(0).getMessageId();
                }
                List<Message> loadCachedMessages = MessageDatabase.getInstance(mContext).getMessages(mCorePlatform.getCurrentAccount(mContext), session, messageId);
                if (loadCachedMessages != null && !loadCachedMessages.isEmpty()) {
                    int lastVisibleIndex = loadCachedMessages.size() - 1;
                    cachedMessages.addAll(0, loadCachedMessages);
                    loadMessages(false, lastVisibleIndex);
                } else {
                    // The hasMore guard keeps an empty page from showing the no-more toast twice.
                    if (hasMore) {
                        hasMore = false;
                        ToastUtil.show(mContext, getResString("MessageDetailFragment_no_more_message"));
                        updateListState(false, 0);
                    }
                }
            }
        });

        listView.setScrollListener(new ChatListView.IScrollListener() {

            @Override
            public void onScroll() {
                hiddenInputKeyboard();
            }
        });

        // Switches to text input: the text field and send area appear and the record button is
        // hidden.
        keyboardToVoiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputEditText.setVisibility(View.GONE);
                sendRightLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);

                voiceToKeyboardView.setVisibility(View.VISIBLE);
                keyboardToVoiceView.setVisibility(View.GONE);
                voiceSendButton.setVisibility(View.GONE);
                updateSendButtons();
                inputEditText.setVisibility(View.VISIBLE);
            }
        });
        // Switches to voice input: the keyboard and any open image panel are closed, then the text
        // field and send area are hidden and the record button shown.
        voiceToKeyboardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hiddenInputKeyboard();
                if (imageSendButton.isSelected()) {
                    imageContentLayout.setVisibility(View.GONE);
                    toggleImagePanel();
                }
                updateSendButtons();
                inputEditText.setVisibility(View.VISIBLE);

                sendRightLayout.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);

                voiceToKeyboardView.setVisibility(View.GONE);
                keyboardToVoiceView.setVisibility(View.VISIBLE);
                voiceSendButton.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);

            }
        });

        voiceSendButton.setOnClickListener(null);
        // Press starts recording (100) and release ends it (101); a second finger or any other
        // action except move cancels (104). It returns false, so the button still gets its normal
        // touch handling.
        voiceSendButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LogUtil.debug(TAG, "event1:" + (event.getAction() & MotionEvent.ACTION_MASK));
                if (savingToCache) {
                    LogUtil.debug(TAG, "event2:" + (event.getAction() & MotionEvent.ACTION_MASK));
                    return true;
                }
                LogUtil.debug(TAG, "event3:" + (event.getAction() & MotionEvent.ACTION_MASK));

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // 手指压下屏幕
                    case MotionEvent.ACTION_DOWN:
                        handler.sendEmptyMessage(100);
                        break;
                    // 手指在屏幕上移动，该事件会不断地触发
                    case MotionEvent.ACTION_MOVE:

                        break;
                    // 最后一个手指离开屏幕
                    case MotionEvent.ACTION_UP:
                        handler.sendEmptyMessage(101);
                        break;

                    // 有非主要的手指按下（即按下之前已经有手指在屏幕上）
                    case MotionEvent.ACTION_POINTER_DOWN:
                        handler.sendEmptyMessage(104);
                        break;

                    // 有非主要的手指抬起（即抬起之后仍然有手指在屏幕上）
                    case MotionEvent.ACTION_POINTER_UP:
                        handler.sendEmptyMessage(104);
                        break;
                    default:
                        handler.sendEmptyMessage(104);
                        break;
                }

                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A temporary account gets its completion dialog and nothing is sent.
                if (isShowTempAccountCompleteDialog()) {
                    return;
                }
                Account account = mCorePlatform.getCurrentAccount(mContext);
                String msg = inputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_2"));
                    return;
                }
                // Text is trimmed first, so a blank input is rejected as empty; more than 1000
                // characters is rejected with a length message.
                if (msg.length() > 1000) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_length_limit"));
                    return;
                }
                if (account != null) {
                    // The input is cleared before sending; the message joins the list when its
                    // callback reports the sending state.
                    inputEditText.setText("");
                    final Message message = createMessage(account);
                    message.setContent(msg);
                    sendTextMessage(mCorePlatform.getCurrentAccount(mContext), message);
                }
            }
        });

        imageSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hiddenInputKeyboard();
                toggleImagePanel();
            }
        });

        // Keeps the same send-button rule as updateSendButtons as the user types.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imageSendButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    imageSendButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        // Restores the draft that onBackPressed saved for this session.
        if (session != null) {
            String draft = AppPreferences.getInstance().getMessagePrefs()
                    .getDraft(mContext, session.getSessionId());
            if (!TextUtils.isEmpty(draft)) {
                inputEditText.setText(draft);
            }
        }
        updateEmptyView();
        return container;
    }

    /**
     * The selected state of imageSendButton is the panel's open flag, also read by onBackPressed
     * and the voice switch.
     */
    final void toggleImagePanel() {
        imageSendButton.setSelected(!imageSendButton.isSelected());
        if (imageSendButton.isSelected()) {
            hiddenInputKeyboard();
            imageContentLayout.setVisibility(View.VISIBLE);
        } else {
            imageContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新消息发送状态：0 成功，1 失败，2 发送中
     */
    void updateMessageState(int state, Message message) {
        // State 2 only changes the in-memory message; states 0 and 1 are written to the database,
        // and 0 also becomes the session's last message. Without a session nothing is persisted,
        // but the message is still listed.
        message.setSendState(state);
        if (session != null) {
            MessageDatabase.getInstance(mContext).saveSession(mCorePlatform.getCurrentAccount(mContext), session);
            if (state == 0 || state == 1) {
                MessageDatabase.getInstance(mContext).saveMessage(mCorePlatform.getCurrentAccount(mContext), message);
            }
            if (state == 0) {
                session.setLastMessage(message);
                MessageDatabase.getInstance(mContext).updateLastMessage(mCorePlatform.getCurrentAccount(mContext), session, message);
            }
        }
        // The first callback for a new message (onStart with state 2) appends it; later states
        // find it already listed.
        if (!messages.contains(message)) {
            messages.add(message);
        }
        updateAdapterSession();
        listView.setAdapter(messageAdapter);
        listView.setSelection(messages.size());
        updateEmptyView();
        updateTitle();
        hiddenInputKeyboard();
    }

    /**
     * 用服务器返回的结果更新本地消息
     */
    void saveSentResult(ApiResult result, Message message) {
        // Without a session the reply holds the newly created session, whose last message is the
        // one just sent; with one, the reply holds the message itself.
        Message lastMessage;
        if (session == null) {
            session = (Session) result.getData();
            lastMessage = session.getLastMessage();
        } else {
            lastMessage = (Message) result.getData();
        }
        if (lastMessage != null) {
            // 删除使用临时ID保存的消息
            if (message.getMessageId() < 0) {
                MessageDatabase.getInstance(mContext).deleteMessage(mCorePlatform.getCurrentAccount(mContext), message);
            }
            message.setMessageId(lastMessage.getMessageId());
            message.setSessionId(session.getSessionId());
            message.setContent(lastMessage.getContent());
            message.setTime(lastMessage.getTime());
            message.setMessageType(lastMessage.getMessageType());
        }
    }

    private void updateEmptyView() {
        if (messages == null || messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A height drop with unchanged width sends code 0 with the drop as arg1, for example 1920 to
     * 1100 gives 820; a rise sends code 1. Width changes at unchanged height are handled the same
     * way.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        if (w == oldw) {
            android.os.Message message = new android.os.Message();
            if (h < oldh) {
                message.what = 0;
                message.arg1 = oldh - h;
            } else {
                message.what = 1;
                message.arg1 = 0;
            }
            handler.sendMessage(message);
        }

        if (h == oldh) {
            android.os.Message message = new android.os.Message();
            if (w < oldw) {
                message.what = 0;
                message.arg1 = oldw - w;
            } else {
                message.what = 1;
                message.arg1 = 0;
            }
            handler.sendMessage(message);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        stopVoiceRecording();
    }

    /**
     * Back first closes an open image panel; otherwise the trimmed input is saved as the session
     * draft, even when empty, before leaving.
     */
    @Override
    public void onBackPressed() {
        if (imageSendButton.isSelected()) {
            toggleImagePanel();
            return;
        }
        String msg = inputEditText.getText().toString().trim();
        if (session != null) {
            AppPreferences.getInstance().getMessagePrefs()
                    .saveDraft(mContext, session.getSessionId(), msg);
        }
        goBack();
    }

    /**
     * Cancels the timer, removes the overlay from the decor view and stores the last received
     * message id for the session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(voiceMessageView);
        if (session != null && lastMessageId > 0) {
            AppPreferences.getInstance().getMessagePrefs()
                    .setCurrentId(mContext, session.getSessionId(), lastMessageId);
        }
    }

    /**
     * Resets progress to 0 and uploads the image whose local path is the message content; each
     * progress report updates the message and redraws the list.
     */
    private void sendImageMessage(final Account account, final Message message) {
        message.setProgress(0);
        NetworkRequest request = new NetworkRequest.Builder().setCallback(new SendMessageCallback(message)).setRequest(
                new RequestHelper.NetworkRequest() {

                    @Override
                    public ApiResult onExecuteEvdavanNetworkInterface() {
                        AccountApi api = new AccountApi(mContext);
                        api.setProgressListener(new ImageLoader.TransferProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                LogUtil.debug(TAG, "progress:" + progress);
                                message.setProgress(progress);
                                messageAdapter.notifyDataSetChanged();
                            }
                        });
                        return session == null ?
                                api.sendFileToUser(account, toUserId, message.getContent(), message)
                                :
                                api.sendFileToSession(account, session.getSessionId(), message.getContent(), 0,
                                        2);
                    }
                })
                .build();
        RequestHelper.getInstance().execute(mContext, request);
    }

    /**
     * A message returned under the "imageMessage" key is sent as an image.
     */
    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        if (bundle != null) {
            Message message = bundle.getParcelable("imageMessage");
            if (message != null) {
                sendImageMessage(mCorePlatform.getCurrentAccount(mContext), message);
            }
        }
    }

    /**
     * Lets PhotoSelector process the result and closes the image panel; when photos are selected,
     * the last one becomes a pending image message that opens in the preview under the same
     * "imageMessage" key onFragmentResult reads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoSelector.handleActivityResult(requestCode, data);
        toggleImagePanel();

        if (photoList.size() != 0) {
            String imagePath = mPhotoSelector.getSelectedPhotos().get(photoList.size() - 1).getPath();
            Message message = createMessage(mCorePlatform.getCurrentAccount(mContext));
            // 图片消息
            message.setMessageType(2);
            Bundle bundle = new Bundle();
            bundle.putString("BITMAP_PATH", imagePath);
            bundle.putParcelable("imageMessage", message);
            switchFragment(ImagePreviewFragment.class, bundle);
        }
    }

    /**
     * Refreshes the title, which may change when a session was created.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }
}
