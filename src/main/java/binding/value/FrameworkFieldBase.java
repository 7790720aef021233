/*
 * Abstract getters for a framework field's class, FrameworkType, BindingKey and name, all supplied
 * by a subclass.
 */
package binding.value;

import binding.value.codegen.writer.FrameworkType;

/** Stand-in for the Dagger compiler's FrameworkField: the getters its value class fills. */
abstract class FrameworkFieldBase {
  abstract Class<?> getFrameworkClass();

  abstract FrameworkType getFrameworkType();

  abstract BindingKey getBindingKey();

  abstract String getName();
}
