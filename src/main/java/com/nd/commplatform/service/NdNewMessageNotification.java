/*
 * Background service that polls message counts and flashes a small overlay window at the top
 * centre of the screen showing the number of new messages. The overlay appears only while this
 * app's task is in front and no platform frame activity is open. onCreate inflates the overlay and
 * builds its window parameters only when the layout resource id is non-zero. onStart then builds
 * the poll listener and poller once and restarts polling. Each valid reply is stored in a static
 * array read through getLastMessageCount. The service asks the platform to stop it once the app
 * has no running task or the user is logged out. Window changes are posted to mHandler, and
 * onDestroy stops the poller and clears the shared counts.
 */
package com.nd.commplatform.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.nd.commplatform.CommPlatform;
import com.nd.commplatform.util.MessagePoller;
import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.LAYOUT;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.frame.FrameManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NdNewMessageNotification extends Service {

    /**
     * Returns the enclosing service instance; onBind in this class returns null rather than this
     * binder.
     */
    public class NdNewMessageNotificationBinder extends Binder {

        public NdNewMessageNotification getService() {
            return NdNewMessageNotification.this;
        }
    }

    private static final String TAG = "NdNewMessageNotification";

    /**
     * The first two values are passed to MessagePoller.start in start(): 300000 ms and 5000 ms.
     * HOLDING_TIME is how long, in ms, the overlay stays up before updateWindow's timer hides it.
     */
    private static final int sIntervalRoutine = 300000; // 5 minute
    private static final int DELAY_TIME = 5000;
    private static final int HOLDING_TIME = 4000;

    /**
     * Sum of the two entries of the last reply seen while the overlay could be shown; each new sum
     * is compared with it so the overlay appears only when the total changes.
     */
    private int mNewMessageCounter = 0;
    private MessagePoller mHelper;
    private WindowManager mWindowManger;
    private LayoutParams mLayoutParams;
    private View mLayout = null;
    private boolean mAttatch = false;
    private Handler mHandler = new Handler();
    /**
     * Static, so it is shared by every instance and outlives the service object until destory()
     * sets it to null; it is null before the first valid reply.
     */
    private static int[] sGlobalMessageCount;
    private NdCallbackListener<int[]> mListener;

    /**
     * True only when the overlay layout id is non-zero; when false, no window objects exist and
     * onStart never polls.
     */
    private boolean mCreateSuccess = false;

    private boolean createSuccess() {
        return mCreateSuccess;
    }

    private void destory() {
        if (mHelper != null) {
            mHelper.stop();
            mHelper = null;
        }

        this.mListener = null;
        sGlobalMessageCount = null;

        // Hiding is posted rather than called directly, so the window is removed on the handler's
        // thread after any show already queued.
        mHandler.post(mHide);
    }

    public static int[] getLastMessageCount() {
        return sGlobalMessageCount;
    }

    private void hide() {
        // mAttatch stops removeView from running for a view that was never added or has already
        // been removed.
        if (mAttatch) {
            mWindowManger.removeView(mLayout);
            mLayout.invalidate();
            mAttatch = false;

        }
    }

    /**
     * True when the base activity of the top running task belongs to this app's package; false
     * when no task is returned.
     */
    private boolean isAppForeground() {
        boolean flag = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks.size() > 0) {
            String packageName = this.getPackageName();
            String pn = tasks.get(0).baseActivity.getPackageName();
            flag = pn.equals(packageName);
        }
        return flag;
    }

    /**
     * Searches at most 100 running tasks for one whose base activity is in this package.
     */
    private boolean isAppRunning() {
        boolean flag = false;
        String packageName = this.getPackageName();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = manager.getRunningTasks(100);
        for (RunningTaskInfo task : tasks) {
            if (task.baseActivity.getPackageName().equals(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * The platform counts as in the background while FrameManager holds no activity.
     */
    private static boolean isPlatformBackground() {
        return FrameManager.getActivity() == null;
    }

    /**
     * 后台模式下，显示层
     * 
     */
    private void notification() {
        if (mNewMessageCounter > 0) {
            updateWindow();
            Log.d(TAG,
                    "New Message Count:" + String.valueOf(mNewMessageCounter));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // A zero id means the layout resource is absent, so the service stays inert.
        if (LAYOUT.NEW_MESSAGE_LAYOUT != 0) {
            mCreateSuccess = true;
        }
        if (createSuccess()) {
            mWindowManger = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mLayout = LayoutInflater.from(this).inflate(
                    LAYOUT.NEW_MESSAGE_LAYOUT, null);
            // Tapping the overlay hides it, zeroes the counter so the next non-zero total counts
            // as a change, and opens the platform home screen.
            mLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    mNewMessageCounter = 0;
                    CommPlatform.getInstance().openHome(
                            NdNewMessageNotification.this);
                }
            });
            mLayoutParams = new LayoutParams();
            mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            mLayoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

            // A system alert window that is not focusable, so it floats above other windows
            // without taking key input from the window underneath.
            mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
            mLayoutParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_FOCUSABLE;
            mLayoutParams.format = PixelFormat.TRANSLUCENT;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (createSuccess()) {
            start();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Guarded by mAttatch so the same view is never added to the window manager twice.
     */
    private void show() {
        if (!mAttatch) {
            mWindowManger.addView(mLayout, mLayoutParams);
            mAttatch = true;
        }
    }

    private void start() {
        // The listener and the poller are each built only once, so repeated onStart calls reuse
        // them and only restart polling.
        if (mListener == null) {
            mListener = new NdCallbackListener<int[]>() {

                @Override
                public void callback(int code, int[] response) {
                    // If the app has no task or the user is logged out, the reply is ignored and
                    // the whole notification service is stopped.
                    if (!isAppRunning()) {
                        CommPlatform.getInstance().stopNotificationService();
                    } else {
                        if (!CommPlatform.getInstance().isLoggedIn()) {
                            CommPlatform.getInstance().stopNotificationService();
                        } else {
                            // A reply needs code 0 and at least two entries; any other reply is
                            // dropped and the stored counts stay as they were.
                            if (code == 0 && response != null
                                    && response.length >= 2) {
                                Log.d(TAG, "Receive message:" + response[0]
                                        + "," + response[1]);
                                sGlobalMessageCount = response;
                                // Counts are stored for every valid reply, but the overlay is
                                // considered only while the app is in front and no platform frame
                                // is open. For example, after a start a reply of {2, 3} gives 5,
                                // which differs from 0 and shows the overlay; a second {2, 3}
                                // changes nothing; {0, 0} records 0, but notification() shows
                                // nothing.
                                if (isAppForeground() && isPlatformBackground()) 
                                {
                                    int count = response[0] + response[1];
                                    boolean changed = (count != mNewMessageCounter);
                                    mNewMessageCounter = count;
                                    if (changed) {
                                        notification();
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        if (mHelper == null) {
            mHelper = new MessagePoller(this, mListener);
            
            // Polling pauses whenever the overlay could not be shown anyway: a platform frame is
            // open or another app is in front.
            mHelper.setPauseCondition(new MessagePoller.PauseCondition() {
				
				@Override
				public boolean isPause() {
					return !isPlatformBackground() || !isAppForeground();
				}
			});
        }
        // Reset so that the first reply after a start counts as a change whenever its total is
        // above zero.
        mNewMessageCounter = 0;
        mHelper.start(sIntervalRoutine, DELAY_TIME);
    }

    private void updateWindow() {
        TextView messageText = (TextView) mLayout
                .findViewById(Id.NEW_MESSAGE_TEXT);
        messageText.setText(getString(StringIds.NEW_MESSAGE_COUNT_FORMAT,
                mNewMessageCounter));

        // Shown through the handler; a one-shot Timer then posts the hide after HOLDING_TIME and
        // cancels itself so its thread ends.
        mHandler.post(mShow);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mHide);
                timer.cancel();
            }
        }, HOLDING_TIME);
    }

    /**
     * Runnables posted to mHandler, so show() and hide() run on the handler's thread even when the
     * Timer thread triggers them.
     */
    final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
