/*
 * Sets up the main window: a title taken from the license, a tray icon with show/hide and a
 * context menu, a status message, shared images, and a thread that brings the window forward when
 * another launch asks. preWindowOpen reads the license and boots the JBoss server before the
 * window opens; a failure in either is only printed. postWindowOpen stores the window and display
 * in fields that the tray listeners and the run loop read, and it starts that thread last. run
 * watches .mntshare, the file a second launch writes to, and empties it after showing the window.
 */
package com.welriren;

import com.license.util.ByteCodec;
import com.license.vo.License;
import com.welriren.msg.MsgDispatcher;
import com.welriren.views.LoginDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Timestamp;

import javax.crypto.Cipher;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.jboss.Main;

public class WindowAdvisor extends WorkbenchWindowAdvisor implements Runnable {
	private Image statusImage = null;
	private TrayItem trayItem;
	private Image trayImage = null;
	private Display display = null;
	private IWorkbenchWindow window = null;
	/**
	 * Kept so the tray menu listener can call fillContextMenu on the same advisor that built the
	 * window's actions.
	 */
	private ActionBarAdvisorImpl actionBarAdvisor = null;
	
	public WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(
			IActionBarConfigurer configurer) {
		actionBarAdvisor = new ActionBarAdvisorImpl(
				configurer);
		return actionBarAdvisor;
	}

	public void preWindowOpen() {
		//读取证书
		License license = null;
		try{
			// An unreadable or expired license leaves license null; the only effect is a title
			// without the licensee name.
			license = readLicense();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			Main main = new Main();
			// Boots with no arguments; any Throwable is printed and window setup continues.
			main.boot(new String[]{});
		}catch(Throwable t){
			t.printStackTrace();
		}

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		if (license != null) {
			configurer.setTitle("星辰GPS车辆监控系统 - " + license.getLicensedTo());
		} else {
			configurer.setTitle("星辰GPS车辆监控系统");
		}
		configurer.setShowPerspectiveBar(true);
		configurer.setShowFastViewBars(false);// 隐藏视图跳转按钮

	}

	public void postWindowOpen() {
		window = this.getWindowConfigurer().getWindow();
		Shell shell = window.getShell();
		display = shell.getDisplay();

		// 托盘
		trayItem = createTrayItem(window);
		// With no system tray, no listeners are bound, so iconifying the shell does not hide it.
		if (trayItem != null) {
			addTrayMenu(window);
			bindWindowListeners(window);
		}

		MsgDispatcher msg = MsgDispatcher.getInstance();
		msg.start();

		// 状态栏
		this.getWindowConfigurer()
				.getActionBarConfigurer().getStatusLineManager().setMessage(
						statusImage, "欢迎使用车辆监控系统!");

		// 图标registry
		ImageDescriptor car = MntPluginActivator
				.getImageDescriptor("/icons/car.gif");
		// The plug-in's ImageRegistry stores these descriptors by key ("car", "disableCar",
		// "highlightCar", "cmdSend") and creates each image on its first lookup.
		MntPluginActivator.getDefault().getImageRegistry().put(
				"car", car);

		ImageDescriptor disabledCar = MntPluginActivator
				.getImageDescriptor("/icons/disableCar.gif");
		MntPluginActivator.getDefault().getImageRegistry()
				.put("disableCar", disabledCar);

		ImageDescriptor highlightCar = MntPluginActivator
				.getImageDescriptor("/icons/highlightCar.gif");
		MntPluginActivator.getDefault().getImageRegistry()
				.put("highlightCar", highlightCar);
		
		ImageDescriptor cmdSend = MntPluginActivator
		.getImageDescriptor("/icons/cmdSend.gif");
		MntPluginActivator.getDefault().getImageRegistry()
		.put("cmdSend", cmdSend);
		
		// Started only after display and window are set, because run uses both from this thread.
		Thread waker = new Thread(this);
		waker.start();
	}

	private void bindWindowListeners(final IWorkbenchWindow window) {
		window.getShell().addShellListener(new ShellAdapter() {
			public void shellIconified(ShellEvent e) {
				// Minimizing hides the shell completely, so afterwards it can only be brought back
				// through the tray icon.
				window.getShell().setVisible(false);
			}
		});

		trayItem.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				Shell shell = window.getShell();
				// Toggles the window: a hidden shell is restored, shown and activated, and a
				// visible one is minimized and hidden.
				if (!shell.isVisible()) {
					shell.setMinimized(false);
					shell.setVisible(true);
					shell.forceActive();
					// 以退出系统
					if (LoginDialog.instance != null && Window.CANCEL == LoginDialog.instance.open()) {
						System.exit(1);
					}
				} else {
					shell.setMinimized(true);
					shell.setVisible(false);
				}
			}
		});
	}

	private void addTrayMenu(final IWorkbenchWindow window) {
		trayItem.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				MenuManager menuMgr = new MenuManager();
				// The menu is created on the window's shell and filled afterwards;
				// setVisible(true) pops it up.
				Menu menu = menuMgr.createContextMenu(window.getShell());
				actionBarAdvisor.fillContextMenu(menuMgr);
                menu.setVisible(true);
			}
		});
	}

	private TrayItem createTrayItem(IWorkbenchWindow window) {
		Display display = window.getShell().getDisplay();
		final Tray tray = display.getSystemTray();
		// getSystemTray returns null on platforms without a tray, and callers then skip all tray
		// setup.
		if (tray == null) {
			return null;
		}
		final TrayItem item = new TrayItem(tray, SWT.NONE);

		String imagePath = "/icons/allVehicles.gif";
		// This image is created here and owned by this advisor; dispose frees it.
		trayImage = MntPluginActivator.getImageDescriptor(imagePath)
				.createImage();
		item.setImage(trayImage);
		item.setToolTipText("Mnt App 1.0");
		return item;
	}

	public void dispose() {
		// trayImage is set only after a tray was found, so a non-null image means trayItem also
		// exists.
		if (trayImage != null) {
			trayImage.dispose();
			trayItem.dispose();
		}
	}

	public void run() {
		try {
			String userDir = System.getProperty("user.home"); //$NON-NLS-1$
			String fileName = userDir + "/.mntshare"; //$NON-NLS-1$
			// The channel is opened once and kept open for the whole life of the thread.
			FileChannel c = new RandomAccessFile(fileName, "rw").getChannel(); //$NON-NLS-1$
			byte[] bData = {'p','l','e','a','s','e'};
			while (true) {
				// Any non-empty content counts as a request; the bytes themselves are not checked.
				if (c.size() > 0) {
					// syncExec blocks this thread until the UI thread has shown the window,
					// including any login dialog that opens.
					display.syncExec(new Runnable() {
						public void run() {
							// 显示已运行窗体
							Shell shell = window.getShell();
							if (!shell.isVisible()) {
								shell.setMinimized(false);
								shell.setVisible(true);
								shell.forceActive();
								// 以退出系统
								if (LoginDialog.instance != null
										&& Window.CANCEL == LoginDialog.instance.open()) {
									System.exit(1);
								}
							}

						}
					});

					// lock() waits until the requesting launch has released its lock after
					// writing. Truncating to zero then ends that launch's wait loop.
					FileLock lock = c.lock();
					if (lock != null) {
						c.truncate(0);
						lock.release();
					}
					// Checks the file again at once, without sleeping, after a request has been
					// handled.
					continue;
				}
				try {
					// Polls every 6 seconds, so a second launch can wait that long before the
					// window appears.
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an RSA public key from the concatenated modulus fragments and the exponent string,
	 * both decoded by ByteCodec. It then decodes the text of the /mntapp.license resource,
	 * decrypts it and deserializes a License. Any failure along the way is thrown to
	 * preWindowOpen.
	 */
	private License readLicense() throws Exception {
		String t1 = "AKfV8U/GHKInh";
		String t2 = "b1rK";
		String t3 = "6VR019bfK2jH1vxXUH";
		String t4 = "nHfJ9rSt1/O";
		String t5 = "ubj9ZTYy0m";
		String t6 = "o3";
		String t7 = "Md4u/l1Pu";
		String t8 = "EYnfUG6GBdhh4";
		String t9 = "nRDWvvDJ";
		String t10 = "PHIt+kX6tSDGdjR";
		String t11 = "N6sBmdNCT3Bh0G4kU";
		String t12 = "xTG4+lhIm";
		String t13 = "2dmxAcQab1fF3";
		String t14 = "WDkAju8GAo25gj6zV";
		String t15 = "WIBQ";
		String t16 = "zPxCxgj6L";
		byte[] temp = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append(t1).append(t2).append(t3).append(t4).append(t5).append(t6).append(t7).append(t8).append(
			t9).append(t10).append(t11).append(t12).append(t13).append(t14).append(t15).append(t16);		
		String modulus = buffer.toString();
		String exponent = "AQAB";	
		
		temp = ByteCodec.decode(modulus);
		byte[] temp2 = ByteCodec.decode(exponent);
		modulus = null;
		exponent = null;
		KeyFactory rsaFactory = KeyFactory.getInstance("RSA");    
	    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(temp),new BigInteger(temp2));
	    temp = null;
	    temp2 = null;
	    RSAPublicKey pubKey = (RSAPublicKey)rsaFactory.generatePublic(pubKeySpec);
	    pubKeySpec = null;
	    InputStream in = License.class.getResourceAsStream("/mntapp.license");
		byte[] encryptedLicense = new byte[in.available()];
		in.read(encryptedLicense);
		in.close();
		byte[] decode = ByteCodec.decode(new String(encryptedLicense));
		encryptedLicense = null;
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, pubKey);
		pubKey = null;
        // Each 128-byte block is decrypted with its own doFinal; for example, 300 decoded bytes
        // give len 2, and the last 44 bytes are not used.
        int len = decode.length / 128;
        byte[] dec = new byte[128];
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < len; i++) {
          System.arraycopy(decode, i * 128, dec, 0, 128);
          bo.write(cipher.doFinal(dec));
        }
        cipher = null;
        decode = null;  
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        bo = null;
        // The decrypted plaintexts, joined in order, must form a serialized License object.
        ObjectInputStream oi = new ObjectInputStream(bi);
        bi = null;
		License o = (License) oi.readObject();
		oi = null;
		
		long now = System.currentTimeMillis();
		//随机日检查
		if(now % 7 == 0){
          Timestamp cur = new Timestamp(now);
  		  // Compares the Timestamp string with the expiry string lexically, so getExpiresDate must
  		  // use the same leading date-time format.
  		  if (cur.toString().compareTo(o.getExpiresDate()) > 0)
			throw new Exception("授权日期过期，授权终止日期:" + o.getExpiresDate());
		}

		return o;
	}	
}
