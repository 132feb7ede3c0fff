/*
 * ORMLite entity for the "coins" table, holding an id and a checked-in flag; OrmDatabaseHelper
 * creates, clears and supplies its DAO.
 */
package com.evnevo.macautourism.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "coins")
public class Coin implements Serializable{

	private static final long serialVersionUID = 8383081518119498584L;
	@DatabaseField
	Integer 	id;
	@DatabaseField
	public boolean 		isCheckedIn;	

	public void setId(int id) {this.id = id;}
	/**
	 * Unboxes the Integer id, so it throws NullPointerException if no id has been set.
	 */
	public int getId() {return this.id;}
}
