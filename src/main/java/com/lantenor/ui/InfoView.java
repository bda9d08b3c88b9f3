/*
 * Pops up an info box made of a header strip, repeated middle strips and a footer strip, with an
 * optional title and the message text. Its height comes from the measured line count and is
 * clamped between MIN_HEIGHT and MAX_HEIGHT. Every show method ends in showInfoLayout, which first
 * chooses this view's own layout (at the hotspot inside ShopView or EquipView, otherwise the full
 * screen) and then places the pieces relative to hotspotOut, a Vector2 it may overwrite. A later
 * release hides the view, clears it and detaches it from parentView.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;

import java.util.Timer;

/**
 * Info 窗口
 */
public class InfoView extends UIView {

    /**
     * 父控件
     */
    public UIView parentView;
    
    /**
     * 消息窗口
     */
    public TextView messageView;
    
    /**
     * Reset to false at the end of every showInfoLayout call.
     */
    public boolean ready;
    
    /**
     * Cleared to null on every showInfoLayout call.
     */
    public Timer timer;
    
    /**
     * True when message height plus header and margin reaches MAX_HEIGHT.
     */
    public boolean scrollable;
    
    /**
     * The unclamped height: title height plus lines times line height.
     */
    public float contentHeight;
    
    /**
     * The full box height after clamping, which sizes the strips and centres the box.
     */
    public float clampedHeight;
    
    /**
     * 最大高度：260像素
     */
    public static final int MAX_HEIGHT = (int) (260.0f * DeviceInfo.screenScale.y);
    /**
     * Both limits are computed once when the class loads, so DeviceInfo.screenScale must already
     * be set at that point.
     */
    public static final int MIN_HEIGHT = (int) (120.0f * DeviceInfo.screenScale.y);
    
    /**
     * A quite impossible position, which indicate the input position is not set.
     */
    public static final Vector2 NO_POSITION = new Vector2(-1.0f, -1.0f);
    
    /**
     * 构造函数。
     * @param context
     */
    public InfoView(Context context) {
        super(context);
    }

    /**
     * The lower bound is checked first, so if minf exceeds maxf the result is maxf. For example,
     * clamp(120, 260, 300) gives 260.
     */
    public float clamp(float minf, float maxf, float x) {
        if (x < minf) {
            x = minf;
        }
        if (x > maxf) {
            x = maxf;
        }
        return x;
    }
    
    /**
     * Returns the bitmap height rather than the width, so callers can advance y row by row. A
     * positive imgWidth stretches the row horizontally only.
     */
    public int addImageRow(String path, Vector2 topLeft, float imgWidth) {
        Bitmap bitmap = AssetUtil.loadBitmap(path);
        ImageView imageView = new ImageView(MainController.context);
        imageView.setImageBitmap(bitmap);
        
        int width = bitmap.getWidth();
        if (imgWidth > 0) {
            width = (int) imgWidth;
        }
        addView(imageView, new AbsoluteLayout.LayoutParams(width, bitmap.getHeight(),
                (int) topLeft.x, (int) topLeft.y));
        return bitmap.getHeight();
    }
    
    /**
     * 显示信息窗口。
     * @param message 信息正文
     * @param title 信息标题
     * @param hotspot 弹出位置
     * @param parent 父控件
     * @param isFullParent 是否全屏幕
     * */
    public void showInfo(String message, String title, Vector2 hotspot, UIView parent, boolean isFullParent) {
        showInfoDefaultSize(message, title, hotspot, false, parent, isFullParent);
    }
    
    public void showInfoDefaultSize(String message, String title, Vector2 hotspotOut,
            boolean hasImage, UIView parent, boolean isFullParent) {
        // Always passes an image width of -1, so the box stays 200 wide and every strip keeps its
        // bitmap width.
        showInfoLayout(message, title, hotspotOut, false, -1, parent, isFullParent);
    }
    
    public void showInfoLayout(String message, String title, Vector2 hotspotOut,
            boolean hasImage, int imageWidth, UIView parent, boolean isFullParent) {

        // A null message returns before any layout change, leaving parentView as it was.
        if (message == null) {
            return;
        }
        
        parentView = parent;
        
        // Sizing to WRAP_CONTENT at the hotspot and then zeroing hotspotOut places the box at the
        // view's own origin.
        if (!isFullParent) {
            // Without a position (NO_POSITION) the box covers the screen, as below.
            if ((parentView instanceof ShopView || parentView instanceof EquipView)
                    && !(hotspotOut.x < 0 && hotspotOut.y < 0)) {
                float posX = hotspotOut.x;
                float posY = hotspotOut.y;
                this.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int) posX, (int) posY));
                // the view itself sits at the hotspot, so its content starts at the origin
                hotspotOut.setInts(0, 0);
            }
            else {
                // At full screen, hotspotOut is used as screen coordinates, or the box is centred
                // if it is NO_POSITION.
                this.setLayoutParams(new AbsoluteLayout.LayoutParams(DeviceInfo.screenWidth, DeviceInfo.screenHeight, 0, 0));
            }
        } else {
            this.setLayoutParams(new AbsoluteLayout.LayoutParams(DeviceInfo.screenWidth, DeviceInfo.screenHeight, 0, 0));
        }
        
        int fontSize = 16;
        timer = null;
        
        // 设置窗口背景
        this.setBackgroundColor(Color.alpha(0));
        
        
        // Language index 3 gets a 12 px font instead of 16.
        if (LanguageManager.getInstance().getLanguageIndex() == 3) {
            fontSize = 12;
        }
        
        float titleHeight = 30 * DeviceInfo.screenScale.y;
        int fontColor = Color.argb(255, 237, 209, 156);
        
        int maxHeight = MAX_HEIGHT;
        int minHeight = MIN_HEIGHT;
        
        // The line count is measured for a width of 212 px.
        int lineCount = GameResources.measureTextLines(message, fontSize, 212);
        
        // 显示Info内容
        AssetUtil.logVerbose("infoView init: infoLineNum = " + lineCount);
        
        messageView = new TextView(MainController.context);
        messageView.setTextSize(fontSize);
        Typeface type = Typeface.createFromAsset(MainController.context.getAssets(), "font/MAFT____.TTF");
        messageView.setTypeface(type);
        messageView.setTextColor(fontColor);
        messageView.setBackgroundColor(Color.alpha(0));
        messageView.setText(message);
        
        // Example at scale 1: 5 lines of 20 px give 30+100 = 130; adding 25+4 gives 159. That is
        // below 260, so the box is not scrollable and clampedHeight is 159.
        float msgHeight = titleHeight + (float) lineCount * messageView.getLineHeight();
        float messageMargin = 4;
        float headerHeight = 25;
        float contentHeight = msgHeight;
        this.contentHeight = contentHeight;
        
		scrollable = false;
		// The comparison is strict, so a total exactly equal to maxHeight already counts as
		// scrollable.
		if(!(msgHeight + headerHeight + messageMargin < maxHeight)) {
			scrollable = true;
		}
		
		clampedHeight = clamp(minHeight, maxHeight, msgHeight + headerHeight + messageMargin);
		        
        int boxWidth = 200;
        if (imageWidth > 0) {
            boxWidth = imageWidth;
        }
        float boxHeight = clampedHeight - (messageMargin + headerHeight);
        
        float hotspotX = hotspotOut.x;
        float hotspotY = hotspotOut.y;
        
        // Both coordinates must be negative to count as unset. For example, on a 480x320 screen
        // with clampedHeight 159, the box goes to (140, 80.5).
        if (hotspotOut.x < 0 && hotspotOut.y < 0) {
            hotspotOut.set((GameResources.getScreenWidth() - boxWidth) * 0.5f, (GameResources.getScreenHeight() - clampedHeight) * 0.5f);
        }
        
        addImageRow("UI/SD/window_1.png", new Vector2(hotspotOut.x, hotspotOut.y), imageWidth);
        
        Bitmap middleBitmap = AssetUtil.loadBitmap("UI/SD/window_2.png");
        // The cast applies to boxHeight before the integer division. For example, boxHeight 130
        // with 40 px rows gives 3 + 1 = 4 rows.
        int rowNumber = (int) boxHeight / middleBitmap.getHeight() + 1;
        
        int offsetX = (int) hotspotOut.x;
        int offsetY = (int) hotspotOut.y;
        // Middle rows start at a fixed 25 px offset, not at the header bitmap's height.
        int tempY = (int) headerHeight;
        for (int i = 0; i < rowNumber; ++i) {
            int height = addImageRow("UI/SD/window_2.png", new Vector2(offsetX, offsetY + tempY), imageWidth);
            tempY += height;
        }
        // The footer follows the last middle row, so the drawn height is header offset plus rows
        // and can exceed clampedHeight.
        addImageRow("UI/SD/window_3.png", new Vector2(hotspotOut.x, hotspotOut.y + tempY), imageWidth);
        
        if (title != null) {
            TextView tvTitle = new TextView(MainController.context);
            tvTitle.setTextSize(fontSize);
            tvTitle.setTextColor(fontColor);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setBackgroundColor(Color.alpha(0));
            tvTitle.setText(title);
            
            //添加到本View组
            addView(tvTitle, new AbsoluteLayout.LayoutParams(200, (int)headerHeight, (int)hotspotOut.x, (int)hotspotOut.y));
        }
        //添加到本View组
        addView(messageView, new AbsoluteLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT,
        		(int)hotspotOut.x + 11, (int)headerHeight + (int)hotspotOut.y + 2));
        
        // Only the non-scrollable case changes the TextView; a scrollable one keeps its default.
        if (!scrollable) {
        	messageView.setScrollContainer(false);
        }
        
        ready = false;
    }
    
    public void showInfoAtDefaultPosition(String message, String title, UIView parent) {
        showInfoDefaultSize(message, title, new Vector2(-1.0f, -1.0f), false, parent, false);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch up
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AssetUtil.logVerbose("InfoView onTouchEvent: mParent remove infoView");
            // Without a parentView the release is consumed and nothing is removed. Nulling it
            // after removal makes a second release do nothing.
            if (parentView != null) {
                this.setVisibility(View.INVISIBLE);
                removeAllViews();
                parentView.removeView(this);
                parentView = null;
            }
        }
        // Returning true keeps the rest of the gesture on this view and keeps touches off the
        // views behind it.
        return true;
    }
}
