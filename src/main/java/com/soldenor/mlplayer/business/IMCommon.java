/*
 * Only groups the callback interfaces and holds no state. Results are plain ints whose meaning
 * each business class sets, such as 4 for an empty reply.
 */
package com.soldenor.mlplayer.business;

/**
 * Listener interfaces through which the business classes report their results on the main thread.
 */
public class IMCommon {

	public interface IMUpdateDataListener {
		void OnUpdateDataProgress(int nPercent);

		void OnUpdateDataFinish(int Result);
	}

	public interface IMSimpleResultListener {
		void OnRequestFinish(int Result);
	}

	public interface IMRatingListener {
		void OnRating(int nNewRating, int Result);
	}

	public interface IMLoginListener {
		void OnLogin(int Result, int HasNewVersion);

		void OnSMSCode(int Result);
	}
}
