/*
 * Fetches the games the current account follows and lists them by name and description; tapping
 * one opens GameWebFragment with that Game. The request goes through RequestHelper with a
 * NetworkRequest built from a loading message, the call to run and a callback. The callback's
 * onSuccess fills the shared games list that the adapter wraps, then shows the empty view if
 * nothing came back.
 */
package com.evdavan.sdk.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的游戏列表。A game opens its page (GameWebFragment, argument "extraGame").
 */
public class GameAttentionFragment extends BaseFragment {

    /**
     * The adapter is built over this same list, so rows appear by adding to it and calling
     * notifyDataSetChanged.
     */
    private final List<Game> games = new ArrayList<Game>();
    private ArrayAdapter<Game> adapter;
    private View emptyView;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("关注的游戏");
    }

    @Override
    protected View onInitView(View rootView) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_gift_game_list"), null);
        // The layout and the lib_game_name TextView id let the base getView inflate or reuse rows;
        // the override then sets name and description itself.
        adapter = new ArrayAdapter<Game>(mContext, getResLayoutId("lib_item_game_attention"),
                getResId("lib_game_name", "id"), games) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when given and writes the Game's toString into
                // lib_game_name, which the next line overwrites.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(getResId("lib_game_name", "id"))).setText(getItem(position).getName());
                ((TextView) row.findViewById(getResId("lib_game_description", "id")))
                        .setText(getItem(position).getDescription());
                return row;
            }
        };
        ListView list = (ListView) view.findViewById(getResId("lib_listview", "id"));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle args = new Bundle();
                // The position indexes games directly because the adapter shows that list in
                // order.
                args.putParcelable("extraGame", games.get(position));
                switchFragment(GameWebFragment.class, args);
            }
        });
        emptyView = view.findViewById(getResId("lib_no_content_layout", "id"));
        return view;
    }

    @Override
    protected void onInitRequest() {
        RequestHelper.getInstance().execute(mContext, new NetworkRequest.Builder().setLoadingMessage("正在获取游戏列表...").setRequest(new RequestHelper.NetworkRequest() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new AccountApi(mContext).getAttentionGames(mCorePlatform.getCurrentAccount(mContext));
            }
        }).setCallback(new RequestHelper.DefaultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ApiResult result) {
                games.addAll((List<Game>) result.getData());
                adapter.notifyDataSetChanged();
                // The empty view's visibility follows the list after each success; before any
                // success it keeps the state set in the layout.
                emptyView.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }).build());
    }
}
