package LanneLin;

import java.io.File;

/**
 * Accepts the directories whose name matches a glob pattern; an empty pattern accepts all.
 */
class DirectoryNameFilter extends FileNameFilter {
    DirectoryNameFilter(String pattern) {
        super(pattern);
    }

    @Override
    boolean hasKind(File file) {
        return file.isDirectory();
    }
}
