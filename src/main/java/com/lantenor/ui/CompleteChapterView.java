/*
 * Shows up to eight treasure chests, lets the player tap one, pulses it, then plays its open
 * animation with an effect and the revealed item icon before an info dialog is attached. The
 * constructor runs setup, which builds the chest sprites, price labels and transparent tap buttons
 * as three parallel lists through populateChests and chestPositions. selectChest starts a
 * half-second timer that draw counts down each frame; when it runs out, draw writes
 * ACTION_OPEN_CHEST and the item index into touchState. openChest, given the item text and icon
 * path, starts the sprite and effect, hides that chest's label and button and builds the dialog.
 * draw sets dialogShown when the sprite reaches its last frame, so the next onEnter adds the
 * dialog.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;

import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.game.World;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.sprite.Sprite;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.herocn.R;
import com.lantenor.stage.ChestOpenStage;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Chest picking screen. Chests are sprites drawn through GL in draw(); price labels and tap
 * buttons are child views. selectedIndex is the tapped chest button's position in chestButtons,
 * while the button's id is the item's position in the list given to setup. The three lists are
 * read by selectedIndex.
 */
public class CompleteChapterView extends UIView implements GLDrawable {
    /**
     * Set once the overlay has been added in onEnter, so later entries do not add it a second
     * time.
     */
    public boolean overlayAdded;
    public MessageDialog overlay;
    /**
     * True from openChest until draw sees the chest sprite on its last frame; while set,
     * selectChest ignores taps and draw sends the selected chest through the animation, effect and
     * icon path.
     */
    public boolean opening;
    /**
     * When set, the next onEnter clears it and adds the purchase dialog of the owning
     * ChestOpenStage.
     */
    public boolean pendingView;  // pending stage replacement
    /**
     * Set by draw when the tap pulse runs out; it blocks further selectChest calls until
     * clearOpened resets it.
     */
    public boolean chestOpened;

    ImageButton backButton, bagButton;
    public View.OnTouchListener touchListener = new TitleTouchListener(this);

    Texture2D background, itemIcon;
    /**
     * Filled together by populateChests, so entry k in each of the three lists belongs to the same
     * chest.
     */
    ArrayList chestSprites;
    ArrayList priceLabels;
    ArrayList chestButtons;

    /**
     * Gold not yet counted into goldLabel: the label shows world gold minus this value, and
     * updateGoldCounter shrinks it toward zero.
     */
    public int goldDelta;
    TextLabel goldLabel;

    // chest opening animation related
    int selectedIndex;
    /**
     * Counts drawItemIcon calls since the opening started and drives the icon's grow-in curve;
     * openChest resets it, and so does draw when the opening finishes.
     */
    int animFrame;
    /**
     * Seconds left in the tap pulse started by selectChest; draw subtracts the frame delta and
     * treats zero or less as finished.
     */
    float openTimer;
    /**
     * Effect played over the opened chest; draw only draws it while it reports isPlaying.
     */
    Animation2 bagEffect;

    /**
     * Releases what setup created: each chest sprite's data, the entries of all three lists and
     * both textures, nulling the textures so a repeated call skips them.
     */
    @Override
    public void onInit() {
        Iterator iter = this.chestSprites.iterator();
        while(iter.hasNext()) {
            Sprite s = (Sprite)iter.next();
            s.clearSpriteData();
        }
        this.chestSprites.clear();
        this.priceLabels.clear();
        this.chestButtons.clear();

        if (background != null) {
            background.release();
            background = null;
        }

        if (itemIcon != null) {
            itemIcon.release();
            itemIcon = null;
        }
    }

    /**
     * Handles a tap on a chest button. The sound and log come before the guard, so they happen
     * even while an opening is running or after a chest was opened.
     */
    public void selectChest(Button sender) {
        SoundManager.getInstance().playSoundById(1001);
        AssetUtil.logVerbose("CompleteChapterView openChest buttonID =" + sender.getId());
        if (opening || chestOpened) return;

        // indexOf gives the position in the list, not the button id. It is -1 for a button that is
        // not in chestButtons, which draw never matches and openChest rejects.
        selectedIndex = chestButtons.indexOf(sender);

        // A hidden button, meaning an already opened chest, still records the index but starts no
        // pulse; 0.5 is the top of the zoom curve in draw.
        if (sender.getVisibility() != INVISIBLE) {
            openTimer = 0.5f;
        }
    }

    /**
     * Loads the item icon, plays the selected sprite and the bag effect, hides that chest's price
     * label and button, and builds the InfoView with chestItemText. Each list is bounds-checked on
     * its own, and a failed check logs and returns before the later steps.
     */
    public void openChest(StringBuffer chestItemText, String itemIconPath) {
        opening = true;
        animFrame = 0;

        // A null path keeps whatever itemIcon already holds; drawItemIcon skips drawing while it
        // is null.
        if (itemIconPath != null) {
            String path = GameResources.toPngName(itemIconPath);
            itemIcon = TextureCache.getInstance().loadTexture(path);
        }

        int idx = selectedIndex;
        int size = chestSprites.size();
        if (idx < 0 || idx >= size) {
            AssetUtil.logVerbose(String.format("open chest, sprite idx out of bound, %d/%d", idx, size));
            return;
        }
        Sprite s = (Sprite)chestSprites.get(idx);
        if (s == null) {
            AssetUtil.logVerbose(String.format("open chest, sprite idx out of bound, %d", idx));
            return;
        }

        s.play();

        if (bagEffect != null) {
            bagEffect.play();
        }

        // hide price label
        size = priceLabels.size();
        if (idx < 0 || idx >= size) {
            AssetUtil.logVerbose(String.format("open chest, price label idx out of bound, %d/%d", idx, size));
            return;
        }
        UIView v = (UIView)this.priceLabels.get(idx);
        if (v == null) {
            AssetUtil.logVerbose(String.format("open chest, price label idx out of bound, %d", idx));
            return;
        }
        v.setVisibility(INVISIBLE);

        size = chestButtons.size();
        if (idx < 0 || idx >= size) {
            AssetUtil.logVerbose(String.format("open chest, button idx out of bound, %d/%d", idx, size));
            return;
        }

        Button button = (Button)chestButtons.get(idx);
        if (button == null) {
            AssetUtil.logVerbose(String.format("open chest, button idx out of bound, %d", idx));
            return;
        }

        button.setVisibility(INVISIBLE);

        // The dialog is only created here; onEnter attaches it after draw sets dialogShown at the
        // end of the chest animation.
        dialog = new InfoView(MainController.context);
        dialog.showInfoDefaultSize(chestItemText.toString(), GameResources.getLocalizedString(R.string.INFOVIEW_TITLE),
                InfoView.NO_POSITION, true, this, false);
        AssetUtil.logVerbose("CompleteChapterView openChestUI: to  add infoView");
    }

    /**
     * Builds the whole screen. The chest widgets come from populateChests before the gold label
     * and corner buttons are added, and the opening state is reset last.
     */
    public void setup(ArrayList items) {
        background = Texture2D.fromPath("UI/SD/bg_chest.png");

        int sw = GameResources.getHalfWidth();
        String title = GameResources.toLocalizedPngName(GameResources.getOtherImagePath("treasures.png"), true);
        WidgetFactory.addImageViewFromPath(this, title, new Vector2(sw, 27), true);

        this.populateChests(items);
        // bottom labels
        Rect rc = new Rect(368 * DeviceInfo.screenScale.x, 296 * DeviceInfo.screenScale.y, 100, 16);

        int fontBodyColor = Color.argb(255, 255, 250, 243); // body text color;
        int fontOutlineColor = Color.argb(255, 64, 38, 12);

        // The first text is the current world gold, so goldDelta starts at zero; updateGoldCounter
        // later parses this text back.
        goldLabel = WidgetFactory.addOutlineLabel(this, String.format("%d", World.getInstance().gold),
                Paint.Align.LEFT, rc, 16, 3.0f, fontBodyColor, fontOutlineColor, "font/MAFT____.TTF");

        // back button
        backButton = WidgetFactory.addImageButtonAt(this, touchListener, 0, 0, GameResources.backIcon2);
        backButton.setTag(ButtonTag.TAG_BACK);

        // bag button
        int x = (int)(425 * DeviceInfo.screenScale.x);
        bagButton = WidgetFactory.addImageButtonAt(this, touchListener, x, 0, GameResources.bagIcon2);
        bagButton.setTag(ButtonTag.TAG_GO_BAG);

        dialog = null;
        animFrame = 0;
        chestOpened = false;
        openTimer = 0;

        // Created once per setup and reused; openChest plays it.
        bagEffect = EffectPresets.getInstance().createOpenChest();
    }

    /**
     * Each frame draws the background centred, then every chest sprite, advancing its animation at
     * 1.5 times the frame delta. The selected chest also runs the tap pulse, and while opening it
     * gets the bag effect and the item icon on top.
     */
    @Override
    public void draw(GL10 gl) {
        Vector2 scale = new Vector2(1.0f, 1.0f);

        if (background != null) {
            background.drawScaled(gl, GameResources.getHalfWidth(), GameResources.getHalfHeight(), scale.x, scale.y);
        }

        Sprite s;
        Vector2 pos;
        float zoom = 0.5f;

        float dt = MainController.deltaTime;
        int i;
        for (i = 0; i < this.chestSprites.size();i++) {
            s = (Sprite)this.chestSprites.get(i);

            // Pulse over the 0.5 s timer: zoom rises from 0.5 to 0.55 between 0.5 and 0.4, falls
            // back to 0.5 by 0.3, rises again by 0.2, falls by 0.1 and then stays at 0.5. Example:
            // openTimer 0.45 gives 0.5 + 0.05*0.5 = 0.525, and 0.25 gives 0.5 + 0.05*0.5 = 0.525
            // too.
            if (i == selectedIndex && openTimer > 0) {
                openTimer -= dt;
                if (openTimer > 0.4f && openTimer < 0.5f) {
                    zoom = 0.5f + (0.5f - openTimer) * 0.5f;
                } else if (openTimer > 0.3f) {
                    zoom = 0.5f + (openTimer - 0.3f) * 0.5f;
                } else if (openTimer > 0.2f) {
                    zoom = 0.5f + (0.3f - openTimer) * 0.5f;
                } else if (openTimer > 0.1f) {
                    zoom = 0.5f + (openTimer - 0.1f) * 0.5f;
                } else {
                    zoom = 0.5f;
                }

                // This runs in the frame where the timer crosses zero, so the action is posted
                // once; later frames fail the openTimer > 0 test.
                if (openTimer <= 0) {
                    chestOpened = true;
                    // open chest UI
                    touchState.action = ActionType.ACTION_OPEN_CHEST;
                    // startX carries the button id rather than selectedIndex.
                    touchState.startX = ((Button)chestButtons.get(selectedIndex)).getId();
                }
            } else {
                zoom = 0.5f;
            }

            if (opening && i == selectedIndex) {
                s.update(dt * 1.5f);
                s.scale = new Vector2(zoom, zoom);
                s.drawAtDefaultSize(gl);
                if (bagEffect != null && bagEffect.isPlaying()) {
                    pos = new Vector2(s.position.x, s.position.y - 40);
                    bagEffect.update(dt);
                    // Additive blending makes the effect brighten what lies under it; the
                    // following call restores normal alpha blending so later draws are not
                    // additive.
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    bagEffect.drawAt(gl, pos);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                }
                pos = new Vector2(s.position.x, s.position.y - 60);
                drawItemIcon(gl, pos, scale);

                // Reaching the last frame ends the opening: the sprite holds that frame, animFrame
                // restarts and dialogShown tells onEnter to attach the dialog built in openChest.
                if (s.getFrameIndex() == s.getFrameCount() - 1) {
                    s.pause();
                    opening = false;
                    this.animFrame = 0;
                    this.dialogShown = true;
                }
            } else {
                s.update(dt * 1.5f);
                s.scale.set(zoom, zoom);
                s.drawAtDefaultSize(gl);
            }
        }
    }

    /**
     * Draws the item icon with a grow-in driven by animFrame, which goes up by one on each call.
     * Frames 0 to 7 draw it at 0.001 scale, offset +12 in y. Frames 8 to 16 move the offset from
     * +8 to 0 while factor grows from 0.6 + 4*0.4/12 ≈ 0.733 to 1.0. Frames 17 and 18 use 0.95 and
     * later frames use 1.0. pos is changed in place, so callers pass a fresh vector.
     */
    public void drawItemIcon(GL10 gl, Vector2 pos, Vector2 scale) {
        float factor = 1.0f;
        if (animFrame >=0 && animFrame < 8) {
            factor = 0.001f;
            pos.set(pos.x, pos.y + 12);
        }
        if (animFrame >= 8 && animFrame <= 16) {
            pos.set(pos.x, pos.y + (16 - animFrame));
            factor = 0.6f + (animFrame - 4) * 0.4f / 12;
        } else if (animFrame > 16 && animFrame <= 18) {
            factor = 0.95f;
        }

        if (itemIcon != null) {
            itemIcon.drawScaled(gl, (int)pos.x, (int)pos.y, scale.x * factor, scale.y * factor);
        }
        this.animFrame++;
    }

    /**
     * Lays out chest centres in the area below a 55-unit top margin. One to four chests form a
     * single row at mid height, and five to eight form two rows at one and two thirds of that
     * height, with x at fixed fractions of the width. Zero returns null, and counts above eight
     * get an array of nulls, which populateChests avoids by capping at eight. Example for 480x320
     * and count 3: h is 265, y is 55 + 132.5 = 187.5, and x is 144, 240 and 336.
     */
    public Vector2[] chestPositions(int count) {
        if (count == 0) return null;

        Vector2[] result = null;
        float marginY = 55;
        float h = GameResources.getScreenHeight() - marginY;
        float w = GameResources.getScreenWidth();

        result = new Vector2[count];

        if (count == 1) {
            result[0] = new Vector2(w / 2, marginY + h / 2);
        } else if (count == 2) {
            float y = marginY + h / 2;
            result[0] = new Vector2(w / 8 * 3, y);
            result[1] = new Vector2(w / 8 * 5, y);
        } else if (count == 3) {
            float y = marginY + h / 2;
            result[0] = new Vector2(w / 10 * 3, y);
            result[1] = new Vector2(w / 10 * 5, y);
            result[2] = new Vector2(w / 10 * 7, y);
        } else if (count == 4) {
            float y = marginY + h / 2;
            result[0] = new Vector2(w / 8 * 1, y);
            result[1] = new Vector2(w / 8 * 3, y);
            result[2] = new Vector2(w / 8 * 5, y);
            result[3] = new Vector2(w / 8 * 7, y);
        } else if (count == 5) {
            float y = marginY + h / 3 * 1;
            result[0] = new Vector2(w / 16 * 5, y);
            result[1] = new Vector2(w / 16 * 11, y);
            y = marginY + h / 3 * 2;
            result[2] = new Vector2(w / 10 * 2, y);
            result[3] = new Vector2(w / 10 * 5, y);
            result[4] = new Vector2(w / 10 * 8, y);

        } else if (count == 6) {
            float y = marginY + h / 3 * 1;
            result[0] = new Vector2(w / 10 * 2, y);
            result[1] = new Vector2(w / 10 * 5, y);
            result[2] = new Vector2(w / 10 * 8, y);
            y = marginY + h / 3 * 2;
            result[3] = new Vector2(w / 10 * 2, y);
            result[4] = new Vector2(w / 10 * 5, y);
            result[5] = new Vector2(w / 10 * 8, y);
        } else if (count == 7) {
            float y = marginY + h / 3 * 1;
            result[0] = new Vector2(w / 10 * 2, y);
            result[1] = new Vector2(w / 10 * 5, y);
            result[2] = new Vector2(w / 10 * 8, y);
            y = marginY + h / 3 * 2;
            result[3] = new Vector2(w / 8 * 1, y);
            result[4] = new Vector2(w / 8 * 3, y);
            result[5] = new Vector2(w / 8 * 5, y);
            result[6] = new Vector2(w / 8 * 7, y);

        } else if (count == 8) {
            float y = marginY + h / 3 * 1;
            result[0] = new Vector2(w / 8 * 1, y);
            result[1] = new Vector2(w / 8 * 3, y);
            result[2] = new Vector2(w / 8 * 5, y);
            result[3] = new Vector2(w / 8 * 7, y);
            y = marginY + h / 3 * 2;
            result[4] = new Vector2(w / 8 * 1, y);
            result[5] = new Vector2(w / 8 * 3, y);
            result[6] = new Vector2(w / 8 * 5, y);
            result[7] = new Vector2(w / 8 * 7, y);

        }

        return result;
    }

    /**
     * Adds a 68x30 container holding a gold icon at (0,4) and the outlined price from x 25. The
     * container is centred on center.x with its top at center.y + 20, since 30*2/3 is 20 in
     * integer arithmetic. It is added to this view and returned so populateChests can hide it.
     */
    public UIView createPriceLabel(Vector2 center, int price) {
        int h = 30;
        int w = 68;
        Rect rcBorder = new Rect(center.x - w * 0.5f, center.y + h*2/3, w, h);
        int fontScale = 14;

        final int fontBodyColor = Color.argb(0xff, 0xff, 0xfa, 0xf3); // body text color;
        final int fontOutlineColor = Color.argb(0xff, 0x40, 0x26, 0x0c);

        UIView container = new UIView(MainController.context);
        WidgetFactory.addImageViewFromPath(container, GameResources.toPngName("UI/SD/icon_gold.png"), new Vector2(0, 4), false);

        Rect rcLabel = new Rect(25, 4, w - 25, 16);

        TextLabel label = WidgetFactory.addOutlineLabel(container, String.format("%d", price),
                Paint.Align.LEFT, rcLabel, fontScale, 2.0f, fontBodyColor, fontOutlineColor, "font/MAFT____.TTF");

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) w, (int) h, (int) (center.x - w * 0.5f), (int)(center.y + h * 2 / 3));
        this.addView(container, params);

        return container;
    }

    /**
     * Lets selectChest accept taps again after a chest has been opened.
     */
    public void clearOpened()
    {
        this.chestOpened = false;
    }

    /**
     * Rebuilds the three chest lists from the first eight items at most. Null entries, items whose
     * type is not 2 and slots without a position add nothing, so list positions and button ids can
     * differ.
     */
    public void populateChests(ArrayList items) {
        Sprite s;
        Button b;
        int count = items.size();

        if (count > 8) count = 8;

        chestSprites = new ArrayList();
        priceLabels = new ArrayList();
        chestButtons = new ArrayList();

        Vector2[] positions = chestPositions(count);

        ItemInstance item;

        for (int i = 0; i < count; i++) {
            item = (ItemInstance)items.get(i);
            if (item == null) {
                continue;
            }

            if (item.type != 2) {
                AssetUtil.logVerbose(String.format("chesm item wrong type: %d", item.type));
                continue;
            }

            Vector2 pos = positions[i];
            if (pos == null) continue;

            // The sprite sits +28.8 in y from the layout point (72*0.4), truncated to int.
            int px = (int)pos.x;
            int py = (int)(pos.y + 72 * 0.4f);

            s = new Sprite();
            s.load("spr/eff_21003.spr");
            s.position = new Vector2(px, py);
            s.pause();
            this.chestSprites.add(s);

            UIView v = createPriceLabel(new Vector2(positions[i].x, positions[i].y), item.price);
            priceLabels.add(v);

            int buttonWidth = 78;
            int buttonHeight = 72;

            // The 78x72 transparent button is centred on the sprite's x and ends at the sprite's
            // y, so it spans the 72 units before that point.
            px -= buttonWidth / 2;
            py -= buttonHeight;
            b = WidgetFactory.addTransparentButton(this, this.touchListener, px, py, buttonWidth, buttonHeight);
            b.setId(i);
            b.setTag(ButtonTag.TAG_OPEN_CHEST);

            chestButtons.add(b);

            // An opened chest is shown on its last frame: the index is set to the second-to-last
            // frame and nextFrame moves it one step on. The label and button are hidden, so the
            // chest cannot start a pulse.
            if (item.level == -1) { // chest opened
                s.setFrameIndex(s.getFrameCount() - 2);
                s.nextFrame();
                v.setVisibility(INVISIBLE);
                b.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Moves the displayed gold one step toward World's gold per call. With goldDelta at zero it
     * only measures the gap between the label text and world gold. Otherwise it shrinks the gap
     * and redraws the label as gold minus goldDelta.
     */
    public void updateGoldCounter() {
        if (this.goldDelta == 0) {
            int oldGold = AssetUtil.parseIntOrNegOne(this.goldLabel.text);
            if (oldGold != World.getInstance().gold) {
                this.goldDelta = World.getInstance().gold - oldGold;
            }
        } else {
            float v = Math.abs(this.goldDelta);
            float step;

            // Steps shrink with the gap, and because goldDelta is an int the compound subtraction
            // truncates. A gap of 100 goes 100, 80, 64, 51, 40, 30, 20, 10, 9 and so on, and below
            // 5 the 0.5 step still drops one per call, since 3 - 0.5 = 2.5 becomes 2.
            if (v <= 5) step = 0.5f;
            else if (v <= 10) step = 1;
            else if (v <= 50) step = 10;
            else step = v / 5;

            if (this.goldDelta > 0) {
                this.goldDelta -= step;
            } else {
                this.goldDelta += step;
            }
            if (java.lang.Math.abs(this.goldDelta) < 1) {
                this.goldDelta = 0;
            }

            this.goldLabel.text = String.format("%d", World.getInstance().gold - this.goldDelta);
            this.goldLabel.invalidate();
        }
    }

    public void onClosed() {
    }

    /**
     * On each entry this adds the overlay once, steps the gold counter, reattaches the info dialog
     * when the chest animation flagged it, and shows a pending purchase dialog from the owning
     * stage.
     */
    @Override
    public void onEnter() {
        if (this.overlay != null && !this.overlayAdded) {
            this.addView(this.overlay);
            this.overlayAdded = true;
        }

        this.updateGoldCounter();

        // check if infoView need to add again
        if (dialogShown) {
            // A null dialog returns here, before the pendingView check runs.
            if (dialog == null) return;
            AssetUtil.logVerbose("CompleteChapterView refreshView: to  add infoView");
            this.addView(dialog);
            dialogShown = false;
        }

        if (this.pendingView) {
            this.pendingView = false;
            // Assumes this view's stage is a ChestOpenStage; the cast throws a ClassCastException
            // otherwise.
            ChestOpenStage s = (ChestOpenStage)this.stage;
            this.addView(s.purchaseDialog);
        }
    }

    @Override
    public void onExit() {
        // Leaving the view always records the return-to-world-map action.
        this.touchState.action = ActionType.ACTION_TO_WORLD_MAP;
    }

    public void actionWorldMap() {
        touchState.action = ActionType.ACTION_TO_WORLD_MAP;
    }

    public void actionBag() {
        touchState.action = ActionType.ACTION_BAG;
    }

    /**
     * Instantiates a new chapter view.
     *
     * @param context the context
     * @param items the items
     */
    public CompleteChapterView(Context context, ArrayList items) {
        super(context);
        // touchListener is a field initializer, so it is already set when setup wires the buttons
        // to it.
        setup(items);
    }
}
