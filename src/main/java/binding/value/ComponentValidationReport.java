/*
 * Immutable value pairing a validation report on a type element with the set of elements
 * referenced as subcomponents. Equality, hashing and text cover exactly those two fields, and the
 * constructor rejects null for either one.
 */
package binding.value;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

final class ComponentValidationReport extends ComponentValidator.ComponentValidationReportBase {
  private final Set<Element> referencedSubcomponents;
  private final ValidationReport<TypeElement> report;

  ComponentValidationReport(Set<Element> referencedSubcomponents, ValidationReport<TypeElement> report) {
    if (referencedSubcomponents == null) {
      throw new NullPointerException("Null referencedSubcomponents");
    }
    this.referencedSubcomponents = referencedSubcomponents;
    if (report == null) {
      throw new NullPointerException("Null report");
    }
    this.report = report;
  }

  @Override
  Set<Element> getReferencedSubcomponents() {
    return referencedSubcomponents;
  }

  @Override
  ValidationReport<TypeElement> getReport() {
    return report;
  }

  @Override
  public String toString() {
    return "ComponentValidationReport{"
         + "referencedSubcomponents=" + referencedSubcomponents + ", "
         + "report=" + report
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ComponentValidator.ComponentValidationReportBase can match, not just this class, so the
    // other side is read through its getters to keep equality consistent across implementations.
    if (o instanceof ComponentValidator.ComponentValidationReportBase) {
      ComponentValidator.ComponentValidationReportBase that = (ComponentValidator.ComponentValidationReportBase) o;
      return (this.referencedSubcomponents.equals(that.getReferencedSubcomponents()))
           && (this.report.equals(that.getReport()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1000003, xors in the set's hash, multiplies by 1000003, then xors in the report's
    // hash; both parts come from the fields equals compares, so equal objects hash equally.
    int h = 1000003;
    h ^= this.referencedSubcomponents.hashCode();
    h *= 1000003;
    h ^= this.report.hashCode();
    return h;
  }
}
