package legacy;

import androidx.core.view.v1_2;

@Deprecated
public class LegacyCompat extends v1_2 {
  private LegacyCompat() {
  }
}
