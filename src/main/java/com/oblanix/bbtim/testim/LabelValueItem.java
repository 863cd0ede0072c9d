package com.oblanix.bbtim.testim;

/**
 * A labelled value; the label is the key.
 */
public class LabelValueItem extends ImKeyValue {

	public LabelValueItem(String label, String value) {
		super(label, value);
	}
}
