/*
 * Mutable holder pairing a text label with a position index and a count.
 */
package com.oblanix.bbtim.testim;

public class ImCountedLabel {
	   private String label;
		
	   private int count;
	   private int index;
	   
	   /**
	    * Arguments come as label, index, count, so index precedes count here.
	    */
	   public ImCountedLabel(String label,int index,int count) {
		   this.label=label;
		   this.count=count;
		   this.index=index;
		}
	   
	   
	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
