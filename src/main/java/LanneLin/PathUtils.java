package LanneLin;

import java.io.File;

final class PathUtils {
    private PathUtils() {
    }

    /**
     * A relative path goes under the root; an absolute path, or any path without a root, is kept.
     */
    static String applyRoot(ResourceRoot root, String path) {
        if (root == null || ConnectorUtils.isEmpty(root.directory) || new File(path).isAbsolute()) {
            return path;
        }
        return new File(root.directory, path).getPath();
    }
}
