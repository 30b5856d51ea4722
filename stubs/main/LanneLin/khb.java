package LanneLin;

/**
 * Stand-in for the host SQL engine's result set that the engine hands to a relation resolver
 * (uoe); the connector only passes it on.
 */
public class khb {
}
