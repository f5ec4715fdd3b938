package com.wellebex.message.template;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the protocol template kept under a key, the template file's path.
 */
public class TemplateParser {
    private final String path;

    public TemplateParser(String path) {
        this.path = path;
    }

    /** The template's bytes, or null when there is none under the key. */
    public byte[] parse() {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }
}
