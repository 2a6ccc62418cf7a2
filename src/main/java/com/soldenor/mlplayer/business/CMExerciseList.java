/*
 * Loads exercise entries through the inherited paging and records each parsed exercise in the
 * static sState map by id. CMExercise also updates that map after each answer, and Refresh copies
 * the latest values into an item.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

import java.util.HashMap;

/** Exercises: GetExerciseById loads one. The latest values of each exercise are kept by id. */
public class CMExerciseList extends CMContenthandler<TExerciseListItem> {

	static final HashMap<String, JSONObject> sState = new HashMap<String, JSONObject>();

	public boolean GetExerciseById(String id) {
		return RequestList("exercise_info", "id", id);
	}

	@Override
	protected TExerciseListItem ParseItem(JSONObject json) {
		sState.put(json.optString("id"), json);
		return new TExerciseListItem(json);
	}

	/** Takes into item the exercise's latest values (answers given since it was loaded). */
	@Override
	public void Refresh(TExerciseListItem item) {
		JSONObject json = sState.get(item.GetID());
		if (json != null)
			item.mData = json;
	}
}
