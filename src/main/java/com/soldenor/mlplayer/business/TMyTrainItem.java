package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java face of a native training item. Its state lives on the native side, and results come back
 * through callback().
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

	private native void nativeConstructor(Object weakthis);
	private native void nativeDestructor();
	public native void nativeSetListener(Object pUpdateDataListener, Object pSimpleResultListener); 
	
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

	public native TMyTrainItem CopyFromTMyTrainItem (TMyTrainItem pTMyTrainItem);
	public native boolean Refresh () ;
	public native boolean Update () ;
	public native boolean RequestInfo() ;
	public native void Cancel() ;

	public native String GetID () ;
	public native boolean SetID (String ID) ;

	public native String GetTitle () ;
	public native boolean SetTitle (String Title) ;

	public native String GetUnit () ;
	public native boolean SetUnit (String Unit) ;

	public native String GetTeacher () ;
	public native boolean SetTeacher (String Teacher) ;

	public native String GetTrainTime () ;
	public native boolean SetTrainTime (String TrainTime) ;

	public native String GetAddress () ;
	public native boolean SetAddress (String Address) ;

	public native String GetDesc () ;
	public native boolean SetDesc (String Desc) ;

	public native int GetUserCount () ;
	public native boolean SetUserCount (int UserCount) ;

	public native String GetIcon () ;
	public native boolean SetIcon (String Icon) ;

	public native String GetTabList () ;
	public native boolean SetTabList (String TabList) ;

	public native String GetTrainNumber () ;
	public native boolean SetTrainNumber (String TrainNumber) ;

	public native String GetRoomID () ;
	public native boolean SetRoomID (String RoomID) ;

	public native String GetRoomJID () ;
	public native boolean SetRoomJID (String RoomJID) ;

	public native String GetRoomPwd () ;
	public native boolean SetRoomPwd (String RoomPwd) ;

	public native String GetRemark () ;
	public native boolean SetRemark (String Remark) ;

	public native String GetMode () ;
	public native boolean SetMode (String Mode) ;

	public native String GetObject () ;
	public native boolean SetObject (String Object) ;

	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;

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
