/*
 * Serializable record for one listed place: category, coordinates, map position, media files,
 * contact details and a computed distance.
 */
package com.evnevo.macautourism.database;

import java.io.Serializable;

public class MacauList implements Serializable {

	private static final long serialVersionUID = 1L;
	Integer 	id;
	public Integer catid,game,hotelrank;
	public float latitude, longtitude,mapx,mapy;
	public String 	image,audio, name, address, content, contact, email,openhour,image360;
	public Double dis;

//编号
	public void setId(int id) {this.id = id;}
	/**
	 * Unboxes id, so it throws NullPointerException if setId was never called.
	 */
	public int getId() {return this.id;}
	 
}
