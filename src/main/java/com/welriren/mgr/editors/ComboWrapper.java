/*
 * Hides the choice between a native Combo and a custom CCombo behind one object. create picks the
 * widget class from the toolkit's border style and stores it, and each other method checks the
 * stored control with instanceof and forwards the call to the matching widget. create must run
 * before any other method, either through the three-argument constructor or called directly after
 * the no-argument one.
 */
package com.welriren.mgr.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wraps either a Combo or a CCombo, depending on the toolkit's border style.
 */
public class ComboWrapper{

	/**
	 * Either a Combo or a CCombo once create has run. Before that it is null, so every forwarding
	 * method takes the CCombo branch and fails with a NullPointerException.
	 */
	private Control control;
	
	public ComboWrapper(){
	} 
	
	public ComboWrapper(Composite parent, FormToolkit toolkit, int style) {
		
		create(parent,toolkit,style);

	}
	
	public void addSelectionListener(SelectionListener listener){
		if(this.control instanceof Combo){
			((Combo) this.control).addSelectionListener(listener);
		}else{
			((CCombo) this.control).addSelectionListener(listener);
		}
	}
	
	public void addModifyListener(ModifyListener listener){
		if(this.control instanceof Combo){
			((Combo) this.control).addModifyListener(listener);
		}else{
			((CCombo) this.control).addModifyListener(listener);
		}
	}
	
	public void addKeyListener(KeyListener listener){
		if(this.control instanceof Combo){
			((Combo) this.control).addKeyListener(listener);
		}else{
			((CCombo) this.control).addKeyListener(listener);
		}
	}

	public void create(Composite parent,FormToolkit toolkit,int style){
		// Only a toolkit whose border style is SWT.BORDER gets a bordered native Combo. Any other
		// style, such as SWT.NONE, yields a flat CCombo instead, with the caller's style bits kept
		// in both cases.
		if(toolkit.getBorderStyle() == SWT.BORDER){
			this.control = new Combo(parent, style | SWT.BORDER);	
		}else{
			this.control = new CCombo(parent, style | SWT.FLAT);
		}
		toolkit.adapt(this.control,true,true);
	}
	
	public Control getControl(){
		return this.control;
	}
	
	 public int getSelectionIndex(){
		 if(this.control instanceof Combo)
			 return ((Combo) this.control).getSelectionIndex();
		 else
			 return ((CCombo) this.control).getSelectionIndex();
	 }

	/**
	 * Valid indices run from 0 up to the current item count.
	 */
	public void addItemAt(String item, int index) {//inserted before the specified index
		if(this.control instanceof Combo){
			((Combo) this.control).add(item,index);
		}else{
			((CCombo) this.control).add(item,index);
		}
	}

	public void addItem(String item) {
		if(this.control instanceof Combo){
			((Combo) this.control).add(item);
		}else{
			((CCombo) this.control).add(item);
		}
	}

	public void selectIndex(int index) {
		if(this.control instanceof Combo){
			((Combo) this.control).select(index);
		}else{
			((CCombo) this.control).select(index);
		}
	}
	
	public String getSelectedItem(){
		if(this.control instanceof Combo){
			// With nothing selected, getSelectionIndex returns -1, and getItem(-1) throws an
			// IllegalArgumentException rather than returning null.
			return ((Combo) this.control).getItem(getSelectionIndex());
		}else{
			return ((CCombo) this.control).getItem(getSelectionIndex());
		}	
	}
	
	public void setSelectedText(String text){
		if(this.control instanceof Combo){
			((Combo) this.control).setText(text);
		}else{
			((CCombo) this.control).setText(text);
		}	
	}
	
	public String getText(){
		if(this.control instanceof Combo){
			return ((Combo) this.control).getText();
		}else{
			return ((CCombo) this.control).getText();
		}
	}

	public void setItems(String[] items) {
		if(this.control instanceof Combo){
			((Combo) this.control).setItems(items);
		}else{
			((CCombo) this.control).setItems(items);
		}
	}
}
