/*
 * Edits one feature's name and class in a JFace dialog, and shows its longitude and latitude as
 * read-only labels when the feature has a mark location. createDialogArea fills the name field
 * from the feature and lists only the classes whose feature type matches the feature's. classInfos
 * is kept in step with the combo items, so a combo index maps straight to a ClassInfo. okPressed
 * writes the trimmed name and the chosen class's small code back into the same Feature object
 * before the dialog closes; cancelling leaves the feature untouched.
 */
package com.galnovan.views;

import com.galnovan.vo.ClassInfo;
import com.galnovan.vo.Feature;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 地物属性对话框: 修改地物的名称和类别, 显示其坐标。确定后改动写入传入的地物对象。
 */
public class FeatureDialog extends Dialog {
	private Feature feature = null;
	/**
	 * Only picks the window title; it changes nothing else.
	 */
	private boolean isNew = false;
	private Text nameText = null;
	/**
	 * Read-only, so the user can only pick one of the listed classes, never type a new one.
	 */
	private Combo classCombo = null;
	// 与地物同类型(点/线/面)的类别, 与classCombo的项一一对应
	private ArrayList classInfos = new ArrayList();

	public FeatureDialog(Shell parentShell, Feature feature, boolean isNew) {
		super(parentShell);
		this.feature = feature;
		this.isNew = isNew;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(isNew ? "添加地物" : "编辑地物");
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(area, SWT.NONE).setText("名称:");
		nameText = new Text(area, SWT.BORDER);
		// The feature's name must not be null, since an SWT Text rejects a null string.
		nameText.setText(feature.getName());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		nameText.setLayoutData(gd);

		new Label(area, SWT.NONE).setText("类别:");
		classCombo = new Combo(area, SWT.READ_ONLY);
		classCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// An empty array here, which InfoDialog returns when the map context can't be read, leaves
		// the combo with no items.
		ClassInfo[] infos = InfoDialog.classInfos();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].getFeatureType() == feature.getFeatureType()) {
				classInfos.add(infos[i]);
				classCombo.add(infos[i].getSmallName());
				// Selects the item just added: if the match is the third class of this type,
				// getItemCount() is 3 and index 2 is selected. With no match, nothing is selected.
				if (infos[i].getSmallCode() == feature.getClassId()) {
					classCombo.select(classCombo.getItemCount() - 1);
				}
			}
		}

		// The coordinate rows appear only when a mark location exists; otherwise the grid has just
		// the name and class rows.
		if (feature.getMarkLoc() != null) {
			new Label(area, SWT.NONE).setText("经度:");
			new Label(area, SWT.NONE).setText(Double.toString(feature.getMarkLoc().getX()));
			new Label(area, SWT.NONE).setText("纬度:");
			new Label(area, SWT.NONE).setText(Double.toString(feature.getMarkLoc().getY()));
		}
		return area;
	}

	protected void okPressed() {
		feature.setName(nameText.getText().trim());
		int index = classCombo.getSelectionIndex();
		// An index of -1 means nothing is selected, and the feature then keeps its current class
		// id.
		if (index >= 0) {
			feature.setClassId(((ClassInfo) classInfos.get(index)).getSmallCode());
		}
		super.okPressed();
	}
}
