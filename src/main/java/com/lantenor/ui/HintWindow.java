/*
 * Builds a full-screen tip overlay. showHint places one fixed bubble image with text. The other
 * show methods all call buildHintWindow, which stacks a top strip, repeated middle strips and a
 * bottom strip into a child view placed from a hotspot and a direction code, then adds the text,
 * an optional tap-to-continue label and an optional close button. A release on the close button
 * goes through HintCloseTouchListener to onCloseClicked, and a release on the overlay itself
 * reaches onTouchEvent; both report to callback. Each build call adds views without removing
 * earlier ones, and buildHintWindow moves the caller's hotspot Vector2.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.callback.TouchListener;
import com.lantenor.herocn.R;
import com.lantenor.math.MathUtil;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

/**
 * 提示窗口
 */
public class HintWindow extends UIView {
    
    /**
     * 回调类
     */
    public TouchListener callback;
    
    /**
     * Set only when a build call asks for the close button; otherwise it keeps its previous value,
     * which is null on a fresh window.
     */
    ImageButton closeButton;
    
    /**
     * One listener instance serves every close button this window creates, and it routes a release
     * on id 1 back to onCloseClicked.
     */
    View.OnTouchListener closeTouchListener = new HintCloseTouchListener(this);
    
    /**
     * 构造函数。
     * @param context 
     */
    public HintWindow(Context context) {
        super(context);
    }
    
    /**
     * 显示提示信息。
     * @param infoString 提示信息字符串
     * @param position 所在位置
     * */
    public void showHint(String infoString, Vector2 position) {
        // This single bubble is scaled by the device screen scale, while buildHintWindow loads its
        // strips at their natural size.
        String path = "other/stat_hint_window.png";
        
        // set layout
        LayoutParams params;
        // The window spans getScreenWidth() by getScreenHeight() from the origin. The bubble
        // image sits at position, and the text sits in a 194x80 box inset 15,5 from it.
        params = new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0);
        // Because the overlay spans the whole screen, touches outside the bubble still land on
        // this view and reach onTouchEvent.
        this.setLayoutParams(params);
        
        
        Bitmap bitmap = AssetUtil.loadScaledBitmap(path, DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
        WidgetFactory.addImageView(HintWindow.this, bitmap, position, false);
        
        TextView tv = new TextView(MainController.context);
        // The text box is in fixed pixels and the position is truncated to int; for example,
        // position (100.7, 40.2) puts the box at (115, 45).
        params = new AbsoluteLayout.LayoutParams(194, 80, (int) position.x + 15, (int) position.y + 5);
        tv.setLayoutParams(params);
        tv.setTextSize(17);
        tv.setTextColor(Color.argb(255, 237, 209, 156));
        tv.setText(infoString);
        
        this.addView(tv);
    }
    
    /**
     * 显示提示信息，泡泡指向目标点。
     * @param infoString 提示信息字符串
     * @param hotspot 泡泡指向的点的位置
     * @param leftTop 泡泡的方向
     * */
    public void showHintAt(String infoString, Vector2 hotspot, int leftTop) {
        // All three convenience methods pass text size 15 and turn on at most one of the close
        // button and the continue label.
        buildHintWindow(infoString, hotspot, leftTop, false, false, 15);
    }
    
    /**
     * 显示提示信息
     * @param infoString 提示信息字符串
     * @param hotspot 泡泡指向的点的位置
     * @param leftTop 泡泡的方向
     * @param isShowContinue 是否显示底部的Continue信息
     */
    public void showHintWithContinue(String infoString, Vector2 hotspot, int leftTop, boolean isShowContinue) {
        buildHintWindow(infoString, hotspot, leftTop, false, isShowContinue, 15);
    }
    
    /**
     * 显示提示信息
     * @param infoString 提示信息字符串
     * @param hotspot 泡泡指向的点的位置
     * @param leftTop 泡泡的方向
     * @param showClosed 是否显示右上的X按钮
     */
    public void showClosableHint(String infoString, Vector2 hotspot, int leftTop, boolean showClosed) {
        buildHintWindow(infoString, hotspot, leftTop, showClosed, false, 15);
    }
    
    /**
     * 生成提示框
     * @param infoString 提示信息字符串
     * @param hotspot 泡泡指向的点的位置
     * @param leftTop 泡泡的方向
     * @param showClosed 是否显示右上的X按钮
     * @param isShowContinue 是否显示底部的Continue信息
     */
    public void buildHintWindow(String infoString, Vector2 hotspot, int leftTop, boolean showClosed,
            boolean isShowContinue, int textSize) {
        
        // Three strips build the box: top, one middle strip repeated as often as the text height
        // needs, and bottom.
        String topPath = "other/window_hint1.png";
        String middlePath = "other/window_hint2.png";
        String bottomPath = "other/window_hint3.png";
        
        new UIView(MainController.context);
        
        Bitmap topImg = AssetUtil.loadBitmap(topPath);
        Bitmap middleImg = AssetUtil.loadBitmap(middlePath);
        Bitmap bottomImg = AssetUtil.loadBitmap(bottomPath);

        // text padding size around the hint window
        float paddingX = 6 * DeviceInfo.screenScale.x;
        
        float textWidth = middleImg.getWidth() - paddingX * 2;
        float minTextHeight = 100;
        float clampWidth = topImg.getWidth();
        // The strips are loaded unscaled, but the padding is scaled. Example: with a 40 px top and
        // a 40 px bottom, the height is 40+40+100 = 180, or 210 with the continue row, and it is
        // then bounded by 120 and 300.
        float clampHeight = topImg.getHeight() + bottomImg.getHeight() + minTextHeight;
        if (isShowContinue) {
            clampHeight += 30;
        }
        clampHeight = MathUtil.clampFloat(120, 300, clampHeight);
        // Whatever the clamp leaves after the two end strips goes to the text. For example, strips
        // totalling 250 give 350, which is clamped to 300 and leaves only 50.
        float textHeight = clampHeight - (topImg.getHeight() + bottomImg.getHeight());
        
        // Only the flipped modes 0 and 1 push the text down, by 40.
        float baseY = 0;
        
        // Modes 0 and 1 keep the box top at the hotspot and scale the strips by -1 on y. Modes 2
        // and 3 raise the box by its full height so that it ends at the hotspot. Modes 0 and 2
        // also scale by -1 on x.
        if (leftTop == 0) {
            // For a box 300 wide, x drops by 130, so the hotspot sits 170 px in from the box's
            // right edge. Mode 1 instead puts it 170 px from the left edge.
            hotspot.x -= clampWidth - 170;
            topImg = AssetUtil.scaleBitmap(topImg, -1.0f, -1.0f);
            middleImg = AssetUtil.scaleBitmap(middleImg, -1.0f, -1.0f);
            bottomImg = AssetUtil.scaleBitmap(bottomImg, -1.0f, -1.0f);
            baseY = 40;
        }
        else if (leftTop == 1) {
            hotspot.x -= 170;
            topImg = AssetUtil.scaleBitmap(topImg, 1.0f, -1.0f);
            middleImg = AssetUtil.scaleBitmap(middleImg, 1.0f, -1.0f);
            bottomImg = AssetUtil.scaleBitmap(bottomImg, 1.0f, -1.0f);
            baseY = 40;
        }
        else if (leftTop == 2) {
            hotspot.x -= clampWidth - 170;
            // After this shift the box's bottom edge meets the hotspot.
            hotspot.y -= clampHeight;
            topImg = AssetUtil.scaleBitmap(topImg, -1.0f, 1.0f);
            middleImg = AssetUtil.scaleBitmap(middleImg, -1.0f, 1.0f);
            bottomImg = AssetUtil.scaleBitmap(bottomImg, -1.0f, 1.0f);
            
        }
        else {
            // Any other leftTop value, not just 3, takes this unscaled default.
            hotspot.x -= 170;
            hotspot.y -= clampHeight;
        }
        
        LayoutParams params;
        params = new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0);
        this.setLayoutParams(params);
        
        UIView view = new UIView(MainController.context);
        // The box is positioned at the already-shifted hotspot, truncated to int.
        params = new AbsoluteLayout.LayoutParams((int) clampWidth, (int) clampHeight, (int) hotspot.x, (int) hotspot.y);
        view.setLayoutParams(params);
        addView(view);
        
        if (leftTop == 0 || leftTop == 1) {
            // vertically flipped: bottom image first
            WidgetFactory.addImageView(view, bottomImg, new Vector2(0, 0), false);
            
            //how many middle images do we need
            float currentOffset = bottomImg.getHeight();
            // For example, textHeight 100 with 30 px middle strips gives (int)(3.33 + 1) = 4
            // strips, covering 120 px. A negative textHeight such as -10 gives (int)0.67 = 0
            // strips.
            int middleCount = (int) (textHeight / middleImg.getHeight() + 1);
            
            //fill the middle images:
            for (int i = 0; i < middleCount; ++i) {
                WidgetFactory.addImageView(view, middleImg, new Vector2(0, currentOffset), false);
                currentOffset += middleImg.getHeight();
            }
            
            // The last strip goes right after the middle strips, so the stack's total height can
            // exceed clampHeight.
            WidgetFactory.addImageView(view, topImg, new Vector2(0, currentOffset), false);
        }
        else {
            WidgetFactory.addImageView(view, topImg, new Vector2(0, 0), false);
            
            //how many middle images do we need
            float currentOffset = topImg.getHeight();
            // This uses the same count as the flipped branch, so both layouts cover the same text
            // height.
            int middleCount = (int) (textHeight / middleImg.getHeight() + 1);
            
            //fill the middle images:
            for (int i = 0; i < middleCount; ++i) {
                WidgetFactory.addImageView(view, middleImg, new Vector2(0, currentOffset), false);
                currentOffset += middleImg.getHeight();
            }
            
            WidgetFactory.addImageView(view, bottomImg, new Vector2(0, currentOffset), false);
        }
        
        //add text view
        if (isShowContinue) {
            // Removes the 30 px that were added to clampHeight for the continue row, so that row
            // sits below the text rather than inside it.
            textHeight -= 30;
        }
        
        TextView tv = new TextView(MainController.context);
        // The text top is baseY plus the top strip's height in every mode, including the flipped
        // ones, which draw the bottom strip first.
        params = new AbsoluteLayout.LayoutParams((int) (clampWidth - paddingX * 2), (int) (textHeight), (int) paddingX, (int) (baseY + topImg.getHeight()));
        tv.setLayoutParams(params);
        tv.setTextSize(textSize);
        tv.setTextColor(Color.argb(255, 237, 209, 156));
        // Color.alpha(0) is 0, so the text background is fully transparent.
        tv.setBackgroundColor(Color.alpha(0));
        tv.setText(infoString);
        view.addView(tv);
        
        // show continue next
        if (isShowContinue) {
            Paint.Align align = Paint.Align.RIGHT;
            // The label's bound starts directly under the shortened text area, in the 30 px row
            // reserved for it.
            Rect bound = new Rect(paddingX,
                    baseY + topImg.getHeight() + textHeight,
                    clampWidth - paddingX * 2, 30);
            int font = textSize;
            float strokeWidth = 0;
            int color = Color.argb(255, 237, 209, 156);
            int strokeColor = 0;
            String fontPath = "font/MAFT____.TTF";
            WidgetFactory.addOutlineLabel(view, GameResources.getLocalizedString(R.string.TAP_TO_CONTINUE_TEXT),
                    align, bound, font, strokeWidth, color, strokeColor, fontPath);
        }
        
        //add close button
        if (showClosed) {
            // The button is added to the overlay, not to the box, so it uses the shifted hotspot:
            // 20 px in from the box's right edge and 7 px above its top.
            float xx = hotspot.x + clampWidth - 20;
            float yy = hotspot.y - 7;
            closeButton = WidgetFactory.addImageButtonFromPath(this, closeTouchListener, xx, yy, "other/window_close1.png");
            // HintCloseTouchListener reacts only to id 1, so this id is what connects the button
            // to onCloseClicked.
            closeButton.setId(1);
        }
    }
    
    /**
     * Requires callback to be set. Close reports onClose, while a tap on the window reports
     * onRelease.
     */
    public void onCloseClicked() {
        callback.onClose(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a release reports to callback. Returning true for every event keeps the gesture on
        // this view and stops touches from reaching views behind it.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            
            // popup the close event
            callback.onRelease(HintWindow.this);
        }
        return true;
    }
}
