/*
 * Menu for trying out music and sound playback. The constructor takes the shared sound manager and
 * music player and loads track 0. It then builds a back button and seven buttons, whose ids
 * SoundMenuListener dispatches on. The listener reads soundManager, musicManager and volume
 * directly, so these fields must be set before createButtons makes anything clickable.
 */
package com.lantenor.demo;

import android.content.Context;
import android.view.View;

import com.lantenor.ui.WidgetFactory;
import com.lantenor.ui2.UIView;
import com.lantenor.util.MusicPlayer;
import com.lantenor.util.SoundManager;

public class SoundMenuView extends UIView {
	SoundManager soundManager;
	MusicPlayer musicManager ;
	int	volume;
	View.OnClickListener clickListener;
	
	public SoundMenuView(Context context) {
		super(context);
		soundManager = null;
		musicManager = null;
		volume = 0;
		
		soundManager = SoundManager.getInstance();
		musicManager = MusicPlayer.getInstance();
		// Track 0 is loaded up front, before any button can be pressed.
		musicManager.loadTrack(0);
		
		clickListener = new SoundMenuListener(this);//添加按钮
		
		createButtons();//创建菜单按钮
	}

	//创建菜单按钮
	public void createButtons(){
		View widget = WidgetFactory.addBackButton(this, clickListener);
		widget.setId(0);
		
		// Buttons form a column at x 360, each 120 wide. Rows step 30 down from y 0, so the
		// seventh button sits at y 180.
		int x = 360;
		int y = 0;
		int offY = 30;
		int w = 120;
			
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "Music >>");
		widget.setId(1);
		
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "Play Music");
		widget.setId(2);
		
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "Pause Music");
		widget.setId(3);
		
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "stop Music");
		widget.setId(4);
		
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "Sound >>");
		widget.setId(5);
		
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "Play Sound");
		widget.setId(6);
		
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35, "Pause Sound");
		widget.setId(7);
	}
}
