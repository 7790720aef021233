package binding.value.codegen.writer;

/** Stand-in for the Dagger compiler's proxy class writer; equal only to itself. */
public final class ProxyWriter {}
