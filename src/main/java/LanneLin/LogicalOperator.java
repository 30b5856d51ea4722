/*
 * The two logical operators, And and Or, as enum constants.
 */
package LanneLin;

public enum LogicalOperator {
    And, Or
}
