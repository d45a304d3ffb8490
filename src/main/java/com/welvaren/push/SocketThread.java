/*
 * Keeps one TCP connection to PushClientService.sAddr:sPort on its own thread and frames every
 * message in both directions with a 4-byte big-endian length. Each pass of run waits while paused,
 * opens a fresh socket, writes the login frame first, then blocks in receiveLoop. receiveLoop
 * hands each message to the ReceiveListener and, after each message or read timeout, lets
 * sendSomething send queued data or a heartbeat. Other threads queue data with SendData; mSendLock
 * guards the socket, streams and queue they share with the run thread. WaitObj lets SetPause,
 * SetActive and SetStop wake a waiting run loop, and SetLoginPacket must be called before a
 * connect succeeds.
 */
package com.welvaren.push;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class SocketThread extends Thread {

	public interface ReceiveListener {
		public void onReceive(byte[] data, int off, int len);
	}

	public interface StatusListener {
		public void onStatusChanged(int newStat, String msg);
	}

	/**
	 * Wait swallows InterruptedException, so an interrupt only ends the wait early; Wait(0) blocks
	 * until Notify is called.
	 */
	public class WaitObj {

		public void Wait(int time) {
			synchronized (this) {
				try {
					this.wait(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public synchronized void Notify() {
			this.notify();
		}
	}

	/**
	 * run sets mState to CONNECTED or FAILED on each connect attempt; FAILED is also passed to the
	 * StatusListener on connect errors.
	 */
	public final int STATE_IDLE = 0;

	public final int STATE_CONNECTED = 1;

	public final int STATE_FAILED = 2;

	public final int STATE_CLOSED = 3;

	/**
	 * 270000 ms, used both as the socket read timeout and as the basis of the heartbeat deadline.
	 */
	private final int HEARTPERIOD = 4 * 60 * 1000 + 30 * 1000;

	private final int MIN_DELAY_MS = 10 * 1000;

	private final int MAX_DELAY_MS = 5 * 60 * 1000;

	/**
	 * A frame announcing more than 1048576 bytes ends the receive loop and forces a reconnect.
	 */
	private final int MAX_MSG_SIZE = 1024 * 1024;// 1M

	private WaitObj mWaitObj = null;

	private int mReconnectDelay = MIN_DELAY_MS;

	private int mState = STATE_IDLE;

	private boolean mKeepAlive = true;

	private int mWakeUpTime = 0;// in ms;

	private Socket mSocket = null;

	private InputStream mInputStream = null;

	private ReceiveListener mReceiveListener = null;

	private StatusListener mStatusListener = null;

	public byte[] mLoginPacket = null;

	private byte[] mHeartbeatPacket = null;

	/**
	 * Updated after a login write, a heartbeat write or a fully drained queue; sendSomething
	 * measures the heartbeat deadline from it.
	 */
	private long mLastSendTime = 0;

	private final ReentrantLock mSendLock = new ReentrantLock();

	private OutputStream mOutputStream = null;

	/**
	 * Holds frames that already carry their length prefix; it is touched only while mSendLock is
	 * held.
	 */
	private LinkedList<byte[]> mSendList = new LinkedList<byte[]>();

	private volatile boolean mAlive = false;

	private volatile boolean mActive = false;

	/**
	 * While true, continueRecv is false, so the current receive loop ends and run reconnects,
	 * sending the new login frame first.
	 */
	private volatile boolean mRelogin = false;

	public SocketThread(StatusListener status, ReceiveListener recv) {
		LogUtil.i("SocketThread", "new SocketThread");
		mAlive = true;
		mActive = false;
		mRelogin = false;
		mReceiveListener = recv;
		mStatusListener = status;
		mWaitObj = new WaitObj();
	}

	// with 4bytes length header.
	public void SetLoginPacket(byte[] packet) {
		byte[] sndlen = intToByte(packet.length);
		// The frame is the 4-byte length followed by the payload; for example, a 10-byte packet
		// becomes 14 bytes starting 00 00 00 0A.
		mLoginPacket = new byte[packet.length + 4];
		System.arraycopy(sndlen, 0, mLoginPacket, 0, 4);
		System.arraycopy(packet, 0, mLoginPacket, 4, packet.length);
		// send login immediatly after reconnect.
		mRelogin = true;
	}

	public void SetHeartbeatPacket(byte[] packet) {
		byte[] sndlen = intToByte(packet.length);
		mHeartbeatPacket = new byte[packet.length + 4];
		System.arraycopy(sndlen, 0, mHeartbeatPacket, 0, 4);
		System.arraycopy(packet, 0, mHeartbeatPacket, 4, packet.length);
	}

	// stop the thread and wake it up.
	public void SetStop() {
		mAlive = false;
		// Notify wakes a paused or delaying run loop. Closing the socket makes a blocked read
		// throw, and because mAlive is already false, receiveLoop neither prints nor reports it.
		mWaitObj.Notify();
		mSendLock.lock();
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSendLock.unlock();
	}

	// pause the connection and wake up the waiting thread.
	public void SetPause() {
		if (mActive) {
			mActive = false;
			mWaitObj.Notify();
		}
	}

	// resume the connection and wake up the waiting thread.
	public void SetActive() {
		if (!mActive) {
			mActive = true;
			mWaitObj.Notify();
		}
	}

	// 超过多长时间没有通讯则进行断线重连。如< 0 表示永远保持连接。
	public void SetKeepAlive(int time) { // in ms;
		// A negative time keeps the connection open. Zero or more lets receiveLoop drop the
		// connection once traffic goes quiet, and makes run wait this many milliseconds before
		// reconnecting.
		if (time < 0) {
			mKeepAlive = true;
		} else {
			mKeepAlive = false;
			mWakeUpTime = time;
		}
	}

	public void SendData(byte[] packet) {
		byte[] sndlen = intToByte(packet.length);
		byte[] adds = new byte[packet.length + 4];
		System.arraycopy(sndlen, 0, adds, 0, 4);
		System.arraycopy(packet, 0, adds, 4, packet.length);
		mSendLock.lock();
		mSendList.addLast(adds);
		// With no connection the frame stays queued. After a reconnect it goes out only when
		// sendSomething runs after the first message or read timeout.
		if (mOutputStream != null) {
			sendList();
		}
		mSendLock.unlock();
	}

	public void run() {
		mAlive = true;
		while (mAlive) {
			// pause or resume; checked under the wait object's lock so that no wake-up is lost.
			synchronized (mWaitObj) {
				if (mAlive && !mActive) {
					LogUtil.i("SocketThread", "pause myself and wait for event.");
					mWaitObj.Wait(0);
				}
			}

			// create tcp connection.
			mSendLock.lock();
			// The previous cycle's socket is closed and the streams are cleared under the lock, so
			// SendData sees no stream while reconnecting.
			if (mSocket != null) {
				LogUtil.i("SocketThread", "closing the old socket.");
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mSocket = null;
			}
			mInputStream = null;
			mOutputStream = null;
			mSendLock.unlock();

			if (!mAlive) {
				return;
			}

			// The lock is held through the connect (up to 60 s) and the login write, so SendData
			// can't put data on the new socket before the login frame.
			mSendLock.lock();
			mSocket = new Socket();

			try {
				LogUtil.i("SocketThread", "connecting to :"
						+ PushClientService.sAddr + ":"
						+ PushClientService.sPort);
				mSocket.connect(new InetSocketAddress(PushClientService.sAddr,
						PushClientService.sPort), 60000);
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();
				LogUtil.i("SocketThread", "connected to :"
						+ PushClientService.sAddr + ":"
						+ PushClientService.sPort);

				// 检验自己login是否设置，未设置则认为错误。
				if (mLoginPacket != null) {
					mOutputStream.write(mLoginPacket);
					LogUtil.i("SocketThread", "sending first packet:\n"+ mLoginPacket
							.toString());
					// A missing login packet sets FAILED without a listener callback, so the loop
					// takes the backoff path.
					mState = STATE_CONNECTED;
					mRelogin = false;
					mLastSendTime = System.currentTimeMillis();// 更新发送时间
				} else {
					LogUtil.e("SocketThread",
							"!!!!! first packet not set, shit !!!!!\n");
					mState = STATE_FAILED;
				}
			} catch (IOException e) {
				e.printStackTrace();
				mState = STATE_FAILED;
				if (mStatusListener != null) {
					mStatusListener.onStatusChanged(mState, "connect failed: "
							+ e.getMessage());
				}
			}

			mSendLock.unlock();

			if (mState == STATE_CONNECTED) {
				// A successful connect resets the backoff to the 10 s minimum.
				mReconnectDelay = MIN_DELAY_MS; // default
				try {
					// Reads block for at most HEARTPERIOD; on timeout, receiveLoop catches
					// SocketTimeoutException and gives sendSomething a chance to send a heartbeat.
					mSocket.setSoTimeout(HEARTPERIOD);
				} catch (SocketException e1) {
					e1.printStackTrace();
				}

				// 这个函数是阻塞的。直到异常，或者外部设置值。
				receiveLoop();

				// release resource
				mSendLock.lock();
				mInputStream = null;
				mOutputStream = null;
				try {
					mSocket.close();
				} catch (IOException e) {
				}
				mSocket = null;
				mSendLock.unlock();

				// In non-keep-alive mode the loop waits mWakeUpTime before reconnecting; otherwise
				// the connection was lost and it waits 10 s. When paused or stopped it doesn't
				// wait here, and the top of the loop handles those states.
				if (!mKeepAlive && isActive()) {
					// 非长连接模式，等待唤醒时间后再重连。
					LogUtil.i("SocketThread",
							"keepalive false. closeing socket. "
									+ "next reconnection in " + mWakeUpTime);
					mWaitObj.Wait(mWakeUpTime);
				} else if (isActive()) {
					LogUtil.i("SocketThread",
							"something wrong, delay reconnection");
					mWaitObj.Wait(MIN_DELAY_MS);
				}
			} else {
				// 连接失败时，随着失败次数增加，逐渐延长重连时间。
				if (isActive()) {
					LogUtil.i("SocketThread",
							"connection failed. reconnection will be trigger in "
									+ mReconnectDelay);
					// The backoff grows by 10 s per failure up to 5 minutes: waits of 10, 20, 30 s
					// and so on up to 300 s, then 300 s each time.
					mWaitObj.Wait(mReconnectDelay);
					// 更新连接时间。
					mReconnectDelay += MIN_DELAY_MS;
					mReconnectDelay = mReconnectDelay <= MAX_DELAY_MS ? mReconnectDelay
							: MAX_DELAY_MS;
				}
			}
		}
		LogUtil.i("SocketThread", "exiting");
		// release residue.
		if (mSocket != null) {
			LogUtil.i("SocketThread", "clear socket.");
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
	}

	// 接受对方数据的循环
	private void receiveLoop() {

		byte[] lenbytes = new byte[4];
		while (continueRecv()) {
			int nActual = 0;
			int msglen = 0;
			byte[] message = null;
			try {
				nActual = readFully(lenbytes, 4);
				if (nActual == 4) {
					msglen = byteToInt(lenbytes);
					// A high first length byte gives a negative length; new byte[] then throws,
					// and the general handler below also ends the loop.
					if (msglen > MAX_MSG_SIZE) {
						LogUtil.e("SocketThread",
								"reading error, too long, actual=" + nActual);
						break;
					}

					message = new byte[msglen];
					nActual = readFully(message, msglen);
					if (nActual != msglen) {
						LogUtil.e("SocketThread", "reading error, expect "
								+ msglen + ", actual=" + nActual);
						break;
					}

					LogUtil.i("SocketThread", "receive a message len:"
							+ msglen);
					if (mReceiveListener != null) {//消息接收
						mReceiveListener.onReceive(message, 0, msglen);
					}

					// 非长连接、无待读数据且唤醒间隔较长时，退出接收循环以断开连接。
					if (!mKeepAlive && (mInputStream.available() <= 0)
							&& mWakeUpTime > 5000) {
						break;
					}
					// Each received message is also a chance to flush queued frames or send a
					// heartbeat that is due.
					if (continueRecv()) {
						sendSomething();
					}

				} else {
					LogUtil.e("SocketThread",
							"reading error, expect 4 byte, actual:" + nActual);
					break;
				}
			} catch (SocketException e) {
				// mAlive false means SetStop closed the socket, so the exception is expected and
				// goes unreported.
				if(mAlive){
					e.printStackTrace();
				}
				
				if (mStatusListener != null && mAlive) {
					mState = STATE_FAILED;
					mStatusListener.onStatusChanged(mState, "state to break");
				}

				break;
			} catch (SocketTimeoutException e) {
				// A timeout doesn't end the loop: the connection stays open, and a heartbeat or
				// queued data goes out if due.
				LogUtil.i("socket receive timeout");
				sendSomething();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	// 读满len个字节，连接关闭时返回已读到的字节数。
	private int readFully(byte[] buf, int len) throws IOException {
		// Returns fewer than len only at end of stream; for example, if the peer closes after 2 of
		// 4 header bytes, it returns 2, which receiveLoop treats as an error.
		int n = 0;
		while (n < len) {
			int r = mInputStream.read(buf, n, len - n);
			if (r < 0)
				break;
			n += r;
		}
		return n;
	}

	// 接收超时或收到消息后调用：到心跳时间则补发心跳包，否则发送待发数据。
	private void sendSomething() {

		long now = System.currentTimeMillis();
		LogUtil.i("now = " + now + "last = " + mLastSendTime);

		// 距上次发送接近心跳周期时必须发送，留出20s做安全空间
		if (now - mLastSendTime >= HEARTPERIOD - 20 * 1000) {
			LogUtil.i("must send something");
			// 有待发数据则发送列表，否则发心跳。
			mSendLock.lock();
			if (mOutputStream != null && !mSendList.isEmpty()) {
				LogUtil.i("sending data");
				sendList();
			} else if (mOutputStream != null && mHeartbeatPacket != null) {
				// 没有数据，且有心跳，则发心跳。
				LogUtil.i("sending heartbeat");
				try {
					mOutputStream.write(mHeartbeatPacket);
					mLastSendTime = now;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.e("sending air");
			}
			mSendLock.unlock();
		} else {
			mSendLock.lock();
			if (mOutputStream != null && !mSendList.isEmpty()) {
				// 没有到心跳时间，则检测下有没有要发送的数据，发送之。
				LogUtil.i("optional sending, send data");
				sendList();
			} else {
				LogUtil.i("optional sending, nothing to send");
			}
			mSendLock.unlock();
		}
	}

	// 发送释放发送列表数据。
	private void sendList() {

		try {
			while (!mSendList.isEmpty()) {
				// A frame is removed only after its write succeeds, so on an exception the unsent
				// frame stays at the head for the next connection and mLastSendTime keeps its old
				// value.
				byte[] snddata = mSendList.peekFirst();
				mOutputStream.write(snddata);
				mSendList.pollFirst();
			}
			mLastSendTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static int byteToInt(byte[] temp) {
		if (temp == null || temp.length < 4)
			return 0;
		// Big-endian: bytes 00 00 01 2C give 300, and a null or shorter-than-4 array gives 0.
		return (temp[3] & 0xff) | (temp[2] & 0xff) << 8 | (temp[1] & 0xff) << 16
				| (temp[0] & 0xff) << 24;
	}

	private static byte[] intToByte(int a) {

		byte[] b = new byte[4];
		b[3] = (byte)(a & 0xff);
		b[2] = (byte) ((a >> 8) & 0xff);
		b[1] = (byte) ((a >> 16) & 0xff);
		b[0] = (byte) ((a >> 24) & 0xff);
		return b;

	}

	private boolean isActive() {
		return mAlive && mActive;
	}

	private boolean continueRecv() {// 可能是异常导致退出，也可能是外部触发结束。
		// Stop, pause or a pending relogin ends the receive loop, but only at its next check,
		// which comes after a message or a read timeout.
		return mAlive && mActive && !mRelogin;
	}

}
