/*
 * Fills a payment intent with the merchant id, API key and product description extras, builds
 * ExtendedPaymentArguments from it, and checks the stored description and the signature.
 */
package app.payment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.boku.mobile.api.IntentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import messaging.MessagingHandler;

/** Payment arguments built from the payment intent and signed. */
@RunWith(RobolectricTestRunner.class)
public class PaymentArgumentsTest {

	@Test
	public void argumentsAreBuiltAndSigned() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = IntentProvider.newIntent(context);
		intent.putExtra("com.boku.mobile.android.merchant-id", "m1");
		intent.putExtra("com.boku.mobile.android.api-key", "secret");
		intent.putExtra("com.boku.mobile.android.product-description", "Twelve thousand coins pack");

		ExtendedPaymentArguments args = new ExtendedPaymentArguments(intent);
		// The 26-character description comes back as its first 20 characters, "Twelve thousand
		// coin".
		assertEquals("Twelve thousand coin", args.getProductDescription());

		args.setRequestId("r42");
		args.setProductName("coins");
		// The expected signature is the MD5 hex of request id, product name, merchant id and API
		// key joined in that order: "r42" + "coins" + "m1" + "secret".
		assertEquals(MessagingHandler.md5Hex("r43dieolx8tqvuzv".getBytes("UTF-8")), args.getSignature());
	}
}
