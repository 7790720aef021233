/*
 * Nests a two-value Kind, instance or provider, and an abstract base that pairs such a Kind with a
 * TypeMirror.
 */
package binding.value;

import javax.lang.model.type.TypeMirror;

/** Stand-in for the Dagger compiler's DependencyRequest: only the nested types KindAndType needs. */
abstract class DependencyRequest {
  enum Kind { INSTANCE, PROVIDER }

  static final class BindingTypeInfo {
    abstract static class KindAndTypeBase {
      abstract Kind getKind();

      abstract TypeMirror getType();
    }
  }
}
