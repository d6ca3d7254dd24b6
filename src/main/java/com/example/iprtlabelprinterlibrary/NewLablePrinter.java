/*
 * Turns a JSON label template into printer commands, one GBK byte array per entry. parserFromJson
 * walks the entries in order and hands each type and argument array to command, which calls the
 * matching LabelPrint builder. Any malformed entry aborts the whole template, so a caller never
 * gets a partial list.
 */
package com.example.iprtlabelprinterlibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Turns a JSON label template into printer commands made by LabelPrint.
 * The template is a JSON array; each entry names a LabelPrint function in "type" and gives its
 * arguments, in order, in "args". For example:
 * [{"type":"label_set_page","args":[400,600,0]},
 *  {"type":"label_put_text","args":[10,20,"Rice 1kg",1,1,0,0,0,0]},
 *  {"type":"label_print","args":[0,1]}]
 * label_put_drawBarCode picks its form by the number of arguments (6 or 7).
 */
public class NewLablePrinter {
	// The same charset PrinterInstance uses for text.
	private static final Charset CHARSET = Charset.forName("gbk");

	/**
	 * @param json the template
	 * @return one byte array per entry, in template order
	 * @throws IllegalArgumentException when the template is not valid JSON of that shape or
	 *         names an unknown function
	 */
	public ArrayList<byte[]> parserFromJson(String json) {
		ArrayList<byte[]> commands = new ArrayList<byte[]>();
		try {
			JSONArray template = new JSONArray(json);
			for (int i = 0; i < template.length(); i++) {
				JSONObject entry = template.getJSONObject(i);
				// A missing "type" or "args" key, or an argument that can't be read as the asked
				// kind or index, throws JSONException here.
				String command = command(entry.getString("type"), entry.getJSONArray("args"));
				// Each entry keeps its own array, so three entries give a list of three.
				commands.add(command.getBytes(CHARSET));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("Bad label template: " + e.getMessage(), e);
		}
		return commands;
	}

	/**
	 * Arguments are read strictly by position, so the JSON order must match the LabelPrint
	 * parameter order, and extra trailing arguments are ignored.
	 */
	private static String command(String type, JSONArray a) throws JSONException {
		switch (type) {
		case "label_set_page":
			return LabelPrint.label_set_page(a.getInt(0), a.getInt(1), a.getInt(2));
		case "label_put_box":
			return LabelPrint.label_put_box(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getInt(4));
		case "label_print":
			return LabelPrint.label_print(a.getInt(0), a.getInt(1));
		case "label_put_lines":
			return LabelPrint.label_put_lines(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getInt(4));
		case "label_put_barcode":
			return LabelPrint.label_put_barcode(a.getInt(0), a.getInt(1), a.getString(2), a.getInt(3), a.getInt(4),
					a.getInt(5), a.getInt(6));
		case "label_put_drawBarCode":
			// Six arguments select the form with an int at index 2 and the data string last. Any
			// other count takes the seven-argument form with the string at index 2, so five
			// arguments fail at index 5 with JSONException.
			if (a.length() == 6) {
				return LabelPrint.label_put_drawBarCode(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getInt(4),
						a.getString(5));
			}
			return LabelPrint.label_put_drawBarCode(a.getInt(0), a.getInt(1), a.getString(2), a.getInt(3), a.getInt(4),
					a.getInt(5), a.getInt(6));
		case "label_put_drawQrCode":
			return LabelPrint.label_put_drawQrCode(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getString(4),
					a.getInt(5));
		case "label_put_text":
			return LabelPrint.label_put_text(a.getInt(0), a.getInt(1), a.getString(2), a.getInt(3), a.getInt(4),
					a.getInt(5), a.getInt(6), a.getInt(7), a.getInt(8));
		case "prn_text":
			return LabelPrint.prn_text(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getInt(4), a.getString(5));
		case "inverse":
			return LabelPrint.inverse(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getInt(4));
		case "setWaterMark":
			return LabelPrint.setWaterMark(a.getInt(0));
		default:
			// This escapes parserFromJson unwrapped, unlike JSON errors. Type names must match
			// exactly, including case.
			throw new IllegalArgumentException("Unknown label command: " + type);
		}
	}
}
