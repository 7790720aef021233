/*
 * Immutable value describing a members-injection binding: its key, explicit and implicit
 * dependencies, an optional package, a type-parameter flag, the type element being bound, its
 * ordered injection sites and an optional request for a parent injector. The constructor rejects
 * null for every reference argument, so absence must be given as an absent Optional rather than
 * null. Getters return the stored values, and getElement forwards to getBindingElement. equals,
 * hashCode and toString all cover the same eight fields in declaration order.
 */
package binding.value;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

final class MembersInjectionBinding extends MembersInjectionBindingBase {
  private final QualifierAndTypeBase key;
  private final ImmutableSet<DependencyRequest> dependencies;
  /**
   * Stored by reference exactly as passed, with a plain Set type unlike the immutable collections
   * beside it, so equals and hashCode read whatever the set holds at call time.
   */
  private final Set<DependencyRequest> implicitDependencies;
  private final com.google.common.base.Optional<String> bindingPackage;
  private final boolean hasNonDefaultTypeParameters;
  private final TypeElement bindingElement;
  /**
   * An ImmutableSortedSet iterates in its comparator's order, so that order, not insertion order,
   * sets the order of sites in toString output.
   */
  private final ImmutableSortedSet<MembersInjectionBindingBase.InjectionSite> injectionSites;
  private final com.google.common.base.Optional<DependencyRequest> parentInjectorRequest;

  /**
   * The general element view and the binding element are the same object, so callers asking for
   * getElement get the bound type element.
   */
  @Override
  Element getElement() {
    return getBindingElement();
  }

  MembersInjectionBinding(QualifierAndTypeBase key, ImmutableSet<DependencyRequest> dependencies, Set<DependencyRequest> implicitDependencies, com.google.common.base.Optional<String> bindingPackage, boolean hasNonDefaultTypeParameters, TypeElement bindingElement, ImmutableSortedSet<MembersInjectionBindingBase.InjectionSite> injectionSites, com.google.common.base.Optional<DependencyRequest> parentInjectorRequest) {
    if (key == null) {
      throw new NullPointerException("Null key");
    }
    this.key = key;
    if (dependencies == null) {
      throw new NullPointerException("Null dependencies");
    }
    this.dependencies = dependencies;
    if (implicitDependencies == null) {
      throw new NullPointerException("Null implicitDependencies");
    }
    this.implicitDependencies = implicitDependencies;
    if (bindingPackage == null) {
      throw new NullPointerException("Null bindingPackage");
    }
    this.bindingPackage = bindingPackage;
    // The flag is the only primitive field, so it is the only one stored without a null check.
    this.hasNonDefaultTypeParameters = hasNonDefaultTypeParameters;
    if (bindingElement == null) {
      throw new NullPointerException("Null bindingElement");
    }
    this.bindingElement = bindingElement;
    if (injectionSites == null) {
      throw new NullPointerException("Null injectionSites");
    }
    this.injectionSites = injectionSites;
    if (parentInjectorRequest == null) {
      throw new NullPointerException("Null parentInjectorRequest");
    }
    this.parentInjectorRequest = parentInjectorRequest;
  }

  @Override
  protected QualifierAndTypeBase getKey() {
    return key;
  }

  @Override
  ImmutableSet<DependencyRequest> getDependencies() {
    return dependencies;
  }

  @Override
  Set<DependencyRequest> getImplicitDependencies() {
    return implicitDependencies;
  }

  @Override
  com.google.common.base.Optional<String> getBindingPackage() {
    return bindingPackage;
  }

  @Override
  boolean hasNonDefaultTypeParameters() {
    return hasNonDefaultTypeParameters;
  }

  @Override
  TypeElement getBindingElement() {
    return bindingElement;
  }

  @Override
  ImmutableSortedSet<MembersInjectionBindingBase.InjectionSite> getInjectionSites() {
    return injectionSites;
  }

  @Override
  com.google.common.base.Optional<DependencyRequest> getParentInjectorRequest() {
    return parentInjectorRequest;
  }

  @Override
  public String toString() {
    return "MembersInjectionBinding{"
         + "key=" + key + ", "
         + "dependencies=" + dependencies + ", "
         + "implicitDependencies=" + implicitDependencies + ", "
         + "bindingPackage=" + bindingPackage + ", "
         + "hasNonDefaultTypeParameters=" + hasNonDefaultTypeParameters + ", "
         + "bindingElement=" + bindingElement + ", "
         + "injectionSites=" + injectionSites + ", "
         + "parentInjectorRequest=" + parentInjectorRequest
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MembersInjectionBindingBase) {
      MembersInjectionBindingBase that = (MembersInjectionBindingBase) o;
      // All eight fields must match; the boolean is compared with == because it is primitive,
      // while every reference field uses equals through the other object's getters.
      return (this.key.equals(that.getKey()))
           && (this.dependencies.equals(that.getDependencies()))
           && (this.implicitDependencies.equals(that.getImplicitDependencies()))
           && (this.bindingPackage.equals(that.getBindingPackage()))
           && (this.hasNonDefaultTypeParameters == that.hasNonDefaultTypeParameters())
           && (this.bindingElement.equals(that.getBindingElement()))
           && (this.injectionSites.equals(that.getInjectionSites()))
           && (this.parentInjectorRequest.equals(that.getParentInjectorRequest()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the eight hashes in the same order equals checks them, seeded with 1000003 and
    // multiplied by 1000003 between fields; int overflow wraps silently.
    int h = 1000003;
    h ^= this.key.hashCode();
    h *= 1000003;
    h ^= this.dependencies.hashCode();
    h *= 1000003;
    h ^= this.implicitDependencies.hashCode();
    h *= 1000003;
    h ^= this.bindingPackage.hashCode();
    h *= 1000003;
    // Uses 1231 for true and 1237 for false, the same values Boolean.hashCode returns, so the flag
    // mixes in like a boxed boolean.
    h ^= this.hasNonDefaultTypeParameters ? 1231 : 1237;
    h *= 1000003;
    h ^= this.bindingElement.hashCode();
    h *= 1000003;
    h ^= this.injectionSites.hashCode();
    h *= 1000003;
    h ^= this.parentInjectorRequest.hashCode();
    return h;
  }
}
