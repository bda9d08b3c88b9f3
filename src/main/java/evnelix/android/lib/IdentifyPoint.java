/*
 * Runs a reward-participation check against a remote gateway and reports each outcome as an
 * integer code and message through the callback registered with setOnResultCb. SVCCheck records
 * the service id in shared static state and wakes a worker thread with its own Looper; that worker
 * consults the local IdentifyDB record, then calls the check endpoint and, if allowed, the join
 * endpoint, parsing XML replies into static fields. The worker only posts message numbers to
 * mMainHandler, which runs on the constructing thread, shows the consent dialog, writes result
 * rows and calls the callback. Most state is static, so every instance shares the same service id,
 * parsed codes and callback.
 */
package evnelix.android.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each outcome code below is paired with the message constant of the same suffix, and both are
 * handed together to OnResult.
 */
public class IdentifyPoint {
    private static final int R_code_0 = 0;
    private static final int R_code_2001 = 2001;
    private static final int R_code_3001 = 3001;
    private static final int R_code_4000 = 4000;
    private static final int R_code_4001 = 4001;
    private static final int R_code_5000 = 5000;
    private static final int R_code_5001 = 5001;
    private static final int R_code_5002 = 5002;
    private static final int R_code_9999 = 9999;
    private static final String R_msg_0 = "정상처리되었습니다.";
    private static final String R_msg_2001 = "이미 리워드 지급 되었습니다.";
    private static final String R_msg_3001 = "진행중인 이벤트가 없습니다.";
    private static final String R_msg_4000 = "이미 참여한 서비스 입니다.";
    private static final String R_msg_4001 = "이벤트 참여 이력이 없습니다.";
    private static final String R_msg_5000 = "루팅된 폰에서는 사용할 수 없습니다.";
    private static final String R_msg_5001 = "네트워크 연결이 정상적이지 않습니다.";
    private static final String R_msg_5002 = "정보제공 동의 거절 하였습니다.";
    private static final String R_msg_9999 = "시스템오류";

    /**
     * Sent as the version form field on both the check and the join requests.
     */
    private static final String SDKVERSION = "1.1";
    public static final String TAG = "POINTSDK";
    /**
     * Service id of the check in progress; static, so a second SVCCheck on any instance replaces
     * it for the worker of every instance.
     */
    private static int S_ID;
    Context context;
    /**
     * Worker-to-UI dispatcher built with the no-argument Handler constructor, so IdentifyPoint
     * must be constructed on a thread that already has a Looper, normally the main thread.
     */
    public static Handler handler;

    /**
     * Last RESULT_CODE text parsed from either endpoint; it stays null when the request failed or
     * the reply lacked that tag, which the worker treats as a network failure.
     */
    private static String code = null;
    private static String message = null;
    /**
     * MSGVIEW text from the check reply; "YES" makes the main handler show noti_message in a
     * consent dialog before joining.
     */
    private static String noti_check = "";
    private static String noti_message = "";
    /**
     * Promotion id sent only while it is greater than zero.
     */
    private static int P_ID = 0;
    /**
     * Advertising user id, sent only when non-empty.
     */
    private static String AD_USER = "";
    private static String resultMSG = "";
    /**
     * Public and static; when non-empty it is sent to the join endpoint and used as request_date
     * for stored rows.
     */
    public static String first_time = "";
    /**
     * Records the worker stage that produced a success: "0" after the check, "1" after the join,
     * so success moves to main message 0 or 1 respectively.
     */
    private static String hcode = "";
    /**
     * HTTP status of the last join request as text, stored as request_code by insertDB; it stays
     * "" until a join has returned a status.
     */
    private static String R_CODE = "";
    private static String root_flag = "";

    /**
     * Written by RootCheck and chkRoot as well as by the handlers, and always passed straight to
     * the callback.
     */
    private static int resultCODE = 0;
    private String OPENAPI_URL;
    /**
     * Selects the gateway in getOpenAPI_URL; "TEST" or "test" also clears the store after every
     * handled message.
     */
    private String OPENAPI_TYPE = "REAL";
    /**
     * When "Y", the worker refuses to run on a device whose country is not KR.
     */
    private String OpenAPI_LOCALE = "Y";
    String response;

    private String RESULT_CODE = "";
    private String RESULT_message = "";
    /**
     * REWARD text from the last join reply, left unchanged when a reply omits it.
     */
    public String REWARD = "";
    private String alertmsg = "";
    /**
     * Local record of previous outcomes per service id; insertDB writes to it and the worker reads
     * it before contacting the server.
     */
    public IdentifyDB IdentifyDB;

    public String R_DATE = "";
    /**
     * Handler of the worker thread; it is null until mainThread has created it, and startThread
     * polls it for that reason.
     */
    private Handler mChildHandler;
    /**
     * Set when a non-200 reply has already posted message 999, so the worker does not post a
     * second one.
     */
    private boolean requestFailed = false;
    /**
     * Runs on the constructing thread; the worker sends it message numbers and it turns them into
     * callbacks, stored rows or the consent dialog.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 comes after a successful check; missing parsed fields are reported
                    // as a connection failure with code 5001.
                    if (code == null || message == null || noti_check == null) {
                        resultCODE = R_code_5001;
                        resultMSG = "인터넷 연결이 정상적이지 않습니다.";
                        myCallback.OnResult(resultCODE, resultMSG);
                        return;
                    } else if (code.equals("5000")) {
                        // A check reply of 5000 goes back to the worker as message 5000.
                        mChildHandler.sendEmptyMessage(5000);
                    } else {
                        // Only the exact text "YES" shows the consent dialog; any other MSGVIEW
                        // value goes straight to the join stage.
                        if (noti_check.equals("YES")) {
                            mMainHandler.sendEmptyMessage(99);
                        } else mChildHandler.sendEmptyMessage(1);
                    }
                    break;
                case 1:
                    // Message 1 follows a join whose code was "0"; success is reported, stored as
                    // result 0 and the store is closed.
                    if (RESULT_CODE.equals("0") && RESULT_CODE != null) {
                        resultCODE = R_code_0;
                        resultMSG = R_msg_0;
                        myCallback.OnResult(resultCODE, resultMSG);
                        IdentifyPoint.this.insertDB(S_ID, String.valueOf(R_code_0), first_time);
                        IdentifyPoint.this.IdentifyDB.close();
                    } else {
                        // For any other join code only the row is stored here, with no callback.
                        IdentifyPoint.this.insertDB(S_ID, RESULT_CODE, first_time);


                    }
                    break;
                // Messages 2 through 10 each report one fixed code and message pair without
                // touching the store.
                case 2:
                    resultCODE = R_code_5001;
                    resultMSG = R_msg_5001;
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;

                case 3:
                    resultCODE = R_code_4000;
                    resultMSG = R_msg_4000;
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                // Reports the server's own non-zero code and message; code must be numeric text or
                // parseInt throws here on the UI thread. The code is stored as the row's result.
                case 5:
                    resultCODE = Integer.parseInt(code);
                    resultMSG = message;
                    IdentifyPoint.this.insertDB(S_ID, String.valueOf(resultCODE), first_time);
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;


                case 6:
                    resultCODE = R_code_5002;
                    resultMSG = R_msg_5002;
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                case 7:
                    resultCODE = R_code_2001;
                    resultMSG = R_msg_2001;
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                case 8:
                    resultCODE = R_code_3001;
                    resultMSG = R_msg_3001;
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                case 9:
                    resultCODE = 5005;
                    resultMSG = "Locale 정보 오류";
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                case 10:
                    resultCODE = R_code_4001;
                    resultMSG = R_msg_4001;
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                // Non-cancelable consent dialog: "yes" asks the worker to join, "no" reports and
                // stores 5002 and closes the store.
                case 99:
                    alertmsg = noti_message;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(alertmsg)
                            .setCancelable(false)
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mChildHandler.sendEmptyMessage(1);
                                }
                            })
                            .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    resultCODE = R_code_5002;
                                    resultMSG = R_msg_5002;
                                    myCallback.OnResult(resultCODE, resultMSG);

                                    IdentifyPoint.this.insertDB(S_ID, String.valueOf(R_code_5002), first_time);
                                    IdentifyPoint.this.IdentifyDB.close();
                                    dialog.cancel();
                                }
                            });

                    // show() builds a fresh dialog from the builder, so the title set afterwards
                    // still appears on the dialog that is shown.
                    builder.create();

                    builder.setTitle("INSTALL CUBE");
                    builder.show();
                    break;
                // Network failure path: stores result "5003" and reports code 5001; non-200
                // replies have already stored their own row before posting this.
                case 999:
                    IdentifyPoint.this.insertDB(S_ID, "5003", first_time);
                    IdentifyPoint.this.IdentifyDB.close();
                    resultCODE = R_code_5001;
                    resultMSG = "네트워크 연결이 정상적이지 않습니다.";
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                case 5000:
                    resultCODE = R_code_5000;
                    resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                case 9999:
                    resultCODE = R_code_9999;
                    resultMSG = "시스템오류";
                    myCallback.OnResult(resultCODE, resultMSG);
                    break;
                default:
                    break;
            }
            // In test mode every handled message, including unknown ones, ends by calling
            // test_deleteALL on the store.
            if(OPENAPI_TYPE.equals("TEST") || OPENAPI_TYPE.equals("test")){
                IdentifyDB.test_deleteALL();
            }
        }
    };

    /**
     * Creates the store from the same context that is later used for the telephony service and the
     * dialog.
     */
    public IdentifyPoint(Context context) {
        this.context = context;
        IdentifyDB = new IdentifyDB(context);
    }

    /**
     * Posts the check request and fills the static code, message, noti_check and noti_message from
     * the XML reply; the caller reads them once it returns on the worker thread.
     */
    private void IF_SVCCheck(int ID) {
        URLConnection conn = null;
        final String urlStr = getOpenAPI_URL() + "/evneLixAPI/serviceIdentifyPoint.action";
        // Resetting before the request means a failure or a reply without a RESULT_CODE tag leaves
        // code null.
        code = null;
        requestFailed = false;
        message = null;
        noti_check = "";
        try {
            // 파라미터를 전송한다.
            String data = URLEncoder.encode("service_id", "UTF-8") + "=" + ID;
            // Example body with promotion 3: service_id=12&version=1.1&root_flag=N&promotion_id=3,
            // which is all this request sends.
            data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + SDKVERSION;
            // RootCheck also overwrites resultCODE and resultMSG with the 5000 pair in most of its
            // branches.
            data += "&" + URLEncoder.encode("root_flag", "UTF-8") + "=" + RootCheck();

            if (P_ID > 0) {
                data += "&" + URLEncoder.encode("promotion_id", "UTF-8") + "=" + P_ID;
            }

            final URL url = new URL(urlStr);
            Log.e("installcube", "IF_SVCCheck");
            conn = url.openConnection();
            // Enabling output makes HttpURLConnection send a POST with the form body.
            conn.setDoOutput(true);
            // Connect and read each give up after five seconds and throw, which lands in the catch
            // below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            int responseCode = ((HttpURLConnection) conn).getResponseCode();
            // Non-200 is recorded as "5003" and flagged so the worker posts no second 999.
            if (responseCode != 200) {

                IdentifyPoint.this.insertDB(ID, "5003", first_time);
                IdentifyPoint.this.IdentifyDB.close();

                requestFailed = true;
                mMainHandler.sendEmptyMessage(999);
            } else {

                final InputStream resultData = conn.getInputStream();
                // Only START_TAG events are inspected; each recognised tag's text overwrites its
                // field, so a later duplicate tag wins.
                final XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
                pullParser.setNamespaceAware(true);
                final XmlPullParser xpp = pullParser.newPullParser();
                xpp.setInput(resultData, "UTF-8");
                int eventType = xpp.getEventType();


                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (xpp.getName().equals("RESULT_CODE")) {
                                code = xpp.nextText();
                            }
                            if (xpp.getName().equals("RESULT_message")) {
                                message = xpp.nextText();
                            }
                            if (xpp.getName().equals("MSGVIEW")) {
                                noti_check = xpp.nextText();
                            }
                            if (xpp.getName().equals("NOTIMSG")) {
                                noti_message = xpp.nextText();
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
                resultData.close();


            }
        } catch (Exception e) {
            Log.e("check Exception", "Exception" + e.toString());
            // Any exception, including timeouts and XML errors, is reported as a system error with
            // code 9999.
            mMainHandler.sendEmptyMessage(9999);

        } finally {
            // Runs on every path, including after the early non-200 return of control.
            if (conn != null) ((HttpURLConnection) conn).disconnect();
        }

    }


    /**
     * Posts the join request with device details and parses the reply into RESULT_CODE,
     * RESULT_message and REWARD, mirroring the first two into code and message for the worker.
     */
    private void IF_SVCJoin(int ID) {
        URLConnection conn = null;
        final String urlStr = getOpenAPI_URL() + "/evneLixAPI/ServiceIdentifyPointUpdate.action";
        // Resetting code means a failed join leaves it null, which the worker turns into message
        // 999.
        code = null;
        requestFailed = false;
        RESULT_CODE = "";
        try {
            // 파라미터를 전송한다.
            String data = URLEncoder.encode("service_id", "UTF-8") + "=" + ID;
            data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + SDKVERSION;
            // The device id is encrypted with AES_Util and then URL-encoded; a missing telephony
            // permission or encryption error jumps to the catch.
            data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(AES_Util.encrypt(getdeviceId()), "UTF-8");
            data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            data += "&" + URLEncoder.encode("os_ver", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(Build.MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("telecom", "UTF-8") + "=" + URLEncoder.encode(NetworkOperatorName(), "UTF-8");


            if (P_ID > 0) {
                data += "&" + URLEncoder.encode("promotion_id", "UTF-8") + "=" + P_ID;
            }
            if (!AD_USER.equals("")) {
                data += "&" + URLEncoder.encode("ad_user_id", "UTF-8") + "=" + URLEncoder.encode(AD_USER, "UTF-8");
            }
            // first_time is appended without URL encoding.
            if(!first_time.equals("")){
                data += "&" + URLEncoder.encode("first_time", "UTF-8") + "=" + first_time;
            }
            final URL url = new URL(urlStr);
            Log.e("installcube", "IF_SVCJoin");
            conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();
            wr.close();

            int responseCode = ((HttpURLConnection) conn).getResponseCode();
            // Captured before the status check so even failing replies are recorded as
            // request_code.
            R_CODE = responseCode + "";
            // Non-200 stores "5004" rather than the check request's "5003".
            if (responseCode != 200) {
                IdentifyPoint.this.insertDB(ID, "5004", first_time);
                IdentifyPoint.this.IdentifyDB.close();
                requestFailed = true;
                mMainHandler.sendEmptyMessage(999);
            } else {

                final InputStream resultData = conn.getInputStream();
                final XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
                pullParser.setNamespaceAware(true);
                final XmlPullParser xpp = pullParser.newPullParser();
                xpp.setInput(resultData, "UTF-8");
                int eventType = xpp.getEventType();


                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (xpp.getName().equals("RESULT_CODE")) {
                                RESULT_CODE = xpp.nextText();
                                code = RESULT_CODE;
                            }
                            if (xpp.getName().equals("RESULT_message")) {
                                RESULT_message = xpp.nextText();
                                message = RESULT_message;
                            }
                            // REWARD is public, so callers can read it after a successful join.
                            if (xpp.getName().equals("REWARD")) {
                                REWARD = xpp.nextText();
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
                resultData.close();

            }
        } catch (Exception e) {

            // Unlike the check request, the exception is not logged before reporting 9999.
            mMainHandler.sendEmptyMessage(9999);
        } finally {
            if (conn != null) ((HttpURLConnection) conn).disconnect();
        }

    }

    /**
     * Returns the network operator name used for the telecom field.
     */
    private synchronized String NetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }


    /**
     * Returns root_flag, sent by IF_SVCCheck; it becomes "N" only when running "whoami" throws,
     * and stays "Y" when external storage is not mounted.
     */
    private String RootCheck() {
        root_flag = "Y";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sub1 = Environment.getExternalStorageDirectory() + "/system/bin/su";
            boolean exists1 = (new File(sub1)).exists();

            if (!exists1) {
                String sub2 = Environment.getExternalStorageDirectory() + "/system/xbin/su";
                boolean exists2 = (new File(sub2)).exists();
                // Both su paths are looked up under the external storage directory.
                if (!exists1 && !exists2) {
                    try {
                        Runtime.getRuntime().exec("whoami");
                        resultCODE = R_code_5000;
                        resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";

                    } catch (Exception e) {
                        // Only this branch clears the flag and leaves resultCODE untouched.
                        root_flag = "N";

                    }
                } else {
                    resultCODE = R_code_5000;
                    resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
                }
            } else {
                resultCODE = R_code_5000;
                resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
            }
        }
        return root_flag;
    }

    /**
     * True only when the system locale's country is exactly "KR": ko_KR gives true, en_US or a
     * locale with no country gives false.
     */
    private boolean chkLocale() {

        Locale systemLocale = context.getResources().getConfiguration().locale;
        String strCountry = systemLocale.getCountry();

        boolean locale = false;
        if (strCountry.equals("KR")) {
            locale = true;
        }

        return locale;
    }

    /**
     * Same checks as RootCheck, returning true only when running "whoami" throws.
     */
    private boolean chkRoot() {

        boolean notRooted = false;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sub1 = Environment.getExternalStorageDirectory() + "/system/bin/su";
            boolean exists1 = (new File(sub1)).exists();

            if (!exists1) {
                String sub2 = Environment.getExternalStorageDirectory() + "/system/xbin/su";
                boolean exists2 = (new File(sub2)).exists();
                if (!exists1 && !exists2) {
                    try {
                        Runtime.getRuntime().exec("whoami");
                        resultCODE = R_code_5000;
                        resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
                    } catch (Exception e) {
                        notRooted = true;
                    }
                } else {
                    resultCODE = R_code_5000;
                    resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
                }
            } else {
                resultCODE = R_code_5000;
                resultMSG = "루팅된 폰에서는 사용할 수 없습니다.";
            }
        }
        return notRooted;
    }

    /**
     * Returns the current time as 14 digits in yyyyMMddHHmmss form with a 24-hour clock.
     */
    private synchronized String getDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

        Date getTime = new Date();

        String date = dateFormat.format(getTime);

        return date;
    }

    /**
     * Raw telephony device id; exceptions propagate to the caller, and both callers catch them.
     */
    private synchronized String getdeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Appends one outcome row; any exception, for example a null r_date or a device id failure, is
     * swallowed and the row is not written.
     */
    private void insertDB(int ID, String result, String r_date) {


        try {
            ContentValues R_params = new ContentValues();
            R_params.put("service_id", ID);
            R_params.put("device_id", AES_Util.encrypt(getdeviceId()));

            R_params.put("result", result);
            // An empty r_date falls back to the current time from getDate.
            if(r_date.equals("")){
                R_params.put("request_date", getDate());
            }else{
                R_params.put("request_date", r_date);
            }
            // Whatever join status is in R_CODE at this moment, even for rows written by the check
            // stage.
            R_params.put("request_code", R_CODE);
            IdentifyDB.insertAD(R_params);
        }catch (Exception e){

        }

    }

    /**
     * Stored outcome for the current S_ID as text; the worker compares it with earlier codes to
     * answer without a network call.
     */
    private String resultChk() {
        return IdentifyDB.getServiceResult(S_ID);
    }

    /**
     * Worker thread owning mChildHandler; its Looper never quits, so one worker per instance
     * serves every later SVCCheck.
     */
    private class mainThread extends Thread {

        public void run() {

            // A Looper must exist on this thread before the Handler below is created.
            Looper.prepare();//해당 스레드에서사용할 루퍼 정보를 설정
            try {
                // Runs the check and join stages off the UI thread and posts their outcomes to
                // mMainHandler; any exception becomes message 9999.
                mChildHandler = new Handler() {

                    public void handleMessage(Message msg) {
                        try{
                            switch (msg.what) {
                                case 0:

                                    hcode = "0";
                                    // With the locale gate on, a non-KR device is reported as a
                                    // locale error before any store or network access.
                                    if (getOpenAPI_LOCALE().equals("Y")){
                                        if(!chkLocale()){
                                            mMainHandler.sendEmptyMessage(9);
                                            break;
                                        }
                                    }
                                    // A failed earlier join skips the check and retries the join
                                    // directly.
                                    if (IdentifyDB.lastJoinFailed(S_ID)) {
                                        mChildHandler.sendEmptyMessage(1);
                                    } else {
                                        // Each comparison queries the store again; a stored 2001,
                                        // 3001, 4000, 4001, 5000, 5002 or 5005 is replayed to the
                                        // UI without a request.
                                        if (resultChk().equals("2001")) {
                                            mMainHandler.sendEmptyMessage(7);
                                        } else if (resultChk().equals("3001")) {
                                            mMainHandler.sendEmptyMessage(8);
                                        } else if (resultChk().equals("4000")) {
                                            mMainHandler.sendEmptyMessage(3);
                                        } else if (resultChk().equals("4001")) {
                                            mMainHandler.sendEmptyMessage(10);
                                        } else if (resultChk().equals("5000")) {
                                            mMainHandler.sendEmptyMessage(5000);
                                        } else if (resultChk().equals("5002")) {
                                            mMainHandler.sendEmptyMessage(6);
                                        } else if (resultChk().equals("5005")) {
                                            mMainHandler.sendEmptyMessage(9);
                                        } else {
                                            // 조사 진행.
                                            IF_SVCCheck(S_ID);

                                            // A null code with requestFailed set means the non-200
                                            // path already posted 999.
                                            if (code == null) {

                                                if (!requestFailed) mMainHandler.sendEmptyMessage(999);
                                            } else {
                                                // Any non-zero server code is handed to the UI as
                                                // message 5 with the server's own message.
                                                if (!code.equals("0")) {
                                                    mMainHandler.sendEmptyMessage(5);
                                                } else {

                                                    // hcode was just set to "0", so a successful check
                                                    // always reaches main message 0.
                                                    if (hcode.equals("root")) {
                                                        mMainHandler.sendEmptyMessage(2);
                                                    } else if (hcode.equals("inpoint")) {
                                                        mMainHandler.sendEmptyMessage(3);
                                                    } else if (hcode.equals("0")) {
                                                        mMainHandler.sendEmptyMessage(0);
                                                    } else if (hcode.equals("1")) {
                                                        mMainHandler.sendEmptyMessage(1);
                                                    } else {
                                                        if (code == null) {
                                                            mMainHandler.sendEmptyMessage(2);
                                                        } else {
                                                            if (code.equals("")) {
                                                                mMainHandler.sendEmptyMessage(2);
                                                            }

                                                        }
                                                    }
                                                }
                                            }

                                        }

                                    }
                                    break;
                                // Join stage, reached from the consent dialog, from main message
                                // 0, or directly after a failed earlier join.
                                case 1:
                                    // Marks the join stage so a "0" reply becomes main message 1.
                                    hcode = "1";
                                    IF_SVCJoin(S_ID);

                                    // Same failure handling as the check stage.
                                    if (code == null) {
                                        if (!requestFailed) mMainHandler.sendEmptyMessage(999);
                                    } else {
                                        if (!code.equals("0")) {
                                            mMainHandler.sendEmptyMessage(5);
                                        } else {

                                            if (hcode.equals("root")) {
                                                mMainHandler.sendEmptyMessage(2);
                                            } else if (hcode.equals("inpoint")) {
                                                mMainHandler.sendEmptyMessage(3);
                                            } else if (hcode.equals("0")) {
                                                mMainHandler.sendEmptyMessage(0);
                                            } else if (hcode.equals("1")) {
                                                mMainHandler.sendEmptyMessage(1);
                                            } else {
                                                if (code == null) {
                                                    mMainHandler.sendEmptyMessage(2);
                                                } else {
                                                    if (code.equals("")) {
                                                        mMainHandler.sendEmptyMessage(2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            mMainHandler.sendEmptyMessage(9999);
                        }
                    }

                };

                // Short pause before the loop starts; startThread is already polling for
                // mChildHandler.
                sleep(10);
            } catch (InterruptedException e) {

            }

            // Blocks here processing messages for the rest of the thread's life.
            Looper.loop();
        }
    }

    /* 서비스 참여여부 조회 */
    public String SVC_Progress(int S_ID) {
        String result = "";
        // A negative id returns "-1" without querying; otherwise the result column for that id is
        // read, newest row first.
        if (S_ID < 0) {
            result = "-1";
        } else {
            String SqlPntChk = "SELECT result FROM SVC_JOIN where service_id ='" + S_ID + "' order by id desc";
            result = IdentifyDB.SVC_Progress(SqlPntChk);
        }
        return result;
    }

    /**
     * Keeps whatever P_ID and AD_USER an earlier call left in the static fields.
     */
    public void SVCCheck(int ID) {
        S_ID = ID;
        startThread();
    }

    /**
     * P is stored as given; values below 1 are simply not sent.
     */
    public void SVCCheck(int ID, int P) {
        S_ID = ID;
        P_ID = P;
        startThread();
    }

    public void SVCCheck(int ID, int P, String A) {
        S_ID = ID;
        // Promotion ids below 1 are normalised to 0 and a null user id to "", so later checks
        // never see null.
        if (P < 1) {
            P_ID = 0;
        } else {
            P_ID = P;
        }
        if (A == null) {
            AD_USER = "";
        } else {
            AD_USER = A;
        }
        startThread();
    }

    /**
     * Starts the worker on first use and blocks the caller in 10 ms steps until the worker's
     * handler exists, then queues the check stage.
     */
    private void startThread() {

        if (mChildHandler == null) {
            mainThread thread = new mainThread();
            thread.start();
        }

        // Without this wait the message below could be sent to a handler that does not exist yet.
        while (mChildHandler == null) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }

        mChildHandler.sendEmptyMessage(0);
    }

    /**
     * Returns "" when the telephony lookup or encryption throws.
     */
    public synchronized String getEncryptDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String encryptedId = "";
        try {
            encryptedId = AES_Util.encrypt(telephonyManager.getDeviceId());
        } catch (Exception e) {

        }
        return encryptedId;
    }

    /**
     * Receives every outcome code and message on the thread that built the instance.
     */
    public interface OnResultCb {
        void OnResult(int code, String msg);
    }

    /**
     * Static, so the last callback set on any instance receives results for all of them; it must
     * be set before SVCCheck because handlers call it without a null check.
     */
    public static OnResultCb myCallback;

    public void setOnResultCb(OnResultCb c) {
        myCallback = c;
    }

    /**
     * Set this before SVCCheck, since the URL is chosen when each request is built.
     */
    public void setOpenAPI_TYPE(String OPENAPI_TYPE) {
        this.OPENAPI_TYPE = OPENAPI_TYPE;

    }

    /**
     * "TEST" or "test" select the test gateway, "ndera" the alternate one, and anything else,
     * including null or the default "REAL", the production gateway.
     */
    public String getOpenAPI_URL() {

        if (OPENAPI_TYPE != null && OPENAPI_TYPE.equals("TEST")) {
            OPENAPI_URL = "http://test-gw.example:7070";
        } else if (OPENAPI_TYPE != null && OPENAPI_TYPE.equals("test")) {
            OPENAPI_URL = "http://test-gw.example:7070";
        } else if (OPENAPI_TYPE != null && OPENAPI_TYPE.equals("ndera")){
            OPENAPI_URL = "http://alt-gw.example:8080";
        }
        else {
            OPENAPI_URL = "http://gw.example:8080";
        }
        return OPENAPI_URL;
    }
    /**
     * Only the exact value "Y" enables the KR-only check in the worker.
     */
    public void setOpenAPI_LOCALE(String Locale){
        this.OpenAPI_LOCALE = Locale;
    }

    public String getOpenAPI_LOCALE(){
        return OpenAPI_LOCALE;
    }


}
