/*
 * While SAX parses, collects the trimmed text of XML elements into a map keyed by element name.
 * Text is buffered until the next start or end tag and is then stored under the innermost open
 * element. As a result, a parent's text split by child elements is joined from its pieces, and the
 * texts of a repeated element name are concatenated. startDocument resets the stack, the buffer
 * and the map so that one handler can parse again; subclasses turn resultInfo into their
 * ResultBase.
 */
package response;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that keeps the names of the open elements on a stack (peek gives the innermost
 * one, or null outside any element) and collects the text of each element into resultInfo.
 */
public abstract class StackXmlHandler extends DefaultHandler {

	protected Deque<String> tagStack = new ArrayDeque<String>();
	protected Map<String, String> resultInfo = new HashMap<String, String>();
	private StringBuilder pendingText = new StringBuilder();

	public abstract ResultBase getResult();

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		tagStack.clear();
		pendingText.setLength(0);
		// A new map rather than clear(), so a map already taken from an earlier parse keeps its
		// contents.
		resultInfo = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		flushText();
		// A parser that is not namespace aware may report an empty localName; qName is used then.
		tagStack.push(localName != null && localName.length() > 0 ? localName : qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text outside any element, before the root opens, is dropped.
		if (tagStack.peek() != null) {
			pendingText.append(ch, start, length);
		}
	}

	private void flushText() {
		String tag = tagStack.peek();
		// For example, in "<a>x<b>y</b>z</a>": the start of b flushes "x" into a, the end of b
		// stores "y", and the end of a appends "z", giving a="xz" and b="y". Each piece is
		// trimmed, so " AVAILABLE " is stored as "AVAILABLE".
		String text = pendingText.toString().trim();
		pendingText.setLength(0);
		if (tag != null && text.length() > 0) {
			String before = resultInfo.get(tag);
			resultInfo.put(tag, before == null ? text : before + text);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		flushText();
		tagStack.poll();
	}
}
