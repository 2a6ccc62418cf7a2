package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A training open for application. Its values live in mValues; requests such as Apply and Update
 * report back through callback() and the listeners.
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

	private void nativeConstructor(Object weakthis) { mWeakThis = weakthis; }
	private void nativeDestructor() {}
	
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
	public boolean Apply () { return Fetch(3, "trainapply"); }
		/**
	 * 取消报名
	 * */
	public boolean CancelApply () { return Fetch(3, "traincancelapply"); }
	/**
	 *赋值,深度拷贝
	 * */
	public TTrainApplyItem CopyFromTTrainApplyItem (TTrainApplyItem pTTrainApplyItem) { mValues = Copy(pTTrainApplyItem.mValues); return this; }
	/**
	 *获取培训地点
	 * */
	public String GetAddress () { return mValues.optString("address", ""); }
	/**
	 *申请人数
	 * */
	public int GetAppliedNum () { return mValues.optInt("appliednum"); }
	/**
	 *报名截止时间
	 * */
	public String GetAppliedTime () { return mValues.optString("appliedtime", ""); }
	/**
	 *报名时间
	 * */
	public String GetApplyTime () { return mValues.optString("applytime", ""); }
	
	/**
	 *描述
	 * */
	public String GetDesc () { return mValues.optString("desc", ""); }
	/**
	 *是否可以再次报名,0为不可以
	 * */
	public int GetEnableApply () { return mValues.optInt("enableapply"); }
	/**
	 *是否可以取消报名,报名有1-可以，0-不可以
	 * */
	public int GetEnableCancelApply () { return mValues.optInt("enablecancelapply"); }
	/**
	 *标志
	 * */
	public String GetFlag () { return mValues.optString("flag", ""); }
	/**
	 *培训id(trainId)
	 * */
	public String GetID () { return mValues.optString("id", ""); }
	/**
	 *图片url
	 * */
	public String GetImageURL () { return mValues.optString("imageurl", ""); }
	/**
	 *是否通过该申请
	 * */
	public int GetIsPass () { return mValues.optInt("ispass"); }
	/**
	 *应到人
	 * */
	public String GetPlanPerson () { return mValues.optString("planperson", ""); }
	/**
	 *培训标题
	 * */
	public String GetTitle () { return mValues.optString("title", ""); }
	/**
	 *获取培训安排信息id
	 * */
	public String GetTrainID () { return mValues.optString("trainid", ""); }
	/**
	 *培训时间
	 * */
	public String GetTrainTime () { return mValues.optString("traintime", ""); }

	/**
	 *设置培训地点
	 * */
	public boolean SetAddress (String address) { return Put("address", address); }
	/**
	 *设置申请人数
	 * */
	public boolean SetAppliedNum (int appliedNum) { return Put("appliednum", appliedNum); }
	/**
	 *设置报名截止时间
	 * */
	public boolean SetAppliedTime (String appliedTime) { return Put("appliedtime", appliedTime); }
	/**
	 *设置报名时间
	 * */
	public boolean SetApplyTime (String applyTime) { return Put("applytime", applyTime); }
	/**
	 *设置描述
	 * */
	public boolean SetDesc (String desc) { return Put("desc", desc); }
	/**
	 *设置是否可以再次报名
	 * */
	public boolean SetEnableApply (int enableApply) { return Put("enableapply", enableApply); }
	/**
	 *设置是否可以取消报名
	 * */
	public boolean SetEnableCancelApply (int enableCancelApply) { return Put("enablecancelapply", enableCancelApply); }
	/**
	 *设置标志
	 * */
	public boolean SetFlag (String flag) { return Put("flag", flag); }
	/**
	 *设置培训id(trainId)
	 * */
	public boolean SetID (String id) { return Put("id", id); }
	/**
	 *设置图片url
	 * */
	public boolean SetImageURL (String imageURL) { return Put("imageurl", imageURL); }
	/**
	 *设置是否通过该申请
	 * */
	public boolean SetIsPass (int isPass) { return Put("ispass", isPass); }
	/**
	 *设置应到人
	 * */
	public boolean SetPlanPerson (String planPerson) { return Put("planperson", planPerson); }
	/**
	 *设置培训标题
	 * */
	public boolean SetTitle (String title) { return Put("title", title); }
	/**
	 *设置培训安排信息id
	 * */
	public boolean SetTrainID (String tainId) { return Put("trainid", tainId); }
	/**
	 *设置培训时间
	 * */
	public boolean SetTrainTime (String trainTime) { return Put("traintime", trainTime); }
	/**
	 *请求
	 * */
	public boolean Update () { return Fetch(2, "trainapplyinfo"); }
	public boolean RequestInfo () { return Fetch(2, "trainapplyinfo"); }
	public boolean Refresh () { return Fetch(3, "trainapplyinfo"); }
	public void Cancel () { mReq.Cancel(); }

	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;

	/** The item's values as the server sends them. */
	JSONObject mValues = new JSONObject();
	private Object mWeakThis = null;
	/** Runs the requests; its results go on through callback(). */
	private final CMBase mReq = new CMBase() {
		@Override
		protected void OnMessage(Message msg) {
			TTrainApplyItem.callback(mWeakThis, msg.what, msg.arg1, msg.arg2);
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
