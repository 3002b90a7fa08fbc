package com.cysanix.smarttouch.sem.tools.dao;

import com.google.gson.Gson;

import kr.co.cymetor.utils.LOG;

public abstract class AbstractDao {
	
	/**
	 * 전달된 객체를 Json 형태의 문자열로 변환하여 로그에 출력한다.
	 */
	public void dump(Object src) {
		LOG.warning(">> dump() : [%s]", src);
		
		Gson	gson	= new Gson();
		String	dumpString	= gson.toJson(src);
		LOG.warning(dumpString);
	}
	
	/** 전달된 객체를 Json 형태의 문자열로 리턴한다. */
	public String toString(Object src) {
		// This overloads Object.toString() rather than overriding it. Gson takes the JSON keys
		// from the field names, not the getters.
		Gson	gson	= new Gson();
		return gson.toJson(src);
	}
}
