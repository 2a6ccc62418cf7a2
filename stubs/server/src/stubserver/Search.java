package stubserver;

/** The learning server stand-in's part for search: see LearningServer. */
class Search {

	static void register(LearningServer s) throws Exception {
	}
}
