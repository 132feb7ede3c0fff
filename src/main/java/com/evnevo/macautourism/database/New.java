/*
 * Serializable news item; getId unboxes id, so calling it before setId throws
 * NullPointerException.
 */
package com.evnevo.macautourism.database;

import java.io.Serializable;

public class New implements Serializable {

	private static final long serialVersionUID = 1L;
	Integer 	id;
	public Integer catid;
	public String 	name, date, content;

	public void setId(int id) {this.id = id;}
	public int getId() {return this.id;}

}
