/*
 * Builds Localization for Germany, Korea, China and an Indonesian locale. It checks chosen panel
 * texts, looked up by their UpdateItem keys in the network, SIM and general dialog maps, plus the
 * progress label.
 */
package app.payment;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import model.UpdateItem;

/** The payment panel's texts in languages that Localization lists. */
public class LocalizationTest {

	/**
	 * A missing key makes get return null and this call throw NullPointerException, which fails
	 * the test.
	 */
	private static String text(Map<String, UpdateItem> dialog, String key) {
		return dialog.get(key).getValue();
	}

	@Test
	public void panelTextsInGermanKoreanChineseAndIndonesian() {
		Map<String, UpdateItem> german = new Localization(Locale.GERMANY).getNetworkDialogs();
		assertEquals("Netzwerkfehler", text(german, "DIALOG_HEADER"));
		assertEquals("OK", text(german, "DIALOG_BUTTON1"));

		// The Korean and Chinese cases read two entries from the same map, so the header and the
		// buttons must come from one dialog set.
		Localization korean = new Localization(Locale.KOREA);
		assertEquals("SIM 카드 오류", text(korean.getSimDialogs(), "DIALOG_HEADER"));
		assertEquals("확인", text(korean.getSimDialogs(), "DIALOG_BUTTON1"));

		Localization chinese = new Localization(Locale.CHINA);
		assertEquals("无法完成付款。", text(chinese.getGeneralDialogs(), "DIALOG_BODY"));
		assertEquals("正在处理您的付款...", chinese.getProgressLabel());

		// Indonesian under its legacy code "in", as Android's Locale reports it (pom.xml's argLine)
		Localization indonesian = new Localization(new Locale("in", "ID"));
		assertEquals("Kesalahan jaringan", text(indonesian.getNetworkDialogs(), "DIALOG_HEADER"));
	}
}
