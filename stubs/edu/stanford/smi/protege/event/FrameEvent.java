// Stand-in for Protégé 3's edu.stanford.smi.protege.event.FrameEvent, written from this project's call sites; not the original.
package edu.stanford.smi.protege.event;

import java.util.EventObject;

import edu.stanford.smi.protege.model.Frame;

/**
 * A change of a frame.
 */
public class FrameEvent extends EventObject {

    public FrameEvent(Frame frame) {
        super(frame);
    }

    public Frame getFrame() {
        return (Frame) getSource();
    }
}
