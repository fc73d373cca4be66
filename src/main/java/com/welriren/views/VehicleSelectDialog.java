/*
 * Lets the user pick vehicles in a dialog. Choosing a company or vehicle team in the organisation
 * tree fills the left list with its vehicles, and the arrow buttons or double-clicks move vehicles
 * into or out of the right list. The right list's input array is the working record of the choice;
 * after each move it is copied into selectedVehicles, which getSelectedVehicles returns. Calling
 * setSelectedVehicles before the dialog area is built preloads the right list, because
 * createDialogArea uses that field as the list's input.
 */
package com.welriren.views;

import com.welriren.MntException;
import com.welriren.mgr.views.TreeContentProvider;
import com.welriren.mgr.views.TreeLabelProvider;
import com.welriren.mgr.views.tree.RootNode;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.mgr.views.tree.VirtualTreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleTeam;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class VehicleSelectDialog extends TitleAreaDialog {
	private TreeViewer treeViewer = null;
	private Button addAllButton = null;
	private Button removeAllButton = null;
	private Button addButton = null;
	private Button removeButton = null;
	private ListViewer sourceViewer = null;
	private ListViewer selectedViewer = null;
	/**
	 * One listener instance serves all four arrow buttons; widgetSelected tells them apart by
	 * comparing the event source with each button field.
	 */
	private ButtonListener buttonListener = null;
	
	/**
	 * Mirrors the right list's input: null until preset or filled, set back to null by remove-all,
	 * and an empty array after removing the last vehicle one by one.
	 */
	private Vehicle[] selectedVehicles = null;
	
	public VehicleSelectDialog(Shell parentShell) {
		super(parentShell);
		buttonListener = new ButtonListener();		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Lays out two columns, the organisation tree group on the left and the result group on
		// the right; the result group has three columns filled in creation order: left list,
		// button column, right list.
		setTitle("选择监控车辆");
		setMessage("选择公司、车队，列表车辆到左列表，选择监管车辆到右列表，确认即可");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		Group group = new Group(parent, SWT.NONE);
		group.setText("选择车辆");
		GridData gd = null;
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gd.grabExcessVerticalSpace = true;
		
		group.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);
		treeViewer = new TreeViewer(group,SWT.H_SCROLL|SWT.V_SCROLL|SWT.SINGLE);
		treeViewer.setContentProvider(new TreeContentProvider());
		treeViewer.setLabelProvider(new TreeLabelProvider());
		// Selecting a tree node refills the left list through TreeSelectionListener.
		treeViewer.addPostSelectionChangedListener(new TreeSelectionListener());
		
		try {
			// A TreeViewer shows its input's children as top-level items, so wrapping the first
			// child of the shared RootNode in a new virtual node makes that child itself a visible
			// entry; only that first child is shown.
			RootNode root = RootNode.getInstance();
			VirtualTreeNode node = new VirtualTreeNode("组织根", null, 
					new TreeNode[] { (TreeNode)root.getChildren()[0]});
			treeViewer.setInput(node);
		} catch (MntException e) {
			// On failure the tree has no input and the message appears in the title area; the left
			// list can then only stay empty, as only tree selection fills it.
			e.printStackTrace();
			setErrorMessage("组织机构加载失败!");
		}
		
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL |
				GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		treeViewer.getControl().setLayoutData(gd);	
		
		group = new Group(parent, SWT.NONE);
		group.setText("选车结果");
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL |
				GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 3;
		group.setLayout(layout);
		
		sourceViewer = new ListViewer(group, 
				SWT.BORDER|SWT.V_SCROLL|SWT.MULTI);
		List sourceList = sourceViewer.getList();
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL |
				GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		sourceList.setLayoutData(gd);
		sourceViewer.setContentProvider(new VehicleContentProvider());
		sourceViewer.setLabelProvider(new VehicleLabelProvider());
		sourceViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = 
					(IStructuredSelection) event.getSelection();
				// Double-click moves the clicked vehicles right and then resyncs the field, as the
				// button listener does.
				addVehicles(selection);
				VehicleSelectDialog.this.selectedVehicles = 
					(Vehicle[]) selectedViewer.getInput();
			}
		});
		
		Composite buttonContainer = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		buttonContainer.setLayout(layout);
		
		addAllButton = new Button(buttonContainer, SWT.NONE);
		addAllButton.setText(">>");
		addAllButton.addSelectionListener(buttonListener);
		removeAllButton = new Button(buttonContainer, SWT.NONE);
		removeAllButton.setText("<<");
		removeAllButton.addSelectionListener(buttonListener);
		addButton = new Button(buttonContainer, SWT.NONE);
		addButton.setText(">");
		addButton.addSelectionListener(buttonListener);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		addButton.setLayoutData(gd);
		removeButton = new Button(buttonContainer,SWT.NONE);
		removeButton.setText("<");
		removeButton.addSelectionListener(buttonListener);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		removeButton.setLayoutData(gd);
		
		selectedViewer = new ListViewer(group, 
				SWT.BORDER|SWT.V_SCROLL|SWT.MULTI);
		List selectedList = selectedViewer.getList();
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL |
				GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		selectedList.setLayoutData(gd);
		selectedViewer.setContentProvider(new VehicleContentProvider());
		selectedViewer.setLabelProvider(new VehicleLabelProvider());
		// Shows whatever setSelectedVehicles stored beforehand; null appears as an empty list.
		selectedViewer.setInput(selectedVehicles);
		selectedViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = 
					(IStructuredSelection) event.getSelection();
				removeVehicles(selection);
				VehicleSelectDialog.this.selectedVehicles = 
					(Vehicle[]) selectedViewer.getInput();
			}
		});
		
		return parent;
	}
	
	private class ButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			// Appends every left-list vehicle not already on the right; e.g. right [A,B] and left
			// [B,C] gives [A,B,C]. If the left list has no input, nothing changes.
			if( source == addAllButton ) {
				Object obj = sourceViewer.getInput();
				if( obj != null ) {
					Vehicle[] vehicles = (Vehicle[]) obj;
					obj = selectedViewer.getInput();
					if( obj != null ) {
						Vehicle[] oldVehicles = (Vehicle[]) obj;
						vehicles = excludeVehicles(oldVehicles,
								vehicles);
						Vehicle[] newVehicles = 
							new Vehicle[oldVehicles.length+vehicles.length];
						System.arraycopy(oldVehicles, 0, 
								newVehicles, 0, oldVehicles.length);
						System.arraycopy(vehicles, 0, 
								newVehicles, oldVehicles.length, vehicles.length);
						selectedViewer.setInput(newVehicles);
					} else {
						selectedViewer.setInput(vehicles);
					}
				}
			} else if ( source == addButton ) {
				IStructuredSelection selection = 
					(IStructuredSelection) sourceViewer.getSelection();
				addVehicles(selection);
			} else if (source == removeAllButton ) {
				// Clears to null rather than an empty array, so getSelectedVehicles returns null
				// afterwards.
				selectedViewer.setInput(null);
			} else if (source == removeButton ) {
				IStructuredSelection selection = 
					(IStructuredSelection) selectedViewer.getSelection();
				removeVehicles(selection);
			}
			// Runs after any button press, even one that changed nothing, so the field matches the
			// right list's input.
			selectedVehicles = (Vehicle[]) selectedViewer.getInput();
		}
	}
	
	private class TreeSelectionListener implements ISelectionChangedListener {
		
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection != null && !selection.isEmpty()) {
				// The tree is single-selection, so the first element is the chosen node.
				TreeNode node = (TreeNode) selection.getFirstElement();
				Object obj = node.getAdaptedObject();
				// A company's vehicles are flattened team by team in order; e.g. teams of 2 and 3
				// vehicles give a left list of 5.
				if (obj instanceof Company) {
					Company company = (Company) obj;
					VehicleTeam[] teams = company.getVehicleTeam();
					ArrayList list = new ArrayList();
					for( int i=0 ; i<teams.length ; i++ ) {
						Vehicle[] vehicles = teams[i].getVehicles();
						for( int j=0 ; j<vehicles.length ; j++ ) {
							list.add(vehicles[j]);
						}
					}
					Vehicle[] vehicles = new Vehicle[list.size()];
					list.toArray(vehicles);
					sourceViewer.setInput(vehicles);
					// Returning here skips the team check; nodes that are neither company nor team
					// leave the left list as it was.
					return;
				}
				if (obj instanceof VehicleTeam) {
					VehicleTeam team = (VehicleTeam) obj;
					// The team's own array becomes the input directly.
					sourceViewer.setInput(team.getVehicles());
				}
			}
		}
	}
	
	private class VehicleLabelProvider implements ILabelProvider {

		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			// Elements must be Vehicle; the label is the vehicle number and no image is shown.
			return ((Vehicle) element).getVehicleNum();
		}

		public void addListener(ILabelProviderListener listener) {
			
		}

		public void dispose() {
			
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			
		}
		
	}
	
	private class VehicleContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			// Null input shows an empty list; any other input must be an Object array such as the
			// Vehicle arrays set by this dialog.
			if (inputElement == null) return new Vehicle[0];
			return (Object[]) inputElement;
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
	}
	
	// Returns the vehicles of ve2 that are not already contained in ve1
	private Vehicle[] excludeVehicles(Vehicle[] ve1, Vehicle[] ve2) {
		ArrayList list = new ArrayList();
		for( int i=0 ; i<ve2.length ; i++ ) {
			boolean containFlag = false;
			for( int j=0 ; j<ve1.length ; j++ ) {
				// Matching is by object identity, so two distinct Vehicle objects with the same
				// number both count as different; duplicates inside ve2 are each kept.
				if (ve2[i] == ve1[j]) {
					containFlag = true;
					break;
				}
			}
			if (!containFlag) {
				list.add(ve2[i]);
			}
		}
		// Returns an empty array, not null, so callers can arraycopy a zero length safely.
		if (list.size() == 0) return new Vehicle[0];
		
		Vehicle[] result = new Vehicle[list.size()];
		list.toArray(result);
		return result;
	}
	
	/**
	 * Adds the selected vehicles to the right list, skipping ones already present by identity and
	 * appending the rest after the old entries. If any selected item is not a Vehicle the whole
	 * call does nothing, even for vehicles before it. It does not update selectedVehicles; callers
	 * resync it.
	 */
	public void addVehicles(IStructuredSelection selection) {
		if( selection == null || selection.isEmpty() ) {
			return;
		}
		Iterator iterator = selection.iterator();
		ArrayList list = new ArrayList();
		while ( iterator.hasNext() )  {
			Object obj = iterator.next();
			if( obj instanceof Vehicle ) {
				list.add(obj);
			} else {
				return;
			}
		}
		if( list.size() > 0 ) {
			Vehicle[] vehicles = new Vehicle[list.size()];
			list.toArray(vehicles);
			Object obj = selectedViewer.getInput();
			if( obj != null ) {
				Vehicle[] oldVehicles = (Vehicle[]) obj;
				vehicles = excludeVehicles(oldVehicles,
						vehicles);
				Vehicle[] newVehicles = 
					new Vehicle[oldVehicles.length+vehicles.length];
				System.arraycopy(oldVehicles, 0, 
						newVehicles, 0, oldVehicles.length);
				System.arraycopy(vehicles, 0, 
						newVehicles, oldVehicles.length, vehicles.length);
				selectedViewer.setInput(newVehicles);
			} else {
				selectedViewer.setInput(vehicles);
			}
		}
	}
	
	/**
	 * Rebuilds the right list without the selected vehicles, keeping the order of the rest; e.g.
	 * [A,B,C] minus [B] gives [A,C], and removing every entry leaves an empty array. Non-Vehicle
	 * items abort the call as in addVehicles, a null right list is left alone, and
	 * selectedVehicles is left to the caller.
	 */
	public void removeVehicles(IStructuredSelection selection) {
		if( selection == null || selection.isEmpty() ) {
			return;
		}
		Iterator iterator = selection.iterator();
		ArrayList list = new ArrayList();
		while ( iterator.hasNext() )  {
			Object obj = iterator.next();
			if( obj instanceof Vehicle ) {
				list.add(obj);
			} else {
				return;
			}
		}
		if( list.size() > 0 ) {
			Vehicle[] vehicles = new Vehicle[list.size()];
			list.toArray(vehicles);
			// The list is reused to collect the surviving vehicles.
			list.clear();
			Object obj = selectedViewer.getInput();
			if( obj != null ) {
				Vehicle[] oldVehicles = (Vehicle[]) obj;
				for( int i=0 ; i<oldVehicles.length ; i++ ) {
					boolean flag = false;
					for( int j=0 ; j<vehicles.length ; j++ ) {
						if( oldVehicles[i] == vehicles[j] ) {
							flag = true;
							break;
						}
					}
					if ( !flag ) {
						list.add(oldVehicles[i]);
					}
				}
				vehicles = new Vehicle[list.size()];
				list.toArray(vehicles);
				selectedViewer.setInput(vehicles);
			}
		}
	}

	/**
	 * May be null when nothing was chosen or after remove-all.
	 */
	public Vehicle[] getSelectedVehicles() {
		return selectedVehicles;
	}

	public void setSelectedVehicles(Vehicle[] selectedVehicles) {
		// Only affects the right list if called before the dialog area is created.
		this.selectedVehicles = selectedVehicles;
	}

}
