package com.lantenor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lantenor.callback.ValueCallback;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.Texture2D;
import com.lantenor.herocn.R;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.SettingManager;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameConfig;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.SoundManager;
import com.lantenor.util.CsvLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * Through ValueCallback, MessageDialog button results arrive in onResult, and through GLDrawable,
 * draw is called with the GL context for each frame.
 */
public class TitleView extends UIView implements ValueCallback,GLDrawable {


	/**
	 * Fully opaque orange-gold fill for every outline label this view adds; shadowColor is the
	 * near-black outline colour that goes with it.
	 */
	public final static int textColor = Color.argb(255, 255, 186, 33);
	public final static int shadowColor = Color.argb(255, 5, 2, 0);

	/**
	 * Static, so one value is shared by all instances and outlives any single view: show2 sets it
	 * to false, and onButtonTag sets it to true when an existing record is opened.
	 */
	public static boolean recordsChanged=false;

	public TitleView(Context context) {
		super(context);
	}

	/**
	 This is called when an dialog emits a button is clicked.

	 @param result button result.
	 @param dialog dialog view.
	 */
	@Override
	public void onResult(int result, MessageDialog dialog) {

		// The click sound plays before the result is checked, so both dialog buttons give the same
		// feedback.
		SoundManager.getInstance().playSoundById(1001);

		// Result 0 only dismisses the dialog, and result 1 passes the dialog's tag on; any other
		// value leaves the dialog on screen.
		if (result == 0) {
			// Do nothing
			removeView(dialog);

		} else if (result == 1) {

			// The tag is the MenuTag that showDeleteConfirm stored, such as TAG_DEL_RECORD_2, so
			// whatever reads touchState learns which slot was confirmed.
			touchState.action = ActionType.ACTION_COMMON;
			touchState.extra = dialog.getTag();
			removeView(dialog);
		}
	}

	/**
	 * The two buttons sit at the same position, and setMusicEnabled keeps one visible and the
	 * other invisible.
	 */
	ImageButton musicOnButton;
	ImageButton musicOffButton;

	/**
	 The music button has been turn on or off.

	 @param isOn if the value equals true then the music enables. Otherwise it disables.
	 */
	public void setMusicEnabled(boolean isOn) {
		// When music is on, the button tagged TAG_MUSIC_OFF, loaded from musicon.png, is shown, so
		// the visible icon matches the current state.
		if (isOn) {
			musicOffButton.setVisibility(View.VISIBLE);
			musicOnButton.setVisibility(View.INVISIBLE);
		} else {
			musicOnButton.setVisibility(View.VISIBLE);
			musicOffButton.setVisibility(View.INVISIBLE);
		}
		// The new state is written to SettingManager after the icons are swapped; layoutButtons
		// calls this with the stored value, so the icons start out matching the setting.
		SettingManager.getInstance().setMusicOn(isOn);
	}

	ImageButton soundOnButton;
	ImageButton soundOffButton;

	/**
	 The sound button has been turn on or off.

	 @param isOn if the value equals true then the sound enables. Otherwise it disables.
	 */
	public void setSoundEnabled(boolean isOn) {
		// Uses the same scheme as the music pair: sound on shows soundOffButton, which is loaded
		// from effectsoundon.png.
		if (isOn) {
			soundOffButton.setVisibility(View.VISIBLE);
			soundOnButton.setVisibility(View.INVISIBLE);
		} else {
			soundOnButton.setVisibility(View.VISIBLE);
			soundOffButton.setVisibility(View.INVISIBLE);
		}
		SettingManager.getInstance().setSoundOn(isOn);
	}

	/**
	 * refreshRecordN rebuilds these buttons; a delete button stays null while its slot is expired,
	 * so every user checks it for null.
	 */
	ImageButton record1Button;
	ImageButton record2Button;
	ImageButton record3Button;
	ImageButton deleteRecord1Button;
	ImageButton deleteRecord2Button;
	ImageButton deleteRecord3Button;
	ImageButton aboutButton;
	ImageButton backToTitleButton;
	ImageButton linkButton;
	ImageButton titleButton;
	
	/**
	 * The slot to delete travels as the dialog's tag, and setting dialogManager to this view sends
	 * the dialog's button result to onResult.
	 */
	private void showDeleteConfirm(MenuTag tag) {
		String messageText = GameResources
				.getLocalizedString(R.string.TITLE_DELETE_CONFIRM);
		MessageDialog confirmView = new MessageDialog(MainController.context);
		confirmView.show(messageText);
		this.addView(confirmView);
		confirmView.dialogManager = this;
		confirmView.setTag(tag);
	}
	
	/**
	 Record slot (1-3) to refresh on the next onEnter, or -1 for none.
	 */
	public int pendingRefresh = -1;
	
	/**
	 * Lays out the top row from left to right by adding to buttonX; at scale 1 with no market
	 * icon, the link is at x=20, music at 60, sound at 120 and about at 180.
	 */
	private void layoutButtons() {

		SettingManager sm = SettingManager.getInstance();
		// Add buttons.
		refreshRecord1();
		refreshRecord2();
		refreshRecord3();

		// The row's y offset is 8 pixels scaled, and it is shared by every top-row button except
		// the link.
		final int buttonY = (int)(8*DeviceInfo.screenScale.y) ;
		int buttonX = (int)(20*DeviceInfo.screenScale.x);

		// The market icon is scaled to the screen and placed with buttonY for both coordinates
		// (x=buttonY, y=buttonY+3).
		if (MainController.marketShow) {
			Bitmap marketIcon = BitmapFactory.decodeResource(
					MainController.resources, R.drawable.lantenor_nd91_icon);
			marketIcon = AssetUtil.scaleBitmap(marketIcon, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
			WidgetFactory.addImageButtonAt(this, touchListener, buttonY, buttonY+3, marketIcon).setTag(MenuTag.TAG_91_LINK);
			// The icon was already scaled, so its width is in screen pixels; the row then starts
			// 20 scaled pixels past it.
			buttonX = (int)(marketIcon.getWidth()+20*DeviceInfo.screenScale.x);
			
		}

		if (true) {
            int margin=7;
            // The link logo sits 7 scaled pixels lower than the other top-row buttons.
            int targetY=buttonY+(int)(margin*DeviceInfo.screenScale.y);

			linkButton = WidgetFactory.addImageButtonAt(this, touchListener,
					buttonX, targetY, lantenorLogo1);
			linkButton.setTag(MenuTag.TAG_LANTENOR_LINK);
		}

		buttonX += (int)(40*DeviceInfo.screenScale.x);
		// Both music buttons are placed at the same (buttonX, buttonY), so they overlap exactly.
		musicOffButton = WidgetFactory.addImageButtonFromPath(this, touchListener,
				buttonX, buttonY, "title/musicon.png");
		if (musicOffButton != null)
			musicOffButton.setTag(MenuTag.TAG_MUSIC_OFF);
		musicOnButton = WidgetFactory.addImageButtonFromPath(this, touchListener,
				buttonX, buttonY, "title/musicoff.png");
		if (musicOffButton != null)
			musicOnButton.setTag(MenuTag.TAG_MUSIC_ON);
		// Sets which of the two music icons shows, based on the saved setting.
		setMusicEnabled(sm.isMusicOn());

		buttonX += (int)(60*DeviceInfo.screenScale.x);
		soundOffButton = WidgetFactory.addImageButtonFromPath(this, touchListener,
				buttonX, buttonY, "title/effectsoundon.png");
		if (soundOffButton != null)
			soundOffButton.setTag(MenuTag.TAG_SOUND_OFF);
		soundOnButton = WidgetFactory.addImageButtonFromPath(this, touchListener,
				buttonX, buttonY, "title/effectsoundoff.png");
		if (soundOnButton != null)
			soundOnButton.setTag(MenuTag.TAG_SOUND_ON);
		setSoundEnabled(sm.isSoundOn());

		buttonX += (int)(60*DeviceInfo.screenScale.x);
		// aboutBitmap comes from loadBitmaps, which therefore must run before this method.
		aboutButton = WidgetFactory.addImageButtonAt(this, touchListener,
				buttonX, buttonY, aboutBitmap);
		if (aboutButton != null)
			aboutButton.setTag(MenuTag.TAG_ABOUT);


	}

	ImageButton backButton;

	/**
	 * GL textures that draw reloads whenever they are null; onInit releases them.
	 */
	Texture2D bgLayer0;
	Texture2D bgLayer1;

	/**
	 * A new builder is created on every showExitDialog call, and this field holds the latest one.
	 */
	AlertDialog.Builder exitDialogBuilder;

	/**
	 * Tears the screen down. recycleBitmaps dereferences every bitmap without a null check, so
	 * loadBitmaps must have run first.
	 */
	@Override
	public void onInit() {
		recycleBitmaps();
		
		// Setting the field to null after release makes draw load a fresh texture rather than draw
		// the released one.
		if(bgLayer0!=null){
			bgLayer0.release();
			bgLayer0=null;
		}
		if(bgLayer1!=null){
			bgLayer1.release();
			bgLayer1=null;
		}

		// While this is null, drawAnimation draws nothing; show2 creates a new animation.
		if(backgroundAnimation!=null){
			backgroundAnimation.dispose();
			backgroundAnimation=null;
		}

	}
	
	/**
	 * Applies a refresh that was put off until the view is entered again, so the slot button
	 * reflects changed record data.
	 */
	@Override
	public void onEnter(){
		// Values 1 to 3 choose refreshRecord1 to refreshRecord3; any other value is only reset.
		// For example, pendingRefresh=2 rebuilds slot 2, then goes back to -1.
		if (pendingRefresh != -1) {
			switch (pendingRefresh) {
			case 1:
				refreshRecord1();
				break;
			case 2:
				refreshRecord2();
				break;
			case 3:
				refreshRecord3();
				
			default:
				break;
			}
			// The reset makes each request run only once.
			pendingRefresh = -1;
		}		
	}
	
	
	/**
	 * Built during field initialisation, so it exists before layoutButtons runs; every button this
	 * view creates, including those on aboutPanel, gets this one listener.
	 */
	MenuTouchListener touchListener = new MenuTouchListener(this);
	
	/**
	 * All of these are loaded together in loadBitmaps and recycled together in recycleBitmaps;
	 * refreshRecordN uses bitmapFile02 for an expired slot and bitmapFile12 for any other.
	 */
	Bitmap lantenorLogo1;
	Bitmap lantenorLogo2;
	Bitmap bitmapFile01;
	Bitmap bitmapFile02;
	Bitmap bitmapFile11;
	Bitmap bitmapFile12;

	Bitmap bitmapDelFile;
	Bitmap bitmapDelFile2;
	Bitmap bitmapDoneButton2;
	Bitmap bitmapDoneButton1;

	/**
	 * show2 fetches the manager. nameInput is null until the first name dialog, and each new
	 * dialog replaces it.
	 */
	InputMethodManager inputMethodManager;
	EditText nameInput;

	/**
	 * Pressing back on the title screen opens an exit confirmation rather than leaving at once.
	 */
	@Override
	public void onExit() {
		AssetUtil.logVerbose("TitleView onBackPressed : onBackPressed is called");
		showExitDialog();
	}

	/**
	 * Draws the back layer centred at scale 1, then the front layer 10 pixels above centre with
	 * its x scale corrected by screenScale.y/screenScale.x. For example, a scale of (1.5, 1.2)
	 * gives an x scale of 0.8. The animation is drawn last, so it lies on top.
	 */
	@Override
	public void draw(GL10 gl) {
        final Vector2 vscale = Vector2.ONE;
		// Lazy loading lets draw work after onInit or before show2; if the load gives null, the
		// next check skips the draw and loading is tried again next frame.
		if(bgLayer0==null){
			AssetUtil.logVerbose("titleView draw:mBg == nil");
			bgLayer0 = Texture2D
					.fromPath("title/main_title_bg0.png");
		}
		if(bgLayer0!=null){
			bgLayer0.drawScaled(gl,
						GameResources.getHalfWidth(),
						GameResources.getHalfHeight(),
						vscale.x,
						vscale.y
				);
		}
		// A reload here always uses title/main_title_bg1.png, not the language-specific image that
		// show2 picks.
		if(bgLayer1==null){
			AssetUtil.logVerbose("titleView draw:mBg == nil");
			bgLayer1 = Texture2D
					.fromPath("title/main_title_bg1.png");
		}
		if(bgLayer1!=null){
			bgLayer1.drawScaled(gl,
					GameResources.getHalfWidth(),
					GameResources.getHalfHeight()-10,
					vscale.x/DeviceInfo.screenScale.x*DeviceInfo.screenScale.y,
					vscale.y
			);
		}

		// Drawn after both layers so the circle blends over them.
		drawAnimation(gl);
		
	}
	/**
	 Initialize variables.
	 */
	public void show2() {
		
		// Clears the shared flag each time the title screen is built.
		recordsChanged = false;

		bgLayer0 = Texture2D
				.fromPath("title/"+"main_title_bg0.png");

		final LanguageManager lm = LanguageManager.getInstance();
		int languageIndex = lm.getLanguageIndex();
		inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		String imgPath = "title/main_title_bg1.png";
		// Language 0 maps to CN, 1 to HK and 3 to JP; any other index, such as 2, keeps the
		// default path, which toLocalizedPngName then resolves.
		if (languageIndex == 0) {
			imgPath = "TextImage/CN/other/main_title_bg1_cn.png";
		} else if (languageIndex == 1) {
			imgPath = "TextImage/HK/other/main_title_bg1_hk.png";
		} else if (languageIndex == 3) {
			imgPath = "TextImage/JP/other/main_title_bg1_jp.png";
		}
		
		bgLayer1=Texture2D
				.fromPath(GameResources.toLocalizedPngName(imgPath, false));
		

		// Clearing these references means the refreshRecordN calls inside layoutButtons add new
		// buttons without calling removeView on earlier ones.
		record1Button = null;
		deleteRecord1Button = null;

		record2Button = null;
		deleteRecord2Button = null;

		record3Button = null;
		deleteRecord3Button = null;

		// Must precede layoutButtons, which places lantenorLogo1, aboutBitmap and the file bitmaps.
		loadBitmaps();

		layoutButtons();

		// The version sits right-aligned in a box 25 high at the top, 20% of the screen wide and
		// ending 20 pixels from the right edge. At width 800, the box spans x=620 to 780.
		String versionString = String.format(GameResources.getLocalizedString(R.string.VERSION_LABEL),
				GameConfig.versionName);
        final float space=0.2f*GameResources.getScreenWidth();
		WidgetFactory.addOutlineLabel(this,
				versionString, Paint.Align.RIGHT,
				new Rect(GameResources.getScreenWidth() - space-20, 0, space, 25),
						12, 2, textColor, shadowColor, null).hasOutline=true;
		
		final float space2=0.4f*GameResources.getScreenWidth();
		final float targetY=GameResources.getScreenHeight()-20;

		WidgetFactory.addOutlineLabel(
				this,
				GameResources.getLocalizedString(R.string.TITLE_COPYRIGHT),
				Paint.Align.RIGHT,
				new Rect(GameResources.getScreenWidth() - space2, targetY, space2, 20),
						 14, 
						 2, 
						 textColor, 
						 shadowColor, 
						 null).hasOutline = true;
		
		// drawAnimation draws this animation every frame, and play starts it.
		backgroundAnimation=EffectPresets.getInstance().createMagicCircle();
		backgroundAnimation.play();
	}

	/**
	 * Frees each bitmap that loadBitmaps loaded; every field must be non-null, and loadBitmaps
	 * must run again before any layout uses them.
	 */
	public void recycleBitmaps() {
		aboutBitmap2.recycle();
		aboutBitmap.recycle();
		lantenorLogo2.recycle();
		lantenorLogo1.recycle();

		bitmapFile01.recycle();
		bitmapFile02.recycle();
		bitmapFile11.recycle();
		bitmapFile12.recycle();

		bitmapDelFile2.recycle();
		bitmapDelFile.recycle();
		bitmapDoneButton2.recycle();
		bitmapDoneButton1.recycle();
	}

	/**
	 * The two about images are localized button images with dynamic text, and the rest come from
	 * fixed asset paths.
	 */
	public void loadBitmaps() {
		final boolean isDynamicText = true;
		
		aboutBitmap2 = AssetUtil.loadBitmap(GameResources
				.getButtonImagePath(GameResources.toLocalizedPngName("about2.png", isDynamicText)));
		
		aboutBitmap = AssetUtil.loadBitmap(GameResources
				.getButtonImagePath(GameResources.toLocalizedPngName("about.png", isDynamicText)));
		lantenorLogo2 = AssetUtil.loadBitmap("common/lantenor2.png");
		lantenorLogo1 = AssetUtil.loadBitmap("common/lantenor1.png");
		
		bitmapFile01 = AssetUtil.loadBitmap("title/"+"file0_1.png");
		bitmapFile02 = AssetUtil.loadBitmap("title/"+"file0_2.png");

		bitmapFile11 = AssetUtil.loadBitmap("title/"+"file1_1.png");
		bitmapFile12  = AssetUtil.loadBitmap("title/"+"file1_2.png");

		bitmapDelFile2 = AssetUtil.loadBitmap("title/"+"delfile2.png");
		bitmapDelFile = AssetUtil.loadBitmap("title/"+"delfile.png");
		bitmapDoneButton2 = AssetUtil.loadBitmap("UI/SD/but_done2.png");
		bitmapDoneButton1 = AssetUtil.loadBitmap("UI/SD/but_done1.png");
	}

	/**
	 * Shows only the music and sound icon that matches the setting, leaving its partner invisible
	 * from hideButtons. backToTitleButton must already exist, which means showAbout has run.
	 */
	public void showButtons() {
		if (SettingManager.getInstance().isMusicOn()) {
			musicOffButton.setVisibility(View.VISIBLE);
		} else {
			musicOnButton.setVisibility(View.VISIBLE);
		}
		if (SettingManager.getInstance().isSoundOn()) {
			soundOffButton.setVisibility(View.VISIBLE);
		} else {
			soundOnButton.setVisibility(View.VISIBLE);
		}
		record1Button.setVisibility(View.VISIBLE);
		record2Button.setVisibility(View.VISIBLE);
		record3Button.setVisibility(View.VISIBLE);
		if (deleteRecord1Button != null)
			deleteRecord1Button.setVisibility(View.VISIBLE);
		if (deleteRecord2Button != null)
			deleteRecord2Button.setVisibility(View.VISIBLE);
		if (deleteRecord3Button != null)
			deleteRecord3Button.setVisibility(View.VISIBLE);
		aboutButton.setVisibility(View.VISIBLE);
		backToTitleButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the slot, setting and about buttons for the about panel; the link button and the slot
	 * labels stay visible.
	 */
	public void hideButtons() {

		musicOffButton.setVisibility(View.INVISIBLE);
		musicOnButton.setVisibility(View.INVISIBLE);
		soundOffButton.setVisibility(View.INVISIBLE);
		soundOnButton.setVisibility(View.INVISIBLE);
		record1Button.setVisibility(View.INVISIBLE);
		record2Button.setVisibility(View.INVISIBLE);
		record3Button.setVisibility(View.INVISIBLE);
		if (deleteRecord1Button != null)
			deleteRecord1Button.setVisibility(View.INVISIBLE);
		if (deleteRecord2Button != null)
			deleteRecord2Button.setVisibility(View.INVISIBLE);
		if (deleteRecord3Button != null)
			deleteRecord3Button.setVisibility(View.INVISIBLE);
		aboutButton.setVisibility(View.INVISIBLE);
	}

	Bitmap aboutBitmap2;
	Bitmap aboutBitmap;
	UIView aboutPanel;

	/**
	 * Builds a new panel on each call with a scaled background, a back button tagged
	 * TAG_BACK_TO_TITLE, a localized header image and a WebView that shows an HTML file chosen by
	 * language suffix.
	 */
	public void showAbout() {
		hideButtons();

		String filename = "title_about"
				+ LanguageManager.getInstance().getLanguageSuffix() + ".html";

		aboutPanel = new UIView(MainController.context);
		
		Bitmap bgBitmap = AssetUtil.loadScaledBitmap("other/bg_about.png", DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(aboutPanel, bgBitmap, new Vector2(0,0), false);
		// Add buttons.
		backToTitleButton=WidgetFactory.addImageButton(aboutPanel, touchListener);
		backToTitleButton.setTag(MenuTag.TAG_BACK_TO_TITLE);
		
		final float MARGIN=GameResources.getScreenWidth()*0.5f;
		
		String filePath=GameResources.getOtherImagePath(GameResources.toLocalizedPngName("About3.png", true));
		WidgetFactory.addImageViewFromPath(aboutPanel, filePath, new Vector2(MARGIN, 27), true);
		
		// The WebView is placed at (60, spaceRow) with size (screenWidth-120,
		// screenHeight-10-spaceRow); at 800x480 and scale 1, that is 680x416 at (60, 54).
		float spaceRow=54.f*DeviceInfo.screenScale.y;
		
		 WebView webView = new WebView(MainController.context);
		 webView.setLayoutParams(new AbsoluteLayout.LayoutParams(
	                (int)(GameResources.getScreenWidth()-2.0f*60.0f), 
	                (int)(GameResources.getScreenHeight()-10-spaceRow), 
	                (int)60.0f, 
	                (int)spaceRow                
	            ));
		   // 设置Web视图
		webView.setBackgroundColor(Color.alpha(0)); 
		  final String mimeType = "text/html";
		  final String encoding = "utf-8";
		  // This prefix is joined to the front of the file text, and the whole string is loaded
		  // with a null base URL.
		  final String reprintText = "<HTML>";
		  // The file is read as UTF-8, which matches the encoding given to loadDataWithBaseURL.
		  String source = CsvLoader.readTextWithEncoding("html/"+filename, encoding);
		  webView.loadDataWithBaseURL(null, reprintText+source,
		                mimeType, encoding, null);
		  aboutPanel.addView(webView);

		addView(aboutPanel);
	}

	Animation2 backgroundAnimation;
	
	/**
	 * Advances the animation at half speed; for example, a deltaTime of 0.033 adds 0.0165. The
	 * blend mode (SRC_ALPHA, ONE) adds the circle's colour to what lies beneath, which brightens
	 * it.
	 */
	public void drawAnimation(GL10 gl){

		if(backgroundAnimation!=null){

			float dt=(float)(MainController.deltaTime*0.5);

			backgroundAnimation.update(dt);

			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			
			// The circle is drawn twice per frame: at full size 30 px left of the screen's right edge,
			// then at 0.68 scale. The scale goes back to one so the next frame's first draw is
			// full size.
			backgroundAnimation.drawAt(gl,	new Vector2(
					GameResources.getScreenWidth()-30,
					30));

			backgroundAnimation.setScale(new Vector2(                              
		               0.68f,                              
		               0.68f
		               )                              
		        );   
			// These offsets scale with the screen, unlike the first copy's fixed pixel offsets.
			final float x=202*DeviceInfo.screenScale.x;
			final float y=50*DeviceInfo.screenScale.y;
			backgroundAnimation.drawAt(gl,new Vector2(y,x));
			backgroundAnimation.setScale(Vector2.ONE);

			// Restores normal alpha blending so later GL drawing is not additive.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			}
	}

	
	
	/**
	 * Rebuilds slot 1 from slot0Record after removing its old buttons. An expired slot gets
	 * bitmapFile02, one "new record" label and no delete button. Otherwise, it gets a name label,
	 * a label with the formatted level and a delete button. At scale 1, the button is at (20,258),
	 * the name box at (40,261), the level box at (30,283) and the delete button at (120,255).
	 */
	public void refreshRecord1() {
		if (record1Button != null) {
			this.removeView(record1Button);
			record1Button = null;
		}
		if (deleteRecord1Button != null) {
			this.removeView(deleteRecord1Button);
			deleteRecord1Button = null;
		}

		final GameRecordMgr recordMgr = GameRecordMgr.getInstance();
		String recordName = recordMgr.slot0Record.name;
		String recordContent = GameResources.formatDuration(recordMgr.slot0Record.level);

		// Add buttons.
		int buttonX = (int)(20*DeviceInfo.screenScale.x);
		int buttonY = (int)(258*DeviceInfo.screenScale.y);
		Bitmap fileBitmap;
		if (recordMgr.slot0Record.isExpired())
		{
			fileBitmap = bitmapFile02;
		}else{
			fileBitmap = bitmapFile12;
		}
			
		record1Button = WidgetFactory.addImageButtonAt(this, touchListener, buttonX,
				buttonY, fileBitmap);
		if (record1Button != null)
			record1Button.setTag(MenuTag.TAG_RECORD_1);

		Rect layout = new Rect();
		if (recordMgr.slot0Record.isExpired()) {

			layout.setBounds(buttonX + 20, buttonY + 10, 105.f, 35.f);
			WidgetFactory.addOutlineLabel(this, GameResources
					.getLocalizedString(R.string.NEW_RECORD_NAME), Paint.Align.CENTER,
					layout, 12, 2, textColor, shadowColor, "font/MAFT____.TTF").hasOutline=true;
			deleteRecord1Button = null;
		} else {
			layout.setBounds(buttonX + 20, buttonY + 3, 90.f, 20.f);
			WidgetFactory.addOutlineLabel(this, recordName, Paint.Align.CENTER,
					layout, 12, 2, textColor, shadowColor, "font/MAFT____.TTF").hasOutline=true;
			layout.setBounds(buttonX + 10, buttonY + 25, 125.f, 20.f);
			WidgetFactory.addOutlineLabel(this, recordContent,
					Paint.Align.CENTER, layout, 12, 2, textColor, shadowColor, null).hasOutline=true;
			// The 100 is added unscaled after scaling; at scale 1.5 this gives 30+100=130.
			buttonX = (int)(20*DeviceInfo.screenScale.x+100);
			buttonY = (int)(255*DeviceInfo.screenScale.y);
			deleteRecord1Button = WidgetFactory.addImageButtonAt(this,
					touchListener, buttonX, buttonY, bitmapDelFile);
			if (deleteRecord1Button != null)
				deleteRecord1Button.setTag(MenuTag.TAG_DEL_RECORD_1);
		}
	}

	/**
	 * Works like refreshRecord1 but reads slot1Record at x=170 scaled, and its new-record label is
	 * offset by 25 rather than 20; at scale 1, the delete button is at (270,255).
	 */
	public void refreshRecord2() {
		if (record2Button != null) {
			this.removeView(record2Button);
			record2Button = null;
		}
		if (deleteRecord2Button != null) {
			this.removeView(deleteRecord2Button);
			deleteRecord2Button = null;
		}

		final GameRecordMgr recordMgr = GameRecordMgr.getInstance();
		String recordName = recordMgr.slot1Record.name;
		String recordContent = GameResources.formatDuration(recordMgr.slot1Record.level);

		int buttonX = (int)(170*DeviceInfo.screenScale.x);
		int buttonY = (int)(258*DeviceInfo.screenScale.y);
		Bitmap fileBitmap;
		if (recordMgr.slot1Record.isExpired())
		{
			fileBitmap = bitmapFile02;
		}else{
			fileBitmap = bitmapFile12;
		}
		record2Button = WidgetFactory.addImageButtonAt(this, touchListener, buttonX,
				buttonY, fileBitmap);
		if (record2Button != null)
			record2Button.setTag(MenuTag.TAG_RECORD_2);

		Rect layout = new Rect();
		if (recordMgr.slot1Record.isExpired()) {
		    layout.setBounds(buttonX + 25, buttonY + 10, 105, 35);
			WidgetFactory.addOutlineLabel(this, GameResources
					.getLocalizedString(R.string.NEW_RECORD_NAME),
					Paint.Align.CENTER, layout, 12, 2, textColor, shadowColor, "font/MAFT____.TTF").hasOutline=true;
			deleteRecord2Button = null;
		} else {
			layout.setBounds(buttonX + 20, buttonY + 3, 90, 20);
			WidgetFactory.addOutlineLabel(this, recordName, Paint.Align.CENTER,
					layout, 12, 2, textColor, shadowColor, "font/MAFT____.TTF").hasOutline=true;
			layout.setBounds(buttonX + 10, buttonY + 25, 125, 20);
			WidgetFactory.addOutlineLabel(this, recordContent,
					Paint.Align.CENTER, layout, 12, 2, textColor, shadowColor, null).hasOutline=true;

			buttonX = (int)(170*DeviceInfo.screenScale.x+100);
			buttonY = (int)(255*DeviceInfo.screenScale.y);
			deleteRecord2Button = WidgetFactory.addImageButtonAt(this,
					touchListener, buttonX, buttonY, bitmapDelFile);
			if (deleteRecord2Button != null)
				deleteRecord2Button.setTag(MenuTag.TAG_DEL_RECORD_2);
		}
	}

	/**
	 * Works like refreshRecord2 but reads slot2Record at x=320 scaled, with the delete button at
	 * (420,255) at scale 1.
	 */
	public void refreshRecord3() {
		if (record3Button != null) {
			this.removeView(record3Button);
			record3Button = null;
		}
		if (deleteRecord3Button != null) {
			this.removeView(deleteRecord3Button);
			deleteRecord3Button = null;
		}

		final GameRecordMgr recordMgr = GameRecordMgr.getInstance();
		String recordName = recordMgr.slot2Record.name;
		String recordContent = GameResources.formatDuration(recordMgr.slot2Record.level);

		int buttonX = (int)(320*DeviceInfo.screenScale.x);
		int buttonY = (int)(258*DeviceInfo.screenScale.y);
		Bitmap fileBitmap;
		
		if (recordMgr.slot2Record.isExpired())
		{
			fileBitmap = bitmapFile02;
		}else {
			fileBitmap = bitmapFile12;
		}

		record3Button = WidgetFactory.addImageButtonAt(this, touchListener, buttonX,
				buttonY, fileBitmap);
		if (record3Button != null)
			record3Button.setTag(MenuTag.TAG_RECORD_3);

		Rect layout = new Rect();

		if (recordMgr.slot2Record.isExpired()) {
			layout.setBounds(buttonX + 25, buttonY + 10, 105, 35);
			WidgetFactory.addOutlineLabel(this, GameResources
					.getLocalizedString(R.string.NEW_RECORD_NAME),
					Paint.Align.CENTER, layout, 12, 2, textColor, shadowColor, "font/MAFT____.TTF").hasOutline=true;
			deleteRecord3Button = null;
		} else {
			layout.setBounds(buttonX + 20, buttonY + 3, 90, 20);
			WidgetFactory.addOutlineLabel(this, recordName, Paint.Align.CENTER,
					layout, 12, 2, textColor, shadowColor, "font/MAFT____.TTF").hasOutline=true;
			layout.setBounds(buttonX + 10, buttonY + 25, 125, 20);
			WidgetFactory.addOutlineLabel(this, recordContent,
					Paint.Align.CENTER, layout, 12, 2, textColor, shadowColor, null).hasOutline=true;

			buttonX = (int)(320*DeviceInfo.screenScale.x+100);
			buttonY = (int)(255*DeviceInfo.screenScale.y);
			deleteRecord3Button = WidgetFactory.addImageButtonAt(this,
					touchListener, buttonX, buttonY, bitmapDelFile);
			if (deleteRecord3Button != null)
				deleteRecord3Button.setTag(MenuTag.TAG_DEL_RECORD_3);
		}
	}

	/**
	 * Stores the slot chosen in onButtonTag so confirmRecordName can find it after the name dialog
	 * closes.
	 */
	MenuTag recordTag;
	/**
	 * Maps TAG_RECORD_1 to TAG_RECORD_3 onto slot0Record to slot2Record. Tapping an expired slot
	 * for the first time only shows the info dialog and sets and saves openAll; later taps open
	 * the name dialog. Delete tags open a confirmation and return, and every other tag goes
	 * straight to touchState.
	 */
	public void onButtonTag(MenuTag tag) {
		if (tag == MenuTag.TAG_RECORD_1 || tag == MenuTag.TAG_RECORD_2
				|| tag == MenuTag.TAG_RECORD_3) {
			// If this record is a new record then show an input name dialog.

			final GameRecordMgr recordMgr = GameRecordMgr.getInstance();
			recordTag = tag;
			// Default used only before the tag checks below replace it.
			RecordSlot record = recordMgr.slot0Record;
			if (recordTag == MenuTag.TAG_RECORD_1)
				record = recordMgr.slot0Record;
			else if (recordTag == MenuTag.TAG_RECORD_2)
				record = recordMgr.slot1Record;
			else if (recordTag == MenuTag.TAG_RECORD_3)
				record = recordMgr.slot2Record;

			if (record.isExpired())
			{
				if (MainController.openAll == true)
				{
					showNameInputDialog();
					return;
				}
				else
				{
					showInfoDialog();
					MainController.openAll = true;
					MainController.instance.saveOpenAllFlag();

					return;
				}
			}

			// For an existing record, there is no return, so control also reaches the touchState
			// assignment with the record tag.
			initScrollView(null);
			recordsChanged = true;

		}

		if (tag == MenuTag.TAG_DEL_RECORD_1 || tag == MenuTag.TAG_DEL_RECORD_2
				|| tag == MenuTag.TAG_DEL_RECORD_3) {
			showDeleteConfirm(tag);
			
			return;
		}

		// Every tag that did not return above reaches here and is passed on as a common action.
		touchState.action = ActionType.ACTION_COMMON;
		touchState.extra = tag;
	}

	/**
	 * Shows a dialog with only a title and an OK button whose listener is given this view; the
	 * dialog is not stored.
	 */
	public void showInfoDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(MainController.context);
		builder.setTitle(GameResources.getLocalizedString(R.string.INFO));
		builder.setPositiveButton(GameResources.getLocalizedString(R.string.OK),
				new ActionClickListener(this));
		AlertDialog dlg=builder.create();
		dlg.show();
	}
    
	/**
	 * Does nothing while nameInput is null. Input is cut to 10 characters, so a 12-character entry
	 * keeps its first 10. An empty entry takes the slot's localized default name. The name is
	 * written into the chosen manager slot before touchState is set.
	 */
	public void confirmRecordName() {
		if (nameInput != null) {
			String name = nameInput.getText().toString();
			if (name.length() > 10)
				name = name.substring(0, 10);

			if (name == null || name.equals(""))
			{
				if (recordTag == MenuTag.TAG_RECORD_1)
					name = GameResources.getLocalizedString(R.string.RECORD_NAME1);
				else if (recordTag == MenuTag.TAG_RECORD_2)
					name = GameResources.getLocalizedString(R.string.RECORD_NAME2);
				else if (recordTag == MenuTag.TAG_RECORD_3)
					name = GameResources.getLocalizedString(R.string.RECORD_NAME3);
			}

			final GameRecordMgr recordMgr = GameRecordMgr.getInstance();
			RecordSlot record = new RecordSlot();
			if (recordTag == MenuTag.TAG_RECORD_1)
				record = recordMgr.slot0Record;
			else if (recordTag == MenuTag.TAG_RECORD_2)
				record = recordMgr.slot1Record;
			else if (recordTag == MenuTag.TAG_RECORD_3)
				record = recordMgr.slot2Record;

			record.name = name;

			touchState.action = ActionType.ACTION_COMMON;
			touchState.extra = recordTag;

			initScrollView(null);
		}

	}

	/**
	 * A new single-line EditText replaces nameInput each time; OK and Cancel get listeners that
	 * are given this view.
	 */
	public void showNameInputDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainController.context);
		builder.setTitle(GameResources.getLocalizedString(R.string.TITLE_INPUT_NAME));
		builder.setIcon(R.drawable.icon_ko);
		nameInput = new EditText(MainController.context);
		nameInput.setSingleLine();
		builder.setView(nameInput);

		builder.setPositiveButton(GameResources.getLocalizedString(R.string.OK),
				new ConfirmClickListener(this));
		builder.setNegativeButton(GameResources.getLocalizedString(R.string.CANCEL),
				new NoOpClickListener(this));
		builder.create().show();
	}

	/**
	 * Built on MainController.activity rather than MainController.context, as a new builder on
	 * every call.
	 */
	public void showExitDialog() {
		exitDialogBuilder = new AlertDialog.Builder(MainController.activity);
		exitDialogBuilder.setIcon(R.drawable.icon_ko);
		exitDialogBuilder.setTitle(GameResources.getLocalizedString(R.string.EXIT_GAME));
		exitDialogBuilder.setPositiveButton(GameResources.getLocalizedString(R.string.OK),
				new ExitClickListener(this));
		exitDialogBuilder.setNegativeButton(GameResources.getLocalizedString(R.string.CANCEL),
				new CloseClickListener(this));
		exitDialogBuilder.create().show();
	}
	
}
