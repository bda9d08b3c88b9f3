package com.lantenor.herocn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.ui2.StageType;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (logo, loading, title) run through the start command's session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	@Test
	public void startReachesTitleWithTablesAndTexts() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		try {
			session.launch();
			session.waitFor(StageType.STAGE_TITLE);
			assertEquals(Arrays.asList(StageType.STAGE_LOGO, StageType.STAGE_LOADING, StageType.STAGE_TITLE),
					session.stages());
			// the language file is read: ids are R.string's, and every game text id has a text
			assertEquals("确定", GameResources.getLocalizedString(R.string.OK));
			for (Field id : R.string.class.getFields()) {
				if (Character.isUpperCase(id.getName().charAt(0))) {
					assertNotNull(id.getName(), LanguageManager.getString(id.getInt(null)));
				}
			}
			// 800x480 landscape: the whole height is used; 800/480 rounded up to 0.01
			assertEquals(480, DeviceInfo.screenHeight);
			assertEquals(1.67f, DeviceInfo.screenScale.x, 0.001f);
			// the loading steps read the tables and images from the assets
			assertTrue(ChapterManager.getInstance().chapterCount > 0);
			assertTrue(ItemDataManager.getInstance().items.size() > 0);
			assertTrue(GameResources.bagIcon1 != null);
		} finally {
			session.finish();
		}
	}
}
