package model;

/**
 * One text of a payment panel: the key names the place (DIALOG_HEADER, INPROGRESS...), the value
 * is the text shown there.
 */
public final class UpdateItem {

	private final String key;
	private final String value;

	public UpdateItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
