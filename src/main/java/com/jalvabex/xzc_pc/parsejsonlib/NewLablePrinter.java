/*
 * Joins a JSON label template into a single GBK byte array, returned as the only element of a
 * list. Only label_set_page and label_print are accepted. Each entry's command is appended in
 * template order.
 */
package com.jalvabex.xzc_pc.parsejsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Turns a JSON label template into printer commands made by LabelPrint.
 * The template is a JSON array; each entry names a LabelPrint function in "type" and gives its
 * arguments, in order, in "args". For example:
 * [{"type":"label_set_page","args":[400,600,0]}, {"type":"label_print","args":[0,1]}]
 */
public class NewLablePrinter {
    // The same charset PrinterInstance uses for text.
    private static final Charset CHARSET = Charset.forName("gbk");

    /**
     * @param json the template
     * @return a list holding one byte array: the whole label's commands in template order
     *         (PrinterInstance.prn_date sends the first array only)
     * @throws IllegalArgumentException when the template is not valid JSON of that shape or
     *         names an unknown function
     */
    public static ArrayList<byte[]> parserFromJson(String json) {
        // ByteArrayOutputStream.write with an offset never throws IOException, so only JSON errors
        // need catching.
        ByteArrayOutputStream label = new ByteArrayOutputStream();
        try {
            JSONArray template = new JSONArray(json);
            for (int i = 0; i < template.length(); i++) {
                JSONObject entry = template.getJSONObject(i);
                byte[] command = command(entry.getString("type"), entry.getJSONArray("args")).getBytes(CHARSET);
                label.write(command, 0, command.length);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad label template: " + e.getMessage(), e);
        }
        // An empty template still yields a list of one array, of length zero.
        ArrayList<byte[]> commands = new ArrayList<byte[]>();
        commands.add(label.toByteArray());
        return commands;
    }

    private static String command(String type, JSONArray a) throws JSONException {
        switch (type) {
            case "label_set_page":
                return LabelPrint.label_set_page(a.getInt(0), a.getInt(1), a.getInt(2));
            case "label_print":
                return LabelPrint.label_print(a.getInt(0), a.getInt(1));
            default:
                // Every other type, such as label_put_text, is rejected here.
                throw new IllegalArgumentException("Unknown label command: " + type);
        }
    }
}
