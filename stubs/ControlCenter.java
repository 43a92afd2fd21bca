/*
 * Stand-in for the UPS slave agent (ControlCenter) of the installed program: listens on
 * 127.0.0.1:4626 and reads one-byte SOCK_INFO_ONE records; 0 gets the status byte back (chosen by
 * the first argument: run, acfail or lost; run when none), 1 ends the agent.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class ControlCenter
{
	public static void main(String[] args) throws IOException
	{
		int status = List.of("run", "acfail", "lost").indexOf(args.length > 0 ? args[0] : "run");
		try (ServerSocket server = new ServerSocket(4626, 50, InetAddress.getLoopbackAddress()))
		{
			while (true)
			{
				try (Socket sock = server.accept())
				{
					InputStream in = sock.getInputStream();
					for (int command; (command = in.read()) >= 0; )
					{
						if (command == 1)
							System.exit(0);
						if (command == 0)
							sock.getOutputStream().write(status);
					}
				}
				catch (IOException ex)
				{
					// The manager resets the connection when it closes; serve the next one.
				}
			}
		}
	}
}
