/*
 * Builds an Eclipse forms editor page that shows one vehicle's fields in a single titled section.
 * The constructor takes the Vehicle and its TreeNode from the editor input and gets the terminal
 * query service. createFormContent lays out the body and loads the supported terminal types into
 * two parallel arrays, then buildVehicleSection creates label/field pairs. Each text field is tied
 * by a TextBindingListener to a Vehicle setter found by reflection. The terminal type combo writes
 * straight to the vehicle's term, saves the editor and reopens the node's editor. The FormEditor
 * must also implement ICommEditor, because every bound field makes that cast.
 */
package com.welriren.mgr.editors;

import app.ui.EditorHelper;
import com.jcomm.CommManager;
import com.jcomm.termmgr.TermQuery;
import com.jcomm.termmgr.vo.TermType;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleTerm;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class VehiclePage extends FormPage {
	
	public static String pageId = "VehiclePage";
	
	private Vehicle vehicle = null;
	
	private TreeNode treeNode = null;

	private FormEditor formEditor = null;

	/**
	 * Parallel to termTypeCodes: index i of the combo items, of termTypeCodes and of termTypes all
	 * refer to the same terminal type. The selection listener relies on this to map a combo index
	 * back to a TermType.
	 */
	private TermType[] termTypes = null;

	private String[] termTypeCodes = null;

	private TermQuery termQuery = null;
	 

	/**
	 * Both vehicle and treeNode come through getAdapter and can be null if the input does not
	 * adapt to that class. buildVehicleSection dereferences vehicle directly, so the input must
	 * supply a Vehicle.
	 */
	public VehiclePage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		this.formEditor = editor;
		IEditorInput editorInput = editor.getEditorInput(); 
		this.vehicle = (Vehicle)editorInput.getAdapter(Vehicle.class);
		this.treeNode = (TreeNode)editorInput.getAdapter(TreeNode.class);
		this.termQuery = CommManager.getInstance().getTermQuery();
	}

	protected void createFormContent(IManagedForm managedForm) {

		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		FormColors colors = toolkit.getColors();

		form.getForm().setSeparatorColor(
				colors.getColor(IFormColors.TB_BORDER));

		colors.initializeSectionToolBarColors();
		Composite body = managedForm.getForm().getBody();
		// A single column, so the one vehicle section takes the full body width.
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 10;
		layout.topMargin = 5;
		layout.leftMargin = 10;
		layout.rightMargin = 10;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		layout.verticalSpacing = 15;
		layout.horizontalSpacing = 10;
		body.setLayout(layout);
		
		
		// Terminal types are fetched each time the form content is built, including for the page
		// created when the combo reopens the editor. The codes array copies each type's termType
		// string in the same order, so it can feed both the combo items and the index lookup.
		this.termTypes = this.termQuery.supportTermTypes();
		this.termTypeCodes = new String[this.termTypes.length];
		for(int i = 0; i < this.termTypes.length; i++){
			this.termTypeCodes[i] = this.termTypes[i].termType;
		}
		buildVehicleSection(toolkit, body);
	}

	/**
	 * Linear search returning the first matching position, or -1 for null, empty or unknown input.
	 * For example, with codes {"A","B"} a lookup of "B" returns 1 and "C" returns -1.
	 */
	private int indexOfTermType(String termType){
		if(termType == null || termType.equals(""))
			return -1;
		for(int i = 0; i < this.termTypeCodes.length; i++){
			if(termType.equals(termTypeCodes[i]))
				return i;
		}
		return -1;
	}
	
	private void buildVehicleSection(FormToolkit toolkit, Composite parent){
		Section leftSec = toolkit.createSection(parent, Section.TITLE_BAR);
		leftSec.clientVerticalSpacing = 4;
		leftSec.setText("车辆信息" + "-" + this.vehicle.getName());
		Composite quickComp = toolkit.createComposite(leftSec, SWT.NONE);
		GridLayout quickLayout = new GridLayout();
		// Side margins are zero when the toolkit draws native borders and two pixels when it does
		// not.
		quickLayout.marginLeft = quickLayout.marginRight = toolkit
				.getBorderStyle() != SWT.NONE ? 0 : 2;
		// Four columns hold two label/field pairs per row. The 18 pairs fill nine rows, leaving
		// the grid at the start of a fresh row for the optional warning label.
		quickLayout.numColumns = 4;
		quickComp.setLayout(quickLayout);
		GridData gd;
		Text text;
		Method m = null;
		// isNew is read through the vehicle's generic get and cast to Boolean. A null value is
		// treated the same as false throughout.
		Boolean isNew = (Boolean)this.vehicle.get("isNew");
		
		String vehNum = "车牌号:";
		// A new vehicle gets the asterisked label variant and an editable plate field. An existing
		// vehicle keeps the field read-only.
		if(isNew != null && isNew.booleanValue())
			vehNum = "车牌号*:";
		
		Label keyLabel = toolkit.createLabel(quickComp, vehNum, SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp, this.vehicle.getName(), SWT.NONE);
		text.setEditable(false);
		if(isNew != null && isNew.booleanValue())
			text.setEditable(true);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		// Each field's Vehicle setter is looked up by name and parameter type. The listener
		// receives that Method together with the tree node, the vehicle and the editor, and the
		// trailing arguments are passed per field as given.
		m = MethodLookup.findMethod(Vehicle.class,"setVehicleNum", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 10));
		
		keyLabel = toolkit.createLabel(quickComp, "终端类型:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		
		// READ_ONLY limits the user to the listed codes, which keeps every selection index inside
		// termTypes.
		ComboWrapper termCombo = new ComboWrapper();
		termCombo.create(quickComp, toolkit,SWT.READ_ONLY);
		termCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				Object src = e.getSource();
				// The source is checked against both widget classes because ComboWrapper may have
				// built either one. If the source matched neither, index 0 would be used.
				int selIndex = 0;
				if(src instanceof CCombo){
					selIndex = ((CCombo) src).getSelectionIndex();
				}else if(src instanceof Combo){
					selIndex = ((Combo) src).getSelectionIndex();
				}
				// This works because the items were set from termTypeCodes, which follows
				// termTypes order. For example, picking the third item gives index 2 and
				// termTypes[2].
				TermType termType = termTypes[selIndex];
				VehicleTerm vt = VehiclePage.this.vehicle.getTerm();
				vt.setTermType(termType.termType);
				vt.setTermStyle(termType.commuType);
				
				// Saving runs before the close, so the term type and communication type just set
				// on the vehicle's term go through doSave while the editor is still open.
				VehiclePage.this.formEditor.doSave(null);
				
				// reopen the node's editor so the page reflects the new terminal type
				EditorHelper.closeNodeEditor(VehiclePage.this.treeNode);
				EditorHelper.openEditor(VehiclePage.this.treeNode);
			}
		});
		
		// The items are set after the listener is attached, but the initial selectIndex below is
		// programmatic. SWT does not report a programmatic selection as a selection event, so
		// building the page does not trigger a save and reopen.
		termCombo.setItems(this.termTypeCodes);
		// The + "" turns whatever getTermType returns into a String, so a null term type becomes
		// "null" and only matches a code spelled that way. With no match, the combo is left
		// without a selection.
		int selIndex = indexOfTermType(this.vehicle.getTerm().getTermType() + "");
		if(selIndex != -1){
			termCombo.selectIndex(selIndex);
		}
				
		keyLabel = toolkit.createLabel(quickComp, "车辆类型:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		// Concatenation with "" means a null type name is shown as the text "null" instead of
		// failing.
		text = toolkit.createText(quickComp, this.vehicle.getTypeName() + "", SWT.NONE);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setTypeName", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 9));
	
		keyLabel = toolkit.createLabel(quickComp, "车长:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getLength() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		// Numeric fields bind to setters taking double and use the shorter listener constructor,
		// without the extra flag and number. Converting the text is left to the listener.
		m = MethodLookup.findMethod(Vehicle.class,"setLength", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
	

		keyLabel = toolkit.createLabel(quickComp, "车宽:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getWidth() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setWidth", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
	
		keyLabel = toolkit.createLabel(quickComp, "车高:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getHigh() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setHigh", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
		
		keyLabel = toolkit.createLabel(quickComp, "可用车长:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getLengthAvail() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setLengthAvail", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
		
		keyLabel = toolkit.createLabel(quickComp, "长度单位:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		// Unlike the concatenated fields, the unit string reaches createText directly. SWT's
		// setText rejects null with an IllegalArgumentException, so this getter and the other
		// uncatenated ones must return non-null values.
		text = toolkit.createText(quickComp,this.vehicle.getLengthUnit(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setLengthUnit", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 1));
		
		keyLabel = toolkit.createLabel(quickComp, "载重:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getTon() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setTon", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
		
		keyLabel = toolkit.createLabel(quickComp, "可用载重:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getTonAvail() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setTonAvail", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
		
		keyLabel = toolkit.createLabel(quickComp, "载重单位:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getTonUnit(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setTonUnit", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 1));
		
		keyLabel = toolkit.createLabel(quickComp, "可用体积:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getVolumeAvail() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setVolumeAvail", double.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor));
		
		keyLabel = toolkit.createLabel(quickComp, "体积单位:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp,this.vehicle.getVolumeUnit(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setVolumeUnit", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 1));
		
		keyLabel = toolkit.createLabel(quickComp, "营运证:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp, this.vehicle.getLicense(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setLicense", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,true, 12));
		
		keyLabel = toolkit.createLabel(quickComp, "行驶证:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp, this.vehicle.getPassport(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setPassport", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,true, 12));

		keyLabel = toolkit.createLabel(quickComp, "所有权:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp, this.vehicle.getOwnership(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setOwnership", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 4));
		
		keyLabel = toolkit.createLabel(quickComp, "车主:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp, this.vehicle.getOwner(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setOwner", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,false, 19));
		
		keyLabel = toolkit.createLabel(quickComp, "车主电话:", SWT.NONE);
		keyLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		text = toolkit.createText(quickComp, this.vehicle.getTelOwner(), SWT.NONE);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		m = MethodLookup.findMethod(Vehicle.class,"setTelOwner", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode,this.vehicle,m,(ICommEditor)this.formEditor,true, 15));

		// Only a new vehicle gets this red notice. It spans two columns, and because the 18 pairs
		// already fill 36 cells, it lands in the left half of a new row.
		if(isNew != null && isNew.booleanValue()){
			Label l = toolkit.createLabel(quickComp, "注意：修改车牌号为合适牌号，保存后不能再修改!", SWT.NONE);
			l.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			layoutData.horizontalSpan = 2;
			layoutData.grabExcessHorizontalSpace = true;
			l.setLayoutData(layoutData);
		}
		
		// When the toolkit does not use native borders, this gives the flat Text and CCombo
		// children drawn borders. setClient then makes quickComp the body of the section.
		toolkit.paintBordersFor(quickComp);
		leftSec.setClient(quickComp);

		// FILL_GRAB lets the section stretch across the body's single TableWrapLayout column.
		leftSec.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		
	}
}
