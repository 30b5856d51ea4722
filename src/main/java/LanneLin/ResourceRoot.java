package LanneLin;

/**
 * The folder that relative paths resolve under.
 */
class ResourceRoot {
    final String directory;

    ResourceRoot(String directory) {
        this.directory = directory;
    }
}
