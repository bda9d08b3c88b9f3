/*
 * Builds keyframed Animation2 effects: each routine loads one sprite or a list of sprites, appends
 * frames, then sets tweening and looping. One lazily created instance, reached through
 * getInstance, runs the init methods in its constructor, so mapPoint, worldMapPoint, levelUp,
 * victory, victoryLight, defeat and defeatBackground are filled once and shared by every caller.
 * The create methods instead return a new Animation2 on each call. Frame durations are written as
 * a count times a unit step, mostly 0.04167f, so timings can be compared by their counts.
 */
package com.lantenor.effect;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.GameResources;

import java.util.ArrayList;

public class EffectPresets {
  //Create Standard Animations
  public Animation2 mapPoint = null;
  public Animation2 worldMapPoint = null;
  public Animation2 levelUp;
  public Animation2 victory;
  public Animation2 victoryLight;
  public Animation2 defeat;
  public Animation2 defeatBackground;

  /**
   * Private, so getInstance is the only way to get an object. Each init call assigns different
   * fields, so their order among themselves does not matter.
   */
  private EffectPresets() {
    initMapPoint();
    initWorldMapPoints();
    createCoinAnimation();
    initLevelUp();
    initVictory();
    initVictoryLight();
    initDefeat();
  }

  /**
   * Returns null for any index outside 0..3, so callers must check the result. Otherwise it builds
   * four equal frames that walk the offset table from index and wrap around. Each index therefore
   * gives the same loop, shifted in phase; for index 2 the offsets are (20,0), (0,8), (-20,0),
   * (0,-8).
   */
  public Animation2 createTeleporterLight(int index) {
    if(index>3 || index<0) {
      return null;
    }

    Animation2 ans = new Animation2();
    ans.loadSprite("other/teleporterlight.png");

    // Offsets at the four corners of a diamond, 20 from the origin on x and 8 on y.
    int _index[][] = {
      { -20, 0},
      { 0, -8},
      { 20, 0},
      { 0, 8}
    };

    // Four frames cycling through the offsets, starting at the given index
    for(int i=0; i<4; i++) {
      float x = _index[index][0];
      float y = _index[index][1];
      ans.addFrame(new Vector2(x, y), 0.41669998f, new Vector2(1, 1), 0, 1);

      // Wraps 3 back to 0, so the loop reads all four rows exactly once whatever the starting
      // index.
      index = (index + 1) % 4;
    }

    ans.setTweening(true);
    ans.setLooping(true);
    return ans;
  }

  public Animation2 createTravelAnimation(Vector2 begin, Vector2 end, String spriteName) {
    float space = end.y - begin.y;
    // The cast applies to space before the division, so the fraction is dropped first and integer
    // division by 15 then rounds toward zero. A distance of 100 gives 6 units, about 0.25 on the
    // first frame, and any distance from 0 to 14 gives 0. Only the y components of begin and end
    // are read.
    int travelTime = (int)space / 15;

    Animation2 travelAnim = new Animation2();
    travelAnim.loadSprite(spriteName);

    // The first frame carries the distance-based duration. The second, at the full vertical
    // offset, lasts one unit.
    travelAnim.addFrame(new Vector2(0, 0), travelTime*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    travelAnim.addFrame(new Vector2(0, space), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);

    travelAnim.setTweening(true);
    travelAnim.setLooping(false);

    return travelAnim;
  }

  public Animation2 createBobAnimation(String spriteName) {
    Animation2 anim = new Animation2();
    anim.loadSprite(spriteName);

    // Two frames of equal length at y 0 and y -8; with tweening and looping, the sprite alternates
    // between them.
    anim.addFrame(new Vector2(0, 0),   1.0f*0.41669998f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anim.addFrame(new Vector2(0, -8),  1.0f*0.41669998f, new Vector2(1.0f, 1.0f), 0, 1.0f);

    anim.setTweening(true);
    anim.setLooping(true);

    return anim;
  }

  public Animation2 createMagicCircle() {
    Animation2 circle = new Animation2();
    circle.loadSprite("title/magicCircle.png");

    // The fourth argument goes from 0 to 2π, one full turn in radians. The whole 8.334 duration
    // sits on the first frame and the second has zero, so each loop ends at the same angle it
    // starts from.
    circle.addFrame(new Vector2(0, 0), 1.0f * 8.334f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    circle.addFrame(new Vector2(0, 0), 1.0f * 0, new Vector2(1.0f, 1.0f), (float)Math.PI * 2, 1.0f);

    circle.setTweening(true);
    circle.setLooping(true);

    return circle;
  }

  public Animation2 createBounceAnimation(String spriteName) {
    Animation2 anim = new Animation2();
    anim.loadSprite(spriteName);

    // Uses a 0.16668f unit. After a 3-unit hold the sprite rises in steps from 0 to -122 on y,
    // while the last value falls through 0.91, 0.78, 0.59 and 0.48 to 0 on the short final frame.
    // It plays once.
    anim.addFrame(new Vector2(0, 0),   3.0f*0.16668f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anim.addFrame(new Vector2(0, -16), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anim.addFrame(new Vector2(0, -32), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anim.addFrame(new Vector2(0, -40), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.91f);
    anim.addFrame(new Vector2(0, -52), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.78f);
    anim.addFrame(new Vector2(0, -68), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.59f);
    anim.addFrame(new Vector2(0, -86), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.48f);
    anim.addFrame(new Vector2(0, -122), 1.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 0.0f);

    anim.setTweening(true);
    anim.setLooping(false);

    return anim;
  }

  public Animation2 createFingerPointer() {
    ArrayList<String> sprites = new ArrayList<String>();
    sprites.add("other/finger1.png");
    sprites.add("other/finger2.png");


    Animation2 finger = new Animation2();
    // Frame-by-frame: the leading int of each addFrame matches a position in the loaded list, 0
    // for finger1 and 1 for finger2. No tweening is set, unlike the single-sprite presets.
    finger.loadSprites(sprites);
    {
      Vector2 co = new Vector2(1.0f, 1.0f);
      finger.addFrame(0, new Vector2(0.0f, 0.0f), 10 * 0.04167f, co, 0.0f, 1.0f);
      finger.addFrame(1, new Vector2(0.0f, 0.0f), 10 * 0.04167f, co, 0.0f, 1.0f);
    }
    finger.setLooping(true);
    sprites.clear();

    return finger;
  }

  public void initMapPoint() {
    mapPoint = new Animation2();
    mapPoint.loadSprite("UI/SD/map-point2.png");
    // Holds at scale 1 for 9 units, then the final frame grows the second vector to 2.5 and drops
    // the last value to 0. It plays once.
    mapPoint.addFrame(new Vector2(0.0f, 0.0f), 9.0f * 0.04167f, new Vector2(1, 1), 0, 1);
    mapPoint.addFrame(new Vector2(0.0f, 0.0f), 1.0f * 0.04167f, new Vector2(2.5f, 2.5f), 0, 0);
    mapPoint.setTweening(true);
    mapPoint.setLooping(false);
  }

  public void initWorldMapPoints() {
    ArrayList<String> sprites = new ArrayList<String>();
    sprites.add("WorldMap/map-point1.png");
    sprites.add("WorldMap/map-point1.png");

    worldMapPoint = new Animation2();
    // Loaded from a two-entry list so the frames below can address sprite positions 0 and 1.
    worldMapPoint.loadSprites(sprites);
    {
      worldMapPoint.addFrame(0, new Vector2(0.0f, 0.0f), 1 * 0.04167f, new Vector2(1.0f, 1.0f), 0.0f, 1.0f);
      worldMapPoint.addFrame(1, new Vector2(0.0f, 0.0f), 1 * 0.04167f, new Vector2(1.0f, 1.0f), 0.0f, 1.0f);
    }
    worldMapPoint.setLooping(false);
    sprites.clear();
  }

  
  public Animation2 createArrowMap() {
    Animation2 ans = new Animation2();
    ans.loadSprite("WorldMap/arrowmap.png");
    // Two equal 8-unit frames at y 0 and y -13, looping.
    ans.addFrame(new Vector2(0, 0), 8.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, -13), 8.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(true);
    return ans;
  }

  /**
   * The first call creates the instance, which runs every init method and its sprite loading.
   * Later calls return that same object.
   */
  public static EffectPresets getInstance() {
    if(instance == null) {
      instance = new EffectPresets();
      return instance;
    }
    else {
      return instance;
    }
  }

  /**
   * Stays null until the first getInstance call.
   */
  private static EffectPresets instance = null;

  public Animation2 createHintSparkle() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/hint-sp.png");
    // Holds at 1.5 scale and full value for 25 units, then shrinks to 1 and fades to 0 in one
    // unit. It does not loop.
    ans.addFrame(new Vector2(0, 0), 25.0f*0.04167f, new Vector2(1.5f, 1.5f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 1.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 0.0f);
    ans.setTweening(true);
    ans.setLooping(false);
    return ans;
  }

  public Animation2 createPickupLight() {
    Animation2 ans = new Animation2();
    ans.loadSprite("pickitem/light.png");
    ans.addFrame(new Vector2(0, 0), 3.0f*0.16668f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, -16), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, -32), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, -40), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.91f);
    ans.addFrame(new Vector2(0, -52), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.78f);
    ans.addFrame(new Vector2(0, -68), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.48f);
    ans.addFrame(new Vector2(0, -86), 1.25f*0.16668f, new Vector2(1.0f, 1.0f), 0, 0.3f);
    // Same rise as createBounceAnimation, but the last value falls faster (0.48 then 0.3). The
    // fourth argument on this final frame is 6π, three full turns.
    ans.addFrame(new Vector2(0, -122), 1.0f*0.04167f, new Vector2(1.0f, 1.0f), 6*3.1415926535f, 0.0f);

    ans.setTweening(true);
    ans.setLooping(false);
    return ans;
  }

  public Animation2 createCoinAnimation() {
    ArrayList<String> strs = new ArrayList<String>();
    strs.add("pickitem/icon_coin1.png");
    strs.add("pickitem/icon_coin2.png");
    strs.add("pickitem/icon_coin3.png");
    strs.add("pickitem/icon_coin4.png");

    Animation2 ans = new Animation2();
    ans.loadSpritesAt(strs, new Vector2(0, 0));
    // All four frames share the offset (0,-20); only the sprite position and the duration change.
    // Sprite 1 is held 5 units and the rest 3, so one loop takes 14 units.
    ans.addFrame(0, new Vector2(0, -1*20), 3*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(1, new Vector2(0, -1*20), 5*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(2, new Vector2(0, -1*20), 3*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(3, new Vector2(0, -1*20), 3*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.setLooping(true);
    strs.clear();
    return ans;
  }

  public Animation2 createHelpArrow() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/help_arrow.png");
    // Scaled to 0.79 throughout, with two 20-unit frames at y 0 and y 20 (5*4).
    ans.addFrame(new Vector2(0, 0), 20*0.04167f, new Vector2(0.79f, 0.79f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 5*4), 20*0.04167f, new Vector2(0.79f, 0.79f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(true);

    return ans;
  }

  public Animation2 createTeleporterHalo() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/teleporterlightround.png");
    // Grows from 1 to 1.8 while the last value goes from 1 to 0, taking 41 units per loop.
    ans.addFrame(new Vector2(0, 0), 40*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 1*0.04167f, new Vector2(1.8f, 1.8f), 0, 0.0f);
    ans.setTweening(true);
    ans.setLooping(true);

    return ans;
  }

  public Animation2 createTeleporterUp() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/telepoterlightup.png");
    ans.addFrame(new Vector2(0, 0), 35.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    // After a 35-unit hold at the origin it moves to y -40, then to y -50, with the last value at
    // 0 on the final frame.
    ans.addFrame(new Vector2(0, -1*40), 5*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, -1*50), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 0.0f);
    ans.setTweening(true);
    ans.setLooping(true);

    return ans;
  }

  public Animation2 createOpenChest() {
    ArrayList<String> strs = new ArrayList<String>();
    // Collects openchest3 to openchest15: 13 sprites at list positions 0 to 12.
    for(int i=3; i<=15; i++) {
      strs.add(String.format("other/openchest%d.png", i));
    }

    Animation2 ans = new Animation2();
    ans.loadSpritesAt(strs, new Vector2(0, 0));
    // An extra leading frame shows sprite 0 with last value 0 for 2 units. The loop then adds one
    // frame per sprite, giving 14 frames with sprite 0 used twice.
    ans.addFrame(0, new Vector2(0, 0), 2*0.04167f, new Vector2(1.0f, 1.0f), 0, 0.0f);
    for(int i=0; i<strs.size(); i++) {
      ans.addFrame(i, new Vector2(0, 0), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    }
    strs.clear();
    ans.setLooping(false);
    return ans;
  }

  public void initLevelUp() {
    // The path comes from GameResources rather than a fixed string, as in initVictory, initDefeat
    // and createCompletedStamp.
    String spriteName = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("level-up.png", true));
    Animation2 levelUp = new Animation2();
    levelUp.loadSprite(spriteName);

    // Starts at 3.4 scale with last value 0.18, reaches 1 after 3 units, rises to 1.05, holds,
    // then ends squashed to (1.06, 0.10) with value 0.05. initVictory and initDefeat follow the
    // same shape.
    levelUp.addFrame(new Vector2(0, 0), 3.0f*0.04167f, new Vector2(3.4f, 3.4f), 0, 0.18f);
    levelUp.addFrame(new Vector2(0, 0), 1.5f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    levelUp.addFrame(new Vector2(0, 0), 1.5f*0.04167f, new Vector2(1.05f, 1.05f), 0, 1.0f);

    // This hold is a raw 0.4f rather than a multiple of the unit step, about 9.6 units; the
    // victory and defeat versions hold 24 units here.
    levelUp.addFrame(new Vector2(0, 0), 0.4f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    levelUp.addFrame(new Vector2(0, 0), 4.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);

    levelUp.addFrame(new Vector2(0, 0), 1.0f*0.04167f, new Vector2(1.06f, 0.10f), 0, 0.05f);

    levelUp.setTweening(true);
    levelUp.setLooping(false);

    this.levelUp = levelUp;
  }

  public void initVictory() {
    String spriteName = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("victory.png", true));
    Animation2 anims = new Animation2();
    anims.loadSprite(spriteName);

    anims.addFrame(new Vector2(0, 0), 3.0f*0.04167f, new Vector2(3.4f, 3.4f), 0, 0.18f);
    anims.addFrame(new Vector2(0, 0), 1.5f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    // The peak here is 1.1, larger than the 1.05 used by level-up and defeat.
    anims.addFrame(new Vector2(0, 0), 1.5f*0.04167f, new Vector2(1.1f, 1.1f), 0, 1.0f);

    anims.addFrame(new Vector2(0, 0), 24.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anims.addFrame(new Vector2(0, 0), 4.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);

    anims.addFrame(new Vector2(0, 0), 1.0f*0.04167f, new Vector2(1.06f, 0.10f), 0, 0.05f);

    anims.setTweening(true);
    anims.setLooping(false);

    this.victory = anims;
  }

  public void initVictoryLight() {
    Animation2 anims = new Animation2();
    anims.loadSprite("UI/SD/victorylight.png");

    // Only the second component of the vector changes until the last frame: it goes to 1.5, then
    // holds at 0.81, then ends at (1.71, 0.07) with last value 0. Its 34 units nearly match the 35
    // of victory.
    anims.addFrame(new Vector2(0, 0), 5.0f*0.04167f, new Vector2(1.0f * 1.0f, 1.5f), 0, 1.0f);
    anims.addFrame(new Vector2(0, 0), 24.0f*0.04167f, new Vector2(1.0f * 1.0f, 0.81f), 0, 1.0f);
    anims.addFrame(new Vector2(0, 0), 4.0f*0.04167f, new Vector2(1.0f * 1.0f, 0.81f), 0, 1.0f);

    anims.addFrame(new Vector2(0, 0), 1.0f*0.04167f, new Vector2(1.0f * 1.71f, 0.07f), 0, 0.0f);

    anims.setTweening(true);
    anims.setLooping(false);

    this.victoryLight = anims;
  }

  public void initDefeat() {
    String spriteName = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("defeat.png", true));
    Animation2 anims = new Animation2();
    anims.loadSprite(spriteName);

    anims.addFrame(new Vector2(0, 0), 3.0f*0.04167f, new Vector2(3.4f, 3.4f), 0, 0.18f);
    anims.addFrame(new Vector2(0, 0), 1.5f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anims.addFrame(new Vector2(0, 0), 1.5f*0.04167f, new Vector2(1.05f, 1.05f), 0, 1.0f);

    anims.addFrame(new Vector2(0, 0), 24.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anims.addFrame(new Vector2(0, 0), 4.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);

    anims.addFrame(new Vector2(0, 0), 1.0f*0.04167f, new Vector2(1.06f, 0.10f), 0, 0.05f);

    anims.setTweening(true);
    anims.setLooping(false);

    this.defeat = anims;

    // A second field, defeatBackground, is built from a fixed path next to the localized defeat
    // image. Its 24- and 4-unit holds line up with the same holds in defeat.
    Animation2 anims2 = new Animation2();
    anims2.loadSprite("UI/SD/defeatbg.png");

    // Starts stretched to 1.95 on the second component with value 0.15, settles at 1, and ends at
    // 0.29 with 0.15 again.
    anims2.addFrame(new Vector2(0, 0), 5.0f*0.04167f, new Vector2(1.0f, 1.95f), 0, 0.15f);
    anims2.addFrame(new Vector2(0, 0), 24.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    anims2.addFrame(new Vector2(0, 0), 4.0f*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);

    anims2.addFrame(new Vector2(0, 0), 1.0f*0.04167f, new Vector2(1.0f, 0.29f), 0, 0.15f);

    anims2.setTweening(true);
    anims2.setLooping(false);

    this.defeatBackground = anims2;
  }

  public Animation2 createHelpArrowBounce() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/help_arrow.png");
    // Same sprite as createHelpArrow, but at full scale, moving between y -20 and y -50 in frames
    // of 12 and 10 units.
    ans.addFrame(new Vector2(0, -20), 12*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, -50), 10*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(true);
    return ans;
  }

  public Animation2 createTeleporterPulse() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/teleporterlightround.png");
    // Same sprite as createTeleporterHalo, but it alternates between scales 1 and 1.2 without
    // fading, 10 units each.
    ans.addFrame(new Vector2(0, 0), 10*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 10*0.04167f, new Vector2(1.2f, 1.2f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(true);
    return ans;
  }

  public Animation2 createLockIcon() {
    Animation2 ans = new Animation2();
    ans.loadSprite("other/icon_lock1.png");
    // The scale never returns to 1: it alternates between 1.1 and 1.2.
    ans.addFrame(new Vector2(0, 0), 10*0.04167f, new Vector2(1.1f, 1.1f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 10*0.04167f, new Vector2(1.2f, 1.2f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(true);
    return ans;
  }

  public Animation2 createCompletedStamp() {
    String spriteName = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("completed.png", true));
    Animation2 ans = new Animation2();
    ans.loadSprite(spriteName);
    // Uses a coarser 0.12501f unit. The last value stays 0 for the first 6 units, then becomes 1
    // while the scale goes to 2.07 and back to 1. The whole animation takes 20 units.
    ans.addFrame(new Vector2(0, 0), 5*0.12501f, new Vector2(1.0f, 1.0f), 0, 0.0f);
    ans.addFrame(new Vector2(0, 0), 1*0.12501f, new Vector2(1.0f, 1.0f), 0, 0.0f);
    ans.addFrame(new Vector2(0, 0), 2*0.12501f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 3*0.12501f, new Vector2(2.07f, 2.07f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 8*0.12501f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 1*0.12501f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(false);
    return ans;
  }

  public Animation2 createCrownLight() {
    ArrayList<String> strs = new ArrayList<String>();
    strs.add("UI/SD/crown_light1.png");
    strs.add("UI/SD/crown_light2.png");
    strs.add("UI/SD/crown_light3.png");
    strs.add("UI/SD/crown_light4.png");

    Animation2 ans = new Animation2();
    ans.loadSpritesAt(strs, new Vector2(0, 0));
    // Four sprites stepped at 1, 2, 1 and 1 units and played once. No tweening is set.
    ans.addFrame(0, new Vector2(0, 0), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(1, new Vector2(0, 0), 2*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(2, new Vector2(0, 0), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(3, new Vector2(0, 0), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.setLooping(false);
    strs.clear();
    return ans;
  }

  public Animation2 createSelectRectangle() {
    Animation2 ans = new Animation2();
    ans.loadSprite("selectPlayer/rectangle.png");
    // Dips to 0.9 in both scale and value, then returns to 1. It takes 5 units and plays once.
    ans.addFrame(new Vector2(0, 0), 2*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.addFrame(new Vector2(0, 0), 2*0.04167f, new Vector2(0.9f, 0.9f), 0, 0.9f);
    ans.addFrame(new Vector2(0, 0), 1*0.04167f, new Vector2(1.0f, 1.0f), 0, 1.0f);
    ans.setTweening(true);
    ans.setLooping(false);
    return ans;
  }
}
