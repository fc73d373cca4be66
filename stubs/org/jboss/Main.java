// Stand-in for the JBoss server bootstrap (org.jboss.Main of JBoss AS run.jar, not available) that hosted the
// terminal-communication server: boot starts the in-process CommServer and returns at once.
package org.jboss;

import com.jcomm.CommServer;

public class Main {

	/**
	 * Ignores args, unlike JBoss's Main, which parses them as command-line options.
	 */
	public void boot(String[] args) {
		CommServer.getInstance().start();
	}
}
