package LanneLin;

/**
 * Stand-in for the host SQL engine's statement check that RelatedResourceQuery runs after a
 * statement is read; the engine's checks are not rebuilt, so every statement passes.
 */
public class cwe {
    public void a(SqlStatement statement) {
    }
}
