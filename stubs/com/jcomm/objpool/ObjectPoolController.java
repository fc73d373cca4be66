// Stand-in for the communication server's message pool API (com.jcomm, not available): the keep-alive side of the pool.
package com.jcomm.objpool;

public interface ObjectPoolController {

	/** Keep-alive (sic): makes sure the server that fills the pool is running. */
	void pluse();
}
