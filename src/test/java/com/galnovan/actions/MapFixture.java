package com.galnovan.actions;

import static org.junit.Assert.*;

import com.galnovan.*;
import com.galnovan.util.CoordConverter;
import com.galnovan.views.*;
import com.galnovan.vo.*;
import com.welriren.MntPluginActivator;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;
import java.util.regex.*;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.action.*;
import org.eclipse.jface.operation.*;
import org.eclipse.jface.preference.*;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.internal.Workbench;
import org.junit.rules.ExternalResource;

/**
 * The map view (JGISMainView, JGISMainCanvas) in a Shell, joined to the map actions by a stand-in workbench window.
 * The engine reads its catalogue once per JVM: from a temporary copy of maps/, as saving edits writes it back.
 * The stand-in page also shows the program's other views (showView) and opens the editors plugin.xml registers, each
 * in a shell of its own; PlatformUI.getWorkbench() (for ViewHelper, EditorHelper) finds the window by the map's shell.
 */
public final class MapFixture extends ExternalResource implements InvocationHandler {
	/**
	 * Static, so the copy and the jgis.mapdir property exist before the engine reads its
	 * catalogue. Saved edits then land in the copy, never in maps/.
	 */
	static final File MAPS = copyMaps();
	final Display display = Display.getDefault();
	final Shell shell = new Shell(display);
	private final Map<String, IViewPart> views = new HashMap<>(); // shown, by id
	private final Map<IEditorPart, Shell> editors = new LinkedHashMap<>(); // open
	final JGISMainView view = new JGISMainView() {
		// ISaveablePart is answered with the first selection listener registered. Every other
		// adapter is asked of the shell's first child.
		public Object getAdapter(Class a) { // as JGISMainView's when the platform (not running here) adapts nothing
			return a == ISaveablePart.class ? listeners.get(0) : ((IAdaptable) shell.getChildren()[0]).getAdapter(a);
		}
	};
	final IWorkbenchWindow window = (IWorkbenchWindow) proxy(IWorkbenchWindow.class);
	final List<IStructuredSelection> posted = new ArrayList<>(); // on the canvas's selection provider
	private final List<ISelectionListener> listeners = new ArrayList<>();
	/**
	 * Shells already open at construction are never treated as dialogs by watch.
	 */
	private final Set<Shell> known = new HashSet<>(Arrays.asList(display.getShells())); // with ours
	private final Map<Shell, Integer> noticed = new HashMap<>();
	private final Map<String, Consumer<Shell>> answers = new HashMap<>();
	private final List<String> stray = new ArrayList<>();
	private MntPluginActivator activator;
	Canvas awt;

	protected void before() throws Exception {
		// Only one activator runs per JVM. If one already exists it is reused, along with its
		// preferences.
		if (MntPluginActivator.getDefault() == null) {
			PreferenceStore prefs = new PreferenceStore();
			prefs.setValue("showEngleEye", true);
			activator = new MntPluginActivator() {
				public IPreferenceStore getPreferenceStore() {
					return prefs;
				}
			};
		}
		installWorkbench();
		// The window is the map shell's data, which is where the installed Workbench looks for the
		// active window.
		shell.setData(window);
		shell.setLayout(new FillLayout());
		shell.setSize(640, 480);
		view.init((IViewSite) proxy(IViewSite.class));
		view.createPartControl(shell);
		shell.open(); // the canvas initialises on its first resize
		// The canvas adapter stays null until that first resize has been handled.
		pumpUntil(() -> view.getAdapter(Canvas.class) != null);
		awt = (Canvas) view.getAdapter(Canvas.class);
		watch();
	}

	protected void after() {
		// Parts are disposed before the shell. Disposing the shell also disposes the host shells,
		// which are its children.
		closeViews();
		editors.keySet().forEach(IEditorPart::dispose);
		shell.dispose();
		try {
			activator.stop(null); // clears MntPluginActivator.getDefault()
		} catch (Exception e) {
		}
	}

	private static File copyMaps() {
		try {
			File dir = Files.createTempDirectory("mntapp-maps").toFile();
			// deleteOnExit deletes in reverse order of registration, so the files registered after
			// the folder go first and the folder is empty when its turn comes.
			dir.deleteOnExit();
			// The copy is flat: a subfolder is copied as an empty folder. A missing maps/ ends in
			// IllegalStateException.
			for (File f : new File("maps").listFiles()) {
				Files.copy(f.toPath(), dir.toPath().resolve(f.getName()));
				new File(dir, f.getName()).deleteOnExit();
			}
			System.setProperty("jgis.mapdir", dir.getPath());
			return dir;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object proxy(Class<?> type) {
		// Every call on the proxy, whatever its interface, goes to invoke.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, this);
	}

	/** A bare Workbench as PlatformUI's: its getActiveWorkbenchWindow() finds the window as the data of a shell. */
	private void installWorkbench() throws Exception {
		Field instance = Workbench.class.getDeclaredField("instance"), d = Workbench.class.getDeclaredField("display");
		instance.setAccessible(true);
		d.setAccessible(true);
		// If no Workbench exists, one is allocated without running its constructor, so only the
		// fields set here have values.
		if (instance.get(null) == null) {
			Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			u.setAccessible(true);
			Object unsafe = u.get(null);
			instance.set(null, unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Workbench.class));
		}
		// The display is set on every run, so a reused Workbench points at this display.
		d.set(instance.get(null), display);
	}

	private Object create(String kind, String id) throws Exception {
		String xml = new String(Files.readAllBytes(new File("plugin.xml").toPath()), "UTF-8");
		// The id must come before class inside the same tag, with no '>' between them. For
		// example, <view id="a" name="n" class="p.V"> gives p.V.
		Matcher m = Pattern.compile("<" + kind + " id=\"" + Pattern.quote(id) + "\"[^>]*class=\"([^\"]+)\"").matcher(xml);
		assertTrue(id, m.find());
		// The registered class needs a public no-argument constructor.
		return Class.forName(m.group(1)).newInstance();
	}

	/** A shell beside the map for a view or an editor, not taken for a dialog. */
	private Shell host() {
		Shell s = new Shell(shell);
		s.setLayout(new FillLayout());
		s.setSize(900, 700);
		// Registered as known, so watch never closes it as an unexpected dialog.
		known.add(s);
		return s;
	}

	/** Shows the view registered under the id in plugin.xml, as the workbench page does. */
	public IViewPart showView(String id) throws Exception {
		IViewPart part = (IViewPart) create("view", id);
		part.init((IViewSite) proxy(IViewSite.class));
		Shell s = host();
		part.createPartControl(s);
		// hideView finds the part's shell by this data.
		s.setData(part);
		s.open();
		views.put(id, part);
		flush();
		return part;
	}

	/** Closes a view that showView shows, as the page does: its control and the part. */
	void hideView(IViewPart part) {
		// Removes only the first id mapped to the part.
		views.values().remove(part);
		for (Shell s : shell.getShells())
			if (s.getData() == part)
				s.dispose();
		part.dispose();
	}

	private IEditorPart openEditor(IEditorInput input, String id) throws Exception {
		IEditorPart editor = (IEditorPart) create("editor", id);
		editor.init((IEditorSite) proxy(IEditorSite.class), input);
		Shell s = host();
		editor.createPartControl(s);
		s.open();
		editors.put(editor, s);
		return editor;
	}

	/** The shown views' dispose ends their listeners and MntTargetView's offline timer. */
	private void closeViews() {
		views.values().forEach(IViewPart::dispose);
	}

	/** Closes the shown view as the page does and shows it anew. */
	public IViewPart reopen(String id) throws Exception {
		hideView(views.get(id));
		return showView(id);
	}

	/** Tells the page's selection listeners of the selection, as the selection service does. */
	public void select(ISelection selection) {
		// Iterates over a copy, so a listener may remove itself while being told.
		for (ISelectionListener l : new ArrayList<>(listeners))
			l.selectionChanged(view, selection);
	}

	/**
	 * Method names are matched first. Unmatched calls get a proxy for an org.eclipse.ui interface,
	 * an empty array, a zero, or null.
	 */
	public Object invoke(Object p, Method m, Object[] a) throws Exception {
		String n = m.getName();
		Class<?> r = m.getReturnType();
		if (n.equals("findView"))
			return "jgis.JGISMainView".equals(a[0]) ? view : views.get(a[0]);
		if (n.equals("getEditors"))
			return editors.keySet().toArray(new IEditorPart[0]);
		if (n.equals("openEditor"))
			return openEditor((IEditorInput) a[0], (String) a[1]);
		if (n.equals("closeEditor") && editors.containsKey(a[0])) {
			((IEditorPart) a[0]).dispose();
			editors.remove(a[0]).dispose();
		}
		if (n.equals("getService"))
			return ((Class<?>) a[0]).isInterface() ? proxy((Class<?>) a[0]) : null;
		if (n.equals("getShell"))
			return shell;
		if (n.equals("getDisplay"))
			return display;
		// Every selection the part's provider posts is recorded in posted and then passed on to
		// the page's listeners.
		if (n.equals("setSelectionProvider")) // the selection service, for the active part
			((ISelectionProvider) a[0]).addSelectionChangedListener(e -> {
				posted.add((IStructuredSelection) e.getSelection());
				select(e.getSelection());
			});
		else if (n.matches("add(Post)?SelectionListener")) // with or without the id of the part listened to
			listeners.add((ISelectionListener) a[a.length - 1]);
		else if (n.matches("remove(Post)?SelectionListener"))
			listeners.remove(a[a.length - 1]);
		else if (n.equals("run")) // as ApplicationWindow.run
			ModalContext.run((IRunnableWithProgress) a[2], (Boolean) a[0], new NullProgressMonitor(), display);
		else if (r == IKeyBindingService.class) // as an editor site's
			return proxy(INestableKeyBindingService.class);
		else if (r.isInterface() && r.getName().startsWith("org.eclipse.ui."))
			return proxy(r); // page, window, workbench, action bars, ...
		else if (r.isArray())
			return Array.newInstance(r.getComponentType(), 0);
		// The element of a new one-element array is the type's zero, e.g. 0 for int or false for
		// boolean. void and object types get null.
		return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
	}

	/** Starts an action as the workbench does (init, checked, run); it is told of selections. */
	IAction start(IWorkbenchWindowActionDelegate d) {
		// The action is initialised, checked and given an empty selection before run, and sees
		// every later selection.
		d.init(window);
		IAction a = new Action("", IAction.AS_RADIO_BUTTON) {
		};
		a.setChecked(true);
		d.selectionChanged(a, StructuredSelection.EMPTY);
		listeners.add((part, sel) -> d.selectionChanged(a, sel));
		d.run(a);
		flush();
		return a;
	}

	MapView mapView() {
		return ((MapContext) view.getAdapter(MapContext.class)).getMapView();
	}

	Context context() {
		return ((MapContext) view.getAdapter(MapContext.class)).getContext();
	}

	IViewDrawer drawer() {
		return (IViewDrawer) view.getAdapter(IViewDrawer.class);
	}

	double res() {
		// Map units per pixel. For example, a map extent 0.06 wide over 640 pixels gives about
		// 0.0000938.
		return context().getMapExtent().getWidth() / context().getImageExtent().getWidth();
	}

	/** Shows a map, whole or at an extent, with no mouse tool and no recorded selections. */
	void show(String map, MapExtent extent) throws Exception {
		context().setMapName(map);
		byte[] img = mapView().zoomWhole();
		// The whole-map image is kept only when no extent is given; otherwise the zoomed image
		// replaces it.
		drawer().setImgBytes(extent == null ? img : mapView().zoom(extent));
		drawer().repaint();
		((IMouseActionMgr) view.getAdapter(IMouseActionMgr.class)).changeMapAction(null);
		flush();
		// Cleared after flush, so selections caused by switching the map are not seen by tests.
		posted.clear();
	}

	int[] px(double lon, double lat) {
		return CoordConverter.mapToScreen(lon, lat, context().getMapExtent(), context().getImageExtent());
	}

	/** A mouse event on the AWT canvas, sent on the AWT thread. */
	void mouse(int id, int x, int y, int button) {
		// Button 3 maps to BUTTON3_MASK and anything else to BUTTON1_MASK. Drag events carry
		// button 0.
		MouseEvent e = new MouseEvent(awt, id, System.currentTimeMillis(), button == 3 ? InputEvent.BUTTON3_MASK
				: InputEvent.BUTTON1_MASK, x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? 0 : button);
		AtomicBoolean done = new AtomicBoolean();
		// Dispatched on the AWT thread while the SWT loop keeps running, so work the handler posts
		// to SWT can still run.
		EventQueue.invokeLater(() -> {
			awt.dispatchEvent(e);
			done.set(true);
		});
		pumpUntil(done::get);
	}

	void click(int[] p, int button) {
		mouse(MouseEvent.MOUSE_PRESSED, p[0], p[1], button);
		mouse(MouseEvent.MOUSE_RELEASED, p[0], p[1], button);
	}

	void drag(int[] from, int[] to) {
		mouse(MouseEvent.MOUSE_PRESSED, from[0], from[1], 1);
		mouse(MouseEvent.MOUSE_DRAGGED, to[0], to[1], 1);
		mouse(MouseEvent.MOUSE_RELEASED, to[0], to[1], 1);
	}

	public void pumpUntil(BooleanSupplier done) {
		// Waits at most 10 s, parking 2 ms whenever no SWT event is pending.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (!display.readAndDispatch())
				LockSupport.parkNanos(2000000);
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		// Reports any dialog closed unanswered while waiting.
		flush();
	}

	public void flush() {
		// Drains every pending event, then fails if watch closed an unanswered dialog since the
		// last flush.
		while (display.readAndDispatch()) {
		}
		String dialogs = stray.toString();
		stray.clear();
		assertEquals("unexpected dialogs", "[]", dialogs);
	}

	List<?> last(Class<?> type) {
		// Searches newest first. Returns null when no posted selection starts with that type.
		for (int i = posted.size() - 1; i >= 0; i--)
			if (type.isInstance(posted.get(i).getFirstElement()))
				return posted.get(i).toList();
		return null;
	}

	/** Handles the next dialog with this title in its event loop; others are closed after 3 s. */
	public void onDialog(String title, Consumer<Shell> handler) {
		// Each handler answers one shell: watch removes it on use.
		answers.put(title, handler);
	}

	/** Runs the action and closes the dialog with this title that it shows: the dialog's texts, null if none. */
	public String shown(String title, Runnable action) {
		String[] shown = { null };
		onDialog(title, s -> {
			shown[0] = texts(s);
			s.close();
		});
		action.run();
		flush();
		// Removed even if the dialog never appeared, so it cannot answer a later one.
		answers.remove(title);
		return shown[0];
	}

	/** Types the text into the next dialog with this title and presses OK. */
	void answer(String title, String text) {
		onDialog(title, s -> {
			find(s, Text.class).setText(text);
			s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
	}

	private void watch() {
		// Polls every 20 ms. A shell seen on 150 polls, about 3 s, is closed and reported by
		// flush.
		display.timerExec(20, () -> {
			for (Shell s : display.getShells()) {
				Consumer<Shell> answer = s.isVisible() && !known.contains(s) ? answers.remove(s.getText()) : null;
				// Only unknown visible shells are answered. Once answered, a shell becomes known
				// and is never counted as stray.
				if (answer != null && known.add(s))
					answer.accept(s);
				else if (s.isVisible() && !known.contains(s) && noticed.merge(s, 1, Integer::sum) == 150) {
					stray.add(s.getText());
					s.close();
				}
			}
			// Keeps polling until the map shell is disposed.
			if (!shell.isDisposed())
				watch();
		});
	}

	public static String texts(Composite c) {
		StringBuilder b = new StringBuilder();
		for (Control k : c.getChildren())
			b.append(k instanceof Label ? ((Label) k).getText() : k instanceof Composite ? texts((Composite) k) : "");
		return b.toString();
	}

	/** The table's rows, each its cells joined by '|', without the columns skipped. */
	public static List<String> rows(Table t, Integer... skip) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : t.getItems()) {
			StringJoiner cells = new StringJoiner("|");
			// Column indexes are compared as Integers. For example, skip 0 on cells a, b, c gives
			// "b|c".
			for (int i = 0; i < t.getColumnCount(); i++)
				if (!Arrays.asList(skip).contains(i))
					cells.add(item.getText(i));
			rows.add(cells.toString());
		}
		return rows;
	}

	public static <T> T find(Composite c, Class<T> type) {
		for (Control k : c.getChildren()) {
			// Depth-first search that returns the first match in child order, or null.
			T t = type.isInstance(k) ? type.cast(k) : k instanceof Composite ? find((Composite) k, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Ticks exactly these classes in the 地物类别 dialog. */
	void chooseClasses(Long... codes) {
		start(new SmallCodeSelectAction());
		Table table = find(InfoDialog.getDialog().getShell(), Table.class);
		for (TableItem item : table.getItems())
			if (item.getChecked() != Arrays.asList(codes).contains(item.getData())) {
				item.setChecked(!item.getChecked());
				Event e = new Event();
				e.detail = SWT.CHECK;
				e.item = item;
				table.notifyListeners(SWT.Selection, e);
			}
		InfoDialog.getDialog().close();
	}

	/** The image shows the engine's picture of the view (right half: the overview's box stays left). */
	void assertShows(BufferedImage img) throws Exception {
		ImageExtent size = context().getImageExtent();
		assertEquals(size.getWidth() + "x" + size.getHeight(), img.getWidth() + "x" + img.getHeight());
		BufferedImage map = JGISMainCanvas.toBufferedImage(mapView().repaint(), img.getWidth(), img.getHeight());
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = img.getWidth() / 2; x < img.getWidth(); x++)
				assertEquals(x + "," + y, map.getRGB(x, y), img.getRGB(x, y));
	}

	void assertShown() throws Exception {
		assertShows(drawer().getResultImage());
	}

	/** The current map is shown whole: data centred, fitted without margin. */
	void assertWhole() throws Exception {
		assertShown();
		MapExtent d = context().getCurrentMap().getDataExtent(), e = context().getMapExtent();
		assertEquals(d.getCentX(), e.getCentX(), 1e-9);
		assertEquals(d.getCentY(), e.getCentY(), 1e-9);
		// Fitted without margin means the larger of the two ratios is exactly 1.
		assertEquals(1.0, Math.max(d.getWidth() / e.getWidth(), d.getHeight() / e.getHeight()), 1e-9);
	}

	/** km, great circle */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		// Haversine on a sphere of 6371 km. For example, 0.01° of latitude is about 1.11 km.
		double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}
}
