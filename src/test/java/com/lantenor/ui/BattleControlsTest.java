package com.lantenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.PauseState;
import com.lantenor.game.World;
import com.lantenor.gamelog.pay.LakoopayActivity;
import com.lantenor.herocn.R;
import com.lantenor.herocn.Start;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.util.GameResources;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chapter 1's battle from the title, on the start command's taps: the pause menu and the auto
 * battle switch, a challenge's time-out told, and a defeated party that revives only by paying (short gold offers coins; the
 * pay chooser answers unpaid, so retreating leaves the stage).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleControlsTest {

	static void kill(CharacterModel p) {
		p.addHp(-p.hp);
		p.checkDeath();
	}

	@Test
	public void pauseAutoBattleAndAReviveOnlyByPaying() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		try {
			session.launch();
			session.play("wait:TITLE tap:560,302 sleep:1000 tap:133,414 tap:560,264 tap:560,289 wait:GAME sleep:1000"
					+ " tap:765,450 wait:SELECTPLAYER sleep:3000 tap:708,28 wait:WORLD_MAP tap:762,456 tap:409,173"
					+ " wait:SUB_WORLD_MAP sleep:1000 tap:762,456 sleep:500 tap:233,386 wait:GAME sleep:1000");
			World world = World.getInstance();
			GameView game = (GameView) MainController.instance.currentStage.view;

			// the HUD's menu button pauses under the menu; resume goes on
			session.tap(734, 460);
			assertEquals(PauseState.PAUSE_STATE_NORMAL, world.pauseState);
			assertEquals(View.VISIBLE, game.tipPopup.actionButton.getVisibility());
			session.tap(452, 333);
			assertEquals(PauseState.PAUSE_STATE_NONE, world.pauseState);
			// player 1's auto battle switch, off and on
			session.tap(76, 463);
			assertFalse(world.player1.facingEnemy);
			session.tap(76, 463);
			assertTrue(world.player1.facingEnemy);

			// one hero down with too little gold: its revive button offers coins and revives nobody
			world.gold = 0;
			kill(world.player1);
			session.pump(300, (StageType[]) null);
			session.tap(75, 466);
			assertTrue(game.tipPopup.chargeMode);
			session.tap(280, 333);
			assertEquals(PauseState.PAUSE_STATE_NONE, world.pauseState);
			assertTrue(world.player1.isDead());

			// a challenge's clock run out: the menu (retreat, no resume) says that it failed
			world.challengeMode = world.isReady = true;
			session.pump(300, (StageType[]) null);
			world.challengeMode = world.isReady = false;
			String fail = GameResources.getLocalizedString(R.string.CHALLENGE_BARRIER_FAIL);
			boolean told = false;
			for (int i = 0; i < game.tipPopup.getChildCount(); i++) {
				View v = game.tipPopup.getChildAt(i);
				told |= v instanceof TextView && fail.equals(((TextView) v).getText().toString());
			}
			assertTrue(told);
			assertEquals(View.INVISIBLE, game.tipPopup.actionButton.getVisibility());
			game.tipPopup.closeView();

			// the whole party down: after the defeat the menu offers coins and retreat, not resume
			kill(world.player2);
			kill(world.player3);
			assertTrue(world.isUpgrading);
			for (int i = 0; i < 50 && world.pauseState != PauseState.PAUSE_STATE_NORMAL; i++) {
				session.pump(200, (StageType[]) null);
			}
			assertFalse(game.tipPopup.chargeMode);
			assertEquals(View.INVISIBLE, game.tipPopup.actionButton.getVisibility());
			session.tap(284, 236);
			assertEquals(LakoopayActivity.class.getName(), shadowOf((Activity) MainController.context)
					.getNextStartedActivity().getComponent().getClassName());
			session.pump(1000, (StageType[]) null);
			assertTrue(world.player1.isDead() && world.player2.isDead() && world.player3.isDead());
			session.tap(285, 333);
			session.pump(1000, (StageType[]) null);
			// the retreat's confirm dialog (its text's height places the button)
			View ok = ((MessageDialog) game.getChildAt(game.getChildCount() - 1)).okButton;
			session.tap(ok.getLeft() + ok.getWidth() / 2, ok.getTop() + ok.getHeight() / 2);
			session.waitFor(StageType.STAGE_SUB_WORLD_MAP);
		} finally {
			session.finish();
		}
	}
}
