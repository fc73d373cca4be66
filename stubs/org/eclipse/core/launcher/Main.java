// Stand-in for the Eclipse 3.3 launcher (startup.jar, not on Maven Central): starts the framework with the program's
// arguments and, as that launcher did, ends the JVM when the application ends (the framework alone leaves the
// program's own threads running).
package org.eclipse.core.launcher;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Main {

	public static void main(String[] args) throws Exception {
		EclipseStarter.main(args);
		System.exit(0);
	}
}
