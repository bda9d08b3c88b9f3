/*
 * Draggable item tile laid out in a 4-by-4 grid whose drop results go to a ShopView listener.
 * setItem places the tile in its cell and stacks a background image and an icon image inside it.
 * Touch events go straight to the drag callbacks from ItemDragView. When a drag ends,
 * resolveDropAction compares the drag position with the tile's cell, the drop areas and the locked
 * flag to choose an action code. onDragEnd then sends that action to the listener and snaps the
 * tile back to its cell.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.item.ItemIconManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

public class TileView extends ItemDragView {
	/**
	 * Drop region for unlocked tiles, scaled by screenScale so it lines up with the grid at any
	 * resolution.
	 */
	public static final Rect HIT_AREA = new Rect(
			0 * DeviceInfo.screenScale.x, 
			55 * DeviceInfo.screenScale.y, 
			260 * DeviceInfo.screenScale.x, 
			255 * DeviceInfo.screenScale.y);
	
	ShopView listener;
	/**
	 * Chooses the drop rule: unlocked tiles give the sell action in the sell area or HIT_AREA, and
	 * locked ones give the buy action in the equip area.
	 */
	boolean locked;

	public TileView(Context context) {
		super(context);
	}
	
	/**
	 * Top-left corner of a grid cell. The index wraps at 16, the column is index % 4 and the row
	 * is index / 4; at scale 1, index 6 is column 2, row 1, giving (26 + 106, 99 + 53.5) = (132,
	 * 152.5).
	 */
	public static Vector2 cellPosition(int index) {
		index = index % 16;
		float x = 26 * DeviceInfo.screenScale.x;
		float y = 99 * DeviceInfo.screenScale.y;
		
		x += (53 * DeviceInfo.screenScale.x) * (index % 4);
		y += (53.5f * DeviceInfo.screenScale.y) * (index / 4);
		
		return new Vector2(x, y);
	}

	public void setItem(ItemInstance inst, int index) {
		// A null item leaves the tile unchanged.
		if (inst == null)
			return;
		
		item = inst;
		position = cellPosition(index);
		new Rect(position.x, position.y, itemWidth, itemHeight);
		
		setLayoutParams(new AbsoluteLayout.LayoutParams((int)itemWidth, (int)itemHeight, (int) position.x, (int) position.y));
		
		// The background is chosen by the icon manager's id for the item's iconId, scaled by
		// screenScale on each axis, and centred in the tile.
		int bgId = ItemIconManager.getInstance().getIconId(inst.iconId);
		String bgImage = GameResources.toPngName(
		String.format("item/BG/ibg_%d.png", bgId));
		Bitmap bmp = AssetUtil.loadScaledBitmap(bgImage, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this,  bmp, new Vector2(itemWidth * .5f, itemHeight * .5f), true);
		
		// The icon is scaled by the y scale on both axes, which keeps its aspect ratio, and is
		// centred horizontally at the tile's top; a null bitmap gives offset 0, and addImageView
		// then adds nothing.
		bmp = AssetUtil.loadScaledBitmap(GameResources.toPngName(inst.getIconPath()), DeviceInfo.screenScale.y, DeviceInfo.screenScale.y);
		int offset = bmp == null ? 0 : (itemWidth - bmp.getWidth()) / 2;
		WidgetFactory.addImageView(this, bmp, new Vector2(offset, 0), false);
	}


	
	// Drop action codes: 0 none, 1 tap, 4 sell, 6 buy
	@Override
	public int resolveDropAction() {
		int action = 0;
		
		// A move of under 10 pixels (|dx| + |dy|) from the cell counts as a tap, but only if the
		// press lasted under 500 ms.
		if (Math.abs(dragPosition.x - position.x) + Math.abs(dragPosition.y - position.y) < 10) {
			// pressTime is overwritten with the elapsed time since the value stored in it.
			pressTime = GameResources.now() - pressTime;
			if (pressTime < 500)
				action = 1;
		} else {
			// Tests the centre of a 50-pixel tile: a drag to (100, 200) tests (125, 225).
			Vector2 point = new Vector2(dragPosition.x + 50f / 2f, dragPosition.y + 50f / 2f);
			if (Rect.containsPoint(sellArea, point) && !locked) {
				action = 4;
			} else if (!locked &&  containsPoint(point)) {
				action = 4;
			} else if (locked && isInEquipArea(point)) {
				action = 6;
			}
		}
		
		return action;
	}
	
	@Override
	public void onDragEnd(MotionEvent e) {
		clearAnimation();
		
		int action = resolveDropAction();
		// With no listener the action is dropped and the tile's layout is not reset.
		if (listener != null) {
			switch (action) {
			case 4:
				listener.showSellConfirm(item);
				break;
			case 6:
				listener.showBuyConfirm(item);
				break;
			case 1:
				listener.updateEquipState(item);
				
				// Rect built from the view's layout, then moved to the tile's cell so the
				// selection marks the cell rather than the drag spot.
				Rect selectedArea = new Rect(getLeft(), getTop(), getWidth(), getHeight());
				selectedArea.position.x = position.x;
				selectedArea.position.y = position.y;
				listener.showSelection(selectedArea, locked);
				listener.showItemDetail(item);
				break;
			default:
				break;
			}
			invalidate();
			
			// Resets the layout to the cell position, which returns the tile there whatever the
			// action was.
			setLayoutParams(new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, (int) position.x, (int) position.y));
		}
	}
	
	public boolean containsPoint(Vector2 pt) {
		return Rect.containsPoint(HIT_AREA, pt);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// The drag callbacks are driven directly; true consumes every event so the whole gesture
		// arrives here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onDragStart(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			onDragMove(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			onDragEnd(event);
		}
		
		return true;
	}
	
	
}
