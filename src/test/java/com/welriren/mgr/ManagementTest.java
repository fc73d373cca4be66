/*
 * Exercises the management perspective's editors and actions against a database and message
 * terminal started once in open(), with one MapFixture giving the workbench window, open editors
 * and dialog handling. Helpers find tree nodes by name, open form editors through EditorHelper and
 * locate widgets by the label text placed before them. Tests then set text or send Selection
 * events and check the outcome through the facade managers, SQL counts or the terminal's outbox.
 * Data added by one test stays for the next, so tests that add vehicles or users use numbers and
 * names no other test uses.
 */
package com.welriren.mgr;

import static org.junit.Assert.*;

import com.galnovan.actions.MapFixture;
import com.welriren.MntException;
import com.welriren.MntPluginActivator;
import com.welriren.facades.FacadeLocator;
import com.welriren.mgr.actions.*;
import com.welriren.mgr.editors.*;
import com.welriren.mgr.views.MgrTreeView;
import com.welriren.mgr.views.OutlineView;
import com.welriren.mgr.views.tree.*;
import com.welriren.model.impl.GisDbFixture;
import com.welriren.msg.TerminalTest;
import com.welriren.vo.*;

import app.ui.EditorHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.junit.*;

/**
 * The 管理配置 perspective's jobs on the organisation tree (RootNode): the vehicle editor's save path with its pages,
 * the terminal page's commands, the system settings editor (history cleanup, settings saved), the delete actions.
 */
public class ManagementTest {
	@ClassRule
	public static final MapFixture f = new MapFixture();
	/**
	 * JUnit creates each test's instance only after open() has run, which this initialiser depends
	 * on.
	 */
	private final FacadeLocator facade = FacadeLocator.getInstance(); // after the database is built (derby.system.home)

	@BeforeClass
	public static void open() throws Exception {
		TerminalTest.start(); // database and terminal stand-in
	}

	/**
	 * With a null node it searches the root's top-level children; it returns the first child whose
	 * name matches exactly, or null when none does.
	 */
	private static TreeNode child(TreeNode node, String name) throws Exception {
		for (Object c : node == null ? RootNode.getInstance().getChildren() : node.getChildren())
			if (((TreeNode) c).getName().equals(name))
				return (TreeNode) c;
		return null;
	}

	/**
	 * Sets both the child in the parent's list and the parent link on the child, as later checks
	 * read node.getParent().
	 */
	private static TreeNode add(TreeNode parent, Object adapted) {
		TreeNode node = new DefaultTreeNode(adapted);
		parent.addChild(node);
		node.setParent(parent);
		return node;
	}

	private static FormEditor editor(TreeNode node) {
		return (FormEditor) EditorHelper.findEditor(new TreeNodeEditorInput(node));
	}

	/**
	 * Activating the page first makes FormEditor create its form, which it builds only when the
	 * page is first shown.
	 */
	private static Composite page(FormEditor editor, String id) {
		editor.setActivePage(id);
		return editor.findPage(id).getManagedForm().getForm().getBody();
	}

	/** The control k places after the label with this text. */
	private static Control after(Composite c, String label, int k) {
		// Searches depth first; in the composite holding the matching label the result is the
		// sibling k places later, e.g. k = 1 for the field after a label and k = 2 for the send
		// button after that field. A label with fewer than k later siblings throws
		// ArrayIndexOutOfBoundsException.
		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control found = children[i] instanceof Label && label.equals(((Label) children[i]).getText()) ? children[i + k]
					: children[i] instanceof Composite ? after((Composite) children[i], label, k) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Text.setText sends a Modify event, so the page's listeners react as they would to typing.
	 */
	private static void type(Composite page, String label, String text) {
		((Text) after(page, label, 1)).setText(text);
	}

	/**
	 * Depth first, returning the first button whose text matches exactly, or null.
	 */
	private static Button button(Composite c, String text) {
		for (Control k : c.getChildren()) {
			Button b = k instanceof Button && ((Button) k).getText().equals(text) ? (Button) k
					: k instanceof Composite ? button((Composite) k, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Button.setSelection sends no event, so Selection is fired by hand for the listeners to act
	 * on the new state.
	 */
	private static void click(Button b, boolean check) {
		b.setSelection(check);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The delegate sees the node as the selection and run gets a null action; flush then processes
	 * queued work and fails on any dialog nobody expected.
	 */
	private static void run(IActionDelegate action, TreeNode node) {
		action.selectionChanged(null, new StructuredSelection(node));
		action.run(null);
		f.flush();
	}

	@Test
	public void vehicleEditorStoresANewVehicleWithItsTermThenItsDriver() throws Exception {
		TreeNode team = child(child(null, "某运输公司"), "车队A");
		run(new AddVehicleAction(), team); // 增加车辆: the editor on a new vehicle
		TreeNode node = child(team, "某车号");
		FormEditor editor = editor(node);
		// The editor on an unsaved vehicle starts dirty.
		assertTrue(editor.isDirty());
		type(page(editor, VehiclePage.pageId), "车牌号*:", "晋E0001");
		type(page(editor, VehiclePage.pageId), "车辆类型:", "东风");
		Composite term = page(editor, VehicleTermPage.PAGE_ID);
		type(term, "设备号*:", "8800000091");
		type(term, "SIM卡*:", "13900000091");
		editor.doSave(null); // 存盘
		Vehicle vehicle = facade.getVehicleMgr().getVehicle("晋E0001");
		assertEquals(GisDbFixture.SEED_TEAM + "|东风", vehicle.getVehicleTeamNum() + "|" + vehicle.getTypeName());
		VehicleTerm stored = facade.getTermMgr().getTerm("晋E0001");
		// The terminal type is stored though no field for it was set here.
		assertEquals("8800000091|13900000091|WDAVLS80B", stored.getTermNum() + "|" + stored.getSimNum() + "|" + stored.getTermType());
		// Saving a new vehicle also creates its own vm_ table, named after the plate.
		assertTrue(GisDbFixture.tableExists("vm_晋E0001"));
		assertNotSame(editor, editor(node)); // reopened on the stored vehicle
		assertFalse(editor(node).isDirty());

		run(new AddVehicleDriverAction(), node); // 增加司机: reopened on the driver page
		editor = editor(node);
		Composite driver = editor.findPage(VehicleDriverPage.pageId).getManagedForm().getForm().getBody();
		// The action reopens the editor with the driver page active.
		assertSame(editor.findPage(VehicleDriverPage.pageId), editor.getActivePageInstance());
		type(driver, "司机名称:", "老赵");
		type(driver, "电话:", "13900000092");
		editor.doSave(null);
		VehicleDriver[] drivers = facade.getVehicleDriverMgr().getDrivers("晋E0001");
		assertEquals(1, drivers.length);
		assertEquals("老赵|13900000092", drivers[0].getDriverName() + "|" + drivers[0].getTel());
		// Saving the driver leaves the stored terminal unchanged.
		assertEquals("8800000091", facade.getTermMgr().getTerm("晋E0001").getTermNum());
	}

	@Test
	public void vehicleEditorAddsTheTermOfAVehicleWithoutOneOnce() throws Exception {
		Vehicle vehicle = new Vehicle();
		vehicle.setVehicleTeamNum(GisDbFixture.SEED_TEAM);
		vehicle.setVehicleNum("晋E0005");
		// Stored without a terminal, so the first save on the term page has to add one.
		facade.getVehicleMgr().addVehicle(vehicle);
		TreeNode node = new DefaultTreeNode(vehicle);
		EditorHelper.openEditor(node);
		Composite term = page(editor(node), VehicleTermPage.PAGE_ID);
		// The second save must update the row the first one added, as the count of 1 below checks.
		for (String sim : new String[] { "13900000097", "13900000098" }) { // saved twice in the same editor
			type(term, "SIM卡*:", sim);
			editor(node).doSave(null);
		}
		assertEquals("1", TerminalTest.query("SELECT COUNT(*) FROM TERM_CONF WHERE VEHICLE_NUM='晋E0005'"));
		assertEquals("13900000098", facade.getTermMgr().getTerm("晋E0005").getSimNum());
	}

	/** The database rejects a save or a driver's deletion: the user is told, the editor keeps the edits, unsaved. */
	@Test
	public void failedSavesAndDeletionsAreReportedAndKeepTheEdits() throws Exception {
		TreeNode company = child(null, "某运输公司"), team = child(company, "车队A");
		TreeNode vehicle = add(team, GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, "晋E0004", "13900000096"));
		// Check constraints make a save with the manager or user description set to this value
		// fail in the database.
		for (String table : new String[] { "COMPANY", "VEHICLETEAM" })
			GisDbFixture.exec("ALTER TABLE " + table + " ADD CONSTRAINT NO_" + table + " CHECK (MANAGER <> '拒收')");
		GisDbFixture.exec("ALTER TABLE AUTH ADD CONSTRAINT NO_AUTH CHECK (USERDESC <> '拒收')");
		Object[][] saves = { { company, CompanyFormPage.pageId, "经理:", "拒收" }, { team, VehicleTeamPage.pageId, "车队经理:", "拒收" },
				{ child(child(null, "用户管理"), "admin"), UserPage.PAGE_ID, "用户描述:", "拒收" },
				{ vehicle, VehicleDriverPage.pageId, "司机生日:", "1967-03-03 15:15:15.000000" } }; // longer than the column
		for (Object[] save : saves) {
			TreeNode node = (TreeNode) save[0];
			EditorHelper.openEditor(node);
			FormEditor editor = editor(node);
			type(page(editor, (String) save[1]), (String) save[2], (String) save[3]);
			// shown returns the texts of the warning dialog the save raises, or null when none
			// appeared.
			String shown = f.shown("警告", () -> editor.doSave(null));
			assertTrue(node.getName() + ": " + shown, shown != null && shown.contains("保存失败!"));
			assertSame(editor, editor(node)); // not reopened
			assertTrue(editor.isDirty());
		}
		// Dropped again so later tests can save these rows.
		for (String table : new String[] { "COMPANY", "VEHICLETEAM", "AUTH" })
			GisDbFixture.exec("ALTER TABLE " + table + " DROP CONSTRAINT NO_" + table);
		// With the driver table renamed, deleting the driver fails; finally restores the name even
		// when an assertion fails.
		GisDbFixture.exec("RENAME TABLE VEHICLE_DRIVER TO VEHICLE_DRIVER_OFF");
		try {
			Button delete = button(page(editor(vehicle), VehicleDriverPage.pageId), "删除该司机");
			String shown = f.shown("警告", () -> delete.notifyListeners(SWT.Selection, new Event()));
			assertTrue(shown, shown != null && shown.contains("删除司机失败!"));
		} finally {
			GisDbFixture.exec("RENAME TABLE VEHICLE_DRIVER_OFF TO VEHICLE_DRIVER");
		}
		// The vehicle still lists its one driver after the failed deletion.
		assertEquals(1, ((Vehicle) vehicle.getAdaptedObject()).getDrivers().length);
	}

	@Test
	public void termPageCommandsReachTheOutbox() throws Exception {
		TreeNode node = new DefaultTreeNode(GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, "晋E0002", "13900000093"));
		EditorHelper.openEditor(node); // as a double-click in the tree
		Composite term = page(editor(node), VehicleTermPage.PAGE_ID);
		String[][] commands = { { "设置监控中心号码*:", "03517654321", "CENTERNUM||03517654321" },
				{ "回传时间间隔(秒)*:", "20", "TRACK|20|" }, { "超速报警门限(公里/小时)*:", "90", "SPEEDLIMIT|90|" } };
		for (String[] c : commands) {
			type(term, c[0], c[1]);
			// On the terminal page each command's send button sits two places after its label,
			// behind the text field.
			Button send = (Button) after(term, c[0], 2);
			String shown = f.shown("信息", () -> send.notifyListeners(SWT.Selection, new Event()));
			assertTrue(shown, shown.contains("下发指令就绪!"));
			// The expected outbox line ends with the command's name and fields separated by '|',
			// then a newline.
			assertTrue(c[2], TerminalTest.outbox().contains("|13900000093|13900000093|WDAVLS80B|" + c[2] + "\n"));
		}
		// Each of the three sends is recorded in the command history.
		assertEquals("3", TerminalTest.query("SELECT COUNT(*) FROM CMD_HISTORY WHERE VEHICLE_NUM='晋E0002'"));
	}

	@Test
	public void historyCleanupDeletesOnlyReportsOlderThanTheChosenAge() throws Exception {
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, "晋E0003", "13900000094");
		// Reports dated 40, 20 and 0 days ago; only the first is older than the month chosen by
		// default.
		for (int days : new int[] { 40, 20, 0 })
			GisDbFixture.exec("INSERT INTO vm_晋E0003 VALUES ('" + daysAgo(days) + "', 112.55, 37.87, 0, 0, '定位', '', CURRENT_TIMESTAMP)");
		TreeNode config = child(null, "系统配置");
		EditorHelper.openEditor(config);
		Composite page = page(editor(config), MntConfigPage.PAGE_ID);
		assertTrue(button(page, "一个月前").getSelection()); // the default age
		// The clear-data button is pressed by sending it a Selection event.
		click(button(page, "清除数据"), false);
		assertEquals("2", TerminalTest.query("SELECT COUNT(*) FROM vm_晋E0003"));
		// Two reports remain and none of them is older than 30 days.
		assertEquals("0", TerminalTest.query("SELECT COUNT(*) FROM vm_晋E0003 WHERE LOC_DATE < '" + daysAgo(30) + "'"));
	}

	private static String daysAgo(int days) {
		// The product is computed in long: in int, 40 days (3,456,000,000 ms) would overflow.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void settingsAreSavedInThePreferenceStoreAndReadBack() throws Exception {
		TreeNode config = child(null, "系统配置");
		// Closing first makes the editor open anew, reading the store's current values.
		EditorHelper.closeNodeEditor(config);
		EditorHelper.openEditor(config);
		FormEditor editor = editor(config);
		Composite page = page(editor, MntConfigPage.PAGE_ID);
		IPreferenceStore store = MntPluginActivator.getDefault().getPreferenceStore();
		String[][] boxes = { { "显示鹰眼", "showEngleEye" }, { "显示鼠标位置经纬度", "showMouseLocLL" }, { "显示车号", "showVehicleNum" },
				{ "报警提示音", "setAlarmOn" }, { "自动登录监控", "autoLoginMnt" }, { "自动登录管理", "autoLoginMgr" } };
		Map<String, Boolean> chosen = new HashMap<>();
		for (String[] box : boxes) { // each changed
			// Each box is set to the opposite of its stored value, so a save that changed nothing
			// would fail the check below.
			chosen.put(box[1], !store.getBoolean(box[1]));
			click(button(page, box[0]), chosen.get(box[1]));
		}
		CCombo maps = MapFixture.find(page, CCombo.class); // ComboWrapper's on GTK (the toolkit draws no borders)
		maps.select(1);
		maps.notifyListeners(SWT.Selection, new Event()); // 首选地图: 迎泽区
		assertTrue(editor.isDirty());
		editor.doSave(null); // 存盘
		assertFalse(editor.isDirty());
		for (String[] box : boxes)
			assertEquals(box[1], chosen.get(box[1]), store.getBoolean(box[1]));
		assertEquals("yingze", store.getString("startMapName"));

		// Reopening builds the page from the store, so the boxes and map shown are the values read
		// back.
		EditorHelper.closeNodeEditor(config);
		EditorHelper.openEditor(config);
		page = page(editor(config), MntConfigPage.PAGE_ID);
		for (String[] box : boxes)
			assertEquals(box[0], chosen.get(box[1]), button(page, box[0]).getSelection());
		assertEquals("├迎泽区", MapFixture.find(page, CCombo.class).getText());
	}

	@Test
	public void aTreeThatFailedToLoadIsLoadedAgain() throws Exception {
		for (String name : new String[] { "instance", "rootChildren" }) { // as at the program's start
			// Clearing both static fields makes the next getInstance load the tree from the
			// database again.
			Field field = RootNode.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Without the AUTH table the load fails with MntException; the table is renamed back in
		// finally.
		GisDbFixture.exec("RENAME TABLE AUTH TO AUTH0");
		try {
			RootNode.getInstance();
			fail();
		} catch (MntException e) {
		} finally {
			GisDbFixture.exec("RENAME TABLE AUTH0 TO AUTH");
		}
		// The next call loads the tree anew and finds its three top-level nodes.
		assertEquals(3, RootNode.getInstance().getChildren().length);
	}

	@Test
	public void aClosedOutlineFollowsNoMoreSelections() throws Exception {
		IViewPart outline = f.showView(OutlineView.VIEW_ID);
		// The outline takes as input the node selected in the tree.
		Viewer tree = (Viewer) f.showView(MgrTreeView.VIEW_ID).getAdapter(Viewer.class), shown = (Viewer) outline.getAdapter(Viewer.class);
		TreeNode company = child(null, "某运输公司");
		tree.setSelection(new StructuredSelection(company));
		assertSame(company, shown.getInput());
		outline.dispose(); // 关闭大纲
		// After dispose the outline no longer listens, so a new tree selection leaves its input as
		// it was.
		tree.setSelection(new StructuredSelection(child(null, "用户管理")));
		assertSame(company, shown.getInput());
	}

	@Test
	public void deleteItemDeletesTeamVehicleAndUserFromDatabaseAndTree() throws Exception {
		TreeNode company = child(null, "某运输公司"), users = child(null, "用户管理");
		VehicleTeam team = new VehicleTeam();
		team.setVehicleTeamNum("delteam1");
		team.setName("某车队");
		team.setCompanyNum(GisDbFixture.SEED_TEAM);
		facade.getVehicleTeamMgr().addVehicleTeam(team);
		// A team flagged isNew and never stored, so deleting it only removes it from the tree.
		VehicleTeam unsaved = new VehicleTeam();
		unsaved.set("isNew", true);
		User user = new User();
		user.setName("deluser1");
		user.setPassword("pw");
		user.setAdminStatus("N");
		facade.getUserMgr().addUser(user);
		// A stored team, a vehicle, a user and the unsaved team; each delete must remove the node
		// from its parent.
		TreeNode[] nodes = { add(company, team), add(child(company, "车队A"), GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM,
				"晋D0001", "13900000095")), add(users, user), add(company, unsaved) };
		for (TreeNode node : nodes) {
			run(new DeleteItemAction(), node); // 删除
			assertFalse(node.getName(), Arrays.asList(node.getParent().getChildren()).contains(node));
		}
		assertNull(facade.getVehicleTeamMgr().getVehicleTeam("delteam1"));
		assertNull(facade.getVehicleMgr().getVehicle("晋D0001"));
		// Deleting the vehicle also drops its vm_ table.
		assertFalse(GisDbFixture.tableExists("vm_晋D0001"));
		assertFalse(userNames().contains("deluser1"));
		// Deleting a company node is refused with a warning.
		String shown = f.shown("警告", () -> run(new DeleteItemAction(), company));
		assertTrue(shown, shown.contains("选择\"车队\"，\"车辆\"，\"用户\"予以删除!"));
	}

	@Test
	public void theLastAdministratorIsKept() throws Exception {
		TreeNode users = child(null, "用户管理");
		User second = new User();
		second.setName("admin2");
		second.setPassword("pw");
		second.setAdminStatus("Y");
		facade.getUserMgr().addUser(second);
		TreeNode node = add(users, second);
		run(new DeleteUserAction(), node); // 删除用户: one of two administrators
		assertFalse(userNames().contains("admin2"));
		// The deleted user's node has left the tree too.
		assertNull(child(users, "admin2"));
		TreeNode admin = child(users, "admin");
		// Both delete actions refuse the only administrator left, keeping it in the database and
		// the tree.
		for (IActionDelegate delete : new IActionDelegate[] { new DeleteUserAction(), new DeleteItemAction() }) {
			String shown = f.shown("警告", () -> run(delete, admin));
			assertTrue(shown, shown.contains("系统中至少需要保留一个管理员帐号!"));
			assertTrue(userNames().contains("admin"));
			assertTrue(Arrays.asList(users.getChildren()).contains(admin));
		}
	}

	/**
	 * Names of every stored user, read through the user manager.
	 */
	private List<String> userNames() throws Exception {
		List<String> names = new ArrayList<>();
		for (User u : facade.getUserMgr().getAllUsers())
			names.add(u.getName());
		return names;
	}
}
