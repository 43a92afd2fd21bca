/*
 * Starts the agent manager once through main inside the test JVM and checks its window, icon and
 * popup menu as its polling thread connects to a FakeAgent on loopback port 4626. FakeAgent plays
 * the agent's side of the one-byte protocol, waitFor polls the state the manager sets, and click
 * drives the real mouse through Robot, so a display is needed. All tests share the one window, so
 * each test that starts an agent closes it and waits until the window shows stopped again.
 */
package pa.slave.agentmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

import pa.slave.agentmanager.protocol.SOCK_INFO_TWO;
import pa.slave.agentmanager.socket.ClientData;

/** The program as main starts it, in this JVM, with a fake agent on 127.0.0.1:4626. */
public class AgentManagerWindowTest
{
	/** Serves one connection: answers command 0 with its status and records every command. */
	static class FakeAgent extends Thread
	{
		/**
		 * Binds in the field initializer, before the constructor starts the thread, so a client
		 * connecting right after construction finds the port listening.
		 */
		final ServerSocket server = new ServerSocket(4626, 50, InetAddress.getLoopbackAddress());
		final List<Integer> commands = new CopyOnWriteArrayList<>();
		volatile int status = 0;
		volatile Socket sock;

		FakeAgent() throws IOException
		{
			start();
		}

		public void run()
		{
			try (Socket s = server.accept())
			{
				sock = s;
				// Reads one command byte per record until end of stream; close() makes a blocked
				// accept or read throw, which ends the thread through the empty catch.
				for (int command; (command = s.getInputStream().read()) >= 0; )
				{
					commands.add(command);
					if (command == 0)
						s.getOutputStream().write(status);
				}
			}
			catch (IOException ex)
			{
			}
		}

		void close() throws IOException
		{
			server.close();
			if (sock != null)
				sock.close();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Checks the condition before each 50 ms sleep and fails once 10 s pass without it
		// holding.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	static void click(int buttons, int x, int y) throws Exception
	{
		Robot robot = new Robot();
		robot.mouseMove(x, y);
		robot.mousePress(buttons);
		robot.mouseRelease(buttons);
	}

	private static void click(int buttons, Component component) throws Exception
	{
		Point p = component.getLocationOnScreen();
		// Clicks the centre of the component, from its screen position plus half its size.
		click(buttons, p.x + component.getWidth() / 2, p.y + component.getHeight() / 2);
	}

	private static JFrame frame;
	private static JPopupMenu popupMenu;

	private static JPopupMenu popupMenu(Class<?> window) throws Exception
	{
		Field field = window.getDeclaredField("popupMenu");
		field.setAccessible(true);
		// The field is static, so get takes null; reading it by name also works on a copy of the
		// class loaded by another class loader.
		return (JPopupMenu) field.get(null);
	}

	private static List<String> texts(JPopupMenu menu)
	{
		List<String> texts = new ArrayList<>();
		// Every menu component is cast to JMenuItem, so this expects a menu of items only.
		for (Component item : menu.getComponents())
			texts.add(((JMenuItem) item).getText());
		return texts;
	}

	private static Icon icon()
	{
		return ((JLabel) frame.getContentPane().getComponent(0)).getIcon();
	}

	private static JMenuItem item(int index)
	{
		return (JMenuItem) popupMenu.getComponent(index);
	}

	private static boolean stopped()
	{
		// Stopped means the stop icon with item 1, Agent Start, enabled and item 2, Agent Stop,
		// disabled.
		return icon() == AgentManagerWindow.icon_stop && item(1).isEnabled() && !item(2).isEnabled();
	}

	@BeforeClass
	public static void startProgram() throws Exception
	{
		AgentManagerWindow.main(new String[0]);
		// Takes the first frame that Frame.getFrames returns as the manager's window.
		frame = (JFrame) Frame.getFrames()[0];
		popupMenu = popupMenu(AgentManagerWindow.class);
	}

	@Test
	public void startsAsStoppedIconWindow()
	{
		assertEquals("xAgentManager", frame.getTitle());
		assertTrue(frame.isShowing() && frame.isUndecorated() && frame.isAlwaysOnTop());
		assertEquals(new Dimension(AgentManagerWindow.width_icon, AgentManagerWindow.height_icon), frame.getSize());
		assertTrue(stopped());
	}

	@Test
	public void iconAndMenuFollowAgentStatus() throws Exception
	{
		Icon[] icons = { AgentManagerWindow.icon_run, AgentManagerWindow.icon_acfail, AgentManagerWindow.icon_lost };
		FakeAgent agent = new FakeAgent();
		for (int status = 0; status < icons.length; status++)
		{
			agent.status = status;
			Icon expected = icons[status];
			// Statuses 0, 1 and 2 must map to the run, acfail and lost icons in that order, picked
			// up on a later polling round.
			waitFor(() -> icon() == expected);
			assertTrue(item(2).isEnabled() && !item(1).isEnabled());
		}
		agent.close();
		waitFor(AgentManagerWindowTest::stopped);

		// A new agent on the same port, after the old one closed, shows that the manager
		// reconnects; its default status 0 gives the run icon.
		FakeAgent back = new FakeAgent();
		waitFor(() -> icon() == AgentManagerWindow.icon_run);
		back.close();
		waitFor(AgentManagerWindowTest::stopped);
	}

	@Test
	public void agentLeavingBeforeItsReplyIsASocketError() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
		{
			ClientData client = new ClientData();
			assertTrue(client.Open(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()));
			// Accepting and closing at once leaves the client at end of stream before any reply
			// byte.
			server.accept().close();
			assertEquals(ClientData.ERR_SOCKET_ERR, client.ReadSocketData(new SOCK_INFO_TWO()));
			client.Close();
		}
	}

	@Test
	public void rightClickShowsMenuThatHidesOnFocusLoss() throws Exception
	{
		click(InputEvent.BUTTON3_DOWN_MASK, frame);
		waitFor(popupMenu::isShowing);
		assertEquals(List.of("Configure", "Agent Start", "Agent Stop", "Exit"), texts(popupMenu));

		JFrame other = new JFrame();
		other.setBounds(0, 0, 50, 50);
		other.setVisible(true);
		// Showing another window takes focus from the manager's window, which must hide the popup.
		waitFor(() -> !popupMenu.isVisible());
		other.dispose();

		// Messages picks its bundle once, by the default locale, so the ja window needs a fresh
		// class loader.
		Locale.setDefault(Locale.JAPANESE);
		URL classes = AgentManagerWindow.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform class loader as parent the application loader is bypassed, so
		// AgentManagerWindow and its bundle load anew under the Japanese default locale.
		Class<?> window = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())
				.loadClass(AgentManagerWindow.class.getName());
		window.getConstructor().newInstance();
		assertEquals(List.of("設定", "エージェント開始", "エージェント停止", "終了"), texts(popupMenu(window)));
	}

	@Test
	public void agentStopSendsCommandOne() throws Exception
	{
		FakeAgent agent = new FakeAgent();
		// Agent Stop is enabled only after a status reply, so this waits for the connection before
		// clicking.
		waitFor(() -> item(2).isEnabled());
		click(InputEvent.BUTTON3_DOWN_MASK, frame);
		waitFor(popupMenu::isShowing);
		click(InputEvent.BUTTON1_DOWN_MASK, item(2));
		// FakeAgent only records command 1 and keeps running, so the test closes it itself.
		waitFor(() -> agent.commands.contains(1));
		agent.close();
		waitFor(AgentManagerWindowTest::stopped);
	}

	@Test
	public void leftDragMovesWindowByPointerOffset() throws Exception
	{
		Point start = frame.getLocationOnScreen();
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.mouseMove(start.x + 5, start.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(start.x + 15, start.y + 10);
		robot.mouseMove(start.x + 25, start.y + 15);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The press was at +5,+5 and the release at +25,+15, so the window must move by the
		// pointer's offset of 20,10.
		waitFor(() -> frame.getLocationOnScreen().equals(new Point(start.x + 20, start.y + 10)));
	}
}
