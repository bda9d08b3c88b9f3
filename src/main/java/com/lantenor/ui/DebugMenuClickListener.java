/*
 * Handles clicks from the debug menu's buttons by view id. The input field's text is parsed to an
 * int before the switch, whether or not the chosen action uses it. The ids are those given in
 * DebugMenuView.createButtons, and results are reported through owner.showDialog.
 */
package com.lantenor.ui;

import android.view.View;

import com.lantenor.ui2.ActionType;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.util.AssetUtil;

class DebugMenuClickListener implements View.OnClickListener {
    final DebugMenuView owner;
    /**
     * @param debugMenu DebugMenuView
     */
    DebugMenuClickListener(DebugMenuView debugMenu) {
        this.owner = debugMenu;
    }

    public void onClick(View arg0) {
        String text;
        int id = arg0.getId();

        int num = AssetUtil.parseIntOrNegOne(owner.inputField.getText().toString());

        switch(id) {
            case 0: // "Add Money":
                // Unreadable input (-1) is rejected. The message is skipped only for zero.
                if (num == -1) break;
                World.getInstance().addGold(num);
                if (num != 0) {
                    text = String.format("Add money: %d", num);
                    this.owner.showDialog(text);
                }
                break;
            case 1: { // "Add Item":
                // Negative numbers are rejected. A free bag slot is checked before any instance is
                // created, so a full bag never gets one.
                if (num < 0) break;

                int count = World.getInstance().itemBag.freeSlotCount();

                if (count <= 0) {
                    this.owner.showDialog("Bag is full");
                    break;
                }

                ItemInstance item = ItemDataManager.getInstance().newItemInstance(num);
                // A null instance means there is no item data for that id, and the bag is left
                // unchanged.
                if (item == null) {
                    text = String.format("itemID=(%d) not exist", num);
                    owner.showDialog(text);
                } else {
                    World.getInstance().itemBag.addItem(item);
                    text = String.format("Add Item: %s(ID=%d)", item.itemName, num);
                    owner.showDialog(text);
                }

                break;
            }
            case 2: // "Recover"
                // Each party slot is checked on its own, so empty slots are skipped and the others
                // still recover.
                if ((World.getInstance()).player1 != null) {
                    (World.getInstance()).player1.resetHp();
                }
                if ((World.getInstance()).player2 != null) {
                    (World.getInstance()).player2.resetHp();
                }
                if ((World.getInstance()).player3 != null) {
                    (World.getInstance()).player3.resetHp();
                }
                this.owner.showDialog("recover all!");
                break;
            case 4: // "Add Exp"
                // Unreadable input (-1) is rejected.
                if (num == -1) break;
                // The number is passed to advanceTime; zero still makes the call but shows no
                // message.
                World.getInstance().advanceTime(num);
                if (num != 0) {
                    String message = String.format("Add exp: %d", num);
                    owner.showDialog(message);
                }
                break;
            case 5: { // "Open All";
                ChapterManager cm = ChapterManager.getInstance();
                // Writes the counter directly, setting it to chapterCount - 1.
                cm.unlockedCount = cm.chapterCount - 1;
                break;
            }
            case 6:  // Attack Box
                // Flips the global flag kept by CharacterModel; it stays that way until clicked
                // again.
                CharacterModel.setShowAttackRange(!CharacterModel.isShowAttackRange());
                break;
            case 8: // "super man"
                // fillStats ignores null players, so these calls need no checks.
                owner.fillStats(World.getInstance().player1);
                owner.fillStats(World.getInstance().player2);
                owner.fillStats(World.getInstance().player3);
                break;
            case 9:
                // Id 9 is the back button; the stage change is only recorded in the owner's
                // touchState.
                owner.touchState.action = ActionType.ACTION_CHANGE_STAGE;
                break;
        }
    }
};
