package LanneLin;

/**
 * Stand-in for the host SQL engine's statement handle that it shows a relation resolver (uoe.b):
 * it holds the parsed statement, a() gives it.
 */
public class qjb {
    private final SqlStatement statement;

    public qjb(SqlStatement statement) {
        this.statement = statement;
    }

    public SqlStatement a() {
        return statement;
    }
}
