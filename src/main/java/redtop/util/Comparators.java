package redtop.util;

import java.util.Comparator;

/**
 * Static Comparator definitions that are useful individually and in combination
 */
public class Comparators {
  //hash code ordering
  public static final Comparator hashComparator = new Comparator() {
    // Unequal objects with the same hash code compare as 0, so sorted sets and maps keep only one
    // of them.
    public int compare(Object o1, Object o2) {
      return Integer.compare(o1.hashCode(), o2.hashCode());
    }

    // Each comparator equals only itself.
    public boolean equals(Object obj) {
      return this == obj;
    }

  };



  //String (as opposed to string representation) ordering
  public static final Comparator stringComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      // Non-String arguments throw ClassCastException.
      return ( (String) o1).compareTo( (String) o2);
    }

    public boolean equals(Object obj) {
      return this == obj;
    }
  };

  //Integer (as opposed to string representtion) ordering
  public static final Comparator integerComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      return ( (Integer) o1).intValue() - ( (Integer) o2).intValue();
    }

    public boolean equals(Object obj) {
      return this == obj;
    }
  };
}
