/*
 * Builds an Eclipse Forms editor page for one vehicle terminal, stacking basic-info, basic-config,
 * alarm-switch, map and alarm-region sections in a fixed order. Each editable field is tied to a
 * VehicleTerm setter looked up by name and parameter type, so edits flow into the shared term
 * object that the whole page reads. Each send button puts only the terminal's type and number into
 * a new Term and calls termController with values read from term at click time. This means the
 * most recent edits are the ones sent. The region section also works out two edge distances from
 * the stored bounds, once, when it is built.
 */
package com.welriren.mgr.editors;

import com.jcomm.JCommException;
import com.jcomm.termmgr.vo.AlarmOption;
import com.jcomm.termmgr.vo.Region;
import com.jcomm.termmgr.vo.RegionAlarmOption;
import com.jcomm.termmgr.vo.Term;
import com.galnovan.util.GeoUtil;
import com.galnovan.vo.Coord;
import com.welriren.vo.VehicleTerm;

import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * WDAVLS50A 终端的配置页面
 */
public class WDAVLS50ATermPage extends VehicleTermPage {

	/**
	 * construct method
	 * 
	 * @param editor
	 * @param id
	 * @param title
	 */
	public WDAVLS50ATermPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * 创建表单内容
	 * 
	 * @param managedForm
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The base content is created first, and each section is then appended to the same body.
		// The call order below is therefore the top-to-bottom order of the sections on the page.
		super.createFormContent(managedForm);

		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		Composite body = managedForm.getForm().getBody();

		// 创建基本信息
		createBasicInfoSection(toolkit, body);

		// 创建基本配置信息
		createBasicConfigSection(toolkit, body);

		// 创建报警开关配置信息
		createWarnOptionSection(toolkit, body);

		// 创建地图区域
		createMapSection(toolkit, body);

		// 创建报警区域设置
		createAlarmRegionSection(toolkit, body);
	}

	/**
	 * Builds a three-column row: a label, a read-only combo bound to setWarnOption, and a send
	 * button that pushes the stored warning option to the terminal.
	 */
	private void createWarnOptionSection(FormToolkit toolkit, Composite body) {
		Section dataSec = toolkit.createSection(body, Section.TITLE_BAR);
		dataSec.clientVerticalSpacing = 4;
		dataSec.setText("报警开关配置");

		Composite dataComp = toolkit.createComposite(dataSec, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Margins are 0 when the toolkit draws its own borders and 2 otherwise. The same rule is
		// repeated in every section of this page.
		layout.marginLeft = layout.marginRight = toolkit.getBorderStyle() != SWT.NONE ? 0
				: 2;
		// Three columns match each row's label, input and send button.
		layout.numColumns = 3;
		dataComp.setLayout(layout);

		toolkit.createLabel(dataComp, "区域报警:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		ComboWrapper combo = new ComboWrapper();
		combo.create(dataComp, toolkit, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		combo.getControl().setLayoutData(gd);
		// The setter is resolved by name and int parameter type. A combo choice is turned into a
		// value from flagValues before it is handed to this setter on term.
		Method method = MethodLookup.findMethod(VehicleTerm.class,
				"setWarnOption", int.class);
		combo.addSelectionListener(new MethodInvokingSelectionListener(term,
				method, flagValues, (ICommEditor) editor));
		combo.setItems(alarmStateLabels);
		// The stored int is turned into a string so it can be matched against the flag list. If
		// there is no match (-1), the combo is left with no selection.
		int selIdx = indexOfFlag(term.getWarnOption() + "");
		if (selIdx != -1)
			combo.selectIndex(selIdx);

		Button btn = toolkit.createButton(dataComp, "", SWT.FLAT);
		btn.setImage(imageRegistry.get("cmdSend"));
		btn.setToolTipText("下发控制指令");
		btn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A fresh Term carries only the type and number that identify the target terminal.
				// The option value goes as a separate argument.
				Term sendTerm = new Term();
				sendTerm.termType = term.getTermType();
				sendTerm.termNum = term.getTermNum();
				try {
					// The warning option is read from term when the button is clicked, not when
					// the page is built. It is converted with AlarmOption.from_int.
					termController.setAlarmOption(new Term[] { sendTerm },
							AlarmOption.from_int(term.getWarnOption()));
				} catch (JCommException e1) {
					e1.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}

		});

		toolkit.paintBordersFor(dataComp);
		dataSec.setClient(dataComp);
		dataSec.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}

	/**
	 * 创建基本配置信息
	 * 
	 * @param toolkit
	 * @param body
	 */
	private void createBasicConfigSection(FormToolkit toolkit, Composite body) {
		Section dataSec = toolkit.createSection(body, Section.TITLE_BAR);
		dataSec.clientVerticalSpacing = 4;
		dataSec.setText("基本配置信息");

		Composite dataComp = toolkit.createComposite(dataSec, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginLeft = layout.marginRight = toolkit.getBorderStyle() != SWT.NONE ? 0
				: 2;
		layout.numColumns = 3;
		dataComp.setLayout(layout);

		toolkit.createLabel(dataComp, "设置监控中心地址*:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		// The text starts from the stored address, and the modify listener below keeps term in
		// step as the user types.
		Text text = toolkit.createText(dataComp, term.getCtrlCenterNum(),
				SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		Method method = MethodLookup.findMethod(VehicleTerm.class,
				"setCtrlCenterNum", String.class);
		text.addModifyListener(new TextBindingListener(treeNode, term, method,
				(ICommEditor) editor));

		Button btn = toolkit.createButton(dataComp, "", SWT.FLAT);
		btn.setImage(imageRegistry.get("cmdSend"));
		btn.setToolTipText("下发控制指令");
		btn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Term sendTerm = new Term();
				sendTerm.termType = term.getTermType();
				sendTerm.termNum = term.getTermNum();
				try {
					// The address is wrapped in a one-element array, so exactly one centre number
					// is sent per click.
					String[] commAddrs = new String[1];
					commAddrs[0] = term.getCtrlCenterNum();
					termController.setCenterNumber(new Term[] { sendTerm },
							commAddrs);
				} catch (JCommException e1) {
					e1.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}

		});

		toolkit.createLabel(dataComp, "回传时间间隔(秒)*:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		// The int interval is concatenated with an empty string to get the initial text. The
		// setter found below takes an int.
		text = toolkit.createText(dataComp, term.getTimeInterval() + "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setTimeInterval", int.class);
		text.addModifyListener(new TextBindingListener(treeNode, term, method,
				(ICommEditor) editor));

		btn = toolkit.createButton(dataComp, "", SWT.FLAT);
		btn.setImage(imageRegistry.get("cmdSend"));
		btn.setToolTipText("下发控制指令");
		btn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Term sendTerm = new Term();
				sendTerm.termType = term.getTermType();
				sendTerm.termNum = term.getTermNum();
				try {
					// The current interval is sent through track for this single terminal.
					termController.track(new Term[] { sendTerm }, term.getTimeInterval());
				} catch (JCommException e1) {
					e1.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}

		});

		toolkit.createLabel(dataComp, "超速报警门限(公里/小时)*:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		// The speed limit is shown as text and bound to setSpeedLimit(int) in the same way as the
		// interval.
		text = toolkit.createText(dataComp, term.getSpeedLimit() + "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class, "setSpeedLimit",
				int.class);
		text.addModifyListener(new TextBindingListener(treeNode, term, method,
				(ICommEditor) editor));

		btn = toolkit.createButton(dataComp, "", SWT.FLAT);
		btn.setImage(imageRegistry.get("cmdSend"));
		btn.setToolTipText("下发控制指令");
		btn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Term sendTerm = new Term();
				sendTerm.termType = term.getTermType();
				sendTerm.termNum = term.getTermNum();
				try {
					// The int limit is narrowed to short before sending. Values outside
					// -32768..32767 wrap; for example, 40000 becomes -25536.
					termController.setSpeedLimit(new Term[] { sendTerm },
							(short) term.getSpeedLimit());
				} catch (JCommException e1) {
					e1.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}

		});

		toolkit.paintBordersFor(dataComp);
		dataSec.setClient(dataComp);
		dataSec.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}

	/**
	 * Builds a four-column grid that shows two derived distances, four editable bound fields, an
	 * option combo and a send button. The button sends the rectangle and option as one alarm
	 * region.
	 */
	private void createAlarmRegionSection(FormToolkit toolkit, Composite body) {
		Section dataSec = toolkit.createSection(body, Section.TITLE_BAR);
		dataSec.clientVerticalSpacing = 4;
		dataSec.setText("报警区域设置");

		Composite dataComp = toolkit.createComposite(dataSec, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginLeft = layout.marginRight = toolkit.getBorderStyle() != SWT.NONE ? 0
				: 2;
		// Four columns hold two label/field pairs per row. The option row fills them with label, a
		// combo spanning two, and the button.
		layout.numColumns = 4;
		dataComp.setLayout(layout);
		
		// The three corners are northwest, northeast and southeast. The doubles are narrowed to
		// float here.
		Coord start = new Coord((float)term.getWest(), (float)term.getNorth());
		Coord end1 = new Coord((float)term.getEast(), (float)term.getNorth());
		Coord end2 = new Coord((float)term.getEast(), (float)term.getSouth());

		toolkit.createLabel(dataComp, "东西:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		eastWestDistanceText = toolkit.createText(dataComp, "",
				SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		eastWestDistanceText.setLayoutData(gd);
		// 加0.005后截取到两位小数，近似四舍五入
		double dis = GeoUtil.distance(start, end1) + 0.005;
		String disStr = dis + "";
		int pointIdx = disStr.indexOf(".");
		if (pointIdx != -1)
			disStr = disStr.substring(0, pointIdx+3);
		eastWestDistanceText.setText(disStr + "公里");
		// The distance is computed only here, from the bounds term held when the section was
		// built. Nothing on this page sets it again when the bound fields change.
		eastWestDistanceText.setEditable(false);

		toolkit.createLabel(dataComp, "南北:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		northSouthDistanceText = toolkit.createText(dataComp, "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		northSouthDistanceText.setLayoutData(gd);
		// end1 and end2 share the east value, so this distance runs along the eastern edge. It
		// uses the same round-and-cut steps as above.
		dis = GeoUtil.distance(end1, end2) + 0.005;
		disStr = dis + "";
		pointIdx = disStr.indexOf(".");
		if (pointIdx != -1)
			disStr = disStr.substring(0, pointIdx + 3);
		northSouthDistanceText.setText(disStr + "公里");
		northSouthDistanceText.setEditable(false);

		toolkit.createLabel(dataComp, "东经:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		// Each bound field starts from term's current value and writes back through a double
		// setter matched by name.
		endLonText = toolkit.createText(dataComp, term.getEast() + "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		endLonText.setLayoutData(gd);
		Method method = MethodLookup.findMethod(VehicleTerm.class, "setEast",
				double.class);
		endLonText.addModifyListener(new TextBindingListener(treeNode, term,
				method, (ICommEditor) editor));

		toolkit.createLabel(dataComp, "西经:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		startLonText = toolkit.createText(dataComp, term.getWest() + "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		startLonText.setLayoutData(gd);
		method = MethodLookup
				.findMethod(VehicleTerm.class, "setWest", double.class);
		startLonText.addModifyListener(new TextBindingListener(treeNode, term,
				method, (ICommEditor) editor));

		toolkit.createLabel(dataComp, "南纬:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		endLatText = toolkit.createText(dataComp, term.getSouth() + "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		endLatText.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class, "setSouth",
				double.class);
		endLatText.addModifyListener(new TextBindingListener(treeNode, term,
				method, (ICommEditor) editor));

		toolkit.createLabel(dataComp, "北纬:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		startLatText = toolkit.createText(dataComp, term.getNorth() + "",
				SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		startLatText.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class, "setNorth",
				double.class);
		startLatText.addModifyListener(new TextBindingListener(treeNode, term,
				method, (ICommEditor) editor));

		toolkit.createLabel(dataComp, "选项:", SWT.NONE).setForeground(
				toolkit.getColors().getColor(IFormColors.TITLE));
		ComboWrapper combo = new ComboWrapper();
		combo.create(dataComp, toolkit, SWT.READ_ONLY);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		combo.getControl().setLayoutData(gd);
		// The region option uses the same flagValues mapping as the warning combo, but shows
		// alarmEventLabels.
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setRegionOption", int.class);
		combo.addSelectionListener(new MethodInvokingSelectionListener(term,
				method, flagValues, (ICommEditor) editor));
		combo.setItems(alarmEventLabels);
		int selIdx = indexOfFlag(term.getRegionOption() + "");
		if (selIdx != -1)
			combo.selectIndex(selIdx);

		Button btn = toolkit.createButton(dataComp, "", SWT.FLAT);
		btn.setImage(imageRegistry.get("cmdSend"));
		btn.setToolTipText("下发控制指令");
		btn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Term sendTerm = new Term();
				sendTerm.termType = term.getTermType();
				sendTerm.termNum = term.getTermNum();
				try {
					// The Region constructor takes east, west, north, south in that order, which
					// is not the order the fields are shown on screen.
					Region region = new Region(term.getEast(), term.getWest(),
							term.getNorth(), term.getSouth());
					RegionAlarmOption regionOption = RegionAlarmOption
							.from_int(term.getRegionOption());
					// Unlike the other send buttons, setAlarmRegion takes the single Term directly
					// and a one-element Region array.
					termController.setAlarmRegion(sendTerm, new Region[] { region }, regionOption);
				} catch (JCommException e1) {
					e1.printStackTrace();
				}

			}

		});

		toolkit.paintBordersFor(dataComp);
		dataSec.setClient(dataComp);
		dataSec.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}

}
