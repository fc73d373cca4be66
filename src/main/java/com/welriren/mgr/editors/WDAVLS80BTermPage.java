/*
 * Builds a form editor page for one vehicle terminal: after the superclass content, it adds
 * sections that show the terminal's settings and let the user edit them and send them as commands.
 * Text fields and combos write into the shared term object by calling setters found by name
 * through MethodLookup, via TextBindingListener or MethodInvokingSelectionListener, which also
 * receive the editor. Each send button reads the current values back from term and passes them to
 * termController. An edit therefore reaches the device only when the matching button is pressed
 * after it.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class WDAVLS80BTermPage extends VehicleTermPage {

	/**
	 * constructor.
	 * 
	 * @param editor
	 * @param id
	 * @param title
	 */
	public WDAVLS80BTermPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	/**
	 * The sections are added to the form body in the order of these calls, so this order is the
	 * order they appear in on the page.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		Composite body = form.getBody();

		createBasicInfoSection(toolkit, body);
		createBasicSection(toolkit, body);
		createWarnSection(toolkit, body);
		createMapSection(toolkit, body);
		createRegionSection(toolkit, body);
	}
	
	/**
	 * Three columns make one row: label, read-only combo, send button. Picking combo item i makes
	 * the listener call setWarnOption on term with the flag value at position i of flagValues.
	 */
	private void createWarnSection(FormToolkit toolkit, Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.clientVerticalSpacing = 4;
		section.setText("报警开关配置");

		Composite sectionClient = toolkit.createComposite(section, SWT.NONE);
		GridLayout layout = new GridLayout();
		// With native borders no extra margin is needed. Otherwise 2 pixels are left so the
		// borders drawn by paintBordersFor are not clipped.
		int x = toolkit.getBorderStyle() != SWT.NONE ? 0 : 2;
		layout.marginLeft = x;
		layout.marginRight = x;
		layout.numColumns = 3;
		sectionClient.setLayout(layout);

		Label label1 = toolkit.createLabel(sectionClient, "区域报警:", SWT.NONE);
		label1.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		
		ComboWrapper comboWrapper = new ComboWrapper();
		comboWrapper.create(sectionClient, toolkit, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		comboWrapper.getControl().setLayoutData(gd);
		// The setter is matched by name and an int parameter, so renaming or retyping
		// setWarnOption in VehicleTerm breaks this lookup.
		Method method = MethodLookup.findMethod(VehicleTerm.class,
				"setWarnOption", int.class);
		comboWrapper.addSelectionListener(
				new MethodInvokingSelectionListener(
						this.term, method, flagValues, 
						(ICommEditor)editor));
		comboWrapper.setItems(alarmStateLabels);
		// indexOfFlag takes a string, so the int option is turned into one first, for example 1
		// becomes "1". When the result is -1, no item is selected and the combo starts empty.
		int index = indexOfFlag(this.term.getWarnOption() + "");
		if (index != -1)
			comboWrapper.selectIndex(index);
		
		Button cmdBtn = toolkit.createButton(sectionClient, "", SWT.FLAT);
		cmdBtn.setImage(imageRegistry.get("cmdSend"));
		cmdBtn.setToolTipText("下发控制指令");
		
		cmdBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// The command target is a one-element Term array that carries only the type and
				// number of this terminal.
				Term[] terms = new Term[1];
				terms[0] = new Term();
				terms[0].termType = term.getTermType();
				terms[0].termNum = term.getTermNum();
				// If the call throws JCommException, the stack trace is printed, a warning dialog
				// opens and the return skips the success message.
				try {
					// The value sent is whatever term holds now, so it is the last combo choice
					// rather than a value saved elsewhere.
					termController.setAlarmOption(terms, 
							AlarmOption.from_int(term.getWarnOption()));
				} catch (JCommException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}
		});
		
		// Draws form-style borders around the child controls when the toolkit does not use native
		// ones. It pairs with the margin chosen above.
		toolkit.paintBordersFor(sectionClient);
		section.setClient(sectionClient);
		// FILL_GRAB makes the section fill the body's width and take any spare horizontal space.
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}
	
	/**
	 * Builds three rows of label, text field and send button, for the monitoring centre number,
	 * report interval and speed limit. Every modification of a text field passes its text to the
	 * bound setter through TextBindingListener. Each button sends the value currently held in
	 * term, not the text as typed.
	 */
	private void createBasicSection(FormToolkit toolkit, Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.clientVerticalSpacing = 4;
		section.setText("基本配置信息");

		Composite sectionClient = toolkit.createComposite(section, SWT.NONE);
		GridLayout layout = new GridLayout();
		int x = toolkit.getBorderStyle() != SWT.NONE ? 0 : 2;
		layout.marginLeft = x;
		layout.marginRight = x;
		layout.numColumns = 3;
		sectionClient.setLayout(layout);

		Label label1 = toolkit.createLabel(sectionClient, "设置监控中心号码*:", SWT.NONE);
		label1.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		// The field starts with the stored centre number. Its modify listener is added after
		// creation, so this initial text does not trigger a write back.
		Text textAdapter = toolkit.createText(sectionClient,
				this.term.getCtrlCenterNum(), SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		textAdapter.setLayoutData(gd);
		Method method = MethodLookup.findMethod(VehicleTerm.class,
				"setCtrlCenterNum", String.class);
		textAdapter.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));
		
		Button cmdBtn = toolkit.createButton(sectionClient, "", SWT.FLAT);
		cmdBtn.setImage(imageRegistry.get("cmdSend"));
		cmdBtn.setToolTipText("下发控制指令");
		
		cmdBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				Term[] terms = new Term[1];
				terms[0] = new Term();
				terms[0].termType = term.getTermType();
				terms[0].termNum = term.getTermNum();
				try {
					// The centre number is wrapped in a one-element array, because the controller
					// call takes an array of numbers.
					termController.setCenterNumber(terms, new String[]{term.getCtrlCenterNum()});
				} catch (JCommException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}
		});

		label1 = toolkit.createLabel(sectionClient, "回传时间间隔(秒)*:", SWT.NONE);
		label1.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		// The int interval is shown by concatenating it with an empty string, so 30 appears as
		// "30".
		textAdapter = toolkit.createText(sectionClient,
				term.getTimeInterval() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		textAdapter.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setTimeInterval", int.class);
		textAdapter.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));
		
		cmdBtn = toolkit.createButton(sectionClient, "", SWT.FLAT);
		cmdBtn.setImage(imageRegistry.get("cmdSend"));
		cmdBtn.setToolTipText("下发控制指令");
		
		cmdBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				Term[] terms = new Term[1];
				terms[0] = new Term();
				terms[0].termType = term.getTermType();
				terms[0].termNum = term.getTermNum();
				try {
					// The interval held in term, in seconds as the label says, is sent with the
					// track command.
					termController.track(terms, term.getTimeInterval());
				} catch (JCommException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}
		});

		label1 = toolkit.createLabel(sectionClient, "超速报警门限(公里/小时)*:",
				SWT.NONE);
		label1.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		textAdapter = toolkit.createText(sectionClient,
				term.getSpeedLimit() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		textAdapter.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setSpeedLimit", int.class);
		textAdapter.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));
		
		cmdBtn = toolkit.createButton(sectionClient, "", SWT.FLAT);
		cmdBtn.setImage(imageRegistry.get("cmdSend"));
		cmdBtn.setToolTipText("下发控制指令");
		
		cmdBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				Term[] terms = new Term[1];
				terms[0] = new Term();
				terms[0].termType = term.getTermType();
				terms[0].termNum = term.getTermNum();
				try {
					// The int limit is narrowed to short. Values outside -32768..32767 wrap
					// around, so for example 40000 would be sent as -25536.
					termController.setSpeedLimit(  terms, (short)term.getSpeedLimit() );
				} catch (JCommException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "指令发送失败!");
					return;
				}
				MessageDialog.openInformation(null, "信息", "下发指令就绪!");
			}
		});

		toolkit.paintBordersFor(sectionClient);
		section.setClient(sectionClient);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}
	
	/**
	 * Builds a four-column grid for a rectangular alarm region. It shows two computed edge
	 * lengths, four editable bounds, an option combo and a send button.
	 */
	private void createRegionSection(FormToolkit toolkit, Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.clientVerticalSpacing = 4;
		section.setText("报警区域设置");

		Composite sectionClient = toolkit.createComposite(section, SWT.NONE);
		GridLayout layout = new GridLayout();
		int x = toolkit.getBorderStyle() != SWT.NONE ? 0 : 2;
		layout.marginLeft = x;
		layout.marginRight = x;
		layout.numColumns = 4;
		sectionClient.setLayout(layout);
		
		// Three corners of the bounding box are made from term, as (longitude, latitude) cast to
		// float. Measuring nw to ne gives the length of the north edge, and measuring ne to se
		// gives the length of the east edge.
		Coord nw = new Coord((float)term.getWest(), (float)term.getNorth());
		Coord ne = new Coord((float)term.getEast(), (float)term.getNorth());
		Coord se = new Coord((float)term.getEast(), (float)term.getSouth());
		
		Label label2 = toolkit.createLabel(sectionClient, "东西:", SWT.NONE);
		label2.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		eastWestDistanceText = toolkit.createText(sectionClient, "", SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		eastWestDistanceText.setLayoutData(gd);
		// Adding 0.005 and then cutting the text after two decimals rounds half up. For example,
		// 3.14659 becomes "3.14" and 2.996 becomes 3.001, shown as "3.00".
		double distance = GeoUtil.distance(nw, ne);
		distance += 0.005;
		String str = distance + "";
		int index = str.indexOf(".");
		// keep at most two decimal places
		if( index != -1 ){
			// Math.min keeps shorter strings whole. For "4.0", the dot is at index 1, index + 3 =
			// 4 is greater than the length of 3, so the full "4.0" remains.
			str = str.substring(0, Math.min(index + 3, str.length()));
		}
		eastWestDistanceText.setText(str 
				+ "公里");
		// This distance is display only; the user edits the bounds below instead.
		eastWestDistanceText.setEditable(false);

		Label label3 = toolkit.createLabel(sectionClient, "南北:", SWT.NONE);
		label3.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		northSouthDistanceText = toolkit.createText(sectionClient, "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		northSouthDistanceText.setLayoutData(gd);
		distance = GeoUtil.distance(ne, se);
		distance += 0.005;
		str = distance + "";
		index = str.indexOf(".");
		if( index != -1 ){
			str = str.substring(0, Math.min(index + 3, str.length()));
		}
		northSouthDistanceText.setText(str 
				+ "公里");
		northSouthDistanceText.setEditable(false);

		Label label1 = toolkit.createLabel(sectionClient, "东经:", SWT.NONE);
		label1.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		// The east bound goes to endLonText, the west bound to startLonText, the south bound to
		// endLatText and the north bound to startLatText. Each field is bound to its own setter
		// taking a double.
		endLonText = toolkit.createText(sectionClient,
				term.getEast() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		endLonText.setLayoutData(gd);
		Method method = MethodLookup.findMethod(VehicleTerm.class,
				"setEast", double.class);
		endLonText.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));

		Label label2x = toolkit.createLabel(sectionClient, "西经:", SWT.NONE);
		label2x.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		startLonText = toolkit.createText(sectionClient,
				term.getWest() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		startLonText.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setWest", double.class);
		startLonText.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));

		Label label1y = toolkit.createLabel(sectionClient, "南纬:", SWT.NONE);
		label1y.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		endLatText = toolkit.createText(sectionClient,
				term.getSouth() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		endLatText.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setSouth", double.class);
		endLatText.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));

		Label label2y = toolkit.createLabel(sectionClient, "北纬:", SWT.NONE);
		label2y.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));

		startLatText = toolkit.createText(sectionClient,
				term.getNorth() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		startLatText.setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setNorth", double.class);
		startLatText.addModifyListener(new TextBindingListener(this.treeNode,
				this.term, method, (ICommEditor)editor));
		
		Label label = toolkit.createLabel(sectionClient, "选项:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		
		ComboWrapper comboWrapper = new ComboWrapper();
		comboWrapper.create(sectionClient, toolkit, SWT.READ_ONLY);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		// Spanning two columns lets the label, combo and button fill the four-column row.
		gd.horizontalSpan = 2;
		comboWrapper.getControl().setLayoutData(gd);
		method = MethodLookup.findMethod(VehicleTerm.class,
				"setRegionOption", int.class);
		comboWrapper.addSelectionListener(
				new MethodInvokingSelectionListener(
						this.term, method, flagValues, 
						(ICommEditor)editor));
		// These items use alarmEventLabels but the same flagValues as the warn combo, so item i
		// maps to the flag at position i in both combos.
		comboWrapper.setItems(alarmEventLabels);
		index = indexOfFlag(this.term.getRegionOption() + "");
		if (index != -1) 
			comboWrapper.selectIndex(index);
		
		Button cmdBtn = toolkit.createButton(sectionClient, "", SWT.FLAT);
		cmdBtn.setImage(imageRegistry.get("cmdSend"));
		cmdBtn.setToolTipText("下发控制指令");
		
		cmdBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// This local Term shadows the page field, so the page's term must be reached as
				// WDAVLS80BTermPage.this.term.
				Term term = new Term();
				term.termType = WDAVLS80BTermPage.this.term.getTermType();
				term.termNum = WDAVLS80BTermPage.this.term.getTermNum();
				try {
					// The Region takes the current bounds in east, west, north, south order. These
					// are the values last written by the bound text fields.
					Region region = new Region( WDAVLS80BTermPage.this.term.getEast(), 
							WDAVLS80BTermPage.this.term.getWest(), 
							WDAVLS80BTermPage.this.term.getNorth(), 
							WDAVLS80BTermPage.this.term.getSouth());
					RegionAlarmOption option = RegionAlarmOption.from_int( WDAVLS80BTermPage.this.term.getRegionOption());
					// One region is sent with the option chosen in the combo. On JCommException
					// the stack trace is printed to standard error and no dialog is shown in
					// either case.
					termController.setAlarmRegion(  term, new Region[]{ region }, option );
				} catch (JCommException e) {
					e.printStackTrace();
				}
			}
		});		

		toolkit.paintBordersFor(sectionClient);
		section.setClient(sectionClient);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}
}
