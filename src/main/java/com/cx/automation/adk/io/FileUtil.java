/*
 * Static helpers for reading classpath resources and property files, finding the newest file or
 * subdirectory in a directory, searching text files line by line, and walking directory trees. The
 * remote helpers wrap a single file operation between impersonate and revertToSelf calls on a
 * fresh Impersonator, with the revert in a finally block so it runs even when the operation
 * throws. Most helpers log failures and return null or false instead of throwing, so callers must
 * check the result. The remote-directory listing and file lookup both reuse the recursive tree
 * walk near the end of the class.
 */
package com.cx.automation.adk.io;

import com.cx.automation.adk.jna.Impersonator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Method describes getting absolute path from relative path.
     *
     * @param relativePath - classpath-relative path of the resource
     * @return - absolute path, or null if the resource can't be resolved
     */
    public static String getAbsolutePath(final String relativePath) {
        // Looks the path up on the default class loader, so it is relative to the classpath roots,
        // not the working directory.
        URL resource = ClassUtils.getDefaultClassLoader().getResource(relativePath);
        File file = null;
        if (resource != null) {
            try {
                // Paths.get on a URI needs a file-system URI; a plain file: URL on disk converts
                // directly. A URISyntaxException is only logged, and the method then returns null.
                file = Paths.get(resource.toURI()).toFile();
            } catch (URISyntaxException e) {
                log.error("Fail to get URI for resource: '" + relativePath + "'.", e);
            }
        }
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * The method describes loading a property file.
     * After file loading the method extracting all properties to separated arrays.
     *
     * @param propFile      - path to properties file
     * @param splitByString - property values separator; if empty, values are not split.
     */
    public static List<String[]> splitPropFile(String propFile, String splitByString) {
        List<String[]> param = new ArrayList<>();
        Properties properties = null;
        try {
            properties = loadPropFile(propFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Fail to load property file");
        }
        // loadPropFile returns null for a missing file.
        if (properties == null) {
            throw new RuntimeException("No property file: " + propFile);
        }
        // With no separator, each value becomes a one-element array. Values come from a Hashtable,
        // so their order is not the order of lines in the file.
        if (StringUtils.isEmpty(splitByString)) {
            for (Object val : properties.values()) {
                String[] arg = {(String) val};
                param.add(arg);
            }
        } else {
            for (Object val : properties.values()) {
                // String.split takes a regular expression, so a separator such as "|" or "." is
                // read as regex syntax. With ",", the value "a,b,c" gives {"a", "b", "c"}.
                String[] arg = ((String) val).split(splitByString);
                param.add(arg);
            }
        }
        return param;
    }

    /**
     * This method loads properties from file to java Map object.
     *
     * @param relativePropPath - relative path
     * @return - return properties from file, or null if the file isn't found
     */
    public static Properties loadPropFile(final String relativePropPath) throws IOException {
        Properties props = new Properties();
        ClassLoader defaultClassLoader = ClassUtils.getDefaultClassLoader();
        // Resolved from the classpath, the same way getAbsolutePath resolves resources.
        InputStream propsStream = defaultClassLoader.getResourceAsStream(relativePropPath);

        if (propsStream != null) {
            try {
                props.load(propsStream);
            } catch (IOException e) {
                log.error("Fail to load property file from classpath.", e);
                // The read error is logged with its cause, but the new IOException carries only
                // the message.
                throw new IOException("Fail to load property file from classpath.");
            } finally {
                try {
                    propsStream.close();
                } catch (IOException ex) {
                    log.error("failed to close input stream", ex );
                }
            }
        } else {
            log.info("No property file.");
            // A missing resource returns null rather than throwing, which is why splitPropFile
            // checks for null separately.
            return null;
        }
        return props;
    }

    /**
     * Reads the whole file into one String. If the file can't be opened or read, the error is
     * logged and null is returned.
     */
    public static String getFileContent(final String absoluteFilePath) {
        FileInputStream inputStream = null;
        String fileContent = null;
        try {
            inputStream = new FileInputStream(absoluteFilePath);
            // This IOUtils overload takes no charset, so the bytes are decoded with the platform
            // default encoding.
            fileContent = IOUtils.toString(inputStream);
        } catch (IOException e) {
            log.error("Fail to read file.", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("Fail to read file.", e);
                }
            }
        }
        return fileContent;
    }

    /**
     * Returns the newest regular file directly inside dirPath; subdirectories are neither returned
     * nor searched. A path that is not a directory, or an empty directory, gives null.
     */
    public static File getLastModifiedFile(final String dirPath) {
        File dir = new File(dirPath);
        File lastModifiedFile = null;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });
            // Starting below any real timestamp means the first file always becomes the candidate,
            // even one whose lastModified is 0.
            long lastMod = Long.MIN_VALUE;
            for (File file : files) {
                // The comparison is strict, so when timestamps tie, the file listed first wins.
                if (file.lastModified() > lastMod) {
                    lastModifiedFile = file;
                    lastMod = file.lastModified();
                }
            }
        } else {
            log.error("Location: '" + dirPath + "' is not a directory.");
        }
        return lastModifiedFile;
    }

    /**
     * Works like getLastModifiedFile but considers only immediate subdirectories, with the same
     * null and tie rules.
     */
    public static File getLastModifiedDir(final String dirPath) {
        File rootDir = new File(dirPath);
        File lastModifiedDir = null;
        if (rootDir.isDirectory()) {
            File[] dirs = rootDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            long lastMod = Long.MIN_VALUE;
            for (File dir : dirs) {
                if (dir.lastModified() > lastMod) {
                    lastModifiedDir = dir;
                    lastMod = dir.lastModified();
                }
            }
        } else {
            log.error("Location: '" + dirPath + "' is not a directory.");
        }
        return lastModifiedDir;
    }

    /**
     * Plain substring match on each line. A missing file is logged and gives false, the same
     * result as no match.
     */
    public static boolean isStringExistInFile(final File txtFile, final String string) {
        try (Scanner scanner = new Scanner(txtFile)) {
            int lineNum = 0;
            while(scanner.hasNextLine()){
                String line = scanner.nextLine();
                lineNum++;
                if(line.contains(string)){
                    log.debug("Founded '" + string + "' on line: " + lineNum);
                    return true;
                }
            }
        } catch(FileNotFoundException e){
            log.error("File doesn't exist.", e);
        }
        return false;
    }

    /**
     * Returns the first line that contains text. It returns null when no line matches or when the
     * file doesn't exist.
     */
    public static String getFirstLineContainsString(final File txtFile, final String text) {
        String line = null;
        try (Scanner scanner = new Scanner(txtFile)) {
            int lineNum = 0;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                lineNum++;
                if (line.contains(text)) {
                    log.debug("Founded '" + text + "' on line: " + lineNum);
                    return line;
                }
                // Cleared after each miss so the method returns null, not the file's last line,
                // when nothing matches.
                line = null;
            }
        } catch(FileNotFoundException e){
            log.error("File doesn't exist.", e);
        }
        return line;
    }

    /**
     * Copies file into destDirPath under the given credentials. Returns false only when the copy
     * throws an IOException.
     */
    public static boolean copyFileToRemoteDir(String user, String domain, String password, String destDirPath, File file) {
        Impersonator impersonator = new Impersonator();
        // Called before the try block, so revertToSelf in the finally block only pairs with an
        // impersonate call that returned normally.
        impersonator.impersonate(user, domain, password);
        try {
            FileUtils.copyFileToDirectory(file, new File(destDirPath));
        } catch (IOException e) {
            log.error("Fail to copy file, destination: " + destDirPath, e);
            return false;
        } finally {
            impersonator.revertToSelf();
        }
        return true;
    }

    /**
     * The existence check runs between impersonate and revertToSelf; the result is saved first so
     * the revert happens before returning.
     */
    public static boolean isRemoteFileExists(String user, String domain, String password, String path) {
        Impersonator impersonator = new Impersonator();
        boolean exists;
        impersonator.impersonate(user, domain, password);
        try {
            File file = new File(path);
            exists = file.exists();
        } finally {
            impersonator.revertToSelf();
        }
        return exists;
    }

    public static boolean deleteRemoteFile(String user, String domain, String password, String path) {
        Impersonator impersonator = new Impersonator();
        boolean delete;
        impersonator.impersonate(user, domain, password);
        try {
            File file = new File(path);
            delete = file.delete();
        } finally {
            impersonator.revertToSelf();
        }
        return delete;
    }

    public static List<File> getAllFilesFromRemoteDir(String user, String domain, String password, String dirPath) {
        List<File> allFilesFromDir = null;
        Impersonator impersonator = new Impersonator();
        impersonator.impersonate(user, domain, password);
        try {
            allFilesFromDir = getAllFilesFromDir(new File(dirPath));
        } finally {
            impersonator.revertToSelf();
        }
        return allFilesFromDir;
    }

    /**
     * Unlike the other remote helpers, read failures here reach the caller as an IOException, and
     * the revert still runs first.
     */
    public static String getStringFromRemoteFile(String user, String domain, String password, String filePath, String encoding) throws IOException {
        Impersonator impersonator = new Impersonator();
        impersonator.impersonate(user, domain, password);
        String content;
        try {
            File file = new File(filePath);
            content = FileUtils.readFileToString(file, encoding);
        } finally {
            impersonator.revertToSelf();
        }
        return content;
    }

    /**
     * Starts the recursive walk with a new list and returns only regular files, never directories.
     */
    public static List<File> getAllFilesFromDir(File dir) {
        return getAllFilesFromDir(dir, new ArrayList<>());
    }

    /**
     * Depth-first walk that appends into the shared files list. A null dir or a non-directory adds
     * nothing, so the result can be empty but is never null.
     */
    private static List<File> getAllFilesFromDir(File dir, List<File> files) {
        if (dir != null && dir.isDirectory()) {
            // Nested files are added where their directory appears in the listing, so the result
            // follows listing order.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    log.debug("Directory: " + file.getName());
                    getAllFilesFromDir(file, files);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Returns the first file, at any depth, whose name equals fileName exactly and
     * case-sensitively. Returns null when no file matches.
     */
    public static File getFileFromDir(File dir, String fileName) {
        List<File> files = getAllFilesFromDir(dir);
        for (File file : files) {
            if (file.getName().equals(fileName)) {
                log.debug("File: '" + fileName + "' fond, " + file.getAbsolutePath());
                return file;
            }
        }
        log.debug("File by name: '" + fileName + "' doesn't exist.");
        return null;
    }

    /**
     * Returns the File whether or not it was created here. A missing parent directory makes
     * createNewFile throw an IOException.
     */
    public static File createFileInDir(String directory, String fileName) throws IOException {
        File newFile = new File(directory, fileName);
        // A false result means the file already existed; that case is logged, and the existing
        // file is returned without being changed.
        if (!newFile.createNewFile()) {
            log.debug("File " + fileName + " already exist in path " + directory);
        }
        return newFile;
    }
}
