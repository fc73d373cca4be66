// Stand-in for the communication server's obfuscated message pool class (com.jcomm.c, not available):
// one blocking queue of TermMsg, filled by CommServer and read by MsgDispatcher through the two views below.
package com.jcomm;

import com.jcomm.objpool.ObjectGettable;
import com.jcomm.objpool.ObjectPoolController;

import java.util.concurrent.LinkedBlockingQueue;

public final class c implements ObjectGettable, ObjectPoolController {

	private static final c pool = new c();
	private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

	private c() {
	}

	public static c new_() {
		return pool;
	}

	public ObjectGettable if_() {
		return this;
	}

	public ObjectPoolController a() {
		return this;
	}

	public Object getObj() throws InterruptedException {
		return queue.take();
	}

	public void pluse() {
		CommServer.getInstance().start();
	}

	void put(Object msg) {
		queue.add(msg);
	}
}
