/*
 * A draggable item tile on the equipment screen. It places an item's icon at a position worked out
 * from a slot index, follows the finger while dragged, and on release sorts the gesture into a
 * tap, equip, unequip, sell or gem attachment, passing it to the EquipView in actionHandler.
 * position is the resting spot, dragPosition a moving copy and touchPoint the last raw touch;
 * onDragStart creates dragPosition, so it must run before onDragMove and onDragEnd. startMove and
 * updateMotion slide position toward a target frame by frame.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemIconManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

public class ItemDragView extends UIView {
	/**
	 * Tile size is 50 units scaled per axis; a scale of 2 gives 100 by 100 pixels.
	 */
	public static final int itemWidth = (int) (50f * DeviceInfo.screenScale.x);
	public static final int itemHeight = (int) (50f * DeviceInfo.screenScale.y);
	/**
	 * Drop zones in scaled screen coordinates as x, y, width, height; sellArea sells unplaced
	 * items, bagArea holds the gem slots and accepts equipment, equipArea accepts unequips.
	 */
	public static final Rect sellArea = new Rect(300 * DeviceInfo.screenScale.x, 270 * DeviceInfo.screenScale.y, 45 * DeviceInfo.screenScale.x, 50f * DeviceInfo.screenScale.y);
	public static final Rect bagArea = new Rect(100 * DeviceInfo.screenScale.x, 55 * DeviceInfo.screenScale.y, 155 * DeviceInfo.screenScale.x, 165 * DeviceInfo.screenScale.y);
	public static final Rect equipArea = new Rect(260 * DeviceInfo.screenScale.x, 55 * DeviceInfo.screenScale.y, 215 * DeviceInfo.screenScale.x, 205 * DeviceInfo.screenScale.y);
	
	public ItemInstance item;
	/**
	 * True for items set into a fixed slot; it changes both how slotPosition lays the tile out and
	 * which drop actions apply.
	 */
	public boolean placed = false;
	/**
	 * Set by findSlot during a drop and read by the attach-gem action.
	 */
	public int slotIndex;
	public Vector2 dragPosition;
	public EquipView actionHandler;

	/**
	 * Holds the press start time until resolveDropAction overwrites it with the press duration.
	 */
	public long pressTime;
	/**
	 * Created hidden by setItem, so setIconVisible needs setItem to have run first.
	 */
	public ImageView invalidIcon;
	public boolean animating = false;
	public Vector2 position = new Vector2();
	public Vector2 startPosition = new Vector2();
	public Vector2 touchPoint = new Vector2();
	
	/**
	 * Target and per-axis speed used by startMove and updateMotion.
	 */
	public Vector2 limit = new Vector2();
	public Vector2 velocity = new Vector2();
	
	OnTouchListener touchListener = new TouchForwarder(this);
	
	public ItemDragView(Context context) {
		super(context);
		setOnTouchListener(touchListener);
	}
	
	public static Vector2 slotPosition(int slotIndex, boolean placed) {
		// -1 marks "no fixed slot matched", which the check below detects.
		float x = -1;
		float y = -1;
		// fixed slot positions; any other index is laid out in a 4-column grid
		switch (slotIndex) {
		case 101:
			x = 108 * DeviceInfo.screenScale.x;
			y = 116 * DeviceInfo.screenScale.y;
			break;
		case 102:
			x = 108 * DeviceInfo.screenScale.x;
			y = 168 * DeviceInfo.screenScale.y;
			break;
		case 103:
			x = 108 * DeviceInfo.screenScale.x;
			y = 64 * DeviceInfo.screenScale.y;
			break;

		case 111:
			x = 167 * DeviceInfo.screenScale.x;
			y = 121 * DeviceInfo.screenScale.y;
			break;
		case 112:
			x = 212 * DeviceInfo.screenScale.x;
			y = 107 * DeviceInfo.screenScale.y;
			break;

		case 121:
			x = 168 * DeviceInfo.screenScale.x;
			y = 171 * DeviceInfo.screenScale.y;
			break;
		case 122:
			x = 212 * DeviceInfo.screenScale.x;
			y = 158 * DeviceInfo.screenScale.y;
			break;

		case 131:
			x = 167 * DeviceInfo.screenScale.x;
			y = 70 * DeviceInfo.screenScale.y;
			break;
		case 132:
			x = 212 * DeviceInfo.screenScale.x;
			y = 59 * DeviceInfo.screenScale.y;
			break;
		}

		Vector2 ret;
		if (x >= 0 && y >= 0) {
			ret = new Vector2(x, y);
		} else if (!placed) {
			// Other indices wrap every 16 into 4 columns and 4 rows; index 6 gives column 2, row
			// 1, so x = (266 + 106) and y = (60 + 53.5), both times the screen scale.
			int index = slotIndex % 16;
			float originX = 266 * DeviceInfo.screenScale.x;
			float originY = 60 * DeviceInfo.screenScale.y;
			float itemW = 53 * DeviceInfo.screenScale.x;
			float itemH = 53.5f * DeviceInfo.screenScale.y;
			x = originX + index % 4 * itemW;
			y = originY + index / 4 * itemH;
			ret = new Vector2(x, y);
		} else {
			// A placed item with no fixed slot falls back to the origin.
			ret = new Vector2(0, 0);
		}
		return ret;
	}

	public void bindItem(int iconIndex, int slot) {
		ItemInstance item = ItemDataManager.getInstance().newItemInstance(iconIndex);
		if (null == item)
			return;
		
		this.item = item;
		// The slot is stored in item.level, which setItem later reads back as the slot index.
		item.level = slot;
		placed = true;
		
		position = slotPosition(slot, placed);
		
		AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, (int)position.x, (int)position.y);
		this.setLayoutParams(mLayoutParams);
		
		String filename = item.getIconPath();
		// The vertical screen scale is used for both axes.
		Bitmap iconBitmap = AssetUtil.loadScaledBitmap(filename, DeviceInfo.screenScale.y,
				DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, iconBitmap, new Vector2(0, 3), false);
	}
	
	public void onDragStart(MotionEvent event) {
		// Grows the tile 10% around its centre in 50 ms; fillAfter keeps it enlarged until
		// onDragEnd clears the animation.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(50);// animation time
		animation.setFillAfter(true);

		startAnimation(animation);
		
		pressTime = GameResources.now();
		
		bringToFront();
		touchPoint.set(event.getRawX(), event.getRawY());
		// A separate copy, so dragging leaves the resting position untouched for the later
		// distance check.
		dragPosition = new Vector2(position.x, position.y);
		invalidate();
	}
	
	public void setItem(ItemInstance item, boolean placed) {
		if (null == item)
			return;
		
		this.item = item;
		this.placed = placed;
		
		position = slotPosition(item.level, placed);//获取槽位置
		
		AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, (int)position.x, (int)position.y);
		this.setLayoutParams(mLayoutParams);
		
		String filename = GameResources.toPngName(String.format("item/BG/ibg_%d.png", ItemIconManager
				.getInstance().getIconId(item.iconId)));
		Bitmap bgBitmap = AssetUtil.loadScaledBitmap(filename, DeviceInfo.screenScale.x,
				DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bgBitmap, new Vector2(itemWidth * 0.5f + 1,
				itemHeight * 0.5f), true);

		filename = GameResources.toPngName(item.getIconPath());
		Bitmap iconBitmap = AssetUtil.loadScaledBitmap(filename, DeviceInfo.screenScale.y,
				DeviceInfo.screenScale.y);
		// Centres the icon horizontally, for example (100 - 80) / 2 = 10; a missing bitmap uses 0.
		int x = iconBitmap == null ? 0 : (itemWidth - iconBitmap.getWidth()) / 2;
		WidgetFactory.addImageView(this, iconBitmap, new Vector2(x, 0), false);
		
		filename = GameResources.toPngName("UI/SD/icon_invalid.png");
		Bitmap invalidBitmap = AssetUtil.loadScaledBitmap(filename, DeviceInfo.screenScale.x,
				DeviceInfo.screenScale.y);
		invalidIcon = WidgetFactory.addImageView(this, invalidBitmap, new Vector2(itemWidth * 0.5f + 1,
				itemHeight * 0.5f), true);
		invalidIcon.setVisibility(View.INVISIBLE);
		invalidIcon.setFocusable(false);
		
	}
	
	public void startMove(Vector2 target, Vector2 position) {
		if (null != target && null != position) {
			// velocity that covers the distance in 0.15 time units
			float dx = (target.x - position.x) / 0.15f;
			float dy = (target.y - position.y) / 0.15f;

			velocity = new Vector2(dx, dy);
			limit = target;
			// Keeps references to the passed vectors rather than copies; null arguments leave the
			// motion unchanged.
			this.position = position;
		}
	}
	
	public void setIconVisible(boolean visible) {
		// The flag is inverted for the overlay: visible hides the invalid mark and false shows it.
		if (visible) {
			invalidIcon.setVisibility(View.INVISIBLE);
		} else {
			invalidIcon.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isInSlot(int slotIndex, Vector2 point) {
		boolean ret = false;
		if (isInBag(point)) {
			Vector2 slot = slotPosition(slotIndex, placed);
			// Each slot's hit box is an unscaled 40 by 40 square at the slot's top-left corner.
			Rect r = new Rect(slot.x, slot.y, 40.0f, 40.0f);
			ret = Rect.containsPoint(r, point);
		}
		return ret;
	}
	
	public boolean isInBag(Vector2 point) {
		return Rect.containsPoint(bagArea, point);
	}

	/**
	 * Returns true once both speeds are zero; otherwise it advances one step, clamps each axis
	 * separately at limit, zeroes that axis's speed and re-lays out the tile through onEnter.
	 */
	public boolean updateMotion() {
		boolean ret;
		if (0 == velocity.x && 0 == velocity.y) {
			ret = true;
		} else {
			// Half of deltaTime, so a startMove slide really takes 0.3 units; at speed 200 and
			// deltaTime 0.1 it moves 10 per frame.
			float dt = MainController.deltaTime * 0.5f;
			float x = position.x + velocity.x * dt;
			float y = position.y + velocity.y * dt;

			if (velocity.x > 0 && x >= limit.x
					|| velocity.x < 0 && x <= limit.x) {
				x = limit.x;
				velocity.set(0, velocity.y);
			}
			if (velocity.y > 0 && y >= limit.y
					|| velocity.y < 0 && y <= limit.y) {
				y = limit.y;
				velocity.set(velocity.x, 0);
			}

			position.set(x, y);
			onEnter();
			ret = false;
		}
		return ret;
	}
	
	public void onDragMove(MotionEvent e) {
		Vector2 touch = new Vector2(e.getRawX(), e.getRawY());

		// Raw screen coordinates keep the delta independent of this view's own movement.
		float dx = touch.x - touchPoint.x;
		float dy = touch.y - touchPoint.y;
		dragPosition.set(dragPosition.x + dx, dragPosition.y + dy);
		touchPoint.set(e.getRawX(), e.getRawY());

		// Only unplaced items move on screen, but placed ones still track dragPosition so an
		// unequip drag can be detected.
		if (!placed) {
			AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, (int)dragPosition.x, (int)dragPosition.y);
			this.setLayoutParams(mLayoutParams);
			bringToFront();
		}
	}
	
	public boolean isInEquipArea(Vector2 point) {
		return Rect.containsPoint(equipArea, point);
	}

	// 0: none, 1: tap, 2: equip, 3: unequip, 4: sell, 5: attach to slot
	public int resolveDropAction() {
		int action = 0;
		// Manhattan distance; moving 4 right and 3 down gives 7, which counts as a tap if it
		// lasted under 500 ms.
		int distance = (int)(Math.abs(dragPosition.x - position.x) + Math.abs(dragPosition.y - position.y));
		if (distance < 10) {
			pressTime = GameResources.now() - pressTime;
			if (pressTime < 500) {
				action = 1;
			}
		} else {
			// 50 / 2 is the integer 25 unscaled, an offset from the tile's top-left corner.
			Vector2 dropPoint = new Vector2(dragPosition.x + 50 / 2, dragPosition.y + 50 / 2); // 落下位置
			// Sell wins first for unplaced items; then a material over a gem slot attaches and
			// equipment anywhere in the bag equips, and a material dropped elsewhere in the bag
			// does nothing.
			if (Rect.containsPoint(sellArea, dropPoint) && !placed) {
				action = 4;
			} else if (!placed) {
				slotIndex = findSlot(dropPoint);
				if (item.isMaterial() && slotIndex > 0) {
					action = 5;
				} else if (item.isEquipment() && isInBag(dropPoint)) {
					action = 2;
				}
			} else if (placed && !item.isMaterial()
					&& isInEquipArea(dropPoint)) {
				action = 3;
			}
		}
		return action;
	}
	
	/**
	 * Checks the six gem sockets in a fixed order and returns the first hit, so on overlap an
	 * earlier index wins; it returns -1 outside the bag or off every socket.
	 */
	public int findSlot(Vector2 dropPoint) {
		int si = -1;
		if (!isInBag(dropPoint)) {
			si = -1;
		} else if (isInSlot(111, dropPoint))
			si = 111;
		else if (isInSlot(112, dropPoint))
			si = 112;
		else if (isInSlot(121, dropPoint))
			si = 121;
		else if (isInSlot(122, dropPoint))
			si = 122;
		else if (isInSlot(131, dropPoint))
			si = 131;
		else if (isInSlot(132, dropPoint))
			si = 132;
		return si;

	}
	
	public void onDragEnd(MotionEvent e) {

		// Removes the drag enlargement kept by fillAfter.
		clearAnimation();

		switch (resolveDropAction()) {
		case 1: {
			actionHandler.updateArrows(item);
			
			// The frame uses the view's current size but its position is replaced by the resting
			// position.
			Rect start = new Rect(getLeft(), getTop(), getWidth(), getHeight());
			start.position.x = position.x;
			start.position.y = position.y;
			
			actionHandler.playSelectAnim(start, item);
			actionHandler.showItemPopup(item);
			
			break;
		}
		case 2: {
			// wear item in this slot
			actionHandler.equipItem(item);
			// Equip and unequip return before the layout reset below, so the tile stays where it
			// was dropped.
			return;
		}

		case 5: {
			actionHandler.attachGem(slotIndex, item);
			break;
		}
		case 3: {
			actionHandler.unequipItem(item);
			return;
		}
		case 4: {
			actionHandler.confirmSell(item);
			break;
		}
		default:
			break;
		}

		invalidate();

		// Every other outcome snaps the tile back to its resting position.
		AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, (int)position.x, (int)position.y);
		this.setLayoutParams(mLayoutParams);
	}

	@Override
	public void onEnter() {
		invalidate();
		AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, (int)position.x, (int)position.y);
		this.setLayoutParams(mLayoutParams);
	}
	
}
