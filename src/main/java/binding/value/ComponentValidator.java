/*
 * Declares the report base whose getters return the referenced subcomponent elements and the
 * TypeElement's ValidationReport, for a subclass to implement.
 */
package binding.value;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/** Stand-in for the Dagger compiler's ComponentValidator: only the report base. */
final class ComponentValidator {
  abstract static class ComponentValidationReportBase {
    abstract Set<Element> getReferencedSubcomponents();

    abstract ValidationReport<TypeElement> getReport();
  }
}
