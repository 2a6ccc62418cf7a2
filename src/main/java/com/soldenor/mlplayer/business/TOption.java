package com.soldenor.mlplayer.business;

/**
 * Java face of a native answer option. Every getter and setter goes straight to the native object.
 */
public class TOption {
	
	public TOption(){
		nativeConstructor();				
	}

	private native void nativeConstructor();
	private native void nativeDestructor();
	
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
	public native boolean GetCheck ();
	/**
	 * id
	 * */
	public native String GetID ();
	/**
	 * my answer,	我的答案
	 * */
	public native boolean GetMyAnswer ();
	/**
	 * id of question it belongs to,所属试题的id
	 * */
	public native String GetSID ();
	/**
	 * option text,选项内容
	 * */
	public native String GetText ();
	/**
	 * Whether I choose this item
	 * */
	public native boolean GetOptionItemCheck ();
	/**
	 * id
	 * */
	public native String GetOptionItemnID ();
	/**
	 * my answer,	我的答案
	 * */
	public native boolean GetOptionItemMyAnswer ();
	/**
	 * whether it is the right answer,	正确答案
	 * */
	public native boolean GetOptionItemRightAnswer ();
	/**
	 * id of question it belongs to,所属试题的id
	 * */
	public native String GetOptionItemsID ();
	/*
	 * get text,选项内容
	 * */
	public native String GetOptionItemText ();
	/**
	 * set Whether I choose this item 是否选择了此选项目
	 * */
	public native boolean SetCheck (boolean check );
	/**
	 * set id 选项id
	 * */
	public native boolean SetID (String ID );
	/**
	 * Each setter returns the boolean result of the native call.
	 */
	public native boolean SetMyAnswer (boolean myAnswer );
	public native boolean SetRightAnswer (boolean rightAnswer );
	public native boolean SetSID (String SID );
	public native boolean SetText (String text );

}
