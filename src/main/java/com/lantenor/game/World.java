package com.lantenor.game;

import com.lantenor.attack.ActorManager;
import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.b.actor.GameObject;
import com.lantenor.b.actor.MonsterData;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.actor.Size;
import com.lantenor.b.actor.Teleporter;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.ArcherActor;
import com.lantenor.b.actor.ai.BossBase;
import com.lantenor.b.actor.ai.BossMonster;
import com.lantenor.b.actor.ai.BossSweepController;
import com.lantenor.b.actor.ai.BossTimedController;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.actor.ai.SoldierActor;
import com.lantenor.b.actor.ai.WolfActor;
import com.lantenor.b.effect.EffectManager;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.b.worldmap.TileMap;
import com.lantenor.combat.AttackEffectManager;
import com.lantenor.game.chapter.Challenge;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterData;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.StageData;
import com.lantenor.game.item.EntityType;
import com.lantenor.game.item.ItemBag;
import com.lantenor.game.item.ItemDrop;
import com.lantenor.game.item.ItemDropManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.math.MathUtil;
import com.lantenor.ui2.MainController;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameRecord;
import com.lantenor.util.GuideManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * <code>World</code> the battle hub: the party, the monsters of the current stage, the map, the
 * wave and the drops. It is built before any table loads; players exist only after init().
 */
public class World {

	/** Monster ids that run a special class; every other id is a plain CharacterModel. */
	public static final int MONSTER_WOLF = 200;
	public static final int MONSTER_ARCHER = 210;
	public static final int MONSTER_SOLDIER = 220;
	public static final int MONSTER_BOSS = 230;
	public static final int MONSTER_BOSS_TIMED = 240;
	public static final int MONSTER_BOSS_SWEEP = 250;
	/** The tutorial's strong monster. */
	public static final int MONSTER_TUTORIAL = 5;

	/** Stat points each player gets per party level, and the highest party level. */
	static final int STAT_POINTS_PER_LEVEL = 3;
	static final int MAX_LEVEL = 60;
	/** Aura percent of a priest without (index 1) and with (index 2) an aura item. */
	static final int[] AURA_PERCENT = { 0, 5, 10 };

	/** Chests picked up in the current chapter; ChestOpenStage copies them. */
	public static ArrayList droppedItems = new ArrayList();

	private static World instance = null;

	public CharacterModel player1;
	public CharacterModel player2;
	public CharacterModel player3;
	public MapView tileMap;
	public ItemBag itemBag;
	public int gold;
	public int level;
	/** Experience gathered toward the next level. */
	public int second;
	public int monsterIdCursor;
	public int hintIndex;
	public MonsterHint hintState;
	public PauseState pauseState;
	public CharacterModel lastSpawned;

	public boolean challengeMode;
	public boolean isUpgrading;
	public boolean waveCleared;
	public boolean paused;
	public boolean hasCpuPlayer;
	public boolean attackReady;
	public boolean battleEnabled;
	public boolean flagP;
	/** The stage is over (the exit was reached). */
	public boolean exitReached;
	public boolean hintShown;
	public boolean isReady;
	public boolean mapLoaded;
	public boolean pauseActive;
	/** The party levelled up; GameStage plays the level-up intro. */
	public boolean timeAdvanced;
	public boolean upgradeRequested;

	/** Play time in seconds of the current record. */
	public float playTime;

	LinkedHashMap<String, CharacterModel> models = new LinkedHashMap<String, CharacterModel>();
	Teleporter teleporter;
	CharacterModel focusModel;
	float focusTimer;
	Random random = new Random();

	public static World getInstance() {
		if (instance == null) {
			instance = new World();
		}
		return instance;
	}

	private World() {
		tileMap = new MapView();
		itemBag = new ItemBag();
		level = 1;
		hintIndex = -1;
		hintState = MonsterHint.MONSTER_HINT_NONE;
		pauseState = PauseState.PAUSE_STATE_NONE;
		monsterIdCursor = 100;
	}

	////////////////////////////////////////////////////////////////////////////
	// life cycle

	/**
	 * A fresh party of three (warrior, thief, mage until the party is chosen), an empty bag and
	 * level 1.
	 */
	public void init() {
		player1 = newPlayer(1, 0);
		player2 = newPlayer(2, 1);
		player3 = newPlayer(3, 2);
		itemBag = new ItemBag();
		gold = 0;
		level = 1;
		second = 0;
		challengeMode = false;
		flagP = false;
		hintShown = false;
		hintIndex = -1;
		droppedItems.clear();
		GameRecord.getInstance().reset();
		resetFlags();
	}

	CharacterModel newPlayer(int slot, int job) {
		CharacterModel player = new CharacterModel();
		player.getInstance();
		player.savedSlot = slot;
		player.initNewPlayer(slot, job);
		player.updateNewPlayer();
		return player;
	}

	public void release() {
		unload();
		if (player1 != null) {
			player1.release();
		}
		if (player2 != null) {
			player2.release();
		}
		if (player3 != null) {
			player3.release();
		}
		player1 = null;
		player2 = null;
		player3 = null;
		CharacterModel.releaseArrowSprites();
	}

	public void resetClock() {
		playTime = 0.0f;
	}

	/** Back to a fresh party and an empty map. */
	public void reset() {
		release();
		init();
		resetClock();
	}

	/**
	 * Drops the stage: monsters, map, attacks, effects and drops. The party stays.
	 */
	public void unload() {
		Iterator<CharacterModel> it = models.values().iterator();
		while (it.hasNext()) {
			CharacterModel model = it.next();
			if (model.side != 0) {
				model.release();
			}
		}
		models.clear();
		if (teleporter != null) {
			teleporter.release();
			teleporter = null;
		}
		if (tileMap != null) {
			tileMap.release();
		}
		ActorManager.getInstance().clear();
		AttackEffectManager.getInstance().clear();
		EffectManager.getInstance().clear();
		ItemDropManager.getInstance().clear();
		lastSpawned = null;
		focusModel = null;
		mapLoaded = false;
		resetFlags();
	}

	void resetFlags() {
		waveCleared = false;
		paused = false;
		isUpgrading = false;
		upgradeRequested = false;
		exitReached = false;
		timeAdvanced = false;
		isReady = false;
		attackReady = false;
		pauseActive = false;
		pauseState = PauseState.PAUSE_STATE_NONE;
		hintState = MonsterHint.MONSTER_HINT_NONE;
	}

	/**
	 * The tutorial battle: the party's first map with player1 alone (the guide brings in the other
	 * two) and the guide's two monsters: a strong one that defeats player1 (the guide then shows
	 * the revive) and a plain one.
	 */
	public void startNewGame() {
		if (player1 == null) {
			init();
		}
		ChapterManager.getInstance().reset();
		challengeMode = false;
		loadMap(1);
		placePlayers();
		models.remove(player2.name);
		models.remove(player3.name);
		player2.visible = false;
		player3.visible = false;
		player1.kind = 1;
		player2.kind = 1;
		player3.kind = 1;
		// auto battle is what step 4 teaches: player1 waits for the AUTO button
		player1.facingEnemy = false;

		GuideManager guide = GuideManager.getInstance();
		float width = tileMap.viewSize.width;
		guide.highlightA = spawn(MONSTER_TUTORIAL, new Vector2(width * 0.5f, 0));
		guide.highlightB = spawn(1, new Vector2(width * 0.7f, 0));
		// the plain one waits at its spot, out of the fight with the strong one, for step 14
		guide.highlightB.targetRange = CharacterModel.WIDTH_UNIT / 2;
		ItemDropManager.getInstance().init();
		mapLoaded = true;
	}

	/**
	 * Load steps of a chapter stage (ProgressStage): 0 the map, 1 the party, 2 the monsters, 3 the
	 * managers and flags.
	 */
	public void setState(int step) {
		switch (step) {
		case 0:
			loadMap(currentMapId());
			break;
		case 1:
			placePlayers();
			break;
		case 2:
			spawnWave(currentWave());
			break;
		case 3:
			ItemDropManager.getInstance().init();
			resetFlags();
			mapLoaded = true;
			break;
		default:
			break;
		}
	}

	int currentChapterIndex() {
		if (challengeMode) {
			ChallengeManager cm = ChallengeManager.getInstance();
			Challenge challenge = cm.getChallenge(cm.currentIndex);
			if (challenge != null) {
				return challenge.chapter;
			}
		}
		return ChapterManager.getInstance().currentChapter;
	}

	/** A chapter's battle map is numbered like its group (1..6). */
	int currentMapId() {
		ChapterData data = ChapterManager.getInstance().getChapter(currentChapterIndex());
		return data == null || data.chapterId < 1 ? 1 : data.chapterId;
	}

	/** Monster type and count pairs of the stage (or of the challenge in challenge mode). */
	int[][] currentWave() {
		if (challengeMode) {
			ChallengeManager cm = ChallengeManager.getInstance();
			Challenge challenge = cm.getChallenge(cm.currentIndex);
			if (challenge != null) {
				return new int[][] { challenge.types, challenge.counts };
			}
		}
		ChapterManager cm = ChapterManager.getInstance();
		StageData stage = cm.getStage(cm.currentChapter, cm.currentStage);
		if (stage == null) {
			return null;
		}
		return new int[][] { stage.types, stage.counts };
	}

	/** Tile sets 1 and 2 of data/tileset<mapId>.csv, side by side. */
	void loadMap(int mapId) {
		unload();
		TileMap map = MapView.getTileMap();
		map.loadTileSet(String.format("data/tileset%d.csv", mapId));
		map.loadTiles(String.format("data/tile%d.csv", mapId), mapId);
		int[] sets = { 1, 2 };
		// 640 high: the 14 tile rows are bottom-aligned, so the ground (rows 12 and 13) starts at 544.
		Size size = new Size(MapIconState.ICON_WIDTH * 20 * sets.length, 640 * DeviceInfo.screenScale.y);
		tileMap.init(size, -mapId, sets, sets.length);
		CharacterModel.loadArrowSprites();
	}

	void placePlayers() {
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			CharacterModel player = party[i];
			float x = (100 + 60 * (2 - i)) * DeviceInfo.screenScale.x;
			player.setPositionVector(new Vector2(x, groundY(x)));
			player.visible = true;
			player.target = null;
			player.setFacing(0);
			// a hero who fell stays down until he is revived
			int state = player.isDead() ? 3 : 0;
			player.setState(state);
			player.setSubState(state);
			player.loadSkillEffects();
			if (player.job == 3) {
				player.loadPriestEffects();
			}
			models.put(player.name, player);
		}
	}

	void spawnWave(int[][] wave) {
		if (wave == null || wave[0] == null) {
			return;
		}
		float width = tileMap.viewSize.width;
		int total = 0;
		for (int i = 0; i < wave[1].length; i++) {
			total += wave[1][i];
		}
		// Spread over the right 60 % of the map, the last ones furthest away.
		int n = 0;
		for (int i = 0; i < wave[0].length; i++) {
			for (int j = 0; j < wave[1][i]; j++) {
				float x = width * (0.35f + 0.55f * (n + 1) / (total + 1));
				CharacterModel monster = spawn(wave[0][i], new Vector2(x, 0));
				if (monster instanceof BossBase) {
					lastSpawned = monster;
				}
				n++;
			}
		}
	}

	CharacterModel spawn(int type, Vector2 position) {
		int id = monsterIdCursor++;
		return addMonster(id, type, position);
	}

	/**
	 * Builds monster <code>type</code> of monster.csv at the position, on the ground unless it
	 * flies. Returns null when the table has no such monster.
	 */
	public CharacterModel addMonster(int id, int type, Vector2 pos) {
		MonsterData data = RoleDataManager.getInstance().getMonster(type);
		if (data == null) {
			AssetUtil.log(String.format("addMonster, no monster data, type=%d", type));
			return null;
		}
		CharacterModel monster = newMonsterOf(type);
		monster.getInstance();
		monster.side = 1;
		monster.priority = 0;
		monster.monsterId = type;
		monster.name = String.format("monster_%d", id);
		monster.maxHp = data.hp;
		monster.hp = data.hp;
		monster.monsterValue3 = data.attack;
		monster.monsterValue4 = data.range;
		monster.monsterValue5 = data.defense;
		monster.targetRange = CharacterModel.WIDTH_UNIT * 2;
		monster.size.set(data.speed, 400.0f);
		monster.sprite = new PlayerModel();
		monster.sprite.load(String.format("spr/npc_%d.spr", data.npcId));
		if (data.scale > 0) {
			monster.sprite.scale.set(data.scale, data.scale);
		}
		monster.setMoveState(data.moveType);
		monster.wideHpBar = monster instanceof BossBase;

		AttackProp prop = AttackManager.getInstance().getAttack(data.attackType);
		if (prop != null) {
			monster.setMonsterProp(prop);
		}
		if (monster instanceof BossBase) {
			((BossBase) monster).queueMonsterAttacks(type == MONSTER_BOSS_TIMED ? 4 : 3, type);
		}

		float x = pos.x;
		float y = pos.y;
		if (monster.isFlying()) {
			y = groundY(x) - 150 * DeviceInfo.screenScale.y;
		} else if (y <= 0) {
			y = groundY(x);
		}
		monster.setPositionVector(new Vector2(x, y));
		monster.visible = true;
		monster.setFacing(1);
		monster.setState(0);
		monster.setSubState(0);
		models.put(monster.name, monster);
		waveCleared = false;
		return monster;
	}

	static CharacterModel newMonsterOf(int type) {
		switch (type) {
		case MONSTER_WOLF:
			return new WolfActor();
		case MONSTER_ARCHER:
			return new ArcherActor();
		case MONSTER_SOLDIER:
			return new SoldierActor();
		case MONSTER_BOSS:
			return new BossMonster();
		case MONSTER_BOSS_TIMED:
			return new BossTimedController();
		case MONSTER_BOSS_SWEEP:
			return new BossSweepController();
		default:
			return new CharacterModel();
		}
	}

	/** The first standing row under x, probed one icon row at a time from the top. */
	float groundY(float x) {
		GameObject probe = new GameObject();
		MapIconState state = new MapIconState();
		float height = tileMap.viewSize == null ? 0 : tileMap.viewSize.height;
		for (float y = 0; y < height; y += MapIconState.ICON_HEIGHT / 2) {
			probe.setPosition(x, y);
			state.reset();
			if (getMapManager().checkCollision(probe, state) && state.done) {
				return state.position.y;
			}
		}
		return height;
	}

	/** Adds a character (a player the guide brings in) to the map. */
	public void registerMonster(CharacterModel model) {
		if (model == null) {
			return;
		}
		model.setPositionVector(model.position);
		model.setState(5);
		model.visible = false;
		models.put(model.name, model);
	}

	////////////////////////////////////////////////////////////////////////////
	// per frame

	public void update() {
		float dt = MainController.deltaTime;
		if (isPaused() || models.isEmpty()) {
			return;
		}
		playTime += dt;
		if (focusTimer > 0) {
			focusTimer -= dt;
		}

		ArrayList<CharacterModel> list = new ArrayList<CharacterModel>(models.values());
		for (int i = 0; i < list.size(); i++) {
			CharacterModel model = list.get(i);
			// Picks a target and chooses idle, walk or attack; skipped while busy or dead.
			model.loadPlayerFile();
			model.updateTimers(dt);
			updateGround(model);
		}

		ActorManager.getInstance().updateAll(dt);
		AttackEffectManager.getInstance().update(dt);
		EffectManager.getInstance().update(dt);
		ItemDropManager.getInstance().update(dt);
		updatePickups();
		removeFinishedMonsters();
		updateTeleporter(dt);
	}

	/**
	 * Stands a walking model on the ground under it; a model in the air falls (state 5) until it
	 * lands. Flyers and dragged models (state 4) are left alone.
	 */
	void updateGround(CharacterModel model) {
		if (model.isFlying() || model.index == 4 || model.index == 3 && model.side == 1) {
			return;
		}
		// A knockback (800 px/s, unclamped) can push past the map's end, where there is no ground.
		float half = model.sprite.size.x / 2.0f;
		float x = MathUtil.clampFloat(half, tileMap.viewSize.width - half, model.position.x);
		if (x != model.position.x) {
			model.setPosition(x, model.position.y);
		}
		MapIconState state = new MapIconState();
		boolean hit = getMapManager().checkCollision(model, state);
		if (hit && state.done) {
			model.setPosition(state.position.x, state.position.y);
			if (model.index == 5) {
				if (model.isDead()) {
					model.setState(3);
					model.setSubState(3);
				} else {
					model.setState(0);
					model.setSubState(0);
				}
			}
		} else if (hit && state.active) {
			model.setPosition(state.position.x, model.position.y);
		} else if (model.index != 5 && model.moveState != 2
				&& model.position.y < tileMap.viewSize.height) {
			model.setState(5);
		}
	}

	void updatePickups() {
		ItemDropManager drops = ItemDropManager.getInstance();
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < drops.getDropCount(); i++) {
			ItemDrop drop = drops.getDrop(i);
			if (drop == null || !drop.isPickable()) {
				continue;
			}
			for (int j = 0; j < party.length; j++) {
				CharacterModel player = party[j];
				if (player == null || player.isDead() || !models.containsKey(player.name)) {
					continue;
				}
				if (drop.bounds.intersects(player.bounds) && pickUp(drop, player)) {
					break;
				}
			}
		}
	}

	/**
	 * Coins add their amount to the gold; a chest goes to droppedItems, a potion heals the picker,
	 * and anything else needs a free bag slot (a full bag leaves it on the floor).
	 */
	boolean pickUp(ItemDrop drop, CharacterModel player) {
		if (drop.itemType == EntityType.ET_MONEY) {
			addGold(drop.amount);
		} else if (drop.itemType == EntityType.ET_ITEM) {
			ItemInstance item = drop.itemData;
			if (item.isChest()) {
				droppedItems.add(item);
			} else if (item.isBlood()) {
				player.addHp(drop.amount);
				EffectManager.getInstance().addItemGain(drop.amount, player);
			} else if (itemBag.addItem(item) < 0) {
				return false;
			}
		}
		drop.pickUp();
		return true;
	}

	void removeFinishedMonsters() {
		Iterator<CharacterModel> it = models.values().iterator();
		while (it.hasNext()) {
			CharacterModel model = it.next();
			if (model.side == 1 && model.isDead() && model.attackEnded) {
				if (model == lastSpawned) {
					lastSpawned = null;
				}
				model.release();
				it.remove();
			}
		}
	}

	/**
	 * Once the wave is cleared the exit appears at the map's right end (not in challenge mode);
	 * a living player inside it ends the stage (in the tutorial, at the guide's step 20).
	 */
	void updateTeleporter(float dt) {
		if (!waveCleared || challengeMode || exitReached) {
			return;
		}
		if (teleporter == null) {
			teleporter = new Teleporter();
			teleporter.load();
		}
		teleporter.update(dt);
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			CharacterModel player = party[i];
			if (player != null && !player.isDead() && models.containsKey(player.name)
					&& teleporter.canHeroEnter(player) && GuideManager.getInstance().isAtStep20()) {
				exitReached = true;
				return;
			}
		}
	}

	public void render(GL10 gl) {
		if (tileMap == null || tileMap.viewSize == null || tileMap.camera == null) {
			return;
		}
		Rect clip = tileMap.getVisibleRect();
		tileMap.draw(gl, clip);
		tileMap.drawTiles(gl, clip);
		if (teleporter != null) {
			teleporter.render(gl);
		}
		ItemDropManager.getInstance().draw(gl);

		Vector2 arrowScale = new Vector2(1.0f, 1.0f);
		ArrayList<CharacterModel> list = new ArrayList<CharacterModel>(models.values());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).drawSkillEffect(gl);
		}
		for (int i = 0; i < list.size(); i++) {
			CharacterModel model = list.get(i);
			model.draw(gl);
			model.drawHpBar(gl);
			if (model.side == 0) {
				boolean focused = model == focusModel && focusTimer > 0;
				model.drawDamageSprite(gl, focused ? new Vector2(1.3f, 1.3f) : arrowScale);
			}
		}
		ActorManager.getInstance().drawAll(gl);
		AttackEffectManager.getInstance().draw(gl);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).drawHitEffects(gl, arrowScale);
		}
		EffectManager.getInstance().draw(gl);
	}

	////////////////////////////////////////////////////////////////////////////
	// characters

	public TileMap getMapManager() {
		return MapView.getTileMap();
	}

	/** Every character on the map, players and monsters, keyed by name. */
	public Map getMonsters() {
		return models;
	}

	public Map getModels() {
		return models;
	}

	/** The one living player on the map, or null when none or several are alive. */
	public CharacterModel getOnlyAlivePlayer() {
		CharacterModel alive = null;
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			CharacterModel player = party[i];
			if (player != null && !player.isDead() && models.containsKey(player.name)) {
				if (alive != null) {
					return null;
				}
				alive = player;
			}
		}
		return alive;
	}

	/** Number of living monsters. */
	public int getDefaultValue() {
		int count = 0;
		for (CharacterModel model : models.values()) {
			if (model.side == 1 && !model.isDead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * In challenge mode a cleared wave also raises attackReady: GameStage then plays the effect
	 * that leads to the rank screen (there is no exit to walk to).
	 */
	public void checkWaveCleared() {
		if (getDefaultValue() == 0) {
			waveCleared = true;
			if (challengeMode) {
				attackReady = true;
			}
		}
	}

	/** The wave is cleared and every death animation has finished. */
	public boolean isWaveComplete() {
		if (!waveCleared) {
			return false;
		}
		for (CharacterModel model : models.values()) {
			if (model.side == 1 && !model.attackEnded) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A player died: once the whole party is down the revive (paid) phase starts.
	 */
	public void tryAdvanceRound() {
		if (player1.isDead() && player2.isDead() && player3.isDead()) {
			isUpgrading = true;
			upgradeRequested = true;
		}
	}

	/** Monsters that were aiming at the model pick a new target. */
	public void onTargetLost(CharacterModel model) {
		for (CharacterModel other : models.values()) {
			if (other.target == model) {
				other.target = null;
			}
		}
	}

	/** Marks the model the player chose; its arrow is drawn larger for a moment. */
	public void setFocus(CharacterModel model, boolean hold) {
		focusMonster(model, hold, hold ? 2.0f : 0.5f);
	}

	public void focusMonster(CharacterModel model, boolean hold, float seconds) {
		focusModel = model;
		focusTimer = seconds;
	}

	public int getRandomPlayerJob() {
		CharacterModel[] party = { player1, player2, player3 };
		CharacterModel player = party[random.nextInt(party.length)];
		return player == null ? 0 : player.job;
	}

	public void reviveAll() {
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			if (party[i] != null) {
				party[i].revive();
			}
		}
		isUpgrading = false;
	}

	/** The price of a paid revive (free while the guide teaches it). */
	public int getUpgradeCost() {
		return GuideManager.getInstance().isRunning() ? 0 : 50 * level;
	}

	/** Paid revive of one player. */
	public void upgradePlayer(CharacterModel player) {
		int cost = getUpgradeCost();
		if (player == null || !player.isDead() || gold < cost) {
			return;
		}
		gold -= cost;
		player.revive();
		player.setInvincibleTimer();
		isUpgrading = false;
		clearPause();
	}

	////////////////////////////////////////////////////////////////////////////
	// gold, experience and party bonuses

	public void addGold(int value) {
		gold += value;
		if (gold < 0) {
			gold = 0;
		}
	}

	/** The coin value shown for a kill's gold. */
	public int getScaledValue(int value) {
		return value;
	}

	/** Adds experience; each level reached gives every player stat points. */
	public void advanceTime(int exp) {
		if (level >= MAX_LEVEL) {
			return;
		}
		second += exp;
		int need = ExpTable.getInstance().getExpForLevel(level + 1);
		while (level < MAX_LEVEL && need > 0 && second >= need) {
			second -= need;
			level++;
			timeAdvanced = true;
			CharacterModel[] party = { player1, player2, player3 };
			for (int i = 0; i < party.length; i++) {
				if (party[i] != null) {
					party[i].level += STAT_POINTS_PER_LEVEL;
				}
			}
			need = ExpTable.getInstance().getExpForLevel(level + 1);
		}
		if (level >= MAX_LEVEL) {
			second = 0;
		}
	}

	/** Sum of the party's equipment values of an attribute (14 exp %, 15 drop %, 0 gold). */
	public float getAuraBonus(int attrType) {
		float total = 0.0f;
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			if (party[i] != null && party[i].equip != null) {
				total += party[i].equip.totalScale(attrType);
			}
		}
		return total;
	}

	CharacterModel findPriest() {
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			if (party[i] != null && party[i].job == 3) {
				return party[i];
			}
		}
		return null;
	}

	public boolean hasHealer() {
		return findPriest() != null;
	}

	/**
	 * 0 outside a living priest's aura, 1 inside it, 2 inside it while the priest wears an aura
	 * item.
	 */
	public int getAuraLevel(CharacterModel model) {
		CharacterModel priest = findPriest();
		if (priest == null || priest.isDead() || model == null || model.side != priest.side) {
			return 0;
		}
		float dx = model.position.x - priest.position.x;
		float dy = model.position.y - priest.position.y;
		float range = priest.getAuraRange();
		if (dx * dx + dy * dy > range * range) {
			return 0;
		}
		return priest.hasAuraBuff() ? 2 : 1;
	}

	public float getAttackBonusPercent(CharacterModel model) {
		return AURA_PERCENT[getAuraLevel(model)];
	}

	public float getDefenseBonusPercent(CharacterModel model) {
		return AURA_PERCENT[getAuraLevel(model)];
	}

	/** Life gain in percent of damage dealt: the priest's aura item value, inside its aura. */
	public float getHpAuraPercent(CharacterModel model) {
		if (getAuraLevel(model) != 2) {
			return 0.0f;
		}
		return findPriest().equip.totalScale(25);
	}

	/** The attack percent the priest's aura gives (shown on the equipment screen). */
	public int getTotalDamage() {
		CharacterModel priest = findPriest();
		if (priest == null) {
			return 0;
		}
		return AURA_PERCENT[priest.hasAuraBuff() ? 2 : 1];
	}

	/** The defence percent the priest's aura gives. */
	public int countHealers() {
		return getTotalDamage();
	}

	/** Heals every living player (the priest's heal in challenge mode). */
	public void applyAuraEffects(int heal) {
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			CharacterModel player = party[i];
			if (player != null && !player.isDead()) {
				player.addHp(heal);
				EffectManager.getInstance().addItemGain(heal, player);
			}
		}
	}

	public void applyHitEffect(CharacterModel model, int hp) {
		model.addHp(hp);
		EffectManager.getInstance().addItemGain(hp, model);
	}

	/** An item some player of the party can wear. */
	public boolean canUseItem(ItemInstance item) {
		CharacterModel[] party = { player1, player2, player3 };
		for (int i = 0; i < party.length; i++) {
			if (party[i] != null && party[i].getEquipFlag(item) > 0) {
				return true;
			}
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	// pause

	public boolean isPaused() {
		return pauseState != PauseState.PAUSE_STATE_NONE;
	}

	public boolean isPauseActive() {
		return pauseActive;
	}

	public void setPauseState(PauseState state) {
		pauseState = state;
		pauseActive = state != PauseState.PAUSE_STATE_NONE;
	}

	public void clearPause() {
		setPauseState(PauseState.PAUSE_STATE_NONE);
	}

	/** Most valuable first, at most 8 (the chest screen lays out 1 to 8 chests). */
	public static void sortAndTrim(ArrayList items) {
		Collections.sort(items, new RankComparator());
		while (items.size() > 8) {
			items.remove(items.size() - 1);
		}
	}
}
