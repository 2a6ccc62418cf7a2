package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java face of a native training-application item. Requests such as Apply and Update report back
 * through callback() and the listeners.
 */
public class TTrainApplyItem {
	
	/**
	 * mHandler reads the listeners from these Java fields. The native side also receives them.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener) { 
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pSimpleResultListener;
		nativeSetListener( pUpdateDataListener, pSimpleResultListener);
	}
	/**
	 * Field initializers, mHandler included, run before this body, so a callback during
	 * nativeConstructor still finds a handler. The reference passed is weak, so the native side
	 * does not keep this wrapper alive.
	 */
	public TTrainApplyItem(){
		nativeConstructor(new WeakReference<TTrainApplyItem>(this));				
	}

	private native void nativeConstructor(Object weakthis);
	private native void nativeDestructor();
	
	/**
	 * Creates no native object, and both listeners start null.
	 */
	protected TTrainApplyItem(int obj){  m_pListener1 = null; m_pListener2 = null; };

	/**
	 * Frees the native object when this wrapper is collected.
	 */
	protected void finalize() throws Throwable {
		nativeDestructor();		
	}


	/**
	 * 报名
	 * */
	public native boolean Apply ();
		/**
	 * 取消报名
	 * */
	public native boolean CancelApply ();
	/**
	 *赋值,深度拷贝
	 * */
	public native TTrainApplyItem CopyFromTTrainApplyItem (TTrainApplyItem pTTrainApplyItem);
	/**
	 *获取培训地点
	 * */
	public native String GetAddress ();
	/**
	 *申请人数
	 * */
	public native int GetAppliedNum ();
	/**
	 *报名截止时间
	 * */
	public native String GetAppliedTime ();
	/**
	 *报名时间
	 * */
	public native String GetApplyTime ();
	
	/**
	 *描述
	 * */
	public native String GetDesc ();
	/**
	 *是否可以再次报名,0为不可以
	 * */
	public native int GetEnableApply ();
	/**
	 *是否可以取消报名,报名有1-可以，0-不可以
	 * */
	public native int GetEnableCancelApply ();
	/**
	 *标志
	 * */
	public native String GetFlag ();
	/**
	 *培训id(trainId)
	 * */
	public native String GetID ();
	/**
	 *图片url
	 * */
	public native String GetImageURL ();
	/**
	 *是否通过该申请
	 * */
	public native int GetIsPass ();
	/**
	 *应到人
	 * */
	public native String GetPlanPerson ();
	/**
	 *培训标题
	 * */
	public native String GetTitle ();
	/**
	 *获取培训安排信息id
	 * */
	public native String GetTrainID ();
	/**
	 *培训时间
	 * */
	public native String GetTrainTime ();

	/**
	 *设置培训地点
	 * */
	public native boolean SetAddress (String address );
	/**
	 *设置申请人数
	 * */
	public native boolean SetAppliedNum (int appliedNum );
	/**
	 *设置报名截止时间
	 * */
	public native boolean SetAppliedTime (String appliedTime );
	/**
	 *设置报名时间
	 * */
	public native boolean SetApplyTime (String applyTime );
	/**
	 *设置描述
	 * */
	public native boolean SetDesc (String desc );
	/**
	 *设置是否可以再次报名
	 * */
	public native boolean SetEnableApply (int enableApply );
	/**
	 *设置是否可以取消报名
	 * */
	public native boolean SetEnableCancelApply (int enableCancelApply );
	/**
	 *设置标志
	 * */
	public native boolean SetFlag (String flag );
	/**
	 *设置培训id(trainId)
	 * */
	public native boolean SetID (String id );
	/**
	 *设置图片url
	 * */
	public native boolean SetImageURL (String imageURL );
	/**
	 *设置是否通过该申请
	 * */
	public native boolean SetIsPass (int isPass );
	/**
	 *设置应到人
	 * */
	public native boolean SetPlanPerson (String planPerson );
	/**
	 *设置培训标题
	 * */
	public native boolean SetTitle (String title );
	/**
	 *设置培训安排信息id
	 * */
	public native boolean SetTrainID (String tainId );
	/**
	 *设置培训时间
	 * */
	public native boolean SetTrainTime (String trainTime );
	/**
	 *请求
	 * */
	public native boolean Update ();
	public native boolean RequestInfo ();
	public native boolean Refresh ();
	public native void Cancel ();

	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;

	public native void nativeSetListener(Object pUpdateDataListener, Object pSimpleResultListener);

    private static final String TAG="TTrainApplyItem-Java";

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

    // This is null once the wrapper has been collected. The event is then logged and dropped.
    TTrainApplyItem obj = (TTrainApplyItem)((WeakReference)thisreference).get();

    if (obj ==  null){

        Log.e(TAG, "TTrainApplyItem obj from callback is null");

        return ;

    }

    // wparam lands in arg1 and lparam in arg2. The handler passes on only arg1.
    Message m = obj.mHandler.obtainMessage(msgType, wparam, lparam, null);

    obj.mHandler.sendMessage(m);

    }

    /**
     * Bound to the main looper, so listener calls always happen on the main thread, whichever
     * thread the native side called from.
     */
    private final Handler mHandler = new  Handler(Looper.getMainLooper() ){

    @Override
    public void handleMessage(Message msg) {

	// 1: update progress, 2: update finished, 3: simple request result
	switch (msg.what){

	// Types 1 and 2 go to the update listener and type 3 to the simple-result listener. A listener
	// that is null at delivery time drops the event.
	case 1:
	    if(m_pListener1 != null)
		m_pListener1.OnUpdateDataProgress(msg.arg1);
	    break;
	case 2:
	    if(m_pListener1 != null)
		m_pListener1.OnUpdateDataFinish(msg.arg1);
	    break;
	case 3:
	    if(m_pListener2 != null)
		m_pListener2.OnRequestFinish(msg.arg1);
	    break;
	// Any other message type is only logged.
	default:

	    Log.e(TAG, "[ TTrainApplyItem handleMessage ] Unknown type: " + msg.what);

	}
    }

};


}
