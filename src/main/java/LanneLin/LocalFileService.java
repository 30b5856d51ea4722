package LanneLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class LocalFileService implements FileService {

  ResourceRoot root;

  public LocalFileService(ResourceRoot root) {
    this.root = root;
  };

  /**
   * Returns the leaf portion of a full path.
   * @param abspath full path
   * @return Leaf name.
   */
  @Override
  public String getName(String abspath) {
    String realpath = resolvePath(abspath);
    File f = new File(realpath);
    return f.getName();
  }

  /**
   * Returns the last modified time for the specified path.
   * @param abspath - full path.
   * @return the file's last modified time
   * @throws ApiException if the file does not exist.
   */
  @Override
  public long getLastModified(String abspath) throws ApiException {
    // File.lastModified returns 0 for a missing file, so existence is checked first in order to
    // throw instead.
    File file = new File(resolvePath(abspath));
    if (!file.exists()) {
      throw new ApiException("file:FileService", "The specified file does not exist.");
    }
    return file.lastModified();
  }
  
  /**
   * Expand a local path name.
   * Strips a file URL prefix on Windows, resolves the path
   * as a URI if it is not a valid file path, and applies
   * the root path.
   * @param resPath the resource to resolve
   * @return resolved path
   */
  public String resolvePath(String resPath) {
    boolean resolve = true;
    String ret = resPath;

    if (File.separator.equals("\\")) {
      // Windows - no URI resolve needed
      resolve = false;

      // strip the file URL prefix from the front
      if (resPath.startsWith("file:///")) {
        ret = resPath.substring(8);
      } else if (resPath.startsWith("file://")) {
        ret = resPath.substring(5);
      }
    }
    else {
      try {
        new File(resPath).getCanonicalPath();
        resolve = false;
      } catch (Exception e) {
      }
    }
    
    if (resolve) {
      try {
        // get a full path
        java.net.URI uri = new java.net.URI(resPath);
        ret = uri.getPath();
      } catch (Exception e) {
      }
    }
    
    // Finally, apply the root path
    return PathUtils.applyRoot(root, ret);
  }

  /**
   * Opens a file for reading.
   * @param abspath The file to open.
   * @return A stream over the file contents.
   * @throws IOException if the file cannot be opened
   */
  @Override
  public InputStream openInput(String abspath, String mode, boolean logop) throws IOException {
    File f = new File(resolvePath(abspath));
    return new FileInputStream(f);
  }

  /**
   * Opens a file for writing and returns an OutputStream to the caller.
   * @param abspath  Path to the file that will be created.
   * @param mode The mode: '+' appends, 'f' creates missing parent directories.
   * @param logop unused flag.
   */
  @Override
  public OutputStream openOutput(String abspath, String mode, boolean logop) throws IOException {

    boolean append = false;
    String f = resolvePath(abspath);

    // mode must not be null. '+' appends, otherwise the file is truncated. 'f' creates missing parent
    // directories, and if that fails the open below throws.
    if (mode.indexOf('+') >= 0) {
      append = true;
    }
    if (mode.indexOf('f') >= 0) {
      int ix = f.lastIndexOf(File.separatorChar);

      if (ix != -1) {
        String ppath = f.substring(0, ix);
        File pf = new File(ppath);
        pf.mkdirs();
      }
    }


    File f1 = new File(f);
    return new FileOutputStream(f1, append);
  }


  /**
   * Gets a listing of the files in a directory.
   * @param path  The directory
   * @param pattern The filter pattern to use when listing files.
   * @param kind The entry kind: "file", "dir", "all" or "".
   * @return the sorted entries, or null if none could be listed.
   */
  @Override
  public FileEntry[] list(String path, String pattern, String kind) throws IOException, ApiException {
    String filename[] = null;
    FileEntry entries[] = null;
    File file = new File(resolvePath(path));

    // Any other kind value gives null. File.list also returns null when the path is not a readable
    // directory.
    if (kind.equals("file")) {
      filename = file.list(new FileNameFilter(pattern));
    }
    else if (kind.equals("dir")) {
      filename = file.list(new DirectoryNameFilter(pattern));
    }
    else if (kind.equals("all") || kind.equals("")) {
      filename = file.list();
    }
    if (filename == null) {
      return null;
    }

    // Sorted in String order, so uppercase names come before lowercase.
    Arrays.sort(filename);

    entries = new FileEntry[filename.length];
    for (int counter = 0; counter < filename.length; counter++) {
      entries[counter] = new FileEntry();
      entries[counter].name = filename[counter];
      File child = new File(resolvePath(path), filename[counter]);
      entries[counter].modified = child.lastModified();
      entries[counter].path = child.getCanonicalPath();
      entries[counter].modifiedText = new DateText(new Date(child.lastModified())).format("s");
      // Size is set only for regular files.
      if (child.isFile()) {
        entries[counter].type = "file";
        entries[counter].size = child.length();

      }
      else if (child.isDirectory()) {
        entries[counter].type = "dir";
      }
      else {
        entries[counter].type = "unknown";
      }
    }
    return entries;
  }//fn list


  /**
   * Checks to see if path/file exists.
   * @param path  directory
   * @param file filename
   */
  @Override
  public boolean exists(String path, String file) throws IOException, ApiException {
    //file for the given path
    File f = new File(resolvePath(path), file);
    //return true if the file exists, false otherwise.
    return f.exists();
  }

  /**
   * Returns the type of the file.
   * @param filePath The file to check.
   * @param unused - unused
   * @return "file", "dir" or "unknown".
   */
  @Override
  public String getType(String filePath, String unused) throws IOException, ApiException {

    // Check the file
    File f = new File(resolvePath(filePath));
    // A missing path is reported as "unknown".
    if (!f.isFile()) {
      if (f.isDirectory())
        return "dir";
      else
        return "unknown";
    }
    return "file";
  }


  @Override
  public String getParent(String abspath) throws IOException, ApiException {
    String path = abspath;
    File f = new File(resolvePath(abspath));
    // With no parent, the input is returned unresolved.
    if (f.getParentFile() != null) {
      path = f.getParentFile().getAbsolutePath();
    }

    if (!f.isFile()) {
    }
    return path;
  }

};
