package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A training of the account (my trainings). Its values live in mValues, and requests to the
 * learning server come back through callback().
 */
public class TMyTrainItem {
	
	/**
	 * The listeners are kept in Java fields because mHandler reads them there. The native side is
	 * given them as well.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener) { 
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pSimpleResultListener;
		nativeSetListener( pUpdateDataListener, pSimpleResultListener);
	}

	/**
	 * Field initializers, mHandler included, run before this body, so a native callback during
	 * nativeConstructor still finds a handler. Only a weak reference is handed over, so the native
	 * side does not keep this object alive.
	 */
	public TMyTrainItem(){
		nativeConstructor(new WeakReference<TMyTrainItem>(this));				
	}

	private void nativeConstructor(Object weakthis) { mWeakThis = weakthis; }
	private void nativeDestructor() {}
	public void nativeSetListener(Object pUpdateDataListener, Object pSimpleResultListener) {} 
	
	/**
	 * Creates no native object and leaves both listeners null.
	 */
	protected TMyTrainItem(int obj){ 
		m_pListener1 = null; 
		m_pListener2 = null; 
	};

	/**
	 * Frees the native object when this wrapper is collected.
	 */
	protected void finalize() throws Throwable {
		nativeDestructor();		
	}

	public TMyTrainItem CopyFromTMyTrainItem (TMyTrainItem pTMyTrainItem) { mValues = Copy(pTMyTrainItem.mValues); return this; }
	public boolean Refresh () { return Fetch(3, "traininfo"); }
	public boolean Update () { return Fetch(2, "traininfo"); }
	public boolean RequestInfo () { return Fetch(2, "traininfo"); }
	public void Cancel () { mReq.Cancel(); }

	public String GetID () { return mValues.optString("id", ""); }
	public boolean SetID (String ID) { return Put("id", ID); }

	public String GetTitle () { return mValues.optString("title", ""); }
	public boolean SetTitle (String Title) { return Put("title", Title); }

	public String GetUnit () { return mValues.optString("unit", ""); }
	public boolean SetUnit (String Unit) { return Put("unit", Unit); }

	public String GetTeacher () { return mValues.optString("teacher", ""); }
	public boolean SetTeacher (String Teacher) { return Put("teacher", Teacher); }

	public String GetTrainTime () { return mValues.optString("traintime", ""); }
	public boolean SetTrainTime (String TrainTime) { return Put("traintime", TrainTime); }

	public String GetAddress () { return mValues.optString("address", ""); }
	public boolean SetAddress (String Address) { return Put("address", Address); }

	public String GetDesc () { return mValues.optString("desc", ""); }
	public boolean SetDesc (String Desc) { return Put("desc", Desc); }

	public int GetUserCount () { return mValues.optInt("usercount"); }
	public boolean SetUserCount (int UserCount) { return Put("usercount", UserCount); }

	public String GetIcon () { return mValues.optString("icon", ""); }
	public boolean SetIcon (String Icon) { return Put("icon", Icon); }

	public String GetTabList () { return mValues.optString("tablist", ""); }
	public boolean SetTabList (String TabList) { return Put("tablist", TabList); }

	public String GetTrainNumber () { return mValues.optString("trainnumber", ""); }
	public boolean SetTrainNumber (String TrainNumber) { return Put("trainnumber", TrainNumber); }

	public String GetRoomID () { return mValues.optString("roomid", ""); }
	public boolean SetRoomID (String RoomID) { return Put("roomid", RoomID); }

	public String GetRoomJID () { return mValues.optString("roomjid", ""); }
	public boolean SetRoomJID (String RoomJID) { return Put("roomjid", RoomJID); }

	public String GetRoomPwd () { return mValues.optString("roompwd", ""); }
	public boolean SetRoomPwd (String RoomPwd) { return Put("roompwd", RoomPwd); }

	public String GetRemark () { return mValues.optString("remark", ""); }
	public boolean SetRemark (String Remark) { return Put("remark", Remark); }

	public String GetMode () { return mValues.optString("mode", ""); }
	public boolean SetMode (String Mode) { return Put("mode", Mode); }

	public String GetObject () { return mValues.optString("object", ""); }
	public boolean SetObject (String Object) { return Put("object", Object); }

	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;

	/** The item's values as the server sends them. */
	JSONObject mValues = new JSONObject();
	private Object mWeakThis = null;
	/** Runs the requests; its results go on through callback(). */
	private final CMBase mReq = new CMBase() {
		@Override
		protected void OnMessage(Message msg) {
			TMyTrainItem.callback(mWeakThis, msg.what, msg.arg1, msg.arg2);
		}
	};

	/**
	 * Posts action for this item; a done answer's "item" replaces the values. Refresh reports as a
	 * simple result (3), Update and RequestInfo as an update (2).
	 */
	private boolean Fetch(int msgType, String action) {
		return mReq.Request(msgType, new CMBase.Reply() {
			@Override
			public int apply(JSONObject json) throws JSONException {
				mValues = json.getJSONObject("item");
				return 0;
			}
		}, action, "id", GetID());
	}

	private boolean Put(String name, Object value) {
		try {
			mValues.put(name, value);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static JSONObject Copy(JSONObject values) {
		try {
			return new JSONObject(values.toString());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

    private static final String TAG="TMyTrainItem-Java";

    /**
    * @hide 
    */
    protected int mNativeObj=0; // holds the C++ object
    /**
    * @hide 
    */
    private int mJniData=0;
    /**
    * @hide
    */
    private static void callback(Object thisreference, int msgType, int wparam, int lparam){

    // The weak reference is cleared once the wrapper has been collected, so a late native event
    // gets null here.
    TMyTrainItem obj = (TMyTrainItem)((WeakReference)thisreference).get();

    if (obj ==  null){

        Log.e(TAG, "TMyTrainItem obj from callback is null");

        return ;

    }

    // wparam lands in arg1 and lparam in arg2. Only arg1 reaches the listeners.
    Message m = obj.mHandler.obtainMessage(msgType, wparam, lparam, null);

    obj.mHandler.sendMessage(m);

    }

    /**
     * Bound to the main looper, so listeners always run on the main thread, whatever thread the
     * native callback came from.
     */
    private final Handler mHandler = new  Handler(Looper.getMainLooper() ){

    @Override
    public void handleMessage(Message msg) {

	// 1: update progress, 2: update finished, 3: simple request result
	switch (msg.what){

	case 1:
	    // Listeners are read at delivery time. If none is set, the event is dropped.
	    if(m_pListener1 != null){
		m_pListener1.OnUpdateDataProgress(msg.arg1);
	    }
	    break;
	case 2:
	    if(m_pListener1 != null){
		m_pListener1.OnUpdateDataFinish(msg.arg1);
	    }
	    break;
	case 3:
	    if(m_pListener2 != null)
		m_pListener2.OnRequestFinish(msg.arg1);
	    break;

	default:

	    Log.e(TAG, "[ TMyTrainItem handleMessage ] Unknown type: " + msg.what);

	}
    }

};
}
