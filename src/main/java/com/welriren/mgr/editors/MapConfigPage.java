/*
 * Builds the map settings page of a form editor. createFormContent styles the scrolled form and
 * gives its body a one-column table-wrap layout. It then calls createMapSection, which adds one
 * titled section holding two checkboxes in a two-column grid.
 */
package com.welriren.mgr.editors;

import com.welriren.mgr.views.tree.TreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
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

/**
 * 
 * <p>
 * Title:地图属性相关配置页面
 * </p>
 * <p>
 * 
 * <pre>
 * Description:显示系统地图相关属性的配置项
 * </pre>
 * </p>
 * 
 */
@SuppressWarnings("restriction")
public class MapConfigPage extends FormPage {

	private TreeNode treeNode = null;
	
	private FormEditor editor = null;
	/** 页面ID */
	public static final String PAGE_ID = "SysConfig4MapPage";

	public MapConfigPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Called by the forms framework with the page's managed form. Section toolbar colors are
	 * initialized before createMapSection runs, so the title-bar section created there can use
	 * them.
	 */
	protected void createFormContent(IManagedForm managedForm) {

		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		FormColors colors = toolkit.getColors();
		//边框
		form.getForm()
				.setSeparatorColor(colors.getColor(IFormColors.TB_BORDER));
		//初始化分组工具栏颜色
		colors.initializeSectionToolBarColors();
		
		// The body is the scrollable content area. With one column and equal widths, each section
		// added to it spans the full page width, and sections stack 15 pixels apart.
		Composite body = managedForm.getForm().getBody();
		
		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		//底部边距
		tableWrapLayout.bottomMargin = 10;
		//顶部边距
		tableWrapLayout.topMargin = 5;
		//左边距
		tableWrapLayout.leftMargin = 10;
		//右边距
		tableWrapLayout.rightMargin = 10;
		//列数
		tableWrapLayout.numColumns = 1;
		//每列是否等宽
		tableWrapLayout.makeColumnsEqualWidth = true;
		//表格垂直宽距
		tableWrapLayout.verticalSpacing = 15;
		//表格水平宽距
		tableWrapLayout.horizontalSpacing = 10;
		body.setLayout(tableWrapLayout);
		
		// 创建并显示地图分组
		createMapSection(toolkit, body);
		
	}
	
	/**
	 * 功能说明: 创建并显示地图分组
	 * @param toolkit FormToolkit的实例
	 * @param parent 容器
	 */
	private void createMapSection(FormToolkit toolkit, Composite parent) {
		//创建Section
		Section section = toolkit.createSection(parent,
                Section.TITLE_BAR);
		//客户端垂直边距
		section.clientVerticalSpacing = 4;
		//规则分组的标题
		section.setText("地图相关配置");
		//Composite类的容器面板，在它之中可以放入其它组件
		Composite client = toolkit.createComposite(section, SWT.NONE);
		//创建一个网格布局
		GridLayout gl = new GridLayout();
		//左右边距
		gl.marginLeft =  gl.marginRight = toolkit.getBorderStyle() == SWT.NULL ? 2 : 0;
		//每行显示的组件个数
		gl.numColumns = 2;
		//设置网格布局
		client.setLayout(gl);
		
		// With two grid columns, both checkboxes sit side by side on one row. A third widget would
		// wrap to a new row.
		toolkit.createButton(client, "显示鹰眼", SWT.CHECK);
		toolkit.createButton(client, "显示鼠标位置经纬度", SWT.CHECK);
		
		
		// 绘制边界
		toolkit.paintBordersFor(client);
		// 为分组设置Composite类的容器面板
		section.setClient(client);
		
		// The parent body uses TableWrapLayout, so the section's layout data must be
		// TableWrapData. FILL_GRAB stretches the section across the single column.
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		// 为Section设置表格布局
		section.setLayoutData(td);
	}
}
