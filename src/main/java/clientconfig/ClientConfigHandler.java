/*
 * SAX handler that builds a ClientConfig from an XML document. StackXmlHandler keeps the stack of
 * open tags, and the text of a client-state or poll-interval element is converted and stored. A
 * fresh config is made at startDocument, so getResult and getConfig return null before parsing
 * begins.
 */
package clientconfig;

import com.boku.mobile.api.ClientState;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import response.ResultBase;
import response.StackXmlHandler;

public final class ClientConfigHandler extends StackXmlHandler {
	private ClientConfig config;

	@Override
	public final ResultBase getResult() {
		return this.config;
	}

	public final ClientConfig getConfig() {
		return config;
	}


	@Override
	public final void characters(char[] ac, int i, int j) throws SAXException {
		super.characters(ac, i, j);
		// name of the element currently being read
		String elem = tagStack.peek();
		// The peek is null when no element is open, so text outside any tag is ignored.
		if (elem != null) {
			String data = new String(ac, i, j);
			// Tag names match case-insensitively, so CLIENT-STATE and client-state both set the
			// state.
			if (elem.equalsIgnoreCase("client-state")) {
				this.config.setClientState(ClientState.valueOf(data));
			} else if (elem.equalsIgnoreCase("poll-interval")) {
				// Integer.valueOf throws NumberFormatException on text such as " 30" with spaces
				// or "abc", which ends the parse with that exception.
				this.config.setPollInterval(Integer.valueOf(data));
			}
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public final void endElement(String s, String s1, String s2) throws SAXException {
		super.endElement(s, s1, s2);
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		this.config = new ClientConfig();
	}

	@Override
	public final void startElement(String s, String s1, String s2,
			Attributes attributes) throws SAXException {
		super.startElement(s, s1, s2, attributes);
	}
}
