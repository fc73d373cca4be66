/*
 * Keeps a process-wide list of checked class small codes, which query tools filter through
 * toFeatureLayerList, and offers a modeless checkbox dialog to edit that list. The selection list
 * and the reference to the open dialog are both static. As a result, checks survive closing and
 * reopening, and each new dialog starts with them ticked. open registers the instance and close
 * clears the registration only if it still points to that instance, so isOpen and getDialog
 * describe the dialog that is showing. Each checkbox click updates the list at once; there is no
 * separate apply step.
 */
package com.galnovan.views;

import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.vo.ClassInfo;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 地物类别(小码)选择对话框。勾选的类别就是各查询工具查询的图层。
 * 对话框不阻塞工作台(非模态), 勾选立即生效。
 */
public class InfoDialog extends Dialog {
	// 当前打开的对话框
	private static InfoDialog openDialog = null;
	// 勾选的小码(Long)
	private static ArrayList selectedCodes = new ArrayList();

	public InfoDialog(Shell parentShell) {
		super(parentShell);
		// Clears the application-modal bit and adds modeless and resizable. With blocking off,
		// open() returns at once instead of waiting for the dialog to close.
		setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS | SWT.RESIZE);
		setBlockOnOpen(false);
	}

	public static boolean isOpen() {
		return openDialog != null;
	}

	public static Dialog getDialog() {
		return openDialog;
	}

	/**
	 * 勾选的类别中, 属于给定图层(小码列表)的那些, 作为查询的图层列表。
	 */
	public static ArrayList toFeatureLayerList(ArrayList layers) {
		// The result keeps the order of selectedCodes, not of layers: selected [5, 2] with layers
		// [2, 3, 5] gives [5, 2]. layers must hold Long values, because contains compares by
		// equals against the stored Long codes.
		ArrayList result = new ArrayList();
		for (int i = 0; i < selectedCodes.size(); i++) {
			if (layers.contains(selectedCodes.get(i))) {
				result.add(selectedCodes.get(i));
			}
		}
		return result;
	}

	/**
	 * 地图的全部地物类别(读不到时为空), 也供FeatureDialog使用
	 */
	static ClassInfo[] classInfos() {
		// A read failure is only printed and becomes an empty array, so callers simply see no
		// classes.
		try {
			return MapContext.getInstance().getContext().getClassInfos();
		} catch (JGISException e) {
			e.printStackTrace();
			return new ClassInfo[0];
		}
	}

	public int open() {
		openDialog = this;
		return super.open();
	}

	public boolean close() {
		// Without this check, closing an older instance would clear the registration of a newer
		// one that is still open.
		if (openDialog == this) {
			openDialog = null;
		}
		return super.close();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("查询的地物类别");
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		final Table table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 300;
		gd.widthHint = 220;
		table.setLayoutData(gd);

		ClassInfo[] infos = classInfos();
		for (int i = 0; i < infos.length; i++) {
			// Boxed as Long so that the static list, the item data and toFeatureLayerList all
			// compare the same kind of object by equals.
			Long code = Long.valueOf(infos[i].getSmallCode());
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(infos[i].getSmallName() + " (" + code + ")");
			item.setData(code);
			item.setChecked(selectedCodes.contains(code));
		}

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A plain row selection is ignored; only a click on the checkbox changes the
				// selection list.
				if (e.detail != SWT.CHECK) {
					return;
				}
				TableItem item = (TableItem) e.item;
				// The code is removed first and added back only when checked, so it is never
				// stored twice.
				selectedCodes.remove(item.getData());
				if (item.getChecked()) {
					selectedCodes.add(item.getData());
				}
			}
		});
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses the OK id and just closes the dialog, because every check has
		// already been applied.
		createButton(parent, IDialogConstants.OK_ID, "关闭", true);
	}
}
