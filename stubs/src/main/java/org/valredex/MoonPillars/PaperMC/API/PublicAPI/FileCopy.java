// Stand-in for the host plugin's public API (not the real one): copies a bundled resource into a
// file.
package org.valredex.MoonPillars.PaperMC.API.PublicAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopy {
    /** Writes the stream to the file, replacing what was there, and closes the stream. */
    public void copy(InputStream in, File file) {
        try (in) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
