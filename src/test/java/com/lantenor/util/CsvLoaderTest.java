package com.lantenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lantenor.ui2.MainController;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CsvLoaderTest {

	@Test
	public void readsWholeUtf16TableIntoRowsOfCells() {
		MainController.resources = RuntimeEnvironment.getApplication().getResources();
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("sound/sound.csv", rows);
		assertEquals(6, rows.size());
		String[] first = (String[]) rows.get(0);
		assertEquals(60, first.length);
		assertEquals("58", first[59]);
		assertArrayEquals(new String[] { "1004", "chest", "0" }, (String[]) rows.get(5));
	}

	@Test
	public void cellsParseWithQuotesTrimmedAndFailuresAsMinusOne() {
		ArrayList rows = new ArrayList();
		CsvLoader.parseTable("id\tname\r\n '7' \tx\r\n", rows);
		String[] row = (String[]) rows.get(1);
		assertEquals("x\r", row[1]);
		assertEquals(-1, AssetUtil.parseIntOrNegOne(((String[]) rows.get(0))[0]));
		assertEquals(7, AssetUtil.parseIntOrNegOne(row[0]));
	}
}
