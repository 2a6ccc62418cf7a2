/*
 * Runs the contact, chat, group and sharing flows against a real XMPP server, which a script
 * starts once for the class. The app reaches its screens through the AppTestCase helpers login,
 * openMenu, detail and next. peer logs in a second Smack client whose listener puts each message
 * with a body into the shared received queue. receive takes from that queue with a timeout, so a
 * test can check what the app sent and also send replies back. Every peer is disconnected after
 * each test, and returnResult hands a finished screen's result to its opener under a given request
 * code.
 */
package com.soldenor.mlplayer.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.soldenor.mlplayer.AppTestCase;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.hudong.db.CMMessage;
import com.soldenor.mlplayer.phone.DetailLandActivity;
import com.soldenor.sxzh.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Interaction: contacts, person info, chats and groups over prosody (stubs/xmpp) and the stand-in. */
public class InteractionTest extends AppTestCase {

	/**
	 * Holds every connection peer opens, so closePeers can end them after each test.
	 */
	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();
	/**
	 * Smack's listener thread fills this queue and the test thread empties it; the blocking queue
	 * passes messages between the two threads.
	 */
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

	@BeforeClass
	public static void startXmpp() throws Exception {
		// A non-zero exit from start.sh fails the class before any test runs; inheritIO shows the
		// script's output in the test log.
		assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO().start().waitFor());
	}

	@After
	public void closePeers() {
		// Disconnecting after each test means the next test's peer for the same user starts a new
		// session.
		for (XMPPTCPConnection c : peers)
			c.disconnect();
	}

	/** A second chat client logged in as user; the messages with a body it gets land in received. */
	private XMPPTCPConnection peer(String user) throws Exception {
		// The password is "chat-" plus the user name, and the connection is made without TLS.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setUsernameAndPassword(user, "chat-" + user).setServiceName("localhost").setHost("127.0.0.1")
				.setPort(5222).setResource("test").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		c.addAsyncStanzaListener(s -> {
			// The filter lets only Message stanzas through, so the cast holds; messages with no
			// body are dropped.
			if (((Message) s).getBody() != null)
				received.add((Message) s);
		}, new StanzaTypeFilter(Message.class));
		// connect must come before login; the connection is listed only after both succeed.
		c.connect();
		c.login();
		peers.add(c);
		return c;
	}

	private Message receive() throws Exception {
		// Waits up to ten seconds; null means nothing with a body arrived, and the test fails.
		Message m = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(m);
		return m;
	}

	/** The interaction screen of the main menu, connected as the logged-in account. */
	private static CMInteractiveFragment open(CMMainUI main) throws Exception {
		CMInteractiveFragment f = openMenu(main, main.getString(R.string.menu_interaction));
		// Waits for the chat login, so that sends and searches that need the connection work.
		waitFor(() -> CMChatList.getInstance().isConnected);
		return f;
	}

	private static <F> F page(CMInteractiveFragment f, Class<F> cls) {
		// Returns the first child fragment of the given class, or null if there is none.
		for (Object p : f.getChildFragmentManager().getFragments())
			if (cls.isInstance(p))
				return cls.cast(p);
		return null;
	}

	/** Searches contacts and groups from the conversations page and taps the first result. */
	private static CMInteractiveSearchFragment search(CMInteractiveFragment f, String key) throws Exception {
		// The search button sits on the conversations page and opens a search screen.
		page(f, CMChatListFragment.class).getView().findViewById(R.id.hudong_search).performClick();
		CMInteractiveSearchFragment search = detail(CMInteractiveSearchFragment.class);
		((EditText) search.getView().findViewById(R.id.edit)).setText(key);
		ListView list = (ListView) search.getView().findViewById(R.id.listSearch);
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Taps the first row after the headers.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return search;
	}

	private static ListView messages(CMChatFragment chat) {
		return (ListView) chat.getView().findViewById(R.id.hudong_list);
	}

	private static void send(CMChatFragment chat, String text) {
		((EditText) chat.getView().findViewById(R.id.chat_edit)).setText(text);
		chat.getView().findViewById(R.id.chat_send).performClick();
	}

	/** Opens entry i of the interaction screen's add menu. */
	private static void addMenu(CMMainUI main, int i) {
		// Entry 0 of this menu opens group search and entry 1 opens group creation.
		main.findViewById(R.id.rightbutton).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, i, i);
	}

	/** Hands the result host finished with to opener, as Android does. */
	private static void returnResult(Activity opener, int requestCode, Activity host) {
		// Calls onActivityResult directly with the given request code and does not check that host
		// has finished.
		shadowOf(opener).callOnActivityResult(requestCode, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
	}

	@Test
	public void searchContactAndOpenPersonInfo() throws Exception {
		// Searches by department word; the first hit opens a chat.
		search(open(login("zhangsan", "123456")), "销售");
		CMChatFragment chat = detail(CMChatFragment.class);
		// The chat's rightbutton opens the contact's info.
		chat.getView().findViewById(R.id.rightbutton).performClick();
		CMPersonInfoFragment info = detail(CMPersonInfoFragment.class);
		waitFor(() -> text(info.getView(), R.id.tv_title).equals("李四"));
		assertEquals("销售部", text(info.getView(), R.id.tv_dep));
		assertEquals("13800000002", text(info.getView(), R.id.tv_mobile));
		assertEquals(View.VISIBLE, info.getView().findViewById(R.id.mobile_phone).getVisibility());
	}

	@Test
	public void chatSendsReceivesAndListsConversation() throws Exception {
		// The peer logs in before the app sends, so it is online to receive the message.
		XMPPTCPConnection lisi = peer("lisi");
		CMInteractiveFragment f = open(login("zhangsan", "123456"));
		search(f, "李四");
		CMChatFragment chat = detail(CMChatFragment.class);
		send(chat, "你好，李四");
		Message m = receive();
		assertEquals("你好，李四", m.getBody());
		// The sender is the test account's full address, with the resource of the app's session.
		assertTrue(m.getFrom().startsWith("zhangsan@localhost/"));

		lisi.sendStanza(new Message("zhangsan@localhost", "收到"));
		// Two rows: the message sent and the reply.
		waitFor(() -> messages(chat).getCount() == 2);
		assertEquals("收到", ((CMMessage) messages(chat).getItemAtPosition(1)).body);
		ListView chats = (ListView) page(f, CMChatListFragment.class).getView().findViewById(R.id.hudong_list);
		assertEquals(1, chats.getCount());
		// Builds a row through the adapter to read what the conversation list shows.
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("李四", text(row, R.id.name));
		// The row's subtitle is the latest message.
		assertEquals("收到", text(row, R.id.org_dep));
	}

	@Test
	public void groupCreatedFoundJoinedAndTalkedIn() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		open(main);
		addMenu(main, 1);
		CMGroupCreateFragment create = detail(CMGroupCreateFragment.class);
		((EditText) create.getView().findViewById(R.id.group_name)).setText("读书会");
		((EditText) create.getView().findViewById(R.id.group_desc)).setText("每周分享一本书");
		create.getView().findViewById(R.id.rightbutton).performClick();
		// The new room's address comes from the chat screen that creation opens.
		String room = ((RoomInfoWrap) detail(CMChatFragment.class).getArguments().getSerializable("room")).jid();
		assertEquals("群组已创建", toast());

		// The creator also joins as a peer, so room messages reach received and the test can post
		// into the room.
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer("zhangsan")).getMultiUserChat(room);
		muc.join("zhangsan");
		// A second account logs in to the same app to find and join the group.
		main = login("wangwu", "123456");
		open(main);
		addMenu(main, 0);
		CMGroupSearchFragment search = detail(CMGroupSearchFragment.class);
		((EditText) search.getView().findViewById(R.id.edit)).setText("读书");
		ListView found = (ListView) search.getView().findViewById(R.id.listSearch);
		waitFor(() -> found.getCount() == 3);
		// Tapping a found group asks for confirmation, and the positive button joins.
		found.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CMChatFragment chat = detail(CMChatFragment.class);
		send(chat, "大家好");
		Message m = receive();
		assertEquals("大家好", m.getBody());
		// Room messages come from the room's address plus the sender's nickname.
		assertEquals(room + "/wangwu", m.getFrom());
		muc.sendMessage("欢迎");
		waitFor(() -> messages(chat).getCount() == 2);
		View row = messages(chat).getAdapter().getView(1, null, messages(chat));
		assertEquals("张三", text(row, R.id.name));
		// Row 1 is the peer's message, shown with the sender's display name.
		assertEquals("欢迎", text(row, R.id.chat_body));
	}

	/** Edits a group through its chat; gives the edit screen after pressing its done button. */
	private static CMUpdateGroupInfoFragment edit(CMChatFragment chat, int field, String value) throws Exception {
		chat.getView().findViewById(R.id.rightbutton).performClick();
		// Dialog item 0 edits the name and item 1 the description.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(field);
		CMUpdateGroupInfoFragment edit = detail(CMUpdateGroupInfoFragment.class);
		((EditText) edit.getView().findViewById(R.id.edit)).setText(value);
		// Returns even when checks keep the screen open; callers check isFinishing.
		edit.getView().findViewById(R.id.rightbutton).performClick();
		return edit;
	}

	@Test
	public void groupNameAndDescriptionEdited() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		CMInteractiveFragment f = open(main);
		((RadioGroup) main.findViewById(R.id.radiogroupmessage)).getChildAt(1).performClick();
		ListView groups = (ListView) page(f, CMGroupListFragment.class).getView().findViewById(R.id.hudong_list);
		// The account starts with one group.
		waitFor(() -> groups.getCount() == 1);
		groups.performItemClick(null, 0, 0);
		CMChatFragment chat = detail(CMChatFragment.class);
		assertEquals("新员工交流群", text(chat.getView(), R.id.titletext));

		assertEquals("群名称不能为空", toastOf(edit(chat, 0, "")));
		// The surrogate pair is an emoji, which the name check refuses.
		assertEquals("不能包含表情符号", toastOf(edit(chat, 0, "学习\uD83D\uDE00")));
		CMUpdateGroupInfoFragment name = edit(chat, 0, "学习交流群");
		waitFor(() -> name.getActivity().isFinishing());
		assertEquals("修改成功", toast());
		// The request codes given here match the item indexes used, 0 for the name and 1 for the
		// description.
		returnResult(chat.getActivity(), 0, name.getActivity());
		waitFor(() -> text(chat.getView(), R.id.titletext).equals("学习交流群"));

		CMUpdateGroupInfoFragment desc = edit(chat, 1, "每周五下午交流");
		waitFor(() -> desc.getActivity().isFinishing());
		returnResult(chat.getActivity(), 1, desc.getActivity());
		// The cached group list takes the new description.
		waitFor(() -> CMMyGroup.getInstance().get(0).GetDescription().equals("每周五下午交流"));
		// The chat's next edit of the description starts from the new text.
		waitFor(() -> ((RoomInfoWrap) chat.getArguments().getSerializable("room")).desc.equals("每周五下午交流"));
	}

	@Test
	public void groupTabStaysOnChatsWhileChatIsNotConnected() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		// Replacing the stored chat password makes the server refuse the login.
		CMGeneral.Account().put("xmpppassword", "wrong"); // the chat server refuses the login
		CMInteractiveFragment f = openMenu(main, main.getString(R.string.menu_interaction));
		// The groups are loaded and kept on the device, chat or not.
		waitFor(() -> CMMyGroup.getInstance().size() == 1
				&& CMUser.find(XmppConnection.getInstance().roomJid(CMMyGroup.getInstance().get(0).GetID())) != null);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroupmessage);
		tabs.getChildAt(1).performClick();
		// The click on the group tab is undone: the first tab stays checked and the pager stays on
		// page 0.
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
		assertEquals(0, ((ViewPager) f.getView().findViewById(R.id.contentViewPagerQA)).getCurrentItem());
	}

	private static String toastOf(CMUpdateGroupInfoFragment edit) {
		// Only a refused edit leaves the screen open; it is closed here so the next edit can
		// start.
		assertTrue(!edit.getActivity().isFinishing());
		edit.getActivity().finish();
		return toast();
	}

	@Test
	public void courseSharedIntoChat() throws Exception {
		peer("lisi");
		CMMainUI main = login("zhangsan", "123456");
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Waits until the menu has loaded with the course entry first.
		waitFor(() -> menu.getCount() > 0 && menu.getItemAtPosition(0).toString().equals("课程"));
		CMBrowserNewFragment browser = openMenu(main, "课程");
		// A FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
		// position, so this finds page 0.
		String tag = "android:switcher:" + R.id.contentViewPagerCourse + ":0";
		ListView[] courses = new ListView[1];
		// The array lets the lambda keep the list it found; the wait ends when row 2 is a course.
		waitFor(() -> (courses[0] = (ListView) browser.getChildFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.list)).getCount() > 2 && courses[0].getItemAtPosition(2) instanceof TBrowserItem);
		courses[0].performItemClick(null, 2, 2);
		ListView cws = (ListView) detail(CMCourseInfoFragment.class).getView().findViewById(R.id.list);
		waitFor(() -> cws.getCount() == 2);
		cws.performItemClick(null, 0, 0);
		// Tapping a courseware opens it in a landscape screen.
		DetailLandActivity page = next(DetailLandActivity.class);
		page.findViewById(R.id.rightbutton).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		CMInteractiveFragment share = detail(CMInteractiveFragment.class);
		waitFor(() -> CMChatList.getInstance().isConnected);

		CMInteractiveSearchFragment search = search(share, "李四");
		// The confirm dialog has the note field as its second-to-last child and the button row as
		// its last child, and the last button sends.
		ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) dialog.getChildAt(dialog.getChildCount() - 2)).setText("推荐这一讲");
		ViewGroup buttons = (ViewGroup) dialog.getChildAt(dialog.getChildCount() - 1);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		detail(CMChatFragment.class);
		Message m = receive();
		assertEquals("推荐这一讲", m.getBody());
		// The shared course goes as a JSON property named "share" next to the note in the body.
		JSONObject shared = new JSONObject((String) JivePropertiesManager.getProperty(m, "share"));
		assertEquals("第一讲 变量与类型", shared.getString("title"));
		assertEquals("cw1", shared.getString("sid"));
		assertEquals(BaseActivity.RESULT_OK, shadowOf(search.getActivity()).getResultCode());
		// The search screen's RESULT_OK, returned under REQUEST_CODE_TOSHARE, makes the share
		// screen finish.
		returnResult(share.getActivity(), CMInteractiveFragment.REQUEST_CODE_TOSHARE, search.getActivity());
		assertTrue(share.getActivity().isFinishing());
	}
}
