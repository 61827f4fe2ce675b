/*
 * Paged table payload whose total_count, pos and data fields mirror the JSON shape in the class
 * comment; every setter returns this, so calls can be chained.
 */
package com.calleto.web.core.webix;

import java.util.List;

public class Datatable extends Webix {

	/*
	 * 总格式:
	 * total_count: 10200,
	  pos:0,
	  data:[
	    {id:"1", obj1:"aaa", obj2:"bbb", obj3:"ccc"},
	    {id:"2", obj1:"aaa", obj2:"bbb", obj3:"ccc"},
	    {id:"3", obj1:"aaa", obj2:"bbb", obj3:"ccc"},
	    ...
	  ]
	 */
	
	private long total_count = 0;
	/**
	 * Position reported alongside data; it starts at 0 unless a constructor, setPos or newPage
	 * sets it.
	 */
	private long pos = 0;
	private Object data = null;
	

	public Datatable(){
		
	}
	
	public Datatable(long total_count,long pos,Object data){
		this.total_count = total_count;
		this.pos = pos;
		this.data = data;
	}

	/**
	 * Switches to another page by replacing pos and data while keeping total_count, so one
	 * instance can be reused across pages of the same result.
	 */
	public Datatable newPage(long pos,List<Object> data){
		this.pos = pos;
		this.data = data;
		return this;
	}
	

	public final long getTotal_count() {
		return total_count;
	}

	public final Datatable setTotal_count(long total_count) {
		this.total_count = total_count;
		return this;
	}

	public final long getPos() {
		return pos;
	}

	public final Datatable setPos(long pos) {
		this.pos = pos;
		return this;
	}

	public final Object getData() {
		return data;
	}

	public final Datatable setData(Object data) {
		this.data = data;
		return this;
	}
	
}
