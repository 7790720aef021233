package binding.value.codegen.writer;

/** Stand-in for the Dagger compiler's proxy field writer; equal only to itself. */
public final class ProxyFieldWriter {}
