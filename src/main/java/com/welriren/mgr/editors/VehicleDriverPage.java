/*
 * Builds one editor page that shows every driver of the vehicle held by the editor input, one
 * titled section per driver. Each section pairs labels with text fields that start from the
 * driver's getters. Each field has a listener that writes edits back through the matching String
 * setter, found by reflection. A delete button removes the driver from the database first and then
 * from the vehicle's driver array. It then reopens the tree node's editor, returns to this page if
 * any drivers remain, and marks that editor dirty.
 */
package com.welriren.mgr.editors;

import app.ui.EditorHelper;
import com.welriren.facades.FacadeLocator;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * VEHICLE DRIVER 管理页面(页面表单)
 */
public class VehicleDriverPage extends FormPage {
    /**
     * Shared page id that the delete handler passes to setActivePage to bring the reopened editor
     * back to this page.
     */
    public static String pageId = "VehicleDriverPage";
    private Vehicle vehicle = null;
    private TreeNode treeNode = null;
    private FormEditor formEditor = null;
    /**
     * Copied from the vehicle once, in the constructor, so the sections reflect the driver array
     * as it was when the page was built; later changes to the vehicle do not reach this field.
     */
    private VehicleDriver[] drivers = null;

    /**
     * Takes the vehicle and tree node from the editor input's adapters. The input must adapt to
     * Vehicle, because getDrivers is called on the result at once.
     */
    public VehicleDriverPage(FormEditor formEditor, String id, String title) {
        super(formEditor, id, title);
        this.formEditor = formEditor;
        IEditorInput input = formEditor.getEditorInput();
        this.vehicle = (Vehicle) input.getAdapter(Vehicle.class);
        this.treeNode = (TreeNode) input.getAdapter(TreeNode.class);
        drivers = this.vehicle.getDrivers();
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        // Sets the separator colour and the section toolbar colours before any section is created,
        // so each section picks them up.
        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = managedForm.getToolkit();
        FormColors colors = toolkit.getColors();
        form.getForm().setSeparatorColor(colors.getColor(IFormColors.TB_BORDER));
        colors.initializeSectionToolBarColors();

        // 包容容器
        Composite body = managedForm.getForm().getBody();
        // A single-column wrap layout, so each driver's section stacks under the previous one; the
        // FILL_GRAB data set on each section makes it span the full width.
        TableWrapLayout wLayout = new TableWrapLayout();
        wLayout.bottomMargin = 10;
        wLayout.topMargin = 5;
        wLayout.leftMargin = 10;
        wLayout.rightMargin = 10;
        wLayout.numColumns = 1;
        wLayout.makeColumnsEqualWidth = true;
        wLayout.verticalSpacing = 15;
        wLayout.horizontalSpacing = 10;

        body.setLayout(wLayout);
        // Creates the sections in array order, so the first driver in the vehicle's array appears
        // at the top.
        for (int i = 0; i < this.drivers.length; i++) {
            createDriverSection(toolkit, body, this.drivers[i]);
        }
    }

    /**
     * Builds one driver's titled section. Each field adds a label cell and a text cell, and the
     * text holds a listener bound to the given driver object, so edits reach that instance
     * directly.
     */
    private void createDriverSection(FormToolkit toolkit, Composite parent, final VehicleDriver driver) {
        Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
        section.clientVerticalSpacing = 4;
        section.setText(driver.getDriverName() + "-司机信息");

        Composite client = toolkit.createComposite(section, SWT.NONE);
        GridLayout gLayout = new GridLayout();
        // With SWT.NONE as border style, paintBordersFor at the end of this method draws borders
        // around the text fields itself, and the 2-pixel side margin leaves room for them; with
        // native borders the margin is 0.
        gLayout.marginLeft = gLayout.marginRight = toolkit.getBorderStyle() != SWT.NONE ? 0 : 2;
        // Six columns fit three label/text pairs per row: 15 fields make 30 cells, which is
        // exactly 5 rows, so the delete button starts a sixth row in the first column.
        gLayout.numColumns = 6;
        client.setLayout(gLayout);

        Label label = toolkit.createLabel(client, "司机名称:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        Text text = toolkit.createText(client, driver.getDriverName(), SWT.NONE);
        GridData txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        Method method = MethodLookup.findMethod(VehicleDriver.class, "setDriverName", String.class);
        // The listener gets the tree node, the driver, the resolved setter and the editor, plus a
        // boolean and a number that vary per field. The birthday fields use the shorter
        // constructor without those two arguments.
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, false, 9));

        label = toolkit.createLabel(client, "电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getTel(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setTel", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, true, 15));

        label = toolkit.createLabel(client, "地址:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        // Appending "" turns the getter's value into a String for createText, whatever type the
        // getter returns; several fields below do the same.
        text = toolkit.createText(client, driver.getAddr() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setAddr", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, false, 16));

        label = toolkit.createLabel(client, "司机生日:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getBirthDay() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        // Every setter is looked up with a String parameter, including the birthday and
        // primary-driver fields, so the listener always passes the raw text.
        method = MethodLookup.findMethod(VehicleDriver.class, "setBirthDay", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor));


        label = toolkit.createLabel(client, "司机驾驶证:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getDriverLicenceNum(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setDriverLicenceNum", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, true, 40));


        label = toolkit.createLabel(client, "是否主驾:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getIsPrimo() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setIsPrimo", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, false, 5));

        label = toolkit.createLabel(client, "联系人1姓名:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyName1() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyName1", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, false, 9));


        label = toolkit.createLabel(client, "联系人1电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyTel1() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyTel1", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, true, 15));

        label = toolkit.createLabel(client, "联系人1生日:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyBirthDay1() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyBirthDay1", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor));

        label = toolkit.createLabel(client, "联系人2姓名:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyName2() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyName2", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, false, 9));


        label = toolkit.createLabel(client, "联系人2电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyTel2() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyTel2", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, true, 15));

        label = toolkit.createLabel(client, "联系人2生日:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyBirthDay2() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyBirthDay2", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor));

        label = toolkit.createLabel(client, "联系人3姓名:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyName3() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyName3", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, false, 9));


        label = toolkit.createLabel(client, "联系人3电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyTel3() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyTel3", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor, true, 15));

        label = toolkit.createLabel(client, "联系人3生日:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, driver.getFamilyBirthDay3() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleDriver.class, "setFamilyBirthDay3", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, driver, method, (ICommEditor) formEditor));


        // Lands in the sixth grid row after the 30 field cells and fills one column.
        Button deleteBtn = toolkit.createButton(client, "删除该司机", SWT.FLAT);
        deleteBtn.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    // The database delete runs before the in-memory array is touched, so a failure
                    // leaves the vehicle's drivers exactly as they were.
                    FacadeLocator.getInstance().getVehicleDriverMgr().deleteDriver(driver);
                } catch (SQLException e) {
                    // On failure the handler warns and returns early. It does not reopen the
                    // editor or set the dirty flag.
                    e.printStackTrace();
                    MessageDialog.openWarning(null, "警告", "删除司机失败!");
                    return;
                }
                ArrayList<VehicleDriver> driverList = new ArrayList<VehicleDriver>();

                // Reads the vehicle's current array rather than the page's field, so any array the
                // vehicle holds now is filtered.
                VehicleDriver[] drivers = vehicle.getDrivers();
                for (int i = 0; i < drivers.length; i++) {
                    // The test compares references, so only this section's driver instance is
                    // dropped. A different object with equal data stays; for example, with drivers
                    // [A, B, C] and B deleted, the result is [A, C].
                    if (!(drivers[i] == driver))
                        driverList.add(drivers[i]);
                }
                // toArray fills the pre-sized array, so the vehicle gets an array whose length
                // equals the number of remaining drivers, and 0 when the last driver is deleted.
                VehicleDriver[] destDrivers = new VehicleDriver[driverList.size()];
                driverList.toArray(destDrivers);
                vehicle.setDrivers(destDrivers);
                //更新列表
                EditorHelper.closeNodeEditor(treeNode);
                EditorHelper.openEditor(treeNode);
                //仍有司机时切换到司机页面
                IEditorPart rePart = EditorHelper.findEditor(new TreeNodeEditorInput(treeNode));
                FormEditor editor = (FormEditor) rePart;
                // The page is activated only when at least one driver remains. With an empty array
                // the reopened editor stays on whatever page it opens with.
                if (!(vehicle.getDrivers() == null) && vehicle.getDrivers().length > 0) {
                    editor.setActivePage(VehicleDriverPage.pageId);
                }
                ((ICommEditor) rePart).setDirty(true);
            }

            // Left empty, so only widgetSelected runs the deletion.
            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });

        // Paints borders for the text fields inside client; this only has an effect when the
        // toolkit's border style is SWT.NONE.
        toolkit.paintBordersFor(client);
        // The client must be set as the section's content after all its children exist; the
        // section then lays it out under its title bar.
        section.setClient(client);
        section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
    }

}
