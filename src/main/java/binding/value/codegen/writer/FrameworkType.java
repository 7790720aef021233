package binding.value.codegen.writer;

/** Stand-in for the Dagger compiler's framework types. */
public enum FrameworkType { PROVIDER, MEMBERS_INJECTOR }
