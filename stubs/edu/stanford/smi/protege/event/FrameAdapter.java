// Stand-in for Protégé 3's edu.stanford.smi.protege.event.FrameAdapter, written from this project's call sites; not the original.
package edu.stanford.smi.protege.event;

/**
 * A FrameListener that does nothing; subclasses override what they need.
 */
public abstract class FrameAdapter implements FrameListener {

    public FrameAdapter() {
    }

    public void ownSlotValueChanged(FrameEvent event) {
    }
}
