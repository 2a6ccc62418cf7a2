/*
 * Holds one training that is open for application as named keys in a TTrainState and forwards the
 * state's request messages to listeners on the Android main thread. Apply and CancelApply call
 * Fetch with 3 and the "trainapply" or "traincancelapply" name, while Update, RequestInfo and
 * Refresh use "trainapplyinfo". Each message raised through mState's OnMessage goes to the static
 * callback(), which finds the item through a WeakReference and posts the message to mHandler.
 * handleMessage then calls the update listener for types 1 and 2 or the simple-result listener for
 * type 3, passing arg1.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * A training open for application. Its values live in mState; requests such as Apply and Update
 * report back through callback() and the listeners.
 */
public class TTrainApplyItem {
	
	/**
	 * Stores the pair that handleMessage consults and hands it to nativeSetListener. A null
	 * listener means its events are skipped, and a later call overwrites both.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener) { 
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pSimpleResultListener;
		nativeSetListener( pUpdateDataListener, pSimpleResultListener);
	}
	/**
	 * Field initializers build mState and mHandler before this body runs, so the WeakReference set
	 * here is in place before any request can be issued from this item.
	 */
	public TTrainApplyItem(){
		nativeConstructor(new WeakReference<TTrainApplyItem>(this));				
	}

	/**
	 * Keeps the reference that OnMessage reads when a message arrives and passes to callback().
	 */
	private void nativeConstructor(Object weakthis) { mWeakThis = weakthis; }
	private void nativeDestructor() {}
	
	/**
	 * Skips nativeConstructor, leaving mWeakThis null for items created this way.
	 */
	protected TTrainApplyItem(int obj){  m_pListener1 = null; m_pListener2 = null; };

	/**
	 * Calls nativeDestructor when the garbage collector finalizes the item.
	 */
	protected void finalize() throws Throwable {
		nativeDestructor();		
	}


	/**
	 * 报名
	 * */
	public boolean Apply () { return mState.Fetch(3, "trainapply"); }
		/**
	 * 取消报名
	 * */
	public boolean CancelApply () { return mState.Fetch(3, "traincancelapply"); }
	/**
	 *赋值,深度拷贝
	 * */
	public TTrainApplyItem CopyFromTTrainApplyItem (TTrainApplyItem pTTrainApplyItem) { mState.CopyFrom(pTTrainApplyItem.mState); return this; }
	/**
	 *获取培训地点
	 * */
	public String GetAddress () { return mState.Str("address"); }
	/**
	 *申请人数
	 * */
	public int GetAppliedNum () { return mState.Int("appliednum"); }
	/**
	 *报名截止时间
	 * */
	public String GetAppliedTime () { return mState.Str("appliedtime"); }
	/**
	 *报名时间
	 * */
	public String GetApplyTime () { return mState.Str("applytime"); }
	
	/**
	 *描述
	 * */
	public String GetDesc () { return mState.Str("desc"); }
	/**
	 *是否可以再次报名,0为不可以
	 * */
	public int GetEnableApply () { return mState.Int("enableapply"); }
	/**
	 *是否可以取消报名,报名有1-可以，0-不可以
	 * */
	public int GetEnableCancelApply () { return mState.Int("enablecancelapply"); }
	/**
	 *标志
	 * */
	public String GetFlag () { return mState.Str("flag"); }
	/**
	 *培训id(trainId)
	 * */
	public String GetID () { return mState.Str("id"); }
	/**
	 *图片url
	 * */
	public String GetImageURL () { return mState.Str("imageurl"); }
	/**
	 *是否通过该申请
	 * */
	public int GetIsPass () { return mState.Int("ispass"); }
	/**
	 *应到人
	 * */
	public String GetPlanPerson () { return mState.Str("planperson"); }
	/**
	 *培训标题
	 * */
	public String GetTitle () { return mState.Str("title"); }
	/**
	 *获取培训安排信息id
	 * */
	public String GetTrainID () { return mState.Str("trainid"); }
	/**
	 *培训时间
	 * */
	public String GetTrainTime () { return mState.Str("traintime"); }

	/**
	 *设置培训地点
	 * */
	public boolean SetAddress (String address) { return mState.Set("address", address); }
	/**
	 *设置申请人数
	 * */
	public boolean SetAppliedNum (int appliedNum) { return mState.Set("appliednum", appliedNum); }
	/**
	 *设置报名截止时间
	 * */
	public boolean SetAppliedTime (String appliedTime) { return mState.Set("appliedtime", appliedTime); }
	/**
	 *设置报名时间
	 * */
	public boolean SetApplyTime (String applyTime) { return mState.Set("applytime", applyTime); }
	/**
	 *设置描述
	 * */
	public boolean SetDesc (String desc) { return mState.Set("desc", desc); }
	/**
	 *设置是否可以再次报名
	 * */
	public boolean SetEnableApply (int enableApply) { return mState.Set("enableapply", enableApply); }
	/**
	 *设置是否可以取消报名
	 * */
	public boolean SetEnableCancelApply (int enableCancelApply) { return mState.Set("enablecancelapply", enableCancelApply); }
	/**
	 *设置标志
	 * */
	public boolean SetFlag (String flag) { return mState.Set("flag", flag); }
	/**
	 *设置培训id(trainId)
	 * */
	public boolean SetID (String id) { return mState.Set("id", id); }
	/**
	 *设置图片url
	 * */
	public boolean SetImageURL (String imageURL) { return mState.Set("imageurl", imageURL); }
	/**
	 *设置是否通过该申请
	 * */
	public boolean SetIsPass (int isPass) { return mState.Set("ispass", isPass); }
	/**
	 *设置应到人
	 * */
	public boolean SetPlanPerson (String planPerson) { return mState.Set("planperson", planPerson); }
	/**
	 *设置培训标题
	 * */
	public boolean SetTitle (String title) { return mState.Set("title", title); }
	/**
	 *设置培训安排信息id
	 * */
	public boolean SetTrainID (String tainId) { return mState.Set("trainid", tainId); }
	/**
	 *设置培训时间
	 * */
	public boolean SetTrainTime (String trainTime) { return mState.Set("traintime", trainTime); }
	/**
	 *请求
	 * */
	public boolean Update () { return mState.Fetch(2, "trainapplyinfo"); }
	/**
	 * Same call as Update; both pass 2, whereas Refresh below passes 3 with the same name.
	 */
	public boolean RequestInfo () { return mState.Fetch(2, "trainapplyinfo"); }
	public boolean Refresh () { return mState.Fetch(3, "trainapplyinfo"); }
	public void Cancel () { mState.Cancel(); }

	/**
	 * Types 1 and 2 go to m_pListener1, type 3 goes to m_pListener2.
	 */
	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;

	private Object mWeakThis = null;
	/** The item's values and its requests; results go on through callback(). */
	final TTrainState mState = new TTrainState() {
		@Override
		protected void OnMessage(Message msg) {
			// Passes what, arg1 and arg2 along; any obj on the message is left behind.
			TTrainApplyItem.callback(mWeakThis, msg.what, msg.arg1, msg.arg2);
		}
	};

	public void nativeSetListener(Object pUpdateDataListener, Object pSimpleResultListener) {}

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

    // thisreference is expected to be the WeakReference from nativeConstructor; get() yields null
    // after the item has been collected.
    TTrainApplyItem obj = (TTrainApplyItem)((WeakReference)thisreference).get();

    // With no live item there is no handler to use, so the message is logged and discarded.
    if (obj ==  null){

        Log.e(TAG, "TTrainApplyItem obj from callback is null");

        return ;

    }

    // wparam lands in arg1 and lparam in arg2, and only arg1 reaches the listeners. Posting
    // through mHandler shifts delivery to the main thread.
    Message m = obj.mHandler.obtainMessage(msgType, wparam, lparam, null);

    obj.mHandler.sendMessage(m);

    }

    /**
     * Runs on the main looper, so listener callbacks execute on the UI thread one message at a
     * time.
     */
    private final Handler mHandler = new  Handler(Looper.getMainLooper() ){

    @Override
    public void handleMessage(Message msg) {

	// 1: update progress, 2: update finished, 3: simple request result
	switch (msg.what){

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
	// Unrecognized types are logged and not delivered.
	default:

	    Log.e(TAG, "[ TTrainApplyItem handleMessage ] Unknown type: " + msg.what);

	}
    }

};


}
