/*
 * Checks FrameworkField's value semantics: equal parts give equal objects, hash codes and text, a
 * differing part breaks equality, and a null part is refused at construction.
 */
package binding.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import binding.value.codegen.writer.FrameworkType;
import org.junit.Test;

/** Value classes compare by their parts and refuse a null part. */
public class ValueClassTest {
  /**
   * One key for every instance, so only the part under test varies.
   */
  private final BindingKey key = new BindingKey();

  @Test
  public void sameParts_equalWithSameHashCodeAndToString() {
    FrameworkField a = new FrameworkField(Object.class, FrameworkType.PROVIDER, key, "field");
    FrameworkField b = new FrameworkField(Object.class, FrameworkType.PROVIDER, key, "field");
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertEquals(a.toString(), b.toString());
  }

  @Test
  public void differentPart_notEqual() {
    // The two differ only in FrameworkType.
    assertNotEquals(new FrameworkField(Object.class, FrameworkType.PROVIDER, key, "field"),
        new FrameworkField(Object.class, FrameworkType.MEMBERS_INJECTOR, key, "field"));
  }

  @Test(expected = NullPointerException.class)
  public void nullPart_refused() {
    // Only the last part is null, so the expected NullPointerException must come from the
    // constructor.
    new FrameworkField(Object.class, FrameworkType.PROVIDER, key, null);
  }
}
