package com.oblanix.user.network.Entity;

public class OrderItem {
	private String name;
	/**
	 * The only constructor always overwrites this 1, so the default never survives construction.
	 */
	private int quantity=1;
	private double price;
	private double discount;
	
	/** constructor
	 * 
	 * @param name
	 * @param quantity
	 * @param price
	 */
	public OrderItem(String name,int quantity,double price) {
		this.name = name;
		this.quantity = quantity;
		this.price = price;
    }
	
	/** Get name
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * Set name
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/** Get quantity
	 * @return the quantity
	 */
	public int getQuantity() {
		return quantity;
	}
	/**
	 * Set quantity
	 * @param quantity the quantity to set
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	/** Get price
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}
	/**
	 * Set price
	 * @param price the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * Price times quantity, for example 2.5 × 3 = 7.5. The result is a double, so totals can carry
	 * floating-point rounding.
	 */
	public double getSubtotal(){
		return price*quantity;
	}

	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	
}
