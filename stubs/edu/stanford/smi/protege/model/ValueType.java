// Stand-in for Protégé 3's edu.stanford.smi.protege.model.ValueType, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

/**
 * The type of the values of a slot. The constants are the only instances (compare with ==).
 */
public final class ValueType {

    public static final ValueType ANY = new ValueType("Any");
    public static final ValueType BOOLEAN = new ValueType("Boolean");
    public static final ValueType FLOAT = new ValueType("Float");
    public static final ValueType INSTANCE = new ValueType("Instance");
    public static final ValueType INTEGER = new ValueType("Integer");
    public static final ValueType STRING = new ValueType("String");

    private final String name;

    private ValueType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
