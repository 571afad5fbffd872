/*
 * Shows HTML in a Swing editor pane, loading a classpath resource page at construction and then
 * replacing its text with each object a ReferenceSupport delivers. When the constructor's value is
 * a ReferenceSupport, the pane registers itself as that reference's listener and hands both to a
 * ReferenceWidgetHelper. Each delivery through deliverReferenceObject makes the pane read-only
 * HTML. A hyperlink listener logs the link description when the mouse enters a link, logs an empty
 * message on exit and loads the linked URL for the remaining event type.
 */
package redtop.ui.widget;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.util.log.Logger;

/**
 * A Swing HTML document editor and viewer.
 */
class BoundHtmlEditor extends JEditorPane implements ReferenceListener {

    private ReferenceSupport ref = null;
    /**
     * Status of link set by mouse over link.
     */
    String linkStatus = null;
    
    public BoundHtmlEditor(final Object valueObject) {

	// A null value only logs a message and skips the rest, so no page is loaded, no reference is
	// bound and no link listener is installed.
	if (valueObject == null) {
	    Logger.logToCurrent(
	    	9,
	    	"BoundHtmlEditor created with null value",
	    	null, this, boundHtmlEditorClass != null ? boundHtmlEditorClass :
		    (boundHtmlEditorClass = classForName("redtop.ui.widget.BoundHtmlEditor")));
	}
	else {
            ClassLoader l = getClass().getClassLoader();
            // The folder is resolved through this class's own loader; any exception from setPage
            // is only printed and construction continues.
            URL u = l.getResource("redtop/media/");

	    try { setPage(u); } catch (Exception ex) { ex.printStackTrace(); }

            if (valueObject instanceof ReferenceSupport) {
                ref = (ReferenceSupport)valueObject;
            } else {
                ref = null;
            }

	    if (ref != null) {
		ref.setReferenceListener(BoundHtmlEditor.this);
		new ReferenceWidgetHelper(ref, BoundHtmlEditor.this);
	    }

	    // Process these events:
	    //   if the mouse enters a link, log its url
	    //   on other link events, follow links
	    addHyperlinkListener(new HyperlinkListener() {
		public void hyperlinkUpdate(HyperlinkEvent e) {
		    HyperlinkEvent.EventType type = e.getEventType();
		    
		    if (type == HyperlinkEvent.EventType.ENTERED) {
			// linkStatus keeps the last entered description and is not reset on EXITED.
			linkStatus = e.getDescription();
			if (linkStatus != null) {
			    Logger.logToCurrent(
				6,
				linkStatus,
				null, this, boundHtmlEditorClass != null ? boundHtmlEditorClass :
				(boundHtmlEditorClass = classForName("redtop.ui.widget.BoundHtmlEditor")));
			}
		    } else if (type == HyperlinkEvent.EventType.EXITED) {
			Logger.logToCurrent(
			    6,
			    "",
			    null, this, boundHtmlEditorClass != null ? boundHtmlEditorClass :
			    (boundHtmlEditorClass = classForName("redtop.ui.widget.BoundHtmlEditor")));
		    } else {
			// The only other HyperlinkEvent type is ACTIVATED, so a click loads the link's URL
			// into this same pane, and a link without a resolvable URL is ignored.
			try {
			    URL u = e.getURL();
			    if (u != null) {
				setPage(u);
			    }
			} catch (Exception ioe) {
			    ioe.printStackTrace();
			}
		    }

		}
	    });
	}
    }

    /**
     * Source and thread flag are ignored; the object must be non-null because its toString becomes
     * the page text.
     */
    public void deliverReferenceObject(ReferenceSupport source,Object object, boolean isInDispatchThread) {
	setContentType("text/html");
	setEditable(false);
	setText(object.toString());
    }

    static Class boundHtmlEditorClass;

    /**
     * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError, which
     * lets this call sit inside the conditional expressions that lazily fill boundHtmlEditorClass.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

}
