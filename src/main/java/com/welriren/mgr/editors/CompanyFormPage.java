/*
 * Shows one Company as a titled form section of labelled text boxes and writes every edit straight
 * back to that Company. The constructor takes the Company and its TreeNode from the editor input's
 * adapters. The forms framework then calls createFormContent, which lays out the page body and
 * hands off to createInfoSection to build the widgets. Each box gets a TextBindingListener holding
 * a reflected setter and a byte limit. On every accepted change that listener calls the setter,
 * marks the tree node changed and flags the editor dirty, so the editor must implement
 * ICommEditor.
 */
package com.welriren.mgr.editors;

import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;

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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class CompanyFormPage  extends FormPage{
	public static String pageId = "CompanyPage";
	private Company company = null;
	private TreeNode treeNode = null;
	private FormEditor editor = null;
	
	/**
	 * The editor input must already be set and must adapt to Company, because createInfoSection
	 * reads the company's name with no null check; the TreeNode is passed on to every listener.
	 */
	public CompanyFormPage(FormEditor editor, String id, String title){
		super(editor, id, title);
		this.editor = editor;
		
		IEditorInput input = editor.getEditorInput();
		this.company = (Company)input.getAdapter(Company.class);
		this.treeNode = (TreeNode)input.getAdapter(TreeNode.class);
	}
	
	/**
	 * Builds a single-column wrap layout, so the one section spans the page width with 10-pixel
	 * side margins.
	 */
	protected void createFormContent(IManagedForm managedForm){
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		FormColors colors = toolkit.getColors();
		form.getForm().setSeparatorColor(colors.getColor(IFormColors.TB_BORDER));
		// Sets up the colours that the TITLE_BAR section created just after this uses for its
		// title area.
		colors.initializeSectionToolBarColors();
		Composite body = managedForm.getForm().getBody();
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
		createInfoSection(toolkit, body);
	}
	
	/**
	 * A four-column grid puts two label and text pairs on each row, so the ten fields fill five
	 * rows. Every field follows the same steps: a coloured label, a text box pre-filled from the
	 * getter, horizontal fill, then a binding listener.
	 */
	private void createInfoSection(FormToolkit toolkit, Composite body){
		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.clientVerticalSpacing = 4;
		section.setText("公司信息-" + this.company.getName());
		Composite client = toolkit.createComposite(section, SWT.NONE);
		
		GridLayout glayout = new GridLayout();
		// When the toolkit draws native borders, no side margin is needed; otherwise the 2-pixel
		// margin leaves room for the borders painted by paintBordersFor.
		glayout.marginLeft = glayout.marginRight = toolkit.getBorderStyle() != SWT.NONE ? 0 : 2;
		glayout.numColumns = 4;
		client.setLayout(glayout);
		
		Label label = toolkit.createLabel(client, "公司名称:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		Text text = toolkit.createText(client, this.company.getName(), SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		// The last two listener arguments set the GBK byte limit. Here fullLimit is false and the
		// limit is 25 bytes, so the warning quotes 25 / 2 = 12 characters.
		Method setter = MethodLookup.findMethod(Company.class, "setName", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, false, 25));
		
		label = toolkit.createLabel(client, "经理:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		// Appending "" turns the getter's value into a String for createText; a null manager would
		// show as the text null.
		text = toolkit.createText(client, this.company.getManager() + "", SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setManager", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, false, 7));
		
		label = toolkit.createLabel(client, "电话:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getTel(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setTel", String.class);
		// With fullLimit true, the warning quotes the full 15, because phone digits take one GBK
		// byte each.
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, true, 15));
		
		label = toolkit.createLabel(client, "传真:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getFax(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setFax", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, true, 20));
		
		label = toolkit.createLabel(client, "联系人:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getLinkman(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setLinkman", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, false, 7));
		
		label = toolkit.createLabel(client, "联系人电话:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getLinkmanTel(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setLinkmanTel", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, true, 20));
		
		
		label = toolkit.createLabel(client, "联系人传真:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getLinkmanFax(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setLinkmanFax", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, true, 20));

		
		label = toolkit.createLabel(client, "电子邮件:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getEmail(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setEmail", String.class);
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, false, 25));
		
		label = toolkit.createLabel(client, "邮编:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getPostalcode(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setPostalcode", String.class);
		// The postal code is capped at 9 bytes, and the warning shows the whole 9.
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, true, 9));
		
		label = toolkit.createLabel(client, "地址:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		text = toolkit.createText(client, this.company.getAddress(), SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		text.setLayoutData(gd);
		setter = MethodLookup.findMethod(Company.class, "setAddress", String.class);
		// The address gets the largest cap, 70 bytes, which the warning reports as 35 characters.
		text.addModifyListener(new TextBindingListener(this.treeNode, this.company, setter, (ICommEditor)this.editor, false, 70));

		// Borders are painted only for children that already exist, so this must follow every
		// createText call.
		toolkit.paintBordersFor(client);
		section.setClient(client);
		// FILL_GRAB stretches the section across the width of the page body.
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}
}
