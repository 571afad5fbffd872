// Stand-in for Protégé 3's edu.stanford.smi.protege.model.Instance, written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.util.Collection;

/**
 * A frame that is an instance of classes (its types). Every frame is one.
 */
public interface Instance extends Frame {

    Cls getDirectType();

    Collection getDirectTypes();

    boolean hasDirectType(Cls cls);

    /** True if cls is a direct type or a superclass of one. */
    boolean hasType(Cls cls);

    /** Makes cls the only direct type. */
    Instance setDirectType(Cls cls);
}
