/*
 * Exchanges fixed-size binary records over a SimpleSocket connection. Open connects and caches the
 * socket's data streams. WriteSocketData then sends a SOCK_INFO_ONE's bytes, and ReadSocketData
 * fills a SOCK_INFO_TWO's whole byte array. Both transfer methods use the socket and streams that
 * Open sets up, so Open must come first. Results are reported as ERR_SUCCESS or ERR_SOCKET_ERR.
 */
package pa.slave.agentmanager.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import pa.slave.agentmanager.protocol.SOCK_INFO_ONE;
import pa.slave.agentmanager.protocol.SOCK_INFO_TWO;

public class ClientData
{
	private String strIP = null;
	public static final int ERR_SUCCESS = 0x00;
	public static final int ERR_SOCKET_ERR = 0x01;
	/**
	 * Default port; Open replaces it only with a positive value, so any earlier positive port
	 * persists.
	 */
	private int nPort = 4626;
	private SimpleSocket simpleSock = null;
	private DataInputStream dataIn = null;
	private DataOutputStream dataOut = null;
	public boolean Open(String strIP, int nPort)
	{
		// A null IP or a non-positive port keeps the stored value, so Open(null, 0) reconnects to
		// the last target.
		if(strIP != null)
			this.strIP = strIP;
		if(nPort > 0)
			this.nPort = nPort;
		// The same SimpleSocket is reused on reopen, and CreateSocket replaces its socket and
		// streams.
		if(simpleSock == null)
			simpleSock = new SimpleSocket();
		boolean bOpen = simpleSock.CreateSocket(this.strIP,this.nPort);
		if(bOpen)
		{
			dataIn =simpleSock.getDataInputStream();
			dataOut = simpleSock.getDataOutputStream();
		}
		else
		{
			// Short pause after a failed connect, so a retry loop around Open does not spin.
			try {Thread.sleep(100);} catch (Exception e) {}
		}
		return bOpen;
	}
	public void Close()
	{
		try
		{
			if(simpleSock != null)
				simpleSock.Close();
		}
		catch(Exception ex)
		{
		}
	}
	public int ReadSocketData(Object objRecv)throws IOException
	{
		int nRet = ERR_SUCCESS;
		if(simpleSock.isConnected())
		{
			SOCK_INFO_TWO objRecvData = (SOCK_INFO_TWO)objRecv;
			byte[] aryRecvData = objRecvData.getByteData();
			// Reads until the array is full, because one read may return fewer bytes; for example,
			// a 64-byte record arriving as 40 and then 24 bytes takes two passes.
			int nRemainDataLen = aryRecvData.length;
			int nIndex = 0 ;
			while(nRemainDataLen != 0)
			{
				int nBytes = dataIn.read(aryRecvData, nIndex, nRemainDataLen);
				// The peer closed the connection before the record was complete.
				if(nBytes < 0)
					return ERR_SOCKET_ERR;
				nRemainDataLen = nRemainDataLen - nBytes;
				nIndex = nIndex + nBytes ;
			}
			objRecvData.setByteData(aryRecvData);
		}
		else
		{
			nRet = ERR_SOCKET_ERR;
		}
		return nRet;
	}
	/**
	 * objSend must be a SOCK_INFO_ONE. A closed socket or an exception while writing yields
	 * ERR_SOCKET_ERR.
	 */
	public int WriteSocketData(Object objSend)throws IOException
	{
		int nRet = ERR_SUCCESS;
		if(simpleSock.isConnected())
		{
			try
			{
				SOCK_INFO_ONE objSendData = (SOCK_INFO_ONE)objSend;	
				byte[] aryByData = objSendData.getByteData();
				dataOut.write(aryByData);
				// The stream is buffered, so without the flush the bytes could stay unsent.
				dataOut.flush();
			}
			catch(Exception ex)
			{
				nRet = ERR_SOCKET_ERR;
			}
		}
		else
		{
			nRet = ERR_SOCKET_ERR;
		}
		return nRet;
	}
}
