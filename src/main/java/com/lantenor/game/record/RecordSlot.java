package com.lantenor.game.record;

/**
 * One save slot: its title-screen summary (name, play time, record id), the per-record flags
 * and, once a game was saved into it, the saved game itself.
 */
public class RecordSlot {

	/** One-shot hints and guides already shown in this record (0 not yet, 1 shown). */
	public static class Stats {
		public int guideFlagType1;
		public int guideFlagType2;
		public int guideFlagType4To13;
		public int guideFlagMoney;
		public int statHintShown;
		public int materialHintShown;
		public int bagHintShown;
		public int gemHintShown;
		public int completionShown;
		public int shopFlag;
		public int bagFlag;
		public int equipHintShown;
		public int value;
	}

	/** Pandora boxes bought in this record (1 bought). */
	public static class PandoraBox {
		public int slot1;
		public int slot2;
		public int slot3;
		public int slot4;
	}

	public static class Tutorial {
		public int reviveStep;
	}

	public static class Progress {
		public int step;
	}

	public String name = "";
	/** Play time in seconds. */
	public int level;
	/** Record id: the new-game counter when the record was started. */
	public int remaining;
	public Stats stats = new Stats();
	public PandoraBox pandoraBox = new PandoraBox();
	public Tutorial tutorial = new Tutorial();
	public Progress progress = new Progress();

	/** The saved game (see GameRecordMgr), null while nothing was saved. */
	String data;

	public boolean hasData() {
		return data != null;
	}

	/** A slot without a saved game starts a new game. */
	public boolean isExpired() {
		return !hasData();
	}
}
