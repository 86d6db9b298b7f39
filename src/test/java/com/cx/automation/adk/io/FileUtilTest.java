/*
 * Tests FileUtil against the classpath resource params.properties and files made in a temporary
 * folder. The tests cover resource lookup, property loading and splitting, reading and searching
 * text, finding the newest file or directory, recursive listing, and creating files. Properties
 * have no order, so the split rows are compared as sets.
 */
package com.cx.automation.adk.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void classpathResourcesAreFoundLoadedAndSplit() throws Exception {
        // params.properties holds row1=alice,admin and a second row bob,guest.
        String path = FileUtil.getAbsolutePath("params.properties");
        assertTrue(new File(path).isAbsolute() && new File(path).isFile());
        // A missing resource gives null, not an exception.
        assertNull(FileUtil.getAbsolutePath("missing.properties"));

        Properties props = FileUtil.loadPropFile("params.properties");
        assertEquals("alice,admin", props.getProperty("row1"));
        assertNull(FileUtil.loadPropFile("missing.properties"));

        assertEquals(rows("alice|admin", "bob|guest"), joined(FileUtil.splitPropFile("params.properties", ",")));
        // An empty separator leaves each value whole: "alice,admin" joins to itself, so the row
        // has one element.
        assertEquals(rows("alice,admin", "bob,guest"), joined(FileUtil.splitPropFile("params.properties", "")));
    }

    public static Set<String> rows(String... rows) {
        return new HashSet<>(Arrays.asList(rows));
    }

    /**
     * The rows, each with its values joined by "|", in a set: properties have no order.
     */
    public static Set<String> joined(List<String[]> rows) {
        Set<String> joined = new HashSet<>();
        for (String[] row : rows) {
            joined.add(String.join("|", row));
        }
        return joined;
    }

    @Test
    public void textFilesAreReadAndSearched() throws Exception {
        File file = folder.newFile("log.txt");
        FileUtils.writeStringToFile(file, "start\nuser=alice\nend user\n", StandardCharsets.UTF_8);

        assertEquals("start\nuser=alice\nend user\n", FileUtil.getFileContent(file.getPath()));
        // A missing file gives null.
        assertNull(FileUtil.getFileContent(new File(folder.getRoot(), "none.txt").getPath()));
        assertTrue(FileUtil.isStringExistInFile(file, "alice"));
        assertFalse(FileUtil.isStringExistInFile(file, "bob"));
        // "user=alice" comes before "end user", so this shows the first matching line is returned.
        assertEquals("user=alice", FileUtil.getFirstLineContainsString(file, "user"));
        assertNull(FileUtil.getFirstLineContainsString(file, "bob"));
    }

    @Test
    public void searchesCloseTheFile() throws Exception {
        File file = folder.newFile("log.txt");
        FileUtils.writeStringToFile(file, "user=alice\n", StandardCharsets.UTF_8);
        // The cast works only on Unix-like JVMs; on others it throws ClassCastException.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 100; i++) {
            FileUtil.isStringExistInFile(file, "alice");
            FileUtil.getFirstLineContainsString(file, "bob");
        }
        // 100 rounds of two searches would leak 200 descriptors if either search left its file
        // open; 10 leaves room for descriptors opened elsewhere.
        assertTrue(os.getOpenFileDescriptorCount() < open + 10);
    }

    @Test
    public void directoriesAreSearched() throws Exception {
        File root = folder.getRoot();
        File old = folder.newFile("old.txt");
        File recent = folder.newFile("recent.txt");
        File oldDir = folder.newFolder("a");
        File recentDir = folder.newFolder("b");
        // nested.txt is created before the timestamps are set, so creating it cannot move b's time
        // back past 2000000.
        File nested = folder.newFile("b/nested.txt");
        // Fixed times in milliseconds make the order independent of how fast the files were
        // created.
        old.setLastModified(1000000L);
        recent.setLastModified(2000000L);
        oldDir.setLastModified(1000000L);
        recentDir.setLastModified(2000000L);

        // nested.txt has the current time, newer than recent.txt, so returning recent.txt shows
        // this search stays at the top level and skips directories.
        assertEquals(recent, FileUtil.getLastModifiedFile(root.getPath()));
        assertEquals(recentDir, FileUtil.getLastModifiedDir(root.getPath()));
        // A file path rather than a directory gives null.
        assertNull(FileUtil.getLastModifiedFile(old.getPath()));
        // The listing recurses into b and returns files only; the directories a and b are left
        // out.
        assertEquals(new HashSet<>(Arrays.asList(old, recent, nested)), new HashSet<>(FileUtil.getAllFilesFromDir(root)));
        assertEquals(nested, FileUtil.getFileFromDir(root, "nested.txt"));
        // The name match is case-sensitive.
        assertNull(FileUtil.getFileFromDir(root, "NESTED.txt"));

        File created = FileUtil.createFileInDir(oldDir.getPath(), "new.txt");
        assertTrue(created.isFile());
        FileUtils.writeStringToFile(created, "kept", StandardCharsets.UTF_8);
        // A second call returns the existing file and leaves its content "kept" untouched.
        assertEquals(created, FileUtil.createFileInDir(oldDir.getPath(), "new.txt"));
        assertEquals("kept", FileUtils.readFileToString(created, StandardCharsets.UTF_8));
    }
}
