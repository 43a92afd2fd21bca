/*
 * Background thread that polls every 300 ms and ends the whole process when the agent looks gone.
 * That happens when the control center executable is missing, or when the running marker is
 * missing and the config lock check returns true. Setting the static m_bQuit ends the loop without
 * exiting.
 */
package pa.slave.agentmanager.ui;

import java.io.File;

import pa.slave.jni.Paramset;

public class CheckFile extends Thread
{
    static final String CONTROLCENTER_FILE = "/usr/lib/PowerActPro/SlaveAgent/ControlCenter/ControlCenter";
    static final String SLAVECONFIGSH_LOCK_FILE = "/usr/lib/PowerActPro/SlaveAgent/.RUNNING";
    static final String CONFIG_FILE_LOCK = "/usr/lib/PowerActPro/SlaveAgent/masterconfigfile.lock";

	private static Paramset m_Paramset = new Paramset();
	/**
	 * Static, so it is shared by all instances and reset by each new CheckFile.
	 */
	public static boolean m_bQuit = false;

	public CheckFile()
	{
		m_bQuit = false;
	}

	private boolean checkIfWeWillExit()
	{
		File f1 = new File(CONTROLCENTER_FILE);
		File f2 = new File(SLAVECONFIGSH_LOCK_FILE);

		if (!f1.exists())
		{
			return true;
		}

		if (!f2.exists())
		{
			if (!m_Paramset.CheckLock(CONFIG_FILE_LOCK))
			{
				return false;
			}
			return true;
		}

		return false;
	}

	public void run()
	{
		while (true)
		{
			if (m_bQuit)
			{
				break;
			}

			if (checkIfWeWillExit())
			{
				// exit
				System.exit(0);
			}

			try
			{
				sleep(300);
			}
			catch (Exception e)
			{
			}
		}
	}
}
