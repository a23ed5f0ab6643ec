package me.syvoro.networkcore.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Helpers for writing files.
 */
public class FileUtil {

    /**
     * Writes the stream to the file, replacing what the file held, and closes the stream.
     */
    public static void saveFile(InputStream stream, File file) throws IOException {
        // The stream is closed even when the copy fails; the exception is passed on.
        try {
            Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            stream.close();
        }
    }
}
