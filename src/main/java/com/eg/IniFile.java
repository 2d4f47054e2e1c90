/*
 * Reads an INI file into an ordered map of sections, each an ordered map of keys to values.
 * Callers read and change entries in memory, and saveFile writes the whole map back. Nothing
 * reaches disk before saveFile, which rebuilds the file from the map alone, so blank lines and any
 * line that is neither a header nor key=value are lost.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain INI file: [SECTION] lines and key=value lines, kept in their order.
 */
public class IniFile {
    private String path;
    private Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    /**
     * @param path the file
     * @param create create the file when it is missing
     */
    public IniFile(String path, boolean create) {
        this.path = path;
        File file = new File(path);
        try {
            if (create && !file.exists()) file.createNewFile();
            BufferedReader in = new BufferedReader(new FileReader(file));
            Map<String, String> section = null;
            String line;
            while ((line = in.readLine()) != null) {
                // Trimming first lets indented headers and keys match.
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    // A repeated header replaces the earlier map, so keys read under the first
                    // copy of that section are lost.
                    section = new LinkedHashMap<>();
                    sections.put(line.substring(1, line.length() - 1), section);
                } else if (section != null && eq > 0) {
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            in.close();
        } catch (IOException e) {
            // A missing file when create is false, or a read error, leaves only the sections read
            // so far.
            System.out.println("Cannot read " + path + ": " + e);
        }
    }

    public String getValue(String section, String key) {
        Map<String, String> keys = sections.get(section);
        // Returns null when either the section or the key is absent.
        return keys == null ? null : keys.get(key);
    }

    public void setValue(String section, String key, String value) {
        // A section that is new goes after all existing ones.
        sections.computeIfAbsent(section, s -> new LinkedHashMap<>()).put(key, value);
    }

    public void saveFile() throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(path));
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            out.println("[" + section.getKey() + "]");
            for (Map.Entry<String, String> key : section.getValue().entrySet())
                out.println(key.getKey() + "=" + key.getValue());
            out.println();
        }
        out.close();
    }
}
