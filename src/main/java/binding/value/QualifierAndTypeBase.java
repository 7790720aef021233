/*
 * Both parts are Equivalence wrappers, so key equality follows the wrapping equivalence rather
 * than mirror identity; the qualifier is optional and the type is not.
 */
package binding.value;

import com.google.common.base.Equivalence;
import com.google.common.base.Optional;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.type.TypeMirror;

/** Stand-in for the Dagger compiler's Key: a qualifier and a type, each wrapped for equality. */
abstract class QualifierAndTypeBase {
  abstract Optional<Equivalence.Wrapper<AnnotationMirror>> getWrappedQualifier();

  abstract Equivalence.Wrapper<TypeMirror> getWrappedType();
}
