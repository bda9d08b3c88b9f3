/*
 * Builds the character-selection screen, with three columns bound to World's player1, player2 and
 * player3. Each column shows a shadow, the character sprite (or a placeholder for job 6), a weapon
 * icon, a job-name image and, while the job is locked, a transparent buy button with a price
 * label. Android widgets sit over an OpenGL pass in draw, which rereads the World players on each
 * call, so changing a player's job is enough to change what is drawn. Button ids set in
 * createButtons and createJobButtons are matched in onButtonClick (100–102) and onBuyClick
 * (200–202). init must run before anything else, because every draw and click method uses the
 * textures, animations and widgets it creates.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.game.JobUnlockManager;
import com.lantenor.game.PlayerModel;
import com.lantenor.game.World;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.actor.ai.Quad;
import com.lantenor.math.MathUtil;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.Texture2D;
import com.lantenor.herocn.R;
import com.lantenor.iap.IapManager;
import com.lantenor.stage.SelectPlayerStage;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The view is both an Android widget container and a GL drawable: widgets handle touches and text,
 * and draw paints textures, sprites and animations.
 */
public class SelectPlayerView extends UIView implements GLDrawable
{
    /**
     * These are evaluated once at class load, so DeviceInfo.screenScale must already hold its scale by then.
     * The x values 80, 240 and 400 match the 160 column spacing used by the draw methods.
     */
    public final static Vector2 leftSlotPos =
        new Vector2(80 * DeviceInfo.screenScale.x,
            210 * DeviceInfo.screenScale.y);

    /**
     * getSlotPosition hands out these shared instances rather than copies, so changing their
     * fields moves the slot for every later use.
     */
    public final static Vector2 centerSlotPos =
        new Vector2(240 * DeviceInfo.screenScale.x,
            210 * DeviceInfo.screenScale.y);

    public final static Vector2 rightSlotPos =
        new Vector2(400 * DeviceInfo.screenScale.x,
            210 * DeviceInfo.screenScale.y);
    
    /**
     * These three are fixed pixel values and are not multiplied by DeviceInfo.screenScale, unlike
     * the slot positions above.
     */
    public final static Vector2 lowerLeftPos = new Vector2(170.72f, 516.0f);
    public final static Vector2 lowerCenterPos = new Vector2(512.16f, 516.0f);
    public final static Vector2 lowerRightPos = new Vector2(853.60f, 516.0f);

    /**
     * Size of each transparent slot button made in createButtons; at scale 1 this is 160 by 175,
     * so three columns side by side cover 480 units of width.
     */
    public final static int slotWidth = (int) (160 * DeviceInfo.screenScale.x);
    public final static int slotHeight = (int) (175 * DeviceInfo.screenScale.y);
    Texture2D labelBg;
    TextLabel jobLabel1;
    TextLabel jobLabel2;
    TextLabel jobLabel3;
    TextLabel ratingLabel;
    ImageView ratingImage;
    UIView hintView;
    Texture2D hintBox;
    /**
     * Set by createHintView and setRating; draw paints the hint rectangle, or its animation, only
     * while this is true.
     */
    boolean hintVisible;
    Animation2 hintAnim;
    /**
     * A two-frame bob built in loadResources and drawn each frame by drawSwordAndStart.
     */
    public Animation2 swordAnim;
    /**
     * init sets this to true, and onButtonClick ignores every click while it stays true.
     */
    public boolean guideRunning;
    Button backButton;
    Button jobButton1;
    Button jobButton2;
    Button jobButton3;
    Button slot1ExtraButton;
    Button slot2ExtraButton;
    Button slot3ExtraButton;
    Button slot1Button;
    Button slot2Button;
    Button slot3Button;
    ImageButton infoButton1;
    ImageButton infoButton2;
    ImageButton infoButton3;
    Bitmap infoBitmap;
    Bitmap infoBitmap2;
    /**
     * Gates drawLockedSlots inside draw; init leaves it false.
     */
    public boolean overlayVisible;
    /**
     * Holds the last rating onEnter passed to setRating. It starts at the Java default of 0, so a
     * first computed rating of 0 does not trigger setRating.
     */
    int lastState;
    Texture2D background;
    Texture2D arrowSelect;
    Texture2D shadowImage;
    Texture2D weaponArrow;
    Texture2D startImage;
    Texture2D unknownCharacter;
    ArrayList<Texture2D> weaponImages;
    ArrayList<Texture2D> jobNameImages;
    Animation2 backgroundAnim;
    /**
     * When true, onEnter adds the stage's hintView once and then clears the flag.
     */
    public boolean pendingAddView = false;
    /**
     * Shared by every button built in createButtons and createJobButtons. Field initializers run
     * after super() but before the constructor body, so the listener already exists when init
     * creates the buttons.
     */
    View.OnTouchListener touchListener = new MenuTouchListener2(this);

    /**
     * All loading happens in init. onInit later releases the info bitmaps and empties the image
     * lists.
     */
    public SelectPlayerView(Context context) {
        super(context);
        init();
    }

    /**
     * Maps a slot's appearance to an icon in weaponImages. loadResources fills that list with
     * eight textures, at indices 0 to 7. Any index outside the list gives null, and
     * drawWeaponImages skips null icons.
     */
    public Texture2D getWeaponImage(CharacterModel pm)
    {
        if (pm == null)
            return null;
        // job 6 has no weapon of its own and uses the first image
        if (pm.job == 6) {
            return weaponImages.get(0);
        }
        int thirdImage = pm.appearance.third;
        int weaponSlot = PlayerModel.weaponSlotOf(thirdImage);
        // The weapon slot is shifted up by one before indexing. For example, weapon slot 2 selects
        // but_weapon3 and weapon slot -1 selects index 0.
        weaponSlot++;
        Texture2D image;
        if (weaponSlot >= 0 && weaponSlot < weaponImages.size())
            image = weaponImages.get(weaponSlot);
        else
            image = null;
        return image;
    }

    /**
     * After this runs, getJobNameImage returns null for every job, and weapon lookups outside job
     * 6 return null. Draws then skip those images instead of indexing into the empty lists.
     */
    @Override
    public void onInit() {
        recycleBitmaps();
        weaponImages.clear();
        jobNameImages.clear();        
    }
    
    /**
     * A negative rating hides the hint view and stops draw from painting the hint box. Any other
     * rating shows the hint and replaces the label text and the image with those for that rating.
     * Nothing happens until createHintView has created ratingLabel and ratingImage.
     */
    public void setRating(int rating)
    {
        if (ratingLabel == null || ratingImage == null)
            return;
        
        if (rating < 0) {
            hintVisible = false;
            hintView.setVisibility(INVISIBLE);
            return;
        }

        hintVisible = true;
        if (hintView.getVisibility() == INVISIBLE)
            hintView.setVisibility(VISIBLE);

        // rating texts are consecutive string resources
        String text = GameResources.getLocalizedString(2131034183 + rating);
        ratingLabel.text = text;
        // The label is a custom view, so it is invalidated to repaint with its new text.
        ratingLabel.invalidate();
        
        // The file name follows the rating number; for example, rating 3 loads
        // selectPlayer/rating_3.png, scaled by the screen scale.
        Bitmap ratingBitmap = AssetUtil.loadScaledBitmap(
            String.format("selectPlayer/rating_%d.png", rating),
            DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
        ratingImage.setImageBitmap(ratingBitmap);
    }

    /**
     * Sets the slot's job and, for a drawable job, rebuilds its appearance and sprite and moves it
     * to its column. Job 6 returns early and keeps the previous appearance and sprite. A job above
     * 6 becomes 0. So upgradeJob from 5 goes to 6 (the placeholder), and from 6 goes to 7, which
     * becomes 0.
     */
    public void setJobLevel(CharacterModel slotModel, int job)
    {
        Quad qd;
        PlayerModel model;
        slotModel.setJob(job);
        // job 6 has no sprite; anything past it wraps around to 0
        if (slotModel.job == 6)
            return;
        if (slotModel.job > 6)
            slotModel.setJob(0);

        // The appearance is looked up from the job first, because setModel takes both the job and
        // that appearance.
        qd = PlayerModel.modelForJob(slotModel.job);
        slotModel.appearance = qd;
        model = new PlayerModel();
        model.setModel(slotModel.job, qd);
        slotModel.sprite = model;
        // getSlotPosition matches the model by identity against the World players. A model that is
        // none of them is placed at (-1, -1).
        slotModel.setPositionVector(getSlotPosition(slotModel));
    }

    /**
     * Runs back to front: background, hint, weapon icons, slots, then sword and start button. The
     * lock overlay comes last, and only when overlayVisible is set.
     */
    @Override
    public void draw(GL10 gl)
    {
        Vector2 scale = new Vector2(1.0f, 1.0f);
        // If the background texture is gone, it is reloaded from the same path loadResources uses,
        // so the frame can still be drawn.
        if (background == null)
        {
            AssetUtil.log("null bg in selectPlayerView, re-init!");
            background = Texture2D.fromPath("UI/SD/bg_selectplayer.png");
        }
        
        // This vector is passed as the draw position. Half the screen width and height places the
        // background at the screen centre.
        Vector2 bgSize = 
            new Vector2(GameResources.getHalfWidth(), GameResources.getHalfHeight());
        background.drawAtSize(gl, bgSize, scale);
        if (hintVisible)
        {
            // The hint sits 10 scaled units off the vertical centre, horizontally centred.
            int y = (int) (GameResources.getHalfHeight() - 10 * DeviceInfo.screenScale.y);
            float x = GameResources.getHalfWidth(); 
            // While the rectangle animation plays, it advances by the frame's deltaTime and draws.
            // Once it stops, the static hintBox texture is drawn in its place.
            if (hintAnim.isPlaying())
            {
                float deltaTime = MainController.deltaTime;
                hintAnim.update(deltaTime);
                hintAnim.drawAt(gl, new Vector2(x, y));
            }
            else
            {
                hintBox.drawAtSize(gl, new Vector2(x, y), scale);
            }
        }
        drawWeaponImages(gl, scale);
        drawSlots(gl, scale);
        drawSwordAndStart(gl, scale);
        if (overlayVisible)
        {
            drawLockedSlots(gl, scale);
        }
    }

    /**
     * Icons go at x = 80, 240 and 400 (scaled) on a row at y = 280, one per World player in slot
     * order.
     */
    public void drawWeaponImages(GL10 gl, Vector2 scale)
    {
        float x = 80 * DeviceInfo.screenScale.x;
        float y = 280 * DeviceInfo.screenScale.y;
        float deltaX = 160 * DeviceInfo.screenScale.x;

        Texture2D image = getWeaponImage(World.getInstance().player1);
        if (image != null)
        {
            image.drawAtSize(gl, new Vector2(x, y), scale);
        }

        x += deltaX;
        image = getWeaponImage(World.getInstance().player2);
        if (image != null)
        {
            image.drawAtSize(gl, new Vector2(x, y), scale);
        }

        x += deltaX;
        image = getWeaponImage(World.getInstance().player3);
        if (image != null)
        {
            image.drawAtSize(gl, new Vector2(x, y), scale);
        }
    }

    /**
     * The index into jobNameImages is the job number. loadResources adds seven images in order, so
     * job 6 gets the coming-soon image. It skips any image that fails to load, though, which
     * shifts every later job down one index and can leave jobs without a name.
     */
    public Texture2D getJobNameImage(CharacterModel pm)
    {
        if (pm == null)
            return null;
        
        int job = pm.job;
        if (job < 0 || job >= jobNameImages.size())
            return null;
        return jobNameImages.get(job);
    }

    /**
     * The order matters. loadResources creates the lists and textures that draw uses.
     * loadInfoBitmaps must come before createButtons, whose info buttons use infoBitmap.
     * createHintView creates ratingLabel and ratingImage, without which setRating does nothing.
     */
    public void init()
    {
        loadResources();
        
        backgroundAnim = null;
        backgroundAnim = EffectPresets.getInstance().createLockIcon();
        backgroundAnim.play();
        labelBg = Texture2D.fromPath("other/labelBg.png");
        loadInfoBitmaps();
        createButtons();
        createJobButtons();
        createHintView();
        guideRunning = true;
        overlayVisible = false;
    }

    /**
     * Hides the buy button and price label of every slot whose job equals the given job. Slots can
     * share a job, so more than one slot may be hidden.
     */
    public void hideSelectedJob(int job) {
        if (World.getInstance().player1.job == job) {
            jobButton1.setVisibility(INVISIBLE);
            jobLabel1.setVisibility(INVISIBLE);
        }
        if (World.getInstance().player2.job == job) {
            jobButton2.setVisibility(INVISIBLE);
            jobLabel2.setVisibility(INVISIBLE);
        }
        if (World.getInstance().player3.job == job) {
            jobButton3.setVisibility(INVISIBLE);
            jobLabel3.setVisibility(INVISIBLE);
        }
    }

    /**
     * For each column, 160 scaled units apart, it draws: the shadow at y = 212, the sprite or
     * placeholder, the selection arrow 65 units off, and the job name 140 units off the shadow row
     * (all scaled).
     */
    public void drawSlots(GL10 gl, Vector2 scale)
    {
        float x = 80 * DeviceInfo.screenScale.x;
        float y = 212 * DeviceInfo.screenScale.y;
        float deltaX = 160 * DeviceInfo.screenScale.x;
        float deltaY = 140 * DeviceInfo.screenScale.y;
        float deltaShadow = 65 * DeviceInfo.screenScale.y;

        // Reloaded on demand in the same way as the background, so a lost texture does not stop
        // the frame.
        if (shadowImage == null)
        {
            shadowImage = Texture2D.fromPath("UI/SD/shadow.png");
        }

        shadowImage.drawAtSize(gl, new Vector2(x, y), scale);

        CharacterModel player = World.getInstance().player1;
        // setJobLevel builds no sprite for job 6, so the placeholder image is drawn at the arrow's
        // position instead.
        if (player.job == 6) {
            unknownCharacter.drawAtSize(gl, new Vector2(x, y - deltaShadow), scale);
        }
        else
        {
            // player.draw uses the sprite's own stored position, not x and y. The scale is raised
            // to 1.25 only for this draw and then set back to 1.
            player.sprite.scale.set(1.25f, 1.25f);
            player.draw(gl);
            player.sprite.scale = new Vector2(1.0f, 1.0f);
        }

        arrowSelect.drawAtSize(gl, new Vector2(x, y - deltaShadow), scale);
        Texture2D nameTex = getJobNameImage(World.getInstance().player1);
        if (nameTex != null) {
            nameTex.drawAtSize(gl, new Vector2(x, y - deltaY), scale);
        }

        x += deltaX;
        shadowImage.drawAtSize(gl, new Vector2(x, y), scale);
        player = World.getInstance().player2;
        if (player.job == 6) {
            unknownCharacter.drawAtSize(gl, new Vector2(x, y - deltaShadow), scale);
        }
        else
        {
            player.sprite.scale.set(1.25f, 1.25f);
            player.draw(gl);
            player.sprite.scale = new Vector2(1.0f, 1.0f);
        }
        arrowSelect.drawAtSize(gl, new Vector2(x, y - deltaShadow), scale);
        
        nameTex = getJobNameImage(World.getInstance().player2);
        if (nameTex != null) {
            nameTex.drawAtSize(gl, new Vector2(x, y - deltaY), scale);
        }

        x += deltaX;
        shadowImage.drawAtSize(gl, new Vector2(x, y), scale);
        player = World.getInstance().player3;
        if (player.job == 6) {
            unknownCharacter.drawAtSize(gl, new Vector2(x, y - deltaShadow), scale);
        }
        else
        {
            player.sprite.scale.set(1.25f, 1.25f);
            player.draw(gl);
            player.sprite.scale.setInts(1, 1);
        }
        arrowSelect.drawAtSize(gl, new Vector2(x, y - deltaShadow), scale);
        nameTex = getJobNameImage(World.getInstance().player3);
        if (nameTex != null) {
            nameTex.drawAtSize(gl, new Vector2(x, y - deltaY), scale);
        }
    }

    public void createHintView()
    {
        hintBox = Texture2D.fromPath("selectPlayer/rectangle.png");
        hintVisible = true;
        hintAnim = EffectPresets.getInstance().createSelectRectangle();
        
        Bitmap bitmap1 = AssetUtil.loadScaledBitmap(
            "selectPlayer/popbox_hint_1.png",
            DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
        Bitmap bitmap2 = AssetUtil.loadScaledBitmap(
            "selectPlayer/popbox_hint_2.png",
            DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
        
        hintView = new UIView(MainController.context);
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        hintView.setLayoutParams(params);
        BitmapDrawable image1 = new BitmapDrawable(bitmap1);
        BitmapDrawable image2 = new BitmapDrawable(bitmap2);
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(image1, 250);
        animation.addFrame(image2, 250);
        animation.setOneShot(false);
        animation.start();
        hintView.setBackgroundDrawable(animation);
        addView(hintView);
        Vector2 pos = new Vector2(5 * DeviceInfo.screenScale.x, 10 * DeviceInfo.screenScale.y);
        Bitmap ratingBitmap = AssetUtil.loadScaledBitmap("selectPlayer/rating_0.png",
            DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
        ratingImage = WidgetFactory.addImageView(hintView, ratingBitmap, pos, false);
        
        int color = Color.argb(0xff, 0xf2, 0xd4, 0x88);
        int strokeColor = Color.argb(0xff, 0x24, 0x0f, 0x02);
        Rect rc = new Rect(pos.x + ratingBitmap.getWidth(), 10, 75, 25);
        ratingLabel = WidgetFactory.addOutlineLabel(hintView, null,
            Paint.Align.LEFT, rc, 16, 2, color, strokeColor, "font/MAFT____.TTF");
    }

    /**
     * The slot here is 0-based. The x position is the scaled column width times the slot, minus 5,
     * and the cast happens before the multiply. At scale 1, slot 0 gives -5, slot 1 gives 155 and
     * slot 2 gives 315, all at y = 60 scaled.
     */
    public void addUnlockTip(int slot)
    {
        int btnY = (int) (60 * DeviceInfo.screenScale.y);
        int btnX = (int) (160 * DeviceInfo.screenScale.x) * slot - 5;
        Vector2 btnPos = new Vector2(btnX, btnY);
        String text = GameResources.getLocalizedString(R.string.UNLOCK_JOB_HINT);
        MessagePopup popup = new MessagePopup(MainController.context);
        popup.show(btnPos, text, this);
        addView(popup);
    }

    /**
     * Advances to the next job. Wrapping is left to setJobLevel, so repeated clicks cycle through
     * jobs 0 to 6.
     */
    public void upgradeJob(CharacterModel slotModel)
    {
        setJobLevel(slotModel, slotModel.job + 1);
    }

    /**
     * The sword animation draws at the position given in loadResources (445, 31 scaled), and the
     * start image at 443, 46 scaled.
     */
    public void drawSwordAndStart(GL10 gl, Vector2 scale)
    {
        float x = 443 * DeviceInfo.screenScale.x;
        float y = 46 * DeviceInfo.screenScale.y;
        swordAnim.draw(gl);
        startImage.drawAtSize(gl, new Vector2(x, y), scale);
    }

    /**
     * Jobs 3, 4 and 5 each map to one unlock product id; any other job passes null to the lookup.
     * When IapManager finds no product, the localized unlock-button text is returned instead of a
     * price.
     */
    public String getPriceString(int job)
    {
        String productId = null;
        if (job == 3)
        {
            productId = "hw_unlock1_cn";
        }
        else if (job == 4)
        {
            productId = "hw_unlock2_cn";
        }
        else if (job == 5)
        {
            productId = "hw_unlock3_cn";
        }
        
        String id = IapManager.getInstance().findProductId(productId);
        String priceString;
        if (id == null)
        {
            AssetUtil.logVerbose(
                String.format("getPriceStringByJob: product is nil, productID=%s",
                    productId));
            int resourceId = R.string.UNLOCK_BUTTON_NAME;
            priceString = GameResources.getLocalizedString(resourceId);
        }
        else
        {
            priceString = IapManager.getInstance().getPriceLabel(id);
        }
        
        return priceString;
    }

    /**
     * Each column gets three widgets: a transparent slot button (ids 100–102), an info image
     * button (ids 1–3) at 47 right and 15 above the slot button's bottom edge, and an extra
     * transparent button (ids 103–105) 195 units below (all scaled). Finally it adds a back button
     * with id 1000 at x = 400 scaled, y = 0, sized 80 by 57 unscaled.
     */
    public void createButtons()
    {
        int y = (int) (55 * DeviceInfo.screenScale.y);
        int width = slotWidth;
        int height = slotHeight;
        int deltaX = (int) (160 * DeviceInfo.screenScale.x);
        int deltaY = (int) (195 * DeviceInfo.screenScale.y);
        float infoDeltaX = 47 * DeviceInfo.screenScale.x;
        float infoDeltaY = 15 * DeviceInfo.screenScale.y;
        int x = 0;

        World world = World.getInstance();
        CharacterModel.getJobName(world.player1.job);
        slot1Button = WidgetFactory.addTransparentButton(this, touchListener, x, y, width,
            height);
        slot1Button.setId(100);
        infoButton1 = WidgetFactory.addImageButtonAt(this, touchListener,
            x + infoDeltaX, y + height - infoDeltaY, infoBitmap);
        infoButton1.setId(1);

        y += deltaY;
        slot1ExtraButton = WidgetFactory.addTransparentButton(this, touchListener, x, y, width,
            height);
        slot1ExtraButton.setId(103);
        x += deltaX;
        // y is restored after each extra button, so all three slot buttons share the same top row.
        y -= deltaY;

        CharacterModel.getJobName(world.player2.job);
        slot2Button = WidgetFactory.addTransparentButton(this, touchListener, x, y, width,
            height);
        slot2Button.setId(101);
        infoButton2 = WidgetFactory.addImageButtonAt(this, touchListener,
            x + infoDeltaX, y + height - infoDeltaY, infoBitmap);
        infoButton2.setId(2);

        y += deltaY;
        slot2ExtraButton = WidgetFactory.addTransparentButton(this, touchListener, x, y, width,
            height);
        slot2ExtraButton.setId(104);
        x += deltaX;
        y -= deltaY;

        CharacterModel.getJobName(world.player3.job);
        slot3Button = WidgetFactory.addTransparentButton(this, touchListener, x, y, width,
            height);
        slot3Button.setId(102);
        infoButton3 = WidgetFactory.addImageButtonAt(this, touchListener,
            x + infoDeltaX, y + height - infoDeltaY, infoBitmap);
        infoButton3.setId(3);
        
        y += deltaY;
        slot3ExtraButton = WidgetFactory.addTransparentButton(this, touchListener, x, y, width,
            height);
        slot3ExtraButton.setId(105);

        x = (int) (400 * DeviceInfo.screenScale.x);
        y = 0;
        backButton = WidgetFactory.addTransparentButton(this,
            touchListener, x, y, 80, 57);
        backButton.setId(1000);
    }

    /**
     * Whatever randomInt returns goes through setJobLevel. A 6 therefore gives the placeholder,
     * and any value above 6 becomes job 0.
     */
    public void randomizeJob(CharacterModel slotModel)
    {
        int randomInt = MathUtil.randomInt(0, 6);
        setJobLevel(slotModel, randomInt);
    }

    /**
     * The lock animation and label background are drawn over each column whose job
     * JobUnlockManager reports as locked. The shared animation is advanced once, before the
     * checks, so every lock shows the same frame and it does not advance up to three times per
     * frame.
     */
    public void drawLockedSlots(GL10 gl, Vector2 scale)
    {
        int x = (int) (80 * DeviceInfo.screenScale.x);
        int y = (int) (150 * DeviceInfo.screenScale.y);
        int deltaX = (int) (160 * DeviceInfo.screenScale.x);
        int deltaY = (int) (40 * DeviceInfo.screenScale.y);
        float deltaTime = MainController.deltaTime;
        backgroundAnim.update(deltaTime);

        JobUnlockManager unlockMgr = JobUnlockManager.getInstance();
        int lip1 = World.getInstance().player1.job;
        if (!unlockMgr.isJobUnlocked(lip1))
        {
            backgroundAnim.drawAt(gl, new Vector2(x, y));
            labelBg.drawAtSize(gl, new Vector2(x, y + deltaY), scale);
        }

        x += deltaX;
        lip1 = World.getInstance().player2.job;
        if (!unlockMgr.isJobUnlocked(lip1))
        {
            backgroundAnim.drawAt(gl, new Vector2(x, y));
            labelBg.drawAtSize(gl, new Vector2(x, y + deltaY), scale);
        }

        x += deltaX;
        lip1 = World.getInstance().player3.job;
        if (!unlockMgr.isJobUnlocked(lip1))
        {
            backgroundAnim.drawAt(gl, new Vector2(x, y));
            labelBg.drawAtSize(gl, new Vector2(x, y + deltaY), scale);
        }
    }

    /**
     * Matches by reference against the three World players and returns the shared static vectors.
     * A null model, or one that is not a World player, gets a new (-1, -1).
     */
    public Vector2 getSlotPosition(CharacterModel slotModel)
    {
        Vector2 pos;
        if (slotModel == null)
        {
            pos = new Vector2(-1.0f, -1.0f);
        }
        else
        {
            if (slotModel == World.getInstance().player1)
            {
                pos = leftSlotPos;
            }
            else if (slotModel == World.getInstance().player2)
            {
                pos = centerSlotPos;
            }
            else if (slotModel == World.getInstance().player3)
            {
                pos = rightSlotPos;
            }
            else
            {
                pos = new Vector2(-1.0f, -1.0f);
            }
        }
        
        return pos;
    }

    /**
     * Creates every texture the draw methods use. It also adds the localized title image as a
     * widget at the top centre (half width, 27 scaled). weaponImages receives but_weapon0 to
     * but_weapon7, and jobNameImages receives up to seven name images in job order.
     */
    public void loadResources()
    {
        weaponImages = new ArrayList<Texture2D>();
        background = Texture2D.fromPath("UI/SD/bg_selectplayer.png");
        float x = GameResources.getHalfWidth();
        float y = 27 * DeviceInfo.screenScale.y;
        String path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("hero_select.png", true));
        path = GameResources.toPngName(path);
        WidgetFactory.addImageViewFromPath(this, path, new Vector2(x, y), true);
        arrowSelect = Texture2D.fromPath("UI/SD/arrowselect.png");
        shadowImage = Texture2D.fromPath("UI/SD/shadow.png");
        path = GameResources.getButtonImagePath(
            GameResources.toLocalizedPngName("start1.png", true));
        startImage = Texture2D.fromPath(path);
        unknownCharacter = Texture2D.fromPath("UI/SD/unknowcharacter.png");

        x = 445 * DeviceInfo.screenScale.x;
        y = 31 * DeviceInfo.screenScale.y;
        swordAnim = new Animation2();
        swordAnim.loadSpriteAt("UI/SD/sword_start.png", new Vector2(x, y));
        // Two frames, 0.4 each: one at offset 0 and one 4 units up or down on y. With tweening and
        // looping on, the sword bobs by 4 units.
        swordAnim.addDefaultFrame(new Vector2(0.0f, 0.0f), 0.4f, new Vector2(1.0f, 1.0f), 0, 1);
        swordAnim.addDefaultFrame(new Vector2(0.0f, -4.0f), 0.4f, new Vector2(1.0f, 1.0f), 0, 1);
        swordAnim.setTweening(true);
        swordAnim.setLooping(true);
        swordAnim.play();
        weaponArrow = Texture2D.fromPath("UI/SD/but_weaponarrow.png");

        for (int i = 0; i < 8; i++) {
            String fileName = String.format("UI/SD/but_weapon%d.png", i);
            Texture2D image = Texture2D.fromPath(fileName);
            weaponImages.add(image);
        }

        jobNameImages = new ArrayList<Texture2D>();

        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("name-warrior.png", true));
        Texture2D image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
        
        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("name-thief.png", true));
        image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
        
        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("name-master.png", true));
        image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
        
        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("name-priest.png", true));
        image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
        
        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("name-warrior2.png", true));
        image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
        
        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("name-thief2.png", true));
        image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
        
        path = GameResources.getOtherImagePath(
            GameResources.toLocalizedPngName("comingsoon.png", true));
        image = Texture2D.fromPath(path);
        if (image != null)
            jobNameImages.add(image);
    }

    /**
     * Slot ids 100, 101 and 102 map to player1, player2 and player3. Each click plays the click
     * sound and advances that slot's job. It then shows the buy button with a fresh price for a
     * locked job, or hides it for an unlocked one. It also adds an unlock tip at the slot's
     * 0-based index when canUnlockJob allows it.
     */
    public void onButtonClick(int id)
    {
        if (guideRunning) {
            return;
        }
        
        JobUnlockManager unlockMgr = JobUnlockManager.getInstance();
        if (id == 100) {
            SoundManager.getInstance().playSoundById(1001);
            CharacterModel slotModel = World.getInstance().player1;
            upgradeJob(slotModel);
            // setJobLevel positions the model only for drawable jobs. This line also covers job 6,
            // where setJobLevel returns before setting the position.
            World.getInstance().player1.setPositionVector(leftSlotPos);
            if (!unlockMgr.isJobUnlocked(World.getInstance().player1.job)) {
                jobButton1.setVisibility(VISIBLE);
                jobLabel1.setVisibility(VISIBLE);
                jobLabel1.text = getPriceString(World.getInstance().player1.job);
            }
            else {
                jobButton1.setVisibility(INVISIBLE);
                jobLabel1.setVisibility(INVISIBLE);
            }

            if (unlockMgr.canUnlockJob(World.getInstance().player1.job)) {
                addUnlockTip(0);
            }
        }

        else if ((id == 101)) {
            SoundManager.getInstance().playSoundById(1001);
            CharacterModel slotModel = World.getInstance().player2;
            upgradeJob(slotModel);
            World.getInstance().player2.setPositionVector(centerSlotPos);
            if (!unlockMgr.isJobUnlocked(World.getInstance().player2.job)) {
                jobButton2.setVisibility(VISIBLE);
                jobLabel2.setVisibility(VISIBLE);
                jobLabel2.text = getPriceString(World.getInstance().player2.job);
            }
            else {
                jobButton2.setVisibility(INVISIBLE);
                jobLabel2.setVisibility(INVISIBLE);
            }

            if (unlockMgr.canUnlockJob(World.getInstance().player2.job)) {
                addUnlockTip(1);
            }

        }

        else if ((id == 102)) {
            SoundManager.getInstance().playSoundById(1001);
            CharacterModel slotModel = World.getInstance().player3;
            upgradeJob(slotModel);
            World.getInstance().player3.setPositionVector(rightSlotPos);
            if (!unlockMgr.isJobUnlocked(World.getInstance().player3.job)) {
                jobButton3.setVisibility(VISIBLE);
                jobLabel3.setVisibility(VISIBLE);
                jobLabel3.text = getPriceString(World.getInstance().player3.job);
            }
            else {
                jobButton3.setVisibility(INVISIBLE);
                jobLabel3.setVisibility(INVISIBLE);
            }

            if (unlockMgr.canUnlockJob(World.getInstance().player3.job)) {
                addUnlockTip(2);
            }
        }
    }

    /**
     * Buy buttons (ids 200–202) are 70 scaled wide and 75 unscaled tall, at x = 45 + 160·slot and
     * y = 125 (scaled). Each price label sits 52 scaled units below its button, 20 high. For each
     * slot, the button and label are hidden if the job is already unlocked, and an unlock tip is
     * added if canUnlockJob allows it.
     */
    public void createJobButtons()
    {
        int x = (int) (45 * DeviceInfo.screenScale.x);
        int y = (int) (125 * DeviceInfo.screenScale.y);
        int deltaX = (int) (160 * DeviceInfo.screenScale.x);
        int width = (int) (70 * DeviceInfo.screenScale.x);
        int height = 75;
        int labelDeltaY = (int) (52 * DeviceInfo.screenScale.y);
        int textColor = Color.argb(0xff, 0xff, 0xff, 0xff);
        int strokeColor = Color.argb(0xff, 0x40, 0x2E, 0x1F);

        JobUnlockManager unlockMgr = JobUnlockManager.getInstance();
        // Products are loaded before the first getPriceString call below, so the price labels can
        // find them.
        if (!IapManager.getInstance().initialized) {
            IapManager.getInstance().loadProducts();
        }

        jobButton1 = WidgetFactory.addTransparentButton(this, touchListener, x, y, width, height);
        jobButton1.setId(200);
        jobLabel1 = WidgetFactory.addOutlineLabel(
            this, getPriceString(World.getInstance().player1.job),
            Paint.Align.CENTER, new Rect(x, y + labelDeltaY, width, 20),
            13, 4, textColor, strokeColor, "font/MAFT____.TTF");
        if (unlockMgr.isJobUnlocked(World.getInstance().player1.job))
        {
            jobButton1.setVisibility(INVISIBLE);
            jobLabel1.setVisibility(INVISIBLE);
        }

        if (unlockMgr.canUnlockJob(World.getInstance().player1.job)) {
            addUnlockTip(0);
        }

        x += deltaX;
        jobButton2 = WidgetFactory.addTransparentButton(this, touchListener, x, y, width, height);
        jobButton2.setId(201);
        jobLabel2 = WidgetFactory.addOutlineLabel(
            this, getPriceString(World.getInstance().player2.job),
            Paint.Align.CENTER, new Rect(x, y + labelDeltaY, width, 20),
            13, 4, textColor, strokeColor, "font/MAFT____.TTF");
        if (unlockMgr.isJobUnlocked(World.getInstance().player2.job)) {
            jobButton2.setVisibility(INVISIBLE);
            jobLabel2.setVisibility(INVISIBLE);
        }

        if (unlockMgr.canUnlockJob(World.getInstance().player2.job)) {
            addUnlockTip(1);
        }

        x += deltaX;
        jobButton3 = WidgetFactory.addTransparentButton(this, touchListener, x, y, width, height);
        jobButton3.setId(202);
        jobLabel3 =WidgetFactory.addOutlineLabel(
            this, getPriceString(World.getInstance().player3.job),
            Paint.Align.CENTER, new Rect(x, y + labelDeltaY, width, 20),
            13, 4, textColor, strokeColor, "font/MAFT____.TTF");
        if (unlockMgr.isJobUnlocked(World.getInstance().player3.job)) {
            jobButton3.setVisibility(INVISIBLE);
            jobLabel3.setVisibility(INVISIBLE);
        }

        if (unlockMgr.canUnlockJob(World.getInstance().player3.job)) {
            addUnlockTip(2);
        }
    }

    /**
     * Records an IAP buy action in touchState and stores the clicked slot's job in
     * touchState.startX for whoever reads touchState. An unknown id still sets the action but
     * leaves startX unchanged.
     */
    public void onBuyClick(int id)
    {
        touchState.action = ActionType.ACTION_IAP_BUY;
        if (id == 200) {
            touchState.startX = World.getInstance().player1.job;
        }
        else if (id == 201)
        {
            touchState.startX = World.getInstance().player2.job;
        }
        else if (id == 202)
        {
            touchState.startX = World.getInstance().player3.job;
        }
    }

    /**
     * Reattaches a pending dialog on top of the other views and adds the stage's hint view once if
     * it was flagged. It then recomputes the rating, and calls setRating only when the rating
     * differs from lastState. The stage must be a SelectPlayerStage, or the casts throw
     * ClassCastException.
     */
    @Override
    public void onEnter()
    {
        if (dialogShown) {
            addView(dialog);
            dialog.bringToFront();
            dialogShown = false;
        }
        
        if (pendingAddView)
        {
            pendingAddView = false;
            addView(((SelectPlayerStage) stage).hintView);
        }
        
        if (lastState != ((SelectPlayerStage) stage).computeRating())
        {
            lastState = ((SelectPlayerStage) stage).computeRating();
            setRating(lastState);
        }
    }

    /**
     * The slot here is 1-based: 1, 2, or anything else for the third slot, unlike addUnlockTip's
     * 0-based index. The bubble sits at x = 7 + 160·(slot − 1) and y = 225, all scaled. For
     * example, slot 2 at scale 1 gives x = 167.
     */
    public void showUnlockTip(int slot)
    {
        SoundManager.getInstance().playSoundById(1001);
        Vector2 pos = new Vector2(7 * DeviceInfo.screenScale.x, 225 * DeviceInfo.screenScale.y);
        int deltaX = (int) (160 * DeviceInfo.screenScale.x);
        int job;
        if (slot == 1) {
            job = World.getInstance().player1.job;
        }
        else if (slot == 2) {
            job = World.getInstance().player2.job;
            pos.x += deltaX;
        }
        else {
            job = World.getInstance().player3.job;
            pos.x += deltaX * 2;
        }
        // job tips are consecutive string resources
        int id = job + 2131034248;
        String tip = GameResources.getLocalizedString(id);
        InfoBubble ib = new InfoBubble(MainController.context);
        ib.show(tip, pos, this);
        addView(ib);
    }

    /**
     * Applies onButtonClick's show/hide rule to all three slots at once, refreshing the price text
     * for locked jobs, but adds no unlock tips.
     */
    public void refreshLabels()
    {
        JobUnlockManager unlockMgr = JobUnlockManager.getInstance();
        if (unlockMgr.isJobUnlocked(World.getInstance().player1.job)) {
            jobButton1.setVisibility(INVISIBLE);
            jobLabel1.setVisibility(INVISIBLE);
        }
        else {
            jobButton1.setVisibility(VISIBLE);
            jobLabel1.setVisibility(VISIBLE);
            jobLabel1.text = getPriceString(World.getInstance().player1.job);
        }
        if (unlockMgr.isJobUnlocked(World.getInstance().player2.job)) {
            jobButton2.setVisibility(INVISIBLE);
            jobLabel2.setVisibility(INVISIBLE);
        }
        else {
            jobButton2.setVisibility(VISIBLE);
            jobLabel2.setVisibility(VISIBLE);
            jobLabel2.text = getPriceString(World.getInstance().player2.job);
        }
        if (unlockMgr.isJobUnlocked(World.getInstance().player3.job)) {
            jobButton3.setVisibility(INVISIBLE);
            jobLabel3.setVisibility(INVISIBLE);
        }
        else {
            jobButton3.setVisibility(VISIBLE);
            jobLabel3.setVisibility(VISIBLE);
            jobLabel3.text = getPriceString(World.getInstance().player3.job);
        }
    }

    /**
     * Plays the click sound and marks touchState with ACTION_DONE for whatever reads touchState.
     */
    public void onDone()
    {
        SoundManager.getInstance().playSoundById(1001);
        touchState.action = ActionType.ACTION_DONE;
    }

    /**
     * Loads the localized info and info2 button bitmaps. This must run before createButtons, whose
     * info buttons are built from infoBitmap.
     */
    public void loadInfoBitmaps() {
        String fileName = "info.png";

        Bitmap bitmap = null;
        String path = GameResources.toLocalizedPngName(fileName, true);
        path = GameResources.getButtonImagePath(path);
        bitmap = AssetUtil.loadBitmap(path);
        infoBitmap = bitmap;

        fileName = "info2.png";
        path = GameResources.toLocalizedPngName(fileName, true);
        path = GameResources.getButtonImagePath(path);
        bitmap = AssetUtil.loadBitmap(path);
        infoBitmap2 = bitmap;
    }

    /**
     * Android bitmaps cannot be drawn after recycle, so this belongs only where the info buttons
     * are no longer shown.
     */
    public void recycleBitmaps()
    {
        infoBitmap2.recycle();
        infoBitmap.recycle();
    }

    /**
     * For each slot whose job is 3, 4 or 5, reports a successful purchase of the matching unlock
     * product to MainController. Slots that share one of these jobs report the same product more
     * than once.
     */
    public void unlockHardwareItems()
    {
        if (World.getInstance().player1.job == 3) {
            MainController.instance.onPurchaseOk("hw_unlock1_cn");
        }
        else if (World.getInstance().player1.job == 4) {
            MainController.instance.onPurchaseOk("hw_unlock2_cn");
        }
        else if (World.getInstance().player1.job == 5) {
            MainController.instance.onPurchaseOk("hw_unlock3_cn");
        }
        
        if (World.getInstance().player2.job == 3) {
            MainController.instance.onPurchaseOk("hw_unlock1_cn");
        }
        else if (World.getInstance().player2.job == 4) {
            MainController.instance.onPurchaseOk("hw_unlock2_cn");
        }
        else if (World.getInstance().player2.job == 5) {
            MainController.instance.onPurchaseOk("hw_unlock3_cn");
        }
        
        if (World.getInstance().player3.job == 3) {
            MainController.instance.onPurchaseOk("hw_unlock1_cn");
        }
        else if (World.getInstance().player3.job == 4) {
            MainController.instance.onPurchaseOk("hw_unlock2_cn");
        }
        else if (World.getInstance().player3.job == 5) {
            MainController.instance.onPurchaseOk("hw_unlock3_cn");
        }
    }
}
