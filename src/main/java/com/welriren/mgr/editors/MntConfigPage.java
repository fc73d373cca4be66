/*
 * Builds a configuration form page and holds its settings. The constructor copies stored
 * preferences into mapConfig and mntConfig. createFormContent then stacks six titled sections in
 * one column and gives each check box in the map, monitor and login sections a listener built from
 * a config object, a setter found through MethodLookup, and the editor. saveSettings writes the
 * values back under the same keys. The history section's month boxes set monthsBack, which the
 * cleanup classes read along with the two date formats. The license section shows a License that
 * loadLicense decrypts from a classpath resource with a built-in RSA public key.
 */
package com.welriren.mgr.editors;

import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.QueryMapInfo;
import com.galnovan.vo.MapName;
import com.license.util.ByteCodec;
import com.license.vo.License;
import com.welriren.MntPluginActivator;
import com.welriren.cfg.MapCtrlConfig;
import com.welriren.cfg.MntCtrlConfig;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.ITermMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class MntConfigPage extends FormPage {
	/**
	 * Preference keys shared by the constructor, which reads them, and saveSettings, which writes
	 * them; the map keys are string literals in both places and must also stay identical.
	 */
	private static final String showVehicleNumKey = "showVehicleNum";
	private static final String alarmOnKey = "setAlarmOn";
	private static final String autoLoginMntKey = "autoLoginMnt";
	private static final String autoLoginMgrKey = "autoLoginMgr";
	
	public static final String PAGE_ID = "SysConfig4MntPage";
	/**
	 * The page's working settings: filled from preferences in the constructor and changed
	 * afterwards through the check box and combo listeners.
	 */
	private MapCtrlConfig mapConfig = new MapCtrlConfig();
	private MntCtrlConfig mntConfig = new MntCtrlConfig();
	private IPreferenceStore preferenceStore = null;
	/**
	 * Package-visible so ClearHistoryListener can reach the editor's site and window; it is cast
	 * to ICommEditor when the check box listeners are built, so the editor passed in must
	 * implement that type.
	 */
	FormEditor editor = null;

	/**
	 * Package-visible because the cleanup classes use them too: monthFormat gives the year-month
	 * string for queries, and dateTimeFormat gives the cleanup cutoff down to the second.
	 */
	SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public MntConfigPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		
		this.editor = editor;
		// Keys that were never stored come back as the store's defaults, which then become the
		// initial config values.
		preferenceStore = MntPluginActivator.getDefault().getPreferenceStore();
		
		boolean showEngleEye = preferenceStore.getBoolean("showEngleEye");
		boolean showMLocLL = preferenceStore.getBoolean("showMouseLocLL");
		
		mapConfig.setShowEngleEye(showEngleEye);
		mapConfig.setShowMouseLocLangLong(showMLocLL);
		mapConfig.setStartMapName(preferenceStore.getString("startMapName"));
		
		boolean showVehicleNum = preferenceStore.getBoolean(showVehicleNumKey);
		boolean setAlarmOn = preferenceStore.getBoolean(alarmOnKey);
		mntConfig.setShowVehicleNum(showVehicleNum);
		mntConfig.setSetAlarmOn(setAlarmOn);
		
		mntConfig.setAutoLoginMnt(preferenceStore.getBoolean(autoLoginMntKey));
		mntConfig.setAutoLoginMgr(preferenceStore.getBoolean(autoLoginMgrKey));
		
		// Must exist before createFormContent runs, because createHistorySection attaches this
		// single instance to all four month boxes.
		selectionListener = new MonthSelectionListener();
	}
	
	/**
	 * Sections appear top to bottom in the order of the calls below, since the body layout has one
	 * column.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		// Initialise the form
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		FormColors colors = toolkit.getColors();
		form.getForm().setSeparatorColor(colors.getColor(IFormColors.TB_BORDER));
		colors.initializeSectionToolBarColors();
		Composite parent = managedForm.getForm().getBody();
		// One column of equal width; each section then fills that width through its FILL_GRAB
		// layout data.
		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		tableWrapLayout.bottomMargin = 10;
		tableWrapLayout.topMargin = 5;
		tableWrapLayout.leftMargin = 10;
		tableWrapLayout.rightMargin = 10;
		tableWrapLayout.numColumns = 1;
		tableWrapLayout.makeColumnsEqualWidth = true;
		tableWrapLayout.verticalSpacing = 15;
		tableWrapLayout.horizontalSpacing = 10;
		parent.setLayout(tableWrapLayout);

		createMapSection(toolkit, parent);
		
		createMonitorSection(toolkit, parent);
		
		createLoginSection(toolkit, parent);
		
		createHistorySection(toolkit, parent);
		
		createMessageSection(toolkit, parent);
		
		createLicenseSection(toolkit, parent);
	}

	/**
	 * The four month boxes act as one radio group through MonthSelectionListener; they are
	 * assigned in createHistorySection and stay null until then.
	 */
	private SelectionListener selectionListener = null;
	private Button oneMonthButton = null;
	private Button twoMonthButton = null;
	private Button threeMonthButton = null;
	private Button halfYearButton = null;

	private void createHistorySection(FormToolkit toolkit, Composite parent) {
		Section section4History = toolkit.createSection(parent,
				Section.TITLE_BAR);
		section4History.clientVerticalSpacing = 4;
		section4History.setText("车辆历史信息维护");

		Composite sectionClient = toolkit.createComposite(section4History, SWT.NULL);
		GridLayout gl2 = new GridLayout();
		// When the toolkit has no border style, it paints borders itself through paintBordersFor,
		// so a margin of two pixels leaves room for them; otherwise the side margin is zero.
		gl2.marginLeft = gl2.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		// Four columns put the four month boxes in one row; the button and the hint below each
		// span all four columns and take their own rows.
		gl2.numColumns = 4;
		sectionClient.setLayout(gl2);
		
		oneMonthButton = toolkit.createButton(sectionClient, "一个月前", SWT.CHECK);
		oneMonthButton.addSelectionListener(selectionListener);
		// Matches the starting value of monthsBack, which is 1.
		oneMonthButton.setSelection(true);
		twoMonthButton = toolkit.createButton(sectionClient, "二个月前", SWT.CHECK);
		twoMonthButton.addSelectionListener(selectionListener);
		
		threeMonthButton = toolkit.createButton(sectionClient, "三个月前", SWT.CHECK);
		threeMonthButton.addSelectionListener(selectionListener);
		halfYearButton = toolkit.createButton(sectionClient, "半年前", SWT.CHECK);
		halfYearButton.addSelectionListener(selectionListener);
		
		Button clearHistory = toolkit.createButton(sectionClient, "清除数据", SWT.FLAT);
		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		clearHistory.setLayoutData(gd);
		
		// A click runs the cleanup for every vehicle, using the month count selected at that
		// moment.
		clearHistory.addSelectionListener(new ClearHistoryListener(this));
		
		Hyperlink link = toolkit.createHyperlink(sectionClient, "请定期清除不必要的历史数据(如一个月前)，使监控系统能更有效的为您服务，\n" +
				"车辆回传间隔在20秒的建议保留1个月数据，并以此类推。", SWT.WRAP);
		link.setUnderlined(false);
		
		gd = new GridData();
		gd.horizontalSpan = 4;
		link.setLayoutData(gd);
		
		toolkit.paintBordersFor(sectionClient);
		section4History.setClient(sectionClient);
		TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB);
		section4History.setLayoutData(twData);
	}

	private void createMonitorSection(FormToolkit toolkit, Composite parent) {
		Section section4Monitor = toolkit.createSection(parent, Section.TITLE_BAR);

		section4Monitor.clientVerticalSpacing = 4;
		section4Monitor.setText("监控应用配置");
		
		Composite sectionClient = toolkit.createComposite(section4Monitor, SWT.NULL);
		GridLayout gl2 = new GridLayout();
		gl2.marginLeft = gl2.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		gl2.numColumns = 2;
		sectionClient.setLayout(gl2);
		
		Button bShowVehNum = toolkit.createButton(sectionClient, "显示车号", SWT.CHECK);
		// The box starts from the value loaded in the constructor.
		bShowVehNum.setSelection(mntConfig.isShowVehicleNum());
		// The setter is named by a string, so renaming it in MntCtrlConfig is not caught by the
		// compiler.
		Method m = MethodLookup.findMethod(MntCtrlConfig.class, "setShowVehicleNum", boolean.class);
		bShowVehNum.addSelectionListener(new MethodInvokingCheckBoxListener(mntConfig, m, (ICommEditor)editor));
		
		Button bAlarmOn = toolkit.createButton(sectionClient, "报警提示音", SWT.CHECK);
		bAlarmOn.setSelection(mntConfig.isSetAlarmOn());
		Method m2 = MethodLookup.findMethod(MntCtrlConfig.class, "setSetAlarmOn", boolean.class);
		bAlarmOn.addSelectionListener(new MethodInvokingCheckBoxListener(mntConfig, m2, (ICommEditor)editor));

		toolkit.paintBordersFor(sectionClient);
		section4Monitor.setClient(sectionClient);
		TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB);
		section4Monitor.setLayoutData(twData);
	}
	
	private void createLoginSection(FormToolkit toolkit, Composite parent) {
		Section section4Login = toolkit.createSection(parent, Section.TITLE_BAR);
		section4Login.clientVerticalSpacing = 4;
		section4Login.setText("系统登录配置");
		
		Composite sectionClient = toolkit.createComposite(section4Login, SWT.NULL);
		GridLayout gl2 = new GridLayout();
		gl2.marginLeft = gl2.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		gl2.numColumns = 2;
		sectionClient.setLayout(gl2);
		
		Button autoLogin4Mnt = toolkit.createButton(sectionClient, "自动登录监控", SWT.CHECK);
		autoLogin4Mnt.setSelection(mntConfig.isAutoLoginMnt());
		Method m = MethodLookup.findMethod(MntCtrlConfig.class, "setAutoLoginMnt", boolean.class);
		autoLogin4Mnt.addSelectionListener(new MethodInvokingCheckBoxListener(mntConfig, m, (ICommEditor)editor));
		
		Button autoLogin4Mgr = toolkit.createButton(sectionClient, "自动登录管理", SWT.CHECK);
		autoLogin4Mgr.setSelection(mntConfig.isAutoLoginMgr());
		Method m2 = MethodLookup.findMethod(MntCtrlConfig.class, "setAutoLoginMgr", boolean.class);
		autoLogin4Mgr.addSelectionListener(new MethodInvokingCheckBoxListener(mntConfig, m2, (ICommEditor)editor));
		
		toolkit.paintBordersFor(sectionClient);
		section4Login.setClient(sectionClient);
		TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB);
		section4Login.setLayoutData(twData);
	}
	
	private void createMessageSection(FormToolkit toolkit, Composite parent) {
		Section sectionMessage = toolkit.createSection(parent, Section.TITLE_BAR);
		sectionMessage.clientVerticalSpacing = 4;
		sectionMessage.setText("中心下发消息");
		
		Composite sectionClient = toolkit.createComposite(sectionMessage, SWT.NULL);
		GridLayout gl2 = new GridLayout();
		gl2.marginLeft = gl2.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		gl2.numColumns = 2;
		sectionClient.setLayout(gl2);
		
		ITermMgr termMgr = FacadeLocator.getInstance().getTermMgr();
		String yearMonth = monthFormat.format(new Date());
		int msgNum = 0;
		try {
			// Counts for the current month; on a database error a warning appears and the field
			// shows 0.
			msgNum = termMgr.getFlowCount("vmc0000001", yearMonth);
		} catch (SQLException e) {
			e.printStackTrace();
			MessageDialog.openWarning(null, "警告", "读取本月消息数量失败!");
		}
		
		toolkit.createLabel(sectionClient, "本月消息数量:");
		Text tMessageNum = toolkit.createText(sectionClient, msgNum+"", SWT.NULL);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		tMessageNum.setLayoutData(gd);
		
		toolkit.paintBordersFor(sectionClient);
		sectionMessage.setClient(sectionClient);
		TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB);
		sectionMessage.setLayoutData(twData);
	}
	
	private void createLicenseSection(FormToolkit toolkit, Composite parent) {
		Section sectionLicense = toolkit.createSection(parent, Section.TITLE_BAR);
		sectionLicense.clientVerticalSpacing = 4;
		sectionLicense.setText("授权信息");
		
		Composite sectionClient = toolkit.createComposite(sectionLicense, SWT.NULL);
		GridLayout gl2 = new GridLayout();
		gl2.marginLeft = gl2.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		// Four columns hold two caption-and-value pairs per row, so the five pairs fill two rows
		// and half of a third.
		gl2.numColumns = 4;
		sectionClient.setLayout(gl2);
		
		License license = null;
		try {
			// Any failure, including an expired license, ends the method here: the section keeps
			// its title but gets no client and no layout data.
			license = loadLicense();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		Label label = toolkit.createLabel(sectionClient, "授权公司:");
		// Captions use the form's title colour to set them apart from their values.
		Color color = toolkit.getColors().getColor(IFormColors.TITLE);
		label.setForeground(color);
		toolkit.createLabel(sectionClient, license.getLicensedTo());
		toolkit.createLabel(sectionClient, "截至日期:").setForeground(color);
		toolkit.createLabel(sectionClient, license.getExpiresDate());
		toolkit.createLabel(sectionClient, "最大车辆数:").setForeground(color);
		toolkit.createLabel(sectionClient, license.getVehicleNums());
		toolkit.createLabel(sectionClient, "序列号:").setForeground(color);
		toolkit.createLabel(sectionClient, license.getMacAddr());
		toolkit.createLabel(sectionClient, "可用地图:").setForeground(color);
		toolkit.createLabel(sectionClient, license.getMaps());
		
		toolkit.paintBordersFor(sectionClient);
		sectionLicense.setClient(sectionClient);
		TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB);
		sectionLicense.setLayoutData(twData);
	}
	
	protected License loadLicense() throws Exception {
		// The modulus and exponent of the RSA public key, both encoded for ByteCodec.decode.
		String ps_publicKeyModulus =   "AKfV8U/GHKInh"  +  "b1rK"  +  "6VR019bfK2jH1vxXUH"  +  "nHfJ9rSt1/O"  +  "ubj9ZTYy0m"  +  "o3"  +  "Md4u/l1Pu"  +  "EYnfUG6GBdhh4"  +  "nRDWvvDJ"  +  "PHIt+kX6tSDGdjR"  +  "N6sBmdNCT3Bh0G4kU"  +  "xTG4+lhIm"  +  "2dmxAcQab1fF3"  +
			"WDkAju8GAo25gj6zV"  +  "WIBQ"  +  "zPxCxgj6L";
		String ps_exponent = "AQAB";
	    //得到编码过的公钥模数（即：公钥的一部分，用来加密的公共部分）

	    byte[] n = ByteCodec.decode(ps_publicKeyModulus);

	    //得到编码过的公钥指数（密钥被用来用来解密）

	    byte[] e = ByteCodec.decode(ps_exponent);

	    KeyFactory keyFac = null; //密钥工厂
	    RSAPublicKey pubKey = null; //公钥
	    
        Cipher cipher = null;

	    //返回转换指定算法的 KeyFactory 对象。

	    keyFac = KeyFactory.getInstance("RSA");

	    //KeySpec 是密钥规范的一个简单透明的接口。（对keyFactory设置定义的参数）
	    //用给定的公钥模数和公钥指数参数构造一个新的 RSAPublicKeySpec
	    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(n),

	    	 //将二进制补码表示的字节数组转换为 BigInteger
	    	 new BigInteger(e));

	    //通过指定的 pubKeySpec 生成一个 PublicKey 对象。
	    pubKey = (RSAPublicKey) keyFac.generatePublic(pubKeySpec);
	    
	    // Read from the classpath root; if the resource is absent, getResourceAsStream returns
	    // null and the next line throws, which createLicenseSection catches.
	    InputStream inputStream = License.class.getResourceAsStream("/mntapp.license");
	    byte[] buf = new byte[inputStream.available()];
	    inputStream.read(buf);
	    inputStream.close();
	    // The resource holds text, converted with the platform default charset, that ByteCodec
	    // turns into the encrypted bytes.
	    byte[] bytes = ByteCodec.decode(new String(buf));
	    
	    cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        
       //解密
       int nSegNo = bytes.length / 128;
       byte[] rawByteBlock = new byte[128];
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       for (int i=0;i < nSegNo;i++) {
	       	System.arraycopy(bytes, i * 128, rawByteBlock, 0, 128);
	       	// doFinal resets the cipher after each block, so one initialised cipher decrypts them
	       	// all; the plain parts are appended in order.
	       	baos.write(cipher.doFinal(rawByteBlock));
       }
       ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
       ObjectInputStream ois = new ObjectInputStream(bais);
       // The joined bytes form one serialized License; a wrong key or a damaged file makes the
       // decryption or this read throw.
       License license = (License)ois.readObject();
       
       long t = System.currentTimeMillis();
       
       // the expiry date is only checked now and then
       if(t % 7 == 0) {
    	   Timestamp ts = new Timestamp(t);
    	   // Compares text, not dates: Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so
    	   // the order is chronological only if getExpiresDate starts with the same layout; a time
    	   // later on the expiry day sorts after a date-only string for that day because it shares
    	   // the prefix and is longer.
    	   if(ts.toString().compareTo(license.getExpiresDate()) > 0)
    	   {
    		   throw new Exception("授权日期过期，授权终止日期:" + license.getExpiresDate());
    	   }
       }

	   return license;
	}
	
	private void createMapSection(FormToolkit toolkit, Composite parent) {
		Section section4Map = toolkit.createSection(parent, Section.TITLE_BAR);
		section4Map.clientVerticalSpacing = 4;
		section4Map.setText("地图相关配置");

		Composite sectionClient = toolkit.createComposite(section4Map, SWT.NULL);
		GridLayout gl2 = new GridLayout();
		gl2.marginLeft = gl2.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		gl2.numColumns = 2;
		sectionClient.setLayout(gl2);

		Button button = toolkit.createButton(sectionClient, "显示鹰眼", SWT.CHECK);
		// The checked state starts from the preference loaded in the constructor.
		button.setSelection(mapConfig.isShowEngleEye());
		Method meth = MethodLookup.findMethod(MapCtrlConfig.class, "setShowEngleEye", boolean.class);
		button.addSelectionListener(new MethodInvokingCheckBoxListener(mapConfig, meth, (ICommEditor)editor));

		Button button2 = toolkit.createButton(sectionClient, "显示鼠标位置经纬度", SWT.CHECK);
		button2.setSelection(mapConfig.isShowMouseLocLangLong());
		Method meth2 = MethodLookup.findMethod(MapCtrlConfig.class, "setShowMouseLocLangLong", boolean.class);
		button2.addSelectionListener(new MethodInvokingCheckBoxListener(mapConfig, meth2, (ICommEditor)editor));

		toolkit.createLabel(sectionClient, "首选地图:");
		ComboWrapper combo = new ComboWrapper();
		combo.create(sectionClient, toolkit, SWT.READ_ONLY);
		QueryMapInfo mapInfo = MapContext.getInstance().getContext();
		MapName[] mapNames = null;
		try {
			// If listing maps fails, mapNames stays null, and the combo gets no items and no
			// listener.
			mapNames = mapInfo.getMapList();
		} catch (JGISException e) {
			e.printStackTrace();
		}				
		if (mapNames != null) {
			// Parallel arrays: the combo shows aliases, while the listener maps a chosen index to
			// the real name that is stored as the start map.
			String[] alias = new String[mapNames.length];
			String[] realNames = new String[mapNames.length];
			for(int i=0; i<mapNames.length; i++) {
				alias[i] = mapNames[i].getAlias();
				realNames[i] = mapNames[i].getName();
			}
			
			combo.setItems(alias);
			Method meth3 = MethodLookup.findMethod(MapCtrlConfig.class, "setStartMapName", String.class);
			combo.addSelectionListener(new MethodInvokingSelectionListener(mapConfig, meth3, realNames, (ICommEditor)editor));
			
			String mapName = mapConfig.getStartMapName();
			// Preselects the stored start map by its real name; with no stored name or no match,
			// selectIndex is not called.
			if(mapName != null && !mapName.equals("")) {
				for (int i=0; i<realNames.length; i++) {
					if (mapName.equals(realNames[i])) {
						combo.selectIndex(i);
						break;
					}
				}
			}
		}
		
		toolkit.paintBordersFor(sectionClient);
		section4Map.setClient(sectionClient);
		TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB);
		section4Map.setLayoutData(twData);
	}
	
	/**
	 * Writes the current config back under the same keys the constructor reads, so a later page
	 * built from the same store starts with these values.
	 */
	public void saveSettings() {
		preferenceStore.setValue("showEngleEye", mapConfig.isShowEngleEye());
		preferenceStore.setValue("showMouseLocLL", mapConfig.isShowMouseLocLangLong());
		preferenceStore.setValue("startMapName", mapConfig.getStartMapName());
		
		preferenceStore.setValue(showVehicleNumKey, mntConfig.isShowVehicleNum());
		preferenceStore.setValue(alarmOnKey, mntConfig.isSetAlarmOn());
		
		preferenceStore.setValue(autoLoginMntKey, mntConfig.isAutoLoginMnt());
		preferenceStore.setValue(autoLoginMgrKey, mntConfig.isAutoLoginMgr());
	}
	
	/**
	 * Makes the four month check boxes act as radio buttons and turns the clicked box into a month
	 * count of 1, 2, 3 or 6 (half a year).
	 */
	private class MonthSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		
		public void widgetSelected(SelectionEvent e) {
			Button source = (Button)e.getSource();
			
			monthsBack = 1;
			// Checking a box clears the other three; the count set below follows whichever box was
			// clicked.
			if(source.getSelection()) {
				selectOnly(source);
			}
			if(source == oneMonthButton) {
				monthsBack = 1;
			}
			else if(source == twoMonthButton) {
				monthsBack = 2;
			}
			else if(source == threeMonthButton) {
				monthsBack = 3;
			}
			else if(source == halfYearButton) {
				monthsBack = 6;
			}
		}
		
		// lets the check boxes behave like radio buttons
		private void selectOnly(Button target) {
			if (oneMonthButton != target)
				oneMonthButton.setSelection(false);
			if (twoMonthButton != target)
				twoMonthButton.setSelection(false);
			if (threeMonthButton != target)
				threeMonthButton.setSelection(false);
			if(halfYearButton != target)
				halfYearButton.setSelection(false);
		}
	}
	
	/**
	 * The number of months to go back for the cleanup cutoff; HistoryCleanupRunnable reads it when
	 * the clear button is pressed, and it starts at 1 to match the box that is checked when the
	 * page is created.
	 */
	int monthsBack = 1;
}
