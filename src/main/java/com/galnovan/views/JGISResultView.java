/*
 * Shows the results of map queries in a view that stacks a wrapped text area over a four-column
 * feature table and switches between them as the main map view publishes selections. init takes
 * the MapContext and IViewDrawer adapters from the view with id jgis.JGISMainView, and
 * createPartControl builds the widgets and registers a post-selection listener that dispose
 * removes. Marker strings in a selection become distance or search text, and Feature objects fill
 * the table. Double-clicking a row highlights that feature, widens the map extent around it if
 * needed, repaints, and adds a drawable that clears the highlight after 15 seconds.
 */
package com.galnovan.views;

import com.galnovan.IDrawable;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.util.ExtentUtil;
import com.galnovan.util.GeometryUtil;
import com.galnovan.vo.ClassInfo;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.MapExtent;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * 此类代表针对查询操作的结果进行显示的视图界面。
 * 
 */
public class JGISResultView extends ViewPart {
	/**
	 * 视图的ID
	 */
	public static final String VIEW_ID="jgis.JGISTextResultView";
	
	//
	//显示距离测量结果信息、搜索结果信息等。
	//
	private Text infoText=null;
	/**
	 * Only the child set as topControl is visible; each switch below also calls
	 * parentComposite.layout() so the change shows.
	 */
	private StackLayout stackLayout=null;
	private TableViewer tableViewer=null;
	
	//父容器引用
	private Composite parentComposite=null;
	
	//排序器
	private ViewerSorter nameSorter=new FeatureSorter(FeatureSorter.SORT_BY_NAME);
	/**
	 * The sign of the constructor argument selects the direction, so each negated constant gives
	 * the descending twin of the sorter above it.
	 */
	private ViewerSorter nameDescSorter=new FeatureSorter(-FeatureSorter.SORT_BY_NAME);
	private ViewerSorter typeSorter=new FeatureSorter(FeatureSorter.SORT_BY_TYPE);
	private ViewerSorter typeDescSorter=new FeatureSorter(-FeatureSorter.SORT_BY_TYPE);
	private ViewerSorter codeSorter=new FeatureSorter(FeatureSorter.SORT_BY_CODE);
	private ViewerSorter codeDescSorter=new FeatureSorter(-FeatureSorter.SORT_BY_CODE);
	
	//主视图控制引用
	private MapContext mainController=null;
	//地图视图引用
	private MapView mapView=null;
	//缓冲区绘制器引用
	private IViewDrawer viewDrawer=null;
	
	//分类信息缓冲，以提高性能。
	private HashMap classInfoCache=new HashMap();
	
	//主视图选择监听器，视图释放时移除
	private ISelectionListener mainViewListener=new MainViewSelectionListener();
	
	/**
	 * 视图初始化处理。
	 * 
	 * @param site 视图站点。
	 * @exception PartInitException 初始化失败时抛出此异常。
	 */
	public void init(IViewSite site) throws PartInitException {
		// Eclipse calls init before createPartControl, so mainController, mapView and viewDrawer
		// are set before any widget or listener can use them.
		super.init(site);
		// The main view is looked up by id and adapted; getClassInfo and the double-click handler
		// rely on these references.
		mainController=(MapContext)site.getPage().findView(
				"jgis.JGISMainView").getAdapter(MapContext.class);
		mapView=mainController.getMapView();
		viewDrawer=(IViewDrawer)site.getPage().findView("jgis.JGISMainView").getAdapter(IViewDrawer.class);
	}
	
	/**
	 * 视图控件初始化。
	 * 
	 * @param parentComposite 父容器。
	 */
	public void createPartControl(Composite parentComposite) {
		// Kept so the selection listener can relayout the stack after changing topControl.
		this.parentComposite=parentComposite;
		stackLayout=new StackLayout();
		parentComposite.setLayout(stackLayout);
		
		//初始情况下，总是显示infoText。
		infoText=new Text(parentComposite,
				SWT.LEFT|SWT.WRAP);
		
		// SWT.SINGLE lets the double-click handler rely on one selected row.
		tableViewer=new TableViewer(parentComposite,
				SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
		
		//设置为显示infoText。
		stackLayout.topControl=infoText;

		//设置TableViewer的Provider
		tableViewer.setContentProvider(new FeatureContentProvider());
		// Columns are created below in the order name, class name, type, class code, which matches
		// indices 0 to 3 in FeatureLabelProvider.
		tableViewer.setLabelProvider(new FeatureLabelProvider());
		
		//添加双击处理器
		tableViewer.addDoubleClickListener(new FeatureDoubleClickListener());
		
		//设置Table的布局结构
		Table table=tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Each ColumnWeightData gives the column's share of the width and its minimum width in
		// pixels, so the name column gets 120 of 296 weight units.
		TableLayout layout=new TableLayout();
		table.setLayout(layout);
		
		//名称列
		layout.addColumnData(new ColumnWeightData(120,120));
		TableColumn column=new TableColumn(table,SWT.NONE);
		column.setText("名称");
		// Each column header has its own anonymous listener with its own ascending flag, so
		// clicking one column does not affect another column's direction.
		column.addSelectionListener(new SelectionListener(){
			//升序还是降序
			private boolean ascending=false;
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			public void widgetSelected(SelectionEvent e) {
				// The flag starts false and is flipped before use, so the first click sorts
				// ascending and the second descending.
				ascending=!ascending;
				tableViewer.setSorter(ascending?nameSorter:nameDescSorter);
			}
		});
		
		//分类列
		layout.addColumnData(new ColumnWeightData(80,80));
		TableColumn column2=new TableColumn(table,SWT.NONE);
		column2.setText("分类");
		column2.addSelectionListener(new SelectionListener(){
			//升序还是降序
			private boolean ascending=false;
			public void widgetDefaultSelected(SelectionEvent e) {

			}
			public void widgetSelected(SelectionEvent e) {
				ascending=!ascending;
				tableViewer.setSorter(ascending?codeSorter:codeDescSorter);
			}
		});
		
		//类型列
		layout.addColumnData(new ColumnWeightData(48,48));
		TableColumn column3=new TableColumn(table,SWT.NONE);
		column3.setText("类型");
		column3.addSelectionListener(new SelectionListener(){
			//升序还是降序
			private boolean ascending=false;
			public void widgetDefaultSelected(SelectionEvent e) {
			
			}
			public void widgetSelected(SelectionEvent e) {
				ascending=!ascending;
				tableViewer.setSorter(ascending?typeSorter:typeDescSorter);
			}
		});
		
		//类别列
		layout.addColumnData(new ColumnWeightData(48,48));
		TableColumn column4=new TableColumn(table,SWT.NONE);
		column4.setText("类码");
		column4.addSelectionListener(new SelectionListener(){
			//升序还是降序
			private boolean ascending=false;
			public void widgetDefaultSelected(SelectionEvent e) {
			
			}
			public void widgetSelected(SelectionEvent e) {
				ascending=!ascending;
				// Both code columns toggle the same codeSorter and codeDescSorter pair, each
				// through its own flag.
				tableViewer.setSorter(ascending?codeSorter:codeDescSorter);
			}
		});
		
		//为Eclipse工作台的选择服务添加选择监听器，以实现根据选择事件更新结果视图。
		getSite().getWorkbenchWindow().getSelectionService().
		  addPostSelectionListener("jgis.JGISMainView",mainViewListener);
	}
	
	/**
	 * 释放视图，移除选择监听器。
	 */
	public void dispose() {
		// Removes the same listener instance registered in createPartControl, so the view stops
		// reacting to main view selections once disposed.
		getSite().getWorkbenchWindow().getSelectionService().
		  removePostSelectionListener("jgis.JGISMainView",mainViewListener);
		super.dispose();
	}
	
	/**
	 * 设置焦点。
	 */
	public void setFocus() {
	}
	
	/**
	 * 根据分类码获取对应的分类信息。
	 * 
	 * @param smallCode 小码。
	 * @return 返回分类信息。
	 */
	public ClassInfo getClassInfo(long smallCode){
		// Looks up the class by small code, caching each hit so later table rows with the same
		// code skip the scan.
		ClassInfo classInfo=null;
		//先从classInfoCache缓冲中查找
		classInfo=(ClassInfo)classInfoCache.get(smallCode);
		if(classInfo==null){
			try {
				// On a cache miss every known class is scanned linearly; codes that match nothing
				// are not cached and are scanned again on each call.
				ClassInfo[] allClassInfo=mainController.getContext().getClassInfos();
				for(int i=0;i<allClassInfo.length;i++){
					if(allClassInfo[i].getSmallCode()==smallCode){
						classInfo=allClassInfo[i];
						//添加到缓冲
						classInfoCache.put(smallCode,classInfo);
						break;
					}
				}
			} catch (JGISException e) {
				// A failure is only printed, and null is returned like an unmatched code.
				e.printStackTrace();
			}
		}
		return classInfo;
	}

	/**
	 * 专门用于填充TableViewer的内容提供器。
	 *
	 */
	private class FeatureContentProvider implements IStructuredContentProvider{

		/**
		 * 将输入的对象转换成对象数组。
		 * @param inputElement 输入的元素对象。
		 * @return 所有的元素的数组。
		 */
		public Object[] getElements(Object inputElement) {
			// The input set by the selection listener is the Object[] of features, returned as is;
			// null gives an empty table.
			if(inputElement!=null){
				return (Object[])inputElement;
			}
			else
				return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}
	
	private class FeatureLabelProvider implements ITableLabelProvider{

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Each element is cast to Feature; an index outside 0 to 3 yields an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String columnText="";
			Feature feature=(Feature)element;
			switch(columnIndex){
			case 0:
				columnText=feature.getName();
				break;
			case 1:
				// The class id is resolved to its display name through the cache-backed
				// getClassInfo, with a fallback label when no class matches.
				long smallCode=feature.getClassId();
				//根据smallCode获取小码名称
				ClassInfo classInfo=getClassInfo(smallCode);
				if(classInfo!=null)
					columnText=classInfo.getSmallName();
				else
					columnText="未知";
				break;
			case 2:
				columnText=feature.getFeatureType().toString();
				break;
			case 3:
				// Shows the raw class id as a decimal string.
				columnText=feature.getClassId()+"";
				break;
			}
			return columnText;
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
	

	/**
	 * 工作台选择监听器，监听主视图的选择事件。
	 * 
	 */
	class MainViewSelectionListener implements ISelectionListener{
		
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Only selections from the main view are handled; other parts are ignored even if they
			// post structured selections.
			if(part==getSite().getPage().findView("jgis.JGISMainView")){
				if(selection instanceof IStructuredSelection){
					IStructuredSelection structuredSelection=(IStructuredSelection)selection;
					Object firstElement=structuredSelection.getFirstElement();
					
					// A String selection is treated as a message whose payload follows the first
					// "="; strings without a known marker leave the view unchanged.
					if(firstElement instanceof String){
						String selectMsg=(String)firstElement;
						//出现在消息中的特殊标记，为了显示距离测量结果而加入:'jgis.dist='+distance
						if(selectMsg.startsWith("jgis.dist")){
							// Float.parseFloat throws NumberFormatException when the text after
							// "=" is not a number.
							float distance=Float.parseFloat(selectMsg.substring(selectMsg.indexOf("=")+1));
							// Values below about 1 are shown in metres, others in kilometres; the
							// value is treated as kilometres.
							if(distance<0.99999){
								// For "jgis.dist=0.5" this gives "500.0"; the dot is at index 3
								// and Math.min(6,5) keeps "500.0", showing 500.0 metres.
								String distanceStr=((float)(distance*1000.0))+"";
								int index=distanceStr.indexOf(".");
								if(index!=-1){
									//只保存小数点后2位
									distanceStr=distanceStr.substring(0,Math.min(index+3,distanceStr.length()));
								}
								infoText.setText("距离："+distanceStr+"米");
								
								//切换到infoText。
								stackLayout.topControl=infoText;
								parentComposite.layout();
							}else{
								// For "jgis.dist=12.3456" the dot is at index 2, substring(0,5)
								// keeps "12.34", so digits are cut, not rounded.
								String distanceStr=distance+"";
								int index=distanceStr.indexOf(".");
								if(index!=-1){
									//只保存小数点后2位
									distanceStr=distanceStr.substring(0,Math.min(index+3,distanceStr.length()));
								}
								infoText.setText("距离："+distanceStr+"公里");
								
								//切换到infoText。
								stackLayout.topControl=infoText;
								parentComposite.layout();
							}
						}
						//出现在消息中的特殊标记，为了显示查询结果而加入:'jgis.searchResult='+resultInfo
						else if(selectMsg.startsWith("jgis.searchResult")){
							// Everything after the first "=" is shown verbatim, so the result text
							// may itself contain "=".
							String searchInfo=selectMsg.substring(selectMsg.indexOf("=")+1);
							infoText.setText(searchInfo);
							
							//切换到infoText。
							stackLayout.topControl=infoText;
							parentComposite.layout();
						}
					}else if(firstElement instanceof Feature){
						//将所有的Feature对象数组给TableViewer。
						Object[] features=structuredSelection.toArray();
						tableViewer.setInput(features);
						
						//切换到tableViewer。
						stackLayout.topControl=tableViewer.getControl();
						parentComposite.layout();
					}
				}
			}
		}
	}
	
	/**
	 * 用于对查询的结果集中的要素信息进行排序的排序器。
	 */
	private class FeatureSorter extends ViewerSorter{
		
		//
		//指示排序的类型
		//
		public static final int SORT_BY_NAME=1;
		public static final int SORT_BY_TYPE=2;
		public static final int SORT_BY_CODE=3;
		
		//排序的类型。正负代表升序和降序
		private int order;
		
		/**
		 * order is one of the SORT_BY constants or its negation; any other value makes compare
		 * return 0 for every pair.
		 */
		public FeatureSorter(int order){
			this.order=order;
		}
		
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			int compareValue=0;
			
			Feature feature1=(Feature)e1;
			Feature feature2=(Feature)e2;
			
			// Descending cases swap the operands instead of negating the result.
			switch(order){
			case SORT_BY_NAME:
				// Names compare by String.compareTo, i.e. by UTF-16 code unit order.
				compareValue=feature1.getName().compareTo(feature2.getName());
				break;
			case -SORT_BY_NAME:
				compareValue=feature2.getName().compareTo(feature1.getName());
				break;
			case SORT_BY_TYPE:
				// Feature types are ordered by their integer values.
				compareValue=feature1.getFeatureType().getValue()-feature2.getFeatureType().getValue();
				break;
			case -SORT_BY_TYPE:
				compareValue=feature2.getFeatureType().getValue()-feature1.getFeatureType().getValue();
				break;
			case SORT_BY_CODE:
				// The long class id difference is narrowed to int before being returned.
				compareValue=(int)(feature1.getClassId()-feature2.getClassId());
				break; 
			case -SORT_BY_CODE:
				compareValue=(int)(feature2.getClassId()-feature1.getClassId());
				break; 
			}
			
			return compareValue;
		}
		
	}
	
	/**
	 * 用于处理在结果集表格中的双击事件的处理器。
	 * 主要功能是将尽可能将双击要素的位置作为当前地图的中心位置。
	 */
	private class FeatureDoubleClickListener implements IDoubleClickListener{
		
		//要缩放到的要素
		private Feature selectedFeature=null;
		
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection selection=
				(IStructuredSelection)event.getSelection();

			// The double-click runs only with a non-empty selection; selectedFeature is stored in
			// a field because zoomToFeature reads it.
			if(selection!=null && !selection.isEmpty()){
				selectedFeature=(Feature)selection.getFirstElement();
				ArrayList features=new ArrayList();
				features.add(selectedFeature);
				
				//将此要素作为高亮要素
				mainController.getContext().setFeatures(features);
				
				try {
					zoomToFeature();
					// The extent must be updated by zoomToFeature before the map repaints, so the
					// image reflects the new view; the bytes are then handed to the drawer.
					byte[] imgBytes=mapView.repaint();
					viewDrawer.setImgBytes(imgBytes);
					viewDrawer.addDrawable(new ExpiringDrawable());
					viewDrawer.repaint();
				} catch (JGISException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 将指定的要素作为当前地图视图的中心。
		 */
		private void zoomToFeature(){
			//先对地理范围进行初始化
			MapExtent mapExtent=new MapExtent();
			// Bounds start inverted, west and south at the largest double, east and north at its
			// negation, so the first coordinate sets all four bounds.
			mapExtent.setWest(Double.MAX_VALUE);
			mapExtent.setSouth(Double.MAX_VALUE);
			mapExtent.setEast(-(Double.MAX_VALUE));
			mapExtent.setNorth(-(Double.MAX_VALUE));
			
			// Type value 0 uses the mark location, 1 the line coordinates, and 2 the polygon ring;
			// for other values or null coords the extent stays inverted.
			switch(selectedFeature.getFeatureType().getValue()){
			//点要素
			case 0:
				Coord markLoc=selectedFeature.getMarkLoc();
				mapExtent.setEast(markLoc.getX());
				mapExtent.setWest(markLoc.getX());
				mapExtent.setNorth(markLoc.getY());
				mapExtent.setSouth(markLoc.getY());
				//点要素无法包围
				break;
			//线要素
			case 1:
				Coord[] coords=null;
				Feature[] lineFeatures=selectedFeature.getRelatedFeatures();
				//单个要素
				if(lineFeatures==null){
					coords=selectedFeature.getCoords();
					if(coords!=null){
						for(int j=0;j<coords.length;j++){
							Coord coord=coords[j];
							if(coord.getX()>mapExtent.getEast()){
								mapExtent.setEast(coord.getX());
							}
							if(coord.getX()<mapExtent.getWest()){
								mapExtent.setWest(coord.getX());
							}
							if(coord.getY()>mapExtent.getNorth()){
								mapExtent.setNorth(coord.getY());
							}
							if(coord.getY()<mapExtent.getSouth()){
								mapExtent.setSouth(coord.getY());
							}
						}
					}
				}
				//连线要素
				else{
					for(int i=0;i<lineFeatures.length;i++){
						coords=lineFeatures[i].getCoords();
						if(coords!=null){
							for(int j=0;j<coords.length;j++){
								Coord coord=coords[j];
								if(coord.getX()>mapExtent.getEast()){
									mapExtent.setEast(coord.getX());
								}
								if(coord.getX()<mapExtent.getWest()){
									mapExtent.setWest(coord.getX());
								}
								if(coord.getY()>mapExtent.getNorth()){
									mapExtent.setNorth(coord.getY());
								}
								if(coord.getY()<mapExtent.getSouth()){
									mapExtent.setSouth(coord.getY());
								}
							}
						}
					}
				}
				break;
			//面要素
			case 2:
				// coords is the variable declared in the line case, since switch cases share one
				// scope.
				coords=selectedFeature.getCoords();
				if(coords!=null){
					for(int j=0;j<coords.length;j++){
						Coord coord=coords[j];
						if(coord.getX()>mapExtent.getEast()){
							mapExtent.setEast(coord.getX());
						}
						if(coord.getX()<mapExtent.getWest()){
							mapExtent.setWest(coord.getX());
						}
						if(coord.getY()>mapExtent.getNorth()){
							mapExtent.setNorth(coord.getY());
						}
						if(coord.getY()<mapExtent.getSouth()){
							mapExtent.setSouth(coord.getY());
						}
					}
				}
				break;
			}
			
			//查看当前主视图的地理范围
			MapExtent curMapExtent=mainController.getContext().getMapExtent();
			
			//根据视图宽度计算要素周围包围范围的距离
			double disPerCm=mainController.getContext().getImageExtent().getWidth()*3.0/1000.0;
			double embracingWidth=GeometryUtil.toLongitudeSpan(
					new Coord((float)mapExtent.getCentX(),(float)mapExtent.getCentY()),disPerCm);
			// Half the gap between that span and the feature's width is added on each side; a
			// feature wider than the span gives a negative offset.
			double embracingHalfOffset=(embracingWidth-mapExtent.getWidth())/2;
			//进行扩展，以包括要素周围一圈空白
			mapExtent.expand(embracingHalfOffset,embracingHalfOffset);
			
			//当前主视图的地理范围不包含要素的地理范围时，才重新设置主视图的地理范围
			if(!ExtentUtil.contains(curMapExtent,mapExtent)){
				mainController.getContext().setMapExtent(mapExtent);
			}
		}

		/**
		 * 在一段时间以后自动失效的IDrawable实现。
		 *
		 */
		private class ExpiringDrawable implements IDrawable{

			//15s时间以后失效
			long timeoutMillis=15000;
			/**
			 * The 15-second countdown starts when the drawable is created on double-click.
			 */
			long startTime=System.currentTimeMillis();
			
			public boolean draw(Graphics2D g2) {
				//超时后清除高亮要素并失效
				if((System.currentTimeMillis()-startTime)>timeoutMillis){
					mainController.getContext().setFeatures(null);
					return true;
				}
				return false;
			}
		}
	}
}
