package sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Scheduler service for sending sms messages with retries.
 *
 * @see Handler
 */
public final class SmsScheduler {

	private SendHandler sendHandler;
	private SmsSender sender;
	private WeakReference<Context> contextRef;
	private RetryPolicy policy;
	private Handler callbackHandler;

	/**
	 * Constructs a new SmsScheduler.
	 *
	 * @param context         The application context to send messages from
	 * @param looper          The looper to run on
	 * @param policy          The retry policy to observe when sending SMS messages
	 * @param factory         The factory to create a sender with
	 * @param callbackHandler The handler to inform after SMS has been sent or failed.
	 */
	public SmsScheduler(final Context context, final Looper looper,
			final RetryPolicy policy,
			final SenderFactory factory,
			final Handler callbackHandler) {
		sendHandler = new SendHandler(looper);
		sender = factory.createSender(sendHandler);
		contextRef = new WeakReference<Context>(context);
		this.policy = policy;
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Schedules a new SMS workflow.
	 *
	 * @param da   The destination address
	 * @param oa   The origin address
	 * @param text The text of the message
	 */
	public final void schedule(final String da, final String oa,
			final String text) {
		OutgoingSms message = new OutgoingSms(da, oa, text);
		// 0: send initial message
		Message scheduledMessage = sendHandler.obtainMessage(0, message);
		scheduledMessage.sendToTarget();
	}

	/**
	 * Handler for sending sms messages and managing retries.
	 */
	private final class SendHandler extends Handler {
		private SmsScheduler scheduler;

		/**
		 * Constructs a new SendHandler.
		 *
		 * @param looper The looper to run on.
		 */
		public SendHandler(final Looper looper) {
			super(looper);

			scheduler = SmsScheduler.this;
		}

		/**
		 * Called to handle message scheduling.
		 *
		 * @param message the message to process
		 */
		@Override
		public final void handleMessage(final Message message) {

			try {
				Context ctx = scheduler.contextRef.get();
				if (ctx == null) {
					Log.d(
							"SMS Scheduler",
							"Messaging Context does not exist, this means we are probably done with the activity.");
				} else {
					OutgoingSms omsg = (OutgoingSms) message.obj;
					switch (message.what) {
						case 0:
							Log.d("SMS Scheduler", "Sending Initial Message");
							obtainMessage(3, omsg)
									.sendToTarget();
							break;
						case 1:
							Log.d("SMS Scheduler", "Attempting Retry Message ["
									+ omsg.getAttempts() + "]");
							if (omsg.getAttempts() < scheduler.policy
									.getRetries()) {
								omsg.incrementAttempts();
								Message send = obtainMessage(3, omsg);
								sendMessageDelayed(send,
										scheduler.policy.getTimeout());
							} else {
								obtainMessage(2)
										.sendToTarget();
							}
							break;
						case 3:
							scheduler.sender.send(ctx, omsg);
							break;
						default:
							Log.d("SMS Scheduler", "Error Sending SMS Message");
							scheduler.callbackHandler.obtainMessage(301)
									.sendToTarget();
					}
				}
			} catch (Exception exp) {
				Log.e("SMS Scheduler", "Uncaught Exception", exp);

				if (scheduler.callbackHandler != null) {
					scheduler.callbackHandler
							.obtainMessage(307)
							.sendToTarget();
				}
			}
		}
	}
}
