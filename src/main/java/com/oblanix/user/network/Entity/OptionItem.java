package com.oblanix.user.network.Entity;

/**
 * A selectable option. selected starts false until setSelected is called.
 */
public class OptionItem {
	private String value;
	private String tip;
	private String extra;
	private String label;
    private boolean selected;
    
    /**
     * name is stored as label and imgFile as value, so getValue returns the second argument.
     */
    public OptionItem(String name, String imgFile, String tip, String extra){
        this.label =name;
        this.tip = tip;
        this.value = imgFile;
        this.extra = extra;
    }
    
    /**
     * extra stays null with this constructor.
     */
    public OptionItem(String name, String imgFile, String tip){
        this.label =name;
        this.tip = tip;
        this.value = imgFile;
    }
    /**
     * tip and extra both stay null with this constructor.
     */
    public OptionItem(String name, String imgFile){
        this.label =name;
        this.value = imgFile;
    }

	/** Get selected
	 * @return the selected
	 */
	public boolean getSelected() {
		return selected;
	}

	/**
	 * Set selected
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Get value
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set value
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/** Get tip
	 * @return the tip
	 */
	public String getTip() {
		return tip;
	}

	/**
	 * Set tip
	 * @param tip the tip to set
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/** Get extra
	 * @return the extra
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * Set extra
	 * @param extra the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/** Get label
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Set label
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
