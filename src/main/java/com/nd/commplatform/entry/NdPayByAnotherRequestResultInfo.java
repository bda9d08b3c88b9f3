/*
 * Parses a JSON reply into an indexed list of per-request results, each holding a coorder serial,
 * a requesting uin, an order serial and a success flag. The constructor does all the parsing up
 * front; get and size then only read the filled Vector.
 */
package com.nd.commplatform.entry;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdPayByAnotherRequestResultInfo {

    private static final long serialVersionUID = 1358438077776538413L;

    /**
     * Filled only by the constructor, in the order the entries appear in the JSON array.
     */
    private Vector<NdRequestResultInfo> mVector = new Vector<NdRequestResultInfo>();

    public NdPayByAnotherRequestResultInfo(JSONObject jsonObject) throws JSONException {

        // getJSONArray and getString throw JSONException when a key is missing, so one incomplete
        // entry aborts the whole parse and no object is built.
        JSONArray jsonArrResultList = jsonObject.getJSONArray("RequestResultInfo");
        int listArrLength = jsonArrResultList.length();

        for (int j = 0; j < listArrLength; j++) {
            JSONObject resultObj = jsonArrResultList.getJSONObject(j);

            String coorderserial = resultObj.getString("CooOrderSerial");
            String requestuin = resultObj.getString("RequestUin");
            String orderserial = resultObj.getString("OrderSerial");
            String succeedString = resultObj.getString("Succeed");
            
            // Only the text 1, ignoring surrounding whitespace, counts as success. "0", "", "true"
            // and "yes" all give false.
            boolean succeed = (succeedString!=null && succeedString.trim().length() > 0 && succeedString.trim().equalsIgnoreCase("1"));
            
            mVector.add(new NdRequestResultInfo(coorderserial, requestuin, orderserial,
                    succeed));
        }

    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
     */
    public NdRequestResultInfo get(int index) {
        return mVector.get(index);
    }

    public int size() {
        return mVector.size();
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing result object. Its fields
     * are fixed at construction and have no setters.
     */
    public class NdRequestResultInfo {
        private String mCooOrderSerial;
        private String mRequestUin;
        private String mOrderSerial;
        private boolean mSucceed;

        public NdRequestResultInfo(String cooOrderSerial, String requestUin,
                String orderSerial, boolean succeed) {
            mCooOrderSerial = cooOrderSerial;
            mRequestUin = requestUin;
            mOrderSerial = orderSerial;
            mSucceed = succeed;
        }

        public String getCooOrderSerial() {
            return mCooOrderSerial;
        }

        public String getOrderSerial() {
            return mOrderSerial;
        }

        public String getRequestUin() {
            return mRequestUin;
        }

        public boolean isSucceed() {
            return mSucceed;
        }
    }
}
