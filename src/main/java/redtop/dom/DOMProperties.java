package redtop.dom;

/**
 * Names shared by the objects of the Dynamic Object Model.
 */
public interface DOMProperties {

   /**
    * The property names of the save states, indexed by the state code
    * of <code>RowMap.getSaveState()</code>: 0 no change, 1 insertion,
    * 2 modification, 3 deletion.
    */
   String[] STATE_PROPERTY_NAMES = {"SAVESTATE", "INSERTED", "UPDATED", "DELETED"};
}
