package evnelix.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 실목적
 * 1. 결과값 내장 = SVC_JOIN을 이용
 * 2. IdentifyPoint에 넘겨주는 역활
 * 
 */

public class IdentifyDB {

    /**
     * Rows are only appended and get an AUTOINCREMENT id, so ordering by id descending puts the
     * newest row for a service first.
     */
    private static final String DATABASE_NAME = "svc.db";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE = "SVC_JOIN";
    private final Context mcontext;
    private AdDatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public static final String SERVICE_ID = "service_id"; //서비스 ID
    public static final String DEVICE_ID = "device_id"; //단말 ID
    public static final String REQUEST_DATE = "request_date";
    public static final String REQUEST_CODE = "request_code";
    public static final String RESULT = "result";
    
    
     /**
     * Construtor! 맨처음시작
     *
     * @param mcontext
     */
    public IdentifyDB(Context mcontext) {
        this.mcontext = mcontext;
        // Opening here creates the SVC_JOIN table through AdDatabaseHelper.onCreate the first time
        // the database file is made.
        dbHelper = new AdDatabaseHelper(this.mcontext, DATABASE_NAME, null, DATABASE_VERSION);
        open();
    }

     /**
     * DB를 닫는다.
     */
    public void close() {
        db.close();
    }

    /**
     * DB를 연다. 쓰기용으로 열 수 없으면 읽기용으로 연다.
     */
    public void open() throws SQLiteException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }

    }
    
     /**
     * 컨텐츠 값이 인서트된다.
     * @param values
     *
     * @return long
     */
    public long insertAD(ContentValues values) {
        long result = -1;
        open();

        try {
            // Returns the new row ID, or -1 when the row could not be inserted.
            result = db.insert(DATABASE_TABLE, null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return result;
    }

     /**
     * 컨텐츠 값 수정
     *
     * @param values
     * @param svc_id
     *
     * @return long
     */
    public long updateAD(ContentValues values, String svc_id) {
        String where = "service_id" + "=?";
        // Returns the number of rows changed. Every row with this service ID is updated, not only
        // the newest one.
        return db.update(DATABASE_TABLE, values, where, new String[] { svc_id });
    }

     /**
     * 컨텐츠 값 삭제
     *
     * @param svc_id
     *
     * @return long
     */
     public long deleteAD(String svc_id) {
        String where = "service_id" + "=?";
        // Returns the number of rows removed, which covers all rows for this service ID.
        return db.delete(DATABASE_TABLE, where, new String[] { svc_id });
    }
     
      /**
     * 해당 서비스ID의 최근 결과값 반환
     * @param mcode
     * return String
     * 
     * SVC_JOIN 결과값이 있으면 그대로 출력
     * SVC_JOIN 결과값이 없거나, 에러가 발생하면 빈 문자열을 반환
    **/
     public String  getServiceResult(int mcode) {
        String result = ""; 
        String query = "SELECT result FROM SVC_JOIN where service_id ='" + mcode + "' order by id desc ";
        open();
        try {
            Cursor c = db.rawQuery(query, null);
            // Only the newest row for the service ID is read; older results are ignored.
            c.moveToFirst();
            if(c.getCount()>0)
              result = c.getString(c.getColumnIndex("result"));
             c.close();
        } catch (SQLException e) {
            Log.e("selectData()Error! : " , e.toString() ) ;
        }
        return result; 
    }
    
     /**
     * 주어진 쿼리의 첫 행의 결과값 반환
     * @param strQery
     * return String
     * 
     * 결과값이 있으면 그대로 출력
     * 결과값이 없거나, 에러가 발생하면 빈 문자열을 반환
    **/
     public String  SVC_Progress(String strQery) {
        String result = ""; 
        try {
            // The query must select a column named result. The value comes from whichever row the
            // query's own ordering puts first.
            Cursor c = db.rawQuery(strQery, null);
            c.moveToFirst();
            if(c.getCount()>0)
              result = c.getString(c.getColumnIndex("result"));
             c.close();
        } catch (SQLException e) {
            Log.e("selectData()Error! : " , e.toString() ) ;
        }
        return result; 
    }
     
      /**
     * 해당 ID의 최근 결과값이 5003 또는 5004이면 요청일을 IdentifyPoint.first_time에 넘긴다.
     * @param ID
     * return boolean
     * 
     * 결과값이 5004이면 true, 아니면 false
    */
     
     public boolean lastJoinFailed(int ID) {
        String result = ""; 
        boolean stat = false;
        // Cleared first, so no row, or a result other than 5003 or 5004, leaves it empty instead
        // of holding a date from an earlier call.
        IdentifyPoint.first_time = "";
        String query = "SELECT result,request_date, request_code FROM SVC_JOIN where service_id ='" + ID + "' order by id desc ";
        open();
        try {
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            if(c.getCount()>0){
              result = c.getString(c.getColumnIndex("result")); // 결과값 
              String days = c.getString(c.getColumnIndex("request_date")); // 요청일 
              
              // 5003 only records the request date. 5004 records it too and makes the method
              // return true.
              if (result.equals("5003")){
                                 IdentifyPoint.first_time = days;
	      }
                if (result.equals("5004")){
                                 stat = true;
                                 IdentifyPoint.first_time = days;
	      }
             }
             c.close();
        } catch (SQLException e) {
            Log.e("selectData()Error! : " , e.toString() ) ;
        }
        return stat; 
    }
     

    
     /**
     * 해당 서비스ID의 결과값이 0인 행이 있는지 확인한다.
     * @param mcode
     * 
     * 만일 해당 조건의 서비스가 있으면, TRUE
     * 아니면 FALSE.
    */
    public boolean selectServiceID(int mcode) {
        Cursor c = null;
        boolean result = false; 
        try {
            c= db.query(DATABASE_TABLE, null,
                   "service_id='" + mcode + "' and result='0'" , null, null, null, null);
             if(c.getCount()>0){
            
                 result = true; 
             }
             if( !c.isClosed() )
                 c.close();
         } catch( Exception e ) {
             if( c != null && !c.isClosed() )
                 c.close();
             e.printStackTrace();
         }
        return result;
    }

    /**
     * Returns true when any row for this service ID has result 5002, whatever later rows hold.
     */
    public boolean alertServiceID(int mcode) {
        Cursor c = null;
        boolean result = false; 
        try {
            c= db.query(DATABASE_TABLE, null,
                   "service_id='" + mcode + "' and result='5002'" , null, null, null, null);
             if(c.getCount()>0){
                 result = true; 
             }
             if( !c.isClosed() )
                 c.close();
         } catch( Exception e ) {
             if( c != null && !c.isClosed() )
                 c.close();
             e.printStackTrace();
         }
        return result;
    }

     /**
     * cursor  데이터 받아들이기
     * @param mcode
     * 
     * SQLITE의 데이터 전체를 로그로 출력한다. 
     * 디버깅용
    */
    public void select(int mcode) {
        // Reopens the handle first, so this also works after close(). Every column name and row is
        // written to the log for debugging.
        open();
        Cursor c = db.query(DATABASE_TABLE, null, null, null, null, null, null);
        // 'c' 커서 객체로부터 모든 열(column) 이름을 가져온다.
        String strRow = "|| ";
        for(int i=0; i< c.getColumnCount(); i++)
        {
            String columnName = c.getColumnName(i);
            strRow += columnName+" || ";
        }
        Log.e("COLUMNS","COLUMNS "+strRow );
        //Row 데이터 추출
        c.moveToFirst();
        while( !c.isAfterLast() ) {
            strRow = "|| ";
            // index값은 Cursor index 값으로서 '0'부터 시작
            for(int i=0; i<c.getColumnCount(); i++)
                strRow += c.getString(i)+" || ";

            Log.e("Row","Row "+c.getPosition()+": "+strRow);
            c.moveToNext();
        }
        Log.e("Cursor End", "*** Cursor End ***");
        c.close();
    }
   
    
   
     /**
     * 데이터 전체 삭제
     * 테스트 데이터 제거용
    */
    public long test_deleteALL() {
        // A null where clause removes every row. Returns how many rows were deleted.
        open();
        return db.delete(DATABASE_TABLE, null, null);
    }


     /**
     * SQLITE 테이블 생성!
     *
    */
    private static class AdDatabaseHelper extends SQLiteOpenHelper {

        /**
         * service_id has INTEGER affinity, so the quoted values in the queries above, such as '5',
         * are converted to numbers and still match.
         */
        private static final String DATABASE_CREATE = "CREATE TABLE SVC_JOIN (id INTEGER PRIMARY KEY AUTOINCREMENT ,         " +
                        "service_id INTEGER, device_id TEXT, result TEXT, request_date TEXT, request_code TEXT ); ";

        public AdDatabaseHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
           super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
           db.execSQL(DATABASE_CREATE);
        }

        /**
         * Left empty. With DATABASE_VERSION at 1 there is no older schema, and raising the version
         * leaves the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
        }

    }

   
	
}
