/*
 * Opens a TCP client connection and exposes buffered data streams over it. CreateSocket resolves
 * the host, connects and builds the streams, which the getters then return. Close shuts the output
 * stream, the input stream and the socket, in that order. isConnected only reports whether a
 * socket exists and has not been closed locally.
 */
package pa.slave.agentmanager.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SimpleSocket
{
    private Socket sock = null;
    private DataInputStream dataIn = null;
    private DataOutputStream dataOut = null;
    private String srvName = null;
    private int srvPort = 0;
    public SimpleSocket(){}
    public boolean isConnected()
    {
        boolean connected = false;
        if (sock != null){
        	// isClosed becomes true only after a local close, so a link dropped by the peer still
        	// counts as connected.
        	connected = !sock.isClosed();
        }
        return connected;
    }
    public boolean CreateSocket(String srvName, int srvPort)
    {
        boolean bRet = true;
        this.srvName = srvName;
        this.srvPort = srvPort;
        try
        {
            InetAddress ad = InetAddress.getByName(this.srvName);
            this.sock = new Socket(ad, this.srvPort);
            // Linger on with a zero timeout makes close reset the connection at once, discarding
            // unsent data instead of waiting.
            this.sock.setSoLinger(true, 0);
            if (this.sock != null)
            {
                this.dataIn = new DataInputStream(new BufferedInputStream(this.sock.getInputStream()));
                // Writes are buffered, so data leaves only when the stream is flushed or its
                // buffer fills.
                this.dataOut = new DataOutputStream(new BufferedOutputStream(this.sock.getOutputStream()));
            }
        }
        catch (IOException ex)
        {
        	// Both name-resolution and connect failures land here; the fields from any earlier
        	// connection stay as they were.
        	bRet = false;
        }
        return bRet;
    }
    public DataInputStream getDataInputStream()
    {
        return this.dataIn;
    }
    public DataOutputStream getDataOutputStream()
    {
        return this.dataOut;
    }
    public void Close()
    {
        try
        {
        	if (this.dataOut != null)
                this.dataOut.close();
            if (this.dataIn != null)
                this.dataIn.close();
            if (this.sock != null)
                this.sock.close();
        }
        catch (IOException ex)
        {
        }
    }
}
