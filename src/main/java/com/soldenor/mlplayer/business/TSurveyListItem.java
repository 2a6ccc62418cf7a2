package com.soldenor.mlplayer.business;

/**
 * Java face of a native survey list entry, with no listeners or callbacks. Values live only on the
 * native side.
 */
public class TSurveyListItem {
	
	public TSurveyListItem(){
		nativeConstructor();				
	}

	private native void nativeConstructor();
	private native void nativeDestructor();
	
	/**
	 * Unlike the public constructor, this one creates no native object.
	 */
	protected TSurveyListItem(int obj){};

	/**
	 * Frees the native object when this wrapper is collected.
	 */
	protected void finalize() throws Throwable {
		nativeDestructor();		
	}

	/**分析
	  */
	
	public native String GetAnalyze ();
	/**
	 * 已完成  s
	 * */
	public native int GetCompletecount ();
	/**
	 * 完成时间  s
	 * */
	public native String GetCompletetime ();
	/**  描述
	 * */
	public native String GetDesc ();
	/**
	 * 过期时间  s
	 * */
	public native String GetExpiredate ();
	/**
	 * id
	 * */
	public native String GetID ();
	/**
	 * 应完成  s
	 * */
	public native int GetInvitecount ();
	/**
	 * 是否完成  s
	 * */
	public native boolean GetIscomplete ();
	/**
	 * 标题
	 * */
	public native String GetTitle ();
	/**
	 * 分析  s
	 * */
	public native boolean SetAnalyze (String analyze );
	/**
	 * 已完成  s
	 * */
	public native boolean SetCompletecount (int completecount );
	/**
	 * 完成时间  s
	 * */
	public native boolean SetCompletetime (String completetime );
	/**
	 * 描述   s
	 * */
	public native boolean SetDesc (String desc );
	/**
	 * 过期时间  s
	 * */
	public native boolean SetExpiredate (String expiredate );
	/**
	 * id  s
	 * */
	public native boolean SetID (String ID );
	/**
	 * 应完成  s
	 * */
	public native boolean SetInvitecount (int invitecount );
	/**
	 *  是否完成  s
	 * */
	public native boolean SetIscomplete (boolean iscomplete );
	/**
	 * 标题  s
	 * */
	public native boolean SetTitle (String title );


}
