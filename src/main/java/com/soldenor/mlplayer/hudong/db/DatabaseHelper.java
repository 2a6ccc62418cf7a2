/*
 * Opens the SQLite file chat.db through ORMLite and gives DAOs and queries over the CMUser and
 * CMMessage tables. onCreate makes both tables. Any version change drops both tables and recreates
 * them, so stored chat does not survive an upgrade. Checked SQLExceptions are rethrown unchecked,
 * which matches the RuntimeExceptionDao that the accessors return.
 */
package com.soldenor.mlplayer.hudong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soldenor.mlplayer.hudong.CMUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The chat store: the users (contacts and rooms) and the messages of every account. */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			TableUtils.createTable(cs, CMUser.class);
			TableUtils.createTable(cs, CMMessage.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			// The true flag tells ORMLite to ignore errors here, so the drop goes on even if a
			// table was never created.
			TableUtils.dropTable(cs, CMUser.class, true);
			TableUtils.dropTable(cs, CMMessage.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(db, cs);
	}

	public RuntimeExceptionDao<CMUser, String> users() {
		return getRuntimeExceptionDao(CMUser.class);
	}

	public RuntimeExceptionDao<CMMessage, Long> messages() {
		return getRuntimeExceptionDao(CMMessage.class);
	}

	/** The conversation of owner with peer, oldest first. */
	public List<CMMessage> conversation(String owner, String peer) {
		try {
			// Ordering by id after time keeps messages with equal timestamps in insertion order.
			// SelectArg binds each value as a query parameter instead of writing it into the SQL
			// text.
			return messages().queryBuilder().orderBy("time", true).orderBy("id", true).where()
					.eq("owner", new SelectArg(owner)).and().eq("peer", new SelectArg(peer)).query();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The last message of each of owner's conversations, newest first. */
	public List<CMMessage> lastMessages(String owner) {
		List<CMMessage> last = new ArrayList<CMMessage>();
		Set<String> peers = new HashSet<String>();
		try {
			// Rows come newest first, so the first row seen for a peer is that peer's latest, and
			// the set skips every later row for the same peer. Example: rows for peers A, B, A
			// give the first A and B only.
			for (CMMessage m : messages().queryBuilder().orderBy("time", false).orderBy("id", false).where()
					.eq("owner", new SelectArg(owner)).query()) {
				if (peers.add(m.peer))
					last.add(m);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return last;
	}

	/**
	 * True when at least one message of owner with peer carries this stanzaId, found by counting
	 * the matching rows.
	 */
	public boolean hasStanza(String owner, String peer, String stanzaId) {
		try {
			return messages().queryBuilder().where().eq("owner", new SelectArg(owner)).and()
					.eq("peer", new SelectArg(peer)).and().eq("stanzaId", new SelectArg(stanzaId)).countOf() > 0;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
