package com.soldenor.mlplayer.business;

/**
 * Java face of a native answer option. Its values live in Java fields.
 */
public class TOption {
	private String mID = "", mSID = "", mText = "";
	private boolean mCheck, mMyAnswer, mRightAnswer;
	
	public TOption(){
		nativeConstructor();				
	}

	private void nativeConstructor() {}
	private void nativeDestructor() {}
	
	/**
	 * Unlike the public constructor, this one creates no native object.
	 */
	protected TOption(int obj){};

	/**
	 * Frees the native object when this wrapper is collected.
	 */
	protected void finalize() throws Throwable {
		nativeDestructor();		
	}
	/**
	 * Whether I choose this item, 是否选择了此选项目
	 * */
	public boolean GetCheck () { return mCheck; }
	/**
	 * id
	 * */
	public String GetID () { return mID; }
	/**
	 * my answer,	我的答案
	 * */
	public boolean GetMyAnswer () { return mMyAnswer; }
	/**
	 * id of question it belongs to,所属试题的id
	 * */
	public String GetSID () { return mSID; }
	/**
	 * option text,选项内容
	 * */
	public String GetText () { return mText; }
	/**
	 * Whether I choose this item
	 * */
	public boolean GetOptionItemCheck () { return mCheck; }
	/**
	 * id
	 * */
	public String GetOptionItemnID () { return mID; }
	/**
	 * my answer,	我的答案
	 * */
	public boolean GetOptionItemMyAnswer () { return mMyAnswer; }
	/**
	 * whether it is the right answer,	正确答案
	 * */
	public boolean GetOptionItemRightAnswer () { return mRightAnswer; }
	/**
	 * id of question it belongs to,所属试题的id
	 * */
	public String GetOptionItemsID () { return mSID; }
	/*
	 * get text,选项内容
	 * */
	public String GetOptionItemText () { return mText; }
	/**
	 * set Whether I choose this item 是否选择了此选项目
	 * */
	public boolean SetCheck (boolean check) { mCheck = check; return true; }
	/**
	 * set id 选项id
	 * */
	public boolean SetID (String ID) { mID = ID; return true; }
	/**
	 * Each setter returns true.
	 */
	public boolean SetMyAnswer (boolean myAnswer) { mMyAnswer = myAnswer; return true; }
	public boolean SetRightAnswer (boolean rightAnswer) { mRightAnswer = rightAnswer; return true; }
	public boolean SetSID (String SID) { mSID = SID; return true; }
	public boolean SetText (String text) { mText = text; return true; }

}
