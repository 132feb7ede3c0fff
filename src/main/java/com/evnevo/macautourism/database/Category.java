/*
 * Serializable category record; id and type stay null until their int setters are called.
 */
package com.evnevo.macautourism.database;

import java.io.Serializable;

public class Category implements Serializable {

	private static final long serialVersionUID = 1L;
	Integer 	id, type;
	public String 	name;

	public void setId(int id) {this.id = id;}
	public void setType(int type) {this.type = type;}

}
