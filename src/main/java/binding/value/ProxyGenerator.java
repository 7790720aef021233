/*
 * Nests the abstract base that pairs a ProxyWriter with a ProxyFieldWriter, both returned by
 * getters a subclass implements.
 */
package binding.value;

import binding.value.codegen.writer.ProxyFieldWriter;
import binding.value.codegen.writer.ProxyWriter;

/** Stand-in for the Dagger compiler's proxy generator: only the base of ProxyClassAndField. */
final class ProxyGenerator {
  abstract static class ProxyClassAndFieldBase {
    abstract ProxyWriter getProxyWriter();

    abstract ProxyFieldWriter getProxyFieldWriter();
  }
}
