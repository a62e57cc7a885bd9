/*
 * Deprecated subclass of ViewCompat that cannot be instantiated and adds no members.
 */
package legacy;

import androidx.core.view.ViewCompat;

@Deprecated
public class LegacyCompat extends ViewCompat {
  private LegacyCompat() {
  }
}
