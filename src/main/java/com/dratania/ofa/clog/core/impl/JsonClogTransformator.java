/*
 * Converts crash records to and from a single JSON object with keys id, time, classType, message,
 * packname and stack. Any JSON error is wrapped in TransformerException.
 */
package com.dratania.ofa.clog.core.impl;

import com.dratania.ofa.clog.core.ClogTransformator;
import com.dratania.ofa.clog.core.CrachInfo;

import javax.xml.transform.TransformerException;

import org.json.JSONObject;

/**
 * 采用JSON格式存储
 */
public class JsonClogTransformator implements ClogTransformator {

	@Override
	public String transform(CrachInfo info) throws TransformerException {
		JSONObject jo = new JSONObject();
		try {
			// JSONObject.put with a null value leaves the key out, so unset fields are absent from
			// the output.
			jo.put("id", info.getId());
			jo.put("time", info.getTime());
			jo.put("classType", info.getExceptionName());
			jo.put("message", info.getMessage());
			jo.put("packname", info.getPackname());
			jo.put("stack", info.getStack());
		} catch (Exception e) {
			throw new TransformerException(e);
		}
		return jo.toString();
	}

	@Override
	public CrachInfo transform(String info) throws TransformerException {
		CrachInfo crachInfo = new CrachInfo();
		try {
			JSONObject jo = new JSONObject(info);
			// optString returns "" and optLong returns 0 for absent keys, so missing fields come
			// back as empty strings and time 0, never null.
			crachInfo.setId(jo.optString("id"));
			crachInfo.setTime(jo.optLong("time"));
			crachInfo.setExceptionName(jo.optString("classType"));
			crachInfo.setMessage(jo.optString("message"));
			crachInfo.setPackname(jo.optString("packname"));
			crachInfo.setStack(jo.optString("stack"));
		} catch (Exception e) {
			throw new TransformerException(e);
		}
		return crachInfo;
	}

}
