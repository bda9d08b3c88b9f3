/*
 * Parses a tiny tab-separated table and checks both the cell text and the integer parsing.
 */
package com.lantenor.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsvLoaderTest {

	@Test
	public void cellsParseWithQuotesTrimmedAndFailuresAsMinusOne() {
		ArrayList rows = new ArrayList();
		CsvLoader.parseTable("id\tname\r\n '7' \tx\r\n", rows);
		String[] row = (String[]) rows.get(1);
		// Rows end at the newline, so the last cell keeps its "\r".
		assertEquals("x\r", row[1]);
		// The header "id" fails to parse and gives -1, while " '7' " parses to 7.
		assertEquals(-1, AssetUtil.parseIntOrNegOne(((String[]) rows.get(0))[0]));
		assertEquals(7, AssetUtil.parseIntOrNegOne(row[0]));
	}
}
