/*
 * Keeps whitespace out of an account field with an input filter, takes the filter off again, and
 * moves the cursor to the end of the text.
 */
package com.nd.commplatform.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Account inputs: attach() keeps blanks out of the field, detach() lets them in again,
 * adjustInput() puts the cursor after the text.
 */
public class EditTextHelper {

	private static final InputFilter NO_BLANKS = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Stays null until the first blank, so input without blanks is accepted as typed;
			// pasting "a b" copies "a", skips the space and appends "b", giving "ab".
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (Character.isWhitespace(c)) {
					if (sb == null) {
						sb = new StringBuilder(source.subSequence(start, i));
					}
				} else if (sb != null) {
					sb.append(c);
				}
			}
			return sb == null ? null : sb.toString();
		}
	};

	public static void attach(EditText input) {
		if (input != null) {
			// Replaces every filter the field had, such as a length limit, with this one; detach()
			// likewise leaves the field with no filters at all.
			input.setFilters(new InputFilter[] { NO_BLANKS });
		}
	}

	public static void detach(EditText input) {
		if (input != null) {
			input.setFilters(new InputFilter[0]);
		}
	}

	public static void adjustInput(EditText input) {
		if (input != null && input.getText() != null) {
			input.setSelection(input.getText().length());
		}
	}
}
