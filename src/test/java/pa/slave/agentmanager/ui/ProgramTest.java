/*
 * Runs the agent manager as a separate JVM from the same compiled classes and checks it only from
 * outside: the window by screen position, its state by one pixel's colour, its actions by child
 * processes, exit codes and a FakeAgent's connection. menu opens the popup and clicks an item at a
 * computed offset, so the item order Configure, Agent Start, Agent Stop, Exit is assumed. Each
 * test starts the program, and end destroys it together with any processes it launched.
 */
package pa.slave.agentmanager.ui;

import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.WRITE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pa.slave.agentmanager.ui.AgentManagerWindowTest.click;
import static pa.slave.agentmanager.ui.AgentManagerWindowTest.waitFor;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Test;

/**
 * The program run as a user runs it, in a child JVM, with the stand-ins of stubs/install in
 * place; it is driven by mouse clicks and read off the screen.
 */
public class ProgramTest
{
	// Where initialize places the window: 100 px in from the right and bottom screen edges.
	private static final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	private static final int X = screen.width - 100, Y = screen.height - 100;

	private Process program;

	@After
	public void end()
	{
		// Children are destroyed explicitly, since destroying the program does not end processes
		// it launched.
		program.descendants().forEach(ProcessHandle::destroy);
		program.destroy();
	}

	private void start(String icon) throws Exception
	{
		String classes = Paths.get(AgentManagerWindow.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				AgentManagerWindow.class.getName()).inheritIO().start();
		// Waits up to waitFor's 10 s for the expected icon, which also shows the window is up.
		waitFor(() -> shows(icon));
	}

	private boolean shows(String icon) throws Exception
	{
		int rgb = ImageIO.read(getClass().getResource("/pic/" + icon + ".gif")).getRGB(0, 0);
		// The window's pixel 16 px in from its corner is compared with the gif's top-left pixel,
		// so icons are told apart by that one colour.
		return new Robot().getPixelColor(X + 16, Y + 16).getRGB() == rgb;
	}

	/** Right-clicks the window and clicks the menu's item at that index. */
	private void menu(int index) throws Exception
	{
		click(InputEvent.BUTTON3_DOWN_MASK, X + 2, Y + 2);
		// Gives the popup time to appear before the second click.
		Thread.sleep(500);
		int height = new JMenuItem("Exit").getPreferredSize().height;
		// Assumes the popup opens at the pointer: with an item height of 20 and a top inset of 2,
		// index 2 is clicked at Y + 2 + 2 + 40 + 10 = Y + 54.
		click(InputEvent.BUTTON1_DOWN_MASK, X + 20, Y + 2 + new JPopupMenu().getInsets().top + height * index + height / 2);
	}

	private void assertQuits() throws Exception
	{
		assertTrue(program.waitFor(2, SECONDS));
		assertEquals(0, program.exitValue());
	}

	@Test
	public void exitClosesConnectionAndEnds() throws Exception
	{
		AgentManagerWindowTest.FakeAgent agent = new AgentManagerWindowTest.FakeAgent();
		try
		{
			// The agent is listening before the program starts, so the first round connects and
			// shows run.
			start("run");
			menu(3);
			assertQuits();
			agent.join(2000);
			// Exit must close the connection, so the agent's read ends and its thread finishes.
			assertFalse(agent.isAlive());
		}
		finally
		{
			agent.close();
		}
	}

	@Test
	public void agentStartRunsAgentAndAgentStopEndsIt() throws Exception
	{
		start("stop");
		menu(1);
		waitFor(() -> shows("run"));
		menu(2);
		// Agent Stop must both reset the icon and leave no live child process.
		waitFor(() -> shows("stop") && program.descendants().noneMatch(ProcessHandle::isAlive));
	}

	@Test
	public void configureOpensConfigurationWithLibraryPath() throws Exception
	{
		start("stop");
		menu(0);
		String command = "-Djava.library.path=" + AgentManagerWindow.BIN_ROOT + " " + AgentManagerWindow.UI_BIN_PATH;
		// commandLine can be absent on some platforms, hence the empty default.
		waitFor(() -> program.descendants().anyMatch(p -> p.info().commandLine().orElse("").endsWith(command)));
		Thread.sleep(1000);
		// The configuration process must still be running a second later.
		assertTrue(program.descendants().allMatch(ProcessHandle::isAlive));
	}

	@Test
	public void quitsWhenAgentIsUninstalled() throws Exception
	{
		Path agent = Paths.get(CheckFile.CONTROLCENTER_FILE), aside = Paths.get(agent + ".aside");
		start("stop");
		// Moved after the window is up, so the running program must notice the missing agent file.
		Files.move(agent, aside);
		try
		{
			assertQuits();
		}
		finally
		{
			Files.move(aside, agent);
		}
	}

	@Test
	public void quitsOnHeldLockOnlyWithoutRunningMarker() throws Exception
	{
		Path running = Paths.get(CheckFile.SLAVECONFIGSH_LOCK_FILE), aside = Paths.get(running + ".aside");
		Path lockFile = Paths.get(CheckFile.CONFIG_FILE_LOCK);
		boolean hadRunning = Files.exists(running), hadLockFile = Files.exists(lockFile);
		// The running marker is set aside so the first phase runs without it; finally restores it.
		if (hadRunning)
			Files.move(running, aside);
		try (FileChannel channel = FileChannel.open(lockFile, CREATE, WRITE))
		{
			start("stop");
			Thread.sleep(1000);
			assertTrue("lock free", program.isAlive());
			Files.createFile(running);
			// This JVM holds the lock while the marker exists; the program must keep running then
			// and quit only once the marker is deleted.
			channel.lock();
			Thread.sleep(1000);
			assertTrue(".RUNNING there", program.isAlive());
			Files.delete(running);
			assertQuits();
		}
		finally
		{
			Files.deleteIfExists(running);
			if (hadRunning)
				Files.move(aside, running);
			if (!hadLockFile)
				Files.delete(lockFile);
		}
	}
}
