package LanneLin;

/**
 * Finds the state kept for an operation's query between its page calls: the context's
 * "statestore" object, made on first use.
 */
public class StateStores {

    private StateStores() {
    }

    public static StateStore forContext(ExecutionContext context) {
        StateStore store = context.getObject("statestore");
        if (store == null) {
            store = new StateStore();
            context.setAttribute("statestore", store);
        }
        return store;
    }
}
