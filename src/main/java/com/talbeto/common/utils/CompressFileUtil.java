/*
 * Reads and writes tar archives and gzip streams with Apache Commons Compress. Each method does
 * one step only, so a .tgz needs a tar call and a gzip call in turn. All byte copying goes through
 * one loop with an 8 KB buffer.
 */
package com.talbeto.common.utils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * tar and gzip, applied one at a time: a .tgz is gzip over tar.
 */
public class CompressFileUtil {

    /**
     * Packs the files, each under its own name, into a tar at tarPath.
     */
    public static void tarCompression(String[] files, String tarPath) throws IOException {
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tarPath))) {
            // POSIX mode writes names longer than 100 characters into PAX headers instead of
            // failing.
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (String path : files) {
                File file = new File(path);
                // Each entry is named by the file name alone, so folders are flattened, and two
                // files with the same name become two entries with the same name. The entry's size
                // is read from the file and must match the bytes copied next.
                out.putArchiveEntry(new TarArchiveEntry(file, file.getName()));
                Files.copy(file.toPath(), out);
                out.closeArchiveEntry();
            }
        }
    }

    /**
     * Unpacks the tar at tarPath into dir, keeping its folders.
     */
    public static void tarDecompression(String tarPath, String dir) throws IOException {
        try (TarArchiveInputStream in = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tarPath)))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry's name is resolved under dir. Folders are created, and files overwrite
                // any file already there.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here because a file's folder entry may come later in
                    // the archive, or not at all.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // copy stops at the end of the current entry, because the tar stream
                        // returns -1 there.
                        copy(in, out);
                    }
                }
            }
        }
    }

    public static void gzipCompression(InputStream in, OutputStream out) throws IOException {
        // Closing the gzip stream writes the gzip trailer and also closes out; in stays open for
        // the caller.
        try (GzipCompressorOutputStream gzip = new GzipCompressorOutputStream(out)) {
            copy(in, gzip);
        }
    }

    public static void gzipDecompression(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; out is only flushed, and the caller closes both.
        copy(new GzipCompressorInputStream(in), out);
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
