/*
 * Immutable pair of a DependencyRequest.Kind and a TypeMirror, both required non-null, whose
 * equals and hashCode cover just those two values.
 */
package binding.value;

import javax.lang.model.type.TypeMirror;

final class KindAndType extends DependencyRequest.BindingTypeInfo.KindAndTypeBase {
  private final DependencyRequest.Kind kind;
  private final TypeMirror type;

  KindAndType(DependencyRequest.Kind kind, TypeMirror type) {
    if (kind == null) {
      throw new NullPointerException("Null kind");
    }
    this.kind = kind;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
  }

  @Override
  DependencyRequest.Kind getKind() {
    return kind;
  }

  @Override
  TypeMirror getType() {
    return type;
  }

  @Override
  public String toString() {
    return "KindAndType{"
         + "kind=" + kind + ", "
         + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparison runs through the base type's getters, so any KindAndTypeBase with an equal kind
    // and an equal TypeMirror counts as equal; TypeMirror equality is whatever its implementation
    // defines.
    if (o instanceof DependencyRequest.BindingTypeInfo.KindAndTypeBase) {
      DependencyRequest.BindingTypeInfo.KindAndTypeBase that = (DependencyRequest.BindingTypeInfo.KindAndTypeBase) o;
      return (this.kind.equals(that.getKind()))
           && (this.type.equals(that.getType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With both field hashes 0 the result is 1000003 * 1000003, which wraps in int arithmetic to
    // -721379959.
    int h = 1000003;
    h ^= this.kind.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    return h;
  }
}
