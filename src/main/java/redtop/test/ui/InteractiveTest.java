/*
 * Runs a test method through reflection while showing a shared Swing frame with Pass, Skip and
 * Fail buttons, and combines the method's Boolean result with the button the user chose. runTest
 * prepares the single static TestFrame, resets its ResultBlocker, invokes the method and then
 * reads the blocker's stored result. TestFrame owns that blocker, and its button listeners write
 * into it, so the frame, the blocker and any earlier choice are shared by every InteractiveTest
 * instance.
 */
package redtop.test.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import redtop.test.ErrorReport;
import redtop.test.ResultBlocker;
import redtop.test.Test;

public class InteractiveTest
    extends Test {

  public InteractiveTest(String className, String method1Name,
                         String method2Name, String nParameter,
                         String howParameter) {
    super(className,
          method1Name,
          method2Name,
          nParameter,
          howParameter);
  }


  /**
   * One frame for all interactive tests, built lazily by the first runTest and reused afterwards.
   */
  static protected TestFrame testFrame = null;

  public TestFrame getTestFrame() {
    return testFrame;
  }

  /** Test methods take an InteractiveTest as their parameter and
   * return a Boolean.  The shared TestFrame carries Pass, Skip and Fail
   * buttons; a Skip or Fail chosen by the user overrides the value
   * returned by the test method.
   */
  static protected Class[] ARGUMENT_CLASS_ARR = {
      InteractiveTest.interactiveTestClass == null ? (InteractiveTest.interactiveTestClass =
                                      redtop.test.ui.InteractiveTest.loadClass(
      "redtop.test.ui.InteractiveTest")) : InteractiveTest.interactiveTestClass};

  /**
   * Filled on first use by the ARGUMENT_CLASS_ARR initializer; it is declared later, but as a
   * static field it starts out null, so that check works.
   */
  static Class interactiveTestClass;

  /**
   * A one-element array, so a test method must take exactly one parameter of type InteractiveTest.
   */
  protected Class[] getTestArgTypes() {
    return ARGUMENT_CLASS_ARR;
  }

  /**
   * Returns FAILED, SKIPPED or PASSED. If the user pressed Skip or Fail, that choice wins.
   * Otherwise the method's Boolean decides. Every exception also ends in FAILED, with an error
   * report added.
   */
  public Object runTest() {

    if (testFrame == null) {
      testFrame = new TestFrame(new JPanel(),
                                "No instructions");
    }
    else {
      // A reused frame gets its label reset, so one test's instructions don't carry over to the
      // next.
      testFrame.setInstructions("No instructions");
    }
    // With no resolved method the frame is still prepared, but nothing is invoked.
    if (testMethod == null) {
      return Test.FAILED;
    }
    try {
      testFrame.show();
      // The blocker is shared across tests, so it is reset before each invocation and only this
      // run's button press counts.
      testFrame.reset();
      // Invoked with a null receiver, so the method must be static. A non-Boolean return throws
      // ClassCastException, and a null return throws on booleanValue. Both land in the generic
      // catch.
      Boolean passed = (Boolean) testMethod.invoke(null,
          arguments);
      Object testSpecifiedResult = testFrame.getResult();
      // A Pass press, or no press, falls through to the method's own verdict. For example, Pass
      // pressed but false returned gives FAILED.
      if (testSpecifiedResult == Test.SKIPPED ||
          testSpecifiedResult == Test.FAILED) {
        return testSpecifiedResult;
      }
      else if (passed.booleanValue()) {
        testSpecifiedResult = Test.PASSED;
      }
      else {
        testSpecifiedResult = Test.FAILED;
      }
      return testSpecifiedResult;
    }
    catch (InvocationTargetException e) {
      // The target exception is unwrapped so the report shows the test's own failure, not the
      // reflection wrapper.
      addErrorReport(new ErrorReport("uncaught exception",
                                     e.getTargetException()));
    }
    catch (Exception e) {
      addErrorReport(new ErrorReport("testing invocation error",
                                     e));
    }
    return Test.FAILED;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so this can be called from a
   * static field initializer.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }

  }

  static class TestFrame
      extends JFrame {

    ResultBlocker blocker = new ResultBlocker();
    private JLabel instructLabel;
    private JPanel container;
    private Component oldcomp;

    /**
     * Lays out three rows top to bottom: the component area, the instruction label and the button
     * row.
     */
    public TestFrame(Component comp,
                     String text) {
      super("RCE Interactive Test");

      this.getContentPane().setLayout(new BoxLayout(this.getContentPane(),
                                                    BoxLayout.Y_AXIS));
      container = new JPanel(new BorderLayout());
      getContentPane().add(container);
      getContentPane().add(instructLabel = new JLabel(text));
      JPanel jp = new JPanel(new FlowLayout());

      JButton passed = new JButton("Pass");
      JButton skipped = new JButton("Skip");
      JButton failed = new JButton("Fail");
      // Each button only stores its status in the blocker. runTest reads that status after the
      // test method returns.
      passed.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          blocker.setResult(Test.PASSED);
        }
      });
      skipped.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          blocker.setResult(Test.SKIPPED);
        }
      });
      failed.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          blocker.setResult(Test.FAILED);
        }
      });
      oldcomp = comp;
      container.add(oldcomp, BorderLayout.CENTER);
      jp.add(passed);
      jp.add(skipped);
      jp.add(failed);
      getContentPane().add(jp);
      blocker.reset();
      pack();
    }

    public Object getResult() {
      return blocker.getResult();
    }

    public void setState(Object o) {
      blocker.setResult(o);
    }

    public void reset() {
      blocker.reset();
    }

    public void block() {
      blocker.block();
    }

    /**
     * Swaps the centre component. Passing null just empties the area. pack resizes the frame to
     * the new content.
     */
    public void setComponent(Component comp) {
      if (oldcomp != null) {
        container.remove(oldcomp);
      }
      if (comp != null) {
        oldcomp = comp;
        container.add(oldcomp,
                      BorderLayout.CENTER);
        oldcomp.invalidate();
      }
      else {
        oldcomp = null;
      }
      pack();
    }

    public void setInstructions(String text) {
      instructLabel.setText(text);
      instructLabel.invalidate();
    }
  }
}
