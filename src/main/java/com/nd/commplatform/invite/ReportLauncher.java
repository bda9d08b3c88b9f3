/*
 * A list page with two modes, chosen by the params stored under its own code: without a
 * leaderBoardId it lists the leaderboard names of an app, and a tapped row reopens the page for
 * that board; with one it lists the ranks of that board. Callers put appId, leaderBoardId and uin
 * into ViewParams, and a forced load reads them once and removes them. Each request turns the load
 * status on, and its callback turns it off, shows any error or replaces the list's adapter with
 * plain text rows.
 */
package com.nd.commplatform.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboards of an app (108), opened from the profile's leaderboard button; for one
 * leaderboard (a tapped row, or ndOpenLeaderBoard) the ranks of its users.
 */
public class ReportLauncher extends NdFrameInnerContent {

	/**
	 * One key both stores and reads this page's params, so every caller must build its ViewParams
	 * with it.
	 */
	private static final int PARAMS_ID = ContentCodes.CODE_108;

	private ListView listView;

	/**
	 * Starts as the platform's app id on each forced load and is replaced only when the params
	 * carry an "appId".
	 */
	private int appId;

	/**
	 * Null selects the board list mode; any other value selects the rank mode for that board.
	 */
	private String leaderBoardId;

	/** The user the ranks are asked for (null: the logged-in user). */
	private String uin;

	public ReportLauncher(Context context) {
		super(context);
	}

	/**
	 * Puts no leaderBoardId, so the page opens in board list mode for the given app.
	 */
	public static void startReport(String uin, int appId) {
		ViewParams params = new ViewParams(PARAMS_ID);
		params.putParam("appId", Integer.valueOf(appId));
		params.putParam("uin", uin);
		FrameManager.showPage(ContentCodes.CODE_108, params);
	}

	/**
	 * Opens the ranks of one leaderboard from outside the platform pages.
	 */
	public static void start(Context context, String leaderBoardId, String uin) {
		ViewParams params = boardParams(leaderBoardId);
		params.putParam("uin", uin);
		FrameManager.openControlCenter(context, -1, ContentCodes.CODE_108, params);
	}

	/**
	 * Shared by start and the row click so that both store the board id under the same key.
	 */
	private static ViewParams boardParams(String leaderBoardId) {
		ViewParams params = new ViewParams(PARAMS_ID);
		params.putParam("leaderBoardId", leaderBoardId);
		return params;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(AppResourceIds.Layout.LIST_VIEW, null);
		return listView;
	}

	/**
	 * The frame's content does not scroll here; the list view scrolls its own rows.
	 */
	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.leaderboard);
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View row, int position, long id) {
				// Acts only in board list mode and only once boards is loaded and holds the tapped
				// position; in rank mode a tap does nothing. The uin is passed on so the ranks are
				// asked for the same user.
				if (leaderBoardId == null && boards != null && position < boards.size()) {
					ViewParams rankParams = boardParams(boards.get(position).getLeaderBoardId());
					rankParams.putParam("uin", uin);
					FrameManager.showPage(ContentCodes.CODE_108, rankParams);
				}
			}
		});
	}

	/**
	 * The board list last loaded, in the same order as the row names, so a row position indexes it
	 * directly.
	 */
	private List<NdRankInfo> boards;

	@Override
	protected void _initContent(boolean force, int flags) {
		// A load that is not forced keeps the rows already shown and sends no request.
		if (!force) {
			return;
		}
		appId = PlatformFacade.getInstance().getAppId();
		ViewParams params = FrameManager.getParams(PARAMS_ID);
		if (params != null && params.getParam("appId") != null) {
			// The cast expects an Integer, as startReport stores.
			appId = ((Integer) params.getParam("appId")).intValue();
		}
		leaderBoardId = params == null ? null : (String) params.getParam("leaderBoardId");
		uin = params == null ? null : (String) params.getParam("uin");
		// Removed once read, so the next opening of this page sees only the params given for it.
		FrameManager.removeParams(PARAMS_ID);
		if (leaderBoardId != null) {
			loadRanks();
			return;
		}
		NdCallbackListener<NdPageList<NdRankInfo>> callback = new NdCallbackListener<NdPageList<NdRankInfo>>() {
			@Override
			public void callback(int status, NdPageList<NdRankInfo> page) {
				// Turned off before the status check so an error also ends the load status.
				notifyLoadStatus(false);
				if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
					return;
				}
				List<String> names = new ArrayList<String>();
				// Set only on success; an error keeps the previous boards.
				boards = page == null ? null : page.getList();
				if (page != null && page.getList() != null) {
					for (NdRankInfo info : page.getList()) {
						names.add(info.getLeaderBoardName());
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(getContext(),
						android.R.layout.simple_list_item_1, names));
			}
		};
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getLeaderBoardList(appId, getContext(), callback);
	}

	private void loadRanks() {
		NdCallbackListener<NdRankPageList<NdUserRankInfo>> callback = new NdCallbackListener<NdRankPageList<NdUserRankInfo>>() {
			@Override
			public void callback(int status, NdRankPageList<NdUserRankInfo> page) {
				notifyLoadStatus(false);
				if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
					return;
				}
				List<String> rows = new ArrayList<String>();
				if (page != null && page.getList() != null) {
					for (NdUserRankInfo info : page.getList()) {
						// A row reads rank, dot, nickname, two spaces, score: rank 3, nickname Kai
						// and score 1200 give "3. Kai  1200".
						rows.add(info.getUserRank() + ". " + info.getNickName() + "  " + info.getScore());
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(getContext(),
						android.R.layout.simple_list_item_1, rows));
			}
		};
		add(callback);
		notifyLoadStatus(true);
		NdPagination pagination = new NdPagination();
		// Asks for page 1 with 50 entries, so at most 50 ranks are shown and no further page is
		// requested.
		pagination.setPageIndex(1);
		pagination.setPageSize(50);
		PlatformFacade.getInstance().getUserRankList(pagination, leaderBoardId, uin, 0, 0, getContext(), callback);
	}
}
