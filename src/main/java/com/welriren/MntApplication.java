/*
 * Starts the application, allowing one running instance per user home directory, and then runs the
 * workbench. run sets the Derby page cache size, creates the display and calls
 * checkSingleInstance. If that throws, run disposes the display and returns EXIT_OK without
 * opening a window. The first process keeps an exclusive lock on .mntlock in the static field. A
 * later launch that cannot get that lock writes into .mntshare, which WindowAdvisor.run in the
 * first process polls, and then waits for the file to be emptied.
 */
package com.welriren;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class MntApplication implements IPlatformRunnable {
	
	// 进程运行期间持有.mntlock的锁(锁对象被回收时文件会被关闭, 锁随之释放)
	private static FileLock lock = null;

	/**
	 * Requires MntPluginActivator.getDefault() to be non-null when the lock is already held,
	 * because the failure is logged through it.
	 */
	private void checkSingleInstance() throws Exception{
		String userDir = System.getProperty("user.home"); //$NON-NLS-1$
		String fileName = userDir + "/.mntlock"; //$NON-NLS-1$
		FileChannel c = new RandomAccessFile(fileName, "rw").getChannel(); //$NON-NLS-1$
		// tryLock returns null instead of blocking when another process holds the lock, and that
		// null is the signal that an instance already exists.
		lock = c.tryLock();
		if (lock == null) {
			//通知sharelock对应的文件通道锁通知前一个
			//MntApplication进程执行打开窗口操作
			fileName = userDir + "/.mntshare"; //$NON-NLS-1$
			RandomAccessFile rf = new RandomAccessFile(fileName, "rw"); //$NON-NLS-1$
			c = rf.getChannel(); 
			// If the first process is holding .mntshare at this moment, nothing is written and
			// this launch just fails.
			lock = c.tryLock();
			if (lock != null) {
				byte[] bData = {'p','l','e','a','s','e'};
				c.write(ByteBuffer.wrap(bData));
				lock.release();
				// Polls every 500 ms until the running instance has shown its window and truncated
				// the file to zero length.
				while(c.size() != 0){
					Thread.sleep(500);
				}
			}
			// The exception is thrown whether or not the request was written, so a second launch
			// always ends here.
			Exception e = new Exception("mntapp may be started");
			MntPluginActivator activator = MntPluginActivator.getDefault();
			activator.getLog().log(new Status(Status.ERROR, "MntApp",
					8, ".mntlock is locked", e));
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
	 */
	public Object run(Object args) throws Exception {
		//修改derby默认内存
		System.setProperty("derby.storage.pageCacheSize", "500");
		Display display = PlatformUI.createDisplay();
		
		try {
		  checkSingleInstance();
		} catch (Exception e) {
		  // Only an IOException produces a dialog; the already-running case is just logged and
		  // exits quietly with EXIT_OK.
		  if (e instanceof IOException) // 锁文件无法创建或打开
			MessageDialog.openError(null, "错误", "无法打开锁文件: " + e.getMessage());
		  if(display != null)
			display.dispose();
          return IPlatformRunnable.EXIT_OK;
		}

		try {
			// Blocks until the workbench closes; only a restart request maps to EXIT_RESTART.
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new WorkbenchAdvisorImpl());
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IPlatformRunnable.EXIT_RESTART;
			return IPlatformRunnable.EXIT_OK;
		} finally {
			display.dispose();
		}
	
	}
}
