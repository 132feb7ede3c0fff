/*
 * Stores a user's multi-day trip in one string column. setDaysTrip joins each day's ids with ","
 * and the days with ";". getDaysTrips splits that text back into one Integer array per day, using
 * the private helpers splitStr and splitToint. The id and the encoded text are persisted to the
 * "customtrips" table through ORMLite.
 */
package com.evnevo.macautourism.database;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "customtrips")
public class CustomTrip implements Serializable {

	private static final long serialVersionUID = 9011385079953277157L;
	@DatabaseField
	Integer 			id;
	@DatabaseField
	String 		daystirpid;	

	public void setId(int id) {this.id = id;}
	public int getId() {return this.id;}
	
	/**
	 * A null or empty input returns early and keeps the previous daystirpid. Null or empty day
	 * arrays are skipped, so the days after them shift position; for example, [[4,7],[],[9]]
	 * becomes "4,7;9".
	 */
	public void setDaysTrip(List<Integer[]> listids)
	{
		if(listids==null|| listids.size()==0)
			return;
		List<String> list=new ArrayList<String>();
			for (Integer[] intids : listids) {
				if(intids!=null&&intids.length>0){
				String strids=Join(intids, ",");
				list.add(strids);
				}
			}
		daystirpid=Join(list, ";");
		Log.d("", "daystirpid:"+daystirpid);
	}
	
	 /**
     * 读取用户自定义行程内容
     * **/
	public List<Integer[]> getDaysTrips()
	{
		// Returns null rather than an empty list when nothing is stored. Empty segments are
		// dropped, so "4,7;;9" decodes to two days, [4,7] and [9].
		List<String> list=splitStr(daystirpid, ";");
		List<Integer[]> listids=null;
		if(list!=null&&list.size()!=0){
			listids=new ArrayList<Integer[]>();	
		for (String strids : list) {
			 Integer[] intids= splitToint(strids);
			 listids.add(intids);
		}
		}
		
		return listids;
	}
	
	List<String> splitStr(String str,String Reg)
	{
		List<String> list=new ArrayList<String>(); 
		if (str != null && !str.isEmpty()) {
			// String.split takes a regular expression, but the ";" and "," separators passed here
			// have no special meaning in one.
			String[] ids = str.split(Reg);
			for (String id : ids) {
				if (!id.isEmpty()) {
					list.add(id);
				}
			}
		}
		return list;
	}
	
	private  Integer[] splitToint(String str) {
    	List<Integer> list=new ArrayList<Integer>();   	
    	if (!str.isEmpty()) {
    		String[] ids = str.split(",");
    		for (String id : ids) {
    			if (!id.isEmpty()) {
    				// Integer.valueOf throws NumberFormatException on non-numeric text, and ids of
    				// zero or below are discarded, so "0,5" decodes to [5].
    				Integer _id = Integer.valueOf(id);
    				if(_id>0){
    					list.add(_id);
    				}
    			}
    		}
    	}
    	return list.toArray(new Integer[list.size()]);
    }
    
	private String Join(Integer[] array ,String flag){
		String str="";	
		if(array==null||array.length==0)
			return str;
		int len=array.length;
		StringBuilder sb = new StringBuilder();
	    for (int i=0;i<len;i++) {
	        sb.append(array[i]);
	        if ((i+1) < len){
	            sb.append(flag);
	        }
	    }
	    str= sb.toString();
	    return str;
	}
	
	String Join(List<String> list ,String flag){
		String str="";	
		if(list==null||list.size()==0)
			return str;
		int len=list.size();
		StringBuilder sb = new StringBuilder();
	    for (int i=0;i<len;i++) {
	        sb.append(list.get(i));
	        if ((i+1) < len){
	            sb.append(flag);
	        }
	    }
	    str= sb.toString();
	    return str;
	}
}
