// Stand-in for the communication server's message pool API (com.jcomm, not available): the consumer side of the pool.
package com.jcomm.objpool;

public interface ObjectGettable {

	/** Waits until the pool holds a message and takes it. */
	Object getObj() throws InterruptedException;
}
