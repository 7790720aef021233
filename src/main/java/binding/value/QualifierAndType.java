/*
 * Immutable key made of an optional qualifier annotation and a type, each held in a Guava
 * Equivalence.Wrapper so that comparisons use the wrapper's equivalence rather than the mirrors'
 * own equals. Both arguments must be non-null, and a missing qualifier is given as an absent
 * Optional.
 */
package binding.value;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.type.TypeMirror;

final class QualifierAndType extends QualifierAndTypeBase {
  private final com.google.common.base.Optional<com.google.common.base.Equivalence.Wrapper<AnnotationMirror>> wrappedQualifier;
  private final com.google.common.base.Equivalence.Wrapper<TypeMirror> wrappedType;

  QualifierAndType(com.google.common.base.Optional<com.google.common.base.Equivalence.Wrapper<AnnotationMirror>> wrappedQualifier, com.google.common.base.Equivalence.Wrapper<TypeMirror> wrappedType) {
    if (wrappedQualifier == null) {
      throw new NullPointerException("Null wrappedQualifier");
    }
    this.wrappedQualifier = wrappedQualifier;
    if (wrappedType == null) {
      throw new NullPointerException("Null wrappedType");
    }
    this.wrappedType = wrappedType;
  }

  @Override
  com.google.common.base.Optional<com.google.common.base.Equivalence.Wrapper<AnnotationMirror>> getWrappedQualifier() {
    return wrappedQualifier;
  }

  @Override
  com.google.common.base.Equivalence.Wrapper<TypeMirror> getWrappedType() {
    return wrappedType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof QualifierAndTypeBase) {
      QualifierAndTypeBase that = (QualifierAndTypeBase) o;
      // Optional.equals compares the contained wrappers, and Wrapper.equals applies its
      // equivalence to the wrapped mirrors. Two keys therefore match when both qualifiers are
      // absent or equivalent, and the types are equivalent under the same equivalence.
      return (this.wrappedQualifier.equals(that.getWrappedQualifier()))
           && (this.wrappedType.equals(that.getWrappedType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Both hashes come from the wrappers, which take them from their equivalence, keeping hashCode
    // consistent with equals.
    int h = 1000003;
    h ^= this.wrappedQualifier.hashCode();
    h *= 1000003;
    h ^= this.wrappedType.hashCode();
    return h;
  }
}
