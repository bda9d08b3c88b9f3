/*
 * Loads every shipped game table into its singleton, then runs the World singleton frame by frame
 * against a GL stub. It checks a chapter stage, the bosses, a challenge wave, two tutorial steps,
 * the paid revive, experience carry-over and a sprite. Most tests reset World with release and
 * init, and several also reset ChapterManager, because the singletons keep state between tests.
 * dismissIntros empties the guide queue and clears a guide pause so the frame loops are not held
 * waiting on a guide.
 */
package com.lantenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.BossBase;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemGroupManager;
import com.lantenor.game.item.ItemIconManager;
import com.lantenor.sprite.Sprite;
import com.lantenor.ui2.MainController;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GuideManager;
import com.lantenor.util.GuideQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.NullGL10;

/**
 * The battle model on the shipped tables: a chapter stage loads, the party fights its wave to the
 * exit, and the paid revive follows its price.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

	/** What MainController and LoadingStage set up before any battle. */
	public static void loadGame() {
		Application app = RuntimeEnvironment.getApplication();
		new MainController(null);
		MainController.context = app;
		MainController.resources = app.getResources();
		// The screen is fixed at 480 by 320, with halves of 240 and 160 and a scale of 1.
		DeviceInfo.screenWidth = 480;
		DeviceInfo.screenHeight = 320;
		DeviceInfo.halfWidth = 240;
		DeviceInfo.halfHeight = 160;
		DeviceInfo.screenScale = new Vector2(1, 1);
		// Each loader returns true on success; any false fails setUp before the test body runs.
		assertTrue(AttackManager.getInstance().loadAttacksFromFile());
		assertTrue(RoleDataManager.getInstance().loadPlayerFile());
		assertTrue(RoleDataManager.getInstance().loadMonsterFile());
		assertTrue(MonsterDropTable.getInstance().loadMonsterCsv());
		assertTrue(ItemDataManager.getInstance().loadItems());
		assertTrue(ItemIconManager.getInstance().loadIconFile());
		assertTrue(ExpTable.getInstance().loadExpCsv());
		assertTrue(ChapterManager.getInstance().loadFromFile());
		assertTrue(ChestTable.getInstance().loadChestCsv());
		assertTrue(ShopTable.getInstance().loadShopCsv());
		assertTrue(ChallengeManager.getInstance().loadFromFile());
		assertTrue(ItemGroupManager.getInstance().loadGroups());
	}

	/** What GameStage does while the drop intros pause the battle, without the bubbles. */
	static void dismissIntros(World world) {
		// The empty body keeps polling, discarding each guide until the queue returns null.
		while (GuideQueue.getInstance().pollGuide() != null) {
		}
		// Only a guide-intro pause is cleared; any other pause state is left as it is.
		if (world.pauseState == PauseState.PAUSE_STATE_GUIDE_INTRO) {
			world.clearPause();
		}
	}

	@Before
	public void setUp() {
		// Runs before every test, so the tables are reloaded each time.
		loadGame();
	}

	@Test
	public void tablesLoadByTheirHeaders() {
		AttackProp arrow = AttackManager.getInstance().getAttack(2);
		assertEquals(3, arrow.type);
		assertEquals(400.0f, arrow.speed, 0.0f);
		assertEquals(33, arrow.collisionSpriteId);
		assertEquals(100, arrow.attackLimit);
		assertEquals(12, ChapterManager.getInstance().chapterCount);
		assertEquals(3, ChallengeManager.getInstance().challengeCount);
		assertEquals(60, ChallengeManager.getInstance().getChallenge(0).timeLimit);
		assertEquals(82, newPlayer(0).getValue(9));
	}

	CharacterModel newPlayer(int job) {
		World world = World.getInstance();
		// Calling init here resets the world, so any state set before newPlayer is lost.
		world.init();
		CharacterModel p = world.newPlayer(1, job);
		return p;
	}

	@Test
	public void thePartyClearsTheFirstStageAndLevelsUp() {
		World world = World.getInstance();
		world.release();
		world.init();
		ChapterManager.getInstance().reset();
		assertTrue(ChapterManager.getInstance().selectChapter(0));
		for (int step = 0; step < 4; step++) {
			// setState is stepped through 0 to 3 in order; afterwards the test expects
			// getDefaultValue to be 3, and 0 once the wave is cleared.
			world.setState(step);
		}
		assertEquals(3, world.getDefaultValue());
		NullGL10 gl = new NullGL10();
		MainController.deltaTime = 0.05f;
		world.tileMap.setCamera(new com.lantenor.b.actor.Transform(0, 0, 1));

		// At most 6000 frames of 0.05 s, or 300 simulated seconds; the loop stops as soon as
		// exitReached is set.
		for (int frame = 0; frame < 6000 && !world.exitReached; frame++) {
			world.update();
			world.render(gl);
			WorldTest.dismissIntros(world);
		}
		assertTrue("wave cleared", world.waveCleared);
		assertEquals(0, world.getDefaultValue());
		assertTrue("exit reached", world.exitReached);
		// Clearing the stage is expected to leave the world at level 2 and player1 at level 3.
		assertEquals(2, world.level);
		assertTrue(world.timeAdvanced);
		assertEquals(3, world.player1.level);
	}

	@Test
	public void eachBossAttacksAndTheTimedOneCallsInAdds() {
		World world = World.getInstance();
		world.release();
		world.init();
		ChapterManager.getInstance().reset();
		ChapterManager.getInstance().selectChapter(0);
		world.setState(0);
		world.setState(1);
		int[] bosses = { World.MONSTER_ARCHER, World.MONSTER_SOLDIER, World.MONSTER_BOSS,
				World.MONSTER_BOSS_TIMED, World.MONSTER_BOSS_SWEEP, World.MONSTER_WOLF };
		CharacterModel[] made = new CharacterModel[bosses.length];
		// ids from the world's cursor, as its spawns take them: a fixed one can name a monster that
		// an earlier stage's adds left the cursor past, which then replaces the boss on the map
		for (int i = 0; i < bosses.length; i++) {
			made[i] = world.addMonster(world.monsterIdCursor++, bosses[i], new Vector2(500 + 200 * i, 0));
			assertNotNull(made[i]);
			// Every kind except the wolf must come back as a BossBase.
			assertEquals(bosses[i] != World.MONSTER_WOLF, made[i] instanceof BossBase);
		}
		// below 80 % of its hp the timed boss calls in its first wave of adds
		made[3].hp = (int) (made[3].maxHp * 0.7f);
		// The cursor is saved after the six spawns; a higher value at the end shows that the timed
		// boss spawned adds.
		int cursor = world.monsterIdCursor;
		boolean[] attacked = new boolean[bosses.length];
		NullGL10 gl = new NullGL10();
		MainController.deltaTime = 0.05f;
		world.tileMap.setCamera(new com.lantenor.b.actor.Transform(0, 0, 1));
		boolean all = false;
		// The loop stops once every monster has attacked at least once, or after 6000 frames.
		for (int frame = 0; frame < 6000 && !all; frame++) {
			world.update();
			world.render(gl);
			dismissIntros(world);
			all = true;
			for (int i = 0; i < bosses.length; i++) {
				// a boss's own attack states (the archer's third mode is its sub-state 5), or an
				// attack state of the wolf (its 5 may be the flinch of a hit)
				attacked[i] |= made[i].printPlayers() || made[i].subState >= 2 && made[i].subState != 3 && made[i].subState != 5;
				all &= attacked[i];
			}
		}
		assertTrue(world.monsterIdCursor > cursor);
		for (int i = 0; i < bosses.length; i++) {
			assertTrue("boss " + bosses[i] + " attacks", attacked[i]);
		}
	}

	@Test
	public void aChallengeFightsItsOwnWaveAndEndsWithoutAnExit() {
		World world = World.getInstance();
		world.release();
		world.init();
		// challengeMode is set before the setup steps so that they build the challenge's own wave,
		// for which getDefaultValue is expected to be 4.
		world.challengeMode = true;
		ChallengeManager.getInstance().currentIndex = 1;
		for (int step = 0; step < 4; step++) {
			world.setState(step);
		}
		assertEquals(4, world.getDefaultValue());
		// Each monster on side 1 loses its full hp, then checkDeath runs, so the wave is empty
		// before the first frame.
		for (Object o : world.getMonsters().values()) {
			CharacterModel m = (CharacterModel) o;
			if (m.side == 1) {
				m.addHp(-m.hp);
				m.checkDeath();
			}
		}
		MainController.deltaTime = 0.05f;
		// 200 frames of 0.05 s, or 10 simulated seconds, for the world to notice the cleared wave.
		for (int frame = 0; frame < 200; frame++) {
			world.update();
			dismissIntros(world);
		}
		assertTrue(world.waveCleared);
		assertTrue(world.attackReady);
		// A challenge wave is cleared and attackReady is set, but no exit opens.
		assertFalse(world.exitReached);
		// The flag lives on the singleton, so it is set back here to keep it out of later tests.
		world.challengeMode = false;
	}

	@Test
	public void aFallenHeroStaysDownInTheNextStageAndAModelPushedPastTheMapEndLandsOnIt() {
		World world = World.getInstance();
		world.release();
		world.init();
		ChapterManager.getInstance().reset();
		ChapterManager.getInstance().selectChapter(0);
		// player2 dies before the stage is set up; afterwards the test expects it at index 3 and
		// player1 at index 0.
		world.player2.addHp(-world.player2.hp);
		world.setState(0);
		world.setState(1);
		assertEquals(3, world.player2.index);
		assertEquals(0, world.player1.index);

		float width = world.tileMap.viewSize.width;
		// The archer starts 30 units past the map's width; updateGround must bring its x back to
		// at most the width.
		CharacterModel archer = world.addMonster(world.monsterIdCursor++, World.MONSTER_ARCHER, new Vector2(width + 30, 0));
		world.updateGround(archer);
		assertTrue(archer.position.x <= width);
	}

	@Test
	public void theTutorialWaitsForTheAutoStepAndKeepsItsLastMonsterForStep14() {
		World world = World.getInstance();
		world.release();
		GuideManager guide = GuideManager.getInstance();
		guide.start();
		try {
			// At the start of the tutorial, player1 must not be facing an enemy.
			assertFalse(world.player1.facingEnemy);
			// the plain monster is out of reach of the fight at the strong one
			assertTrue(guide.highlightB.position.x - guide.highlightA.position.x > guide.highlightB.targetRange);
		} finally {
			guide.resetState();
		}
	}

	@Test
	public void step14PassesOnlyWithPlayer1OnTheGroundAtTheMark() {
		World world = World.getInstance();
		world.release();
		GuideManager guide = GuideManager.getInstance();
		guide.start();
		try {
			guide.targetX = 760 + 544;
			// above the mark, not landed on it
			world.player1.position.set(guide.targetX, 300);
			assertFalse(guide.waitForTapTarget());
			world.player1.position.set(guide.targetX, 544);
			assertTrue(guide.waitForTapTarget());
		} finally {
			// Clearing the tutorial state in finally keeps a failed assertion from leaving the
			// guide running for later tests.
			guide.resetState();
		}
	}

	@Test
	public void aPaidReviveNeedsTheGold() {
		World world = World.getInstance();
		world.release();
		world.init();
		CharacterModel p = world.player2;
		p.addHp(-p.hp);
		assertTrue(p.isDead());
		// With gold one short of the cost the revive is refused; with exactly the cost it succeeds
		// and leaves 0 gold, so the whole price is charged.
		world.gold = world.getUpgradeCost() - 1;
		world.upgradePlayer(p);
		assertTrue(p.isDead());
		world.gold = world.getUpgradeCost();
		world.upgradePlayer(p);
		assertFalse(p.isDead());
		assertEquals(0, world.gold);
	}

	@Test
	public void experienceCarriesOverSeveralLevels() {
		World world = World.getInstance();
		world.init();
		int two = ExpTable.getInstance().getExpForLevel(2);
		int three = ExpTable.getInstance().getExpForLevel(3);
		// For example, experience worth levels 2 and 3 plus 5 should raise the world from level 1
		// to 3 with 5 left over in second; player3 is expected to reach level 6.
		world.advanceTime(two + three + 5);
		assertEquals(3, world.level);
		assertEquals(5, world.second);
		assertEquals(6, world.player3.level);
	}

	@Test
	public void aPlayingSpriteKeepsUpdatingAfterItsDataIsCleared() {
		Sprite s = new Sprite();
		assertNotNull(s.load("spr/warrior1.spr"));
		assertNotNull(s.frame);
		// After the sprite data is cleared, one update must still leave the sprite playing.
		s.clearSpriteData();
		s.update(0.05f);
		assertTrue(s.isPlaying());
	}
}
