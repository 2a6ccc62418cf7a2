/*
 * Keeps one training's fields as named keys in a TTrainState and relays that state's request
 * messages to listeners on the Android main thread. Getters and setters read and write keys such
 * as "title" or "usercount", and the request methods call Fetch with the "traininfo" name. When
 * mState raises OnMessage, the static callback() finds the item through a WeakReference and queues
 * the message on mHandler. Its handleMessage then passes arg1 to the update or simple-result
 * listener, chosen by the message type.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * A training of the account (my trainings). Its values live in mState, and requests to the
 * learning server come back through callback().
 */
public class TMyTrainItem {
	
	/**
	 * handleMessage reads both listeners later; either may be null, and events meant for a null
	 * listener are dropped. Calling again replaces the earlier pair.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener) { 
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pSimpleResultListener;
		nativeSetListener( pUpdateDataListener, pSimpleResultListener);
	}

	public TMyTrainItem(){
		nativeConstructor(new WeakReference<TMyTrainItem>(this));				
	}

	/**
	 * OnMessage reads mWeakThis each time a message arrives, so setting it here still takes effect
	 * even though the field initializers built mState first.
	 */
	private void nativeConstructor(Object weakthis) { mWeakThis = weakthis; }
	private void nativeDestructor() {}
	public void nativeSetListener(Object pUpdateDataListener, Object pSimpleResultListener) {} 
	
	/**
	 * This constructor never calls nativeConstructor, so mWeakThis stays null for items built this
	 * way.
	 */
	protected TMyTrainItem(int obj){ 
		m_pListener1 = null; 
		m_pListener2 = null; 
	};

	protected void finalize() throws Throwable {
		nativeDestructor();		
	}

	/**
	 * Copies state through TTrainState.CopyFrom and returns this, so calls can be chained.
	 */
	public TMyTrainItem CopyFromTMyTrainItem (TMyTrainItem pTMyTrainItem) { mState.CopyFrom(pTMyTrainItem.mState); return this; }
	/**
	 * Refresh passes 3 to Fetch while Update and RequestInfo pass 2; each returns Fetch's result.
	 */
	public boolean Refresh () { return mState.Fetch(3, "traininfo"); }
	public boolean Update () { return mState.Fetch(2, "traininfo"); }
	public boolean RequestInfo () { return mState.Fetch(2, "traininfo"); }
	public void Cancel () { mState.Cancel(); }

	public String GetID () { return mState.Str("id"); }
	public boolean SetID (String ID) { return mState.Set("id", ID); }

	public String GetTitle () { return mState.Str("title"); }
	public boolean SetTitle (String Title) { return mState.Set("title", Title); }

	public String GetUnit () { return mState.Str("unit"); }
	public boolean SetUnit (String Unit) { return mState.Set("unit", Unit); }

	public String GetTeacher () { return mState.Str("teacher"); }
	public boolean SetTeacher (String Teacher) { return mState.Set("teacher", Teacher); }

	public String GetTrainTime () { return mState.Str("traintime"); }
	public boolean SetTrainTime (String TrainTime) { return mState.Set("traintime", TrainTime); }

	public String GetAddress () { return mState.Str("address"); }
	public boolean SetAddress (String Address) { return mState.Set("address", Address); }

	public String GetDesc () { return mState.Str("desc"); }
	public boolean SetDesc (String Desc) { return mState.Set("desc", Desc); }

	public int GetUserCount () { return mState.Int("usercount"); }
	public boolean SetUserCount (int UserCount) { return mState.Set("usercount", UserCount); }

	public String GetIcon () { return mState.Str("icon"); }
	public boolean SetIcon (String Icon) { return mState.Set("icon", Icon); }

	public String GetTabList () { return mState.Str("tablist"); }
	public boolean SetTabList (String TabList) { return mState.Set("tablist", TabList); }

	public String GetTrainNumber () { return mState.Str("trainnumber"); }
	public boolean SetTrainNumber (String TrainNumber) { return mState.Set("trainnumber", TrainNumber); }

	public String GetRoomID () { return mState.Str("roomid"); }
	public boolean SetRoomID (String RoomID) { return mState.Set("roomid", RoomID); }

	public String GetRoomJID () { return mState.Str("roomjid"); }
	public boolean SetRoomJID (String RoomJID) { return mState.Set("roomjid", RoomJID); }

	public String GetRoomPwd () { return mState.Str("roompwd"); }
	public boolean SetRoomPwd (String RoomPwd) { return mState.Set("roompwd", RoomPwd); }

	public String GetRemark () { return mState.Str("remark"); }
	public boolean SetRemark (String Remark) { return mState.Set("remark", Remark); }

	public String GetMode () { return mState.Str("mode"); }
	public boolean SetMode (String Mode) { return mState.Set("mode", Mode); }

	public String GetObject () { return mState.Str("object"); }
	public boolean SetObject (String Object) { return mState.Set("object", Object); }

	/**
	 * m_pListener1 receives message types 1 and 2, m_pListener2 receives type 3.
	 */
	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;

	private Object mWeakThis = null;
	/** The item's values and its requests; results go on through callback(). */
	final TTrainState mState = new TTrainState() {
		@Override
		protected void OnMessage(Message msg) {
			TMyTrainItem.callback(mWeakThis, msg.what, msg.arg1, msg.arg2);
		}
	};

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

    // get() returns null once the item has been garbage-collected; that message is then logged and
    // dropped.
    TMyTrainItem obj = (TMyTrainItem)((WeakReference)thisreference).get();

    if (obj ==  null){

        Log.e(TAG, "TMyTrainItem obj from callback is null");

        return ;

    }

    // wparam becomes arg1 and lparam becomes arg2, though handleMessage reads only arg1. Sending
    // through mHandler moves delivery onto the main thread, whichever thread called OnMessage.
    Message m = obj.mHandler.obtainMessage(msgType, wparam, lparam, null);

    obj.mHandler.sendMessage(m);

    }

    /**
     * Bound to the main looper, so listener calls run on the UI thread in the order they were
     * sent.
     */
    private final Handler mHandler = new  Handler(Looper.getMainLooper() ){

    @Override
    public void handleMessage(Message msg) {

	// 1: update progress, 2: update finished, 3: simple request result
	switch (msg.what){

	case 1:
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
