/*
 * Checks the file logger on Robolectric's mounted external storage. A single test writes at each
 * level, switches the log level, forces a rotation by padding the live file to Logger.MAX_SIZE,
 * and packs both files into a gzipped tar. Every step shares the same 7.txt and 7-bak.txt, so each
 * assertion reads what the earlier steps left, and reordering them changes what the files hold.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Reads the whole file in the platform's default charset, which is enough for the ASCII lines
     * the test writes.
     */
    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void writesByLevelRotatesAtMaxSizeAndPacksBothLogs() throws Exception {
        // Marks external storage as mounted so the log directory under it can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Hdd_7/Log");
        File log = new File(dir, "7.txt");
        File bak = new File(dir, "7-bak.txt");
        Logger.init();
        Logger.trace("T", "debug settings trace");
        // The first line carries an "i" level tag followed by a tab and this process's pid.
        assertTrue(text(log).contains("i\t" + android.os.Process.myPid()));
        assertTrue(text(log).contains("T\tdebug settings trace\r\n"));

        // openLog refuses LEVEL_NO_LOG and accepts LEVEL_KEYPATH, and under LEVEL_KEYPATH even
        // error lines are dropped.
        assertFalse(Logger.openLog(Logger.LEVEL_NO_LOG));
        assertTrue(Logger.openLog(Logger.LEVEL_KEYPATH));
        Logger.error("T", "keypath hides errors");
        // After closeLog, warnings are dropped but errors still reach the file, tagged "e".
        Logger.closeLog();
        Logger.warn("T", "closed hides warnings");
        Logger.error("T", "closed keeps errors");
        String written = text(log);
        assertFalse(written.contains("hides"));
        assertTrue(written.contains("e\t") && written.contains("closed keeps errors"));

        // Pads the live file to exactly MAX_SIZE so the next write crosses the limit.
        try (RandomAccessFile grow = new RandomAccessFile(log, "rw")) {
            grow.setLength(Logger.MAX_SIZE);
        }
        // This line goes into the full file, which becomes 7-bak.txt at about MAX_SIZE, within 200
        // bytes; the next line starts a fresh 7.txt without the older text.
        Logger.error("T", "the line that fills it");
        Logger.error("T", "after rotation");
        assertTrue(text(bak).contains("the line that fills it"));
        assertEquals(Logger.MAX_SIZE, bak.length(), 200);
        assertTrue(text(log).contains("after rotation") && !text(log).contains("keeps"));

        // The archive is written to the log directory as upload.tgz and holds the two log files
        // under their bare names.
        String packed = Logger.compiressAndTarLog();
        assertEquals(new File(dir, "upload.tgz").getPath(), packed);
        Set<String> names = new HashSet<>();
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(packed)))) {
            for (var entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        assertEquals(Set.of("7.txt", "7-bak.txt"), names);
    }
}
