// Stand-in for Protégé 3's edu.stanford.smi.protege.event.FrameListener, written from this project's call sites; not the original.
package edu.stanford.smi.protege.event;

import java.util.EventListener;

/**
 * Told when an own slot value of a frame changes, including its name.
 */
public interface FrameListener extends EventListener {

    void ownSlotValueChanged(FrameEvent event);
}
