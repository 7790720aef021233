/*
 * Declares the abstract getters of a members-injection binding, keyed by a QualifierAndTypeBase,
 * and the empty InjectionSite type that its sorted set of sites holds.
 */
package binding.value;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/** Stand-in for the Dagger compiler's MembersInjectionBinding: the getters its value class fills. */
abstract class MembersInjectionBindingBase {
  static final class InjectionSite {}

  abstract Element getElement();

  protected abstract QualifierAndTypeBase getKey();

  /**
   * Direct dependencies come back as an ImmutableSet, while the implicit ones are declared as any
   * Set.
   */
  abstract ImmutableSet<DependencyRequest> getDependencies();

  abstract Set<DependencyRequest> getImplicitDependencies();

  abstract Optional<String> getBindingPackage();

  abstract boolean hasNonDefaultTypeParameters();

  abstract TypeElement getBindingElement();

  abstract ImmutableSortedSet<InjectionSite> getInjectionSites();

  abstract Optional<DependencyRequest> getParentInjectorRequest();
}
