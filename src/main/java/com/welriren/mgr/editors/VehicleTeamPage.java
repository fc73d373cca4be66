/*
 * Builds one editor page with a single titled section for editing the vehicle team held by the
 * editor input. The page reads the team and its tree node from the input's adapters in the
 * constructor. Form creation then lays out label/text pairs in a four-column grid, each text
 * prefilled from a team getter. Each text field has a listener that writes edits back through the
 * matching String setter, found by reflection, with the tree node and the editor passed along.
 */
package com.welriren.mgr.editors;

import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.VehicleTeam;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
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
 * 车队管理页面(页面表单)
 */
public class VehicleTeamPage extends FormPage {

    /**
     * Public static id for this page, kept in a field the same way as the driver page's id.
     */
    public static String pageId = "VehicleTeamPage";
    private VehicleTeam vehicleTeam = null;
    private TreeNode treeNode = null;
    private FormEditor formEditor = null;

    /**
     * Takes the team and tree node from the editor input's adapters; both are used later when the
     * section and its listeners are built.
     */
    public VehicleTeamPage(FormEditor formEditor, String id, String title) {
        super(formEditor, id, title);
        this.formEditor = formEditor;
        IEditorInput input = formEditor.getEditorInput();
        this.vehicleTeam = (VehicleTeam) input.getAdapter(VehicleTeam.class);
        this.treeNode = (TreeNode) input.getAdapter(TreeNode.class);
    }


    /**
     * Sets the separator and section toolbar colours before the body layout, so the section
     * created afterwards uses them.
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = managedForm.getToolkit();
        FormColors colors = toolkit.getColors();
        form.getForm().setSeparatorColor(colors.getColor(IFormColors.TB_BORDER));
        colors.initializeSectionToolBarColors();

        // 包容容器
        Composite body = managedForm.getForm().getBody();
        // A single-column wrap layout with 10-pixel side margins and 15 pixels between sections;
        // it holds only the one information section.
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
        createInfoSection(toolkit, body);
    }

    /**
     * 信息编辑
     */
    private void createInfoSection(FormToolkit toolkit, Composite parent) {
        // A title-bar section whose title is built from the team's name when the page is created.
        // Editing the name field later does not change this title.
        Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
        section.clientVerticalSpacing = 4;
        section.setText("车队信息-" + vehicleTeam.getName());

        Composite client = toolkit.createComposite(section, SWT.NONE);
        GridLayout gLayout = new GridLayout();
        // With SWT.NONE as border style, paintBordersFor at the end draws borders around the text
        // fields, and the 2-pixel side margin keeps room for them; with native borders the margin
        // is 0.
        gLayout.marginLeft = gLayout.marginRight = toolkit.getBorderStyle() != SWT.NONE ? 0 : 2;
        // Four columns fit two label/text pairs per row: the twelve fields make 24 cells, which is
        // exactly six full rows.
        gLayout.numColumns = 4;
        client.setLayout(gLayout);

        Label label = toolkit.createLabel(client, "车队名称:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        // Each text starts with the getter's value and grabs spare width. Its listener gets the
        // tree node, the team, the setter resolved by name with a String parameter, the editor,
        // and a per-field boolean and number.
        Text text = toolkit.createText(client, this.vehicleTeam.getName(), SWT.NONE);
        GridData txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        Method method = MethodLookup.findMethod(VehicleTeam.class, "setName", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, false, 22));

        label = toolkit.createLabel(client, "地址:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getAddress(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setAddress", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, false, 72));

        label = toolkit.createLabel(client, "车队经理:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        // Appending "" turns the manager and manager-phone getter values into Strings for
        // createText; the other fields pass the getter's result as it is.
        text = toolkit.createText(client, this.vehicleTeam.getManager() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setManager", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, false, 7));

        label = toolkit.createLabel(client, "经理电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getManagerTel() + "", SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setManagerTel", String.class);
        // The setters are looked up with a String parameter, so the listener passes the field's
        // raw text to the team object.
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 15));


        label = toolkit.createLabel(client, "电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getTel(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setTel", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 15));


        label = toolkit.createLabel(client, "分机:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getTelExtension(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setTelExtension", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 8));


        label = toolkit.createLabel(client, "传真:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getFax(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setFax", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 20));


        label = toolkit.createLabel(client, "传真分机:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getFaxExtension(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setFaxExtension", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 8));

        label = toolkit.createLabel(client, "联系人:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getLinkman(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setLinkman", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, false, 7));

        label = toolkit.createLabel(client, "联系人电话:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getLinkmanTel(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setLinkmanTel", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 15));

        label = toolkit.createLabel(client, "电子邮件:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getEmail(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setEmail", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 48));


        label = toolkit.createLabel(client, "邮编:", SWT.NONE);
        label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        text = toolkit.createText(client, this.vehicleTeam.getPostalcode(), SWT.NONE);
        txtGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        txtGrid.grabExcessHorizontalSpace = true;
        text.setLayoutData(txtGrid);
        method = MethodLookup.findMethod(VehicleTeam.class, "setPostalcode", String.class);
        text.addModifyListener(new TextBindingListener(treeNode, vehicleTeam, method, (ICommEditor) formEditor, true, 8));

        // Paints borders for the text fields inside client when the toolkit's border style is
        // SWT.NONE. The client is then made the section's content, and FILL_GRAB lets the section
        // take the full body width.
        toolkit.paintBordersFor(client);
        section.setClient(client);
        section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
    }
}
