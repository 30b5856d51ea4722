package LanneLin;

import java.util.List;

/**
 * A path into a record's tree (PathCompiler): the names of its steps.
 */
public class CompiledPath {

    final List<String> steps;

    CompiledPath(List<String> steps) {
        this.steps = steps;
    }
}
