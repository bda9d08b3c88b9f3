package app.availability;

import static org.junit.Assert.assertEquals;

import com.boku.mobile.api.BokuAvailability;
import com.boku.mobile.api.ClientState;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import clientconfig.ClientConfig;
import clientconfig.ClientConfigHandler;
import response.StackXmlHandler;

/** Availability and client-config answers parsed into their results. */
public class BokuAnswersTest {

	/**
	 * Uses a default, non-namespace-aware SAX parser and returns the same handler, so the caller
	 * can read its result.
	 */
	private static <T extends StackXmlHandler> T parse(String xml, T handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new InputSource(new StringReader(xml)), handler);
		return handler;
	}

	@Test
	public void answersAreParsedIntoTheirResults() throws Exception {
		// The status is wrapped in spaces and newlines; the assertion passes only because the
		// handler trims element text.
		AvailabilityResult availability = parse(
				"<availability>\n  <status> AVAILABLE </status>\n  <message>ok</message>\n</availability>",
				new AvailabilityHandler()).getResult();
		assertEquals(BokuAvailability.AVAILABLE, availability.getAvailability());
		assertEquals("ok", availability.getResultInfo().get("message"));

		// The same parse helper works with a different StackXmlHandler subclass; the config is
		// read after the document has ended.
		ClientConfig config = parse(
				"<client-config><client-state>INACTIVE</client-state><poll-interval>30</poll-interval></client-config>",
				new ClientConfigHandler()).getConfig();
		// the parsed state survives the end of the document
		assertEquals(ClientState.INACTIVE, config.getClientState());
		assertEquals(Integer.valueOf(30), config.getPollInterval());
	}

	@Test
	public void messageKeepsTheSpacesAroundAnEntity() throws Exception {
		// The parser may split "Pay ", "&" and " play" across several characters calls. They share
		// one buffer until the end tag, so only the outer ends are trimmed and the inner spaces
		// stay.
		AvailabilityResult availability = parse(
				"<availability><status>AVAILABLE</status><message>Pay &amp; play</message></availability>",
				new AvailabilityHandler()).getResult();
		assertEquals("Pay & play", availability.getResultInfo().get("message"));
	}

	@Test
	public void availabilityWithoutStatusIsError() throws Exception {
		// The answer has no status element at all; only the message is present.
		AvailabilityHandler handler = parse("<availability><message>down</message></availability>",
				new AvailabilityHandler());
		assertEquals(BokuAvailability.ERROR, handler.getResult().getAvailability());
	}
}
