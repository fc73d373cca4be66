/*
 * Builds the single form page of the user editor: one titled section with a six-column grid of
 * labelled inputs, each bound to a User setter found by reflection. Text fields use
 * TextBindingListener. The three yes/no combos use MethodInvokingSelectionListener, which is given
 * yesNoCodes so the stored value is a code while the combo shows yesNoLabels. Every listener also
 * receives the owning editor as an ICommEditor. The confirmation field is bound to this page's
 * passwordCheck(String) instead of a User setter, and UserEditor calls passwordCheck() before
 * saving.
 */
package com.welriren.mgr.editors;

import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.User;

import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.MessageDialog;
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

public class UserPage extends FormPage {

  public static String PAGE_ID = "UserPage";
  private User user = null;
  private TreeNode treeNode = null;
  private FormEditor editor = null;

  private Text passwordText = null;
  private Text confirmPasswordText = null;
  private Text nameText = null;
  private Text descText = null;
  private Text simNumText = null;

  /**
   * Parallel arrays: index i pairs a stored code with the label shown in each combo, so both must
   * keep the same length and order.
   */
  private static String[] yesNoCodes = { "Y", "N" };
  private static String[] yesNoLabels = { "是", "否" };

  public UserPage(FormEditor editor, String pageId, String title) {
    super(editor, pageId, title);
    this.editor = editor;
    IEditorInput input = editor.getEditorInput();
    user = (User) input.getAdapter(User.class);
    treeNode = (TreeNode) input.getAdapter(TreeNode.class);
  }

  /**
   * Returns the position of a stored code in yesNoCodes, or -1 for null, empty or unknown values;
   * for example "N" gives 1, so the combo selects the second label.
   */
  private int indexOfOption(String option) {
    if (option == null || option.equals(""))
      return -1;
    for (int i = 0; i < yesNoCodes.length; i++) {
      if (option.equals(yesNoCodes[i])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Lays out the page body as a single table-wrap column and fills it with the user section.
   */
  protected void createFormContent(IManagedForm managedForm) {
    ScrolledForm form = managedForm.getForm();
    FormToolkit toolkit = managedForm.getToolkit();

    FormColors colors = toolkit.getColors();
    form.getForm().setSeparatorColor(
        colors.getColor(IFormColors.TB_BORDER));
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
    createUserSection(toolkit, body);
  }

  private void createUserSection(FormToolkit toolkit, Composite parent) {
    Section section = toolkit.createSection(parent, Section.TITLE_BAR);
    section.clientVerticalSpacing = 4;
    section.setText("用户信息-" + user.getName());

    final Composite composite = toolkit.createComposite(section, SWT.NULL);
    GridLayout compLayout = new GridLayout();
    // No left or right margin when the toolkit draws its own borders, 2 pixels otherwise.
    compLayout.marginLeft = compLayout.marginRight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
    // Six columns give three label and field pairs per row. Row one holds the name and both
    // password fields. Row two holds the description and the admin combo, which spans three cells
    // to fill the row. Row three holds the two alarm combos and the phone number.
    compLayout.numColumns = 6;
    composite.setLayout(compLayout);
    Label nameLabel = toolkit.createLabel(composite, "用户名称:", SWT.NULL);
    nameLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    nameText = toolkit.createText(composite, user.getName(), SWT.NULL);
    GridData gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    nameText.setLayoutData(gditem);
    Method m1 = MethodLookup.findMethod(User.class, "setName", String.class);
    nameText.addModifyListener(new TextBindingListener(treeNode, user, m1, (ICommEditor) editor, false, 25));
    Boolean b = (Boolean) user.get("isNew");
    // The name is editable only for a user whose isNew attribute is true; existing users keep
    // their name read-only.
    nameText.setEditable(false);
    if (b != null && b.booleanValue()) {
      nameText.setEditable(true);
    }

    Label passwordLabel = toolkit.createLabel(composite, "密码:", SWT.NULL);
    passwordLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    // Both password fields start with the stored password, so an unchanged form passes
    // passwordCheck().
    passwordText = toolkit.createText(composite, "" + user.getPassword(), SWT.PASSWORD);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    passwordText.setLayoutData(gditem);
    m1 = MethodLookup.findMethod(User.class, "setPassword", String.class);
    passwordText.addModifyListener(new TextBindingListener(treeNode, user, m1, (ICommEditor) editor, false, 15));

    Label confirmPwLabel = toolkit.createLabel(composite, "重复输入密码:", SWT.NULL);
    confirmPwLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    confirmPasswordText = toolkit.createText(composite, "" + user.getPassword(), SWT.PASSWORD);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    confirmPasswordText.setLayoutData(gditem);
    // The target is this page, not the user, so edits to the confirmation text go to
    // passwordCheck(String) and are never set on the User.
    m1 = MethodLookup.findMethod(UserPage.class, "passwordCheck", String.class);
    confirmPasswordText.addModifyListener(new TextBindingListener(treeNode, this, m1, (ICommEditor) editor, false, 15));

    Label descLabel = toolkit.createLabel(composite, "用户描述:", SWT.NULL);
    descLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    descText = toolkit.createText(composite, user.getUserDesc(), SWT.NULL);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    descText.setLayoutData(gditem);
    m1 = MethodLookup.findMethod(User.class, "setUserDesc", String.class);
    descText.addModifyListener(new TextBindingListener(treeNode, user, m1, (ICommEditor) editor, false, 28));

    Label isAdminLabel = toolkit.createLabel(composite, "是否管理员:", SWT.NULL);
    isAdminLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    ComboWrapper comboWrapper = new ComboWrapper();
    comboWrapper.create(composite, toolkit, SWT.READ_ONLY);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    gditem.horizontalSpan = 3;
    comboWrapper.getControl().setLayoutData(gditem);
    m1 = MethodLookup.findMethod(User.class, "setAdminStatus", String.class);
    // The code array is passed with the setter so a chosen label index can be stored as its code.
    comboWrapper.addSelectionListener(new MethodInvokingSelectionListener(user, m1, yesNoCodes, (ICommEditor) editor));
    comboWrapper.setItems(yesNoLabels);
    // A null or unknown stored status leaves the combo with no selection.
    int index = indexOfOption(user.getAdminStatus());
    if (index != -1)
      comboWrapper.selectIndex(index);

    Label isAcceptLabel = toolkit.createLabel(composite, "是否接收终端报警:",
        SWT.NULL);
    isAcceptLabel.setForeground(toolkit.getColors().getColor(
        IFormColors.TITLE));
    comboWrapper = new ComboWrapper();
    comboWrapper.create(composite, toolkit, SWT.READ_ONLY);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    comboWrapper.getControl().setLayoutData(gditem);
    m1 = MethodLookup.findMethod(User.class, "setAcceptAlarm", String.class);
    comboWrapper.addSelectionListener(new MethodInvokingSelectionListener(user, m1, yesNoCodes, (ICommEditor) editor));
    comboWrapper.setItems(yesNoLabels);
    index = indexOfOption(user.getAcceptAlarm());
    if (index != -1)
      comboWrapper.selectIndex(index);

    Label isAcceptmsgLabel = toolkit.createLabel(composite, "是否接收终端短信:", SWT.NULL);
    isAcceptmsgLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    comboWrapper = new ComboWrapper();
    comboWrapper.create(composite, toolkit, SWT.READ_ONLY);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    comboWrapper.getControl().setLayoutData(gditem);
    m1 = MethodLookup.findMethod(User.class, "setAcceptMsg", String.class);
    comboWrapper.addSelectionListener(new MethodInvokingSelectionListener(user, m1, yesNoCodes, (ICommEditor) editor));
    comboWrapper.setItems(yesNoLabels);
    index = indexOfOption(user.getAcceptMsg());
    if (index != -1)
      comboWrapper.selectIndex(index);

    Label simNumLabel = toolkit.createLabel(composite, "手机号码:", SWT.NULL);
    simNumLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    simNumText = toolkit.createText(composite, user.getSimNum(), SWT.NULL);
    gditem = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gditem.grabExcessHorizontalSpace = true;
    simNumText.setLayoutData(gditem);
    m1 = MethodLookup.findMethod(User.class, "setSimNum", String.class);
    simNumText.addModifyListener(new TextBindingListener(treeNode, user, m1, (ICommEditor) editor, true, 14));

    // Runs after every field is created so that each text control gets a painted border.
    toolkit.paintBordersFor(composite);
    section.setClient(composite);
    section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
  }

  /**
   * Called as the confirmation text changes. It warns when the password field is empty. It also
   * warns when the password does not begin with the confirmation typed so far, so password "abc"
   * with confirmation "ab" raises no warning.
   */
  public void passwordCheck(String v) {
    String pw = passwordText.getText();
    if (pw == null || pw.length() == 0) {
      MessageDialog.openWarning(null, "警告", "密码不能为空!");
    }
    if (!pw.startsWith(v)) {
      MessageDialog.openWarning(null, "警告", "前后输入密码不一致!");
    }
  }

  /**
   * Exact comparison used by UserEditor.doSave; SWT Text.getText returns a string, never null, so
   * equals is always called on a value.
   */
  public boolean passwordCheck() {
    String pw1 = passwordText.getText();
    String pw2 = confirmPasswordText.getText();
    if (!pw1.equals(pw2)) {
      return false;
    }
    return true;
  }
}
