/*
 * Builds a full-screen black debug panel of labelled buttons plus a numeric input field. All
 * buttons go to one DebugMenuClickListener, which reads the field and acts by button id. Nothing
 * is drawn through GL; only the Android child views show.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.UIView;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.util.GameResources;

import javax.microedition.khronos.opengles.GL10;

public class DebugMenuView extends UIView implements GLDrawable {
    EditText inputField;
    View.OnClickListener clickListener = null;

	public DebugMenuView(Context context) {
		super(context);

        // The listener has to exist before createButtons, which hands this field to every button.
        clickListener = new DebugMenuClickListener(this);

        createButtons();

        inputField = WidgetFactory.addEditText(this, new Rect(100, 0, 300, 50), "Input (money / exp / itemID ...)", 10);
        inputField.setBackgroundColor(Color.WHITE);
        inputField.setSingleLine();

        setBackgroundColor(Color.BLACK);

        AbsoluteLayout.LayoutParams paa = new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(),
                GameResources.getScreenHeight(), 0, 0);
        setLayoutParams(paa);
	}

	@Override
	public void draw(GL10 gl) {
        // do nothing
	}

    /**
     * Two columns of 150x30 buttons at x 50 and 250, in rows 50 apart starting at y 55. The
     * listener picks its action by id, not by position.
     */
    public void createButtons() {
        Button b;

        b = WidgetFactory.addBackButton(this, this.clickListener);
        b.setId(9);


        b = WidgetFactory.addButton(this, this.clickListener, 50, 50 + 5, 150, 30, "Add Money");
        b.setId(0);

        b = WidgetFactory.addButton(this, this.clickListener, 50, 50 + 5 + 50, 150, 30, "Add Item");
        b.setId(1);

        b = WidgetFactory.addButton(this, this.clickListener, 50, 50 + 105, 150, 30, "Recover");
        b.setId(2);

        b = WidgetFactory.addButton(this, this.clickListener, 50, 50 + 155, 150, 30, "Show stat");
        b.setId(3);

        b = WidgetFactory.addButton(this, this.clickListener, 50 + 150 + 50, 50 + 5, 150, 30, "Add Exp");
        b.setId(4);

        b = WidgetFactory.addButton(this, this.clickListener, 50 + 150 + 50, 50 + 5 + 50, 150, 30, "Open All Chapter");
        b.setId(5);

        b = WidgetFactory.addButton(this, this.clickListener, 50 + 150 + 50, 50 + 105, 150, 30, "Attack box");
        b.setId(6);

        b = WidgetFactory.addButton(this, this.clickListener, 50 + 150 + 50, 50 + 155, 150, 30, "Aura HP");
        b.setId(7);

        b = WidgetFactory.addButton(this, this.clickListener, 50, 50 + 205, 150, 30, "super man");
        b.setId(8);
    }

    public void fillStats(CharacterModel c) {
        // do nothing if player is null
        if (c == null) return;

        // Characters with side 1 are left unchanged; all others get baseStr, baseDex and baseInt
        // of 200.
        if (c.side != 1) {
            c.baseStr = 200;
            c.baseDex = 200;
            c.baseInt = 200;
        }
    }

    @Override
    public void onEnter() {
        // A flagged dialog is attached here, and the flag is cleared so a later entry does not add
        // it again.
        if (this.dialogShown) {
            this.addView(this.dialog);
            this.dialogShown = false;
        }
    }
}
