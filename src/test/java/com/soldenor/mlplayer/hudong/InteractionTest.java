package com.soldenor.mlplayer.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.soldenor.mlplayer.AppTestCase;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.hudong.db.CMMessage;
import com.soldenor.sxzh.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Interaction: contacts, person info, chat and groups over prosody (stubs/xmpp) and the stand-in. */
public class InteractionTest extends AppTestCase {

	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

	@BeforeClass
	public static void startXmpp() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO().start().waitFor());
	}

	@After
	public void closePeers() {
		for (XMPPTCPConnection c : peers)
			c.disconnect();
	}

	/** A second chat client, logged in as user, whose messages land in received. */
	private XMPPTCPConnection peer(String user) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setUsernameAndPassword(user, "chat-" + user).setServiceName("localhost").setHost("127.0.0.1")
				.setPort(5222).setResource("test").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		c.addAsyncStanzaListener(s -> received.add((Message) s), new StanzaTypeFilter(Message.class));
		c.connect();
		c.login();
		peers.add(c);
		return c;
	}

	private Message receive() throws Exception {
		Message m = received.poll(10, TimeUnit.SECONDS);
		assertTrue(m != null);
		return m;
	}

	/** The interaction screen of the main menu, connected to the chat server. */
	private CMInteractiveFragment open(CMMainUI main) throws Exception {
		CMInteractiveFragment f = openMenu(main, main.getString(R.string.menu_interaction));
		waitFor(() -> CMChatList.getInstance().isConnected);
		return f;
	}

	private static CMChatListFragment chats(CMInteractiveFragment f) {
		return (CMChatListFragment) f.getChildFragmentManager().getFragments().get(0);
	}

	/** Searches contacts for key from the conversations page and opens the first one's chat. */
	private CMChatFragment chatWith(CMInteractiveFragment f, String key) throws Exception {
		chats(f).getView().findViewById(R.id.hudong_search).performClick();
		CMInteractiveSearchFragment search = detail(CMInteractiveSearchFragment.class);
		((EditText) search.getView().findViewById(R.id.edit)).setText(key);
		ListView list = (ListView) search.getView().findViewById(R.id.listSearch);
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return detail(CMChatFragment.class);
	}

	@Test
	public void chatSendsReceivesAndListsConversation() throws Exception {
		XMPPTCPConnection lisi = peer("lisi");
		CMMainUI main = login("zhangsan", "123456");
		CMInteractiveFragment f = open(main);
		CMChatFragment chat = chatWith(f, "李四");
		((EditText) chat.getView().findViewById(R.id.chat_edit)).setText("你好，李四");
		chat.getView().findViewById(R.id.chat_send).performClick();
		Message m = receive();
		assertEquals("你好，李四", m.getBody());
		assertTrue(m.getFrom().startsWith("zhangsan@localhost/"));

		lisi.sendStanza(new Message("zhangsan@localhost", "收到"));
		ListView messages = (ListView) chat.getView().findViewById(R.id.hudong_list);
		waitFor(() -> messages.getCount() == 2);
		assertEquals("收到", ((CMMessage) messages.getItemAtPosition(1)).body);
		assertEquals(1, CMChatList.getInstance().size());
		assertEquals("李四", CMChatList.getInstance().get(0).name);
	}
}
