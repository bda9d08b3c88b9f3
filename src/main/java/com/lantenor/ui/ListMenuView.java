/*
 * Builds a menu screen of test-suite names. It adds a back button, then a ListView filled from the
 * names TestStage registers. Taps on items go to ItemClickListener, and exiting queues the title
 * action.
 */
package com.lantenor.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.UIView;
import com.lantenor.stage.TestStage;
import com.lantenor.util.DeviceInfo;

import javax.microedition.khronos.opengles.GL10;

/*
 * A list of menu which points to test suites.
 */
public class ListMenuView extends UIView implements GLDrawable{

    public ListMenuView(Context context) {
        super(context);
        
        WidgetFactory.addBackButton(this, new ToTitleClickListener(this));
        
        // This must run before createListView, because the adapter reads TestStage.testNames when
        // it is built.
        TestStage.registerTests();
        
        ListView menuView = createListView(context);
        // The list starts 35 pixels down and is 35 shorter than the screen, so it fills the rest
        // exactly and leaves the top strip uncovered.
        addView(menuView, new AbsoluteLayout.LayoutParams(DeviceInfo.screenWidth, DeviceInfo.screenHeight - 35, 0, 35));
    }
    
    ListView createListView(Context context){
        ListView view = new ListView(context);
        
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, TestStage.testNames);
        view.setAdapter(adapter);
        
        view.setOnItemClickListener(new ItemClickListener(this));
        
        return view;
    }

    @Override
    public void draw(GL10 gl) {
        
    }

    @Override
    public void onExit() {
        // Leaving the menu queues a return to title through touchState.
        touchState.action = ActionType.ACTION_TO_TITLE;
    }
}
