/*
 * Keeps three save slots in memory and in Android shared preferences, with currentSlot choosing
 * which one the save and load calls act on. loadRecordData fills every slot from its stored JSON
 * text through readSlot. saveAll builds a JSON object from the current slot's flags, World values,
 * chapter state, party, bag and challenge progress, then commits it under "record" plus the slot
 * index. loadChapter and loadGame read that object back by array position, so the order of values
 * in saveAll and the indices read here must stay in step.
 */
package com.lantenor.game.record;

import android.content.SharedPreferences;

import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.ui2.MainController;
import com.lantenor.util.AssetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * <code>GameRecordMgr</code> the three save slots. Each slot is one JSON text in the preferences
 * file "com.lantenor.hero.record" (keys record0..record2), so slots outlive the process.
 */
public class GameRecordMgr {
	/**
	 * Opened with mode 0, the private mode, by prefs().
	 */
	static final String PREF_NAME = "com.lantenor.hero.record";
	static final String KEY_EXTRA = "extraValue";
	static final int VERSION = 1;

	/**
	 * Created on the first getInstance call and then shared by all callers.
	 */
	private static GameRecordMgr instance = null;

	public RecordSlot slot0Record = new RecordSlot();
	public RecordSlot slot1Record = new RecordSlot();
	public RecordSlot slot2Record = new RecordSlot();
	/**
	 * selectSlot keeps this within 0..2; any other value makes currentRecord null, so saveAll,
	 * loadGame and loadChapter return false.
	 */
	public int currentSlot;
	/** Counter of new games; each new record takes the next value as its id. */
	public int extraValue;

	public static GameRecordMgr getInstance() {
		if (instance == null) {
			instance = new GameRecordMgr();
		}
		return instance;
	}

	public RecordSlot getSlot(int slot) {
		switch (slot) {
		case 0:
			return slot0Record;
		case 1:
			return slot1Record;
		case 2:
			return slot2Record;
		// Out-of-range indices give null instead of throwing.
		default:
			return null;
		}
	}

	public RecordSlot currentRecord() {
		return getSlot(currentSlot);
	}

	/**
	 * An out-of-range index is ignored and the previous slot stays selected.
	 */
	public void selectSlot(int slot) {
		if (slot >= 0 && slot <= 2) {
			currentSlot = slot;
		}
	}

	SharedPreferences prefs() {
		return MainController.context.getSharedPreferences(PREF_NAME, 0);
	}

	/** Reads the three slots' summaries and the new-game counter from storage. */
	public void loadRecordData() {
		SharedPreferences pref = prefs();
		// The counter starts at 0 when nothing has been saved yet.
		extraValue = pref.getInt(KEY_EXTRA, 0);
		// A missing key gives null, which readSlot turns into an empty slot.
		slot0Record = readSlot(pref.getString("record0", null));
		slot1Record = readSlot(pref.getString("record1", null));
		slot2Record = readSlot(pref.getString("record2", null));
	}

	/**
	 * Gives an empty slot (hasData false) for null text, a version other than VERSION, or JSON
	 * that fails to parse. For example, a text with "version":2 comes back empty.
	 */
	static RecordSlot readSlot(String text) {
		RecordSlot slot = new RecordSlot();
		if (text == null) {
			return slot;
		}
		try {
			JSONObject o = new JSONObject(text);
			if (o.getInt("version") != VERSION) {
				return slot;
			}
			slot.name = o.getString("name");
			// The "time" value goes to level and the "id" value goes to remaining; saveAll writes
			// them back the same way.
			slot.level = o.getInt("time");
			slot.remaining = o.getInt("id");
			JSONArray s = o.getJSONArray("stats");
			// The stats array is positional: its 19 entries must be read in the same order as
			// saveAll's stats array.
			int i = 0;
			slot.stats.guideFlagType1 = s.getInt(i++);
			slot.stats.guideFlagType2 = s.getInt(i++);
			slot.stats.guideFlagType4To13 = s.getInt(i++);
			slot.stats.guideFlagMoney = s.getInt(i++);
			slot.stats.statHintShown = s.getInt(i++);
			slot.stats.materialHintShown = s.getInt(i++);
			slot.stats.bagHintShown = s.getInt(i++);
			slot.stats.gemHintShown = s.getInt(i++);
			slot.stats.completionShown = s.getInt(i++);
			slot.stats.shopFlag = s.getInt(i++);
			slot.stats.bagFlag = s.getInt(i++);
			slot.stats.equipHintShown = s.getInt(i++);
			slot.stats.value = s.getInt(i++);
			slot.pandoraBox.slot1 = s.getInt(i++);
			slot.pandoraBox.slot2 = s.getInt(i++);
			slot.pandoraBox.slot3 = s.getInt(i++);
			slot.pandoraBox.slot4 = s.getInt(i++);
			slot.tutorial.reviveStep = s.getInt(i++);
			slot.progress.step = s.getInt(i++);
			// Set last, so only a record that was fully read counts as holding a saved game.
			slot.data = text;
		} catch (JSONException e) {
			AssetUtil.log("read record, bad data: " + e);
			// A fresh slot drops any fields filled before the error.
			return new RecordSlot();
		}
		return slot;
	}

	/**
	 * Writes the world (party, bag, gold, level, chapter and challenge progress) into the current
	 * slot and stores it. False when there is no party yet or storing failed.
	 */
	public boolean saveAll() {
		World world = World.getInstance();
		RecordSlot slot = currentRecord();
		if (slot == null || world.player1 == null) {
			return false;
		}
		try {
			JSONObject o = new JSONObject();
			o.put("version", VERSION);
			o.put("name", slot.name == null ? "" : slot.name);
			// The cast drops any fraction of the play time, so 125.9 is stored as 125.
			slot.level = (int) world.playTime;
			o.put("time", slot.level);
			o.put("id", slot.remaining);
			int[] stats = { slot.stats.guideFlagType1, slot.stats.guideFlagType2,
					slot.stats.guideFlagType4To13, slot.stats.guideFlagMoney, slot.stats.statHintShown,
					slot.stats.materialHintShown, slot.stats.bagHintShown, slot.stats.gemHintShown,
					slot.stats.completionShown, slot.stats.shopFlag, slot.stats.bagFlag,
					slot.stats.equipHintShown, slot.stats.value, slot.pandoraBox.slot1,
					slot.pandoraBox.slot2, slot.pandoraBox.slot3, slot.pandoraBox.slot4,
					slot.tutorial.reviveStep, slot.progress.step };
			JSONArray s = new JSONArray();
			for (int i = 0; i < stats.length; i++) {
				s.put(stats[i]);
			}
			o.put("stats", s);

			ChapterManager cm = ChapterManager.getInstance();
			// The nine world positions are read back by loadGame (0..4) and loadChapter (5..8).
			// Booleans are stored as 1 or 0.
			int[] values = { world.gold, world.level, world.second, world.flagP ? 1 : 0,
					world.hintShown ? 1 : 0, cm.unlockedCount, cm.currentChapter, cm.currentStage,
					ChapterProgress.getInstance().chapterIndex };
			JSONArray w = new JSONArray();
			for (int i = 0; i < values.length; i++) {
				w.put(values[i]);
			}
			o.put("world", w);

			// Each member's strings become one inner array, indexed 0..2 in the same order
			// loadGame reads them.
			CharacterModel[] party = { world.player1, world.player2, world.player3 };
			JSONArray players = new JSONArray();
			for (int i = 0; i < party.length; i++) {
				ArrayList strings = new ArrayList();
				party[i].loadPlayers(strings);
				players.put(toJson(strings));
			}
			o.put("players", players);

			ArrayList bag = new ArrayList();
			world.itemBag.saveTo(bag);
			o.put("bag", toJson(bag));

			ArrayList challenge = new ArrayList();
			ChallengeManager.getInstance().saveProgress(challenge);
			o.put("challenge", toJson(challenge));

			// The slot keeps the new text in memory even if the commit below fails.
			slot.data = o.toString();
		} catch (JSONException e) {
			AssetUtil.log("save record failed: " + e);
			return false;
		}
		// commit writes synchronously and reports success. The new-game counter is stored together
		// with the slot.
		return prefs().edit().putString("record" + currentSlot, slot.data)
				.putInt(KEY_EXTRA, extraValue).commit();
	}

	/**
	 * Each element is turned into text with String.valueOf, so a null element is stored as "null".
	 */
	static JSONArray toJson(ArrayList strings) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < strings.size(); i++) {
			a.put(String.valueOf(strings.get(i)));
		}
		return a;
	}

	static String[] toStrings(JSONArray a) throws JSONException {
		String[] strings = new String[a.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = a.getString(i);
		}
		return strings;
	}

	/**
	 * Puts the current slot's saved game into the world (which init() has made fresh). False when
	 * the slot holds no game.
	 */
	public boolean loadGame() {
		RecordSlot slot = currentRecord();
		// Chapter progress is applied before anything else, so it stays changed even when a later
		// step fails.
		if (slot == null || !slot.hasData() || !loadChapter()) {
			return false;
		}
		World world = World.getInstance();
		// The world is only initialised when it has no party yet.
		if (world.player1 == null) {
			world.init();
		}
		try {
			JSONObject o = new JSONObject(slot.data);
			JSONArray w = o.getJSONArray("world");
			world.gold = w.getInt(0);
			world.level = w.getInt(1);
			world.second = w.getInt(2);
			world.flagP = w.getInt(3) == 1;
			world.hintShown = w.getInt(4) == 1;
			// Play time comes from the slot summary, which saveAll keeps equal to the stored
			// "time" value.
			world.playTime = slot.level;

			CharacterModel[] party = { world.player1, world.player2, world.player3 };
			JSONArray players = o.getJSONArray("players");
			for (int i = 0; i < party.length; i++) {
				// A negative result from any member ends the load. Gold, level and earlier members
				// have already been changed by then.
				if (party[i].loadFromStrings(toStrings(players.getJSONArray(i)), 0) < 0) {
					return false;
				}
			}
			world.itemBag.loadFrom(toStrings(o.getJSONArray("bag")));
			ChallengeManager.getInstance().loadProgress(toStrings(o.getJSONArray("challenge")));
		} catch (JSONException e) {
			AssetUtil.log("load record failed: " + e);
			return false;
		}
		return true;
	}

	/** Puts only the chapter progress of the current slot into ChapterManager. */
	public boolean loadChapter() {
		RecordSlot slot = currentRecord();
		if (slot == null || !slot.hasData()) {
			return false;
		}
		try {
			JSONArray w = new JSONObject(slot.data).getJSONArray("world");
			ChapterManager cm = ChapterManager.getInstance();
			// Positions 5..8 of the world array, as written by saveAll.
			cm.unlockedCount = w.getInt(5);
			cm.currentChapter = w.getInt(6);
			cm.currentStage = w.getInt(7);
			ChapterProgress.getInstance().chapterIndex = w.getInt(8);
		} catch (JSONException e) {
			AssetUtil.log("load chapter failed: " + e);
			return false;
		}
		return true;
	}

	/** Empties a slot (deletes its saved game). */
	public void newRecord(int slot) {
		if (slot < 0 || slot > 2) {
			return;
		}
		RecordSlot empty = new RecordSlot();
		if (slot == 0) {
			slot0Record = empty;
		} else if (slot == 1) {
			slot1Record = empty;
		} else {
			slot2Record = empty;
		}
		// Removes the stored text so the next loadRecordData also sees an empty slot.
		prefs().edit().remove("record" + slot).commit();
	}
}
