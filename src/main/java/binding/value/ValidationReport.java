package binding.value;

/** Stand-in for the Dagger compiler's ValidationReport of a subject T; equal only to itself. */
final class ValidationReport<T> {}
