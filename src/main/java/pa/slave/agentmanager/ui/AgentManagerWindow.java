/*
 * Shows a small borderless, always-on-top window near the bottom-right screen corner, whose icon
 * reflects agent state. Its right-click menu launches configuration, starts the control center,
 * sends a stop request, or exits. main builds the window, then starts a Commucation thread aimed
 * at the local host and a CheckFile thread. The label, popup and menu items are static so that
 * setIcon and setMenu can update them from other classes. They are valid only after a window has
 * been constructed. Left-button drags move the window by the offset recorded on press.
 */
package pa.slave.agentmanager.ui;

import com.swtdesigner.SwingResourceManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import pa.slave.agentmanager.commucation.Commucation;
import pa.slave.agentmanager.protocol.SOCK_INFO_ONE;

public class AgentManagerWindow
{
    static final String BIN_ROOT = "/usr/lib/PowerActPro/SlaveAgent/";
    static final String UI_BIN_PATH = BIN_ROOT + "Configuration.jar";
    static final String CONTROLCENTER_BIN_PATH = BIN_ROOT + "ControlCenter/ControlCenter";

    static final String SRC_ICON_ACFAIL = "/pic/acfail.gif";
    static final String SRC_ICON_STOP = "/pic/stop.gif";
    static final String SRC_ICON_RUN = "/pic/run.gif";
    static final String SRC_ICON_LOST = "/pic/lost.gif";

    public static final ImageIcon icon_acfail = SwingResourceManager.getIcon(AgentManagerWindow.class,
            SRC_ICON_ACFAIL);
    public static final ImageIcon icon_stop = SwingResourceManager.getIcon(AgentManagerWindow.class,
            SRC_ICON_STOP);
    public static final ImageIcon icon_run = SwingResourceManager.getIcon(AgentManagerWindow.class,
            SRC_ICON_RUN);
    public static final ImageIcon icon_lost = SwingResourceManager.getIcon(AgentManagerWindow.class,
            SRC_ICON_LOST);

    /**
     * The window and its label both take the run icon's dimensions.
     */
    static final int height_icon = icon_run.getIconHeight();
    static final int width_icon = icon_run.getIconWidth();

    private JFrame frame;

    private Commucation m_comm = null;

    private CheckFile m_checkfile = null;

    private static JLabel label;

    /**
     * Press point inside the window; both the drag handler and the release handler use it as the
     * anchor.
     */
    private Point DragStartPos = null;

    private static JPopupMenu popupMenu;

    private static JMenuItem menuitem_config;

    private static JMenuItem menuitem_start;

    private static JMenuItem menuitem_stop;

    private static JMenuItem menuitem_exit;


    public static void setIcon(ImageIcon icon)
    {
    	label.setIcon(icon);
    }

    /**
     * Start is enabled only while the agent is not running and Stop only while it is, so exactly
     * one of the two is active.
     */
    public static void setMenu(boolean running)
    {
		menuitem_start.setEnabled(!running);
		menuitem_stop.setEnabled(running);
    }

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		AgentManagerWindow window = new AgentManagerWindow();
		window.frame.setVisible(true);
		window.frame.setTitle("xAgentManager");

		window.m_comm = new Commucation();
		// Targets the loopback address.
		window.m_comm.Init("127.0.0.1");
		window.m_comm.start();

		window.m_checkfile = new CheckFile();
		window.m_checkfile.start();
	}

	/**
	 * Create the application.
	 */
	public AgentManagerWindow()
	{
		initialize();
	}

	/**
	 * Sends a SOCK_INFO_ONE whose iReserve1 carries the request code; the Stop item passes 1. Does
	 * nothing until main has created m_comm.
	 */
	private void SendMessageToSlave(byte iReserve1)
	{
        if (m_comm != null)
        {
            SOCK_INFO_ONE infoOne = new SOCK_INFO_ONE();
            infoOne.iReserve1 = iReserve1;
            m_comm.WriteInfoOne(infoOne);
            m_comm.mysleep();
        }
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = screenSize.width;
		int height = screenSize.height;

		frame = new JFrame();
		// A null layout lets the label's setBounds place it directly.
		frame.getContentPane().setLayout(null);
		// Puts the top-left corner 100 pixels left of and above the bottom-right corner; on a
		// 1920x1080 screen that is (1820, 980).
		frame.setBounds(width - 100, height - 100, width_icon, height_icon);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.setUndecorated(true);
		frame.setAlwaysOnTop(true);

		// popup menu
		popupMenu = new JPopupMenu();
		// Uses a heavyweight popup window instead of drawing inside the frame, which is only
		// icon-sized.
		popupMenu.setLightWeightPopupEnabled(false);
		popupMenu.setInvoker(frame);

		menuitem_config = new JMenuItem();
		menuitem_config.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try
				{
					// Runs the configuration jar in a separate JVM with BIN_ROOT as the native
					// library path; launch failures are ignored.
					Runtime.getRuntime().exec("java -jar -Djava.library.path=" + BIN_ROOT + " " + UI_BIN_PATH, null, null);
				}
				catch (Exception evt)
				{

				}
			}
		});
		menuitem_config.setText(Messages.getString("AgentManager.Configure"));
		popupMenu.add(menuitem_config);

		menuitem_start = new JMenuItem();
		menuitem_start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try
				{
					// Launches the control center executable; the menu's enabled state changes
					// only through setMenu.
					Runtime.getRuntime().exec(CONTROLCENTER_BIN_PATH);
				}
				catch (Exception evt)
				{

				}

			}
		});
		menuitem_start.setText(Messages.getString("AgentManager.AgentStart"));
		menuitem_start.setEnabled(true);
		popupMenu.add(menuitem_start);

		menuitem_stop = new JMenuItem();
		menuitem_stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SendMessageToSlave((byte)1);
			}
		});
		menuitem_stop.setText(Messages.getString("AgentManager.AgentStop"));
		// Stop starts disabled until setMenu reports the agent running.
		menuitem_stop.setEnabled(false);
		popupMenu.add(menuitem_stop);

		menuitem_exit = new JMenuItem();
		menuitem_exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes the connection before ending the process.
				m_comm.close();
				System.exit(0);
			}
		});
		menuitem_exit.setText(Messages.getString("AgentManager.Exit"));
		popupMenu.add(menuitem_exit);

		label = new JLabel();
		label.setIcon(icon_stop);
		label.setBounds(0, 0, width_icon, height_icon);
		frame.getContentPane().add(label);

		frame.addWindowFocusListener(new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent e) {
			}

			public void windowLostFocus(WindowEvent e) {
				// The 100 ms wait runs off the event thread, and the hide is posted back with
				// invokeLater, because Swing components must be changed on the event thread.
				new Thread(new Runnable() {
					public void run() {
						// hide the popup shortly after the window loses focus
						try {
							Thread.sleep(100);
						} catch (Exception ex) {}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								popupMenu.setVisible(false);
							}
						});
					}
				})
				.start();
			}
		});

		frame.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent event) {

			}

			public void mouseExited(MouseEvent event) {
			}

			public void mouseReleased(MouseEvent event) {
				// A right-button release opens the menu at the cursor.
				if (event.getButton() == MouseEvent.BUTTON3) {
					popupMenu.show(event.getComponent(), event.getX(), event.getY());

				}

				if (event.getButton() == MouseEvent.BUTTON1){

					// Applies a final move on left release with the same offset as dragging;
					// pressed at (10,10) and released at (30,25) inside the window moves it 20
					// right and 15 down.
					frame.setLocation((int) frame.getLocation().getX() + event.getX() - (int) DragStartPos.getX(),
							(int) frame.getLocation().getY() + event.getY() - (int) DragStartPos.getY());
				}
			}

			public void mousePressed(MouseEvent event) {
				DragStartPos = new Point(event.getX(), event.getY());
			}

		});
		frame.addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent e) {
				// Adds the pointer's offset from the press point to the on-screen location, so the
				// grabbed point stays under the cursor.
				Point currentLoc = frame.getLocationOnScreen();
				Point destLoc = new Point(currentLoc.x + e.getX() - (int)DragStartPos.getX() , currentLoc.y + e.getY() - (int)DragStartPos.getY());
				frame.setLocation(destLoc);
				frame.repaint();
			}

		});
	}
}
