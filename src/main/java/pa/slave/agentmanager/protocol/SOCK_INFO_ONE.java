package pa.slave.agentmanager.protocol;

/**
 * The record that the manager sends the agent: one byte, the command in iReserve1 (0 asks for the
 * status, 1 stops the agent).
 */
public class SOCK_INFO_ONE
{
	public byte iReserve1 = 0;

	public byte[] getByteData()
	{
		return new byte[] { iReserve1 };
	}
}
