/*
 * Immutable pair holding a proxy writer and a proxy field writer from the codegen writer package,
 * both required non-null, with equality, hashing and text over just those two.
 */
package binding.value;

final class ProxyClassAndField extends ProxyGenerator.ProxyClassAndFieldBase {
  private final binding.value.codegen.writer.ProxyWriter proxyWriter;
  private final binding.value.codegen.writer.ProxyFieldWriter proxyFieldWriter;

  ProxyClassAndField(binding.value.codegen.writer.ProxyWriter proxyWriter, binding.value.codegen.writer.ProxyFieldWriter proxyFieldWriter) {
    if (proxyWriter == null) {
      throw new NullPointerException("Null proxyWriter");
    }
    this.proxyWriter = proxyWriter;
    if (proxyFieldWriter == null) {
      throw new NullPointerException("Null proxyFieldWriter");
    }
    this.proxyFieldWriter = proxyFieldWriter;
  }

  @Override
  binding.value.codegen.writer.ProxyWriter getProxyWriter() {
    return proxyWriter;
  }

  @Override
  binding.value.codegen.writer.ProxyFieldWriter getProxyFieldWriter() {
    return proxyFieldWriter;
  }

  @Override
  public String toString() {
    return "ProxyClassAndField{"
         + "proxyWriter=" + proxyWriter + ", "
         + "proxyFieldWriter=" + proxyFieldWriter
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ProxyGenerator.ProxyClassAndFieldBase with equal writers counts as equal, so the result
    // depends on how the two writer types define equals.
    if (o instanceof ProxyGenerator.ProxyClassAndFieldBase) {
      ProxyGenerator.ProxyClassAndFieldBase that = (ProxyGenerator.ProxyClassAndFieldBase) o;
      return (this.proxyWriter.equals(that.getProxyWriter()))
           && (this.proxyFieldWriter.equals(that.getProxyFieldWriter()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Two-field mix: seed with 1000003, xor in the proxy writer's hash, multiply by 1000003, then
    // xor in the field writer's hash.
    int h = 1000003;
    h ^= this.proxyWriter.hashCode();
    h *= 1000003;
    h ^= this.proxyFieldWriter.hashCode();
    return h;
  }
}
