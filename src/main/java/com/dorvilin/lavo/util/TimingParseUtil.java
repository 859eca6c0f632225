/*
 * Parses a JSON array of strings into Timing objects, one per element and in the same order.
 */
package com.dorvilin.lavo.util;

import com.dorvilin.lavo.bean.info.Timing;

import java.util.ArrayList;
import java.util.List;

public class TimingParseUtil {

	public static List<Timing> parse(String jsonArrayStr) {
		List<String> list = (List<String>) JsonUtil.jsonToList(jsonArrayStr);
		List<Timing> result = new ArrayList<Timing>();
		for (String s : list) {
			Timing t = new Timing(s);
			result.add(t);
		}
		return result;
	}
}
