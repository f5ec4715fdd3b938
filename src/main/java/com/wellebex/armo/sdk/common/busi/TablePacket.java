package com.wellebex.armo.sdk.common.busi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of named text columns, the body of a request to the quote/trade server and of its
 * reply. Encoded as UTF-8 text: the column names on the first line, then one line a row, the
 * fields separated by tabs (a backslash escapes tab, newline and itself).
 */
public class TablePacket {
    private int subSystemNo;
    private int functionId;
    private final List<String> columns = new ArrayList<String>();
    private final List<List<String>> rows = new ArrayList<List<String>>();
    private int index;

    /** A request to the given sub-system and function. */
    public TablePacket(int subSystemNo, int functionId) {
        this.subSystemNo = subSystemNo;
        this.functionId = functionId;
    }

    /** A reply read from its bytes; the cursor stands on the first row. */
    public TablePacket(byte[] body) {
        if (body == null || body.length == 0) {
            return;
        }
        String[] lines = new String(body, StandardCharsets.UTF_8).split("\n", -1);
        columns.addAll(split(lines[0]));
        for (int i = 1; i < lines.length; i++) {
            rows.add(split(lines[i]));
        }
    }

    public int getSubSystemNo() {
        return subSystemNo;
    }

    public int getFunctionId() {
        return functionId;
    }

    public int getRowCount() {
        return rows.size();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void moveToFirst() {
        index = 0;
    }

    /** The value of the column in the current row, or null when there is no such column or row. */
    public String getString(String column) {
        int c = columns.indexOf(column);
        if (c < 0 || index < 0 || index >= rows.size()) {
            return null;
        }
        List<String> row = rows.get(index);
        return c < row.size() ? row.get(c) : null;
    }

    /** Adds an empty row and moves the cursor to it. */
    public void appendRow() {
        rows.add(new ArrayList<String>());
        index = rows.size() - 1;
    }

    /** Sets a column of the current row (the first row of a request is made on the first call). */
    public void setInfoByParam(String column, String value) {
        if (rows.isEmpty()) {
            appendRow();
        }
        int c = columns.indexOf(column);
        if (c < 0) {
            columns.add(column);
            c = columns.size() - 1;
        }
        List<String> row = rows.get(index);
        while (row.size() <= c) {
            row.add("");
        }
        row.set(c, value == null ? "" : value);
    }

    public byte[] toByteArray() {
        StringBuilder sb = new StringBuilder();
        join(sb, columns);
        for (List<String> row : rows) {
            sb.append('\n');
            join(sb, row);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void join(StringBuilder sb, List<String> fields) {
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append('\t');
            }
            sb.append(fields.get(i).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"));
        }
    }

    private static List<String> split(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\\' && i + 1 < line.length()) {
                char next = line.charAt(++i);
                field.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
            } else if (ch == '\t') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(ch);
            }
        }
        fields.add(field.toString());
        return fields;
    }
}
