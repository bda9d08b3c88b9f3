package com.nd.commplatform.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.commplatform.entry.NdUploadRankInfo;

/**
 * Scores waiting for upload, kept per user on the device: the new score joins the scores an
 * earlier upload could not send; after an upload the caller clears or keeps them and saves.
 */
public class RankUploader {

	private static final String PREFS = "nd_core_ranks";

	private final String owner;
	private final ArrayList<NdUploadRankInfo> ranks = new ArrayList<NdUploadRankInfo>();

	/**
	 * @param score the new score
	 * @param leaderBoardId the board it belongs to
	 * @param owner the user whose queue it joins
	 */
	public RankUploader(Context context, int score, String leaderBoardId, String owner) {
		this.owner = owner == null ? "" : owner;
		String saved = context == null ? null
				: context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(this.owner, null);
		if (saved != null) {
			try {
				JSONArray array = new JSONArray(saved);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					ranks.add(rank(o.optString("LeaderBoardId"), o.optLong("CurrentScore"),
							o.optLong("HighScore"), o.optLong("LowScore"), o.optString("DisplayText")));
				}
			} catch (JSONException e) {
				ranks.clear();
			}
		}
		ranks.add(rank(leaderBoardId, score, score, score, String.valueOf(score)));
	}

	private static NdUploadRankInfo rank(String board, long current, long high, long low, String text) {
		NdUploadRankInfo info = new NdUploadRankInfo();
		info.setLeaderBoardId(board);
		info.setCurrentScore(current);
		info.setHighScore(high);
		info.setLowScore(low);
		info.setDisplayText(text);
		return info;
	}

	public List<NdUploadRankInfo> getRankInfos() {
		return new ArrayList<NdUploadRankInfo>(ranks);
	}

	public void clear() {
		ranks.clear();
	}

	public void save(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (ranks.isEmpty()) {
			editor.remove(owner);
		} else {
			JSONArray array = new JSONArray();
			try {
				for (NdUploadRankInfo r : ranks) {
					JSONObject o = new JSONObject();
					o.put("LeaderBoardId", r.getLeaderBoardId());
					o.put("CurrentScore", r.getCurrentScore());
					o.put("HighScore", r.getHighScore());
					o.put("LowScore", r.getLowScore());
					o.put("DisplayText", r.getDisplayText());
					array.put(o);
				}
			} catch (JSONException e) {
				return;
			}
			editor.putString(owner, array.toString());
		}
		editor.commit();
	}
}
