package LanneLin;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

/**
 * Accepts the regular files whose name matches a glob pattern; an empty pattern accepts all.
 */
class FileNameFilter implements FilenameFilter {
    private final PathMatcher matcher;

    FileNameFilter(String pattern) {
        matcher = ConnectorUtils.isEmpty(pattern) ? null : FileSystems.getDefault().getPathMatcher("glob:" + pattern);
    }

    @Override
    public boolean accept(File dir, String name) {
        return hasKind(new File(dir, name)) && (matcher == null || matcher.matches(Path.of(name)));
    }

    boolean hasKind(File file) {
        return file.isFile();
    }
}
