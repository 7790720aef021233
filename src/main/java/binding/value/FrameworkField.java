/*
 * Immutable value bundling a framework class, a codegen FrameworkType, a BindingKey and a field
 * name, each of which must be non-null. Equality and hashing cover all four fields in that order.
 * Any FrameworkFieldBase whose getters return matching values counts as equal, so instances can
 * serve as map keys or set members.
 */
package binding.value;

final class FrameworkField extends FrameworkFieldBase {
  private final Class<?> frameworkClass;
  private final binding.value.codegen.writer.FrameworkType frameworkType;
  private final BindingKey bindingKey;
  private final String name;

  /**
   * Each argument is checked just before its field is set, so a null throws NullPointerException
   * naming the first offending parameter and no instance is created.
   */
  FrameworkField(Class<?> frameworkClass, binding.value.codegen.writer.FrameworkType frameworkType, BindingKey bindingKey, String name) {
    if (frameworkClass == null) {
      throw new NullPointerException("Null frameworkClass");
    }
    this.frameworkClass = frameworkClass;
    if (frameworkType == null) {
      throw new NullPointerException("Null frameworkType");
    }
    this.frameworkType = frameworkType;
    if (bindingKey == null) {
      throw new NullPointerException("Null bindingKey");
    }
    this.bindingKey = bindingKey;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
  }

  @Override
  Class<?> getFrameworkClass() {
    return frameworkClass;
  }

  @Override
  binding.value.codegen.writer.FrameworkType getFrameworkType() {
    return frameworkType;
  }

  @Override
  BindingKey getBindingKey() {
    return bindingKey;
  }

  @Override
  String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "FrameworkField{"
         + "frameworkClass=" + frameworkClass + ", "
         + "frameworkType=" + frameworkType + ", "
         + "bindingKey=" + bindingKey + ", "
         + "name=" + name
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FrameworkFieldBase) {
      FrameworkFieldBase that = (FrameworkFieldBase) o;
      // Class.equals is identity, so the same class name loaded by two different class loaders
      // gives unequal fields.
      return (this.frameworkClass.equals(that.getFrameworkClass()))
           && (this.frameworkType.equals(that.getFrameworkType()))
           && (this.bindingKey.equals(that.getBindingKey()))
           && (this.name.equals(that.getName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the four field hashes in the same order equals checks them, by xor followed by a
    // multiply by 1000003; int overflow simply wraps.
    int h = 1000003;
    h ^= this.frameworkClass.hashCode();
    h *= 1000003;
    h ^= this.frameworkType.hashCode();
    h *= 1000003;
    h ^= this.bindingKey.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    return h;
  }
}
