package com.soldenor.mlplayer.business;

/**
 * Java face of a native survey list entry, with no listeners or callbacks. Its values live in
 * Java fields.
 */
public class TSurveyListItem {
	private String mAnalyze = "", mCompletetime = "", mDesc = "", mExpiredate = "", mID = "", mTitle = "";
	private int mCompletecount, mInvitecount;
	private boolean mIscomplete;
	
	public TSurveyListItem(){
		nativeConstructor();				
	}

	private void nativeConstructor() {}
	private void nativeDestructor() {}
	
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
	
	public String GetAnalyze () { return mAnalyze; }
	/**
	 * 已完成  s
	 * */
	public int GetCompletecount () { return mCompletecount; }
	/**
	 * 完成时间  s
	 * */
	public String GetCompletetime () { return mCompletetime; }
	/**  描述
	 * */
	public String GetDesc () { return mDesc; }
	/**
	 * 过期时间  s
	 * */
	public String GetExpiredate () { return mExpiredate; }
	/**
	 * id
	 * */
	public String GetID () { return mID; }
	/**
	 * 应完成  s
	 * */
	public int GetInvitecount () { return mInvitecount; }
	/**
	 * 是否完成  s
	 * */
	public boolean GetIscomplete () { return mIscomplete; }
	/**
	 * 标题
	 * */
	public String GetTitle () { return mTitle; }
	/**
	 * 分析  s
	 * */
	public boolean SetAnalyze (String analyze) { mAnalyze = analyze; return true; }
	/**
	 * 已完成  s
	 * */
	public boolean SetCompletecount (int completecount) { mCompletecount = completecount; return true; }
	/**
	 * 完成时间  s
	 * */
	public boolean SetCompletetime (String completetime) { mCompletetime = completetime; return true; }
	/**
	 * 描述   s
	 * */
	public boolean SetDesc (String desc) { mDesc = desc; return true; }
	/**
	 * 过期时间  s
	 * */
	public boolean SetExpiredate (String expiredate) { mExpiredate = expiredate; return true; }
	/**
	 * id  s
	 * */
	public boolean SetID (String ID) { mID = ID; return true; }
	/**
	 * 应完成  s
	 * */
	public boolean SetInvitecount (int invitecount) { mInvitecount = invitecount; return true; }
	/**
	 *  是否完成  s
	 * */
	public boolean SetIscomplete (boolean iscomplete) { mIscomplete = iscomplete; return true; }
	/**
	 * 标题  s
	 * */
	public boolean SetTitle (String title) { mTitle = title; return true; }


}
