package pa.slave.agentmanager.protocol;

/**
 * The agent's answer: one status byte (0 running, 1 AC power failure, 2 contact lost).
 */
public class SOCK_INFO_TWO
{
	public byte iStatus = 0;

	public byte[] getByteData()
	{
		return new byte[] { iStatus };
	}

	public void setByteData(byte[] aryData)
	{
		iStatus = aryData[0];
	}
}
