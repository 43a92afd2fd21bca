package pa.slave.agentmanager.commucation;

import java.io.IOException;

import javax.swing.ImageIcon;

import pa.slave.agentmanager.protocol.SOCK_INFO_ONE;
import pa.slave.agentmanager.protocol.SOCK_INFO_TWO;
import pa.slave.agentmanager.socket.ClientData;
import pa.slave.agentmanager.ui.AgentManagerWindow;

/**
 * Keeps a connection to the agent and shows its status: each round asks for it and sets the icon
 * and menu; while there is no agent it shows the stop icon and tries again.
 */
public class Commucation extends Thread
{
	// Indexed by the agent's status byte: 0 running, 1 AC power failure, 2 contact lost.
	private static final ImageIcon[] STATUS_ICONS = { AgentManagerWindow.icon_run,
			AgentManagerWindow.icon_acfail, AgentManagerWindow.icon_lost };

	private String strIP = null;
	private ClientData clientData = new ClientData();
	private volatile boolean bQuit = false;

	public void Init(String strIP)
	{
		this.strIP = strIP;
	}

	public void run()
	{
		boolean bOpen = false;
		while (!bQuit)
		{
			try
			{
				if (!bOpen)
					bOpen = clientData.Open(strIP, 0);
				SOCK_INFO_TWO infoTwo = new SOCK_INFO_TWO();
				// Any failure here, end of stream included, means there is no agent.
				if (!bOpen || WriteInfoOne(new SOCK_INFO_ONE()) != ClientData.ERR_SUCCESS
						|| clientData.ReadSocketData(infoTwo) != ClientData.ERR_SUCCESS)
					throw new IOException("no agent");
				AgentManagerWindow.setIcon(STATUS_ICONS[infoTwo.iStatus]);
				AgentManagerWindow.setMenu(true);
			}
			catch (Exception ex)
			{
				clientData.Close();
				bOpen = false;
				AgentManagerWindow.setIcon(AgentManagerWindow.icon_stop);
				AgentManagerWindow.setMenu(false);
			}
			mysleep();
		}
	}

	public int WriteInfoOne(SOCK_INFO_ONE infoOne)
	{
		try
		{
			return clientData.WriteSocketData(infoOne);
		}
		catch (IOException ex)
		{
			return ClientData.ERR_SOCKET_ERR;
		}
	}

	public void mysleep()
	{
		try
		{
			sleep(500);
		}
		catch (InterruptedException ex)
		{
		}
	}

	public void close()
	{
		bQuit = true;
		clientData.Close();
	}
}
